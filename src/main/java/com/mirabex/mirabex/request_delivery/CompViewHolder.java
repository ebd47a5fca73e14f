/*
 * Displays one delivery-company row in a RecyclerView. The row has a header with the position
 * number, name, address, an optional sort-field line and a checkbox, and below it an expandable
 * list of extra fields read from the item by reflection. The adapter builds each holder with a
 * shared field map, metadata list, sort field and listeners, then calls setSortField and bind for
 * every position. Expanded and checked state live on the bound RequestDeliveryComps object, so
 * they survive rebinding, and the click handlers flip those flags in place. Passing null to bind
 * blanks the row through clearFields.
 */
package com.mirabex.mirabex.request_delivery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.RequestDeliveryComps;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import app.common.AppUtils;

class CompViewHolder extends RecyclerView.ViewHolder {

    /**
     * Fired on a long press of the whole row. It receives the item bound at press time, which is
     * null after a bind with null.
     */
    public interface ItemLongClickListener {
        void onItemLongClick(View view, RequestDeliveryComps comp);
    }

    /**
     * Receives the item's new checked flag after the user taps the checkbox.
     */
    public interface CheckChangeListener {
        void onChecked(boolean isChecked);
    }
    /**
     * Installed once per holder. It reads comp when pressed, so it always reports the row's
     * current item. It returns true (consumed) only when a listener exists; otherwise false lets
     * default long-press handling run.
     */
    View.OnLongClickListener longClickListener;
    private TextView posIdView;
    private TextView compNameView;
    private TextView addressView;
    private ImageView expandIcon;
    private CheckBox checkBox;
    private TextView sortFieldView;
    /**
     * Maps a field name to a reflected field read from the bound item. Only names present here are
     * shown as extra fields or used for the sort line.
     */
    private HashMap<String, Field> fieldMap;
    /**
     * Metadata in display order. bindFields walks it, and setSortField looks captions up in it.
     */
    private ArrayList<MetaField> fieldList;
    private String sortField;
    private String sortCaption;
    private ViewGroup headerView;
    private ViewGroup fieldsContainer;
    private View sortFieldLayout;
    private RequestDeliveryComps comp;
    /**
     * Static, so both drawables are loaded once, from the first holder's context and theme, and
     * every later holder shares them.
     */
    private static Drawable expandMoreIcon;
    private static Drawable expandLessIcon;
    private CheckChangeListener checkListener;
    private ItemLongClickListener itemListener;
    int blueColor = 0;

    public CompViewHolder(View itemView,
                          HashMap<String, Field> fieldMap, ArrayList<MetaField> fieldList,
                          String sortField,
                          CheckChangeListener checkListener,
                          ItemLongClickListener itemListener) {
        super(itemView);

        itemView.setOnLongClickListener(longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (CompViewHolder.this.itemListener != null) {
                    CompViewHolder.this.itemListener.onItemLongClick(view, comp);
                    return true;
                }
                return false;
            }
        });
        posIdView = itemView.findViewById(R.id.posId);
        compNameView = itemView.findViewById(R.id.compName);
        addressView = itemView.findViewById(R.id.compAddress);
        sortFieldView = itemView.findViewById(R.id.sortField);
        expandIcon = itemView.findViewById(R.id.expand);
        checkBox = itemView.findViewById(R.id.checked);
        headerView = itemView.findViewById(R.id.header);
        fieldsContainer = itemView.findViewById(R.id.fields);
        sortFieldLayout = itemView.findViewById(R.id.layout_sortField);
        this.fieldMap = fieldMap;
        this.fieldList = fieldList;
        setSortField(sortField);
        this.checkListener = checkListener;
        this.itemListener = itemListener;
        Context con = itemView.getContext();
        blueColor = con.getResources().getColor(R.color.al_blue);
        if (expandMoreIcon == null) {
            expandMoreIcon = con.getResources().getDrawable(R.drawable.ic_expand_more, con.getTheme());
            expandLessIcon = con.getResources().getDrawable(R.drawable.ic_expand_less, con.getTheme());
        }
    }

    /**
     * Blanks a row bound to null so that no text, extra fields, dimming or header colour from a
     * previous item remains. The checkbox and the expanded state are left as they were.
     */
    private void clearFields() {
        posIdView.setText(null);
        compNameView.setText(null);
        addressView.setText(null);
        sortFieldView.setText(null);
        sortFieldLayout.setVisibility(View.GONE);
        fieldsContainer.removeAllViews();
        headerView.setAlpha(1f);
        headerView.setBackgroundResource(android.R.color.transparent);
    }

    private void setExpanded(boolean expanded) {
        if (expanded) {
            expandIcon.setImageDrawable(expandLessIcon);
            posIdView.setTextColor(ALApp.UiResources.color_al_blue);
            compNameView.setTextColor(ALApp.UiResources.color_al_blue);
            fieldsContainer.setVisibility(View.VISIBLE);
        } else {
            expandIcon.setImageDrawable(expandMoreIcon);
            fieldsContainer.setVisibility(View.GONE);
            posIdView.setTextColor(Color.BLACK);
            compNameView.setTextColor(Color.BLACK);
        }
        // an expanded item must not be recycled
        setIsRecyclable(!expanded);
    }

    /**
     * Header style follows Count_Response. Zero means full opacity, gray only when checked, and a
     * usable checkbox. A positive count means a dimmed gray header, and a negative count a dimmed
     * pale-red one; in both cases the checkbox stays hidden but keeps its space (INVISIBLE).
     */
    private void applyHeaderState(RequestDeliveryComps comp) {
        if (comp.Count_Response == 0) {
            headerView.setAlpha(1f);
            if (comp.isChecked) {
                headerView.setBackgroundResource(R.color.al_gray);
            } else {
                headerView.setBackgroundResource(android.R.color.transparent);
            }
            checkBox.setVisibility(View.VISIBLE);
        } else {
            if (comp.Count_Response > 0) {
                headerView.setBackgroundResource(R.color.al_gray);
                headerView.setAlpha(0.5f);
                checkBox.setVisibility(View.INVISIBLE);
            } else if (comp.Count_Response < 0) {
                headerView.setBackgroundResource(R.color.al_pale_red);
                headerView.setAlpha(0.5f);
                checkBox.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rebuilds the expanded area from scratch on every bind. It adds one TextView per metadata
     * field that is not hidden, exists in fieldMap and is not already shown in the header. Each
     * text reads "caption: value", with an empty value for null.
     */
    private void bindFields(RequestDeliveryComps comp) {
        fieldsContainer.removeAllViews();
        int counter = 0;
        for (MetaField mf : fieldList) {
            String name = mf.name;
            // Fields with the 4 bit of hide set are skipped here; the filter dialog drops the same
            // fields from its sort choices.
            if ((mf.hide & 4) == 4) {
                continue;
            }
            if (!fieldMap.containsKey(name)) {
                continue;
            }
            // Position, name and address are already shown in the header, so they are not repeated
            // below.
            if (name.equals("Pos_Id")) {
                continue;
            }
            if (name.equals("Comp_Name")) {
                continue;
            }
            if (name.equals("Address")) {
                continue;
            }
            Field fld = fieldMap.get(name);
            try {
                Object value = fld.get(comp);
                // Non-empty phone values get a " type:phone" marker appended. The marker is cut
                // off again below, and only its presence decides whether the row becomes a large
                // tappable phone link.
                if (mf.data_type.equals("phone") && value != null && !TextUtils.isEmpty(value.toString())) {
                    value = String.format("%s type:phone", value.toString());
                }
                TextView fieldView = new TextView(fieldsContainer.getContext());
                String text = String.format("%s: %s", mf.caption, value == null ? "" : value.toString());
                fieldView.setText(text);
                if (mf.data_type.equals("phone")) {
                    int i = text.indexOf("type:phone");
                    if (i != -1) {
                        // Using i - 1 also drops the space before the marker. For example, caption
                        // "Tel" and value "555" give "Tel: 555 type:phone", which becomes "Tel:
                        // 555".
                        String res = text.substring(0, i - 1);
                        fieldView.setText(res);
                        Linkify.addLinks(fieldView, Linkify.PHONE_NUMBERS);
                        fieldView.setTextSize(20f);
                    }
                }
                if (mf.data_type.equals("url")) {
                    Linkify.addLinks(fieldView, Linkify.WEB_URLS);
                }
                // Rows alternate between white and light gray. counter counts only rows actually
                // added, so skipped fields or fields that fail to read do not break the
                // alternation.
                if ((counter & 1) == 0) {
                    fieldView.setBackgroundColor(ALApp.UiResources.color_al_white);
                } else {
                    fieldView.setBackgroundColor(ALApp.UiResources.color_al_light_gray);
                }
                counter++;
                fieldsContainer.addView(fieldView);
            } catch (Exception ignore) {
                AppUtils.logException(ignore);
            }
        }
    }

    /**
     * Fills the row from comp, or clears it on null. The order is: header state, texts, sort line,
     * expansion, click and checkbox handlers, then the extra fields.
     */
    public void bind(RequestDeliveryComps comp) {
        this.comp = comp;
        if (this.comp != null) {
            applyHeaderState(comp);
            posIdView.setText(String.format("%d.", this.comp.Pos_Id));
            compNameView.setText(this.comp.Comp_Name);
            addressView.setText(this.comp.Address);
            // The sort line appears only when the sort field is not already in the header, exists
            // in fieldMap and has a non-null value. For example, sortField "Pos_Id" hides it,
            // while a field holding a date shows "caption: value".
            boolean showSortField = !sortField.equals("Address")
                    && !sortField.equals("Comp_Name")
                    && !sortField.equals("Pos_Id");
            if (showSortField) {
                Field fld = fieldMap.get(sortField);
                if (fld != null) {
                    try {
                        Object value = fld.get(this.comp);
                        if (value != null) {
                            sortFieldView.setText(sortCaption + ": " + value.toString());
                        } else {
                            showSortField = false;
                        }
                    } catch (IllegalAccessException e) {
                        AppUtils.logException(e);
                        showSortField = false;
                    }
                } else {
                    showSortField = false;
                }
            }
            sortFieldLayout.setVisibility(showSortField ? View.VISIBLE : View.GONE);

            // Expansion comes from the item, so a recycled holder shows whatever the newly bound
            // item had.
            setExpanded(this.comp.isExpanded);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CompViewHolder.this.comp.isExpanded = !CompViewHolder.this.comp.isExpanded;
                    setExpanded(CompViewHolder.this.comp.isExpanded);
                }
            };
            expandIcon.setOnClickListener(clickListener);
            compNameView.setOnClickListener(clickListener);
            // The old listener is detached first. Otherwise setChecked would fire it for the new
            // item, flipping comp.isChecked and notifying checkListener as if the user had tapped.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(this.comp.isChecked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Flips the model flag, repaints the header gray or transparent to match, and
                    // passes the new flag to checkListener.
                    CompViewHolder.this.comp.isChecked = !CompViewHolder.this.comp.isChecked;
                    if (CompViewHolder.this.comp.isChecked) {
                        headerView.setBackgroundResource(R.color.al_gray);
                    } else {
                        headerView.setBackgroundResource(android.R.color.transparent);
                    }
                    if (checkListener != null) {
                        checkListener.onChecked(CompViewHolder.this.comp.isChecked);
                    }
                }
            });
            bindFields(this.comp);
        } else {
            clearFields();
        }
    }

    /**
     * Stores the sort field name and takes its caption from the first metadata entry with that
     * name. If no entry matches, sortCaption keeps its previous value.
     */
    public void setSortField(String name) {
        sortField = name;
        for (MetaField mf : fieldList) {
            if (mf.name.equals(name)) {
                sortCaption = mf.caption;
                break;
            }
        }
    }
}
