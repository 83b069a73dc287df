package com.evnevio.allsocical;

/**
 * One download option scraped off the options page: its label, the size text shown for it (url)
 * and its download address (title).
 */
public class ScrapedLink {
    private String label;
    private String url;
    private String title;

    public ScrapedLink(String label, String url, String title) {
        this.label = label;
        this.url = url;
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
