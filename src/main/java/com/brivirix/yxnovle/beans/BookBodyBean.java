/*
 * One chapter read from JSON; only the body has a setter, so code can replace the text after
 * parsing while the title stays as sent.
 */
package com.brivirix.yxnovle.beans;

/**
 * One chapter of a book: its title and its text.
 */
public class BookBodyBean {
    private String title = null;
    private String body = null;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
