/*
 * Aggregates one group's statistics per priority and keeps a GeneralAgentData for each user,
 * created on that user's first event. Item, close, handle and progress calls update the group's
 * own buckets and then pass the event on to that agent. Queue time and first-response time are
 * kept only at group level. The group's handle time also includes queue time, which the agent's
 * does not. The getAPT, getAHT, getAQT, getFRT and getART averages all divide by the closed count
 * of the given priority.
 */
package com.renbelio.HFNReports;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GeneralGroupData{
	public GeneralGroupData(Long id) {
		groupId = id;
		totalNotReviewedSPAM = 0;
		totalNotReviewed = 0;
		mTotalByAgent = new ConcurrentHashMap <Long, GeneralAgentData> ();
		totalPriorityItems = new int[3];
		totalPriorityClosed = new int[3];
		totalPriorityAssigned = new int[3];
		totalPriorityZnoozed = new int[3];
		totalPriorityHandleTime = new long[3];
		totalPriorityProgressTime = new long[3];
		totalPriorityQueueTime = new long[3];
		totalPriorityFirstResponseTime = new long[3];
		totalPriorityClosedSPAM = new int [3];
		
		for (int i = 0 ; i < 3 ; i++)
		{
			totalPriorityItems[i] = 0;
			totalPriorityClosed[i] = 0;
			totalPriorityAssigned[i] = 0;
			totalPriorityZnoozed[i] = 0;
			totalPriorityHandleTime[i] = 0;
			totalPriorityProgressTime[i] = 0;
			totalPriorityQueueTime[i] = 0;
			totalPriorityFirstResponseTime[i] = 0;
			totalPriorityClosedSPAM[i] = 0;
		}
		
	}
	public Map<Long,GeneralAgentData> getAgentMap ()
	{
		return mTotalByAgent;
	}
	
	/**
	 * These not-reviewed counters have no priority split and are not passed to any agent.
	 */
	public void addNRSPAM (){
		totalNotReviewedSPAM++;
	}
	public void addNR(){
		totalNotReviewed++;
	}
	/**
	 * This fills totalPriorityItems, which is separate from the assigned count raised by addItem.
	 * Calling addItem does not increment it.
	 */
	public void addTotalItem (int priority)
	{
		if (priority > 0 && priority < 4)
			totalPriorityItems[priority - 1]++;
	}

	/**
	 * The priority bucket is counted as assigned here, while the agent records the same event as
	 * an item.
	 */
	public void addItem(Long userId, long profileId, int priority) {
		if (priority > 0 && priority < 4)
			totalPriorityAssigned [priority - 1]++;
		
		GeneralAgentData data = getAgent (userId);
		data.addItem(userId, profileId, priority);
	}
	
	/**
	 * Same get-or-create pattern as the profile lookup in GeneralAgentData. Each user id maps to
	 * exactly one agent object.
	 */
	private GeneralAgentData getAgent (Long userId)
	{
		GeneralAgentData data = mTotalByAgent.get(userId);
		if (data == null)
		{
			data = new GeneralAgentData(userId);
			mTotalByAgent.put(data.getUserId(), data);
		}
		return data;
	}

	public void addClosed(Long userId, long profileId, int priority, int isSPAM) {
		if (priority > 0 && priority < 4)
		{
			totalPriorityClosed[priority - 1]++;
			if (isSPAM == 1)
				totalPriorityClosedSPAM[priority - 1]++;
		}
		
		GeneralAgentData data = getAgent (userId);
		data.addClosed(userId, profileId, priority, isSPAM);
	}

	/**
	 * The group bucket adds handle plus queue time, but the agent receives handleTime alone. For
	 * example, handle 300 and queue 60 add 360 here and 300 to the agent.
	 */
	public void addHandleTime(Long userId, long profileId, Long handleTime, Long queueTime, int priority) {
		if (priority > 0 && priority < 4)
			totalPriorityHandleTime[priority - 1] += handleTime + queueTime;
		
		GeneralAgentData data = getAgent (userId);
		data.addHandleTime (userId,profileId, handleTime, priority);
	}
	public void addProgressTime (Long userId,long profileId,Long progressTime,int priority){
		if (priority > 0 && priority < 4)
			totalPriorityProgressTime[priority - 1] += progressTime;
		
		GeneralAgentData data = getAgent (userId);
		data.addProgressTime (userId,profileId, progressTime, priority);
	}
	public void addQueueTime (Long userId,Long queueTime,int priority){
		if (priority > 0 && priority < 4)
			totalPriorityQueueTime[priority - 1] += queueTime;
	}
	public void addFirstResponseTime (Long userId,Long frTime,int priority){
		if (priority > 0 && priority < 4)
			totalPriorityFirstResponseTime[priority - 1] += frTime;
	}

	Map <Long, GeneralAgentData> mTotalByAgent;
	
	public Long getGroupId() {
		return groupId;
	}

	Long groupId;
	
	public int getTotalNotReviewedSPAM (){
		return totalNotReviewedSPAM;
	}
	
	
	int totalNotReviewedSPAM;
	
	public int getTotalNotReviewed (){
		return totalNotReviewed;
	}
	
	
	int totalNotReviewed;
	
	/**
	 * Getters taking an int use the 0-based index and return 0 outside 0 to 2.
	 */
	public int getTotalPriorityClosed (int priority){
		if (priority < 0 || priority > 2)
			return 0;
		
		return totalPriorityClosed[priority];
	}
	
	int [] totalPriorityClosed;
	
	
	public int getTotalPriorityClosedSPAM (int priority){
		if (priority < 0 || priority > 2)
			return 0;
		
		return totalPriorityClosedSPAM[priority];
	}
	int [] totalPriorityClosedSPAM;
	public int getTotalPriorityAssigned (int priority){
		if (priority < 0 || priority > 2)
			return 0;
		
		return totalPriorityAssigned[priority];
	}
	
	int [] totalPriorityAssigned;
	/**
	 * Returns the internal array itself, so writes made through it change this group's counts.
	 */
	public int [] getTotalPriorityZnoozed (){
		return totalPriorityZnoozed;
	}
	int [] totalPriorityZnoozed;
	public long [] getTotalPriorityHandleTime (){
		return totalPriorityHandleTime;
	}
	long [] totalPriorityHandleTime;
	
	int [] totalPriorityItems;
	public long [] getTotalPriorityProgressTime (){
		return totalPriorityProgressTime;
	}
	long [] totalPriorityProgressTime;
	
	long [] totalPriorityQueueTime;
	long [] totalPriorityFirstResponseTime;

	/**
	 * Average progress time is progress time divided by closed items, not by assigned or total
	 * items.
	 */
	public float getAPT(int priority){
		if (priority < 0 || priority > 2)
			return 0;
	    return Utilities.getAverage(totalPriorityProgressTime [priority], totalPriorityClosed [priority]);
   }
	public float getAHT(int priority){
		if (priority < 0 || priority > 2)
			return 0;
	    return Utilities.getAverage(totalPriorityHandleTime [priority], totalPriorityClosed [priority]);
   }
	public float getAQT(int priority){
		if (priority < 0 || priority > 2)
			return 0;
		
	    return Utilities.getAverage(totalPriorityQueueTime [priority], totalPriorityClosed [priority]);
   }
	public float getFRT(int priority){
		if (priority < 0 || priority > 2)
			return 0;
		
	    return Utilities.getAverage(totalPriorityFirstResponseTime [priority], totalPriorityClosed [priority]);
   }
	/**
	 * Because stored handle time already includes queue time, this averages handle plus queue
	 * minus progress per closed item. For example, handle 360 (queue included), progress 100 and 2
	 * closed give getAverage(260, 2).
	 */
	public float getART(int priority){
		if (priority < 0 || priority > 2)
			return 0;
		return Utilities.getAverage(totalPriorityHandleTime [priority] - totalPriorityProgressTime [priority], totalPriorityClosed [priority]);
   }

}
