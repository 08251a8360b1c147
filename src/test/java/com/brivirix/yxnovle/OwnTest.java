/*
 * Checks the Mine tab, reached by tapping main_tab2, and the WeChat login. The first test reads
 * the tourist's four counters, then changes them through direct server calls and opens a new main
 * screen to read them again. The login tests register a package under WeChat's name, capture the
 * SendAuth request the app sends, and answer as WeChat through the SDK's MMessageActV2 into
 * WXEntryActivity. A reply whose state differs from the request's must fail without any access
 * token request.
 */
package com.brivirix.yxnovle;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirix.yxnovle.utils.DeviceInfo;
import com.brivirix.yxnovle.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OwnTest {
    /**
     * The package the login intent must target, and the package the reply claims to come from.
     */
    private static final String WECHAT = "com.tencent.mm";

    @Test
    public void mineShowsTheTouristsStatsAndTheirGrowth() {
        int tid = AppRun.newTourist("own");
        String idfa = DeviceInfo.getDeviceInfo().idfa;
        // A new tourist is expected to show read, points, shelf and minutes as 0, 0, 2 and 0.
        assertStats(mine(), "0", "0", "2", "0");
        // These calls go straight to the server as the test's client, so the screen sees the
        // change only when mine builds a new main screen.
        AppRun.get("/KDYD/addBook?tid=" + tid + "&bookid=301");
        AppRun.get("/KDYD/bookbody?id=301&idfa=" + idfa);
        AppRun.get("/KDYD/readtime?idfa=" + idfa + "&zxsc=1");
        // Adding book 301, reading it and reporting one minute raise each counter by one.
        assertStats(mine(), "1", "1", "3", "1");
    }

    /**
     * Native graphics lets the pixels of the drawn avatar be read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weixinLoginShowsTheNicknameAndRoundAvatar() {
        AppRun.newTourist("login");
        NovelMainActivity main = mine();
        // The test expects the nickname to be the prefix plus this code, so a unique code keeps a
        // nickname from an earlier run from passing the wait.
        String code = "c" + System.nanoTime();
        SendAuth.Req request = login(main);
        assertEquals("snsapi_userinfo", request.scope);
        // The state must be non-empty, since the reply is matched against it.
        assertTrue(request.state.length() > 0);
        reply(request.state, code);
        TextView nick = main.findViewById(R.id.user_nick);
        AppRun.waitUntil(() -> nick.getText().toString().equals("书友" + code));
        ImageView head = main.findViewById(R.id.user_head);
        AppRun.waitUntil(() -> head.getDrawable() != null);
        // Draws the avatar into 64×64; pixel (1,1) lies outside the inscribed circle and must be
        // transparent, while the centre must be opaque.
        Bitmap avatar = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Drawable drawable = head.getDrawable();
        drawable.setBounds(0, 0, 64, 64);
        drawable.draw(new Canvas(avatar));
        assertEquals(0, Color.alpha(avatar.getPixel(1, 1)));
        assertEquals(255, Color.alpha(avatar.getPixel(32, 32)));
    }

    @Test
    public void aReplyWithAnotherStateFailsWithoutARequest() {
        AppRun.newTourist("login");
        SendAuth.Req request = login(mine());
        int asked = AppRun.asked("/sns/oauth2/access_token");
        // Appending x guarantees a state that differs from the request's.
        reply(request.state + "x", "c1");
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        // Gives any request time to reach the server before the count is compared.
        AppRun.runFor(300);
        assertEquals(asked, AppRun.asked("/sns/oauth2/access_token"));
    }

    /**
     * Builds a new main screen on every call so the stats are fetched again, then switches tab and
     * idles so the tab change takes effect.
     */
    private static NovelMainActivity mine() {
        NovelMainActivity main = Robolectric.buildActivity(NovelMainActivity.class).setup().get();
        main.findViewById(R.id.main_tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void assertStats(NovelMainActivity main, String read, String points, String shelf, String minutes) {
        TextView readed = main.findViewById(R.id.tv_readed);
        // Waits on the read counter only; the other three views are expected to be filled by the
        // same answer.
        AppRun.waitUntil(() -> readed.length() > 0);
        assertEquals(read, readed.getText().toString());
        assertEquals(points, ((TextView) main.findViewById(R.id.tv_points)).getText().toString());
        assertEquals(shelf, ((TextView) main.findViewById(R.id.tv_bookshelves)).getText().toString());
        assertEquals(minutes, ((TextView) main.findViewById(R.id.read_time)).getText().toString());
    }

    /** Taps the login with WeChat installed, and gives the auth request that WeChat receives. */
    private static SendAuth.Req login(NovelMainActivity main) {
        // Waits for the stats first so that the login tap lands on a filled-in screen.
        AppRun.waitUntil(() -> ((TextView) main.findViewById(R.id.tv_readed)).length() > 0);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WECHAT;
        // Registering a package under WeChat's name lets the app find WeChat installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        main.findViewById(R.id.tv_weixin_login).performClick();
        // The SDK starts WeChat through the application context, so the intent is read from the
        // application's shadow and not the activity's.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WECHAT, sent.getComponent().getPackageName());
        // Rebuilds the request from the extras the SDK wrote.
        return new SendAuth.Req(sent.getExtras());
    }

    /** Plays WeChat: answers the app's WXEntryActivity through the SDK with a code and a state. */
    private static void reply(String state, String code) {
        SendAuth.Resp response = new SendAuth.Resp();
        response.state = state;
        response.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        response.toBundle(args.bundle);
        // The token marks the bundle as an SDK message, which the receiving side checks.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // The SDK reads the sender's package from this context, so it reports WeChat's package.
        Context wechat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        };
        // send fires the intent for WXEntryActivity; Robolectric starts nothing by itself, so the
        // next line builds that activity from the captured intent.
        MMessageActV2.send(wechat, args);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }
}
