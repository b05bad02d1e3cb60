/*
 * An ImageView that draws its image smoothed and anti-aliased by putting a shared draw filter on
 * the canvas only while the standard image drawing runs.
 */
package com.qihoo360.smartkey.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HighQualitityImageView extends ImageView {

    public HighQualitityImageView(Context context) {
        super(context);
    }

    public HighQualitityImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears no paint flags and adds anti-aliasing and bitmap filtering to every paint drawn while
     * set.
     */
    public static final PaintFlagsDrawFilter highQualityDrawFilter = new PaintFlagsDrawFilter(
            0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(highQualityDrawFilter);
        super.onDraw(canvas);
        // Clearing the filter keeps it from affecting later drawing on the same canvas.
        canvas.setDrawFilter(null);
    }
}
