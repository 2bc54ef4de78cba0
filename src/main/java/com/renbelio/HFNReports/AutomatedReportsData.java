package com.renbelio.HFNReports;

import org.json.JSONArray;

/**
 * Immutable-by-convention holder for one scheduled report job; the constructor stores every value
 * and only getters are exposed, so callers rely on it staying unchanged after creation.
 */
public class AutomatedReportsData
{
	
	//static variables
	static public int OPERATIONAL = 5;			//this is report id for Operational Report
	
	//data frequency options
	static public int DATA_DAILY = 1;
	/**
	 * Values here are compared with dataFrequency; keep them distinct from each other.
	 */
	static public int DATA_WEEKLY = 2;
	static public int DATA_MONTHLY = 3;
	static public int DATA_2HOURS = 4;
	
	//Data format options
	static public int DATA_FORMAT_HTML = 1;
	/**
	 * Values here are compared with dataFormat; each format needs its own number.
	 */
	static public int DATA_FORMAT_PDF = 2;
	static public int DATA_FORMAT_EXCEL = 3;
	static public int DATA_FORMAT_CSV = 4;
	
	//Send type options
	static public int SENT_TYPE_EMAIL = 1;
	/**
	 * Values here are compared with sendType; which of ftpDirectory or emailAddress is meaningful
	 * depends on this.
	 */
	static public int SENT_TYPE_FTP = 2;
		
	//general data information
	String id;						//this is the key to the report
	/**
	 * Boxed Long, so this can be null, unlike the primitive filter ids below.
	 */
	Long tenantId;
	int executeTime;			
	int reportId;						//numeric id of the report to generate
	String reportName;				//name of the report to generate
	int dataFormat;						//data format to send ( HTML, PDF, etc )
	int sendType;						//send data via email or FTP
	String ftpDirectory;				//if FTP, then this has the location to record the file
	String emailAddress;				//if email then this data contains the email address
	String jsFileName;  					//If Custom Report has JS file associated with it.
	
	//data information for the report
	int dataFrequency;					//daily, weekly, monthly, 2 hours
	/**
	 * Start and end are stored as given; nothing here checks that start is not after end.
	 */
	long filterReportDateRangeStart;	//report start date ( start of day )
	long filterReportDateRangeEnd;		//report end date ( end of day )
	int filterDataIntervals;			//data interval (daily, hourly, 15 minute)
	long filterGroupId;					//group id for the report
	long filterProfileId;				//profile id for the report
	long filterClusterId;				//cluster id for the report
	String timezone;					//Time zone for the Data Filter.
	/**
	 * Field name keeps the spelling "Offest", and so does its getter getTimezoneOffest.
	 */
	int timezoneOffest;					//Time zone offset for the Data Filter.
	/**
	 * Stored by reference, so changes made to the array by the caller or a reader show up in this
	 * object.
	 */
	JSONArray attributes;				//Array of attributes for the Filter.
	
	
	//page settings for PDF output
	double pdfScaling;					//this value will be used to scale PDF documents
	String pageHeight;					//page height for PDF file
	String pageWidth;					//page width for PDF file

	//data information for mail if provided
	String smtpHost;					//SMTP server hostname
	int smtpPort;						//SMTP server port
	String fromEmailAddress;			//SMTP from address
	String smtpUsername;				//user name for SMTP if needed
	String smtpPassword;				//password for user name
	String emailSubject;				//email subject
	String emailBody;					//email body
	
	//constructor with all the data
	public AutomatedReportsData( String pId
								, Long pTenantId
								, int pExecuteTime
								, int pReportId
								, String pReportName
								, int pDataFormat
								, int pSendType
								, String pFtpDirectory
								, String pEmailAddress
								, String pJSFileName
								,int pDataFrequency
								,long pFilterReportDateRangeStart
								,long pFilterReportDateRangeEnd
								,int pFilterDataIntervals
								,long pFilterGroupId
								,long pFilterProfileId
								,long pFilterClusterId
								,String pTimezone
								,int pTimezoneOffset
								,JSONArray pAttributes
								,double pPdfScaling
								,String pPageHeight
								,String pPageWidth
								,String pSmtpHost
								,int pSmtpPort
								,String pFromEmailAddress
								,String pSmtpUsername
								,String pSmtpPassword
								,String pEmailSubject
								,String pEmailBody )
	{
		// Straight copy of every argument; no null checks or range checks are done, so invalid
		// combinations pass through unchanged.
		id = pId;
		tenantId = pTenantId;
		executeTime = pExecuteTime;
		reportId = pReportId;
		reportName = pReportName;
		dataFormat = pDataFormat;
		sendType = pSendType;
		ftpDirectory = pFtpDirectory;
		emailAddress = pEmailAddress;
		jsFileName = pJSFileName;
		dataFrequency = pDataFrequency;
		filterReportDateRangeStart = pFilterReportDateRangeStart;
		filterReportDateRangeEnd = pFilterReportDateRangeEnd;
		filterDataIntervals = pFilterDataIntervals;
		filterGroupId = pFilterGroupId;
		filterProfileId = pFilterProfileId;
		filterClusterId = pFilterClusterId;
		timezone = pTimezone;
		// Parameter pTimezoneOffset is stored in the field spelled timezoneOffest.
		timezoneOffest = pTimezoneOffset;
		// The array itself is kept, not a copy.
		attributes = pAttributes;
		pdfScaling = pPdfScaling;
		pageHeight = pPageHeight;
		pageWidth = pPageWidth;
		smtpHost = pSmtpHost;
		smtpPort = pSmtpPort;
		fromEmailAddress = pFromEmailAddress;
		smtpUsername = pSmtpUsername;
		smtpPassword = pSmtpPassword;
		emailSubject = pEmailSubject;
		emailBody = pEmailBody;
	}//AutomatedReportsData()
	
	public String getEmailSubject() {
		return emailSubject;
	}

	public String getEmailBody() {
		return emailBody;
	}

	public String getSmtpUsername() {
		return smtpUsername;
	}

	/**
	 * Returns the SMTP password as it was stored.
	 */
	public String getSmtpPassword() {
		return smtpPassword;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public int getSmtpPort() {
		return smtpPort;
	}

	public String getFromEmailAddress() {
		return fromEmailAddress;
	}

	public String getPageHeight() {
		return pageHeight;
	}

	public String getPageWidth() {
		return pageWidth;
	}

	public double getPdfScaling() {
		return pdfScaling;
	}

	public String getId() 
	{
		return id;
	}

	public Long getTenantId() 
	{
		return tenantId;
	}

	public int getExecuteTime() 
	{
		return executeTime;
	}

	public int getReportId() 
	{
		return reportId;
	}

	public String getReportName() 
	{
		return reportName;
	}

	public int getDataFormat() 
	{
		return dataFormat;
	}

	public int getSendType() 
	{
		return sendType;
	}

	public String getFtpDirectory() 
	{
		return ftpDirectory;
	}

	public String getEmailAddress() 
	{
		return emailAddress;
	}
	
	public String getJsFileName() 
	{
		return jsFileName;
	}

	public int getDataFrequency() 
	{
		return dataFrequency;
	}

	public long getFilterReportDateRangeStart() 
	{
		return filterReportDateRangeStart;
	}

	public long getFilterReportDateRangeEnd() 
	{
		return filterReportDateRangeEnd;
	}

	public int getFilterDataIntervals() 
	{
		return filterDataIntervals;
	}

	public long getFilterGroupId() 
	{
		return filterGroupId;
	}

	public long getFilterProfileId() 
	{
		return filterProfileId;
	}

	public long getFilterClusterId() 
	{
		return filterClusterId;
	}

	public String getTimezone() 
	{
		return timezone;
	}

	public int getTimezoneOffest() 
	{
		return timezoneOffest;
	}

	/**
	 * Returns the same array instance held by this object, so edits by the caller change it here
	 * too.
	 */
	public JSONArray getAttributes() 
	{
		return attributes;
	}

	
}//class AutomatedReportsData
