package com.brivirix.yxnovle;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherCountsDownThenOpensTheShelfTab() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brivirix.yxnovle");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        TextView skip = splash.findViewById(R.id.tv_skip);
        assertEquals("跳过(4)", skip.getText().toString());
        for (int n = 3; n >= 1; n--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("跳过(" + n + ")", skip.getText().toString());
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NovelMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        NovelMainActivity main = Robolectric.buildActivity(NovelMainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0") instanceof BookShelvesFragment);
        assertTrue(((CheckBox) main.findViewById(R.id.ckbox_tab0)).isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.ckbox_tab1)).isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.ckbox_tab2)).isChecked());
    }

    @Test
    public void splashShowsItsAdAndASkipTapOpensTheMainScreenOnce() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView ad = splash.findViewById(R.id.ad_image);
        AppRun.waitUntil(() -> ad.getDrawable() != null);
        assertTrue(AppRun.requests().contains("/KDYD/advert?id=11"));
        TextView skip = splash.findViewById(R.id.tv_skip);
        skip.performClick();
        skip.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(NovelMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anAdAnsweredAfterASkipClosedTheSplashIsLeftAlone() {
        int asked = AppRun.asked("/KDYD/advert?id=11");
        AppRun.hold("/KDYD/advert?id=11");
        ImageView ad;
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            ad = splash.get().findViewById(R.id.ad_image);
            AppRun.waitUntil(() -> AppRun.asked("/KDYD/advert?id=11") > asked);
            splash.get().findViewById(R.id.tv_skip).performClick();
            splash.pause().stop().destroy();
        } finally {
            AppRun.release(200);
        }
        AppRun.runFor(500);
        assertNull(ad.getDrawable());
    }
}
