/*
 * Lays out photo thumbnails from file paths in rows of three, plus one trailing add cell, and
 * rebuilds every child whenever the path list changes. setPaths copies the list and calls refresh,
 * which groups the cells into horizontal rows. Thumbnails are decoded at a reduced sample size
 * close to the cell size. Tapping the add cell only notifies the listener; the photos change only
 * when a caller passes new paths.
 */
package com.calriria.mall.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the chosen photos as thumbnails, three to a row, followed by an add cell. The add cell
 * calls {@link OnPreviewListener#onPick()}.
 */
public class AddPicLayout extends LinearLayout {

    private static final int COLUMNS = 3;

    private final List<String> mPaths = new ArrayList<>();
    private OnPreviewListener mListener;
    private final int mCellSize;
    private final int mSpacing;

    public AddPicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        // Cell and gap sizes are dp converted to pixels: at density 2 a cell is 160px and the gap
        // is 16px.
        mCellSize = (int) (80 * density);
        mSpacing = (int) (8 * density);
        // Called here so the empty layout already shows the add cell before any paths are set.
        refresh();
    }

    public void setOnPreviewListener(OnPreviewListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the shown photos. The list is copied, callers may reuse theirs.
     */
    public void setPaths(List<String> paths) {
        mPaths.clear();
        if (paths != null) {
            mPaths.addAll(paths);
        }
        refresh();
    }

    private void refresh() {
        removeAllViews();
        LinearLayout row = null;
        // The loop runs one step past the last path so the add cell is always placed: with 3
        // paths, i runs from 0 to 3 and the add cell opens a second row.
        for (int i = 0; i <= mPaths.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row);
            }
            View cell = i < mPaths.size() ? createThumbnail(mPaths.get(i)) : createAddCell();
            LayoutParams lp = new LayoutParams(mCellSize, mCellSize);
            // Only right and bottom margins are set, so the last cell of a row and the last row
            // also carry a trailing gap.
            lp.setMargins(0, 0, mSpacing, mSpacing);
            row.addView(cell, lp);
        }
    }

    private View createThumbnail(String path) {
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setBackgroundColor(Color.LTGRAY);
        Bitmap bitmap = decodeThumbnail(path);
        // A null bitmap leaves the cell showing only its light gray background.
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        }
        return iv;
    }

    private View createAddCell() {
        TextView add = new TextView(getContext());
        add.setText("+");
        add.setTextSize(32);
        add.setTextColor(Color.DKGRAY);
        add.setGravity(Gravity.CENTER);
        add.setBackgroundColor(Color.LTGRAY);
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPick();
                }
            }
        });
        return add;
    }

    /**
     * Decodes the file scaled down to about the cell size; null if it is not an image.
     */
    private Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // If the file cannot be decoded, the bounds stay at -1, the loop below is skipped and the
        // second decode returns null.
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while one more halving still leaves both sides at least one cell
        // wide. For a 4000x3000 image with 160px cells, the sample stops at 16 (about 250x187),
        // because 32 would give a height of 93.
        while (opts.outWidth / (sample * 2) >= mCellSize && opts.outHeight / (sample * 2) >= mCellSize) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
