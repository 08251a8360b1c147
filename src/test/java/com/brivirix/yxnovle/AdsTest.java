/*
 * Checks ad rows on the bookshelf and book store tabs against the test server. Each bind of a
 * shown ad must request its exposure URL once more, and tapping an ad must start a VIEW intent for
 * its click URL. The shelf part rebinds row 0 and compares adshow counts before and after. The
 * store part switches tab, then taps the banner pager's first page and the ad row at position 4.
 */
package com.brivirix.yxnovle;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brivirix.yxnovle.net.NetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void shownAdsReportEachBindAndTapsOpenTheirClickUrls() {
        NovelMainActivity main = Robolectric.buildActivity(NovelMainActivity.class).setup().get();
        RecyclerView shelf = main.findViewById(R.id.bookshelve_recyclerviw);
        // View type 0 is the ad row in these lists, so this waits for the shelf's ad to lead the
        // list.
        AppRun.waitUntil(() -> shelf.getAdapter().getItemCount() > 1 && shelf.getAdapter().getItemViewType(0) == 0);
        AppRun.row(shelf, 0);
        AppRun.runFor(500);
        // The count is taken before rebinding, since earlier binds may already have reported.
        int shown = AppRun.asked("/KDYD/adshow?id=12");
        // Rebinds row 0 without scrolling; the count must then rise by exactly one.
        shelf.getAdapter().notifyItemChanged(0);
        AppRun.row(shelf, 0);
        AppRun.runFor(500);
        assertEquals(shown + 1, AppRun.asked("/KDYD/adshow?id=12"));
        AppRun.row(shelf, 0).performClick();
        assertOpens(main, "/KDYD/adclick?id=12");

        main.findViewById(R.id.main_tab1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView store = main.findViewById(R.id.bookstore_recyclerviw);
        // The store is expected to hold eight rows with an ad at position 4.
        AppRun.waitUntil(() -> store.getAdapter().getItemCount() == 8 && store.getAdapter().getItemViewType(4) == 0);
        ViewGroup pager = AppRun.row(store, 0).findViewById(R.id.banner_viewpager);
        pager.getChildAt(0).performClick();
        assertOpens(main, "/KDYD/adclick?id=13");
        AppRun.row(store, 4).performClick();
        // Waits for that row's exposure report before checking the click's intent.
        AppRun.waitUntil(() -> AppRun.asked("/KDYD/adshow?id=14") > 0);
        assertOpens(main, "/KDYD/adclick?id=14");
    }

    /**
     * Reads the next activity the main screen started and checks that it views BASEURL followed by
     * the click path.
     */
    private static void assertOpens(NovelMainActivity main, String clickPath) {
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(NetConfig.BASEURL + clickPath, view.getDataString());
    }
}
