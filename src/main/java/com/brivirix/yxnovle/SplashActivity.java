/*
 * Shows a fullscreen splash screen with an optional ad image and a countdown skip label, then
 * moves on to the main screen. onCreate registers the app with the WeChat SDK, starts the
 * one-second countdown in initView and requests the ad in the background. Either the countdown
 * reaching zero or a tap on the skip label calls jumpToMainActvity, which starts the main activity
 * at most once. Analytics are told about each resume and pause.
 */
package com.brivirix.yxnovle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brivirix.yxnovle.base.BaseNoActionBarActivity;
import com.brivirix.yxnovle.beans.AdBean;
import com.brivirix.yxnovle.net.NetWorkUtil;
import com.brivirix.yxnovle.net.ads.AdClient;
import com.brivirix.yxnovle.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseNoActionBarActivity {
    private final String TAG = "SplashActivity";
    /**
     * Seconds left on the countdown; the skip label shows this value.
     */
    private int countDownTimer = 4;
    private Handler timeHandler = new Handler();
    /**
     * Set once navigation has happened, so any later trigger does nothing.
     */
    private boolean hasJubmped = false;
    private ImageView adImage;
    private TextView tvSkip;
    RequestQueue requestQueue;
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window myWindow = this.getWindow();
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // The fullscreen flag is set before setContentView so the splash covers the status bar.
        myWindow.setFlags(flag, flag);
        setContentView(R.layout.splash);
        regitstWxApi();
        requestQueue = Volley.newRequestQueue(this);
        initView();
        requestAddata();
    }

    private void regitstWxApi() {
        // Registers with the WeChat SDK under the app id, with signature checking turned on by the
        // true argument.
        wxApi = WXAPIFactory.createWXAPI(this, WXEntryActivity.IWxConstans.WX_APP_ID, true);
        wxApi.registerApp(WXEntryActivity.IWxConstans.WX_APP_ID);
    }


    private void requestAddata() {
        Request request = new AdClient().getSplashAdRequest(new Response.Listener<AdBean>() {
            @Override
            public void onResponse(AdBean response) {
                if (response != null) {
                    // Only an ad with a non-empty image path is shown; the path is turned into a
                    // full URL and Glide loads it into the splash image. A failed request is
                    // ignored, and navigation never waits for the ad.
                    if (!TextUtils.isEmpty(response.getAdi())) {
                        Glide.with(SplashActivity.this).load(NetWorkUtil.getNetWorkImageUrl(response.getAdi())).into(adImage);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        requestQueue.add(request);
    }


    private Runnable timerRunalbe = new Runnable() {
        @Override
        public void run() {
            // Example: starting from 4, the ticks show 3, 2, 1 and 0; at 0, about four seconds in,
            // the skip label is clicked in code, taking the same path as a user tap.
            countDownTimer--;
            tvSkip.setText("跳过(" + countDownTimer + ")");
            if (countDownTimer == 0) {
                tvSkip.performClick();
            }
            timeHandler.postDelayed(timerRunalbe, 1000);
        }
    };

    private void initView() {
        adImage = (ImageView) findViewById(R.id.ad_image);
        tvSkip = (TextView) findViewById(R.id.tv_skip);
        tvSkip.setText("跳过(" + countDownTimer + ")");
        timeHandler.postDelayed(timerRunalbe, 1000);
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToMainActvity();
            }
        });
    }

    private void jumpToMainActvity() {
        synchronized (SplashActivity.this) {
            // A user tap and the countdown click can both arrive; the flag, checked and set under
            // the activity's lock, starts the main activity only once, and finish keeps Back from
            // returning to the splash.
            if (!hasJubmped) {
                Intent intent = new Intent(SplashActivity.this, NovelMainActivity.class);
                startActivity(intent);
                finish();
                hasJubmped = true;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick, and cancels the ad request, so neither runs against the
        // finished activity.
        timeHandler.removeCallbacks(timerRunalbe);
        requestQueue.cancelAll(NetWorkUtil.ALL_REQUESTS);
        requestQueue.stop();
        requestQueue = null;
    }
}
