/*
 * Generic array adapter for any item type whose filter leaves the shown items untouched, because
 * neither filter step reads its input or changes the adapter's data.
 */
package app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.List;

public class GenericFilterAdapter<T> extends ArrayAdapter<T> {

    public GenericFilterAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    /**
     * Filter that performs no filtering.
     *
     * @return A filter
     */
    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Returning null passes no FilterResults on, and publishResults ignores both of
                // its arguments anyway.
                return null;

            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            }

        };
    }
}
