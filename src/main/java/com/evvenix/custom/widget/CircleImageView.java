/*
 * Draws the image into an offscreen layer, then erases everything outside the circle, so rounding
 * works for any drawable and scale type.
 */
package com.evvenix.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cropped to the largest circle its content area holds, however
 * the picture was set.
 */
public class CircleImageView extends ImageView {

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mOutside = new Path();

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // DST_OUT clears the layer wherever the mask path paints, leaving the rest of the picture.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No drawable, nothing to crop: the layer and mask are skipped.
        if (getDrawable() == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        mOutside.rewind();
        // Inverse fill makes the path cover everything but the circle, so only the outside is
        // erased.
        mOutside.setFillType(Path.FillType.INVERSE_WINDING);
        // Example: a 100 by 80 view with padding 10 on each side has an 80 by 60 content area,
        // circle center (50, 40) and radius 30.
        mOutside.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, Path.Direction.CW);
        // The picture is drawn into a layer, then everything outside the circle is cleared.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.drawPath(mOutside, mMaskPaint);
        canvas.restoreToCount(layer);
    }
}
