package com.re.common.logger;

/**
 * The program's logger. Messages are String.format patterns, formatted only when arguments are given.
 */
public interface LoggerI {

	void debug(String pMessage, Object... pArgs);

	void info(String pMessage, Object... pArgs);

	void error(String pMessage, Object... pArgs);

	/**
	 * Logged at error level, with the throwable's stack trace after the message.
	 */
	void exception(Throwable pException, String pMessage, Object... pArgs);
}
