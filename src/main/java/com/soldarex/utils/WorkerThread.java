/*
 * A background thread that keeps a concurrent map from tenant id to Migration and loops while its
 * alive flag is set. Each pass walks the tenant entries, then sleeps for a poll interval read once
 * from startup properties. Other threads may add or remove tenants while it runs. setStopState
 * clears the flag and forwards the stop to every migration. The loop ends only after the current
 * sleep finishes.
 */
package com.soldarex.utils;

import com.soldarex.data.Migration;
import com.dalvetec.utils.StartupProperties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WorkerThread extends Thread {
	private int threadId;
	/**
	 * Volatile so that the write made by setStopState from another thread is seen by the run loop.
	 */
	private volatile boolean alive;
	private Map<Long, Migration> mapOfTenantsToHandle = null;

	/**
	 * Read once when the class loads and shared by every worker.
	 */
	private static long pollIntervalSleepPeriodMs = StartupProperties.getInstance().getPollIntervalSleepPeriodMs();
	
	private static final Logger LOGGER = LogManager.getLogger(WorkerThread.class);
	
	public WorkerThread(int threadId) {

			LOGGER.debug("-- creating thread with id {}", threadId);
			

		mapOfTenantsToHandle = new ConcurrentHashMap<Long, Migration>();
		
		alive = true;
		this.threadId = threadId;
	}

	/**
	 * A second add for a tenant already present keeps the first migration, also when two adds for
	 * one tenant run at the same time.
	 */
	public void addTenant(Long tenantId, Migration migrationObj) {
		if (tenantId == null) {
			return;
		}

		// see if any schedule exists for this tenant (if yes, do nothing)
		if (mapOfTenantsToHandle.get(tenantId) != null) {
			return;
		}
		
		mapOfTenantsToHandle.putIfAbsent(tenantId, migrationObj);
	}

	/**
	 * Null ids are ignored; removing an absent tenant does nothing.
	 */
	public void removeTenant(Long tenantId) {
		if (tenantId == null) {
			return;
		}

		mapOfTenantsToHandle.remove(tenantId);
	}

	public Map<Long, Migration> getTenantList() {
		return mapOfTenantsToHandle;
	}

	@Override
	public void run() {
		while (alive) {
			// iterate over all tenants
			Migration migration = null;
			// Iterating a ConcurrentHashMap is weakly consistent, so adds and removes during a
			// pass do not throw ConcurrentModificationException.
			for (Map.Entry<Long, Migration> entry : mapOfTenantsToHandle.entrySet()) {
				try {
					migration = entry.getValue();
					if (migration == null) {
						continue;
					}
				} catch (Exception e) {
					LOGGER.error("Exception loadTenantsModifications()", e);
				}
			}

			// sleep before next run
			try {
				// An interrupt is only logged and the loop goes on; only setStopState ends it.
				Thread.sleep(pollIntervalSleepPeriodMs);
			} catch (InterruptedException e) {
				LOGGER.error("Exception on thread sleep.", e);
			}
		}
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	/**
	 * The flag is cleared before migrations are stopped, so no new pass starts after this returns
	 * once the current sleep ends.
	 */
	public void setStopState() {
		alive = false;

		for (Map.Entry<Long, Migration> entry : mapOfTenantsToHandle.entrySet()) {
			Migration migration = entry.getValue();
			if (migration == null) {
				continue;
			}
			
			migration.setStopState();
		}
	}
}
