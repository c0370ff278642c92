// Stand-in for org.bukkit.entity.LivingEntity (Bukkit API 1.16).
package org.bukkit.entity;

import org.bukkit.potion.PotionEffect;

public interface LivingEntity extends Entity {
    boolean addPotionEffect(PotionEffect effect);
    void setCanPickupItems(boolean pickup);
}
