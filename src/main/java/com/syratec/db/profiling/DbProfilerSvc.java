/*
 * Eagerly built singleton: getInstance always returns one object, which always hands out the same
 * DbProfilerInfo.
 */
package com.syratec.db.profiling;

/**
 * Holds the one DbProfilerInfo of the program.
 */
public class DbProfilerSvc {

	private static final DbProfilerSvc INSTANCE = new DbProfilerSvc();

	private final DbProfilerInfo mProfilerInfo = new DbProfilerInfo();

	public static DbProfilerSvc getInstance() {
		return INSTANCE;
	}

	public DbProfilerInfo getProfilerInfo() {
		return mProfilerInfo;
	}
}
