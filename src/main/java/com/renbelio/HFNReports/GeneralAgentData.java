/*
 * Keeps one user's running counters for items, closed items, closed spam, notifications, handle
 * time and progress time, each as an overall total plus three priority buckets. The add methods
 * take priority 1 to 3 and store it at index priority minus 1, while the bucket getters take that
 * 0-based index directly. Any other priority still counts in the overall totals but reaches no
 * bucket. Item, closed, handle and progress updates are also forwarded to a per-profile
 * GeneralProfileData, which is created the first time its id is seen.
 */
package com.renbelio.HFNReports;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GeneralAgentData {

	public GeneralAgentData(long userId) {
		this.userId = userId;
		totalItems = 0;
		totalClosed = 0;
		totalClosedSPAM = 0;
		totalZnoozed = 0;
		totalHandleTime = 0;
		totalProgressTime = 0;
		totalPriorityItems = new int[3];
		totalPriorityClosed = new int[3];
		totalPriorityClosedSPAM = new int[3];
		totalPriorityHandleTime = new long[3];
		totalPriorityProgressTime = new long[3];
		totalPriorityZnoozed = new int[3];
		
		// Java already zero-fills new arrays, so this loop only makes the starting state explicit.
		for (int i = 0 ; i < 3 ; i++)
		{
			totalPriorityItems[i] = 0;
			totalPriorityClosed[i] = 0;
			totalPriorityHandleTime[i] = 0;
			totalPriorityProgressTime[i] = 0;
			totalPriorityZnoozed[i] = 0;
			totalPriorityClosedSPAM[i] = 0;
		}
		
		mTotalByProfile = new ConcurrentHashMap<Long, GeneralProfileData> ();
	}
	public Map<Long, GeneralProfileData> getProfileMap ()
	{
		return mTotalByProfile;
	}
	
	/**
	 * Only notification counters change here; unlike the other add methods, nothing is forwarded
	 * to a profile.
	 */
	public void addNotification(Long userId, int priority) {
		totalZnoozed ++;
		
		// Example: priority 3 increments index 2, while priority 0 or 4 raises only totalZnoozed.
		if (priority > 0 && priority < 4)
			totalPriorityZnoozed [priority - 1]++;
	}
	
	/**
	 * Get-or-create, so a profile id appears in the map from its first recorded event. A null
	 * profileId makes ConcurrentHashMap throw NullPointerException.
	 */
	private GeneralProfileData getProfile (Long profileId)
	{
		GeneralProfileData data = mTotalByProfile.get(profileId);
		if (data == null)
		{
			data = new GeneralProfileData(profileId);
			// The key comes from the new object's unboxed long id, which equals profileId.
			mTotalByProfile.put(data.getProfileId(), data);
		}
		return data;
	}
	
	public void addItem(Long userId, Long profileId, int priority) {
		totalItems++;
		
		if (priority > 0 && priority < 4)
			totalPriorityItems [priority - 1]++;
		
		GeneralProfileData data = getProfile(profileId);
		data.addItem();
	}

	public void addClosed(Long userId, Long profileId, int priority, int isSPAM) {
		totalClosed ++;
		// Only the exact value 1 marks spam; any other value counts as an ordinary close.
		if (isSPAM == 1)
			totalClosedSPAM++;
			
		if (priority > 0 && priority < 4)
		{
			totalPriorityClosed [priority - 1]++;
			if (isSPAM == 1)
				totalPriorityClosedSPAM [priority - 1]++;
		}
		
		GeneralProfileData data = getProfile(profileId);
		data.addClosed (isSPAM);
	}

	public void addHandleTime(Long userId, Long profileId, Long handleTime, int priority) {
		// A null handleTime throws NullPointerException here on unboxing, before any counter or
		// profile is touched.
		totalHandleTime += handleTime;
		
		if (priority > 0 && priority < 4)
			totalPriorityHandleTime[priority - 1] += handleTime;
		
		GeneralProfileData data = getProfile(profileId);
		data.addHandleTime (handleTime);
	}
	
	public void addProgressTime (Long userId,Long profileId, Long progressTime, int priority) {
		totalProgressTime += progressTime;
		
		if (priority > 0 && priority < 4)
			totalPriorityProgressTime[priority - 1] += progressTime;
		
		GeneralProfileData data = getProfile(profileId);
		data.addProgressTime (progressTime);
	}
	
	Map<Long, GeneralProfileData> mTotalByProfile;
	
	public long getUserId() {
		return userId;
	}

	long userId;
	
	public int getTotalItems ()
	{
		return totalItems;
	}

	int totalItems;
	
	/**
	 * Takes a 0-based index, so getTotalItems(0) returns the items added with priority 1.
	 * Out-of-range indexes return 0 rather than throwing.
	 */
	public int getTotalItems (int priority)
	{
		if (priority < 0 || priority > 2)
			return 0;
		
		return totalPriorityItems [priority];
	}
	
	int [] totalPriorityItems;
	
	public int getTotalClosedItems ()
	{
		return totalClosed;
	}

	int totalClosed;
	
	public int getTotalClosedSPAMItems ()
	{
		return totalClosedSPAM;
	}

	int totalClosedSPAM;
	
	public int getTotalClosedItems (int priority)
	{
		if (priority < 0 || priority > 2)
			return 0;
		
		return totalPriorityClosed [priority];
	}
	
	public int getTotalClosedSPAMItems (int priority)
	{
		if (priority < 0 || priority > 2)
			return 0;
		
		return totalPriorityClosedSPAM [priority];
	}
	
	int [] totalPriorityClosed;
	int [] totalPriorityClosedSPAM;
	
	public long getTotalHandleTime ()
	{
		return totalHandleTime;
	}

	long totalHandleTime;
	
	public long getTotalHandleTime (int priority)
	{
		if (priority < 0 || priority > 2)
			return 0;
		
		return totalPriorityHandleTime [priority];
	}
	long [] totalPriorityHandleTime;
	
	public long getTotalProgressTime ()
	{
		return totalProgressTime;
	}

	long totalProgressTime;
	
	public long getTotalProgressTime (int priority)
	{
		if (priority < 0 || priority > 2)
			return 0;
		
		return totalPriorityProgressTime [priority];
	}
	long [] totalPriorityProgressTime;
	
	public int getTotalNotifications ()
	{
		return totalZnoozed;
	}

	int totalZnoozed;
	
	public int getTotalNotifications (int priority)
	{
		if (priority < 0 || priority > 2)
			return 0;
		
		return totalPriorityZnoozed [priority];
	}
	
	int [] totalPriorityZnoozed;
	
	/**
	 * Open items are those added minus those closed. The two counters are raised by separate
	 * calls, so this can go negative if closes are recorded without matching items.
	 */
	public int getTotalAssignedItems (int priority)
	{
		return getTotalItems(priority) - getTotalClosedItems(priority);
	}
	
	public int getTotalAssignedItems ()
	{
		return getTotalItems() - getTotalClosedItems();
	}
	
	/**
	 * The divisor is all items of that priority, not only closed ones. The guard returns 0 when
	 * there are none, so Utilities.getAverage only ever sees a positive count.
	 */
	public float getTotalAverageHandleTime (int priority)
	{
		if (getTotalItems (priority) <= 0 )
			return 0;
		
		return Utilities.getAverage(getTotalHandleTime(priority), getTotalItems (priority));
	}
	
	/**
	 * For example, 3 items with handle times summing to 900 give getAverage(900, 3).
	 */
	public float getTotalAverageHandleTime ()
	{
		if (getTotalItems () <= 0 )
			return 0;
		
		return Utilities.getAverage(getTotalHandleTime(), getTotalItems ());
	}

}
