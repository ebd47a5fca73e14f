/*
 * Scales its drawable to fit the view with ScaleToFit.START, keeping the aspect ratio, then shifts
 * it down so the image's bottom edge sits on the view's bottom edge. The matrix is rebuilt on
 * every size change.
 */
package com.mirabex.mirabex.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BottomImageView
        extends AppCompatImageView
{
    public BottomImageView(Context context, AttributeSet attrs) {

        super(context, attrs, 0);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        android.graphics.drawable.Drawable d = getDrawable();

        if (d != null) {

            Matrix m = new Matrix();
            m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.START);

            float dataBottomPoint[] = {0, d.getIntrinsicHeight()};
            m.mapPoints(dataBottomPoint);

            // For example, a 100×50 image in a 200×200 view scales by 2 to 200×100, its bottom
            // maps to y=100, and it moves down by 100.
            m.postTranslate(0, h - dataBottomPoint[1]);

            setImageMatrix(m);
        }
    }
}
