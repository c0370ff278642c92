// Stand-in for org.bukkit.entity.Villager (Bukkit API 1.16) with its 1.14+ professions.
package org.bukkit.entity;

public interface Villager extends LivingEntity {
    Profession getProfession();
    void setProfession(Profession profession);

    enum Profession {
        NONE, ARMORER, BUTCHER, CARTOGRAPHER, CLERIC, FARMER, FISHERMAN, FLETCHER, LEATHERWORKER, LIBRARIAN, MASON, NITWIT,
        SHEPHERD, TOOLSMITH, WEAPONSMITH
    }
}
