/*
 * One ad as read from JSON, with getters only, so its values come only from deserialisation; a
 * field the answer leaves out stays null.
 */
package com.brivirix.yxnovle.beans;

import java.util.List;

/**
 * One ad from the ad server: the image (adi), the exposure URLs (nurl) and the click URLs (curl).
 */
public class AdBean {
    private String adi = null;
    private List<String> nurl = null;
    private List<String> curl = null;

    public String getAdi() {
        return adi;
    }

    public List<String> getNurl() {
        return nurl;
    }

    public List<String> getCurl() {
        return curl;
    }
}
