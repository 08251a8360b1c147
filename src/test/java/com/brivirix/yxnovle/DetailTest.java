/*
 * Checks the book detail screen against the test server. The book is the first entry of the top
 * list for topid 1, deserialised with Gson and passed through BookDetaileActivity's own start
 * method. The test covers the fields shown, the toasts for a first add, a repeated add and an
 * unknown tourist, and the intent that opens the reader. A second test checks the genre label
 * chosen by topid.
 */
package com.brivirix.yxnovle;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brivirix.yxnovle.beans.BookInfoItem;
import com.brivirix.yxnovle.utils.DeviceInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Test
    public void detailShowsTheBookAddsItToTheShelfAndOpensTheReader() {
        DeviceInfo device = DeviceInfo.getDeviceInfo();
        // A fresh tourist starts with an empty shelf, so the first add succeeds and the second is
        // refused as a duplicate.
        device.setTouristId(AppRun.newTourist("detail"));
        BookInfoItem book = new Gson().fromJson(AppRun.get("/KDYD/top?topid=1"), BookInfoItem[].class)[0];
        Activity detail = open(book);
        assertEquals("大明风华录", text(detail, R.id.book_name));
        assertEquals("作者：子墨", text(detail, R.id.book_author));
        assertEquals("类型：历史", text(detail, R.id.book_type));
        // The size is compared with the server's own value rather than a fixed text.
        assertEquals("字数：" + book.getBooksize(), text(detail, R.id.book_size));
        assertEquals("人气：83000", text(detail, R.id.book_hot));
        assertEquals("一个小小的县丞，在风雨飘摇的王朝末年守住了一座城。", text(detail, R.id.book_description));

        addToShelf(detail, "添加成功");
        addToShelf(detail, "已在书架中");
        detail.findViewById(R.id.satrtread).performClick();
        Intent reader = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
        // The reader receives the book id as a String extra, "101" for this book.
        assertEquals("101", reader.getStringExtra("bookId"));

        // With tourist id -1 the test expects the server's no-tourist answer to reach the toast.
        device.setTouristId(-1);
        addToShelf(open(book), "游客不存在");
    }

    @Test
    public void genreNamesFollowTopid() {
        int[] topids = {1, 2, 3, 4, 8, 5};
        // Topid 8 maps to the fifth name and topid 5 to an empty one, so the labels do not follow
        // topid order.
        String[] names = {"历史", "都市", "仙侠", "玄幻", "科幻", ""};
        for (int i = 0; i < topids.length; i++) {
            // JSON with only id, typeimg and topid is enough to open the screen; every other field
            // stays null.
            BookInfoItem book = new Gson().fromJson("{\"id\":1,\"typeimg\":\"/cover/1.png\",\"topid\":" + topids[i] + "}", BookInfoItem.class);
            assertEquals("类型：" + names[i], text(open(book), R.id.book_type));
        }
    }

    private static Activity open(BookInfoItem book) {
        return AppRun.open(BookDetaileActivity.class, host -> BookDetaileActivity.startBookDetaileActivity(host, book)).get();
    }

    /**
     * Resets the toast record first so that an older toast cannot satisfy the wait; the wait
     * covers the server round trip.
     */
    private static void addToShelf(Activity detail, String message) {
        ShadowToast.reset();
        detail.findViewById(R.id.add2shelves).performClick();
        AppRun.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
