/*
 * One feed or category entry, built from JSON strings by ExploreLayout's parsers; top-level feed
 * entries may hold their nested entries as children.
 */
package com.evnevio.explore;

import java.util.ArrayList;

public class ExploreItem {
    private String title;
    private String type;
    private String itemId;
    /**
     * Relative to ExploreData's sub_thumb unless type is "ads", in which case ExploreAdapter loads
     * it as a full URL; an empty string means no thumbnail.
     */
    private String thumb;
    private String catId;
    private String url;
    /**
     * Filled only by parseExplore from a non-empty "lists" array, and null otherwise; loadItems
     * treats null as an empty list.
     */
    private ArrayList<ExploreItem> children;

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public ArrayList<ExploreItem> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<ExploreItem> children) {
        this.children = children;
    }

    public String getItemId() {
        return itemId;
    }



    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setAddCount(int addCount) {
    }

    public void setLoveCount(int loveCount) {
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
