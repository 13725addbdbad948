/*
 * Parses one central directory file header from a little-endian buffer, keeping its method, sizes,
 * local header offset and raw name bytes.
 */
package com.tencent.yybsdk.apkpatch.archive;

import java.io.IOException;
import java.nio.ByteBuffer;

/***
 * 中心目录中的一个文件头
 */
public class ZipEntryHeader {

	public static final int SIGNATURE = 0x02014b50;

	public int compressionMethod;
	public int compressedSize;
	public int uncompressedSize;
	public int localHeaderOffset;
	public byte[] fileNameBytes;

	/***
	 * Reads the header at the buffer's position, a little-endian buffer, and moves past it.
	 */
	public void parse(ByteBuffer buffer) throws IOException {
		int start = buffer.position();
		if (buffer.getInt(start) != SIGNATURE) {
			throw new IOException("Not a central directory file header");
		}
		// Masking with 0xFFFF reads the two-byte fields as unsigned values.
		compressionMethod = buffer.getShort(start + 10) & 0xFFFF;
		compressedSize = buffer.getInt(start + 20);
		uncompressedSize = buffer.getInt(start + 24);
		int fileNameLength = buffer.getShort(start + 28) & 0xFFFF;
		int extraLength = buffer.getShort(start + 30) & 0xFFFF;
		int commentLength = buffer.getShort(start + 32) & 0xFFFF;
		localHeaderOffset = buffer.getInt(start + 42);
		fileNameBytes = new byte[fileNameLength];
		buffer.position(start + 46);
		buffer.get(fileNameBytes);
		// Skipping the name, extra and comment fields leaves the position at the next header; for
		// example, name 10, extra 0 and comment 2 move it 58 bytes on.
		buffer.position(start + 46 + fileNameLength + extraLength + commentLength);
	}
}
