package com.brivirix.yxnovle;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;

import com.brivirix.yxnovle.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private static final int[] TABS = {R.id.main_tab0, R.id.main_tab1, R.id.main_tab2};
    private static final int[] BOXES = {R.id.ckbox_tab0, R.id.ckbox_tab1, R.id.ckbox_tab2};
    private static final Class<?>[] FRAGMENTS = {BookShelvesFragment.class, BookStoreFragment.class, OwnFragment.class};

    @Test
    public void eachTapShowsItsTabAloneAndChecksItsBox() {
        NovelMainActivity main = Robolectric.buildActivity(NovelMainActivity.class).setup().get();
        for (int tab : new int[]{1, 2, 0}) {
            tap(main, tab);
            assertShown(main, tab);
        }
        Fragment shelf = main.getSupportFragmentManager().findFragmentByTag("tab0");
        tap(main, 0);
        assertShown(main, 0);
        assertSame(shelf, main.getSupportFragmentManager().findFragmentByTag("tab0"));
    }

    @Test
    public void recreatingKeepsTheShownTabAndTapsStillSwitch() {
        ActivityController<NovelMainActivity> controller = Robolectric.buildActivity(NovelMainActivity.class).setup();
        tap(controller.get(), 2);
        controller.recreate();
        assertShown(controller.get(), 2);
        tap(controller.get(), 0);
        assertShown(controller.get(), 0);
    }

    /** The tabs' first requests are answered with an error only after the main screen is gone. */
    @Test
    public void closingTheMainScreenLeavesNoAnswerOrReceiverToItsTabs() {
        String idfa = AppRun.newDevice("closing");
        int booktop = AppRun.asked("/KDYD/booktop");
        AppRun.hold("/KDYD/");
        try {
            ActivityController<NovelMainActivity> controller = Robolectric.buildActivity(NovelMainActivity.class).setup();
            tap(controller.get(), 1);
            tap(controller.get(), 2);
            AppRun.waitUntil(() -> AppRun.asked("&idfa=" + idfa + "&ip=") > 0
                    && AppRun.asked("/KDYD/booktop") > booktop && AppRun.asked("/KDYD/tourist?idfa=" + idfa) > 0);
            assertEquals(1, loginReceivers());
            controller.pause().stop().destroy();
            assertEquals(0, loginReceivers());
        } finally {
            AppRun.release(503);
        }
        AppRun.runFor(500);
    }

    private static long loginReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.intentFilter.hasAction(WXEntryActivity.WX_LOGIN_RECEIVER_ACTION)).count();
    }

    private static void tap(NovelMainActivity main, int tab) {
        main.findViewById(TABS[tab]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShown(NovelMainActivity main, int shown) {
        for (int tab = 0; tab < 3; tab++) {
            Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("tab" + tab);
            assertEquals(tab == shown, fragment != null && fragment.isVisible());
            assertTrue(fragment == null || FRAGMENTS[tab].isInstance(fragment));
            assertEquals(tab == shown, ((CheckBox) main.findViewById(BOXES[tab])).isChecked());
        }
    }
}
