/*
 * Builds the column set of a loading-sheet list once, at construction, and uses it both to create
 * each row's child TextViews and, through ValriVoViewHolder.bindItem, to fill them by position.
 * initColumns sorts the metadata from ORM and then drops columns removed by the display mode,
 * columns carrying hide bit 4 and columns with no public field of ValriVoItem. It sums the widths
 * of the columns it keeps into totalWidth. decorateRowView uses that sum to choose between fixed
 * column widths and a stretched Product_Name column. The order of children in each row follows
 * metaFields, and the row binders in ValriVoViewHolder index children by that same position.
 */
package com.mirabex.mirabex.loading_sheet;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.common.AppUtils;

/**
 * Rows of a loading sheet. Columns come from metadata and are filtered by display mode, by the
 * hide flag and by the public fields of ValriVoItem.
 */
public class ValriVoAdapter extends RecyclerView.Adapter<ValriVoViewHolder> {

    /**
     * Stays null until setItems is called, and getItemCount reports 0 while it is null.
     */
    private List<ValriVoItem> items;
    /**
     * The list order is the column order, so the i-th child of every row built here belongs to the
     * i-th entry.
     */
    public ArrayList<MetaField> metaFields;
    private View.OnClickListener clickListener;
    private final DisplayMode displayMode;
    /**
     * The sum in dp of the widths of the kept columns. It grows with +=, so it is correct only
     * because initColumns runs once, from the constructor.
     */
    public int totalWidth;

    /**
     * Columns are computed here, before any holder is created, and displayMode is final, so every
     * row of one adapter shares the same columns.
     */
    public ValriVoAdapter(View.OnClickListener clickListener, DisplayMode displayMode) {
        this.clickListener = clickListener;
        this.displayMode = displayMode;
        initColumns();
    }

    private void initColumns() {
        metaFields = new ArrayList<>(ORM.getMDMap("10108").values());
        // Sorting before filtering fixes the left-to-right column order, and removals keep that
        // order.
        Collections.sort(metaFields, MetaField.MFComparator);
        // удаляем, если есть, поля Comp и UserField для режима товаров и поля Products и ProdUserField для режима контрагентов, а также поля, которые не содержатся в ValriVoItem
        Field[] fields = ValriVoItem.class.getFields();
        // Only public fields of ValriVoItem are listed, because bindItem reads values with
        // getField by column name.
        Map<String, Field> fieldsMap = new HashMap<>(fields.length);
        // Indexing the fields by name lets the model check below do one map lookup for each
        // column.
        for (int i = 0; i < fields.length; ++i) {
            fieldsMap.put(fields[i].getName(), fields[i]);
        }
        Iterator<MetaField> iter = metaFields.iterator();
        while (iter.hasNext()) {
            MetaField metaField = iter.next();
            // Although default is written first, it is taken only when no case matches, that is
            // for UNUSED and PRODUCT_AND_COMPS, which keep every column at this step.
            switch (displayMode) {
                default: break;
                case PRODUCTS:
                    if(metaField.name.equals("Comp_Name") ||
                       metaField.name.equals("Comp_Id") ||
                       metaField.name.equals("Comp_Ext_Code") ||
                       metaField.name.equals("Comp_ExtStr_Code") ||
                       metaField.name.equals("Address") ||
                       metaField.name.equals("Warehouse_Name") ||
                       metaField.name.equals("Note") ||
                       metaField.name.equals("Contact_Person") ||
                       metaField.name.equals("Phone") ||
                       metaField.name.equals("Additional_Info") ||
                       metaField.name.equals("Pos_Ident") ||
                       metaField.name.equals("Pos_Id") ||
                       metaField.name.startsWith("UserField") ||
                       metaField.name.startsWith("DocUserField")) {
                        // The continue is required: falling through to the hide and model checks
                        // could call iter.remove() a second time on the same element, which throws
                        // IllegalStateException.
                        iter.remove();
                        continue;
                    }
                    break;
                case COMPS:
                    if(metaField.name.equals("Product_Name") ||
                            metaField.name.equals("Product_Id") ||
                            metaField.name.equals("Product_Ext_Code") ||
                            metaField.name.equals("Product_ExtStr_Code") ||
                            metaField.name.equals("ProductGroup_Id") ||
                            metaField.name.equals("ProductGroup_Name") ||
                            metaField.name.startsWith("ProdUserField")) {
                        iter.remove();
                        continue;
                    }
                    break;
            }
            String fieldName = metaField.name;
            // hide is treated as bit flags, and only bit 4 hides a column. For example, hide 5
            // gives 5 & 4 = 4, so the column is removed, while hide 3 gives 0, so it is kept.
            int field_hide = metaField.hide;
            // если поле нужно скрыть
            if( (field_hide & 4) == 4 ) iter.remove();
            // если описание поля не принадлежит модели
            else if( !fieldsMap.containsKey( fieldName ) ) iter.remove();
            else totalWidth += metaField.width;
        }
    }

    /**
     * Appends one TextView per column to the inflated row and tags each with the column name. If
     * totalWidth is below the screen width in dp, the row takes the parent width and Product_Name
     * gets width 0 with weight 1, so it absorbs the leftover space. Otherwise every column keeps
     * its fixed metadata width.
     */
    public View decorateRowView(View rowView) {
        // The system resources give the metrics of the whole device screen, independent of the
        // row's context.
        Resources resources = Resources.getSystem();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final LinearLayout rowLayout = (LinearLayout) rowView;
        // totalWidth is in dp, so the pixel width is converted before comparing.
        if (totalWidth < AppUtils.pxToDp(displayMetrics.widthPixels)) {
            ViewGroup.LayoutParams rowLayoutParams = rowView.getLayoutParams();
            rowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rowLayout.setLayoutParams(rowLayoutParams);
        }
        for (MetaField metaField : metaFields) {
            TextView headerTextView = new TextView(rowView.getContext());
            headerTextView.setTag(metaField.name);
            LinearLayout.LayoutParams layoutParams;
            // если сумма ширин полей больше ширины экрана, не используем масштабируемую ширину для поля Product_Name
            if (totalWidth < AppUtils.pxToDp(displayMetrics.widthPixels) && metaField.name.equals("Product_Name")) layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            else layoutParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(metaField.width), ViewGroup.LayoutParams.WRAP_CONTENT);
            // These 4dp side margins add 8dp to each column and are not included in totalWidth.
            layoutParams.setMargins(AppUtils.dpToPx(4), AppUtils.dpToPx(8), AppUtils.dpToPx(4), AppUtils.dpToPx(8));
            headerTextView.setLayoutParams(layoutParams);
            // выравнивание текста в зависимости от типа данных
            switch (metaField.data_type.toLowerCase()) {
                // The type is lowercased first, so "Double" or "INT" also align right, and types
                // not listed keep the default gravity.
                case "double": case "int": headerTextView.setGravity(Gravity.RIGHT); break;
                case "string": headerTextView.setGravity(Gravity.START); break;
            }
            rowLayout.addView(headerTextView);
        }
        return rowView;
    }

    /**
     * Returns null when the list is null or empty. Any other index is passed straight to get().
     */
    public ValriVoItem getItem( int index ) {
        if(items != null && items.size() > 0) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public void onBindViewHolder ( ValriVoViewHolder holder, int position ) {
        // A null item from getItem makes bindItem clear the row instead of filling it.
        holder.bindItem(getItem(position), metaFields, position);
    }

    @Override
    public ValriVoViewHolder onCreateViewHolder ( ViewGroup parent, int viewType ) {
        // Inflating with attachToRoot false leaves attaching to RecyclerView. The columns are
        // added before the holder exists, so bindItem finds every child in place.
        View row = decorateRowView(LayoutInflater.from(parent.getContext()).inflate(R.layout.products_list_item, parent, false));
        if (clickListener != null) row.setOnClickListener(clickListener);
        ValriVoViewHolder viewHolder = new ValriVoViewHolder(row);
        return viewHolder;
    }

    /**
     * Keeps the given list itself rather than a copy and refreshes every row.
     */
    public void setItems( List<ValriVoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount ( ) {
        if (items == null) return 0;
        return items.size();
    }
}
