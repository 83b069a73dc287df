package com.evnevio.allsocical;

/**
 * One download option scraped off the options page: its label, the size text shown for it and its
 * download address.
 */
public class ScrapedLink {
    private String label;
    private String sizeText;
    private String downloadUrl;

    public ScrapedLink(String label, String sizeText, String downloadUrl) {
        this.label = label;
        this.sizeText = sizeText;
        this.downloadUrl = downloadUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getSizeText() {
        return sizeText;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
