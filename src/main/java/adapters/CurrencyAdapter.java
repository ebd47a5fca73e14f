package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.mirabex.al_classes.types.URefsCurrency;

import java.util.List;

/**
 * Lists currencies (shown by their short name) in a dropdown, like ComDirectionAdapter does for
 * directions.
 */
public class CurrencyAdapter extends ArrayAdapter<URefsCurrency> {
    public CurrencyAdapter(Context context, int textViewResourceId, List<URefsCurrency> objects) {
        super(context, textViewResourceId, objects);
    }

    /**
     * Text typed into an attached view never narrows the listed currencies.
     */
    @Override
    public Filter getFilter() {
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
