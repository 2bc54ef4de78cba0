/*
 * Runs one Task on a pool thread: init, then doTask, logging the elapsed time and any exception
 * under the loop number given at submission.
 */
package com.syratec.sync.services;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TenantTask implements Runnable {
	private static final Logger LOGGER = LogManager.getLogger(TenantTask.class);

	private Task tenant = null;
	private final int loop;

	public TenantTask(Task tenant, int loop) {
		this.tenant = tenant;
		this.loop = loop;
	}

	@Override
	public void run() {

		try {
			if (tenant == null) {
				return;
			}

			long start = System.currentTimeMillis();

			this.tenant.init();

			LOGGER.debug("BEGIN Loop {} processing {}", this.loop, this.tenant.getLogString());

			this.tenant.doTask();

			LOGGER.debug("END Loop {} processing - ellapsedTime:{} ms", this.loop, (System.currentTimeMillis() - start));

		} catch (Exception e) {
			LOGGER.error("Exception in processing: {}", this.tenant.getLogString(), e);
		} finally {
			// Dropping the task means a second run of this object returns at once.
			this.tenant = null;
		}
	}

}
