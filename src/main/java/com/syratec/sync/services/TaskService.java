/*
 * Runs Task objects on a thread pool that subclasses size through the protected fields before
 * calling init. execute wraps each Task in a TenantTask tagged with the run count and keeps its
 * Future; await blocks on those futures and empties the list, so batches are submitted, awaited,
 * then followed by the next.
 */
package com.syratec.sync.services;

import com.dalvetec.utils.StartupProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class TaskService {
	protected String modName = "SYNC";

	protected int maxThreads = 20;
	protected int minThreads = 5;
	protected int loopMax = 10000;
	protected List<Future<?>> taskList = new ArrayList<Future<?>>();
	/**
	 * Also the idle timeout for threads above minThreads; init replaces a negative value with
	 * 10000 ms.
	 */
	protected long threadKeepAlive = StartupProperties.getInstance().getPollIntervalSleepPeriodMs();
	protected final AtomicInteger runCount = new AtomicInteger(0);
	private static final Logger LOGGER = LogManager.getLogger(TaskService.class);
	protected ThreadPoolExecutor service = null;

	protected void init() {
		LOGGER.debug("{} Minimum threads: {}", modName, minThreads);
		LOGGER.debug("{} Maximum threads: {}", modName, maxThreads);
		LOGGER.debug("{} Loop max: {}", modName, loopMax);
		LOGGER.debug("{} Thread keep alive: {} ms", modName, threadKeepAlive);
		if (this.threadKeepAlive < 0) {
			this.threadKeepAlive = 10000;
		}
		// Built after the keep-alive check, since ThreadPoolExecutor refuses a negative keep-alive
		// time.
		this.service = this.newService();
	}

	public void execute(Task task) {
		try {
			// The run count is read, not incremented, so it only labels the task's log lines.
			Future<?> f = this.service.submit(new TenantTask(task, this.runCount.get()));
			this.taskList.add(f);
		} catch (Exception e) {
			LOGGER.error("{} Service - Exception in submiting task:", modName, e);
		}
	}

	public void await() {
		try {
			if (this.taskList.size() > 0) {
				for (Future<?> f : this.taskList) {
					try {
						// A failed or cancelled task is logged and the wait goes on to the next
						// future in submission order.
						f.get();
					} catch (Exception e) {
						LOGGER.error("{} Service - Exception in waiting for task to complete:", modName, e);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.error("{} Service - Exception in ", modName, e);
		} finally {
			if (this.taskList.size() > 0) {
				// Clearing lets the next batch be awaited without the finished futures.
				this.taskList.clear();
			}
		}
	}

	public void shutdown() {
		try {
			if (service != null) {
				service.shutdown();
				// Waits at most 15 seconds; the service is dropped either way, and init must run
				// again before execute.
				service.awaitTermination(15, TimeUnit.SECONDS);
				service = null;
			}
		} catch (Exception e) {
			LOGGER.error("{} Service - Exception in shutting down:", modName, e);
		}
	}

	protected ThreadPoolExecutor newService() {
		ThreadPoolExecutor service = new ThreadPoolExecutor(this.minThreads, this.maxThreads, this.threadKeepAlive,
				TimeUnit.MILLISECONDS, new TaskQueue(), new TaskThreadFactory(modName, this.maxThreads));

		// rejected tasks block until there is room in the queue, unless the pool is shut down
		service.setRejectedExecutionHandler(new RejectedExecutionHandler() {
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
				try {
					if (!executor.isShutdown()) {
						// Blocks the submitting thread until the queue has room, so excess tasks
						// wait rather than being dropped.
						executor.getQueue().put(r);
					}
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
			}
		});

		return service;
	}

	public int getLoopCount(boolean increment) {
		// Checked before incrementing: with loopMax 10000, a count of 10000 still increments to
		// 10001, and the next call resets it and returns 1.
		if (this.runCount.get() > this.loopMax) {
			this.runCount.set(0);
		}

		if (increment)
			return this.runCount.incrementAndGet();
		else
			return this.runCount.get();
	}

	public int getCurrentPoolsize() {
		return this.service.getPoolSize();
	}
}
