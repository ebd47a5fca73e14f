/*
 * Turns the field metadata of one metadata map into table columns and binds sorted debt rows to
 * them. The constructor keeps only fields that are not hidden by bit 4, are not Comp_Name and
 * match a declared field of DebtsPayments or Mobi_Debts, and it adds their widths to totalWidth.
 * setupColumns builds one TextView per kept field for the header, the footer or a row.
 * DebtsFragment reads totalWidth before calling it.
 */
package com.mirabex.mirabex.debts;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.payments.DebtsViewHolder;
import app.common.AppUtils;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Mobi_Debts;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DebtsPaymentsAdapter extends RecyclerView.Adapter<DebtsViewHolder> {
	private List<DebtsPayments> items;
	private View.OnClickListener clickListener;

	ArrayList<MetaField> fields;
	HashMap<String, Field> fieldMap;
	/**
	 * In dp. It starts at 16 and grows by each kept field's width, so widths 80 and 100 give 196.
	 */
	public int totalWidth = 16;
	/**
	 * Parses Date_Doc values while sorting.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

	public enum ColumnSection {
		DATA,
		HEADER,
		FOOTER
	}

	public DebtsPaymentsAdapter() {
		fields = new ArrayList<>(ORM.getMDMap("10807").values());
		Collections.sort(fields, MetaField.MFComparator);

		//filter some fields
		for (Iterator<MetaField> it = fields.iterator(); it.hasNext(); ) {
			MetaField next = it.next();
			// A bit test on hide: a value of 5 has bit 4 set and the field is dropped, while 3
			// does not and is kept.
			if (((next.hide & 4) == 4) || (next.name.equals("Comp_Name")))
				it.remove();
		}


		//build field map to exclude any field that is not declared in the row classes
		fieldMap = new HashMap<>();
		// getDeclaredFields lists only a class's own fields, not inherited ones, so both classes
		// are scanned; a name found in both keeps the Mobi_Debts entry.
		Field[] fflds = DebtsPayments.class.getDeclaredFields();
		for (int i = 0; i < fflds.length; i++) {
			fieldMap.put(fflds[i].getName(), fflds[i]);
		}
		fflds = Mobi_Debts.class.getDeclaredFields();
		for (int i = 0; i < fflds.length; i++) {
			fieldMap.put(fflds[i].getName(), fflds[i]);
		}
		Iterator<MetaField> it = fields.iterator();
		while (it.hasNext()) {
			MetaField mField = it.next();
			String name = mField.name;
			boolean keep = fieldMap.containsKey(name);
			if (keep) {
				totalWidth += mField.width;
			}
			if (!keep)
				it.remove();
		}

	}

	public View setupColumns(View view, ColumnSection section) {
		ViewGroup layout;
		// Row columns go into the item's fieldsLayout, while header and footer views are
		// themselves the column containers.
		if (section == ColumnSection.DATA)
			layout = view.findViewById(R.id.fieldsLayout);
		else
			layout = (ViewGroup) view;
		// Clearing first makes a repeated call rebuild the columns instead of adding a second set.
		layout.removeAllViews();
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		boolean fillView = false;
		// When every column fits the screen, each keeps its metadata width and weight 1 out of
		// fields.size(): the room left is shared evenly. Otherwise each keeps its metadata width.
		if (totalWidth < AppUtils.pxToDp(dm.widthPixels)) {
			if (section == ColumnSection.DATA)
				layout.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			else {
				// Header and footer keep their existing params object and only change its size,
				// while rows get new LinearLayout params.
				ViewGroup.LayoutParams params = layout.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				layout.setLayoutParams(params);
			}
			((LinearLayout) layout).setWeightSum(fields.size());
			fillView = true;
		}
		int cnt = 0;
		for (MetaField tf : fields) {
			TextView column = new TextView(view.getContext());
			// The field name as tag lets bindSummary find footer cells by name.
			column.setTag(tf.name);
			LinearLayout.LayoutParams params;
			int colWidth = AppUtils.dpToPx(tf.width);
			if (fillView)
				params = new LinearLayout.LayoutParams(
						colWidth, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			else
				params = new LinearLayout.LayoutParams(colWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(AppUtils.dpToPx(4),
					AppUtils.dpToPx(8),
					AppUtils.dpToPx(4),
					AppUtils.dpToPx(8));
			column.setLayoutParams(params);
			switch (section) {
				case HEADER:
					column.setText(tf.caption);
					break;
				case FOOTER:
					// The first footer cell holds the totals label in place of a value, and the
					// Debt cell is shown bold.
					if (cnt == 0)
						column.setText(R.string.totals);
					else if (tf.name.equals("Debt"))
						column.setTypeface(column.getTypeface(), Typeface.BOLD);
					break;
				case DATA:
					// Types other than int, double and string keep the default gravity.
					switch (tf.data_type.toLowerCase()) {
						case "int":
						case "double":
							column.setGravity(Gravity.RIGHT);
							break;
						case "string":
							column.setGravity(Gravity.START);
							break;
					}
			}
			cnt++;
			layout.addView(column);
		}
		return view;
	}

	@Override
	public void onBindViewHolder(DebtsViewHolder holder, int position) {
		// True when the row is not the first and has the same Comp_Id as the row above it.
		boolean compNameVisibility = ((position != 0) &&
				(items.get(position - 1).Comp_Id == items.get(position).Comp_Id));
		holder.bindWithTitleVisibility(items.get(position), compNameVisibility);
	}

	@Override
	public DebtsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.debtspayments_list_item,
				parent,
				false);
		view = setupColumns(view, ColumnSection.DATA);
		if (clickListener != null) {
			// Only a listener set before the holder is created reaches it; DebtsFragment sets it
			// right after construction.
			view.setOnClickListener(clickListener);
		}
		return new DebtsViewHolder(view, fields);
	}

	public void setItems(List<DebtsPayments> items) {
		this.items = items;
		if (items != null) {
			// Sort order puts a null Comp_Name first, then names ascending, then the later
			// Date_Doc first within one name; a date that fails to parse is logged and the pair
			// counts as equal.
			Collections.sort(items, new Comparator<DebtsPayments>() {
				@Override
				public int compare(DebtsPayments l, DebtsPayments r) {
					int result = 0;
					if ((l.Comp_Name == null) && (r.Comp_Name != null))
						result = -1;
					else if ((r.Comp_Name == null) && (l.Comp_Name != null))
						result = 1;
					if (result == 0) {
						String rName = r.Comp_Name;
						String lName = l.Comp_Name;
						if ((rName != null) && (lName != null))
							result = lName.compareTo(rName);
						if (result == 0) {
							try {
								result = dateFormat.parse(r.Date_Doc).compareTo(dateFormat.parse(l.Date_Doc));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
					return result;
				}
			});
		}
		notifyDataSetChanged();
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getItemCount() {
		// A null list shows no rows.
		return items == null ? 0 : items.size();
	}
}
