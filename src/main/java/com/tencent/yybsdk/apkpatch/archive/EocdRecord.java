package com.tencent.yybsdk.apkpatch.archive;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/***
 * ZIP文件的中心目录结束记录(End of Central Directory)
 */
public class EocdRecord {

	public static final int SIGNATURE = 0x06054b50;

	/** Number of central directory entries in the archive. */
	public int totalEntries;
	public int centralDirectorySize;
	public int centralDirectoryOffset;

	/***
	 * Reads the record that starts at the buffer's position.
	 */
	public void parse(ByteBuffer buffer) throws IOException {
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		int start = buffer.position();
		if (buffer.getInt(start) != SIGNATURE) {
			throw new IOException("Not an end of central directory record");
		}
		totalEntries = buffer.getShort(start + 10) & 0xFFFF;
		centralDirectorySize = buffer.getInt(start + 12);
		centralDirectoryOffset = buffer.getInt(start + 16);
	}
}
