/*
 * Declares bitmap pool operations: building keys from size and config, sizing, fetching,
 * returning, and taking any bitmap.
 */
package image.pool;

import android.graphics.Bitmap;

interface BitmapPoolApi {
    String getKey(int width, int height, Bitmap.Config config);

    String getKeyFor(Bitmap image);

    int getSizeOf(Bitmap image);

    Bitmap getBitmap(int width, int height, Bitmap.Config config);

    void putBitmap(Bitmap image);

    Bitmap acquireAny();
}
