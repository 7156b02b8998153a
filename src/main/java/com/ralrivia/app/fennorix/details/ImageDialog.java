/*
 * Shows a list of image strings in a title-less dialog as a horizontal, swipeable strip backed by
 * ImageAdapter.
 */
package com.ralrivia.app.fennorix.details;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Window;

import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.adapters.ImageAdapter;

import java.util.List;

public class ImageDialog extends Dialog {

    RecyclerView recyclerView;

    /**
     * Handed unchanged to ImageAdapter in onCreate.
     */
    List<String> images;

    public ImageDialog(@NonNull Context context, List<String> images) {
        super(context);
        this.images = images;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_dialog);

        recyclerView = findViewById(R.id.imageRecyclerView);
        // Horizontal and not reversed, so the first image sits at the start edge.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The snap helper settles a fling with the nearest image centered rather than stopping
        // between two images.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        ImageAdapter adapter = new ImageAdapter(getContext(), images);
        recyclerView.setAdapter(adapter);
    }
}
