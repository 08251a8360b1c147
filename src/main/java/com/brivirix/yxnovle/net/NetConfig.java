/*
 * Holds the base address for API requests and the host that is put in front of relative image
 * paths.
 */
package com.brivirix.yxnovle.net;

public interface NetConfig {
	public final static String BASEURL = "http://203.0.113.35:8018";
	public final static String BASEIMAGE_URL = "http://www.novel-images.example";

}
