package com.syratec.db.profiling;

/**
 * Settings of the database timing log that DbLogUtil writes; profiling is off.
 */
public class DbProfilerInfo {

	private boolean mProfileEnable;
	private long mPrintProfileMillis;
	private boolean mTestWhileIdle;
	/**
	 * There are no setters, so every field keeps its default: false, 0 and 6.
	 */
	private int mETFormatSpaceCount = 6;

	public boolean isProfileEnable() {
		return mProfileEnable;
	}

	public long getPrintProfileMillis() {
		return mPrintProfileMillis;
	}

	public boolean isTestWhileIdle() {
		return mTestWhileIdle;
	}

	public int getETFormatSpaceCount() {
		return mETFormatSpaceCount;
	}
}
