/*
 * Binds a debt record into a list row whose columns are described by metadata fields. Each field
 * is read from the record by name through reflection. Its value is written into the child view at
 * the same position in the fields container, so the container's children must line up one to one
 * with the field list. The title shows the company name, and the caller can hide it after binding.
 */
package app.payments;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.debts.DebtsPayments;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class DebtsViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private ViewGroup fieldsContainer;
    private ArrayList<MetaField> fields;
    /**
     * The pattern keeps at most two fraction digits and drops trailing zeros, so 12.5 shows as
     * 12.5 and 3.456 shows as 3.46.
     */
    DecimalFormat amountFormat = new DecimalFormat("#.##");

    public DebtsViewHolder(View v, ArrayList<MetaField> fields) {
        super(v);
        v.setTag(this);
        this.fields = fields;
        titleView = v.findViewById(R.id.compView);
        fieldsContainer = v.findViewById(R.id.fieldsLayout);
    }

    public void bind(DebtsPayments item) {
        // The title is cleared first, so a null item leaves an empty title instead of the text
        // from the row this holder showed before.
        titleView.setText(null);
        if (item != null) {
            titleView.setText(item.Comp_Name);
            int i = 0;
            for (MetaField f : fields) {
                try {
                    TextView fv = (TextView) fieldsContainer.getChildAt(i);

                    // The currency is shown by its short name instead of its id
                    String fName = f.name;
                    if (fName.equals("Currency_Id"))
                        fName = "Currency_ShortName";

                    // Read the value of the field named by the metadata via reflection
                    Field field = item.getClass().getField(fName);
                    Object objVal = field.get(item);
                    fv.setMaxLines(3);
                    if (objVal == null)
                        fv.setText(null);
                    else if (objVal instanceof String)
                        fv.setText(objVal.toString());
                    else if (objVal instanceof Integer || objVal instanceof Long) {
                        fv.setText(String.valueOf(objVal));
                    } else if (objVal instanceof Double)
                        fv.setText(amountFormat.format(objVal));

                    if (f.name.equals("Debt")) {
                        fv.setTypeface(fv.getTypeface(), Typeface.BOLD);
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // The index is advanced outside the try, so a missing field still moves on to the
                // next child view and the columns stay aligned.
                i++;
            }
        }
    }

    public void bindWithTitleVisibility(DebtsPayments item, boolean hideTitle) {
        bind(item);
        if (hideTitle)
            titleView.setVisibility(View.GONE);
        else
            titleView.setVisibility(View.VISIBLE);
    }
}
