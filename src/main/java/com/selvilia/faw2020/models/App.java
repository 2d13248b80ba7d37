/*
 * A plain data holder for one listed app: its texts, icon, background and app id, and three flags
 * for the places where it may be used. Each field stays null or false until its setter runs, and
 * no setter checks its value.
 */
package com.selvilia.faw2020.models;

/** One entry of the other-apps list fetched from AppConfig.URL_OTHER_APPS_JSON. */
public class App {
    private String title;
    private String description;
    private String icon;
    private String background;
    private String appId;
    /**
     * Where the app may appear: a banner, an interstitial or a popup; each flag is independent of
     * the others.
     */
    private boolean useInBanner;
    private boolean useInInterstitiel;
    private boolean usePopup;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUseInBanner(boolean useInBanner) {
        this.useInBanner = useInBanner;
    }

    public boolean isUseInInterstitiel() {
        return useInInterstitiel;
    }

    public void setUseInInterstitiel(boolean useInInterstitiel) {
        this.useInInterstitiel = useInInterstitiel;
    }

    public boolean isUsePopup() {
        return usePopup;
    }

    public void setUsePopup(boolean usePopup) {
        this.usePopup = usePopup;
    }
}
