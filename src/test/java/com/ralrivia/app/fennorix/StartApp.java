/*
 * Runs the app once on a fixed 360x640 dp xhdpi screen, with native graphics so drawing produces
 * real pixels. After AppHost starts the main screen and lets it settle, the run reads everything
 * from the live views: the toolbar title, the selected bottom tab, the markers on the map AppHost
 * finds, and each list found by walking the decor view. It then renders that same decor view to a
 * PNG.
 */
package com.ralrivia.app.fennorix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (excluded from the test run): starts the backend replacement, launches
 * the app from its launcher in its host, prints what the main screen shows and writes
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = AppHost.start();
        AppHost.settle(1500);
        // Prints null when the fennorix.server system property is unset.
        System.out.println("server: " + System.getProperty("fennorix.server"));
        System.out.println("screen: " + main.getClass().getSimpleName());
        System.out.println("title: " + ((TextView) main.findViewById(R.id.titleToolbar)).getText());
        printTab(main);
        for (Marker marker : AppHost.map(main).getMarkers()) System.out.println("map marker: " + marker.getTitle());
        printLists(main.getWindow().getDecorView());
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the settle step must have run layout
        // first; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTab(MainActivity main) {
        com.ralrivia.app.fennorix.utilities.FontedBottomBar bar = main.findViewById(R.id.bottom_navigation);
        // Prints the title of the item the bar currently has selected.
        System.out.println("tab: " + bar.getItem(bar.getCurrentItem()).getTitle(main));
    }

    @SuppressWarnings("unchecked")
    private static void printLists(View view) {
        if (view.getClass() == RecyclerView.class) { // the app's lists, not the drawer's own
            RecyclerView list = (RecyclerView) view;
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
            // A list with no adapter is reported with 0 items.
            int count = adapter == null ? 0 : adapter.getItemCount();
            System.out.println("list " + view.getResources().getResourceEntryName(view.getId()) + ": " + count + " items");
            for (int i = 0; i < count; i++) {
                // A fresh holder is created and bound for each position, so items scrolled off
                // screen are printed as well.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                System.out.println("  - " + texts(holder.itemView));
            }
        } else if (view instanceof ViewGroup) {
            // Other containers are searched depth-first, so lists nested at any depth are found.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printLists(((ViewGroup) view).getChildAt(i));
        }
    }

    private static String texts(View view) {
        // A TextView returns its own text even when empty; the caller skips empty results.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                // Non-empty texts are joined in child order, so children "A", "" and "B" give "A |
                // B".
                if (!text.isEmpty()) all.append(all.length() > 0 ? " | " : "").append(text);
            }
        }
        return all.toString();
    }
}
