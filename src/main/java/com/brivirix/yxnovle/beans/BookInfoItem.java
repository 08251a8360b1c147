/*
 * Carries one book's server fields read-only, filled by JSON deserialisation as the tests do with
 * Gson. Int fields stay 0 and string fields stay null when the JSON leaves them out.
 */
package com.brivirix.yxnovle.beans;

import java.io.Serializable;

/**
 * One book as the novel server sends it. Serializable, since it travels as an intent extra.
 */
public class BookInfoItem extends BaseItemBean implements Serializable {
    private int id = 0;
    private String typename = null;
    private String typeimg = null;
    private String zuozhe = null;
    /**
     * topid chooses the genre label on the detail screen; DetailTest expects 1, 2, 3, 4 and 8 to
     * give names and 5 to give an empty one.
     */
    private int topid = 0;
    private String booksize = null;
    private String bookclick = null;
    private String description = null;

    public int getId() {
        return id;
    }

    public String getTypename() {
        return typename;
    }

    public String getTypeimg() {
        return typeimg;
    }

    public String getZuozhe() {
        return zuozhe;
    }

    public int getTopid() {
        return topid;
    }

    public String getBooksize() {
        return booksize;
    }

    public String getBookclick() {
        return bookclick;
    }

    public String getDescription() {
        return description;
    }
}
