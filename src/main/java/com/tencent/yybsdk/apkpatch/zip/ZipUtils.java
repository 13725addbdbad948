/*
 * Reads ZIP and APK structure from a file on disk. findEndOfCentralDirectory scans backwards from
 * the end in overlapping chunks for an End of Central Directory record whose comment length
 * matches its distance from the end. findSigningBlockOffset parses that record for the central
 * directory offset and checks the 16 bytes before it for the APK Signing Block magic, and
 * getBytesBeforeSigningBlock returns the file region before the resulting offset. The two entry
 * readers open the archive through ZipArchive and collect each entry's value keyed by its UTF-8
 * name.
 */
package com.tencent.yybsdk.apkpatch.zip;

import com.tencent.yybsdk.apkpatch.archive.EocdRecord;
import com.tencent.yybsdk.apkpatch.archive.SizeUtils;
import com.tencent.yybsdk.apkpatch.archive.ZipArchive;
import com.tencent.yybsdk.apkpatch.archive.ZipEntryHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/***
 * 用来辅助读取ZIP文件的工具类
 */

public class ZipUtils {

	public ZipUtils() {

	}

	/***
	 * Reads unsigned short (16-bit) little-endian value.
	 * 读取short值，并将读到的值转换为整型
	 */
	private static final int readUnsignedShort(ByteBuffer data, int offset) {
		// Masking drops the sign extension, so stored bytes 0xFFFF read as 65535 rather than -1.
		return data.getShort(offset) & 0xFFFF;
	}

	/***
	 *  与全1掩码按位与，返回值与输入相同
	 */
	private static final long toUnsignedLong(long value) {
		return value & ~0;
	}

	/**
	 * The record starts at most 65535 comment bytes plus its 22 fixed bytes before the end, so
	 * 65557 bytes bound the search.
	 */
	private final static int fileSizeThreshold = (65535 + 4 + 18);                  // eocd 最小 22
	private final static int findEOCDBufferSize = 8096;

	/***
	 * findEndOfCentralDirectory
	 *
	 * @param filePath to analyze
	 * @return position of EndOfCentralDirectory
	 */
	public final static long findEndOfCentralDirectory(String filePath) {

		File file = new File(filePath);

		if (file.length() < 22) {           // EOCD 最小 22 字节
			System.out.println("devuser-ZipUtilsERROR/" +
					"[ZipUtils]findZipEndOfCentralDirectoryRecord, File size smaller than EOCD min size");
			return -1;
		}

		// Shorter files are searched whole: a 1000-byte file gives maxSearchLength and bufferSize
		// 1000 and offset 0.
		int maxSearchLength = Math.min(fileSizeThreshold, (int) file.length());
		int bufferSize = Math.min(findEOCDBufferSize, maxSearchLength);

		long offset = file.length() - bufferSize;

		// Bytes between the end of a record starting at the current scan position and the end of
		// the file; it rises by one per position, so a true record's comment length must equal it.
		int actualCommentLength = 0;

		while (true) {

			// In a 1000-byte file with no record, 979 positions are scanned, the next size becomes
			// 1000 - 979 = 21 and the search returns -1 here.
			if (bufferSize < 22)
				return -1;  // 至少22个字节

			ByteBuffer footerBuffer = readBytesAt(file, offset, bufferSize);

			checkLittleEndian(footerBuffer);                                            // 校验字节序

			int footerBufferSize = footerBuffer.capacity();
			int maxEOCDOffset    = footerBufferSize - 22;                               // 从后往前扫描

			// 搜索EOCD分析
			for (int scanner = maxEOCDOffset; scanner >= 0; scanner--) {

				int commentLength;

				if (footerBuffer.getInt(scanner) == EocdRecord.SIGNATURE) {     // EOCD 签名, 4 bytes

					// 8 + 8 + 4 = 20 is the offset of the 2-byte comment length within the record.
					commentLength = readUnsignedShort(footerBuffer, scanner + 8 + 8 + 4);// 2 bytes

					// Requiring this match rejects signature bytes that happen to appear inside a
					// comment.
					if (commentLength == actualCommentLength) {           // 校验注释长度

						if(DebugConfig.DEBUG){
							System.out.println("devuser-ZipUtilsDEBUG/"
									+"[ZipUtils]findZipEndOfCentralDirectoryRecord"
									+"|actualCommentLength:" +
									commentLength);
						}
						return offset + scanner;
					}

				}

				actualCommentLength += 1;   // 注释长度每次加1
			}

			// The next chunk shrinks once less than a full chunk of the search range remains.
			bufferSize = Math.min(bufferSize, maxSearchLength - actualCommentLength);

			// Stepping back 21 bytes less than the chunk puts the new chunk's first start position
			// one byte before the previous chunk's last: with 8096-byte chunks the first covers
			// starts from length minus 22 down to length minus 8096, and the next begins at length
			// minus 8097.
			offset -= bufferSize - 21;   // 下一段与当前段重叠21字节
		}
	}

	/***
	 *  从一个给定文件中，从给定位置offset读取指定长度size的数据
	 */
	private final static ByteBuffer readBytesAt(File file, long offset, int size) {

		// The array starts zero-filled, so bytes left unread by an IOException or a short read
		// stay zero.
		byte[] data = new byte[size];

		FileInputStream originFile = null;

		try {
			originFile = new FileInputStream(file);
			originFile.skip(offset);
			originFile.read(data, 0, size);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (originFile != null)
				try {
					originFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		ByteBuffer sourceBuffer = ByteBuffer.wrap(data);
		// ZIP fields are little-endian, and checkLittleEndian relies on this order being set.
		sourceBuffer.order(ByteOrder.LITTLE_ENDIAN);

		return sourceBuffer;
	}

	/***
	 *  校验字节序是不是为LITTLE_ENDIAN
	 */
	private final static void checkLittleEndian(ByteBuffer source) {

		if (source.order() != ByteOrder.LITTLE_ENDIAN) {
			throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
		}

	}

	/***
	 * findSigningBlockOffset
	 * 获取SigningBlock的偏移，代表SigningBlock之前的其实是原始的zipFile数据文件
	 *
	 * @param filePath 原始文件
	 * @return SigningBlock的偏移；没有 "APK Sig Block 42" 魔数时为中心目录偏移；出错时为-1
	 */
	private static int findSigningBlockOffset(String filePath) {

		// A missing record yields -1, which makes channel.map below throw
		// IllegalArgumentException, so the catch returns -1.
		int eocdPosition = (int)ZipUtils.findEndOfCentralDirectory(filePath);

		FileChannel channel = null;
		RandomAccessFile visitFile = null;

		long signedBlockSize;
		// The APK Signing Block ends with its 8-byte size followed by a 16-byte magic, directly
		// before the central directory.
		int apkMagicLen = 8 + 8;

		int signingBlockOffset;

		try {
			visitFile = new RandomAccessFile(filePath, "r");
			channel = visitFile.getChannel();
			MappedByteBuffer mappedByteBuffer =
					channel.map(FileChannel.MapMode.READ_ONLY, // 映射模式
							eocdPosition, // 起始位置
							channel.size() - eocdPosition // 映射内存大小
					);

			EocdRecord header = new EocdRecord();
			header.parse(mappedByteBuffer);

			// 魔数之前的8字节是SigningBlock的大小
			visitFile.seek(header.centralDirectoryOffset - apkMagicLen - 8);

			// The seek above lands 24 bytes before the central directory, on the block's trailing
			// size field.
			signedBlockSize = toUnsignedLong(visitFile.readLong());

			MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, header.centralDirectoryOffset - apkMagicLen, apkMagicLen);

			byte[] buf = new byte[apkMagicLen];
			buffer.get(buf);
			String signedMagic = new String(buf, "UTF-8");

			if (signedMagic.equals("APK Sig Block 42")) {
				signedBlockSize = SizeUtils.toBlockSize(signedBlockSize);
				// Subtracting the size and 8 more steps back over the block to its leading size
				// field.
				signingBlockOffset = header.centralDirectoryOffset - (int)signedBlockSize - 8;
			} else {
				// Without the magic there is no signing block, so the ZIP data ends where the
				// central directory begins.
				signingBlockOffset = header.centralDirectoryOffset;
			}

		} catch (Exception e) {
			e.printStackTrace();
			signingBlockOffset = -1;
		} finally {
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (visitFile != null) {
				try {
					visitFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return signingBlockOffset;

	}

	/***
	 * 获取SigningBlock之前的文件内容对应的字符串(不包括SigningBlock和CentralDirectory)
	 * @param filePath 原始文件
	 * @return 文件区域对应的字符串；找不到偏移时为空串
     */
	public final static String getBytesBeforeSigningBlock(String filePath){
		int signingBlockOffset = findSigningBlockOffset(filePath);
		// An offset of 0 also gives an empty string, as does -1.
		return signingBlockOffset>0 ? FileRegionUtils.readRegion(filePath, 0,signingBlockOffset):"";
	}


	/***
	 * 获取zipEntries对:<fileName, 字符串值>
	 * @param filePath 原始文件
	 * @return entriesMap
     */
	public static Map<String, String> readStringEntries(String filePath){

		// LinkedHashMap keeps the order in which getEntries returns entries; a name that repeats
		// an earlier one overwrites its value.
		Map<String, String> stringEntriesMap = new LinkedHashMap<String, String>();

		try {

			ZipArchive zipFile = new ZipArchive(filePath);

			for (ZipEntryHeader e : zipFile.getEntries().values()) {
				String fileName = new String(e.fileNameBytes, "UTF-8");
				stringEntriesMap.put( fileName, zipFile.getStringValue(fileName));
			}
		} catch (IOException e) {
			// On an IOException the entries read so far are returned, so the map may be partial or
			// empty.
			e.printStackTrace();
		}

		return stringEntriesMap;
	}


	/**
	 * Same traversal as readStringEntries, storing getIntValue for each name instead.
	 */
	public static Map<String, Integer> readIntEntries(String filePath){

		Map<String, Integer> intEntriesMap = new LinkedHashMap<String, Integer>();

		try {

			ZipArchive zipFile = new ZipArchive(filePath);

			for (ZipEntryHeader e : zipFile.getEntries().values()) {
				String fileName = new String(e.fileNameBytes, "UTF-8");
				intEntriesMap.put( fileName, zipFile.getIntValue(fileName));
			}
		} catch (IOException e) {
			// As in readStringEntries, a failure returns whatever was collected so far.
			e.printStackTrace();
		}

		return intEntriesMap;
	}
}
