/*
 * Writes and reads the database connection settings kept in plugins/RewardPro/database.yml.
 * createDefaultFile reloads the file, registers a default for each Database key and saves it back,
 * so values already set are kept and missing keys are filled in; it runs whether or not the file
 * exists. getSettings reloads the file on each call and flattens the same keys into a string map
 * for the caller. No state is held between calls, since loadConfig reads the file afresh every
 * time.
 */
package com.zentenia.minecraft.rewardpro.config;

import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class DatabaseConfig {

	/**
	 * Create the default "database.yml" FileConfiguration file.
	 */
	public void createDefaultFile() {
		FileConfiguration cfg = loadConfig();

		// With copyDefaults on, the save writes the defaults added below for any key the file
		// lacks; the flag is checked at save time, so setting it before the addDefault calls
		// works.
		cfg.options().copyDefaults(true);

		cfg.options().header(
				"==================================== #\n" +
						"\n" +
						"RewardPro " + RewardPro.pluginVersion + "\n" +
						"A complete reward solution.\n" +
						"(c) ExampleStudio\n" +
						"\n" +
						"==================================== #\n" +
						"\n" +
						"Thank you for using the plugin! \n" +
						"If you like the plugin, please rate it with 5 stars on SpigotMc!\n" +
						"\n" +
						"==================================== #\n" +
						"          Settings \n" +
						"==================================== #\n");

		cfg.addDefault("Database.Host", "localhost");
		cfg.addDefault("Database.Port", "3306");
		cfg.addDefault("Database.Database", "rewards");
		cfg.addDefault("Database.Username", "localhostUser");
		cfg.addDefault("Database.Password", "password");
		cfg.addDefault("Database.LocalStorage", true);
		cfg.addDefault("Database.SSL", true);

		try {
			cfg.save(this.getFile());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Keys missing from the file come back as null for the string entries and as "false" for the
	 * two flags, since getBoolean falls back to false; e.g. a file without Database.SSL gives ssl
	 * = "false".
	 */
	public HashMap<String, String> getSettings() {
		FileConfiguration cfg = loadConfig();
		HashMap<String, String> returnValue = new HashMap<>();
		returnValue.put("host", cfg.getString("Database.Host"));
		returnValue.put("port", cfg.getString("Database.Port"));
		returnValue.put("database", cfg.getString("Database.Database"));
		returnValue.put("username", cfg.getString("Database.Username"));
		returnValue.put("password", cfg.getString("Database.Password"));
		returnValue.put("localStorage", String.valueOf(cfg.getBoolean("Database.LocalStorage")));
		returnValue.put("ssl", String.valueOf(cfg.getBoolean("Database.SSL")));

		return returnValue;
	}

	/**
	 * Gets the database as a java File.
	 *
	 * @return database.yml
	 */
	private File getFile() {
		return new File("plugins/RewardPro", "database.yml");
	}

	/**
	 * Loads the FileConfig of database.yml
	 *
	 * @return The loaded FileConfiguration.
	 */
	private FileConfiguration loadConfig() {
		return YamlConfiguration.loadConfiguration(getFile());
	}
}
