/*
 * Writes default entries into plugins/uMySQL/config.yml, then reads every top-level section back
 * and turns each one holding host and database, or url, into a DataModel registered under its
 * upper-cased name, and finally sets the plugin-wide prefix and update-check flag. Every read goes
 * through loadConfiguration, which loads the file fresh from disk and, if loading fails, renames
 * the file aside and returns an empty configuration. onEnable calls setStart before readData, so
 * the file readData loads already contains the defaults.
 */
package com.zentenia.minecraft.umysql.mainclasses;

import com.zentenia.minecraft.api.placeholders.PrepareStringWithPlayeHolders;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang.Validate;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigFile {

	public void setStart() {

		FileConfiguration file = getFileConfiguration();

		// With copyDefaults on, save writes every default whose key is missing from the file,
		// while keys already present keep their values.
		file.options().copyDefaults(true);

		// Add defaults
		file.addDefault("Prefix", "&3[uMySQL]");
		file.addDefault("Function.CheckUpdate", true);
		file.addDefault("MyFirstDatabaseUpdate.host", "localhost");
		file.addDefault("MyFirstDatabaseUpdate.port", "3306");
		file.addDefault("MyFirstDatabaseUpdate.database", "uMySQL");
		file.addDefault("MyFirstDatabaseUpdate.username", "Admin");
		file.addDefault("MyFirstDatabaseUpdate.password", "1234");
		file.addDefault("MyFirstDatabaseUpdate.databaseStatement", "UPDATE player SET online=true WHERE uuid=[UUID]");
		file.addDefault("MyFirstDatabaseUpdate.consoleCommand", "");
		file.addDefault("MyAutoURLCall.url", "https://api.sample.example/account?uuid=[UUID]");
		file.addDefault("MyAutoURLCall.header", new ArrayList<String>(Arrays.asList("Content-Type:application/json", "x-api-key:YOUR_API_KEY")));
		file.addDefault("MyAutoURLCall.autoUpdateInSeconds", 900);

		try {
			// If loading failed and the file was renamed aside, this writes a new config.yml that
			// holds only the defaults.
			file.save(getFile());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void readData() {
		FileConfiguration file = getFileConfiguration();
		
		// getKeys(true) also returns nested paths, so the check below keeps only section names:
		// "MyAutoURLCall" passes, "MyAutoURLCall.url" is skipped.
		for (String key : file.getKeys(true)) {
			if (!key.contains(".")) {
				// Branch order matters: a section with host, database and url becomes a database
				// entry, and sections such as "Prefix" or "Function" match no branch and create
				// nothing.
				if (file.contains(key + ".host") && file.contains(key + ".database") && file.contains(key + ".autoUpdateInSeconds")) {
					// The constructor registers the instance in DataModel.savedData, so the result
					// needs no variable.
					new DataModel(key.toUpperCase(), file.getString(key + ".host"), file.getString(key + ".port"), file.getString(key + ".database"), file.getString(key + ".username"), file.getString(key + ".password"), file.getString(key + ".databaseStatement"), file.getString(key + ".consoleCommand"), file.getInt(key + ".autoUpdateInSeconds"));
				} else if (file.contains(key + ".host") && file.contains(key + ".database")) {					
					new DataModel(key.toUpperCase(), file.getString(key + ".host"), file.getString(key + ".port"), file.getString(key + ".database"), file.getString(key + ".username"), file.getString(key + ".password"), file.getString(key + ".databaseStatement"), file.getString(key + ".consoleCommand"));
				} else if (file.contains(key + ".url") && file.contains(key + ".autoUpdateInSeconds")) {
					new DataModel(key.toUpperCase(), file.getString(key + ".url"), (ArrayList<String>) file.getList(key + ".header"), file.getInt(key + ".autoUpdateInSeconds"));			
				} else if (file.contains(key + ".url")) {
					new DataModel(key.toUpperCase(), file.getString(key + ".url"), (ArrayList<String>) file.getList(key + ".header"));
				}							
			}
		}

		uMySQL.prefix = new PrepareStringWithPlayeHolders(file.getString("Prefix")).getFormattedMessage();
		uMySQL.allowCheckUpdate = file.getBoolean("Function.CheckUpdate");
	}

	public static File getFile() {
		// The relative path is resolved against the server process's working directory.
		return new File("plugins/uMySQL", "config.yml");
	}

	public static FileConfiguration getFileConfiguration() {
		// Each call re-reads the file, so setStart and readData each work on their own loaded
		// copy.
		return loadConfiguration(getFile());
	}
	
	public static void setBrokenConfigAside() {
		
		// Rename the current config file with a timestamp
		getFile().renameTo(new File("plugins/uMySQL", "config_" + System.currentTimeMillis()/1000 + ".yml"));
		
	}

	public static YamlConfiguration loadConfiguration(File file) {

		Validate.notNull(file, "File cannot be null");

		YamlConfiguration config = new YamlConfiguration();

		try {
			// A missing file also lands in a catch below; the rename then has no file to move, and
			// an empty configuration is returned.
			config.load(file);
		} catch (FileNotFoundException ex) {
			setBrokenConfigAside();		
		} catch (IOException ex) {
			setBrokenConfigAside();
		} catch (InvalidConfigurationException ex) {
			setBrokenConfigAside();
		}

		return config;

	}

}
