/*
 * Reads a ZIP file's central directory once, in the constructor, and then returns single entries'
 * contents on demand. The constructor finds the end-of-central-directory record through ZipUtils,
 * maps the directory and parses its headers one after another into a name-keyed map that keeps
 * their order. getStringValue reopens the file on each call and skips the entry's local header to
 * reach its data. It inflates the data when it is deflated and decodes it as UTF-8, and
 * getIntValue parses that text as a number.
 */
package com.tencent.yybsdk.apkpatch.archive;

import com.tencent.yybsdk.apkpatch.zip.ZipUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/***
 * 读取ZIP文件的中心目录及其中文件的内容
 */
public class ZipArchive {

	private static final int LOCAL_HEADER_SIZE = 30;
	private static final int METHOD_STORED = 0;
	private static final int METHOD_DEFLATED = 8;

	private final String filePath;
	private final Map<String, ZipEntryHeader> entries = new LinkedHashMap<String, ZipEntryHeader>();

	public ZipArchive(String filePath) throws IOException {
		this.filePath = filePath;
		long eocdPosition = ZipUtils.findEndOfCentralDirectory(filePath);
		if (eocdPosition < 0) {
			throw new IOException("No end of central directory in " + filePath);
		}
		try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
			FileChannel channel = file.getChannel();
			EocdRecord eocd = new EocdRecord();
			eocd.parse(channel.map(FileChannel.MapMode.READ_ONLY, eocdPosition, channel.size() - eocdPosition));
			ByteBuffer centralDirectory = channel.map(FileChannel.MapMode.READ_ONLY,
					eocd.centralDirectoryOffset, eocd.centralDirectorySize).order(ByteOrder.LITTLE_ENDIAN);
			for (int i = 0; i < eocd.totalEntries; i++) {
				ZipEntryHeader header = new ZipEntryHeader();
				header.parse(centralDirectory);
				// A repeated name replaces the earlier header but keeps the first entry's place in
				// the map.
				entries.put(new String(header.fileNameBytes, StandardCharsets.UTF_8), header);
			}
		}
	}

	/***
	 * @return the entries by name, in the central directory's order
	 */
	public Map<String, ZipEntryHeader> getEntries() {
		return entries;
	}

	/***
	 * @return the entry's data as UTF-8 text, or null when there is no such entry
	 */
	public String getStringValue(String name) throws IOException {
		ZipEntryHeader header = entries.get(name);
		if (header == null) {
			return null;
		}
		byte[] data = new byte[header.compressedSize];
		try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
			byte[] localHeader = new byte[LOCAL_HEADER_SIZE];
			file.seek(header.localHeaderOffset);
			file.readFully(localHeader);
			ByteBuffer local = ByteBuffer.wrap(localHeader).order(ByteOrder.LITTLE_ENDIAN);
			// Data follows the 30-byte fixed part plus the local name and extra lengths, read
			// unsigned; for example, offset 100 with name 10 and extra 4 puts the data at 144.
			file.seek(header.localHeaderOffset + LOCAL_HEADER_SIZE
					+ (local.getShort(26) & 0xFFFF) + (local.getShort(28) & 0xFFFF));
			file.readFully(data);
		}
		if (header.compressionMethod == METHOD_DEFLATED) {
			data = inflate(data, header.uncompressedSize);
		} else if (header.compressionMethod != METHOD_STORED) {
			throw new IOException("Unsupported compression method " + header.compressionMethod);
		}
		return new String(data, StandardCharsets.UTF_8);
	}

	/***
	 * @return the entry's text as a decimal number, or null when it is not one
	 */
	public Integer getIntValue(String name) throws IOException {
		String value = getStringValue(name);
		try {
			return value == null ? null : Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static byte[] inflate(byte[] compressed, int size) throws IOException {
		// Passing true selects raw deflate without a zlib wrapper, the form ZIP entries use.
		Inflater inflater = new Inflater(true);
		try {
			inflater.setInput(compressed);
			byte[] data = new byte[size];
			inflater.inflate(data);
			return data;
		} catch (DataFormatException e) {
			throw new IOException(e);
		} finally {
			// Calling end() frees the inflater's native memory even when inflation throws.
			inflater.end();
		}
	}
}
