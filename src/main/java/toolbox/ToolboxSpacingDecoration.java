/*
 * Adds a gap of toolbox_items_spacing pixels to the left of every toolbox row except the one at
 * adapter position 0, and leaves all other sides at zero.
 */
package toolbox;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.mirabex.R;

public class ToolboxSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public ToolboxSpacingDecoration(Context context) {
        // getDimension yields pixels as a float and the cast truncates it, so 7.5 px becomes 7.
        spacing = (int)context.getResources().getDimension(R.dimen.toolbox_items_spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getChildCount();

        outRect.bottom = 0;
        outRect.top = 0;
        outRect.right = 0;
        outRect.left = 0;


        if (position != 0) {
            outRect.left = spacing;
        }
    }
}
