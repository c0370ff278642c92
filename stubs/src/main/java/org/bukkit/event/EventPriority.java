// Stand-in for org.bukkit.event.EventPriority (Bukkit API 1.16): handlers run from LOWEST to MONITOR.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
