/*
 * Checks the search screen opened by startSearchActivity. Text typed into the box must be sent
 * URL-encoded as gjz and its results must fill the list. Clearing the box must send nothing and
 * keep the results. A late answer to an earlier word must not replace the later word's results,
 * which the second test forces by holding the server's answer to the earlier word until the later
 * word's results show.
 */
package com.brivirix.yxnovle;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void typingSearchesTheEncodedWordAndClearingSendsNothing() throws Exception {
        RecommendSearchActivity search = AppRun.open(RecommendSearchActivity.class, RecommendSearchActivity::startSearchActivity).get();
        EditText box = search.findViewById(R.id.tv_search_text);
        RecyclerView list = search.findViewById(R.id.recommend_recyclerviw);

        // The space and & test the encoding: URLEncoder turns them into + and %26, and the Chinese
        // characters into UTF-8 percent escapes.
        String word = "猫 & 合租";
        box.setText(word);
        AppRun.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertTrue(AppRun.requests().contains("/KDYD/search?gjz=" + URLEncoder.encode(word, "UTF-8")));
        assertEquals(1, list.getAdapter().getItemCount());
        View row = AppRun.row(list, 0);
        assertEquals("我和猫 & 合租屋", ((TextView) row.findViewById(R.id.book_name)).getText().toString());
        assertEquals("小满", ((TextView) row.findViewById(R.id.book_author)).getText().toString());
        assertEquals("一间老房子，三个年轻人，和他们在大城市里的酸甜日子。",
                ((TextView) row.findViewById(R.id.book_description)).getText().toString());

        // Counts every search request before clearing, so any request for the empty text would
        // raise the count.
        int asked = AppRun.asked("/KDYD/search?");
        box.setText("");
        AppRun.runFor(500);
        assertEquals(asked, AppRun.asked("/KDYD/search?"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void anEarlierWordAnsweredLateDoesNotReplaceTheLaterWordsResults() throws Exception {
        RecommendSearchActivity search = AppRun.open(RecommendSearchActivity.class, RecommendSearchActivity::startSearchActivity).get();
        EditText box = search.findViewById(R.id.tv_search_text);
        RecyclerView list = search.findViewById(R.id.recommend_recyclerviw);
        String earlier = "/KDYD/search?gjz=" + URLEncoder.encode("星", "UTF-8");
        // Counts first, since earlier tests may already have asked for this word.
        int asked = AppRun.asked(earlier);
        // Holds the answers to the first word so that it arrives after the second word's answer.
        AppRun.hold(earlier);
        try {
            box.setText("星");
            // Waits until the held request has reached the server, which fixes the order of the
            // two requests.
            AppRun.waitUntil(() -> AppRun.asked(earlier) > asked);
            box.setText("猫");
            AppRun.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        } finally {
            // Releasing in finally keeps a failed wait from leaving answers held for later tests;
            // the late answer is delivered here.
            AppRun.release(200);
        }
        // Lets the late answer reach the app before checking that the list still shows only the
        // later word's book.
        AppRun.runFor(500);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("我和猫 & 合租屋", ((TextView) AppRun.row(list, 0).findViewById(R.id.book_name)).getText().toString());
    }
}
