/*
 * A list item that groups books under a name and a topid. As a BaseItemBean it also carries a row
 * type and an optional ad. The books list is stored by reference.
 */
package com.brivirix.yxnovle.beans;

import java.util.List;

public class BookStoreCategory extends BaseItemBean {
    private String name = null;
    private int topid = 0;
    private List<BookInfoItem> books = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTopid() {
        return topid;
    }

    public void setTopid(int topid) {
        this.topid = topid;
    }

    public List<BookInfoItem> getBooks() {
        return books;
    }

    public void setBooks(List<BookInfoItem> books) {
        this.books = books;
    }
}
