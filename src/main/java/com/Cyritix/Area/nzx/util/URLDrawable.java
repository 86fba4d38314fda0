package com.Cyritix.Area.nzx.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The placeholder that URLImageParser hands to Html.fromHtml. It draws nothing until the loaded
 * image is set in drawable, then draws that image.
 */
public class URLDrawable extends BitmapDrawable {
    Drawable drawable;

    public URLDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }
}
