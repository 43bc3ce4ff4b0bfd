package com.renrelio.priyankahotvideos.Utils;

/**
 * The video API's addresses and the next-page token of each list.
 */
public class AppConstant {
    /** The API's server; a setting, so a run or a test can point it at its own. */
    public static String baseUrl = "http://localhost:8080/";
    public static final String latestUrl = "videos?order=date";
    public static final String popularUrl = "videos?order=viewCount";
    /** The fragment appends the time, in milliseconds since the epoch, after which videos count as new. */
    public static final String newVideoUrl = "videos?order=date&publishedAfter=";
    public static final String nextPageToken = "&pageToken=";

    public static String pageTokenLatest;
    public static String pageTokenPopular;
    public static String pageTokenNew;
}
