/*
 * Holds one handled interaction and turns it into a 14-cell spreadsheet row. The report fills an
 * instance through the setters from a database row and its lookup maps, then calls getRowData once
 * per item. String fields start as empty strings and the String setters ignore null, so a lookup
 * that finds nothing leaves a blank cell rather than null; numeric fields start at zero.
 */
package com.renbelio.HFNReports;

public class InteractionOverviewData {
	
	String	itemid 			= "";
	long	startTime		= 0;
	String	mediaType 		= "";
	String	profileId 		= "";
	String	profileName		= "";
	String	userName 		= "";
	String	groupName 		= "";
	String	dispositionId 	= "";
	String	disposition 	= "";
	String	email 			= "";
	long	handleTime 		= 0;
	long	queueTime 		= 0;
	long	resolutionTime 	= 0;
	
	/**
	 * Builds a placeholder row: the message lands in the Media Type column while every other field
	 * keeps its default, so the row shows start time 0 and zero durations.
	 */
	public InteractionOverviewData(String pError){
		mediaType = pError;
	}
	
	public InteractionOverviewData(){
	}
	
	/**
	 * Cells follow the order of the report's column titles; cells 4 and 9 are always empty, and
	 * itemid, profileId and dispositionId are never output. Each duration is scaled by 1000 before
	 * formatting, so a handleTime of 90 is passed as 90000.
	 */
	public Object [] getRowData(){
		Object objArr [] = new Object[14];
		
		// All three time cells are derived from startTime with the "UTC" zone, not the report's
		// own timezone.
		objArr[0]	 = Utilities.onBrandTenantReportTimeStamp(startTime, "UTC");
		objArr[1]	 = Utilities.onBrandTenantReportDate(startTime,      "UTC");
		objArr[2] 	 = Utilities.onBrandTenantReportHour(startTime,	"UTC");
		objArr[3] 	 = mediaType;
		objArr[4] 	= "";
		objArr[5] 	= profileName;
		objArr[6] 	= userName;
		objArr[7] 	= groupName;
		objArr[8] 	= disposition;
		objArr[9] 	= "";
		objArr[10] 	= email;
		objArr[11]	= Utilities.onBrandTenantReportTime(handleTime * 1000);
		objArr[12] 	= Utilities.onBrandTenantReportTime(queueTime * 1000);
		objArr[13] 	= Utilities.onBrandTenantReportTime(resolutionTime * 1000);
		
		return objArr;
	}
	
	public final String
	getItemid() {
		return itemid;
	}

	public final void
	setItemid(
		String	pItemid
		) {
		if( pItemid != null ) {
			itemid = pItemid;
		}
	}

	public final long
	getStartTime() {
		return startTime;
	}

	public final void
	setStartTime(
		long	pStartTime
		) {
		startTime = pStartTime;
	}

	public final String
	getMediaType() {
		return mediaType;
	}

	/**
	 * Takes a numeric id instead of text: 2000 gives Email, 1000 gives Chat, and every other
	 * value, zero and negatives included, gives Social.
	 */
	public final void
	setMediaType(
		int mediaTypeId) {
		
		if (mediaTypeId == 2000) {
			mediaType = "Email";
		}
		else if (mediaTypeId == 1000) {
			mediaType = "Chat";
		} else {
			mediaType = "Social";
		}
	}

	public final String
	getProfileId() {
		return profileId;
	}

	public final void
	setProfileId(
		String pProfileId
		) {
		if( pProfileId != null ) {
			profileId = pProfileId;
		}
	}

	public final String
	getProfileName() {
		return profileName;
	}

	public final void
	setProfileName(
		String pProfileName
		) {
		if( pProfileName != null ) {
			profileName = pProfileName;
		}
	}

	public final String
	getUserName() {
		return userName;
	}

	public final void
	setUserName(
		String pUserName
		) {
		if( pUserName != null ) {
			userName = pUserName;
		}
	}

	public final String
	getGroupName() {
		return groupName;
	}

	public final void
	setGroupName(
		String pGroupName
		) {
		if( pGroupName != null ) {
			groupName = pGroupName;
		}
	}

	public final String
	getDispositionId() {
		return dispositionId;
	}

	public final void
	setDispositionId(
		String pDispositionId
		) {
		if( pDispositionId != null ) {
			dispositionId = pDispositionId;
		}
	}

	public final String
	getDisposition() {
		return disposition;
	}

	public final void
	setDisposition(
		String pDisposition
		) {
		if( pDisposition != null ) {
			disposition = pDisposition;
		}
	}

	public final String
	getEmail() {
		return email;
	}

	public final void
	setEmail(
		String pEmail
		) {
		if( pEmail != null ) {
			email = pEmail;
		}
	}

	public final long
	getHandleTime() {
		return handleTime;
	}

	public final void
	setHandleTime(
		long	pHandleTime
		) {
		handleTime = pHandleTime;
	}

	public final long
	getQueueTime() {
		return queueTime;
	}

	public final void
	setQueueTime(
		long	pQueueTime
		) {
		queueTime = pQueueTime;
	}

	public final long
	getResolutionTime() {
		return resolutionTime;
	}

	public final void
	setResolutionTime(
		long	pResolutionTime
		) {
		resolutionTime = pResolutionTime;
	}

}
