// Stand-in for org.bukkit.entity.EntityType (Bukkit API 1.16).
package org.bukkit.entity;

public enum EntityType { ARMOR_STAND, VILLAGER, PLAYER, ZOMBIE, PIG, COW }
