package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers shared by the report classes: filter texts, the media type filter, time formats
 * and lookups of names, group members and item attributes in the reports database.
 */
public final class Utilities
{
	/** Trend bullets of VolumeClustersData. */
	static final String TREND_UP = "up";
	static final String TREND_DOWN = "down";

	/**
	 * Media type bits read from the filterMediaTypes object ({"social":true,"chat":false,"email":true}).
	 * Chat items have mediatype 1000, email items 2000, every other item is social. 0 means all.
	 */
	static final int MEDIA_SOCIAL = 1;
	static final int MEDIA_CHAT = 2;
	static final int MEDIA_EMAIL = 4;
	/**
	 * Equals 7; a value with all three bits set means no filter.
	 */
	static final int MEDIA_ALL = MEDIA_SOCIAL | MEDIA_CHAT | MEDIA_EMAIL;


	private Utilities() {}

	/**
	 * Date and time of an epoch-seconds value in the given time zone, e.g. "2024-05-01 13:45:00".
	 */
	public static String getDateDisplay(long pSeconds, String pTimezone)
	{
		return new DateTime(pSeconds * 1000L, DateTimeZone.forID(pTimezone)).toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * Bits of the media types set to true in the object; null, empty or all false gives 0 (all).
	 */
	public static int getMediaTypeFromJSON(JSONObject pMediaTypes)
	{
		if (pMediaTypes == null) return 0;

		int lvMediaType = 0;
		if (pMediaTypes.optBoolean("social")) lvMediaType |= MEDIA_SOCIAL;
		if (pMediaTypes.optBoolean("chat")) lvMediaType |= MEDIA_CHAT;
		if (pMediaTypes.optBoolean("email")) lvMediaType |= MEDIA_EMAIL;
		return lvMediaType;
	}

	/**
	 * SQL condition on socialitems.mediatype for the bits, starting with " AND "; empty for all.
	 * It binds nothing.
	 */
	public static String mediaTypeParam(int pMediaType)
	{
		// 0, negative values and 7 add no filter. 5 keeps social or email items. A value with none
		// of the three bits, such as 8, leaves only "1 = 2" and matches nothing.
		if (pMediaType <= 0 || (pMediaType & MEDIA_ALL) == MEDIA_ALL) return "";

		// "1 = 2" is always false, so every media branch can simply add " OR ".
		String lvParam = " AND ( 1 = 2 ";
		if ((pMediaType & MEDIA_SOCIAL) != 0) lvParam += " OR ( socialitems.mediatype != 1000 AND socialitems.mediatype != 2000 ) ";
		if ((pMediaType & MEDIA_CHAT) != 0) lvParam += " OR socialitems.mediatype = 1000 ";
		if ((pMediaType & MEDIA_EMAIL) != 0) lvParam += " OR socialitems.mediatype = 2000 ";
		return lvParam + ") ";
	}

	/**
	 * SQL condition on socialitems.profileId, starting with " AND ": the listed profiles, or all of them
	 * when the list is missing, empty or starts with an id not above 0. bindProfilesParam binds it.
	 */
	static String profilesParam(JSONArray pProfiles)
	{
		// Bound to -1 by bindProfilesParam, so every profile id above -1 passes.
		if (!hasProfiles(pProfiles)) return " AND socialitems.profileId > ? ";

		String lvParam = " AND ( 1 = 2";
		// One placeholder per listed id: [3,7] gives two. Only the first id is checked to be above
		// 0.
		for (int i = 0; i < pProfiles.length(); i++) lvParam += " OR socialitems.profileId = ? ";
		return lvParam + " )";
	}

	/**
	 * Binds the values of profilesParam from pField on; returns the next field.
	 */
	static int bindProfilesParam(ODBCAccess pOdbcAccess, int pField, JSONArray pProfiles)
	{
		// Must decide exactly as profilesParam does, or placeholders and bound values no longer
		// line up.
		if (!hasProfiles(pProfiles))
		{
			pOdbcAccess.SetField(pField++, -1);
			return pField;
		}
		for (int i = 0; i < pProfiles.length(); i++) pOdbcAccess.SetField(pField++, pProfiles.getLong(i));
		return pField;
	}

	/**
	 * SQL condition that keeps a cluster's items (its manual issue when set, else its automatic one) for
	 * a cluster id above 0; empty otherwise. bindClusterParam binds it.
	 */
	static String clusterParam(Long pClusterId)
	{
		// Two placeholders, both bound to the same id. A null clusterId throws when it is unboxed.
		return pClusterId > 0L ? " AND ( (manualIssue is not null AND manualIssue = ?) OR (manualIssue is null AND autoIssue = ?) ) " : "";
	}

	/**
	 * Binds the values of clusterParam from pField on; returns the next field.
	 */
	static int bindClusterParam(ODBCAccess pOdbcAccess, int pField, Long pClusterId)
	{
		if (pClusterId > 0L)
		{
			pOdbcAccess.SetField(pField++, pClusterId);
			pOdbcAccess.SetField(pField++, pClusterId);
		}
		return pField;
	}

	private static boolean hasProfiles(JSONArray pProfiles)
	{
		return pProfiles != null && pProfiles.length() > 0 && pProfiles.getLong(0) > 0L;
	}

	public static String getMediatypeDisplay(int pMediaType)
	{
		if (pMediaType <= 0 || (pMediaType & MEDIA_ALL) == MEDIA_ALL) return "Media: All";

		String lvDisplay = "";
		if ((pMediaType & MEDIA_SOCIAL) != 0) lvDisplay += ", Social";
		if ((pMediaType & MEDIA_CHAT) != 0) lvDisplay += ", Chat";
		if ((pMediaType & MEDIA_EMAIL) != 0) lvDisplay += ", Email";
		// substring(2) drops the leading ", ", so social and email give "Media: Social, Email".
		return "Media: " + lvDisplay.substring(2);
	}

	public static String getProfileDisplay(long pProfileId)
	{
		return "Profile: " + (pProfileId <= 0 ? "All" : getProfileName(pProfileId));
	}

	public static String getClusterDisplay(long pClusterId)
	{
		return "Cluster: " + (pClusterId <= 0 ? "All" : getName("SELECT name FROM clusters WHERE id = ?", pClusterId));
	}

	public static String getGroupDisplay(long pGroupId)
	{
		return "Group: " + (pGroupId <= 0 ? "All" : getName("SELECT name FROM groups WHERE id = ?", pGroupId));
	}

	/**
	 * Names of the attribute values in the filter ([{"attributeId":..,"valueId":..}]).
	 */
	public static String getAttributesDisplay(JSONArray pAttributes)
	{
		if (pAttributes == null || pAttributes.length() == 0) return "Attributes: All";

		String lvDisplay = "";
		for (int i = 0; i < pAttributes.length(); i++)
		{
			JSONObject lvAttribute = pAttributes.optJSONObject(i);
			// A missing object or valueId binds nothing, and getName returns "Unknown".
			String lvValueId = lvAttribute == null ? null : lvAttribute.optString("valueId", null);
			lvDisplay += (i == 0 ? "" : ", ") + getName("SELECT attributevalue AS name FROM attributesvalues WHERE attvalueId = ?", lvValueId);
		}
		return "Attributes: " + lvDisplay;
	}

	public static String getProfileName(Long pProfileId)
	{
		return getName("SELECT name FROM profiles WHERE id = ?", pProfileId);
	}

	/**
	 * The "name" column of the first row the query finds for the one bound id, or "Unknown".
	 */
	private static String getName(String pQuery, Object pId)
	{
		LoggerI log = Log5jImp.getInstance();
		String lvName = "Unknown";

		ODBCAccess odbcAccess = new ODBCAccess();
		if (pId != null && odbcAccess.ConnectToContext(Reports.mODBCContext))
		{
			try
			{
				odbcAccess.CreatePrepareStatement(pQuery);
				// A Long binds as a number; any other id binds as its text.
				if (pId instanceof Long) odbcAccess.SetField(1, (Long) pId);
				else odbcAccess.SetField(1, pId.toString());
				ResultSet r = odbcAccess.Select();
				if (r.next() && r.getString("name") != null) lvName = r.getString("name");
			}
			catch (Exception e)
			{
				log.exception(e, "Utilities::getName - EXCEPTION [%s]", pQuery);
			}
			finally
			{
				odbcAccess.Disconnect();
			}
		}
		return lvName;
	}

	/**
	 * Change from pHistory to pCurrent in whole percent; with no history it is 100 if anything
	 * came in, else 0.
	 */
	public static int calculatePercentageDifference(int pCurrent, int pHistory)
	{
		// 40 against 30 gives 33, and 20 against 30 gives -33. 5 against 0 gives 100.
		if (pHistory == 0) return pCurrent > 0 ? 100 : 0;
		return (int) Math.round((pCurrent - pHistory) * 100.0 / pHistory);
	}

	/**
	 * Seconds as minutes and seconds, e.g. 3725 gives "62:05".
	 */
	public static String formatIntoMMSS(long pSeconds)
	{
		// Minutes do not wrap at 60.
		return String.format("%02d:%02d", pSeconds / 60, pSeconds % 60);
	}

	/**
	 * Seconds as "HH:MM:SS"; with pShowZeroHours false a time under an hour is "MM:SS".
	 */
	public static String formatIntoHHMMSS(long pSeconds, boolean pShowZeroHours)
	{
		if (!pShowZeroHours && pSeconds < 3600) return formatIntoMMSS(pSeconds);
		// 3725 gives "01:02:05".
		return String.format("%02d:%02d:%02d", pSeconds / 3600, (pSeconds % 3600) / 60, pSeconds % 60);
	}

	public static String getHoursFromMills(long pMillis)
	{
		// Milliseconds are cut to whole seconds, so 1999 gives "00:00:01".
		return formatIntoHHMMSS(pMillis / 1000L, true);
	}

	public static float getAverage(long pTotal, int pCount)
	{
		// A count of 0 or less gives 0 instead of dividing.
		if (pCount <= 0) return 0;
		return (float) pTotal / pCount;
	}

	/**
	 * The users of the group as an SQL list, e.g. "(1,2)"; "(-1)" when the group has none.
	 */
	public static String getGroupUsers(Long pGroupId)
	{
		LoggerI log = Log5jImp.getInstance();
		String lvList = "";

		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(Reports.mODBCContext))
		{
			try
			{
				odbcAccess.CreatePrepareStatement("SELECT id FROM users WHERE groupId = ?");
				odbcAccess.SetField(1, pGroupId);
				ResultSet r = odbcAccess.Select();
				while (r.next())
				{
					lvList += (lvList.isEmpty() ? "" : ",") + r.getLong("id");
				}
			}
			catch (Exception e)
			{
				log.exception(e, "Utilities::getGroupUsers - EXCEPTION group[%s]", pGroupId);
			}
			finally
			{
				odbcAccess.Disconnect();
			}
		}
		// "(-1)" keeps an IN list valid when the group has no users or the lookup fails.
		return "(" + (lvList.isEmpty() ? "-1" : lvList) + ")";
	}

	/**
	 * Group name of each of the tenant's profiles, keyed by profile id.
	 */
	public static Map<Long, String> getGroupsProfiles(Long pTenantId)
	{
		// null on failure. A profile id seen twice keeps the last group name.
		return getIdNames("SELECT profiles.id, groups.name FROM profiles JOIN groups ON groups.id = profiles.groupId WHERE profiles.tenantId = ?", pTenantId);
	}

	/**
	 * The tenant's clusters, name by id; null when the database cannot be read.
	 */
	public static Map<Long, String> getCluseters(Long pTenantId)
	{
		return getIdNames("SELECT id, name FROM clusters WHERE tenantId = ? AND deletionTime = 0", pTenantId);
	}

	private static Map<Long, String> getIdNames(String pQuery, Long pTenantId)
	{
		LoggerI log = Log5jImp.getInstance();

		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(Reports.mODBCContext)) return null;
		try
		{
			odbcAccess.CreatePrepareStatement(pQuery);
			odbcAccess.SetField(1, pTenantId);
			ResultSet r = odbcAccess.Select();
			Map<Long, String> lvMap = new HashMap<Long, String>();
			while (r.next())
			{
				lvMap.put(r.getLong("id"), r.getString("name"));
			}
			return lvMap;
		}
		catch (Exception e)
		{
			log.exception(e, "tenantId[%s]: Utilities::getIdNames - EXCEPTION [%s]", pTenantId, pQuery);
			return null;
		}
		finally
		{
			odbcAccess.Disconnect();
		}
	}

	/**
	 * The tenant's items that carry any of the filter's attribute values
	 * ([{"attributeId":..,"valueId":..}]), keyed by item id; empty when none or on failure.
	 */
	public static Map<String, Item> loadAttributes(Long pTenantId, JSONArray pAttributes)
	{
		String lvQuery = "SELECT itemsAttributes.itemId, itemsAttributes.attributeId, itemsAttributes.attributeValue FROM itemsAttributes "
				+ " JOIN socialitems ON socialitems.id = itemsAttributes.itemId WHERE socialitems.tenantId = ? AND ( 1 = 2 ";
		// The tenant comes first, then one attributeId and valueId pair per entry, so 2 entries
		// give 5 values. An empty array matches nothing, and a null array throws.
		Object[] lvParams = new Object[1 + 2 * pAttributes.length()];
		lvParams[0] = pTenantId;
		for (int i = 0; i < pAttributes.length(); i++)
		{
			lvQuery += " OR ( itemsAttributes.attributeId = ? AND itemsAttributes.attributeValue = ? ) ";
			lvParams[1 + 2 * i] = pAttributes.getJSONObject(i).optString("attributeId");
			lvParams[2 + 2 * i] = pAttributes.getJSONObject(i).optString("valueId");
		}
		// One Item per itemId; when an item has several matching values, the last row read wins.
		Map<String, Item> lvItems = selectItemAttributes(lvQuery + ")", lvParams);
		return lvItems == null ? new HashMap<String, Item>() : lvItems;
	}

	/**
	 * Of the given items, those with a value of the attribute, keyed by item id and holding the
	 * attribute and its value id; null on failure.
	 */
	public static Map<String, Item> loadAttributesForCoxByItems(Map<String, Item> pItems, String pAttributeId)
	{
		// The query has no tenant condition; only the intersection with pItems limits the result.
		Map<String, Item> lvAll = selectItemAttributes("SELECT itemId, attributeId, attributeValue FROM itemsAttributes WHERE attributeId = ?", new Object[] { pAttributeId });
		if (lvAll == null) return null;
		// retainAll on the key set removes entries from the map itself.
		lvAll.keySet().retainAll(pItems.keySet());
		return lvAll;
	}

	private static Map<String, Item> selectItemAttributes(String pQuery, Object[] pParams)
	{
		LoggerI log = Log5jImp.getInstance();

		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(Reports.mODBCContext)) return null;
		try
		{
			odbcAccess.CreatePrepareStatement(pQuery);
			for (int i = 0; i < pParams.length; i++)
			{
				// Each value must be a Long or a String; any other type throws ClassCastException
				// and the method returns null.
				if (pParams[i] instanceof Long) odbcAccess.SetField(i + 1, (Long) pParams[i]);
				else odbcAccess.SetField(i + 1, (String) pParams[i]);
			}
			ResultSet r = odbcAccess.Select();
			Map<String, Item> lvItems = new HashMap<String, Item>();
			while (r.next())
			{
				Item lvItem = new Item();
				lvItem.setId(r.getString("itemId"));
				lvItem.setAttrId(r.getString("attributeId"));
				lvItem.setAttrValue(r.getString("attributeValue"));
				lvItems.put(lvItem.getId(), lvItem);
			}
			return lvItems;
		}
		catch (Exception e)
		{
			log.exception(e, "Utilities::selectItemAttributes - EXCEPTION [%s]", pQuery);
			return null;
		}
		finally
		{
			odbcAccess.Disconnect();
		}
	}

	/**
	 * Names of the attribute's values, keyed by value id; empty on failure.
	 */
	public static Map<String, String> loadAttributesValuesFromId(Long pTenantId, String pAttributeId)
	{
		LoggerI log = Log5jImp.getInstance();
		Map<String, String> lvNames = new HashMap<String, String>();

		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(Reports.mODBCContext))
		{
			try
			{
				odbcAccess.CreatePrepareStatement("SELECT attributesvalues.attvalueId, attributesvalues.attributevalue FROM attributesvalues "
						+ " JOIN attributes ON attributes.attId = attributesvalues.attId WHERE attributes.tenantId = ? AND attributes.attId = ?");
				odbcAccess.SetField(1, pTenantId);
				odbcAccess.SetField(2, pAttributeId);
				ResultSet r = odbcAccess.Select();
				while (r.next())
				{
					lvNames.put(r.getString("attvalueId"), r.getString("attributevalue"));
				}
			}
			catch (Exception e)
			{
				log.exception(e, "tenantId[%s]: Utilities::loadAttributesValuesFromId - EXCEPTION", pTenantId);
			}
			finally
			{
				odbcAccess.Disconnect();
			}
		}
		return lvNames;
	}

	/**
	 * The items with the attribute and value found for them in pAttrItems; with pOnlyWithAttributes
	 * the items without one are left out.
	 */
	public static Map<String, Item> loadItemsWithAttributes(Map<String, Item> pItems, Map<String, Item> pAttrItems, boolean pOnlyWithAttributes)
	{
		Map<String, Item> lvItems = new HashMap<String, Item>();
		for (Map.Entry<String, Item> entry : pItems.entrySet())
		{
			Item lvAttrItem = pAttrItems.get(entry.getKey());
			if (lvAttrItem != null)
			{
				// Changes the passed items in place, and the returned map shares the same objects.
				entry.getValue().setAttrId(lvAttrItem.getAttrId());
				entry.getValue().setAttrValue(lvAttrItem.getAttrValue());
			}
			else if (pOnlyWithAttributes)
			{
				continue;
			}
			lvItems.put(entry.getKey(), entry.getValue());
		}
		return lvItems;
	}
}
