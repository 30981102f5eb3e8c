package com.calbevik.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.calbevik.common.R;

/**
 * An ImageView clipped to a circle, or to a rounded rectangle when roundRadius is set.
 */
public class CircleImage extends AppCompatImageView {
    private float roundRadius;
    private final Path path = new Path();

    public CircleImage(Context context) {
        this(context, null);
    }

    public CircleImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImage);
        roundRadius = a.getDimension(R.styleable.CircleImage_roundRadius, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        path.reset();
        if (roundRadius > 0) {
            path.addRoundRect(0, 0, w, h, roundRadius, roundRadius, Path.Direction.CW);
        } else {
            path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        }
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
