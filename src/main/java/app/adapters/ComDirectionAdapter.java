/*
 * Array adapter for Mobi_ComDirection items whose filter never narrows the list: filtering hands
 * back null results and publishing does nothing, so the shown items stay as they are whatever text
 * is typed.
 */
package app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.mirabex.al_classes.types.Mobi_ComDirection;

import java.util.List;

public class ComDirectionAdapter extends ArrayAdapter<Mobi_ComDirection> {
    public ComDirectionAdapter(Context context, int textViewResourceId, List<Mobi_ComDirection> objects) {
        super(context, textViewResourceId, objects);
        Mobi_ComDirection direction = new Mobi_ComDirection();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new stateless Filter, so callers never share filtering state.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                return null;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            }
        };
    }
}
