package com.brivirix.yxnovle;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivirix.yxnovle.beans.BookInfoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /** Banner, menu, then the categories with the middle ad at index 2 of them. */
    private static final int[] ROWS = {2, 3, 1, 1, 0, 1, 1, 1};

    @Test
    public void storeListsItsRowsAndOpensBooksRankingsAndSearch() throws Exception {
        NovelMainActivity main = Robolectric.buildActivity(NovelMainActivity.class).setup().get();
        main.findViewById(R.id.main_tab1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView store = main.findViewById(R.id.bookstore_recyclerviw);
        AppRun.waitUntil(() -> Arrays.equals(ROWS, types(store)));
        assertTrue(AppRun.row(store, 0).getHeight() > 0);

        String[] genres = {"玄幻", "仙侠", "", "都市", "历史", "科幻"};
        for (int position = 2; position < ROWS.length; position++) {
            if (position == 4) continue;
            View category = AppRun.row(store, position);
            assertEquals(genres[position - 2], text(category, R.id.store_category_name));
            for (int name : new int[]{R.id.book_name0, R.id.book_name1, R.id.book_name2}) {
                assertTrue(text(category, name).length() > 0);
            }
        }
        View xuanhuan = AppRun.row(store, 2);
        assertEquals("万古灵尊", text(xuanhuan, R.id.book_name1));
        xuanhuan.findViewById(R.id.relativ_container1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(402, ((BookInfoItem) detail.getSerializableExtra(BookDetaileActivity.BOOK_ID_TAG)).getId());

        AppRun.row(store, 3).findViewById(R.id.store_category_more).performClick();
        assertRanking(shadowOf(main).getNextStartedActivity(), "3");
        int[] menus = {R.id.menu0, R.id.menu1, R.id.menu2, R.id.menu3, R.id.menu4};
        String[] keys = {"4", "3", "2", "1", "8"};
        for (int i = 0; i < menus.length; i++) {
            AppRun.row(store, 1).findViewById(menus[i]).performClick();
            assertRanking(shadowOf(main).getNextStartedActivity(), keys[i]);
        }
        main.findViewById(R.id.click_cover).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(RecommendSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(RecommendSearchActivity.TYPE_SEARCH, search.getStringExtra("TYPE_OPEN_KEY"));

        int asked = AppRun.asked("/KDYD/booktop");
        AppRun.pull(store);
        AppRun.waitUntil(() -> AppRun.asked("/KDYD/booktop") > asked);
        AppRun.runFor(500);
        assertArrayEquals(ROWS, types(store));
    }

    private static void assertRanking(Intent intent, String topid) {
        assertEquals(RecommendSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(RecommendSearchActivity.TYPE_RECOMMEND, intent.getStringExtra("TYPE_OPEN_KEY"));
        assertEquals(topid, intent.getStringExtra("TYPE_RECOMMEND"));
    }

    private static int[] types(RecyclerView list) {
        int[] types = new int[list.getAdapter().getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = list.getAdapter().getItemViewType(i);
        }
        return types;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
