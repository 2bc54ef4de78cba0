package com.renbelio.HFNReports;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds one report row of per-day totals for a profile, in a fixed column order. That order is
 * shared by the two header methods and the three row methods, so a column must be added or moved
 * in all five places at once.
 */
public class ProfileExecutiveSummaryData
{
	// 
	// Declare data members...
	//
	Long activity_date;					// Long representing report date
	/**
	 * Exported under the header "Total Closed", not "Total Interactions".
	 */
	Integer total_interactions;			// Note: applies to FB, Twitter & YouTube

	Integer facebook_negative_count;
	Integer facebook_positive_count;
	Integer facebook_neutral_count;

	Integer twitter_negative_count;
	Integer twitter_positive_count;
	Integer twitter_neutral_count;

	Integer youtube_negative_count;
	Integer youtube_positive_count;
	Integer youtube_neutral_count;

	Double group_sla;
	Integer total_count_acceptable_sla;
	Integer total_count_unacceptable_sla;
	
	Double group_aht;
	Integer group_total_handle_time;

	Double agents_aht;
	Integer total_agents_handle_time;

	Integer closed_Inappropriate_Language;
	Integer closed_No_Action_Required;
	Integer closed_Pushed_Link;
	Integer closed_Resolved;
	Integer closed_Retweet;
	/**
	 * Exported as column 16, "Defined SLA", between the group and agent handle-time columns rather
	 * than next to the other SLA values.
	 */
	Integer SLAused;
	
	/**
	 * A time zone ID for TimeZone.getTimeZone. An unrecognised ID falls back to GMT without any
	 * error, so a misspelt zone silently shifts the dates.
	 */
	String timezone;				// This provides the timezone used for the report date

	// 
	// Public, static data member...
	//
	public static int TOTAL_COL = 24;		// The Total Columns...
	
	/**
	 * Public constructor...
	 * This updates SLA & timezone and defaults all other values to 0...
	 * @param p_sla_used - The SLA
	 * @param p_time_zone - The timezone ID used for the report date
	 */
	public ProfileExecutiveSummaryData(int p_sla_used, String p_time_zone)
	{
		// A null zone makes getReportDate throw, and so also getRowData and getRowDataAsCSVString.
		timezone = p_time_zone;
		// Set default values for now...
	    activity_date=Long.valueOf(0);
		total_interactions=0;
		facebook_negative_count=0;
		facebook_positive_count=0;
		facebook_neutral_count=0;
		twitter_negative_count=0;
		twitter_positive_count=0;
		twitter_neutral_count=0;
		youtube_negative_count=0;
		youtube_positive_count=0;
		youtube_neutral_count=0;
		group_sla=0.0;
		total_count_acceptable_sla=0;
		total_count_unacceptable_sla=0;
		group_aht=0.0;
		group_total_handle_time=0;
		SLAused=p_sla_used;
		agents_aht=0.0;
		total_agents_handle_time=0;
		closed_Inappropriate_Language=0;
		closed_No_Action_Required=0;
		closed_Pushed_Link=0;
		closed_Resolved=0;
		closed_Retweet=0;
	} // End of ProfileExecutiveSummaryData Class Constructor

	/**
	 * Intended to calculate SLA totals; currently does nothing...
	 */
	public void calculateSLAtotals()
	{
	} // End of calculateSLAtotals Method

	/**
	 * Static method used to get the header fields as a CSV line...
	 */
	public static String getCSVHeader()
	{
		// The order and count must match getRowData. The labels contain no commas or quotes,
		// because values are joined without any quoting.
		String[] row = new String[TOTAL_COL];
		row[0] = "Date";
		row[1] = "Total Closed";
		
		row[2] = "Total Facebook Negative";
		row[3] = "Total Facebook Positive";
		row[4] = "Total Facebook Neutral";

		row[5] = "Total Twitter Negative";
		row[6] = "Total Twitter Positive";
		row[7] = "Total Twitter Neutral";
		
		row[8] = "Total Youtube Negative";
		row[9] = "Total Youtube Positive";
		row[10] = "Total Youtube Neutral";
		
		row[11] = "Group SLA";
		row[12] = "Total Closed Within defined SLA";
		row[13] = "Total Closed After  defined SLA";
		
		row[14] = "Group Average Handle Time";
		row[15] = "Group Total Handle Time";
		
		row[16] = "Defined SLA";

		row[17] = "Average Agent Handle Time";
		row[18] = "Total Agent Handle Time";
		
		row[19] = "Closed - Inappropriate Language";
		row[20] = "Closed - No Action Required";
		row[21] = "Closed - Pushed Link";
		row[22] = "Closed - Resolved";
		row[23] = "Closed - Retweet";

		String lvResult = row[0];
		for (int i = 1; i < TOTAL_COL; i++)
		{
			lvResult += "," + row[i];
		} // for
		// Terminate with newline
		lvResult += "\r\n";
		
		return(lvResult);
	}

		
	/**
	 * Static method used to get the header fields for the converted rows data...
	 */
	public static String[] getRowHeader()
	{
		// Same labels as getCSVHeader, kept separately, so an edit to one must be repeated in the
		// other.
		String[] row = new String[TOTAL_COL];
		row[0] = "Date";
		row[1] = "Total Closed";
		
		row[2] = "Total Facebook Negative";
		row[3] = "Total Facebook Positive";
		row[4] = "Total Facebook Neutral";

		row[5] = "Total Twitter Negative";
		row[6] = "Total Twitter Positive";
		row[7] = "Total Twitter Neutral";
		
		row[8] = "Total Youtube Negative";
		row[9] = "Total Youtube Positive";
		row[10] = "Total Youtube Neutral";
		
		row[11] = "Group SLA";
		row[12] = "Total Closed Within defined SLA";
		row[13] = "Total Closed After  defined SLA";
		
		row[14] = "Group Average Handle Time";
		row[15] = "Group Total Handle Time";
		
		row[16] = "Defined SLA";

		row[17] = "Average Agent Handle Time";
		row[18] = "Total Agent Handle Time";
		
		row[19] = "Closed - Inappropriate Language";
		row[20] = "Closed - No Action Required";
		row[21] = "Closed - Pushed Link";
		row[22] = "Closed - Resolved";
		row[23] = "Closed - Retweet";

		return(row);
	}

	
	/**
	 * This is used to get the data in an Object Array...
	 * @return The report data in an Object Array...
	 */
	public Object[] getRowData()
	{
		Object[] col = new Object[TOTAL_COL];

		// Index 0 is the formatted date string, while the other slots hold the boxed field values
		// as they are, nulls included.
		col[0] = this.getReportDate();
		col[1] = this.getTotal_interactions();
		col[2] = this.getFacebook_negative_count();
		col[3] = this.getFacebook_positive_count();
		col[4] = this.getFacebook_neutral_count();
		col[5] = this.getTwitter_negative_count();
		col[6] = this.getTwitter_positive_count();
		col[7] = this.getTwitter_neutral_count();
		col[8] = this.getYoutube_negative_count();
		col[9] = this.getYoutube_positive_count();
		col[10] = this.getYoutube_neutral_count();
		col[11] = this.getGroup_sla();
		col[12] = this.getTotal_count_acceptable_sla();
		col[13] = this.getTotal_count_unacceptable_sla();
		col[14] = this.getGroup_aht();
		col[15] = this.getGroup_total_handle_time();
		col[16] = this.getSLAused();
		col[17] = this.getAgents_aht();
		col[18] = this.getTotal_agents_handle_time();
		col[19] = this.getClosed_Inappropriate_Language();
		col[20] = this.getClosed_No_Action_Required();
		col[21] = this.getClosed_Pushed_Link();
		col[22] = this.getClosed_Resolved();
		col[23] = this.getClosed_Retweet();
		
	    return(col);
	}
	
	/**
	 * This is used to get the data as a CSV line...
	 * @return The report data as a comma-separated line ending in CRLF...
	 */
	public String getRowDataAsCSVString()
	{
		String[] col = new String[TOTAL_COL];

		// The date is formatted here, unlike getRowDataAsStrings, which writes the raw seconds
		// value.
		col[0] = this.getReportDate();
		col[1] = this.getTotal_interactions().toString();
		col[2] = this.getFacebook_negative_count().toString();
		col[3] = this.getFacebook_positive_count().toString();
		col[4] = this.getFacebook_neutral_count().toString();
		col[5] = this.getTwitter_negative_count().toString();
		col[6] = this.getTwitter_positive_count().toString();
		col[7] = this.getTwitter_neutral_count().toString();
		col[8] = this.getYoutube_negative_count().toString();
		col[9] = this.getYoutube_positive_count().toString();
		col[10] = this.getYoutube_neutral_count().toString();
		// "#.##" keeps at most two decimals using HALF_EVEN rounding and drops trailing zeros:
		// 87.456 becomes "87.46" and 5.0 becomes "5". The separator is always a point, so the value
		// never splits into two CSV columns.
		DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		String lvGroupSLA = df.format(this.getGroup_sla());
		col[11] = lvGroupSLA;
		col[12] = this.getTotal_count_acceptable_sla().toString();
		col[13] = this.getTotal_count_unacceptable_sla().toString();
		String lvGroupAHT = df.format(this.getGroup_aht());
		col[14] = lvGroupAHT;
		col[15] = this.getGroup_total_handle_time().toString();
		col[16] = this.getSLAused().toString();
		// The agent average uses Double.toString, not the formatter, so 10/3 is written as
		// 3.3333333333333335.
		col[17] = this.getAgents_aht().toString();
		col[18] = this.getTotal_agents_handle_time().toString();
		col[19] = this.getClosed_Inappropriate_Language().toString();
		col[20] = this.getClosed_No_Action_Required().toString();
		col[21] = this.getClosed_Pushed_Link().toString();
		col[22] = this.getClosed_Resolved().toString();
		col[23] = this.getClosed_Retweet().toString();
		
		// Null fields already failed in the toString() calls above. The join does no escaping.
		String lvResult = col[0];
		for (int i = 1; i < TOTAL_COL; i++)
		{
			lvResult += "," + col[i];
		} // for
		// Terminate with newline
		lvResult += "\r\n";
		
		return(lvResult);
	}
	
	/**
	 * This is used to get the data in an String Array...
	 * @return The report data in an String Array...
	 */
	public String[] getRowDataAsStrings()
	{
		String[] col = new String[TOTAL_COL];

		// Column 0 is the raw epoch-seconds number, not mm/dd/yyyy, so these strings differ from
		// the CSV line in that column.
		col[0] = this.getActivity_date().toString();
		col[1] = this.getTotal_interactions().toString();
		col[2] = this.getFacebook_negative_count().toString();
		col[3] = this.getFacebook_positive_count().toString();
		col[4] = this.getFacebook_neutral_count().toString();
		col[5] = this.getTwitter_negative_count().toString();
		col[6] = this.getTwitter_positive_count().toString();
		col[7] = this.getTwitter_neutral_count().toString();
		col[8] = this.getYoutube_negative_count().toString();
		col[9] = this.getYoutube_positive_count().toString();
		col[10] = this.getYoutube_neutral_count().toString();
		// Same two-decimal formatting as the CSV line, though the separator here follows the
		// default locale.
		DecimalFormat df = new DecimalFormat("#.##");
		String lvGroupSLA = df.format(this.getGroup_sla());
		col[11] = lvGroupSLA;
		col[12] = this.getTotal_count_acceptable_sla().toString();
		col[13] = this.getTotal_count_unacceptable_sla().toString();
		String lvGroupAHT = df.format(this.getGroup_aht());
		col[14] = lvGroupAHT;
		col[15] = this.getGroup_total_handle_time().toString();
		col[16] = this.getSLAused().toString();
		col[17] = this.getAgents_aht().toString();
		col[18] = this.getTotal_agents_handle_time().toString();
		col[19] = this.getClosed_Inappropriate_Language().toString();
		col[20] = this.getClosed_No_Action_Required().toString();
		col[21] = this.getClosed_Pushed_Link().toString();
		col[22] = this.getClosed_Resolved().toString();
		col[23] = this.getClosed_Retweet().toString();
		
		return(col);
	}

	/**
	 * Report date (epoch seconds) is converted into mm/dd/yyyy
	 */
	public String getReportDate()
	{
		// The calendar day depends on the zone. The same instant can fall on different dates in
		// different zones.
		TimeZone tz = TimeZone.getTimeZone(timezone);
	    Calendar cal = GregorianCalendar.getInstance(tz);
	    // activity_date holds seconds, so it is scaled to milliseconds. Example: 86400 becomes
	    // 86,400,000 ms, one day after the epoch. A null date throws NullPointerException on
	    // unboxing.
	    cal.setTimeInMillis(this.activity_date*1000);
	    Integer day = cal.get(Calendar.DAY_OF_MONTH);
	    // Calendar.MONTH counts from 0, so 1 is added to get 1 to 12.
	    Integer month = (cal.get(Calendar.MONTH)+1);
	    int year = cal.get(Calendar.YEAR);
		
	    String displayMonth = month.toString();
	    // Month and day are zero-padded to two digits, as in "03", but the year is written without
	    // padding.
	    if (month < 10)
	    {
	    	displayMonth = "0" + month.toString();
	    } // if
		String displayDay = day.toString();
		if (day < 10)
		{
			displayDay = "0" + day.toString();
		} // if


		String formatDate = displayMonth + "/" + displayDay + "/" + year;
		
		return(formatDate);
	} // End of getReportDate Method

	// 
	// Public getter & setter methods...
	//
	public Long getActivity_date()
	{
		return activity_date;
	} // End of getActivity_date Method

	/**
	 * A null here breaks getReportDate and getRowDataAsStrings.
	 */
	public void setActivity_date(Long activity_date)
	{
		this.activity_date = activity_date;
	} // End of setActivity_date Method

	public Integer getTotal_interactions()
	{
		return total_interactions;
	} // End of getTotal_interactions Method

	public void setTotal_interactions(Integer total_interactions)
	{
		this.total_interactions = total_interactions;
	} // End of setTotal_interactions Method

	public Integer getFacebook_negative_count()
	{
		return facebook_negative_count;
	} // End of getFacebook_negative_count Method

	public void setFacebook_negative_count(Integer facebook_negative_count)
	{
		this.facebook_negative_count = facebook_negative_count;
	} // End of setFacebook_negative_count Method

	public Integer getFacebook_positive_count()
	{
		return facebook_positive_count;
	} // End of getFacebook_positive_count Method

	public void setFacebook_positive_count(Integer facebook_positive_count)
	{
		this.facebook_positive_count = facebook_positive_count;
	} // End of setFacebook_positive_count Method

	public Integer getFacebook_neutral_count()
	{
		return facebook_neutral_count;
	} // End of getFacebook_neutral_count Method

	public void setFacebook_neutral_count(Integer facebook_neutral_count)
	{
		this.facebook_neutral_count = facebook_neutral_count;
	} // End of setFacebook_neutral_count Method

	public Integer getTwitter_negative_count()
	{
		return twitter_negative_count;
	} // End of getTwitter_negative_count Method

	public void setTwitter_negative_count(Integer twitter_negative_count)
	{
		this.twitter_negative_count = twitter_negative_count;
	} // End of setTwitter_negative_count Method

	public Integer getTwitter_positive_count()
	{
		return twitter_positive_count;
	} // End of getTwitter_positive_count Method

	public void setTwitter_positive_count(Integer twitter_positive_count)
	{
		this.twitter_positive_count = twitter_positive_count;
	} // End of setTwitter_positive_count Method

	public Integer getTwitter_neutral_count()
	{
		return twitter_neutral_count;
	} // End of getTwitter_neutral_count Method

	public void setTwitter_neutral_count(Integer twitter_neutral_count)
	{
		this.twitter_neutral_count = twitter_neutral_count;
	} // End of setTwitter_neutral_count Method

	public Integer getYoutube_negative_count()
	{
		return youtube_negative_count;
	} // End of getYoutube_negative_count Method

	public void setYoutube_negative_count(Integer youtube_negative_count)
	{
		this.youtube_negative_count = youtube_negative_count;
	} // End of setYoutube_negative_count Method

	public Integer getYoutube_positive_count()
	{
		return youtube_positive_count;
	} // End of getYoutube_positive_count Method

	public void setYoutube_positive_count(Integer youtube_positive_count)
	{
		this.youtube_positive_count = youtube_positive_count;
	} // End of setYoutube_positive_count Method

	public Integer getYoutube_neutral_count()
	{
		return youtube_neutral_count;
	} // End of getYoutube_neutral_count Method

	public void setYoutube_neutral_count(Integer youtube_neutral_count)
	{
		this.youtube_neutral_count = youtube_neutral_count;
	} // End of setYoutube_neutral_count Method

	public Double getGroup_sla()
	{
		return group_sla;
	} // End of getGroup_sla Method

	public void setGroup_sla(Double group_sla)
	{
		this.group_sla = group_sla;
	} // End of setGroup_sla Method

	public Integer getTotal_count_acceptable_sla()
	{
		return total_count_acceptable_sla;
	} // End of getTotal_count_acceptable_sla Method

	public void setTotal_count_acceptable_sla(Integer total_count_acceptable_sla)
	{
		this.total_count_acceptable_sla = total_count_acceptable_sla;
	} // End of setTotal_count_acceptable_sla Method

	public Integer getTotal_count_unacceptable_sla()
	{
		return total_count_unacceptable_sla;
	} // End of getTotal_count_unacceptable_sla Method

	/**
	 * A negative total is stored as 0. A null value throws NullPointerException on the comparison.
	 */
	public void setTotal_count_unacceptable_sla(Integer total_count_unacceptable_sla)
	{
		this.total_count_unacceptable_sla = total_count_unacceptable_sla;
		// Make sure the value is not < 0
		if (this.total_count_unacceptable_sla < 0)
		{
			this.total_count_unacceptable_sla = 0;
		} // if
	} // End of setTotal_count_unacceptable_sla Method

	public Double getGroup_aht()
	{
		return group_aht;
	} // End of getGroup_aht Method

	public void setGroup_aht(Double group_aht)
	{
		this.group_aht = group_aht;
	} // End of setGroup_aht Method

	public Integer getGroup_total_handle_time()
	{
		return group_total_handle_time;
	} // End of getGroup_total_handle_time Method

	public void setGroup_total_handle_time(Integer group_total_handle_time)
	{
		this.group_total_handle_time = group_total_handle_time;
	} // End of setGroup_total_handle_time Method


	/**
	 * Get SLAused
	 */
	public Integer getSLAused()
	{
		return SLAused;
	} // End of getSLAused Method


	/**
	 * Set SLAused
	 */
	public void setSLAused(Integer sLAused)
	{
		SLAused = sLAused;
	} // End of setSLAused Method


	public Double getAgents_aht()
	{
		return agents_aht;
	} // End of getAgents_aht Method


	public void setAgents_aht(Double agents_aht)
	{
		this.agents_aht = agents_aht;
	} // End of setAgents_aht Method


	public Integer getTotal_agents_handle_time()
	{
		return total_agents_handle_time;
	} // End of getTotal_agents_handle_time Method


	public void setTotal_agents_handle_time(Integer total_agents_handle_time)
	{
		this.total_agents_handle_time = total_agents_handle_time;
	} // End of setTotal_agents_handle_time Method


	public Integer getClosed_Inappropriate_Language()
	{
		return closed_Inappropriate_Language;
	} // End of getClosed_Inappropriate_Language Method


	public void setClosed_Inappropriate_Language(
			Integer closed_Inappropriate_Language)
	{
		this.closed_Inappropriate_Language = closed_Inappropriate_Language;
	} // End of setClosed_Inappropriate_Language Method


	public Integer getClosed_No_Action_Required()
	{
		return closed_No_Action_Required;
	} // End of getClosed_No_Action_Required Method


	public void setClosed_No_Action_Required(Integer closed_No_Action_Required)
	{
		this.closed_No_Action_Required = closed_No_Action_Required;
	} // End of setClosed_No_Action_Required Method


	public Integer getClosed_Pushed_Link()
	{
		return closed_Pushed_Link;
	} // End of getClosed_Pushed_Link Method


	public void setClosed_Pushed_Link(Integer closed_Pushed_Link)
	{
		this.closed_Pushed_Link = closed_Pushed_Link;
	} // End of setClosed_Pushed_Link Method


	public Integer getClosed_Resolved()
	{
		return closed_Resolved;
	} // End of getClosed_Resolved Method


	public void setClosed_Resolved(Integer closed_Resolved)
	{
		this.closed_Resolved = closed_Resolved;
	} // End of setClosed_Resolved Method


	public Integer getClosed_Retweet()
	{
		return closed_Retweet;
	} // End of getClosed_Retweet Method


	public void setClosed_Retweet(Integer closed_Retweet)
	{
		this.closed_Retweet = closed_Retweet;
	} // End of setClosed_Retweet Method
	
} // End of ProfileExecutiveSummaryData Class
