// Stand-in for the statistics client once copied into this package: it collects and sends nothing.
package com.zentenia.minecraft.umysql.util;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {

	/**
	 * Ignores the plugin. Constructing one schedules and sends nothing.
	 */
	public Metrics(JavaPlugin plugin) {
	}

}
