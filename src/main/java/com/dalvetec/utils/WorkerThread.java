/*
 * A polling thread that keeps its own map of tenants keyed by id, which other threads can add to
 * or remove from while it runs. Each pass walks the map and then sleeps for the poll interval,
 * repeating until setStopState clears the volatile flag. The concurrent map lets the pass go on
 * while entries change. The interval is read once, when the class loads, and is shared by all
 * instances.
 */
package com.dalvetec.utils;

import com.dalvetec.data.Tenant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WorkerThread extends Thread {
	private ConcurrentMap<Long,Tenant> 	mapOfTenantsToHandle 				= null;
	private static long    	pollIntervalSleepPeriodMs 		= StartupProperties.getInstance().getPollIntervalSleepPeriodMs();
    private volatile boolean alive;
    private int 			threadId;
    private static final Logger LOGGER = LogManager.getLogger(WorkerThread.class);

    public WorkerThread(int threadId)
    {
    	LOGGER.debug("-- creating thread with id {}",threadId);
    	mapOfTenantsToHandle = new ConcurrentHashMap<Long,Tenant>();
        alive = true;
        this.threadId = threadId;

    }

    /**
     * Method to add tenant to handle pool
     * 
     * @param tenantId
     * @param tenant
     */
    public void addTenant(Long tenantId, Tenant tenant) {

    	// Keeps the first tenant stored under an id, so a later add with the same id does not
    	// replace it.
    	mapOfTenantsToHandle.putIfAbsent(tenantId, tenant);

    }

    /**
     * Method to remove tenant from handle pool
     * 
     * @param tenantId
     */
    public void removeTenant(Long tenantId) {

    	// ConcurrentHashMap.remove throws NullPointerException on a null key, so null ids are
    	// ignored here.
    	if(tenantId == null) return;

    	mapOfTenantsToHandle.remove(tenantId);

    }

    @Override
    public void run() {
        // The flag is checked only between passes, so after setStopState the thread may finish its
        // current sleep before it exits.
        while (alive) {
                for(Map.Entry<Long, Tenant> entry : mapOfTenantsToHandle.entrySet())
                {
                   try
                   {
                	   if(entry.getValue() == null) {
                	       // no per-tenant processing is performed here
                	   }
                   }
                   catch(Exception e)
                   {
                       LOGGER.error("Exception loadTenantsModifications()", e);
                   }
                }
        	try {
        		Thread.sleep(pollIntervalSleepPeriodMs);
        	} catch (InterruptedException ex) {
        		// An interrupt only cuts the sleep short; the loop checks the flag again, so
        		// interrupting the thread by itself does not end it.
        		continue;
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
     * Takes effect the next time the loop checks the flag; the volatile field makes the change
     * visible to the running thread.
     */
    public void setStopState() {
    	alive = false;
    }

}
