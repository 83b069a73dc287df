/*
 * Result of parsing a stored feed: the entry list and sub_thumb, which ExploreLayout passes to
 * ExploreAdapter as the base URL for relative thumbnails.
 */
package com.evnevio.explore;

import java.util.List;

public class ExploreData {
    private List<ExploreItem> items;
    private String subThumb;

    public List<ExploreItem> getItems() {
        return items;
    }

    public String getSubThumb() {
        return subThumb;
    }

    public void setItems(List<ExploreItem> items) {
        this.items = items;
    }

    public void setSubThumb(String subThumb) {
        this.subThumb = subThumb;
    }
}
