package com.brivirix.yxnovle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app from the manifest's launcher against the stand-in,
 * prints the shelf's titles and saves the screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = null;
        while (next == null) {
            System.out.println(((TextView) splash.findViewById(R.id.tv_skip)).getText());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(splash).getNextStartedActivity();
        }
        NovelMainActivity main = Robolectric.buildActivity(NovelMainActivity.class, next).setup().get();
        RecyclerView shelf = main.findViewById(R.id.bookshelve_recyclerviw);
        AppRun.waitUntil(() -> AppRun.requests().contains("/cover/")
                && ((RecyclerView.LayoutParams) shelf.getChildAt(0).getLayoutParams()).getViewAdapterPosition() == 0
                && shelf.getAdapter().getItemViewType(0) == 0);
        AppRun.runFor(2000);

        System.out.println("Shelf:");
        for (int i = 0; i < shelf.getChildCount(); i++) {
            TextView title = shelf.getChildAt(i).findViewById(R.id.bookshelt_item_title);
            if (title != null && title.length() > 0) {
                System.out.println("  " + title.getText());
            }
        }
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/start-screen.png");
    }
}
