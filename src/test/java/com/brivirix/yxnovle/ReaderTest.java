/*
 * Checks ReadActivity and ReadingAdapter against the test server. Book 401's chapters must split
 * into pages that rebuild the whole text, each within an estimated capacity and labelled i/total.
 * The tests also cover the inner ad on page index 4 and its close button, the dialog for a book
 * whose first chapter is empty, an ad page image fetched from BASEIMAGE_URL, and the reading time
 * reported on close. The timing test instruments ReadActivity so that its clock follows the
 * looper's idleFor.
 */
package com.brivirix.yxnovle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivirix.yxnovle.adapters.ReadingAdapter;
import com.brivirix.yxnovle.beans.AdBean;
import com.brivirix.yxnovle.beans.BaseItemBean;
import com.brivirix.yxnovle.beans.BookBodyBean;
import com.brivirix.yxnovle.beans.PaperPageItem;
import com.brivirix.yxnovle.net.NetConfig;
import com.brivirix.yxnovle.utils.DeviceInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Test
    public void chaptersSplitIntoLabelledPagesThatHoldTheWholeText() {
        ReadActivity reader = open("401").get();
        ViewPager pager = reader.findViewById(R.id.read_view_pager);
        AppRun.waitUntil(() -> pager.getAdapter().getCount() > 0);
        AppRun.runFor(300);
        StringBuilder chapters = new StringBuilder();
        for (BookBodyBean chapter : new Gson().fromJson(AppRun.get("/KDYD/bookbody?id=401"), BookBodyBean[].class)) {
            // Builds the expected text as the pages should show it: title, a blank line, then the
            // body with runs of newlines collapsed to one.
            chapters.append(chapter.getTitle()).append("\n\n").append(chapter.getBody().replaceAll("\n+", "\n"));
        }
        TextView measured = reader.findViewById(R.id.chapter_content);
        // Capacity estimate: lines that fit times characters per line, taking each character as
        // text-size wide; e.g. 600 px height with 40 px lines and 480 px width with 24 px text
        // gives 15 × 20 = 300.
        int fits = (measured.getHeight() / measured.getLineHeight()) * (measured.getWidth() / (int) measured.getTextSize());
        int total = pager.getAdapter().getCount();
        assertTrue(total > 2);
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < total; i++) {
            // instantiateItem builds each page's view directly, so pages off screen are read
            // without paging through them.
            View page = (View) pager.getAdapter().instantiateItem(new FrameLayout(reader), i);
            String text = ((TextView) page.findViewById(R.id.chapter_content)).getText().toString();
            assertTrue(text.length() <= fits);
            assertEquals((i + 1) + "/" + total, ((TextView) page.findViewById(R.id.tv_pageindex)).getText().toString());
            pages.append(text);
        }
        // The joined pages must equal the chapters exactly, so no character may be lost or
        // repeated at a page break.
        assertEquals(chapters.toString(), pages.toString());
    }

    @Test
    public void theInnerAdShowsOnEveryFifthPageAndCloses() {
        ReadActivity reader = open("401").get();
        ViewPager pager = reader.findViewById(R.id.read_view_pager);
        // Waits for more than five pages and for the request for ad 15, then lets the ad's answer
        // arrive.
        AppRun.waitUntil(() -> pager.getAdapter().getCount() > 5 && AppRun.requests().contains("/KDYD/advert?id=15"));
        AppRun.runFor(300);
        View ad = reader.findViewById(R.id.innerAdcontainer);
        // Index 4 is the fifth page; setting it without animation changes the page at once, so
        // visibility can be checked straight away.
        pager.setCurrentItem(4, false);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The image request shows that the ad was filled, not only made visible.
        AppRun.waitUntil(() -> AppRun.requests().contains("/ads/15.png"));
        // Moving to index 3 must hide the ad, and going back must show it again.
        pager.setCurrentItem(3, false);
        assertEquals(View.GONE, ad.getVisibility());
        pager.setCurrentItem(4, false);
        assertEquals(View.VISIBLE, ad.getVisibility());
        reader.findViewById(R.id.img_close_ad).performClick();
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void anEmptyFirstChapterOffersOnlyToLeave() {
        ReadActivity reader = open("103").get();
        // Book 103's first chapter is expected to be empty, so the test waits for a dialog instead
        // of pages.
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("暂无章节内容", shadowOf(dialog).getMessage().toString());
        // The positive button must finish the reader; idling lets the click's work run before the
        // check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void anAdPageLoadsItsServerRelativeImageFromTheImageHost() {
        // A unique path lets the request log prove that this very image was fetched.
        String image = "/ads/page-" + System.nanoTime() + ".png";
        PaperPageItem page = new PaperPageItem();
        page.setAdBean(new Gson().fromJson("{\"adi\":\"" + image + "\"}", AdBean.class));
        // Marks the page as an ad item, so the adapter is expected to load its adi.
        page.setNatvieType(BaseItemBean.ITEM_TYPE_AD);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout pager = new FrameLayout(host);
        host.setContentView(pager);
        new ReadingAdapter(Collections.singletonList(page)).instantiateItem(pager, 0);
        // A server-relative adi must be requested with BASEIMAGE_URL in front of it.
        AppRun.waitUntil(() -> AppRun.requests().contains(NetConfig.BASEIMAGE_URL + image));
    }

    /** The reader times itself with System.currentTimeMillis, which Robolectric runs on its clock once instrumented. */
    @Test
    @Config(instrumentedPackages = "com.brivirix.yxnovle.ReadActivity")
    public void closingReportsWholeMinutesReadAndNothingUnderOne() {
        AppRun.newTourist("reader");
        String idfa = DeviceInfo.getDeviceInfo().idfa;
        // 59 s is less than a whole minute, so no readtime request may follow.
        read("801", Duration.ofSeconds(59));
        AppRun.runFor(500);
        assertEquals(0, AppRun.asked("/KDYD/readtime?idfa=" + idfa));
        // 130 s is 2 whole minutes, reported as zxsc=2 and expected in the tourist stats as ydsc
        // 2.
        read("801", Duration.ofSeconds(130));
        AppRun.waitUntil(() -> AppRun.get("/KDYD/tourist?idfa=" + idfa).contains("\"ydsc\":\"2\""));
        assertEquals(1, AppRun.asked("/KDYD/readtime?idfa=" + idfa + "&zxsc=2"));
    }

    private static void read(String bookId, Duration time) {
        ActivityController<ReadActivity> reader = open(bookId);
        // idleFor advances Robolectric's clock, which the instrumented reader sees as time spent
        // reading.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        // Pausing, stopping and destroying in that order runs the close path that reports the
        // time.
        reader.pause().stop().destroy();
    }

    private static ActivityController<ReadActivity> open(String bookId) {
        return AppRun.open(ReadActivity.class, host -> ReadActivity.startReadingActivity(host, bookId));
    }
}
