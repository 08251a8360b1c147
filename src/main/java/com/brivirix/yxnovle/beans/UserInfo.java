/*
 * Holds four user values, jifen, ydsl, sjsl and ydsc, as strings, with public fields and matching
 * getters and setters. Each value is null until assigned, and nothing here converts or checks
 * them.
 */
package com.brivirix.yxnovle.beans;

public class UserInfo {

    public String jifen;
    public String ydsl;
    public String sjsl ;
    public String ydsc;

    public String getJifen() {
        return jifen;
    }

    public void setJifen(String jifen) {
        this.jifen = jifen;
    }

    public String getYdsl() {
        return ydsl;
    }

    public void setYdsl(String ydsl) {
        this.ydsl = ydsl;
    }

    public String getSjsl() {
        return sjsl;
    }

    public void setSjsl(String sjsl) {
        this.sjsl = sjsl;
    }

    public String getYdsc() {
        return ydsc;
    }

    public void setYdsc(String ydsc) {
        this.ydsc = ydsc;
    }
}
