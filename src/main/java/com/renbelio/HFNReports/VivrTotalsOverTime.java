/*
 * Pairs a long date value with a concept string, using only plain getters and setters.
 */
package com.renbelio.HFNReports;

public class VivrTotalsOverTime {
	long date =  0;
	String concept =  "";

	public VivrTotalsOverTime() {
		
	}
	public final long getDate() {
		return date;
	}
	public final void setDate(long date) {
		this.date = date;
	}
	public final String getConcept() {
		return concept;
	}
	public final void setConcept(String pConcept) {
		concept = pConcept;
	}
	

}
