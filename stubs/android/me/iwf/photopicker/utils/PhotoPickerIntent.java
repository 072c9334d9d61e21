package me.iwf.photopicker.utils;

import android.content.Context;
import android.content.Intent;

import me.iwf.photopicker.PhotoPickerActivity;

/**
 * Stand-in for PhotoPickerIntent of the outside library me.iwf.photopicker, written from its
 * callers: an explicit intent for {@link PhotoPickerActivity} carrying its options.
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    /** Most photos the user may tick. */
    public void setPhotoCount(int photoCount) {
        putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, photoCount);
    }

    /** Kept for the caller; the stand-in has no camera entry. */
    public void setShowCamera(boolean showCamera) {
    }

    /** Whether GIF files are listed too. */
    public void setShowGif(boolean showGif) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_GIF, showGif);
    }
}
