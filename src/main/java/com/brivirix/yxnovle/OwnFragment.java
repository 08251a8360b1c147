/*
 * Shows the user's profile tab: reading counts, points and shelf size fetched from the server by
 * device id, plus an avatar and nickname taken from a stored WeChat login. The request is sent
 * once the view is built, and its answer fills userInfo, which updateUiData then draws. A login
 * button starts the WeChat flow. The broadcast sent when that flow finishes calls updateUiData
 * again, so the avatar and name appear without a new request. The Volley queue and the receiver
 * both live from onCreate to onDestroy.
 */
package com.brivirix.yxnovle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.brivirix.yxnovle.beans.UserInfo;
import com.brivirix.yxnovle.beans.UserInfoWraper;
import com.brivirix.yxnovle.beans.WxUserInfo;
import com.brivirix.yxnovle.net.NetWorkUtil;
import com.brivirix.yxnovle.net.parser.JsonBeanRequst;
import com.brivirix.yxnovle.utils.DeviceInfo;
import com.brivirix.yxnovle.utils.LogUtil;
import com.brivirix.yxnovle.view.tools.GlideCircleTransform;
import com.brivirix.yxnovle.wxapi.WXEntryActivity;

public class OwnFragment extends Fragment implements View.OnClickListener{

    private TextView tvTitle = null;
    private ImageView imgUserHead;
    private TextView tvUserNick;
    private TextView tvReadTime;
    private TextView tvReaded;
    private TextView tvPoints;
    private TextView tvBookShelves;
    private TextView tvClearCache;
    private TextView tvWeixinLogin;

    private final String TAG = "OWN";

    private final String OWN_URL = "http://203.0.113.10:8018/KDYD/tourist?";
    private RequestQueue requestQueue = null;

    /**
     * Null until a successful response arrives; while it is null, updateUiData draws nothing, not
     * even the WeChat part.
     */
    private UserInfo userInfo = null;
    private WxLogin wxLoginReceiver = new WxLogin();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each instance builds its own Volley queue, and registers its receiver, both released in
        // onDestroy.
        requestQueue = Volley.newRequestQueue(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WXEntryActivity.WX_LOGIN_RECEIVER_ACTION);
        // The broadcast that WXEntryActivity sends after login triggers a re-render through WxLogin.
        getActivity().registerReceiver(wxLoginReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.own,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookups happen here because getView() returns null until onCreateView has returned.
        initViews();
    }


    private void initViews(){
        tvTitle = (TextView) getView().findViewById(R.id.tv_title);
        tvTitle.setText("我的");

        imgUserHead = (ImageView) getView().findViewById(R.id.user_head);
        tvUserNick = (TextView) getView().findViewById(R.id.user_nick);
        tvReadTime = (TextView) getView().findViewById(R.id.read_time);
        tvReaded = (TextView) getView().findViewById(R.id.tv_readed);
        tvPoints = (TextView) getView().findViewById(R.id.tv_points);
        tvBookShelves = (TextView) getView().findViewById(R.id.tv_bookshelves);

        tvClearCache = (TextView) getView().findViewById(R.id.tv_clear_cache);
        tvWeixinLogin = (TextView) getView().findViewById(R.id.tv_weixin_login);

        tvWeixinLogin.setOnClickListener(this);
        // Sent only after every text view is found, since the response writes into them.
        reqeustData();
    }

    /**
     * Needs both the server data and the WeChat info held by NovelApplication. A login broadcast
     * that arrives before the server answers changes nothing, and the next successful response
     * then draws both.
     */
    private void updateUiData(){
        if(userInfo != null){
            tvReaded.setText(userInfo.getYdsl());
            tvPoints.setText(userInfo.getJifen());
            tvBookShelves.setText(userInfo.getSjsl());
            tvReadTime.setText(userInfo.getYdsc());

            WxUserInfo wxUserInfo = NovelApplication.getWxUserInfo();
            if(wxUserInfo != null){
                Glide.with(this)
                        .load(NovelApplication.getWxUserInfo().headimgurl)
                        .transform(new GlideCircleTransform(getActivity()))
                        .into(imgUserHead);
                tvUserNick.setText(wxUserInfo.nickname);
            }
        }
    }

    private void reqeustData(){
        JsonBeanRequst<UserInfoWraper> request = new JsonBeanRequst<>(buildRequest(), new Response.Listener<UserInfoWraper>() {
            @Override
            public void onResponse(UserInfoWraper infoWraper) {
                // Accepts only code "1" with a non-null payload; any other answer is dropped
                // without notice, and the views keep their layout values.
                if(infoWraper.getCode().equals("1") && infoWraper.getResponse() != null){
                    userInfo = infoWraper.getResponse();
                    updateUiData();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are logged and shown as a toast with the raw error text; no retry is
                // made.
                Log.e(TAG,error.toString());
                Toast.makeText(getActivity(),error.toString(),Toast.LENGTH_SHORT).show();
            }
        },UserInfoWraper.class);

        requestQueue.add(request);
    }

    /**
     * The base URL already ends in "?", so the device's idfa is appended as the only query
     * parameter without a separator.
     */
    private String buildRequest(){
        StringBuilder stringBuilder = new StringBuilder(OWN_URL);
        stringBuilder.append("idfa="+ DeviceInfo.getDeviceInfo().idfa);
        LogUtil.e(TAG,stringBuilder.toString());
        return stringBuilder.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered on the same activity it was registered with in onCreate.
        getActivity().unregisterReceiver(wxLoginReceiver);
        // Cancelled first, so no answer still under way reaches the fragment once it has no
        // activity.
        requestQueue.cancelAll(NetWorkUtil.ALL_REQUESTS);
        requestQueue.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_weixin_login:
                // Starts the WeChat login through WXEntryActivity with the user-info scope.
                WXEntryActivity.gotoWxlogin(WXEntryActivity.IWxConstans.SCOPE_USERINFO);
                break;
            default:
                break;
        }
    }

    /**
     * An inner class, so onReceive can call updateUiData on this fragment. It ignores the intent's
     * contents and depends on NovelApplication already holding the new WeChat info.
     */
    class WxLogin extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            updateUiData();
        }
    }
}
