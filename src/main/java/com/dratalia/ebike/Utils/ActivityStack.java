/*
 * Tracks the pages opened in the app as a stack of (urlToOpen, weak Activity reference) pairs and
 * uses EventBus to tell pages to refresh. pushActivity records a page and registers it with
 * EventBus; removeActivity drops it and unregisters it. popActivitiesTo finishes pages above a
 * target URL, stopping at the task root or at the entry activity set through setCurrentActivity.
 * hasActivity searches the stack down to the entry activity, and exitApp finishes everything and
 * ends the process.
 */
package com.dratalia.ebike.Utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.dratalia.ebike.weex.Utils.UpdateDataEvent;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

/**
 * Activity 管理器
 */
public final class ActivityStack {
    /**
     * 维护一个全局的 Activity 栈
     * String：urlToOpen
     */
    private Stack<Pair<String, WeakReference<Activity>>> activityStack;

    /**
     * 入口 Activity
     */
    private Activity currentActivity;

    private ActivityStack() {
        activityStack = new Stack<>();
    }

    public static ActivityStack getInstance() {
        return ActivityStackHolder.instance;
    }

    /**
     * Holder idiom: this nested class is initialized on the first getInstance call, which is when
     * the single instance is created.
     */
    private static class ActivityStackHolder {
        private static final ActivityStack instance = new ActivityStack();
    }

    /**
     * 设置入口 Activity，只在尚未设置时生效
     */
    public void setCurrentActivity(Activity activity) {
        // Only the first non-null activity passed here is kept; later calls do nothing, so the
        // entry activity cannot be replaced.
        if (currentActivity == null) {
            currentActivity = activity;
        }
    }

    /**
     * 将 Activity push 到 Activity 栈，并注册 EventBus
     */
    public void pushActivity(String urlToOpen,Activity activity) {
        // The weak reference lets a destroyed Activity be garbage-collected while its pair is
        // still on the stack.
        Pair<String, WeakReference<Activity>> pair = Pair.create(urlToOpen, new WeakReference<>(activity));
        activityStack.push(pair);

        // The check allows the same activity to be pushed more than once, because EventBus rejects
        // a second registration of the same subscriber.
        if(!EventBus.getDefault().isRegistered(activity)) {
            EventBus.getDefault().register(activity);
        }
    }

    /**
     * pop 到指定 urlToOpen 的页面，遇到入口 Activity 时停止
     */
    public void popActivitiesTo(String urlToOpen, Intent changedUrlIntent) {
        if (TextUtils.isEmpty(urlToOpen)) {
            return;
        }

        // An entry with a null url is neither popped nor matched, so the loop would keep peeking
        // it. popMark ends the loop after at most stackSize peeks.
        int stackSize = activityStack.size();
        int popMark = 0;
        boolean reachedEntry = false;// 是否 pop 到了入口 Activity
        List<Activity> activityToFinishList = new LinkedList<>();
        // Example: for a stack of A "a" (entry), B "b", C "c" with C on top, popActivitiesTo("b")
        // pops C, queues it for finishing, then matches B, posts the update event and stops.
        // popActivitiesTo("x") pops C and B, stops at A with reachedEntry set, and A stays on the
        // stack.
        while (!activityStack.isEmpty() && popMark < stackSize) {
            popMark++;

            Pair<String, WeakReference<Activity>> peekPair = activityStack.peek();
            if (peekPair.first != null && !peekPair.first.equals(urlToOpen)) {
                // 已被回收的 activity 只做 pop
                if (peekPair.second != null && peekPair.second.get() != null) {
                    Activity activity = peekPair.second.get();

                    // 入口 Activity 时，停止 pop() 操作
                    boolean isPageStandardMode = activity.isTaskRoot();
                    boolean isWXActivity = activity == currentActivity;
                    if(isPageStandardMode || isWXActivity) {
                        reachedEntry = true;
                        break;
                    } else {
                        activityToFinishList.add(activity);
                    }
                }
                // An entry whose activity has already been collected is popped without finishing
                // anything.
                activityStack.pop();
            } else if (peekPair.first != null && peekPair.first.equals(urlToOpen)) {
                // 要 pop到的栈已存在
                UpdateDataEvent updateDataEvent = new UpdateDataEvent(changedUrlIntent);
                // When the target page is already on the stack, it stays there and the event
                // carrying changedUrlIntent is posted to EventBus subscribers.
                EventBus.getDefault().post(updateDataEvent);
                break;
            }
        }

        for (Activity item : activityToFinishList) {
            item.finish();
        }
        activityToFinishList.clear();

        // 如果没有存储的 urlToOpen，存储上
        if (reachedEntry) {
            if(changedUrlIntent == null) {
                changedUrlIntent = new Intent();
            }

            // If the intent already carries a urlToOpen extra, nothing is posted. Otherwise the
            // target URL is added and the event is posted.
            if (changedUrlIntent.hasExtra("urlToOpen")) {
                return;
            }

            changedUrlIntent.putExtra("urlToOpen", urlToOpen);

            UpdateDataEvent updateDataEvent  = new UpdateDataEvent(changedUrlIntent);
            EventBus.getDefault().post(updateDataEvent);
        }
    }

    /**
     * 判断 Activity 栈中（入口 Activity 之上）是否存在指定的页面
     */
    public boolean hasActivity(String urlToOpen) {
        if (activityStack == null || activityStack.isEmpty()) {
            return false;
        }

        // Walks from the top of the stack downward, starting the iterator at the end and moving
        // backward. It returns false on reaching the entry activity, so pages below it are never
        // searched.
        ListIterator<Pair<String, WeakReference<Activity>>> listIterator = activityStack.listIterator(activityStack.size());
        while (listIterator.hasPrevious()) {
            Pair<String, WeakReference<Activity>> previousPair = listIterator.previous();

            if (previousPair.first != null && previousPair.first.equals(urlToOpen)) {
                return true;
            }
            if(previousPair.second != null && previousPair.second.get() == currentActivity){
                return false;
            }
        }
        return false;
    }

    /**
     * 关闭所有页面，退出应用
     */
    public void exitApp() {
        // Pops until the stack is empty and finishes each activity that is still alive, then
        // System.exit ends the process.
        while (!activityStack.isEmpty()) {
            Pair<String, WeakReference<Activity>> popPair = activityStack.pop();
            if (popPair.second != null && popPair.second.get() != null) {
                Activity activity = popPair.second.get();
                activity.finish();
            }
        }
        // 退出App

        System.exit(0);
    }

    /**
     * 从 Activity 栈中 remove() 指定的 Activity，并注销 EventBus
     */
    public void removeActivity(String urlToOpen,Activity activity) {
        // Matches by activity reference only and ignores urlToOpen; every pair holding this
        // activity is removed.
        Iterator<Pair<String, WeakReference<Activity>>> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Pair<String, WeakReference<Activity>> pair = iterator.next();
            if (pair.second != null && pair.second.get() != null && pair.second.get().equals(activity)) {
                EventBus.getDefault().unregister(activity);

                // Removing through the iterator avoids the ConcurrentModificationException that a
                // direct remove on the stack would throw during iteration.
                iterator.remove();
            }
        }
    }

}
