/*
 * Volley request that decodes the response body as text, using the charset named in the response
 * headers, and converts it with the shared Gson into the caller's target type. Volley calls
 * parseNetworkResponse first and calls deliverResponse only for a successful result. Any failure
 * while decoding or converting becomes a GsonParseError for the error listener. A success carries
 * cache metadata built from the same response.
 */
package com.brivirix.yxnovle.net.parser;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivirix.yxnovle.net.BeanParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class JsonBeanRequst<T> extends Request<T> {
    /**
     * May be null; deliverResponse then drops the result without notifying anyone.
     */
    private Response.Listener<T> mListener;
    /**
     * Reflection type that Gson targets, so generic types such as a parameterised list can be
     * requested.
     */
    private Type type;

    /**
     * @param type         响应数据解析的目标类型
     */
    public JsonBeanRequst(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener, Type type) {
        super(method, url, errorListener);
        this.mListener = listener;
        this.type = type;
    }

    /**
     * @param type         响应数据解析的目标类型
     */
    public JsonBeanRequst(String url, Response.Listener<T> listener, Response.ErrorListener errorListener, Type type) {
        this(Method.GET, url, listener, errorListener, type);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        T result = null;
        try {
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // An empty body makes Gson return null, and that null is delivered as a success rather
            // than an error.
            result = BeanParser.getDefaultGson().fromJson(parsed, type);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // A charset the device lacks is a failure, not an empty success.
            return Response.error(new GsonParseError());
        } catch (Exception je) {
            // Catches malformed JSON and type mismatches from Gson; the cause is not attached to
            // the error.
            return Response.error(new GsonParseError());
        }
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null)
            mListener.onResponse(response);
    }
}
