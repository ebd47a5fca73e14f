/*
 * Binds a payment record into a list row driven by metadata fields. Each named field is read by
 * reflection, and the child view at the same index in the fields container is updated. Two fields
 * get special views instead of plain text: the sent flag toggles a view's visibility, and the
 * payment type picks an icon. The title shows the company name and can be hidden after binding.
 */
package app.payments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Mobi_Payments;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.debts.Payment;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PaymentViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private ViewGroup fieldsContainer;
    private ArrayList<MetaField> fields;
    DecimalFormat amountFormat = new DecimalFormat("#.##");

    public PaymentViewHolder(View v, ArrayList<MetaField> fields) {
        super(v);
        v.setTag(this);
        this.fields = fields;
        titleView = v.findViewById(R.id.compView);
        fieldsContainer = v.findViewById(R.id.fieldsLayout);
    }

    public void bind(Payment item) {
        titleView.setText(null);
        if (item != null) {
            titleView.setText(item.Comp_Name);
            int i = 0;
            for (MetaField f : fields) {
                try {
                    // The child is kept as a plain View because it may be an indicator, an
                    // ImageView or a TextView, depending on which field is handled below.
                    View fv = (View) fieldsContainer.getChildAt(i);

                    // The currency is shown by its short name instead of its id
                    String fName = f.name;
                    if (fName.equals("Currency_Id"))
                        fName = "Currency_ShortName";

                    // Read the value of the field named by the metadata via reflection
                    Field field = item.getClass().getField(fName);
                    Object objVal = field.get(item);
                    if (f.name.equals("isSent"))
                    {
                        if ((Boolean)objVal){
                            fv.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE, unlike GONE, still takes up layout space, so hiding the
                            // indicator does not collapse its slot in the row.
                            fv.setVisibility(View.INVISIBLE);
                        }
                    } else if (f.name.equals("PaymentType_Id")){
                        // Cash payments get the payments icon and every other payment type gets
                        // the credit card icon. The type is read from the typed field, not from
                        // objVal.
                        if (item.PaymentType_Id == Mobi_Payments.PaymentType.Cash){
                            ((ImageView) fv).setImageDrawable(
                                    VectorDrawableCompat.create(fv.getContext().getResources(), R.drawable.ic_outline_payments_24, null));
                        } else {
                            ((ImageView) fv).setImageDrawable(
                                    VectorDrawableCompat.create(fv.getContext().getResources(), R.drawable.ic_outline_credit_card_24, null));
                        }
                    } else {
                        TextView vt = (TextView) fv;
                        vt.setMaxLines(3);

                        if (objVal == null)
                            vt.setText(null);
                        else if (objVal instanceof String)
                            vt.setText(objVal.toString());
                        else if (objVal instanceof Integer || objVal instanceof Long) {
                            // Integers and longs are printed in full. Doubles go through the
                            // format with at most two fraction digits, so 1500.0 shows as 1500.
                            vt.setText(String.valueOf(objVal));
                        } else if (objVal instanceof Double)
                            vt.setText(amountFormat.format(objVal));
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // The index is incremented even after a caught exception, so each metadata field
                // stays paired with its own child view.
                i++;
            }
        }
    }

    public void bindWithTitleVisibility(Payment item, boolean hideTitle) {
        bind(item);
        if (hideTitle)
            titleView.setVisibility(View.GONE);
        else
            titleView.setVisibility(View.VISIBLE);
    }
}
