/*
 * Reads a file extension from a URL's path.
 */
package cn.jpush.android.util;

import android.net.Uri;

/**
 * File names taken from URLs.
 */
public final class FileNameUtil {
    /** ".ext" of the URL's last path segment, or "" when it has none. */
    public static String getSuffix(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        // With no path there is no segment, which is treated the same as having no dot.
        int dot = segment == null ? -1 : segment.lastIndexOf('.');
        // Example: a path ending in b.tar.gz gives ".gz"; the dot is kept, and the query is not
        // part of the segment.
        return dot < 0 ? "" : segment.substring(dot);
    }
}
