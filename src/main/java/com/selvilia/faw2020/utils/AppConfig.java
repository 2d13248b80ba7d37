/*
 * Process-wide values that screens read and write directly. The VIP and reward flags are plain
 * mutable statics that are never saved, so they go back to their first values only when the
 * process restarts, and tests must reset them before each case.
 */
package com.selvilia.faw2020.utils;

/** The app's settings and the flags that its screens share while the process lives. */
public class AppConfig {
    /** The first three posts of a list are locked behind a rewarded ad until one is watched. */
    public static boolean VipPost1 = true;
    public static boolean VipPost2 = true;
    public static boolean VipPost3 = true;
    /** Set when a reward was earned, so the next tap opens the post without an interstitial. */
    public static boolean RewardShowed = false;
    /** Set when the content screen is left with Back. */
    public static boolean IF_LOAD = false;

    /** Applied to HTML notes and content, pair by pair: STRING_CHANGE[i] becomes STRING_TO_CHANGE[i]. */
    public static final String[] STRING_CHANGE = {"\n"};
    /**
     * Must stay the same length as STRING_CHANGE, since each entry is used with the one at the
     * same index.
     */
    public static final String[] STRING_TO_CHANGE = {"<br>"};

    /**
     * Where the other-apps list (a JSON array) is fetched from; empty turns the list off. Set with
     * the system property other.apps.url, e.g. a server on this machine.
     */
    public static String URL_OTHER_APPS_JSON = System.getProperty("other.apps.url", "");

    /** The publisher's page on the store, opened by the drawer's other-apps item. */
    public static final String URL_PUBLISHER_STORE = "https://play.google.com/store/apps/developer?id=Selvilia";
}
