package com.zentenia.minecraft.api.database;

import static com.zentenia.minecraft.api.mainclasses.ZenteNiaApi.pluginPrefix;

import com.zentenia.minecraft.api.mainclasses.ZenteNiaApi;
import com.mysql.jdbc.exceptions.jdbc4.CommunicationsException;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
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
	private String connectionDriver;
	private String connectionUser;
	private String connectionPassword;
	private boolean isSQLiteInUser = false;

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
					connectionDriver = "jdbc:h2:./plugins/"+pluginName+"/database/LocalRewardProDB;MODE=MYSQL;CASE_INSENSITIVE_IDENTIFIERS=TRUE;AUTO_RECONNECT=TRUE";
					connectionUser = username;
					connectionPassword = password;
					con = DriverManager.getConnection(connectionDriver, connectionUser, connectionPassword);
					Bukkit.getConsoleSender().sendMessage(pluginPrefix+"Setup MySQL Database connection!");
					// Each entry runs as a plain statement in list order, so a table that others
					// refer to must come earlier in the list.
					for (String table : listTables) {
						updateSqlStatement(table);
					}
					Bukkit.getConsoleSender().sendMessage(pluginPrefix+"Create tables for DB!");
				} catch (SQLException | ClassNotFoundException e) {
					e.printStackTrace();
					// Any setup failure disables the API plugin, which also cancels all of its
					// scheduled tasks.
					ZenteNiaApi.instance.onDisable();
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
					connectionDriver = "jdbc:mysql://" + host + ":" + port + "/" + database + "?autoReconnect=true"+"&useSSL="+ssl;
					connectionUser = username;
					connectionPassword = password;
					
					con = DriverManager.getConnection(connectionDriver, connectionUser, connectionPassword);
					
					Bukkit.getConsoleSender().sendMessage(pluginPrefix+"Setup MySQL Database connection!");
					for (String table : listTables) {
						updateSqlStatement(table);
					}
					Bukkit.getConsoleSender().sendMessage(pluginPrefix+"Create tables for DB!");
				} catch (SQLException | ClassNotFoundException e) {
					e.printStackTrace();
					ZenteNiaApi.instance.onDisable();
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
		isSQLiteInUser = true;
		Bukkit.getConsoleSender().sendMessage(pluginPrefix+"Setup MySQL Database connection!");
	}

	public Connection getConnection() {
		return this.con;
	}
	
	/**
	 * The new connection is opened on another thread, so the caller carries on before it exists.
	 */
	private void reconnect(){
		Bukkit.getScheduler().runTaskAsynchronously(ZenteNiaApi.instance, new Runnable() {
			public void run() {
				disconnect();
				try {
					con = DriverManager.getConnection(connectionDriver, connectionUser, connectionPassword);
					Bukkit.getConsoleSender().sendMessage(pluginPrefix+"MySQL Database RECONNECT!");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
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
	 * @return HashMap
	 * @throws SQLException
	 */
	public synchronized HashMap<String, Object> selectSqlStatement(final String sqlStatement, final ArrayList<String> dataElements) throws SQLException {
		final HashMap<String, Object> returnDataElements = new HashMap<String, Object>();
		try {
			ResultSet rs = con.createStatement().executeQuery(sqlStatement);
			// All columns share one list once any value repeats. For rows (a=1, b=2) and (a=3,
			// b=4), both a and b end up mapped to the same list [1, 3, 4].
			boolean moreValuesForOneKey = false;
			ArrayList<Object> moreValues = new ArrayList<Object>();
			while (rs.next()) {
				for (String element : dataElements) {
					if (returnDataElements.containsKey(element)) {
						if (!moreValuesForOneKey) {
							Object firstOne = returnDataElements.get(element);
							moreValues.add(firstOne);
							moreValuesForOneKey = true;
						}
						moreValues.add(rs.getObject(element));
						returnDataElements.put(element, moreValues);
					} else {
						returnDataElements.put(element, rs.getObject(element));
					}
				}
			}
			rs.close();
		} catch (CommunicationsException e) {
			// The retry's result is not used; the returned map holds only rows read before the
			// failure.
			this.reconnect();
			selectSqlStatement(sqlStatement, dataElements);
		}
		return returnDataElements;
	}

	/**
	 * @param sqlStatement	- das SQL-Statement
	 * @param primaryHash - Objekt des Arrays
	 * @param secondaryHash - Objekt des Arrays
	 * @return HashMap
	 * @throws SQLException
	 */
	public synchronized HashMap<Object, Object> selectListSqlStatement(final String sqlStatement, final String primaryHash, final String secondaryHash) throws SQLException {
		final HashMap<Object, Object> returnDataElements = new HashMap<Object, Object>();
		try {
			ResultSet rs = con.createStatement().executeQuery(sqlStatement);
			while (rs.next()) {
				// If a key value repeats, the later row overwrites the earlier one.
				returnDataElements.put(rs.getObject(primaryHash), rs.getObject(secondaryHash));
			}
			rs.close();
		} catch (CommunicationsException e) {
			this.reconnect();
			selectListSqlStatement(sqlStatement, primaryHash, secondaryHash);
		}
		return returnDataElements;
	}

	/**
	 * Nur zum ändern von Daten innerhalb der Datenbank
	 * @param sqlStatement Das SQL Statement
	 * @throws SQLException
	 */
	public void updateSqlStatement(final String sqlStatement) throws SQLException {
		try {
			con.createStatement().execute(sqlStatement);
			// Only the SQLite connection has autocommit off, so only it needs a commit.
			if(isSQLiteInUser){
				con.commit();
			}
		} catch (CommunicationsException e) {
			// After a lost connection the statement is not run again.
			this.reconnect();
		}
	}

}
