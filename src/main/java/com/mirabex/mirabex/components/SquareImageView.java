/*
 * Image view measured as a square: the width spec is passed for both dimensions, so the height
 * follows the width.
 */
package com.mirabex.mirabex.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView
        extends AppCompatImageView
{
    public SquareImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Make a square by using our own width
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
