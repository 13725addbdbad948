/*
 * Tests ActivityStack, the shared stack of pages keyed by URL, under Robolectric. The test object
 * subscribes itself to the default EventBus to collect the UpdateDataEvents the stack posts. It
 * clears the stack's private list before each test because the instance is shared across tests.
 * Pages are MainActivity objects that are built but never created, each pushed under a URL with
 * its own task-root flag.
 */
package com.dratalia.ebike.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dratalia.ebike.MainActivity;
import com.dratalia.ebike.weex.Utils.UpdateDataEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

  private final ActivityStack stack = ActivityStack.getInstance();
  private final List<UpdateDataEvent> events = new ArrayList<>();

  @Subscribe
  public void onUpdateData(UpdateDataEvent event) {
    events.add(event);
  }

  @Before
  public void listen() {
    ((Stack<?>) ReflectionHelpers.getField(stack, "activityStack")).clear();
    EventBus.getDefault().register(this);
  }

  @After
  public void stopListening() {
    // Unregistering keeps this test object from receiving events posted in later tests.
    EventBus.getDefault().unregister(this);
  }

  /** Pushes a page; only the first one is the task's root. */
  private MainActivity push(String url, boolean taskRoot) {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
    // Each test marks only its first page as the task root.
    shadowOf(activity).setIsTaskRoot(taskRoot);
    stack.pushActivity(url, activity);
    return activity;
  }

  @Test
  public void popToAPageFinishesThoseAboveAndUpdatesIt() {
    MainActivity home = push("home", true);
    MainActivity list = push("list", false);
    MainActivity detail = push("detail", false);
    MainActivity edit = push("edit", false);
    Intent changed = new Intent("changed");

    // Popping to list finishes the two pages above it and keeps list and the page below. It also
    // posts the given intent once as an UpdateDataEvent, which is logged under UpdateDataMessage.
    stack.popActivitiesTo("list", changed);

    assertFalse(home.isFinishing());
    assertFalse(list.isFinishing());
    assertTrue(detail.isFinishing());
    assertTrue(edit.isFinishing());
    assertEquals(1, events.size());
    assertSame(changed, events.get(0).data);
    assertEquals(changed.toString(), ShadowLog.getLogsForTag("UpdateDataMessage").get(0).msg);
    assertTrue(stack.hasActivity("list"));
    assertFalse(stack.hasActivity("detail"));
  }

  @Test
  public void popToAMissingPageStopsAtTheEntryActivity() {
    MainActivity home = push("home", true);
    MainActivity detail = push("detail", false);

    // orders was never pushed, so every page above home is finished, and the posted event carries
    // an intent whose urlToOpen extra names the missing page, even though null was passed.
    stack.popActivitiesTo("orders", null);

    assertFalse(home.isFinishing());
    assertTrue(detail.isFinishing());
    assertEquals(1, events.size());
    assertEquals("orders", events.get(0).data.getStringExtra("urlToOpen"));
  }

  @Test
  public void removeTakesTheActivityOffTheStackAndEventBus() {
    MainActivity home = push("home", true);

    stack.removeActivity("home", home);

    assertFalse(stack.hasActivity("home"));
    // Removal also unregisters the activity from EventBus, so a removed page gets no further
    // update events.
    assertFalse(EventBus.getDefault().isRegistered(home));
  }
}
