package com.brivirix.yxnovle;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivirix.yxnovle.adapters.BookStoreAdapter;
import com.brivirix.yxnovle.beans.BookInfoItem;
import com.brivirix.yxnovle.beans.BookStoreCategory;
import com.brivirix.yxnovle.net.NetConfig;
import com.brivirix.yxnovle.view.BannerView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

    /** A recycled category row bound to a category of one book, then of none. */
    @Test
    public void aRowReboundToAShorterCategoryShowsAndReportsThatCategoryAlone() {
        NovelMainActivity main = Robolectric.buildActivity(NovelMainActivity.class).setup().get();
        main.findViewById(R.id.main_tab1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BookStoreCategory[] categories = new Gson().fromJson(AppRun.get("/KDYD/booktop"), BookStoreCategory[].class);
        categories[1].setBooks(categories[1].getBooks().subList(0, 1));
        categories[2].setBooks(new ArrayList<>());
        List<BookStoreCategory> rows = new ArrayList<>(Collections.singletonList(categories[0]));
        BookStoreAdapter adapter = new BookStoreAdapter(rows);
        adapter.setItemClick((BookStoreFragment) main.getSupportFragmentManager().findFragmentByTag("tab1"));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main), 1);
        View row = holder.itemView;
        for (BookStoreCategory category : Arrays.asList(categories).subList(0, 3)) {
            rows.set(0, category);
            adapter.onBindViewHolder(holder, 0);
            List<BookInfoItem> books = category.getBooks();
            int[] names = {R.id.book_name0, R.id.book_name1, R.id.book_name2};
            for (int i = 0; i < names.length; i++) {
                assertEquals(i < books.size() ? books.get(i).getTypename() : "", text(row, names[i]));
            }
            row.findViewById(R.id.relativ_container0).performClick();
            Intent detail = shadowOf(main).getNextStartedActivity();
            if (books.isEmpty()) {
                assertNull(detail);
            } else {
                assertEquals(books.get(0).getId(), ((BookInfoItem) detail.getSerializableExtra(BookDetaileActivity.BOOK_ID_TAG)).getId());
            }
            row.findViewById(R.id.store_category_more).performClick();
            assertRanking(shadowOf(main).getNextStartedActivity(), "" + category.getTopid());
        }
    }

    @Test
    public void aBannerGivenOtherImagesLoadsThem() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView banner = new BannerView(host);
        host.setContentView(banner);
        String image = NetConfig.BASEIMAGE_URL + "/banner/" + System.nanoTime();
        banner.setBannerData(Collections.singletonList(image + "-first.png"));
        AppRun.waitUntil(() -> AppRun.requests().contains(image + "-first.png"));
        banner.setBannerData(Collections.singletonList(image + "-second.png"));
        AppRun.waitUntil(() -> AppRun.requests().contains(image + "-second.png"));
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
