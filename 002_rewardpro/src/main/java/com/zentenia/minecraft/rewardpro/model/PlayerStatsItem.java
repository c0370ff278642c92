/*
 * A head item of the presentman menu, holding a title, a slot and lore lines.
 */
package com.zentenia.minecraft.rewardpro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A PLAYER_STATS item of presentman.yml: the player's head with a title and a lore.
 */
public class PlayerStatsItem {

    private String title;
    private int slot;
    private ArrayList<String> lore = new ArrayList<>();

    public PlayerStatsItem(String title, int slot, List<?> lore) {
        this.title = title;
        this.slot = slot;
        // A null lore gives an empty list. Each entry goes through String.valueOf, so a YAML
        // number such as 5 becomes "5".
        if (lore != null) {
            for (Object line : lore) {
                this.lore.add(String.valueOf(line));
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public int getSlot() {
        return slot;
    }

    public ArrayList<String> getLore() {
        return lore;
    }
}
