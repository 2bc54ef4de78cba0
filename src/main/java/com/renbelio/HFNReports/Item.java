/*
 * Holds one social media item for the reports and normalizes input as it is set. String setters
 * turn null or the text "null", in any case, into an empty string, or "-1" for dispositionId, and
 * the numeric id setters clamp low values. Items are equal when their ids match, and they sort by
 * datePublished in a direction chosen by the isLIFO flag. toJSON writes the fields into a
 * JSONObject, and IntervalValueForSentiment reads sentiment and startTime to bucket items by
 * interval.
 */
package com.renbelio.HFNReports;

import java.util.Objects;

import org.json.JSONObject;

public class Item implements Comparable<Item> {

	private String id;
	private String tenantId;
	private String profileId;
	private String socialItemId;
	private String url;
	private String title;
	private String publicationId;
	private String authorAccount;
	/**
	 * Null until setDatePublished runs. getDatePublished and compareTo both unbox it and throw
	 * NullPointerException before then.
	 */
	private Long datePublished;
	private int mediatype;
	private String author;
	private double influenceScore;
	private double relevancy;
	private long startTime;
	private long workedById;
	private String dispositionId;
	private long wasResponded=0;
	private String itemStartData;
	private String authorEmail;
	/**
	 * Starts as "-1", but setAuthorId stores "" for null or "null", so an author that was never
	 * set and one that was cleared differ.
	 */
	private String authorId="-1";
	/**
	 * setCluserId keeps this at -1 for any value of 0 or below.
	 */
	private Long clusterId=-1L;
	private Double sentiment=0d;
	private Double spam=0d;
	private int enterpriseInfluence=0;
	private int authorSpam=0;
	private String lockByName="";
	private String itemResponseData;
	private String respondedDate;
	private String personId;
	
	private String source="";
	/**
	 * compareTo reads only the flag of the item it is called on, so that item decides the sort
	 * direction.
	 */
	private boolean isLIFO=true;
	
	private String attrId=""; 
	private String attrValue="";
	
	
	/**
	 * @return the personId
	 */
	public String getPersonId() {
		return personId;
	}

	/**
	 * @param personId the personId to set
	 */
	public void setPersonId(String personId) {
		this.personId = personId;
	}

	/**
	 * @return the isLIFO
	 */
	public boolean isLIFO() {
		return isLIFO;
	}

	/**
	 * @param isLIFO the isLIFO to set
	 */
	public void setLIFO(boolean isLIFO) {
		this.isLIFO = isLIFO;
	}

	@Override
	public boolean equals(Object o) {

		// Equality uses only the id. A null id on this object makes getId().equals throw
		// NullPointerException, while hashCode maps a null id to 0.
		if(o instanceof Item){
			Item c = (Item)o;
			if(getId().equals(c.getId()))
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getId());
	}

	// Orders by datePublished: newest first when LIFO, oldest first otherwise
	@Override
	public int compareTo(Item o) {
		// Both Longs are unboxed and subtracted. Example: this item at 200 and o at 100 give 100,
		// so a LIFO item returns -1 and the newer item sorts first; without LIFO it returns 1 and
		// sorts after.
		Long lvDiff=(this.datePublished-o.datePublished);

		if(lvDiff>0){
			if(isLIFO)
				return -1;
			else
				return 1;
		}
		if(lvDiff==0){
			return 0;
		}
		else{
			if(isLIFO)
				return 1;
			else
				return -1;

		}

	}

	public JSONObject toJSON(){
		JSONObject lvJSON=null;
		try {		
			// org.json's put removes the key when given a null value, so unset string fields are
			// left out of the output. A NaN or infinite double such as influenceScore makes put
			// throw, and the method then returns null. authorAccount, source, personId, isLIFO,
			// attrId and attrValue are never written.
			lvJSON=new JSONObject();
			lvJSON.put("id", id);
			lvJSON.put("tenantId", tenantId);
			lvJSON.put("profileId", profileId);
			lvJSON.put("socialItemId", socialItemId);
			lvJSON.put("url", url);
			lvJSON.put("title", title);
			lvJSON.put("publicationId", publicationId);
			lvJSON.put("datePublished", datePublished);
			lvJSON.put("mediatype", mediatype);
			lvJSON.put("author", author);
			lvJSON.put("influenceScore", influenceScore);
			lvJSON.put("relevancy", relevancy);
			lvJSON.put("startTime", startTime);
			lvJSON.put("workedById", workedById);
			lvJSON.put("dispositionId", dispositionId);
			lvJSON.put("wasResponded", wasResponded);
			lvJSON.put("itemStartData", itemStartData);
			lvJSON.put("authorEmail", authorEmail);
			lvJSON.put("clusterId", clusterId);
			lvJSON.put("sentiment", sentiment);
			lvJSON.put("spam", spam);
			lvJSON.put("enterpriseInfluence", enterpriseInfluence);
			lvJSON.put("authorSpam", authorSpam);
			lvJSON.put("authorId", authorId);
			lvJSON.put("lockByName", lockByName);
			lvJSON.put("itemResponseData", itemResponseData);
			lvJSON.put("respondedDate", respondedDate);

			return lvJSON;
		} catch (Exception e) {
			return null;
		}

	}

	public int getEnterpriseInfluence() {
		return enterpriseInfluence;
	}

	public void setEnterpriseInfluence(int enterpriseInfluence) {
		this.enterpriseInfluence = enterpriseInfluence;
	}

	public int getAuthorSpam() {
		return authorSpam;
	}

	public void setAuthorSpam(int authorSpam) {
		this.authorSpam = authorSpam;
	}

	public String getRespondedDate() {
		return respondedDate;
	}

	public void setRespondedDate(String respondedDate) {
		this.respondedDate = respondedDate;
	}

	public String getItemResponseData() {
		return itemResponseData;
	}

	public void setItemResponseData(String itemResponseData) {
		this.itemResponseData = itemResponseData;
	}

	public String getLockByName() {
		return lockByName;
	}

	public void setLockByName(String lockByName) {
		this.lockByName = lockByName;
	}

	public double getSentiment() {
		// Unboxes the Double, which starts at 0, so an item never given a sentiment counts as
		// neutral in the interval reports.
		return sentiment;
	}

	public void setSentiment(double sentiment) {
		this.sentiment = sentiment;
	}

	public double getSpam() {
		return spam;
	}

	public void setSpam(double spam) {
		this.spam = spam;
	}

	public Long getCluserId() {

		return clusterId;
	}

	public void setCluserId(Long cluserId) {
		// A null argument throws NullPointerException on unboxing. Zero and every negative value
		// become -1.
		if(cluserId<=0)
			this.clusterId=-1l;
		else
			this.clusterId=cluserId;
	}

	public void  AddAccount(String authorId,String handle,String imageURL,String type){

	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		// Any casing of "null" is treated as missing, so a real value spelled that way is cleared
		// as well.
		if(authorId==null || authorId.equalsIgnoreCase("null"))
			this.authorId="";
		else
			this.authorId = authorId;
	}

	public String getAuthorEmail() {
		return authorEmail;
	}

	public void setAuthorEmail(String authorEmail) {
		if(authorEmail==null || authorEmail.equalsIgnoreCase("null"))
			this.authorEmail="";
		else
			this.authorEmail = authorEmail;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTenantId() {
		return tenantId;
	}
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
	public String getProfileId() {
		return profileId;
	}
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
	public String getSocialItemId() {
		return socialItemId;
	}
	public void setSocialItemId(String socialItemId) {
		this.socialItemId = socialItemId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		if(title==null || title.equalsIgnoreCase("null"))
			this.title="";
		else
			this.title = title;
	}
	public String getPublicationId() {
		return publicationId;
	}
	public void setPublicationId(String publicationId) {
		if(publicationId==null || publicationId.equalsIgnoreCase("null"))
			this.publicationId="";
		else
			this.publicationId = publicationId;
	}
	public String getAuthorAccount() {
		return authorAccount;
	}
	public void setAuthorAccount(String authorAccount) {
		if(authorAccount==null || authorAccount.equalsIgnoreCase("null"))
			this.authorAccount="";
		else
			this.authorAccount = authorAccount;
	}
	public String getDatePublished() {
		// Returns the stored epoch number as text. The number is in seconds when the fallback in
		// setDatePublished filled it.
		return datePublished.toString();
	}
	public void setDatePublished(String datePublished) {
		// With no usable date, the current time in seconds is stored. A non-numeric string
		// makes Long.parseLong throw NumberFormatException.
		if(datePublished==null || datePublished.equalsIgnoreCase("null"))
			this.datePublished=(System.currentTimeMillis()/1000);
		else
			this.datePublished=Long.parseLong(datePublished);
	}
	public int getMediatype() {
		return mediatype;
	}
	public void setMediatype(int mediatype) {
		this.mediatype = mediatype;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		if(author==null || author.equalsIgnoreCase("null"))
			this.author="";
		else
			this.author = author;
	}
	public double getInfluenceScore() {
		return influenceScore;
	}
	public void setInfluenceScore(double influenceScore) {
		this.influenceScore = influenceScore;
	}
	public double getRelevancy() {
		return relevancy;
	}
	public void setRelevancy(double relevancy) {
		this.relevancy = relevancy;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public Long getWorkedById() {
		return workedById;
	}
	public void setWorkedById(Long workedById) {
		// A null argument throws on unboxing. Negative values become 0, so the stored id is never
		// negative.
		if(workedById<0)
			this.workedById=0l;
		else
			this.workedById = workedById;
	}
	public String getDispositionId() {
		return dispositionId;
	}
	public void setDispositionId(String dispositionId) {
		// A missing disposition becomes "-1" rather than the empty string the other string setters
		// use.
		if(dispositionId==null || dispositionId.equalsIgnoreCase("null"))
			this.dispositionId="-1";
		else
			this.dispositionId = dispositionId;
	}
	public long getWasResponded() {
		return wasResponded;
	}
	public void setWasResponded(long wasResponded) {
		this.wasResponded = wasResponded;
	}
	public String getItemStartData() {
		return itemStartData;
	}
	
	/**
	 * @return the source
	 */
	public final String getSource() {
		return source;
	}

	/**
	 * @param source the source to set
	 */
	public final void setSource(String source) {
		this.source = source;
	}

	public void setItemStartData(String itemStartData) {
		if(itemStartData==null || itemStartData.equalsIgnoreCase("null"))
			this.itemStartData="";
		else
			this.itemStartData = itemStartData;
	}
	/**
	 * @return the attrId
	 */
	public final String getAttrId() {
		return attrId;
	}
	/**
	 * @param attrId the attrId to set
	 */
	public final void setAttrId(String attrId) {
		this.attrId = attrId;
	}
	/**
	 * @return the attrValue
	 */
	public final String getAttrValue() {
		return attrValue;
	}
	/**
	 * @param attrValue the attrValue to set
	 */
	public final void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}
	
	
}
