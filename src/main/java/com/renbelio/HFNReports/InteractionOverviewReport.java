/*
 * Builds a daily interaction spreadsheet for one tenant and can mail it. rundaily computes a
 * one-day window ending at local midnight in the report's timezone, getItems reads the matching
 * socialitems rows and resolves names through five lookup maps, and generateExcelDoc writes three
 * header rows and then one row per item to an .xlsx file. Each database read opens its own
 * ODBCAccess connection on Reports.mODBCContext and disconnects in a finally block; the lookup
 * loaders run while getItems still holds its connection open. Failures are logged and give empty
 * or partial results rather than exceptions.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class InteractionOverviewReport {

	/**
	 * Fixed UTC zone; rundaily builds its window from a local dtz taken from the report's timezone
	 * instead.
	 */
	final DateTimeZone dtz = DateTimeZone.forID("UTC");
	LoggerI log = Log5jImp.getInstance();
		
	public InteractionOverviewReport(){
	}
	
	/**
	 * currentDay is in seconds, and the window is the whole local day before it. Example with a
	 * UTC report: currentDay 176400 falls on the day whose midnight is 172800, giving lvStartTime
	 * 86400 and lvEndtime 172800.
	 */
	public void
	rundaily(Long tenantId, Long currentDay, AutomatedReportsData report) {
		log.debug("");
		log.debug(" InteractionOverviewReport ");
		log.debug("");
		
		DateTimeZone dtz = DateTimeZone.forID(report.getTimezone());
		
		DateTime dateBeingProcessed = new DateTime(currentDay * 1000L, dtz).withTimeAtStartOfDay();
		
		// Dividing the millis by 1000 puts the window bounds back in seconds, the same unit as
		// currentDay.
		Long lvEndtime = dateBeingProcessed.getMillis() / 1000;
		// One calendar day back, so a day with a daylight-saving change keeps its local midnight.
		Long lvStartTime = dateBeingProcessed.minusDays(1).getMillis() / 1000;		
		
		String path = AutomatedReports.getInstance().getAutomatedReportsPath();
		
		// The current time in milliseconds keeps each run's file name distinct; the mailed
		// attachment is named dailyExcel.xlsx instead.
		String filename = path + "/executiveTeamDaily" + System.currentTimeMillis() + ".xlsx";
		log.debug(" path %s", filename);
		
		ArrayList<InteractionOverviewData> items = getItems(tenantId, lvStartTime, lvEndtime);
		
		// An empty result still yields a sheet with one data row, carrying the message in its
		// Media Type column.
		if(items.isEmpty()) {
			items.add(new InteractionOverviewData("No Items Availabe"));
		}
		
		generateExcelDoc(filename, items);
		
		// The spreadsheet is generated before this check whatever the send type; only the email
		// type mails it.
		if(report.getSendType() == AutomatedReportsData.SENT_TYPE_EMAIL) {
			log.debug("Preparing to send report by email");
			Utilities.sendReportByEmail(report.getSmtpHost(), report.getEmailAddress(), report.
					getFromEmailAddress(), report.getEmailSubject(), report.getEmailBody(), filename, 
					"Daily Excel Report", "dailyExcel.xlsx",report.getSmtpPort(), report.getSmtpUsername(), report.getSmtpPassword());
		}
	
	}
	
	/**
	 * Returns one item per matching socialitems row. A missing driver or a failed connection gives
	 * an empty list, and a failure during the read gives the rows collected so far.
	 */
	private ArrayList<InteractionOverviewData>
	getItems(
		Long tenantId,
		Long startPeriod,
		Long endPeriod) {
		LoggerI log = Log5jImp.getInstance();
		
		//List of items to be extracted
		ArrayList<InteractionOverviewData> lvRes = new ArrayList<InteractionOverviewData>();
		
		log.debug("tenantId[%s]:  getItems  startPeriod[%s] endPeriod[%s]", tenantId.toString(), startPeriod.toString(), endPeriod.toString());
			
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			log.exception(e, "tenantId[%s]:  getAgentsOutreachedTotalsWithWotkingHours - EXCEPTION drive name", tenantId.toString());
			
			return lvRes;
		}
		
		ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(Reports.mODBCContext)) {
			return lvRes;
		}

		try {
			
			// The lookup maps are loaded before the query. Groups, mail addresses and profile
			// names are keyed by the item's profileId, users by workedById and dispositions by
			// dispositionId.
			Map<Long, String> mapOfProfiles = loadProfiles(tenantId);
			Map<Long, String> mapOfUsers = loadUsers(tenantId);
			Map<Long, String> mapOfGroups = Utilities.getGroupsProfiles(tenantId);
			Map<Long, String> mapOfDispositions = loadDispositions(tenantId);
			Map<Long, String> mapOfMailAccounts = loadMailAccounts(tenantId);
			
			// Durations are computed in SQL: queuetime is assignedtime minus starttime, handletime
			// is resDate minus assignedtime and resolutionTime is resDate minus starttime. The
			// window is half-open on datePublished, so an item published exactly at endPeriod
			// falls in the next day's run.
			String lvQuery = "" +
					"			SELECT  socialitems.id as itemId, " +
					" starttime, " +
					" mediatype, " +
					" profileId, " +
					" dispositionId, " +
					" assignedtime-starttime as queuetime, " +
					" workedById, " +
					" resDate-assignedtime 	as handletime, " +
					" resDate-starttime 	as resolutionTime " +
					" FROM socialitems " +
					" WHERE socialitems.tenantId = ? AND " +
					" socialitems.profileId > -1 AND " +
					" mediaType > 0 AND " + 
					" wasResponded = 1 " +
					" AND workedById > 1 AND datePublished >= ? AND datePublished < ?";

			// Placeholders are tenant, start, end in that order, and the SetField indexes must
			// match it.
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, startPeriod);
			odbcAccess.SetField(3, endPeriod);

			log.debug("tenantId[%s]:  getItems - query [%s]", tenantId.toString(), lvQuery);
			log.debug(" SD[%s] ED[%s]", startPeriod, endPeriod);

			ResultSet r = odbcAccess.Select();

			while (r.next()) {
				InteractionOverviewData lvItem = new InteractionOverviewData();
				
				// A row that throws is logged and skipped, and the loop goes on. A map lookup with
				// no key returns null, which the setters ignore: profileId 7 absent from the mail
				// map leaves email empty. getLong on an SQL NULL returns 0, so a null
				// dispositionId is looked up as 0.
				try {
					lvItem.setDisposition(mapOfDispositions.get(r.getLong("dispositionId")));
					lvItem.setStartTime(r.getLong("startTime"));
					lvItem.setQueueTime(r.getLong("queuetime"));
					lvItem.setHandleTime(r.getLong("handletime"));
					lvItem.setResolutionTime(r.getLong("resolutionTime"));
					lvItem.setItemid(r.getString("itemId"));
					lvItem.setMediaType(r.getInt("mediatype"));
					lvItem.setProfileId(r.getString("profileId"));
					lvItem.setGroupName(mapOfGroups.get(r.getLong("profileId")));
					lvItem.setUserName(mapOfUsers.get(r.getLong("workedById")));
					lvItem.setEmail(mapOfMailAccounts.get(r.getLong("profileId")));
					lvItem.setProfileName(mapOfProfiles.get(r.getLong("profileId")));
					
					lvRes.add(lvItem);
				} catch(Exception e) {
					log.debug("Exception parsing item");
				}
			}
		} catch (Exception e) {
			// Any failure while loading maps, querying or iterating ends the read; rows already
			// added are kept and returned.
			log.exception(e, "tenantId[%s]:  getAgentsOutreachedTotalsWithWotkingHours - EXCEPTION ", tenantId.toString());
		} finally {
			// Runs whether the try ends normally or by exception, closing the connection this
			// method opened.
			odbcAccess.Disconnect();
		}
			
		log.debug("TOTAL ITEMS FOUND %s", lvRes.size());
			
		return lvRes;
	}

	/**
	 * Maps profile id to name for the tenant. A bad row is skipped silently, a failing query
	 * returns whatever was read, and a repeated id keeps the last name read.
	 */
	private Map<Long, String> 
	loadProfiles(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("*LoadProfiles for tenantId %s", tenantId);
		
		Map<Long, String> lvRes = new HashMap<Long, String>();
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			log.exception(e, "tenantId[%s]:  loadProfiles - EXCEPTION drive name", tenantId.toString());
			
			return lvRes;
		}
		
		ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(Reports.mODBCContext)) {
			return lvRes;
		}

		try {
			String lvQuery = ""
					+ "SELECT * FROM profiles WHERE tenantid = ?";

			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);
			

			ResultSet r = odbcAccess.Select();

			while (r.next()) {
			
				try {
					lvRes.put(r.getLong("id"),r.getString("name"));
				} catch(Exception e) {}
			}
			
		} catch (Exception e) {
			
			// Returning here still runs the finally block, so the connection is closed.
			return lvRes;
		} finally {
			odbcAccess.Disconnect();
		}
		
		return lvRes;
	}
	
	/**
	 * Maps user id to first and last name joined by one space; fname "Ana" with lname null gives
	 * "Ana ", and both null give a single space.
	 */
	private Map<Long, String> 
	loadUsers(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("*loadUsers for tenantId %s", tenantId);
		
		Map<Long, String> lvRes = new HashMap<Long, String>();
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			log.exception(e, "tenantId[%s]:  loadProfiles - EXCEPTION drive name", tenantId.toString());
			
			return lvRes;
		}
		
		ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(Reports.mODBCContext)) {
			return lvRes;
		}

		try {
			String lvQuery = ""
					+ "SELECT * FROM users WHERE tenantid = ?";

			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);

			ResultSet r = odbcAccess.Select();

			while (r.next()) {
			
				try {
					// A null first or last name is joined as an empty string.
					lvRes.put(r.getLong("id"),Objects.toString(r.getString("fname"), "") + " " + Objects.toString(r.getString("lname"), ""));
				} catch(Exception e) {}
			}
			
		} catch (Exception e) {
			return lvRes;
		} finally {
			odbcAccess.Disconnect();
		}
		
		return lvRes;
	}
	
	/**
	 * Maps disposition id to its text, with the same skip-and-return-partial handling as the other
	 * loaders.
	 */
	private Map<Long, String> 
	loadDispositions(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("*loadDispositions for tenantId %s", tenantId);
		
		Map<Long, String> lvRes = new HashMap<Long, String>();
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			log.exception(e, "tenantId[%s]:  loadDispositions - EXCEPTION drive name", tenantId.toString());
			
			return lvRes;
		}
		
		ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(Reports.mODBCContext)) {
			return lvRes;
		}

		try {
			String lvQuery = ""
					+ "SELECT * FROM dispositions WHERE tenantid = ?";

			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);

			ResultSet r = odbcAccess.Select();

			while (r.next()) {
			
				try {
					lvRes.put(r.getLong("id"),r.getString("disposition"));
				} catch(Exception e) {}
			}
			
		} catch (Exception e) {
			
			return lvRes;
		} finally {
			odbcAccess.Disconnect();
		}
		
		return lvRes;
	}
	
	/**
	 * Keyed by the profileId column rather than the account id, so a profile with several mail
	 * accounts maps to whichever reply address is read last.
	 */
	private Map<Long, String> 
	loadMailAccounts(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("*loadMailAccounts for tenantId %s", tenantId);
		
		Map<Long, String> lvRes = new HashMap<Long, String>();
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			log.exception(e, "tenantId[%s]:  loadMailAccounts - EXCEPTION drive name", tenantId.toString());
			
			return lvRes;
		}
		
		ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(Reports.mODBCContext)) {
			return lvRes;
		}

		try {
			String lvQuery = ""
					+ "SELECT * FROM mailaccounts WHERE tenantid = ?";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);

			ResultSet r = odbcAccess.Select();

			while (r.next()) {
			
				try {
					lvRes.put(r.getLong("profileId"),r.getString("replyEmailAddress"));
				} catch(Exception e) {}
			}
			
		} catch (Exception e) {
			return lvRes;
		} finally {
			odbcAccess.Disconnect();
		}
		
		return lvRes;
	}

	/**
	 * Single-query variant that resolves names through joins instead of lookup maps. Here
	 * handletime is resDate minus starttime, and resolutionTime is never set, so it stays 0. The
	 * inner joins on profiles and users drop items without a match; the left joins keep items, and
	 * a null group, disposition or email becomes an empty string through the setters.
	 */
	public ArrayList<InteractionOverviewData>
	getItemsOld(
		Long tenantId,
		Long startPeriod,
		Long endPeriod
		) {
		LoggerI log = Log5jImp.getInstance();
		
		//List of items to be extracted
		ArrayList<InteractionOverviewData> lvRes = new ArrayList<InteractionOverviewData>();
		
		log.debug("tenantId[%s]:  getItems  startPeriod[%s] endPeriod[%s]", tenantId.toString(), startPeriod.toString(), endPeriod.toString());
			
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			log.exception(e, "tenantId[%s]:  getAgentsOutreachedTotalsWithWotkingHours - EXCEPTION drive name", tenantId.toString());
			
			return lvRes;
		}
		
		ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(Reports.mODBCContext)) {
			return lvRes;
		}

		try {
			String lvQuery = ""
					+ "			SELECT  socialitems.id as itemId, "
					+ " starttime, "
					+ " mediatype, "
					+ " socialitems.profileId, "
					+ " dispositionId, "
					+ " users.fname as fname, "
					+ " users.lname as lname, "
					+ " assignedtime-starttime as queuetime, "
					+ " profiles.name as profileName, "
					+ " groups.name as groupName, "
					+ " dispositions.disposition, "
					+ " mailaccounts.replyEmailAddress as email, "
					+ " resDate-starttime as handletime "
					+ " FROM socialitems "
					+ " JOIN profiles on "
					+ "			profiles.id = socialitems.profileId"
					+ " JOIN users on "
					+ "			users.id = socialitems.workedById "
					+ " LEFT JOIN groups on "
					+ "		profiles.groupId = groups.id "
					+ " LEFT JOIN dispositions on "
					+ "	dispositions.id = socialitems.dispositionId "
					+ " LEFT JOIN mailaccounts on "
					+ "	mailaccounts.id = socialitems.profileId "
					+ " WHERE socialitems.tenantId = ? AND "
					+ " socialitems.profileId > -1 AND "
					+ " mediaType > 0 AND "
					+ " wasResponded = 1 "
					+ " AND workedById > 1 AND datePublished >= ? AND datePublished < ?";

			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, startPeriod);
			odbcAccess.SetField(3, endPeriod);

			log.debug("tenantId[%s]:  getItems - query [%s]", tenantId.toString(), lvQuery);
			log.debug(" SD[%s] ED[%s]", startPeriod, endPeriod);

			ResultSet r = odbcAccess.Select();

			// There is no per-row catch: one failing row ends the loop, keeping the rows already
			// added.
			while (r.next()) {
				InteractionOverviewData lvItem = new InteractionOverviewData();
				
				lvItem.setDisposition(r.getString("disposition"));
				lvItem.setStartTime(r.getLong("startTime"));
				lvItem.setQueueTime(r.getLong("queuetime"));
				lvItem.setHandleTime(r.getLong("handletime"));
				lvItem.setEmail(r.getString("email"));
				lvItem.setGroupName(r.getString("groupName"));
				lvItem.setItemid(r.getString("itemId"));
				lvItem.setMediaType(r.getInt("mediatype"));
				lvItem.setProfileId(r.getString("profileId"));
				lvItem.setProfileName(r.getString("profileName"));
				lvItem.setUserName(Objects.toString(r.getString("fname"), "") + " " + Objects.toString(r.getString("lname"), ""));
				
				lvRes.add(lvItem);
			}
		} catch (Exception e) {
			log.exception(e, "tenantId[%s]:  getAgentsOutreachedTotalsWithWotkingHours - EXCEPTION ", tenantId.toString());
		} finally {
			odbcAccess.Disconnect();
		}
			
		log.debug("TOTAL ITEMS FOUND %s", lvRes.size());
			
		return lvRes;
	}
	
	/**
	 * Returns true once the file is written and false, after logging, if any step throws. Row 0
	 * holds the title, row 1 a blank details band, row 2 the column titles, and items start at row
	 * 3.
	 */
	private boolean
	generateExcelDoc(
		String filename,
		ArrayList<InteractionOverviewData> items
		) {
		try {
			
			//Blank workbook
			XSSFWorkbook workbook = new XSSFWorkbook();
			
			//Create a blank sheet
			XSSFSheet sheet = workbook.createSheet("Report");
			
			log.debug("");
			log.debug("Adding header");
			
			createHeader(0, workbook, sheet, 
					InteractionOverviewReport.getRowHeader());
			
			createDetailsHeader(1, workbook,  
					sheet, getReportDetails(), 10);
			
			log.debug("Adding info");
			
			createDetailsHeader(2, workbook,  
					sheet, getColumsDetails(), 10);
			
			// rownum++ is evaluated before getRowData runs, so an item that throws still uses up
			// its row number and can leave a blank or partly filled row.
			int rownum = 3; //starts on 3 row number
			for (InteractionOverviewData item : items) {
				try {
					addRow(rownum++, workbook, sheet, item.getRowData());
				} catch(Exception e) {
					log.debug("Exception parsing one item...");
				}
			}
			
			log.debug("adding autoSizeColumn");
			
		    // 14 matches the width of the header arrays and of getRowData.
		    for (int i = 0; i < 14; i++) {
		    	workbook.getSheetAt(0).autoSizeColumn(i);
		    }
			
			log.debug("printing");
			
			//Write the workbook in file system
			try (FileOutputStream out = new FileOutputStream(new File(filename))) {
				workbook.write(out);
			}
			
			return true;
		} catch (Exception e) {
			log.exception(e, "Exception creating xls file");
			
			return false;
		}
	}
	
	/**
	 * Writes one bold, centred 14-point Arial cell per array entry, filled with colour index 22. A
	 * new style and font are created for every cell, whereas addRow shares one of each per row.
	 */
	private void 
	createHeader(
		int rowNumber,
		XSSFWorkbook  workbook,
		XSSFSheet sheet, 
		String[] objArr) {
		
		Row row = sheet.createRow(rowNumber);
	    int cellnum = 0;
	    	
        for(String colData : objArr){
        	Cell cell = row.createCell(cellnum++);
        	cell.setCellType(XSSFCell.CELL_TYPE_STRING);
            cell.setCellValue(colData);
            
           
            XSSFCellStyle style = workbook.createCellStyle();
               
            style.setAlignment(XSSFCellStyle.ALIGN_CENTER);      
            
            XSSFFont arialBoldFont = workbook.createFont();
            arialBoldFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
            arialBoldFont.setFontName("Arial");
            arialBoldFont.setFontHeightInPoints((short) 14);
            
            style.setFont(arialBoldFont);
            
            style.setFillPattern(CellStyle.SOLID_FOREGROUND);
            style.setFillForegroundColor((short) 22);
            
            cell.setCellStyle(style);
        }
	}
	
	/**
	 * Same layout as createHeader, except that the font size comes from fontSize.
	 */
	private void 
	createDetailsHeader(
		int rowNumber,
		XSSFWorkbook  workbook,
		XSSFSheet sheet, 
		String[] objArr,
		int fontSize) {
		
		Row row = sheet.createRow(rowNumber);
	    int cellnum = 0;
	    	
        for(String colData : objArr){
        	Cell cell = row.createCell(cellnum++);
        	cell.setCellType(XSSFCell.CELL_TYPE_STRING);
            cell.setCellValue(colData);
            
            XSSFCellStyle style = workbook.createCellStyle();
            
            style.setAlignment(XSSFCellStyle.ALIGN_CENTER);      
            
            XSSFFont arialBoldFont = workbook.createFont();
            arialBoldFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
            arialBoldFont.setFontName("Arial");
            arialBoldFont.setFontHeightInPoints((short) fontSize);
            
            style.setFont(arialBoldFont);
            
            style.setFillPattern(CellStyle.SOLID_FOREGROUND);
            style.setFillForegroundColor((short) 22);

            cell.setCellStyle(style);
        }
	}
	
	/**
	 * Only String, Integer, Long and Float values are written. Any other type, or null, leaves a
	 * styled empty cell in its place, so later values keep their columns.
	 */
	private void 
	addRow(
		int rowNumber,
		XSSFWorkbook  workbook,
		XSSFSheet sheet, 
		Object[] objArr) { 
		
		Row row = sheet.createRow(rowNumber);
	    int cellnum = 0;
	    
	    // A single font and a single style are shared by every cell in the row.
	    XSSFFont arialFont = workbook.createFont();
        arialFont.setBoldweight(XSSFFont.BOLDWEIGHT_NORMAL);
        arialFont.setFontName("Arial");
        arialFont.setFontHeightInPoints((short) 10);
	    
        XSSFCellStyle style = workbook.createCellStyle();
        style.setAlignment(XSSFCellStyle.ALIGN_LEFT);   
        style.setFont(arialFont);
	    
        for(Object obj : objArr){
        	Cell cell = row.createCell(cellnum++);
        	cell.setCellStyle(style);
        	
        	if(obj instanceof String)  {
        		cell.setCellValue((String)obj);
        	}
        	else if(obj instanceof Integer)   {
        		cell.setCellValue((Integer)obj);
        	}
        	else if(obj instanceof Long)   {
        		cell.setCellValue((Long)obj);
        	}
        	else if(obj instanceof Float) {
        		cell.setCellValue((Float)obj);
        	}
        }
	}

	/**
	 * Only the first cell carries the title; the other 13 are blank, so the title row's fill spans
	 * all 14 columns.
	 */
	public static 
	String[] getRowHeader() {
		
		String[] row = new String[14];
		
		row[0] = "Daily Interaction Summary";
		row[1] = "";
		row[2] = "";
		row[3] = "";
		row[4] = "";
		row[5] = "";
		row[6] = "";
		row[7] = "";
		row[8] = "";
		row[9] = "";
		row[10] = "";
		row[11] = "";
		row[12] = "";
		row[13] = "";
		
		return row;
	}
	
	/**
	 * All 14 entries are blank, which gives an empty filled band in row 1.
	 */
	public 
	String[] getReportDetails() {
		
		String[] row = new String[14];
		
		row[0] = "";
		row[1] = "";
		row[2] = "";
		row[3] = "";
		row[4] = "";
		row[5] = "";
		row[6] = "";
		row[7] = "";
		row[8] = "";
		row[9] = "";
		row[10] = "";
		row[11] = "";
		row[12] = "";
		row[13] = "";
		
		return row;
	}
	
	/**
	 * Positions must match getRowData: Campaign receives the profile name, Skill the group name,
	 * and Interaction Type and Work Item Status are always blank.
	 */
	public static 
	String[] getColumsDetails() {
		
		String[] row = new String[14];
		
		row[0] = "Timestamp";
		row[1] = "Date (UTC)";
		row[2] = "Hour";
		row[3] = "Media Type";
		row[4] = "Interaction Type";
		row[5] = "Campaign";
		row[6] = "Agent";
		row[7] = "Skill";
		row[8] = "Disposition";
		row[9] = "Work Item Status";
		row[10] = "Email";
		row[11] = "Handle Time";
		row[12] = "Queue Time";
		row[13] = "Resolution Time";
		
		return row;
	}
	
	public static 
	String[] getColumsDetailsOld() {
		
		String[] row = new String[9];
		
		row[0] = "Date";
		row[1] = "Media";
		row[2] = "Profile Name";
		row[3] = "User Name";
		row[4] = "Group Name";
		row[5] = "Disposition";
		row[6] = "Email";
		row[7] = "Handle Time";
		row[8] = "Queue Time";
		
		return row;
	}
}
