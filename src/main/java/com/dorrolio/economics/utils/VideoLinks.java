package com.dorrolio.economics.utils;

import android.net.Uri;

/**
 * Reads the YouTube video id out of a video link.
 */
public class VideoLinks {

    /**
     * The link's "v" parameter ("https://www.youtube.com/watch?v=ID&t=30" gives ID), or else its
     * last path segment ("https://youtu.be/ID" gives ID).
     */
    public static String videoId(String link) {
        Uri uri = Uri.parse(link);
        String id = uri.getQueryParameter("v");
        return id != null ? id : uri.getLastPathSegment();
    }
}
