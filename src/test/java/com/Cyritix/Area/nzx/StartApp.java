package com.Cyritix.Area.nzx;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start (README): starts the market stand-in, launches MainActivity as the platform would,
 * lets the first quotes arrive, prints what the main list shows and saves a picture of the screen
 * as target/main-screen.png. It asserts nothing, and the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.market();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.main_list_view);
        try {
            AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        } catch (AssertionError e) {
            System.out.println("No quotes arrived: " + e.getMessage());
        }
        System.out.println("Status: " + ((TextView) activity.findViewById(R.id.main_quote_delayed)).getText());
        int[] columns = {R.id.quote_stock_code, R.id.quote_stock_code_suffix, R.id.quote_company_name,
                R.id.quote_last_traded, R.id.quote_changed, R.id.quote_changed_percent, R.id.quote_volume};
        List<String> codes = AppDriver.column(activity, R.id.main_list_view, columns[0]);
        for (int row = 0; row < codes.size(); row++) {
            StringBuilder line = new StringBuilder();
            for (int id : columns) {
                line.append(AppDriver.column(activity, R.id.main_list_view, id).get(row)).append(id == columns[0] ? "" : "  ");
            }
            System.out.println(line.toString().trim());
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // The key-index strip fades in: MainActivity's layout animation starts when the strip is
        // next drawn. Robolectric draws no frames (a view's drawing time stays 0), so a view
        // animation stays at its first frame, where the strip is clear. The first draw starts the
        // fade; the picture is drawn as it ends (1.2 s a line, 0.3 s apart).
        screen.draw(new Canvas(picture));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        ViewGroup strip = activity.findViewById(R.id.toolbar_keydata);
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).clearAnimation();
        }
        AppDriver.layout(activity);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/main-screen.png");
    }
}
