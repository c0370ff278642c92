/*
 * Plain settings of one claimable present, set only through the constructor. SpawnMenu reads them
 * to choose the active or inactive look and to run the claim. The slot is also the key under which
 * the player's last claim time is stored. Item names are material names that are resolved each
 * time the menu is drawn.
 */
package com.zentenia.minecraft.rewardpro.model;

import com.zentenia.minecraft.api.date.format.DateInterval;

import java.util.ArrayList;

/**
 * A PRESENT item of presentman.yml: claimable with its permission once its cooldown has passed.
 */
public class Present {

    private String permission;
    private ArrayList<String> commands;
    /**
     * SpawnMenu adds this interval, in milliseconds, to the last claim time to get the moment the
     * present can be claimed again.
     */
    private DateInterval cooldown;
    /**
     * A Particle enum name, passed to Particle.valueOf on a claim. When it is null, no particle is
     * spawned.
     */
    private String particle;
    private String activeItem;
    private int activeAmount;
    private boolean activeGlow;
    private String inactiveItem;
    private int inactiveAmount;
    private boolean inactiveGlow;
    private String title;
    private ArrayList<String> activeLore;
    private ArrayList<String> inactiveLore;
    /**
     * The date pattern used to show when the present becomes available again.
     */
    private String dateFormat;
    /**
     * Added as the last lore line of the active item.
     */
    private String rewardCanBeClaimed;
    /**
     * The menu slot. It is also the key into RewardProPlayer.presentManRewards.
     */
    private int slot;
    /**
     * When true, a claim closes the menu. Otherwise the menu is opened again so that it shows the
     * new state.
     */
    private boolean closeUIAfterClaiming;

    public Present(String permission, ArrayList<String> commands, DateInterval cooldown, String particle,
                   String activeItem, int activeAmount, boolean activeGlow,
                   String inactiveItem, int inactiveAmount, boolean inactiveGlow,
                   String title, ArrayList<String> activeLore, ArrayList<String> inactiveLore,
                   String dateFormat, String rewardCanBeClaimed, int slot, boolean closeUIAfterClaiming) {
        this.permission = permission;
        this.commands = commands;
        this.cooldown = cooldown;
        this.particle = particle;
        this.activeItem = activeItem;
        this.activeAmount = activeAmount;
        this.activeGlow = activeGlow;
        this.inactiveItem = inactiveItem;
        this.inactiveAmount = inactiveAmount;
        this.inactiveGlow = inactiveGlow;
        this.title = title;
        this.activeLore = activeLore;
        this.inactiveLore = inactiveLore;
        this.dateFormat = dateFormat;
        this.rewardCanBeClaimed = rewardCanBeClaimed;
        this.slot = slot;
        this.closeUIAfterClaiming = closeUIAfterClaiming;
    }

    public String getPermission() {
        return permission;
    }

    public ArrayList<String> getCommands() {
        return commands;
    }

    public DateInterval getCooldown() {
        return cooldown;
    }

    public String getParticle() {
        return particle;
    }

    public String getActiveItem() {
        return activeItem;
    }

    public int getActiveAmount() {
        return activeAmount;
    }

    public boolean isActiveGlow() {
        return activeGlow;
    }

    public String getInactiveItem() {
        return inactiveItem;
    }

    public int getInactiveAmount() {
        return inactiveAmount;
    }

    public boolean isInactiveGlow() {
        return inactiveGlow;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getActiveLore() {
        return activeLore;
    }

    public ArrayList<String> getInactiveLore() {
        return inactiveLore;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getRewardCanBeClaimed() {
        return rewardCanBeClaimed;
    }

    public int getSlot() {
        return slot;
    }

    public boolean isCloseUIAfterClaiming() {
        return closeUIAfterClaiming;
    }
}
