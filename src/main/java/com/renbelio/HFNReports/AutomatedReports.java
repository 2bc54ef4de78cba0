/*
 * One eagerly created instance holds four path and URL settings; values written through its
 * setters are seen by every caller of getInstance.
 */
package com.renbelio.HFNReports;

/**
 * Holds the automated reports settings that Reports reads from the servlet context.
 */
public class AutomatedReports {

	private static final AutomatedReports cInstance = new AutomatedReports();

	/**
	 * Each field stays null until its setter runs, and a later set replaces the value for every
	 * reader.
	 */
	private String mAutomatedReportsPath;
	private String mFtp_path;
	private String mSystem_url;
	private String mSOLRP_url;

	public static AutomatedReports getInstance() {
		return cInstance;
	}

	public String getAutomatedReportsPath() {
		return mAutomatedReportsPath;
	}

	public void setAutomatedReportsPath(String pAutomatedReportsPath) {
		mAutomatedReportsPath = pAutomatedReportsPath;
	}

	public void setFtp_path(String pFtp_path) {
		mFtp_path = pFtp_path;
	}

	public void setSystem_url(String pSystem_url) {
		mSystem_url = pSystem_url;
	}

	public String getSOLRP_url() {
		return mSOLRP_url;
	}

	public void setSOLRP_url(String pSOLRP_url) {
		mSOLRP_url = pSOLRP_url;
	}
}
