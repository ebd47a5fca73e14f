package photos;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.mirabex.R;

/**
 * Spaces the cells of a grid of thumbnails: each cell gets half of thumbnail_padding on every
 * side, so two neighbours are thumbnail_padding apart.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public SpacingItemDecoration(Context context) {
        halfSpacing = (int) (context.getResources().getDimension(R.dimen.thumbnail_padding) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
