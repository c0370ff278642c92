/*
 * A placed presentman: its location, its name and the UUIDs of its entities. All instances are
 * kept in one shared static list. SpawnMenu.onInventoryClick goes through this list and compares
 * each name with the clicked inventory, because the name is used as the title of the menu the
 * presentman opens. The id, name, profession and location are fixed once created, but the three
 * entity UUIDs have setters and can be replaced.
 */
package com.zentenia.minecraft.rewardpro.model;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A presentman in the world, as stored in RewardPro_Settings (Type 'Presentman').
 */
public class Presentmans {

    /**
     * Order matters to onInventoryClick: the first presentman whose name matches the clicked
     * inventory wins.
     */
    private static final ArrayList<Presentmans> presentmans = new ArrayList<>();

    private int id;
    /**
     * The three entity UUIDs are the only fields that can change after creation.
     */
    private UUID presentmanID;
    private UUID armorstandID;
    private UUID presentmanArmorID;
    /**
     * Used as the menu title, and matched on a click to tell which menu the player is in.
     */
    private String presentmanName;
    private String profession;
    /**
     * The location is kept as raw numbers together with a world name and is not tied to a loaded
     * world here.
     */
    private double x, y, z;
    private float pitch, yaw;
    private String world;

    public Presentmans(int id, UUID presentmanID, UUID armorstandID, UUID presentmanArmorID, String presentmanName, String profession,
                       double x, double y, double z, float pitch, float yaw, String world) {
        this.id = id;
        this.presentmanID = presentmanID;
        this.armorstandID = armorstandID;
        this.presentmanArmorID = presentmanArmorID;
        this.presentmanName = presentmanName;
        this.profession = profession;
        this.x = x;
        this.y = y;
        this.z = z;
        this.pitch = pitch;
        this.yaw = yaw;
        this.world = world;
    }

    public static ArrayList<Presentmans> getPresentmans() {
        return presentmans;
    }

    public int getId() {
        return id;
    }

    public UUID getPresentmanID() {
        return presentmanID;
    }

    public void setPresentmanID(UUID presentmanID) {
        this.presentmanID = presentmanID;
    }

    public UUID getArmorstandID() {
        return armorstandID;
    }

    public void setArmorstandID(UUID armorstandID) {
        this.armorstandID = armorstandID;
    }

    public UUID getPresentmanArmorID() {
        return presentmanArmorID;
    }

    public void setPresentmanArmorID(UUID presentmanArmorID) {
        this.presentmanArmorID = presentmanArmorID;
    }

    public String getPresentmanName() {
        return presentmanName;
    }

    public String getProfession() {
        return profession;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getPitch() {
        return pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public String getWorld() {
        return world;
    }
}
