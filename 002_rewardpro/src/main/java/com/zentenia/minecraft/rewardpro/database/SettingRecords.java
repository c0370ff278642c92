/*
 * Stores setting objects as JSON text in RewardPro_Settings, grouped by a Type string and
 * addressed by SettingID. getSettings parses each row back into a JsonObject carrying its
 * SettingID, while new rows take their ID from getNextSettingId before insertSetting.
 */
package com.zentenia.minecraft.rewardpro.database;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;

import java.sql.Clob;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

public class SettingRecords {

	public static JsonArray getSettings(String type) throws SQLException {
		JsonArray jArray = new JsonArray();
		// Rows come back as SettingID to Setting text, and the text may be a String or a Clob
		// depending on the driver.
		Iterator<Map.Entry<Object, Object>> it = RewardPro.dbHa.selectListSqlStatement(
				"SELECT Setting, SettingID FROM RewardPro_Settings WHERE Type='" + type + "'", "SettingID", "Setting").entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Object, Object> pair = it.next();
			String clobAsString;
			if (pair.getValue() instanceof String) {
				clobAsString = (String) pair.getValue();
			} else {
				Clob cl = (Clob) pair.getValue();
				// Clob positions start at 1, so this reads the whole value.
				clobAsString = cl.getSubString(1, (int) cl.length());  
			}
			JsonObject json =  new JsonParser().parse(clobAsString).getAsJsonObject();
			// The ID is added to the parsed object so callers can pass it back to updateSetting or
			// deleteSetting.
			json.addProperty("SettingID", (int) pair.getKey());
			jArray.add(json);
		}
		return jArray;
	}

	public static void updateSetting(String type, int id, JsonObject json) throws SQLException {
		RewardPro.dbHa.updateSqlStatement("UPDATE RewardPro_Settings SET Setting=?, Type=? WHERE SettingID=?",
				json.toString(), type, id);
	}

	public static int getNextSettingId() throws SQLException {
		Object returnValue = RewardPro.dbHa.selectSqlStatement(
				"SELECT MAX(SettingID)+1 as ID FROM RewardPro_Settings", Lists.newArrayList("ID")
				).get("ID");
		// An empty table makes MAX null, so the first ID is 0; otherwise a highest ID of 4 gives
		// 5.
		if (returnValue == null) {
			return 0;
		}
		return Integer.valueOf(returnValue.toString());
	}

	public static void insertSetting(String type, JsonObject json, int presentManID) throws SQLException {
		RewardPro.dbHa.updateSqlStatement(
				"INSERT INTO RewardPro_Settings (Type, Setting, SettingID) values (?, ?, ?)", type, json.toString(), presentManID
				);
	}

	public static void deleteSetting(int id) throws SQLException {
		RewardPro.dbHa.updateSqlStatement(
				"DELETE FROM RewardPro_Settings WHERE SettingID="+ id);
	}

	
}
