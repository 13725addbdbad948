package com.tencent.yybsdk.apkpatch.zip;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class FileRegionUtils {

	/***
	 * @return the bytes from start up to end as a string, one char per byte; "" on a read error
	 */
	public static String readRegion(String filePath, long start, long end) {
		byte[] data = new byte[(int) (end - start)];
		try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
			file.seek(start);
			file.readFully(data);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return new String(data, StandardCharsets.ISO_8859_1);
	}
}
