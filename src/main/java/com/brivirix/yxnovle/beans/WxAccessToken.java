/*
 * Public fields named exactly after the token response keys, so a JSON mapper that works by field
 * name, such as Gson, can fill them.
 */
package com.brivirix.yxnovle.beans;

/**
  *
  *            {"access_token":"ACCESS_TOKEN",
                 "expires_in":7200,
                 "refresh_token":"REFRESH_TOKEN",
                  "openid":"OPENID",
                 "scope":"SCOPE" }"
    *
    *
 */
public class WxAccessToken {

    public String access_token;
    public int  expires_in;
    public String refresh_token;
    public String openid;
    public String scope;

}
