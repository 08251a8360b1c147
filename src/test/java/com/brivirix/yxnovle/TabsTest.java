package com.brivirix.yxnovle;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
