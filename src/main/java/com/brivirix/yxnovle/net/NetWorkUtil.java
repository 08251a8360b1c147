package com.brivirix.yxnovle.net;

public class NetWorkUtil {

    public static String getNetWorkImageUrl(String url) {
        if (url.startsWith("http:")) {
            return url;
        } else {
            return NetConfig.BASEIMAGE_URL + url;
        }
    }
}
