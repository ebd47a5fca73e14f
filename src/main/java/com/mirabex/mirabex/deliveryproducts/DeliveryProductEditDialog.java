/*
 * Shows an edit form for one delivery product's quantities and its issued flag. newInstance packs
 * the product and its route, position and comp ids into the arguments bundle, and onCreate reads
 * them back together with the field metadata. onCreateDialog inflates the layout; bindViews sets
 * captions and shows or hides the new-quantity rows from that metadata, then fillFields copies the
 * product's values into the inputs. On save, all six inputs are parsed and written into the same
 * product object, which is passed with the unchanged ids and isNew flag to the SaveListener found
 * in onAttach or given through setListener.
 */
package com.mirabex.mirabex.deliveryproducts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import java.util.ArrayList;

public class DeliveryProductEditDialog extends DialogFragment {

    private static final String TAG = DeliveryProductEditDialog.class.getSimpleName();

    /**
     * routeId, posIdent, compId and isNew are not read by this dialog; they are only handed back
     * unchanged in onSave.
     */
    private int routeId;
    private int posIdent;
    private int compId;
    private boolean isNew;
    /**
     * May stay null when neither the activity nor the parent fragment implements SaveListener and
     * setListener was not called; saving then updates the product but notifies no one.
     */
    private SaveListener listener;

    private DeliveryProduct product;
    /**
     * Filled in onCreate, which runs before onCreateDialog in the DialogFragment lifecycle, so it
     * is ready when bindViews loops over it.
     */
    private ArrayList<MetaField> fields;

    EditText qtyEdit;
    EditText qtyVEdit;
    EditText qtyWEdit;
    EditText newQtyEdit;
    EditText newQtyVEdit;
    EditText newQtyWEdit;

    TextView productName;
    CheckBox issuedBox;
    TextView qtyLabel;
    TextView qtyVLabel;
    TextView qtyWLabel;
    TextView newQtyLabel;
    TextView newQtyVLabel;
    TextView newQtyWLabel;

    View newQtyRow;
    View newQtyVRow;
    View newQtyWRow;

    /**
     * Requires bindViews to have run, since it writes into the bound views. A null product leaves
     * every view at its layout default. INVISIBLE rather than GONE keeps the name's space, so the
     * layout does not shift.
     */
    private void fillFields() {
        if (product != null) {
            if (!TextUtils.isEmpty(product.Product_Name)) {
                productName.setVisibility(View.VISIBLE);
                productName.setText(product.Product_Name);
            } else
                productName.setVisibility(View.INVISIBLE);
            issuedBox.setChecked(product.Is_Issued);
            // String.valueOf on a double always gives a decimal form such as "5.0", which
            // Double.valueOf on save parses back to the same number.
            qtyEdit.setText(String.valueOf(product.Qty));
            newQtyEdit.setText(String.valueOf(product.New_Qty));
            qtyVEdit.setText(String.valueOf(product.QtyV));
            newQtyVEdit.setText(String.valueOf(product.New_QtyV));
            qtyWEdit.setText(String.valueOf(product.QtyW));
            newQtyWEdit.setText(String.valueOf(product.New_QtyW));
        }
    }

    /**
     * Only the three new-quantity rows can be hidden; the Qty, QtyV and QtyW rows only get their
     * captions. A field with edited == 0 hides its row with GONE. Any row whose name is absent
     * from the metadata keeps its layout visibility and caption.
     */
    private void bindViews(View v) {
        productName = v.findViewById(R.id.tvProdName);
        issuedBox = v.findViewById(R.id.cbIssued);

        qtyLabel = v.findViewById(R.id.labelQty);
        qtyVLabel = v.findViewById(R.id.labelQtyV);
        qtyWLabel = v.findViewById(R.id.labelQtyW);
        newQtyLabel = v.findViewById(R.id.labelNewQty);
        newQtyVLabel = v.findViewById(R.id.labelNewQtyV);
        newQtyWLabel = v.findViewById(R.id.labelNewQtyW);

        qtyEdit = v.findViewById(R.id.etQty);
        // Selecting all on focus makes the first keystroke replace the shown number instead of
        // appending to it.
        qtyEdit.setSelectAllOnFocus(true);
        qtyVEdit = v.findViewById(R.id.etQtyV);
        qtyVEdit.setSelectAllOnFocus(true);
        qtyWEdit = v.findViewById(R.id.etQtyW);
        qtyWEdit.setSelectAllOnFocus(true);

        newQtyEdit = v.findViewById(R.id.etNewQty);
        newQtyEdit.setSelectAllOnFocus(true);
        newQtyVEdit = v.findViewById(R.id.etNewQtyV);
        newQtyVEdit.setSelectAllOnFocus(true);
        newQtyWEdit = v.findViewById(R.id.etNewQtyW);
        newQtyWEdit.setSelectAllOnFocus(true);

        newQtyRow = v.findViewById(R.id.layout1);
        newQtyVRow = v.findViewById(R.id.layout2);
        newQtyWRow = v.findViewById(R.id.layout3);

        for (MetaField metaField : fields) {
            int vis = metaField.edited == 0 ? View.GONE : View.VISIBLE;
            Log.d(TAG, metaField.name + " - " + metaField.caption + ", edited=" + metaField.edited);
            switch (metaField.name) {
                case "Qty":
                    qtyLabel.setText(metaField.caption);
                    break;
                case "QtyV":
                    qtyVLabel.setText(metaField.caption);
                    break;
                case "QtyW":
                    qtyWLabel.setText(metaField.caption);
                    break;
                case "New_Qty":
                    newQtyRow.setVisibility(vis);
                    newQtyLabel.setText(metaField.caption);
                    break;
                case "New_QtyV":
                    newQtyVRow.setVisibility(vis);
                    newQtyVLabel.setText(metaField.caption);
                    break;
                case "New_QtyW":
                    newQtyWRow.setVisibility(vis);
                    newQtyWLabel.setText(metaField.caption);
                    break;
            }
        }
    }

    /**
     * Values go into the fragment arguments so that onCreate can read them again when the system
     * recreates the fragment. The product must be Parcelable for putParcelable.
     */
    public static DeliveryProductEditDialog newInstance(int routeId, int posIdent, int compId,
                                                        DeliveryProduct product, boolean isNew) {
        DeliveryProductEditDialog fragment = new DeliveryProductEditDialog();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_PRODUCT", product);
        args.putInt("EXTRA_ROUTE_ID", routeId);
        args.putInt("EXTRA_POS_IDENT", posIdent);
        args.putInt("EXTRA_COMP_ID", compId);
        args.putBoolean("EXTRA_IS_NEW", isNew);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any view in the dialog's window would give the needed token; newQtyWEdit is used, so
     * bindViews must have run first.
     */
    public void hideKeyboard(Context context) {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(newQtyWEdit.getWindowToken(), 0);
    }

    /**
     * The host activity is checked before the parent fragment. If neither implements SaveListener,
     * a listener set earlier through setListener is kept.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SaveListener)
            setListener((SaveListener) context);
        else if (getParentFragment() != null && getParentFragment() instanceof SaveListener)
            setListener((SaveListener) getParentFragment());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a check, so the fragment must be created through
        // newInstance or with an equivalent bundle.
        fields = new ArrayList<>(ORM.getMDMap("10105").values());
        product = getArguments().getParcelable("EXTRA_PRODUCT");
        routeId = getArguments().getInt("EXTRA_ROUTE_ID");
        posIdent = getArguments().getInt("EXTRA_POS_IDENT");
        compId = getArguments().getInt("EXTRA_COMP_ID");
        isNew = getArguments().getBoolean("EXTRA_IS_NEW");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A null parent is passed because the AlertDialog supplies the container once setView is
        // called.
        View view = inflater.inflate(R.layout.delivery_product_dialog, null);
        bindViews(view);
        fillFields();

        builder.setTitle("Редактирование")
                // Add action buttons
                .setNegativeButton(getResources().getString(R.string.dlg_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                hideKeyboard(getContext());
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // All six values are parsed before any of them is assigned, so one bad
                        // input leaves the whole product untouched.
                        double qty, newQty, qtyV, newQtyV, qtyW, newQtyW;
                        try {
                            // An empty field counts as 0. Text Double.valueOf cannot read, such as
                            // "1,5", throws NumberFormatException and ends up in the catch below.
                            qty = TextUtils.isEmpty(qtyEdit.getText()) ? 0 :
                                    Double.valueOf(qtyEdit.getText().toString());
                            newQty = TextUtils.isEmpty(newQtyEdit.getText()) ? 0 :
                                    Double.valueOf(newQtyEdit.getText().toString());
                            qtyV = TextUtils.isEmpty(qtyVEdit.getText()) ? 0 :
                                    Double.valueOf(qtyVEdit.getText().toString());
                            newQtyV = TextUtils.isEmpty(newQtyVEdit.getText()) ? 0 :
                                    Double.valueOf(newQtyVEdit.getText().toString());
                            qtyW = TextUtils.isEmpty(qtyWEdit.getText()) ? 0 :
                                    Double.valueOf(qtyWEdit.getText().toString());
                            newQtyW = TextUtils.isEmpty(newQtyWEdit.getText()) ? 0 :
                                    Double.valueOf(newQtyWEdit.getText().toString());
                        } catch (NumberFormatException e) {
                            // On a parse failure the method returns without writing the product or
                            // calling the listener; the AlertDialog still closes after its button
                            // handler returns.
                            Log.w(TAG, "Invalid quantity input", e);
                            hideKeyboard(getContext());
                            return;
                        }

                        // The edits go into the product object held by this dialog, and the
                        // listener receives that same object.
                        product.Qty = qty;
                        product.New_Qty = newQty;
                        product.QtyV = qtyV;
                        product.New_QtyV = newQtyV;
                        product.QtyW = qtyW;
                        product.New_QtyW = newQtyW;
                        product.Is_Issued = issuedBox.isChecked();

                        // The keyboard is hidden before the callback so it does not stay up over
                        // whatever the listener shows next.
                        hideKeyboard(getContext());
                        if (listener != null)
                            listener.onSave(routeId, posIdent, compId, product, isNew);
                    }
                });
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // Requests the soft keyboard each time the dialog resumes, so the numeric fields can be
        // typed into at once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    public interface SaveListener {
        /**
         * isNew tells the receiver whether the product is to be added rather than updated.
         */
        void onSave(int routeId, int posIdent, int compId, DeliveryProduct product, boolean isNew);
    }
}
