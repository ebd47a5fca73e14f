/*
 * Draws the home icon with a circular badge holding short text and caches each result by its text,
 * so repeated requests return the same Bitmap object. getTextPaint must be called at least once
 * before getBadgeBitmap, because getBadgeBitmap uses the shared Paint without creating it.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;

import java.util.HashMap;

public class BadgeBitmaps {
    /**
     * The cache has no size limit and is keyed by badge text. A null key is allowed and holds the
     * icon with an empty badge.
     */
    private static HashMap<String, Bitmap> badgeCache = new HashMap<>(25);
    private static Paint textPaint = null;

    public static Bitmap getBadgeBitmap(String badgeText) {
        if (badgeCache.containsKey(badgeText)) {
            return badgeCache.get(badgeText);
        }
        Drawable homeIcon = ALApp.getInstance().getResources().getDrawable(R.drawable.home_20);
        Canvas c = new Canvas();
        Bitmap bitmap =
                Bitmap.createBitmap(homeIcon.getIntrinsicWidth(), homeIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        c.setBitmap(bitmap);
        homeIcon.setBounds(0, 0, homeIcon.getIntrinsicWidth(), homeIcon.getIntrinsicHeight());
        homeIcon.draw(c);
        // Text of two or more characters gets a circle of radius 13 and starts at x=2. One
        // character or an empty string gets radius 10 and starts at x=8. The colour is switched on
        // the shared Paint, which stays red afterwards.
        if (badgeText!=null && badgeText.length() > 1) {
            textPaint.setColor(Color.WHITE);
            c.drawCircle(14, 14, 13, textPaint);
            textPaint.setColor(Color.RED);
            c.drawText(badgeText, 2, 22, textPaint);
        } else {
            textPaint.setColor(Color.WHITE);
            c.drawCircle(14, 14, 10, textPaint);
            textPaint.setColor(Color.RED);
            if (badgeText != null) {
                c.drawText(badgeText, 8, 22, textPaint);
            }
        }
        badgeCache.put(badgeText, bitmap);
        return bitmap;
    }

    public static Paint getTextPaint() {
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(22);
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        }
        return textPaint;
    }
}
