package com.renrelio.priyankahotvideos.Models;

import java.util.List;

/**
 * One page of the video API's answer.
 */
public class VideoListModel {
    private String nextPageToken;
    private List<Item> items;

    /** The token of the next page, or null on the last page. */
    public String getNextPageToken() {
        return nextPageToken;
    }

    /** The page's videos; the fragments append later pages to this list. */
    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        public String id;
        public String title;
        public String publishedAt;
    }
}
