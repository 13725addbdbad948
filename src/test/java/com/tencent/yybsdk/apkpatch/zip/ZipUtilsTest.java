/*
 * Checks ZipUtils against ZIP archives built in memory with java.util.zip and written to temporary
 * files. The tests cover finding the end-of-central-directory record, reading entries as strings
 * and as ints in file order, and returning the bytes that come before an APK signing block or
 * before the central directory. Expected values come straight from the record layout.
 */
package com.tencent.yybsdk.apkpatch.zip;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {

  /**
   * Files made here are deleted after each test.
   */
  @Rule
  public final TemporaryFolder folder = new TemporaryFolder();

  /** A ZIP with a deflated entry, a stored one and one that is no number, and the comment. */
  private static byte[] zip(String comment) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(bytes)) {
      out.putNextEntry(new ZipEntry("channel"));
      out.write("huawei".getBytes(StandardCharsets.UTF_8));
      byte[] stored = "30".getBytes(StandardCharsets.UTF_8);
      ZipEntry version = new ZipEntry("version");
      // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream throws a
      // ZipException.
      version.setMethod(ZipEntry.STORED);
      version.setSize(stored.length);
      CRC32 crc = new CRC32();
      crc.update(stored);
      version.setCrc(crc.getValue());
      out.putNextEntry(version);
      out.write(stored);
      out.putNextEntry(new ZipEntry("build"));
      out.write("2a".getBytes(StandardCharsets.UTF_8));
      // The comment is written into the end record when the stream closes; its length field caps
      // it at 65535 bytes.
      out.setComment(comment);
    }
    return bytes.toByteArray();
  }

  private String write(byte[] data) throws IOException {
    File file = folder.newFile();
    Files.write(file.toPath(), data);
    return file.getPath();
  }

  private static int centralDirectoryOffset(byte[] zip, int eocd) {
    // The record has a 4-byte signature, two 2-byte disk numbers, two 2-byte entry counts and a
    // 4-byte directory size, so the directory offset sits at 16.
    return ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(eocd + 16);
  }

  private static String latin1(byte[] data, int length) {
    // ISO-8859-1 maps each byte to one char, so every byte value survives and the length is
    // unchanged.
    return new String(data, 0, length, StandardCharsets.ISO_8859_1);
  }

  @Test
  public void findsTheRecordBeforeTheComment() throws IOException {
    byte[] zip = zip("release build");
    // The record is 22 bytes plus the comment; "release build" is 13 chars, so it starts 35 bytes
    // from the end.
    assertEquals(zip.length - 22 - 13, ZipUtils.findEndOfCentralDirectory(write(zip)));
    // A comment longer than one search chunk, holding a record's signature of its own.
    String comment = "PK\5\6" + new String(new char[20000]).replace('\0', '-');
    zip = zip(comment);
    // The expected offset is the real record, not the signature bytes inside the comment.
    assertEquals(zip.length - 22 - comment.length(), ZipUtils.findEndOfCentralDirectory(write(zip)));
  }

  @Test
  public void readsEntriesAsStringsAndIntsInFileOrder() throws IOException {
    String path = write(zip(""));
    Map<String, String> strings = new LinkedHashMap<>();
    strings.put("channel", "huawei");
    strings.put("version", "30");
    strings.put("build", "2a");
    assertEquals(strings, ZipUtils.readStringEntries(path));
    assertEquals(Arrays.asList("channel", "version", "build"),
        Arrays.asList(ZipUtils.readIntEntries(path).keySet().toArray()));
    // "2a" is no number and gives null; the stored "30" gives 30.
    assertEquals(Arrays.asList(null, 30, null),
        Arrays.asList(ZipUtils.readIntEntries(path).values().toArray()));
  }

  @Test
  public void bytesBeforeTheSigningBlockOrTheCentralDirectory() throws IOException {
    byte[] zip = zip("");
    // An empty comment leaves the record in the last 22 bytes.
    int eocd = zip.length - 22;
    int centralDirectory = centralDirectoryOffset(zip, eocd);
    assertEquals(latin1(zip, centralDirectory), ZipUtils.getBytesBeforeSigningBlock(write(zip)));

    // An APK signing block: size, one ID-value pair, size again, magic; the sizes leave out the
    // first size field.
    ByteBuffer block = ByteBuffer.allocate(8 + 16 + 8 + 16).order(ByteOrder.LITTLE_ENDIAN);
    // 48 bytes in all: size 40, then a pair length of 8 covering a 4-byte ID and a 4-byte value.
    block.putLong(block.capacity() - 8).putLong(8).putInt(0x7109871a).putInt(0xCAFE);
    block.putLong(block.capacity() - 8).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
    ByteBuffer apk = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
    // The block goes between the entries and the central directory.
    apk.put(zip, 0, centralDirectory).put(block.array()).put(zip, centralDirectory, zip.length - centralDirectory);
    // Shifts the record's directory offset by the 48 block bytes; the result must still be only
    // the entries' bytes.
    apk.putInt(eocd + block.capacity() + 16, centralDirectory + block.capacity());
    assertEquals(latin1(zip, centralDirectory), ZipUtils.getBytesBeforeSigningBlock(write(apk.array())));
  }

  @Test
  public void fileShorterThanTheRecordHasNone() throws IOException {
    // 21 bytes is one fewer than the smallest record, so the search finds nothing and no bytes are
    // returned.
    String path = write(new byte[21]);
    assertEquals(-1, ZipUtils.findEndOfCentralDirectory(path));
    assertEquals("", ZipUtils.getBytesBeforeSigningBlock(path));
  }
}
