/*
 * Times database actions in wall-clock milliseconds and writes a debug line for each one that
 * reaches a configured threshold. A caller takes a start stamp from startTimer before the action
 * and passes it to one of the three log methods afterwards. Callers here do that from a finally
 * block, so failed actions are timed too. Every setting (enable flag, threshold, column width)
 * comes from one profiler info object read when the class loads.
 */
package com.re.common;

import com.syratec.db.profiling.DbProfilerInfo;
import com.syratec.db.profiling.DbProfilerSvc;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DbLogUtil {
    private static final Logger LOGGER = LogManager.getLogger(DbLogUtil.class);
    /**
     * Shared by every log method and formatTime, and nothing in this class reloads it, so all
     * reads go to the object obtained at class initialisation.
     */
    private static DbProfilerInfo dbProfilerInfo = DbProfilerSvc.getInstance().getProfilerInfo();

    protected static long startTimer() {
        return System.currentTimeMillis();
    }

    private static long elapsedTime(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    protected static void logQryElapsedTime(String action, Long tenantId, String querySt, long startTime) {
        if (dbProfilerInfo.isProfileEnable()) {
            long elapsedMillis = elapsedTime(startTime);
            // The threshold is inclusive: with it at 500, a 499 ms action is skipped and a 500 ms
            // action is logged.
            if (elapsedMillis < dbProfilerInfo.getPrintProfileMillis())
                return;
            StringBuilder qryEndText = new StringBuilder();
            // The tenant and query parts are each left out when null, so a line can end with an
            // empty suffix.
            if (tenantId != null) {
                qryEndText.append("tenantId[").append(tenantId).append("] ");
            }
            if (querySt != null) {
                qryEndText.append("query[").append(querySt).append("]");
            }
            LOGGER.debug("{}: {} - {} - {}: {}", "elapsedTime", formatTime(elapsedMillis), Thread.currentThread().getName(),
                    action, qryEndText.toString());
        }
    }

    /**
     * Logs the pooling over the set time limit
     *
     * @param action
     * @param startTime
     * @param poolSize
     */
    protected static void logConnElapsedTime(String action, long startTime, int poolSize) {
        if (dbProfilerInfo.isProfileEnable()) {
            long elapsedMillis = elapsedTime(startTime);
            if (elapsedMillis < dbProfilerInfo.getPrintProfileMillis())
                return;
            LOGGER.debug("{}: {} - {} - {}: poolSize[{}] testWhileIdle[{}]", "elapsedTime", formatTime(elapsedMillis),
                    Thread.currentThread().getName(), action, poolSize, dbProfilerInfo.isTestWhileIdle());
        }
    }

    /**
     * Logs the Non Pooling Based Activity over the set time limit
     *
     * @param action
     * @param startTime
     */
    protected static void logConnNPElapsedTime(String action, long startTime) {
        if (dbProfilerInfo.isProfileEnable()) {
            long elapsedMillis = elapsedTime(startTime);
            if (elapsedMillis < dbProfilerInfo.getPrintProfileMillis())
                return;
            LOGGER.debug("{}: {} - {} - {}", "elapsedTime", formatTime(elapsedMillis), Thread.currentThread().getName(),
                    action);
        }
    }

    private static String formatTime(long elapsedMillis) {
        // Left-justifies the number in a field of the configured width so the log columns line up;
        // with a width of 6, the value 42 becomes "42" followed by four spaces.
        return String.format("%-" + dbProfilerInfo.getETFormatSpaceCount() + "d", elapsedMillis);
    }

}
