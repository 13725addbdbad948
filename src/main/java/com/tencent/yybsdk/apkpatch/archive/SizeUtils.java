package com.tencent.yybsdk.apkpatch.archive;

public class SizeUtils {

	/***
	 * The size that a little-endian field holds, from the value that a big-endian read gave.
	 */
	public static long toBlockSize(long bigEndianValue) {
		return Long.reverseBytes(bigEndianValue);
	}
}
