/*
 * Runs the WeChat OAuth login for the app and receives the WeChat SDK's callbacks. The static
 * gotoWxlogin sends an authorization request tagged with a random state value. WeChat then opens
 * this activity, and handleIntent routes the result to onResp. A successful login response moves
 * to getWxAccessToken, which checks the state, trades the code for a token over Volley and chains
 * to getWxUserInfo. That method stores the profile in NovelApplication and broadcasts
 * WX_LOGIN_RECEIVER_ACTION inside the app. The static fields carry state between the static call
 * that starts a login and the activity instance that later receives the response.
 */
package com.brivirix.yxnovle.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brivirix.yxnovle.NovelApplication;
import com.brivirix.yxnovle.beans.WxAccessToken;
import com.brivirix.yxnovle.beans.WxUserInfo;
import com.brivirix.yxnovle.net.parser.JsonBeanRequst;
import com.brivirix.yxnovle.utils.LogUtil;

import java.math.BigInteger;
import java.security.SecureRandom;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String WX_LOGIN_RECEIVER_ACTION = "WX_LOGIN_RECEIVER_ACTION";
    private final String TAG = WXEntryActivity.class.getSimpleName();
    private static final int REQUEST_LOGIN = 0x01;
    private static final int REQUEST_SHARE = 0x02;
    private static final int REQUEST_SENDMESSAGE = 0x03;
    /**
     * Kept static because gotoWxlogin is static and the activity that gets the response is a
     * separate instance. onResp only starts the token exchange while this equals REQUEST_LOGIN.
     */
    private static int currentRequestFlag = REQUEST_LOGIN;
    private static final SecureRandom STATE_RANDOM = new SecureRandom();
    /**
     * Holds the nonce from the most recent gotoWxlogin call until the first login response
     * consumes it.
     */
    private static String currentState;
    private static IWXAPI api ;
    public interface IWxConstans{
        String WX_APP_ID = "YOUR_WX_APP_ID" ;
        String WX_SECRET_ID = "YOUR_WX_APP_SECRET" ;
        String SCOPE_BASE = "snsapi_base" ;
        String SCOPE_USERINFO = "snsapi_userinfo" ;
        String SCOPE_CHECKTOKEN = "/sns/auth" ;
        String SCOPE_REFRESH_TOKEN = "/sns/oauth2/refresh_token" ;
        /**
         * The three %s slots are filled in order with app id, secret and authorization code.
         */
        String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s" +
                                                        "&secret=%s" +
                                                        "&code=%s" +
                                                        "&grant_type=authorization_code";
        String ACCESS_USER_INFO = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
    }


    /**
     * Created once on first use from the application context, so the same instance serves both the
     * static login call and every activity instance.
     */
    public static IWXAPI getWxApi(){
        //获取微信api
        if(api == null) {
            api = WXAPIFactory.createWXAPI(NovelApplication.getAppContext(), IWxConstans.WX_APP_ID, false);
        }
        return api ;
    }

    public static void gotoWxlogin(String scope){
        final SendAuth.Req req = new SendAuth.Req() ;
        req.scope = scope;
        // 130 random bits written in base 32 give a non-negative string of at most 26 characters.
        currentState = new BigInteger(130, STATE_RANDOM).toString(32);
        req.state = currentState;
        getWxApi().sendReq(req);
        currentRequestFlag = REQUEST_LOGIN;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = getWxApi();
        try {
            // Parses the WeChat result intent and calls back onReq or onResp on this activity.
            api.handleIntent(getIntent(), this);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A result delivered to an already running instance is handled the same way as in
        // onCreate.
        api.handleIntent(intent,this) ;
    }

    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType())
        {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break ;
            default:
                break ;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Cancelled, denied and other error codes fall through with no action. finish() runs in
        // every case, while any Volley request already queued keeps running.
        switch (baseResp.errCode)
        {
            case BaseResp.ErrCode.ERR_OK:
                if(currentRequestFlag == REQUEST_LOGIN)
                    getWxAccessToken(baseResp);
                break ;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Accepts only a SendAuth response whose state equals the pending nonce; otherwise code stays
     * empty and the failure toast is shown.
     */
    private void getWxAccessToken(BaseResp resp){
        String code = "";
        if(resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            if(currentState != null && currentState.equals(authResp.state))
                code = authResp.code;
        }
        // Cleared before the empty-code check, so each nonce can be used only once, whether or not
        // it matched.
        currentState = null;
        if(TextUtils.isEmpty(code)){
            Toast.makeText(WXEntryActivity.this,"授权失败",Toast.LENGTH_LONG).show();
            return ;
        }
        // For example, code "abc" produces the access_token URL with appid, secret, code=abc and
        // grant_type=authorization_code.
        String accessUrl = String.format(IWxConstans.ACCESS_TOKEN_URL,IWxConstans.WX_APP_ID,IWxConstans.WX_SECRET_ID,code) ;

        JsonBeanRequst<WxAccessToken> request = new JsonBeanRequst<WxAccessToken>(accessUrl, new Response.Listener<WxAccessToken>() {
            @Override
            public void onResponse(WxAccessToken response) {
                getWxUserInfo(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(WXEntryActivity.this,"授权失败",Toast.LENGTH_LONG).show();
            }
        },WxAccessToken.class) ;
        // The request runs asynchronously; Volley calls these listeners back on the main thread.
        NovelApplication.getDefaultRequestQueue().add(request);
    }

    private void getWxUserInfo(WxAccessToken tokenBean){
        // A token response without an access_token or openid stops the chain before the profile
        // request.
        if(tokenBean == null || TextUtils.isEmpty(tokenBean.access_token) || TextUtils.isEmpty(tokenBean.openid)){
            Toast.makeText(WXEntryActivity.this,"accessToken错误",Toast.LENGTH_LONG).show();
            return ;
        }

        String accessUrl = String.format(IWxConstans.ACCESS_USER_INFO,tokenBean.access_token,tokenBean.openid) ;
        JsonBeanRequst<WxUserInfo> request = new JsonBeanRequst<>(accessUrl, new Response.Listener<WxUserInfo>() {
            @Override
            public void onResponse(final WxUserInfo response) {
                // The profile is stored before the broadcast, so receivers that read
                // NovelApplication see the new user info.
                NovelApplication.setWxUserInfo(response);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent() ;
                        intent.setAction(WX_LOGIN_RECEIVER_ACTION);
                        // Setting the package limits delivery to receivers inside this app.
                        intent.setPackage(NovelApplication.getAppContext().getPackageName());
                        NovelApplication.getAppContext().sendBroadcast(intent);
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed profile fetch is only logged: no toast is shown and no broadcast is
                // sent.
                LogUtil.e(TAG,error.toString());
            }
        },WxUserInfo.class);
        NovelApplication.getDefaultRequestQueue().add(request);
    }
}
