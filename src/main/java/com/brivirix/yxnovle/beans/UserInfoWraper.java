/*
 * Holds the answer for the tourist stats; both fields stay null when the JSON lacks them, so code
 * is null rather than any string.
 */
package com.brivirix.yxnovle.beans;

/**
 * The tourist stats answer: code "1" with the stats in response.
 */
public class UserInfoWraper {
    private String code = null;
    private UserInfo response = null;

    public String getCode() {
        return code;
    }

    public UserInfo getResponse() {
        return response;
    }
}
