/*
 * Sets up process-wide state at app start. It keeps the application context, a shared Volley queue
 * and a WxUserInfo holder in static fields read through static getters, and initialises Umeng
 * analytics. DeviceInfo.getDeviceInfo is first called on a background thread.
 */
package com.brivirix.yxnovle;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brivirix.yxnovle.beans.WxUserInfo;
import com.brivirix.yxnovle.utils.DeviceInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class NovelApplication extends Application {
    private static RequestQueue requestQueue;
    /**
     * Stays null until onCreate runs, so reads made before then return null.
     */
    private static Context appContext = null;
    private static WxUserInfo wxUserInfo = null;

    public static Context getAppContext() {
        return appContext;
    }

    public static RequestQueue getDefaultRequestQueue() {
        return requestQueue;
    }

    public static WxUserInfo getWxUserInfo() {
        return wxUserInfo;
    }

    public static void setWxUserInfo(WxUserInfo userInfo) {
        wxUserInfo = userInfo;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        init();
    }


    private void init() {
        // 初始化SDK
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(true);

        //设置Session的时长
        MobclickAgent.setSessionContinueMillis(1000L);

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_DUM_NORMAL);
        
        MobclickAgent.onEvent(this, "ssss");

        // This is the queue returned by getDefaultRequestQueue. BookDetaileActivity and both
        // fragments create their own queues instead.
        requestQueue=Volley.newRequestQueue(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result is discarded. The call runs whatever getDeviceInfo does on use, here
                // off the main thread.
                DeviceInfo.getDeviceInfo();
            }
        }).start();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The field is cleared after stopping, so getDefaultRequestQueue returns null afterwards.
        requestQueue.stop();
        requestQueue=null;
    }
}
