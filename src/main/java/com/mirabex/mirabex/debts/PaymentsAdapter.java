/*
 * Shows payments as a table whose columns come from field metadata rather than from a fixed
 * layout. The constructor sorts and prunes the metadata and appends an icon column. It keeps only
 * columns that match a declared field of Payment or Mobi_Payments and sums their dp widths into
 * totalWidth. createRowView builds header, data and footer rows from the same column list and tags
 * each cell with its column name. setPayments sorts the list before it is bound.
 */
package com.mirabex.mirabex.debts;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Mobi_Payments;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import app.common.AppLogger;
import app.common.AppUtils;
import app.payments.PaymentViewHolder;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Level;

public class PaymentsAdapter extends RecyclerView.Adapter<PaymentViewHolder> {
	public static final String TAG = "e";
	/**
	 * Column order as sorted in the constructor; the view holders receive this same list.
	 */
	ArrayList<MetaField> metaFields;
	/**
	 * When a name exists in both classes, the Mobi_Payments field replaces the Payment one because
	 * it is put second.
	 */
	HashMap<String, Field> fieldsByName;
	/**
	 * Sum of the kept column widths in dp; the fragment compares it with the screen width to pick
	 * its layout.
	 */
	public int totalWidth = 0;
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	private List<Payment> payments;
	private View.OnClickListener itemClickListener;

	public PaymentsAdapter() {
		metaFields = new ArrayList<>(ORM.getMDMap("10808").values());
		Collections.sort(metaFields, MetaField.MFComparator);
		Iterator<MetaField> iter = metaFields.iterator();
		// Drop columns flagged hidden (bit 4) and the company column
		while (iter.hasNext()) {
			MetaField metaField = iter.next();
			// Columns whose hide flags have bit 4 set are removed.
			if ((metaField.hide & 4) == 4 || metaField.name.equals("Comp_Name")) {
				iter.remove();
			}
		}
		// This icon column survives the next pass only if one of the two payment classes declares
		// a field named isSent.
		MetaField isSentMetaField = new MetaField();
		isSentMetaField.name = "isSent";
		isSentMetaField.caption = "";
		isSentMetaField.width = 16;
		isSentMetaField.data_type = "boolean";
		metaFields.add(isSentMetaField);

		fieldsByName = new HashMap<>();
		Field[] fields = Payment.class.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			fieldsByName.put(fields[i].getName(), fields[i]);
		}
		fields = Mobi_Payments.class.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			fieldsByName.put(fields[i].getName(), fields[i]);
		}

		// Keep only columns backed by a payment field and sum their widths
		String name;
		iter = metaFields.iterator();
		while (iter.hasNext()) {
			MetaField metaField = iter.next();
			name = metaField.name;
			if (!fieldsByName.containsKey(name)) {
				iter.remove();
			} else {
				totalWidth += metaField.width;
			}
		}
	}

	/**
	 * Data rows put their cells into the fieldsLayout child, while header and footer rows use the
	 * passed view itself. Any existing children are removed first, so calling this again rebuilds
	 * the row.
	 */
	public View createRowView(View rowView, DebtsPaymentsAdapter.ColumnSection columnSection) {
		MetaField metaField;
		ViewGroup linearLayout;
		if (columnSection == DebtsPaymentsAdapter.ColumnSection.DATA) {
			linearLayout = rowView.findViewById(R.id.fieldsLayout);
		} else {
			linearLayout = (ViewGroup) rowView;
		}
		linearLayout.removeAllViews();

		int fillSpace = 0;
		int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

		// All columns fit on screen: stretch them by weight
		if (totalWidth < AppUtils.pxToDp(screenWidth)) {
			if (columnSection == DebtsPaymentsAdapter.ColumnSection.DATA) {
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				linearLayout.setLayoutParams(layoutParams);
			}
			((LinearLayout) linearLayout).setWeightSum(metaFields.size() - 1);
			fillSpace = 1;
		}
		View fieldView;
		int i = 0;
		Iterator<MetaField> iterator = metaFields.iterator();
		while (iterator.hasNext()) {
			metaField = iterator.next();
			if (metaField.name.equals("isSent")) {
				ImageView iConView = new ImageView(rowView.getContext());
				iConView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iConView.setImageDrawable(VectorDrawableCompat.create(iConView.getContext().getResources(),
						R.drawable.payment_sent, null));
				// Created invisible, so the icon takes space without showing.
				iConView.setVisibility(View.INVISIBLE);
				fieldView = iConView;
			} else if (metaField.name.equals("PaymentType_Id") && columnSection == DebtsPaymentsAdapter.ColumnSection.DATA) {
				ImageView iConView = new ImageView(rowView.getContext());
				iConView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				fieldView = iConView;
			} else {
				TextView textView = new TextView(rowView.getContext());
				fieldView = textView;
			}

			// The tag is the column name, which is how PaymentsFragment.setFooterValue finds the
			// Amount cell.
			fieldView.setTag(metaField.name);
			int width = AppUtils.dpToPx(metaField.width);

			LinearLayout.LayoutParams params;

			if (fillSpace == 1) {
				// In fill mode the two icon columns wrap their content and the others keep their
				// width and share the room left equally.
				if (metaField.name.equals("isSent") || metaField.name.equals("PaymentType_Id")) {
					params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				} else {
					params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				}
			} else {
				params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			// Each cell gets 4dp horizontal and 8dp vertical margins.
			params.setMargins(AppUtils.dpToPx(4), AppUtils.dpToPx(8),
					AppUtils.dpToPx(4), AppUtils.dpToPx(8));
			fieldView.setLayoutParams(params);
			switch (columnSection) {
				case HEADER:
					// The isSent cell is an ImageView, so it is skipped before the TextView cast.
					if (metaField.name.equals("isSent")) {
						break;
					}
					TextView textView = (TextView) fieldView;
					textView.setText(metaField.caption);
					break;
				case DATA:
					if (!metaField.name.equals("PaymentType_Id")) {
						// Strings are left-aligned and numbers right-aligned; other types keep the
						// TextView default.
						String dataType = metaField.data_type.toLowerCase();
						switch (dataType) {
							case "string": {
								TextView view = (TextView) fieldView;
								view.setGravity(Gravity.START);
								break;
							}
							case "int":
							case "double": {
								TextView view = (TextView) fieldView;
								view.setGravity(Gravity.RIGHT);
								break;
							}
						}
					}
					break;
				case FOOTER:
					// The totals label goes into the first column, and only if that cell is a
					// TextView.
					if (i == 0) {
						if (fieldView instanceof TextView) {
							TextView view = (TextView) fieldView;
							view.setText(R.string.totals);
						}
					}
					break;
			}
			i++;
			linearLayout.addView(fieldView);
		}
		return rowView;
	}

	@Override
	public void onBindViewHolder(PaymentViewHolder holder, int position) {
		boolean showTitle = false;
		// showTitle is true only when the previous row has the same Comp_Id; the first row always
		// gets false.
		if (position != 0) {
			if (payments.get(position - 1).Comp_Id == payments.get(position).Comp_Id) {
				showTitle = true;
			}
		}
		holder.bindWithTitleVisibility(payments.get(position), showTitle);
	}

	@Override
	public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View contactView = inflater.inflate(R.layout.payments_list_item, parent, false);
		// Cells are built once per created view and reused on every bind.
		createRowView(contactView, DebtsPaymentsAdapter.ColumnSection.DATA);
		if (itemClickListener != null) {
			contactView.setOnClickListener(itemClickListener);
		}
		PaymentViewHolder paymentViewHolder = new PaymentViewHolder(contactView, metaFields);

		return paymentViewHolder;
	}

	@Override
	public int getItemCount() {
		return payments == null ? 0 : payments.size();
	}

	/**
	 * Sorts the passed list in place, so the caller's list is reordered too. A null list leaves
	 * getItemCount at 0.
	 */
	public void setPayments(List<Payment> newPayments) {
		this.payments = newPayments;
		if (newPayments != null) {
			// By company name, then by document date
			Collections.sort(payments, new Comparator<Payment>() {
				@Override
				public int compare(Payment arg1, Payment arg2) {
					String compName1 = arg1.Comp_Name;
					String compName2 = arg2.Comp_Name;
					int diff = 0;
					// A null company name sorts before any non-null name.
					if (compName1 == null && compName2 != null) {
						diff = -1;
					} else if (compName2 == null && compName1 != null) {
						diff = 1;
					}
					if (diff == 0) {
						if ((compName2 != null) && (compName1 != null)) {
							diff = compName1.compareTo(compName2);
						}
						if (diff == 0) {
							try {
								// The dates are parsed crosswise (arg2 into date1), so newer
								// documents come first within a company. An empty date becomes the
								// fixed fallback, so such rows sort last. A parse failure is
								// logged and the rows count as equal.
								Date date1 = dateFormat.parse(TextUtils.isEmpty(arg2.Date_Doc) ? "01.01.1900" : arg2.Date_Doc);
								Date date2 = dateFormat.parse(TextUtils.isEmpty(arg1.Date_Doc) ? "01.01.1900" : arg1.Date_Doc);
								diff = Long.compare(date1.getTime(), date2.getTime());
							} catch (Exception e) {
								AppLogger.logWithThrowable(TAG, Level.ERROR, e);
							}
						}
					}
					return diff;
				}
			});
		}
		notifyDataSetChanged();
	}

	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
