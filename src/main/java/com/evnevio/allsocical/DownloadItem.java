package com.evnevio.allsocical;

/**
 * Holder for one listed app. Every field is null or 0 until set, and ItemAdapter shows the ad
 * badge only when adFlag is 1.
 */
public class DownloadItem {
    protected String iconUrl;
    protected String packageName;
    protected String appName;
    protected String category;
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

    public String getCategory() {
        return category;
    }

    public String getPackageName() {
        return packageName;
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

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRank(int rank) {
    }
}
