/*
 * Helpers for Volley requests and image links. One is a filter that selects every request of a
 * queue; the other turns relative image paths into full links.
 */
package com.brivirix.yxnovle.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class NetWorkUtil {

    /**
     * Matches every request of a queue, so a screen that is destroyed cancels all that it still
     * awaits; a cancelled request delivers nothing.
     */
    public static final RequestQueue.RequestFilter ALL_REQUESTS = new RequestQueue.RequestFilter() {
        @Override
        public boolean apply(Request<?> request) {
            return true;
        }
    };

    /**
     * The host and path are joined with no separator added, so "/a.jpg" becomes the host followed
     * by "/a.jpg". A null url throws NullPointerException, and an empty one yields the bare host.
     */
    public static String getNetWorkImageUrl(String url) {
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return url;
        } else {
            return NetConfig.BASEIMAGE_URL + url;
        }
    }
}
