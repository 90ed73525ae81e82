/*
 * Static fields that screens write and read directly to share state; they live as long as the
 * process and start again from their defaults when it restarts.
 */
package com.beltara.jinhuobao.activity;

/**
 * App-wide flags that screens share while the app runs.
 */
public class AddressFlags {
    /** True while TabMainActivity is open, so a county change reloads it instead of opening it. */
    public static boolean mainOpened;
    /** The cart's item count, shown on the tabs' badge and the product screens. */
    public static int cartCount;
    /** Whether the daily purchase limits apply to the signed-in user. */
    public static boolean isLimitBuy;
    /**
     * How many notices are still unread; stays 0 until other code sets it.
     */
    public static int unreadNoticeCount;
    /** Set once the shop saves its new address; the home tab then asks for the type 2 popups too. */
    public static boolean addressAdded;
}
