package com.zentenia.minecraft.rewardpro.model;

/**
 * A REGULAR_ITEM of presentman.yml: a plain item; with Autofill it also fills the empty slots of
 * the presentman menu.
 */
public class RegularItem {

    // set by a loaded item with Autofill, cleared before the configs are read
    private static boolean autofill = false;
    /**
     * When several items have Autofill, the last one constructed wins.
     */
    private static RegularItem autofillItem = null;

    private String item;
    private boolean itemAutofill;

    public RegularItem(String item, boolean autofill) {
        this.item = item;
        this.itemAutofill = autofill;
        if (autofill) {
            // Sets the flag only; the next line records which item fills.
            setAutofill(true);
            autofillItem = this;
        }
    }

    /**
     * Only false clears autofillItem; true alone leaves it unchanged.
     */
    public static void setAutofill(boolean autofill) {
        RegularItem.autofill = autofill;
        if (!autofill) {
            autofillItem = null;
        }
    }

    public static boolean isAutofill() {
        return autofill;
    }

    /**
     * The item that fills the empty slots, or null without autofill.
     */
    public static RegularItem getAutofillItem() {
        return autofillItem;
    }

    public String getItem() {
        return item;
    }

    public boolean isItemAutofill() {
        return itemAutofill;
    }
}
