/*
 * Holds one configured action: either a REST call (url plus header lines) or a database update
 * (connection settings, SQL statement and optional console command), with an optional repeat
 * interval. Each constructor puts the new instance into the static savedData map under the given
 * key, so constructing an instance is how an entry is registered, and a later instance with the
 * same key replaces the earlier one. Fields of the other kind stay null; callers choose the kind
 * by testing getDatabase() first, then getUrl().
 */
package com.zentenia.minecraft.umysql.mainclasses;

import java.util.ArrayList;
import java.util.HashMap;

public class DataModel {

	// Data for REST Call
	private String url;
	/**
	 * Each element is "Name:value"; uMySQL splits it at the first colon.
	 */
	private ArrayList<String> urlHeaders;
	
	// Data For Database Updates
	private String host;
	private String port;
	private String database;
	private String username;
	private String password;
	private String sqlUpdate;
	private String consoleCommand;
	
	// Auto Updater Data
	private int autoUpdaterInSeconds = 0;

	/**
	 * Keys are upper-case section names from the config; the map is read from both the server
	 * thread and the scheduler thread.
	 */
	public static HashMap<String, DataModel> savedData = new HashMap<String, DataModel>();
	
	public DataModel(String key, String url, ArrayList<String> urlHeaders) {
		this.url = url;
		this.urlHeaders = urlHeaders;

		savedData.put(key, this);
		
	}
	
	public DataModel(String key, String url, ArrayList<String> urlHeaders, int autoUpdaterInSeconds) {
		this.url = url;
		this.autoUpdaterInSeconds = autoUpdaterInSeconds;
		this.urlHeaders = urlHeaders;

		savedData.put(key, this);
		
	}

	public DataModel(String key, String host, String port, String database, String username, String password, String sqlUpdate, String consoleCommand) {
		
		this.host = host;
		this.port = port;
		this.database = database;
		this.username = username;
		this.password = password;
		this.sqlUpdate = sqlUpdate;
		this.consoleCommand = consoleCommand;

		savedData.put(key, this);
		
	}
	
	public DataModel(String key, String host, String port, String database, String username, String password, String sqlUpdate, String consoleCommand, int autoUpdaterInSeconds) {
		
		this.host = host;
		this.port = port;
		this.database = database;
		this.username = username;
		this.password = password;
		this.sqlUpdate = sqlUpdate;
		this.consoleCommand = consoleCommand;
		this.autoUpdaterInSeconds = autoUpdaterInSeconds;

		savedData.put(key, this);
		
	}


	public ArrayList<String> getUrlHeaders() {
		return urlHeaders;
	}

	public int getAutoUpdaterInSeconds() {
		return autoUpdaterInSeconds;
	}

	public String getUrl() {
		return url;
	}

	public static HashMap<String, DataModel> getSavedData() {
		return savedData;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getDatabase() {
		return database;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getSqlUpdate() {
		return sqlUpdate;
	}
	
	public String getConsoleCommand() {		
		return consoleCommand;
	}

	
}
