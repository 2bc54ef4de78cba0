/*
 * Formats messages with String.format and passes them to one log4j2 logger named HFNReports, which
 * all callers share through the single eagerly built INSTANCE.
 */
package com.re.common.logger;

import java.util.IllegalFormatException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * LoggerI on log4j2. A message whose arguments do not fit its pattern is logged as it stands.
 */
public class Log5jImp implements LoggerI {

	private static final Log5jImp INSTANCE = new Log5jImp();

	private final Logger mLogger = LogManager.getLogger("HFNReports");

	public static LoggerI getInstance() {
		return INSTANCE;
	}

	private static String format(String pMessage, Object... pArgs) {
		// With no arguments the message is returned unformatted, so a literal percent such as
		// "100% done" is logged as written instead of failing.
		if (pMessage == null || pArgs == null || pArgs.length == 0) {
			return pMessage;
		}
		try {
			return String.format(pMessage, pArgs);
		} catch (IllegalFormatException e) {
			return pMessage;
		}
	}

	public void debug(String pMessage, Object... pArgs) {
		// The check skips the formatting work entirely when debug is off.
		if (mLogger.isDebugEnabled()) {
			mLogger.debug(format(pMessage, pArgs));
		}
	}

	public void info(String pMessage, Object... pArgs) {
		mLogger.info(format(pMessage, pArgs));
	}

	public void error(String pMessage, Object... pArgs) {
		mLogger.error(format(pMessage, pArgs));
	}

	public void exception(Throwable pException, String pMessage, Object... pArgs) {
		mLogger.error(format(pMessage, pArgs), pException);
	}
}
