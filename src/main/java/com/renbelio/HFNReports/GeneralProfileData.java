/*
 * Holds one profile's counts of items, closed items and closed spam, plus summed handle and
 * progress time. The only way these are raised is by one step per add call, with spam counted only
 * when the flag equals 1. GeneralAgentData creates these and forwards its events to them.
 */
package com.renbelio.HFNReports;

public class GeneralProfileData {

	public GeneralProfileData(long id) {
		profileId = id;
		totalItems = 0;
		totalClosedItems = 0;
		totalClosedSPAMItems = 0;
		totalHandleTime = 0;
		totalProgressTime = 0;
	}

	public void addItem() {
		totalItems++;
	}

	public void addClosed(int isSpam) {
		totalClosedItems++;
		if (isSpam == 1)
			totalClosedSPAMItems ++;
	}

	public void addHandleTime(long handleTime) {
		totalHandleTime += handleTime;
	}
	public void addProgressTime(long progressTime) {
		totalProgressTime += progressTime;
	}

	
	public long getProfileId() {
		return profileId;
	}

	long profileId;
	
	public int getTotalItems ()
	{
		return totalItems;
	}

	int totalItems;
	
	public int getTotalClosedItems ()
	{
		return totalClosedItems;
	}

	int totalClosedItems;
	
	public int getTotalClosedSPAMItems ()
	{
		return totalClosedSPAMItems;
	}

	int totalClosedSPAMItems;
	
	public long getTotalHandleTime ()
	{
		return totalHandleTime;
	}

	long totalHandleTime;
	
	public long getTotalProgressTime ()
	{
		return totalProgressTime;
	}

	long totalProgressTime;
}
