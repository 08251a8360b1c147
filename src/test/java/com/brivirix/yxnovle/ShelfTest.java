package com.brivirix.yxnovle;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brivirix.yxnovle.beans.BookInfoItem;
import com.brivirix.yxnovle.utils.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    @Test
    public void shelfLoadsTheTouristsBooksOpensThemAndReloads() throws Exception {
        AppRun.newDevice("shelf");
        DeviceInfo device = DeviceInfo.getDeviceInfo();
        NovelMainActivity main = Robolectric.buildActivity(NovelMainActivity.class).setup().get();
        RecyclerView shelf = main.findViewById(R.id.bookshelve_recyclerviw);
        AppRun.waitUntil(() -> shelf.getAdapter().getItemCount() == 4 && shelf.getAdapter().getItemViewType(0) == 0);

        assertTrue(AppRun.requests().contains("/KDYD/bookrack?PhoneSystem=android&PhoneModel=" + Build.MODEL
                + "&idfa=" + device.idfa + "&ip=" + device.ip + "&SystemVersion=" + Build.VERSION.RELEASE + "&AppVersion=1.0"));
        assertTrue(AppRun.get("/KDYD/bookrack?idfa=" + device.idfa).startsWith("{\"tid\":" + device.touristId + ","));
        assertEquals("星河剑主", title(shelf, 1));
        assertEquals("星际拓荒者", title(shelf, 2));
        assertEquals(4, shelf.getAdapter().getItemViewType(3));

        AppRun.row(shelf, 2).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetaileActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(801, ((BookInfoItem) detail.getSerializableExtra(BookDetaileActivity.BOOK_ID_TAG)).getId());

        AppRun.get("/KDYD/addBook?tid=" + device.touristId + "&bookid=201");
        AppRun.pull(shelf);
        AppRun.waitUntil(() -> shelf.getAdapter().getItemCount() == 5);
        assertEquals("都市最强医生", title(shelf, 3));

        AppRun.row(shelf, 4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab1").isVisible());
    }

    private static String title(RecyclerView shelf, int position) {
        return ((TextView) AppRun.row(shelf, position).findViewById(R.id.bookshelt_item_title)).getText().toString();
    }
}
