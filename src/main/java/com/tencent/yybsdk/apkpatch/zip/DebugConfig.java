package com.tencent.yybsdk.apkpatch.zip;

public class DebugConfig {

	/** Prints the ZIP readers' debug lines when true. */
	public static final boolean DEBUG = false;
}
