/*
 * Public fields named after the keys of a user profile response, so a JSON mapper can fill them.
 */
package com.brivirix.yxnovle.beans;

import java.util.List;

public class WxUserInfo {
    public String openid ;
    public  String  nickname;
    public  int     sex ;
    public String   province;
    public String  city;
    public String  headimgurl;
    public List<String>  privilege ;//用户特权信息，json 数组

    public String unionid;
}
