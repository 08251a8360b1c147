/*
 * Hands out one shared default Gson instance, so callers need not build their own.
 */
package com.brivirix.yxnovle.net;

import com.google.gson.Gson;

public class BeanParser {
    private static final Gson defaultGson = new Gson();
    
    public static Gson getDefaultGson() {
		return defaultGson;
	}
}
