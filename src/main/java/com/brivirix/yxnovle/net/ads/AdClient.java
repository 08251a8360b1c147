/*
 * Builds Volley requests for ads and reports ad events. Each get...AdRequest method passes one
 * placement code to buildAdRequst, which wraps the URL from getRequstUrl in a JsonBeanRequst typed
 * to AdBean. The caller must add that request to a queue itself. An AdClient built around a
 * fetched AdBean can then report a showing, which it queues on its own. It can also build a click
 * report for the caller to queue, and open the ad's landing link.
 */
package com.brivirix.yxnovle.net.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivirix.yxnovle.NovelApplication;
import com.brivirix.yxnovle.beans.AdBean;
import com.brivirix.yxnovle.net.NetConfig;
import com.brivirix.yxnovle.net.parser.JsonBeanRequst;
import com.brivirix.yxnovle.utils.DeviceInfo;
import com.brivirix.yxnovle.utils.LogUtil;

public class AdClient {

    private final String TAG = "AdClient";
    private final String TYPE_SPLASH = "11";//开屏
    private final String TYPE_SHELVES_TOP = "12";//我的书架，页面上部
    private final String TYPE_STORE_TOP_BANNER = "13";//书城页面，页面上部，Banner
    private final String TYPE_STORE_MIDDLE = "14";//书城页面，页面中部
    private final String TYPE_PAGE_INNER = "15";//页面内部



    /**
     * Null when the no-argument constructor is used; exposureAdShowing() and jumpToAdDetaile then
     * do nothing.
     */
    private AdBean  adBean  = null;

    public AdClient(){

    }

    public AdClient(AdBean bean){

        adBean = bean;

    }

    public Request getSplashAdRequest(Response.Listener successListner, Response.ErrorListener errlistener) {
        return  buildAdRequst(TYPE_SPLASH,successListner,errlistener);
    }

    public Request getBannerAdRequest(Response.Listener successListner, Response.ErrorListener errlistener) {
        return  buildAdRequst(TYPE_STORE_TOP_BANNER,successListner,errlistener);
    }

    public Request getStoreMidAdRequest(Response.Listener successListner, Response.ErrorListener errlistener) {
        return  buildAdRequst(TYPE_STORE_MIDDLE,successListner,errlistener);
    }
        public Request getShelvesTopAdRequest(Response.Listener successListner, Response.ErrorListener errlistener) {
        return  buildAdRequst(TYPE_SHELVES_TOP,successListner,errlistener);
    }

    public Request getPageInerAdRequest(Response.Listener successListner, Response.ErrorListener errlistener) {
        return  buildAdRequst(TYPE_PAGE_INNER,successListner,errlistener);
    }

    private JsonBeanRequst<AdBean> buildAdRequst(String id, Response.Listener successListner, Response.ErrorListener errlistener){
        return new JsonBeanRequst<AdBean>(getRequstUrl(id), successListner, errlistener, AdBean.class);
    }

    /**
     * Appends the shared DeviceInfo fields as query parameters. For id "11" the result is BASEURL
     * followed by "/KDYD/advert?id=11&Cr=…&idfa=…&os=android&osv=…&ip=…&model=…". A null field
     * shows up as the text "null".
     */
    public String getRequstUrl(String id) {
        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo();
        StringBuilder sb = new StringBuilder();
        sb.append(NetConfig.BASEURL)
                .append("/KDYD/advert?")
                        .append("id=" + id)
                        .append("&Cr=" + deviceInfo.Cr)
                        .append("&idfa=" + deviceInfo.idfa)
                        .append("&os=android")
                        .append("&osv=" + deviceInfo.osv)
                        .append("&ip=" + deviceInfo.ip)
                        .append("&model=" + deviceInfo.model);

        String url = sb.toString();
        LogUtil.e(TAG, url);
        return url;
    }



    /**
     * 展示曝光
     */
    public void exposureAdShowing(){
        // Only the first nurl entry is reported. A missing bean, a null or empty list, or an empty
        // first link sends nothing.
        if (adBean != null && adBean.getNurl() !=null &&
                adBean.getNurl().size() != 0){
            String adshowurl = adBean.getNurl().get(0);
            if (!TextUtils.isEmpty(adshowurl)) {
                LogUtil.e(TAG, "展示曝光 url =" + adshowurl);
                // Unlike the click report, this showing is queued here on the app-wide queue, so
                // callers must not add it again.
                Request request = exposureAdShowing(adshowurl);
                NovelApplication.getDefaultRequestQueue().add(request);
            }
        }
    }
    public Request exposureAdShowing(String adshowurl){
        Request request = null;
        // An empty link gives null; otherwise the result is a GET request whose response and
        // errors are both ignored, and the caller must add it to a queue.
        if (TextUtils.isEmpty(adshowurl)){
            return  request;
        }
        LogUtil.e(TAG, "展示曝光 url =" + adshowurl);
        request = new StringRequest(
                adshowurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 服务器出错或网络出错的时候执行该方法
                    }
                });

        return  request;
    }



    /**
     * 点击曝光
     */
    public Request exposureAdClick(String tonurl){
        Request request = null;
        // Built the same way as the showing report: null for an empty link, otherwise a GET
        // request whose result is ignored. Nothing here sends it, so the caller must queue it.
        if (TextUtils.isEmpty(tonurl)){
            return  request;
        }
        LogUtil.e(TAG, "点击曝光 url =" + tonurl);
        request = new StringRequest(
                tonurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 服务器出错或网络出错的时候执行该方法
                    }
                });

        return  request;
    }

    /**
     * 跳转到广告详情页面
     */
    public void jumpToAdDetaile(Context mContext){
        // Only the first curl entry is opened; with no bean or no links the call does nothing.
        if (adBean == null || adBean.getCurl() == null || adBean.getCurl().size() == 0) {
            return;
        }
        Intent intent = new Intent();
        // An ACTION_VIEW intent carrying the link lets the system pick an app to show it.
        // startActivity throws ActivityNotFoundException when no app can handle the link.
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(adBean.getCurl().get(0));
        intent.setData(content_url);
        mContext.startActivity(intent);
    }
}
