package com.zentenia.minecraft.api.database;

import static com.zentenia.minecraft.api.mainclasses.ZenteNiaApi.pluginPrefix;

import com.zentenia.minecraft.api.mainclasses.ZenteNiaApi;
import com.mysql.jdbc.exceptions.jdbc4.CommunicationsException;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;

/**
 * Holds one JDBC connection plus the URL and credentials used to open it, so reconnect can reopen
 * the same database without the caller passing them again.
 */
public class DatabaseHandler {

	public volatile Connection con;
	private String connectionUrl;
	private String connectionUser;
	private String connectionPassword;
	private boolean isSQLiteInUse = false;

	/**
	 * @param username Username
	 * @param password Password
	 * @param listTables Create statements to create DB Tables
	 */
	public void setUpH2DB(final String username, final String password, final ArrayList<String> listTables, final String pluginName) {
		// Setup runs on an async scheduler task, so con stays null until the task has connected;
		// queries issued right after this method returns can find no connection.
		Bukkit.getScheduler().runTaskAsynchronously(ZenteNiaApi.instance, new Runnable() {
			public void run() {
				try {
					Class.forName("org.h2.Driver");
					// MODE=MYSQL für MySQL Kompatibilität
					connectionUrl = "jdbc:h2:./plugins/"+pluginName+"/database/LocalRewardProDB;MODE=MYSQL;CASE_INSENSITIVE_IDENTIFIERS=TRUE;AUTO_RECONNECT=TRUE";
					connectionUser = username;
					connectionPassword = password;
					con = DriverManager.getConnection(connectionUrl, connectionUser, connectionPassword);
					Bukkit.getConsoleSender().sendMessage(pluginPrefix+"Setup MySQL Database connection!");
					// Each entry runs as a plain statement in list order, so a table that others
					// refer to must come earlier in the list.
					for (String table : listTables) {
						updateSqlStatement(table);
					}
					Bukkit.getConsoleSender().sendMessage(pluginPrefix+"Create tables for DB!");
				} catch (SQLException | ClassNotFoundException e) {
					e.printStackTrace();
					// A setup failure disables the plugin that asked for this database.
					Bukkit.getPluginManager().disablePlugin(Bukkit.getPluginManager().getPlugin(pluginName));
				}
			}
		});
	}
	
	/**
	 * @param host The IPs Host
	 * @param port The IPs Port
	 * @param database The Databasename
	 * @param username Username
	 * @param password Password
	 * @param listTables Create statements to create DB Tables
	 */
	public void setUpMySQL(final String host, final String port, final String database, final String username, final String password, final ArrayList<String> listTables) {
		setUpMySQL(host, port, database, username, password, true, listTables);
	}
	
	/**
	 * @param host The IPs Host
	 * @param port The IPs Port
	 * @param database The Databasename
	 * @param username Username
	 * @param password Password
	 * @param ssl Using SSL (Default is True)
	 * @param listTables Create statements to create DB Tables
	 */
	public void setUpMySQL(final String host, final String port, final String database, final String username, final String password, final boolean ssl, final ArrayList<String> listTables) {
		Bukkit.getScheduler().runTaskAsynchronously(ZenteNiaApi.instance, new Runnable() {
			public void run() {
				try {
					Class.forName("com.mysql.jdbc.Driver");
					// The ssl flag is appended as the literal text true or false.
					connectionUrl = "jdbc:mysql://" + host + ":" + port + "/" + database + "?autoReconnect=true"+"&useSSL="+ssl;
					connectionUser = username;
					connectionPassword = password;
					
					con = DriverManager.getConnection(connectionUrl, connectionUser, connectionPassword);
					
					Bukkit.getConsoleSender().sendMessage(pluginPrefix+"Setup MySQL Database connection!");
					for (String table : listTables) {
						updateSqlStatement(table);
					}
					Bukkit.getConsoleSender().sendMessage(pluginPrefix+"Create tables for DB!");
				} catch (SQLException | ClassNotFoundException e) {
					// The caller is not known here, so the connection just stays unset.
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * @param sqliteFileName The SQLite File Name
	 * @throws SQLException 
	 * @throws ClassNotFoundException 
	 */
	public void setUpSQLite(final String sqliteFileName) throws SQLException, ClassNotFoundException {
		// Unlike the other setups, this runs on the calling thread and throws its failures to the
		// caller.
		Class.forName("org.sqlite.JDBC");
		con = DriverManager.getConnection("jdbc:sqlite:"+new File(sqliteFileName).getAbsolutePath());
		// Autocommit is off here, so every change needs the explicit commit made in
		// updateSqlStatement.
		con.setAutoCommit(false);
		// This flag is the only thing that makes updateSqlStatement commit.
		isSQLiteInUse = true;
		Bukkit.getConsoleSender().sendMessage(pluginPrefix+"Setup MySQL Database connection!");
	}

	public Connection getConnection() {
		return this.con;
	}
	
	/**
	 * Opens the new connection on the calling thread, so a retry after it runs on that connection.
	 * If it can't be opened, the SQLException goes to the caller.
	 */
	private void reconnect() throws SQLException {
		disconnect();
		con = DriverManager.getConnection(connectionUrl, connectionUser, connectionPassword);
		Bukkit.getConsoleSender().sendMessage(pluginPrefix+"MySQL Database RECONNECT!");
	}

	/**
	 * Each '?' of the statement takes the next parameter.
	 */
	private PreparedStatement prepareStatement(final String sqlStatement, final Object... parameters) throws SQLException {
		PreparedStatement statement = con.prepareStatement(sqlStatement);
		for (int i = 0; i < parameters.length; i++) {
			statement.setObject(i + 1, parameters[i]);
		}
		return statement;
	}

	public void disconnect() {
		if (con != null) {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (con != null) {
					try {
						con.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * @param sqlStatement - das SQL-Statement
	 * @param dataElements - Liste der Elemente (Column Name)
	 * @param parameters - Werte für die '?' des Statements
	 * @return HashMap
	 * @throws SQLException
	 */
	public synchronized HashMap<String, Object> selectSqlStatement(final String sqlStatement, final ArrayList<String> dataElements, final Object... parameters) throws SQLException {
		final HashMap<String, Object> returnDataElements = new HashMap<String, Object>();
		try (PreparedStatement statement = prepareStatement(sqlStatement, parameters); ResultSet rs = statement.executeQuery()) {
			// A column with more than one row gets a list of its own values. For rows (a=1, b=2)
			// and (a=3, b=4), a maps to [1, 3] and b to [2, 4].
			HashMap<String, ArrayList<Object>> moreValues = new HashMap<String, ArrayList<Object>>();
			while (rs.next()) {
				for (String element : dataElements) {
					if (returnDataElements.containsKey(element)) {
						if (!moreValues.containsKey(element)) {
							Object firstOne = returnDataElements.get(element);
							moreValues.put(element, new ArrayList<Object>());
							moreValues.get(element).add(firstOne);
						}
						moreValues.get(element).add(rs.getObject(element));
						returnDataElements.put(element, moreValues.get(element));
					} else {
						returnDataElements.put(element, rs.getObject(element));
					}
				}
			}
		} catch (CommunicationsException e) {
			this.reconnect();
			return selectSqlStatement(sqlStatement, dataElements, parameters);
		}
		return returnDataElements;
	}

	/**
	 * @param sqlStatement	- das SQL-Statement
	 * @param primaryHash - Objekt des Arrays
	 * @param secondaryHash - Objekt des Arrays
	 * @param parameters - Werte für die '?' des Statements
	 * @return HashMap
	 * @throws SQLException
	 */
	public synchronized HashMap<Object, Object> selectListSqlStatement(final String sqlStatement, final String primaryHash, final String secondaryHash, final Object... parameters) throws SQLException {
		final HashMap<Object, Object> returnDataElements = new HashMap<Object, Object>();
		try (PreparedStatement statement = prepareStatement(sqlStatement, parameters); ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				// If a key value repeats, the later row overwrites the earlier one.
				returnDataElements.put(rs.getObject(primaryHash), rs.getObject(secondaryHash));
			}
		} catch (CommunicationsException e) {
			this.reconnect();
			return selectListSqlStatement(sqlStatement, primaryHash, secondaryHash, parameters);
		}
		return returnDataElements;
	}

	/**
	 * Nur zum ändern von Daten innerhalb der Datenbank
	 * @param sqlStatement Das SQL Statement
	 * @param parameters Werte für die '?' des Statements
	 * @throws SQLException
	 */
	public synchronized void updateSqlStatement(final String sqlStatement, final Object... parameters) throws SQLException {
		try (PreparedStatement statement = prepareStatement(sqlStatement, parameters)) {
			statement.execute();
			// Only the SQLite connection has autocommit off, so only it needs a commit.
			if(isSQLiteInUse){
				con.commit();
			}
		} catch (CommunicationsException e) {
			// After a lost connection the statement runs again on the new connection.
			this.reconnect();
			updateSqlStatement(sqlStatement, parameters);
		}
	}

}
