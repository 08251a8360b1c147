/*
 * Opens RecommendSearchActivity as a ranking for a topid string and checks its list. The list must
 * start with an ad row of view type 0, followed by the server's books for that topid, and a tap
 * must open the detail screen with the tapped book. An unknown topid must leave the ad row alone.
 */
package com.brivirix.yxnovle;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brivirix.yxnovle.beans.BookInfoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Test
    public void rankingShowsTheAdThenTheGenresBooksAndOpensOne() {
        Activity ranking = open("2");
        assertEquals("推荐", ((TextView) ranking.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = ranking.findViewById(R.id.recommend_recyclerviw);
        // Four rows: the ad and three books for topid 2.
        AppRun.waitUntil(() -> list.getAdapter().getItemCount() == 4 && list.getAdapter().getItemViewType(0) == 0);
        String[] names = {"都市最强医生", "我和猫 & 合租屋", "重回十八岁"};
        for (int i = 0; i < names.length; i++) {
            // Book rows start at position 1 because the ad takes position 0.
            assertEquals(names[i], ((TextView) AppRun.row(list, i + 1).findViewById(R.id.book_name)).getText().toString());
        }
        // Row 2 is the second book, whose id 202 the detail intent must carry inside a serialised
        // BookInfoItem.
        AppRun.row(list, 2).performClick();
        Intent detail = shadowOf(ranking).getNextStartedActivity();
        assertEquals(202, ((BookInfoItem) detail.getSerializableExtra(BookDetaileActivity.BOOK_ID_TAG)).getId());
    }

    @Test
    public void anUnknownRankingLeavesOnlyTheAdRow() {
        Activity ranking = open("99");
        RecyclerView list = ranking.findViewById(R.id.recommend_recyclerviw);
        // Waits until the request has been made and the list is non-empty, then runs longer so a
        // late book answer would still show.
        AppRun.waitUntil(() -> AppRun.requests().contains("/KDYD/top?topid=99") && list.getAdapter().getItemCount() > 0);
        AppRun.runFor(500);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, list.getAdapter().getItemViewType(0));
    }

    private static Activity open(String topid) {
        return AppRun.open(RecommendSearchActivity.class, host -> RecommendSearchActivity.startRecommendActivity(host, topid)).get();
    }
}
