/*
 * Volley error type that JsonBeanRequst returns when a response cannot be parsed; each constructor
 * passes its argument to VolleyError.
 */
package com.brivirix.yxnovle.net.parser;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class GsonParseError extends VolleyError {

    public GsonParseError() {
        super();
    }


    public GsonParseError(NetworkResponse response) {
        super(response);
    }

    public GsonParseError(Throwable cause) {
        super(cause);
    }

}
