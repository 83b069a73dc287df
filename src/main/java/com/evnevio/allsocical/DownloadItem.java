/*
 * Holds one entry for the social item list: its name, icon URL, home URL, user agent and an ad
 * flag, each set and read through plain accessors. ItemAdapter reads the name, icon URL and flag
 * to fill a row.
 */
package com.evnevio.allsocical;

public class DownloadItem {
    protected String iconUrl;
    protected String userAgent;
    protected String appName;
    protected String homeUrl;
    /**
     * Package-private. A value of 1 makes ItemAdapter show the ad badge, and any other value hides
     * it.
     */
    int adFlag;

    public DownloadItem(){
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public int getAdFlag() {
        return adFlag;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public String getUserAgent() {
        return userAgent;
    }



    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }


    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAdFlag(int adFlag) {
        this.adFlag = adFlag;
    }

    public void setDescription(String description) {
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setRank(int rank) {
    }
}
