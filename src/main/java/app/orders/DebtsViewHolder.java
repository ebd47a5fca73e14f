/*
 * Binds one debt record to a list row: document number, shortened date, days overdue, the two
 * saldo pairs split by debt type, and a colour marker for overdue depth. A null record clears
 * every field.
 */
package app.orders;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.types.Mobi_Debts;
import com.mirabex.mirabex.R;

import app.common.AppLogger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Level;

public class DebtsViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Shows at most two decimals and no trailing zeros, so 12.5 shows as 12.5 and 3.0 as 3.
	 */
	DecimalFormat amountFormat = new DecimalFormat("#.##");
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd.MM.yy");

	private Mobi_Debts debts;

	private View colorMarker;
	private TextView docNumberView;
	private TextView docDateView;
	private TextView overdueView;
	private TextView saldoProdView;
	private TextView saldoContView;
	private TextView saldoProd1View;
	private TextView saldoCont1View;




	public DebtsViewHolder(View itemView){
		super(itemView);
		// Stores the holder on its view, so code holding only the view can reach it.
		itemView.setTag(this);
		colorMarker = itemView.findViewById(R.id.colorMarker);
		docNumberView = itemView.findViewById(R.id.tvDocNumber);
		docDateView = itemView.findViewById(R.id.tvDocDate);
		overdueView = itemView.findViewById(R.id.tvDaysoverdue);
		saldoProdView = itemView.findViewById(R.id.tvSaldoP);
		saldoContView = itemView.findViewById(R.id.tvSaldoT);
		saldoProd1View = itemView.findViewById(R.id.tvSaldoP1);
		saldoCont1View = itemView.findViewById(R.id.tvSaldoT1);
	}

	@SuppressLint("ResourceAsColor")
	public void bind(Mobi_Debts debts) {

		this.debts = debts;
		if (debts != null) {
			docNumberView.setText(debts.DocNumber);

			// Date_Doc is expected as day.month.four-digit-year and is redisplayed with a
			// two-digit year. If parsing fails, the error is logged and the raw string is shown.
			String stringDate = this.debts.Date_Doc;
			try {
				Date d = dateFormat.parse(stringDate);
				stringDate = shortDateFormat.format(d);
			}catch (Exception ex){
				AppLogger.logWithThrowable("com.mirabex.mirabex.orders.DebtsViewHolder", Level.ERROR, ex);
			}
			docDateView.setText(stringDate);

			overdueView.setText(String.valueOf(this.debts.Days_Overdue));

			// Type 0 fills the prod columns and shows 0 in the cont columns, and type 1 does the
			// reverse. Only these two values write the four saldo views.
			switch (this.debts.TypeDebt_Id){
				case 0:
					saldoProdView.setText(amountFormat.format(this.debts.Saldo));
					saldoContView.setText("0");
					saldoProd1View.setText(amountFormat.format(this.debts.Saldo1));
					saldoCont1View.setText("0");
					break;
				case 1:
					saldoProdView.setText("0");
					saldoContView.setText(amountFormat.format(this.debts.Saldo));
					saldoProd1View.setText("0");
					saldoCont1View.setText(amountFormat.format(this.debts.Saldo1));
					break;
			}

			int color_id = 0;
			// Overdue depth 0 to 4 runs from dark green through the yellows and orange to red.
			switch (this.debts.OverdueDepth_Id){
				case 0:
					color_id = R.color.al_dark_green;
					break;
				case 1:
					color_id = R.color.al_yellow;
					break;
				case 2:
					color_id = R.color.al_dark_yellow;
					break;
				case 3:
					color_id = R.color.al_orange;
					break;
				case 4:
					color_id = R.color.al_red;
					break;
			}
			int color = ContextCompat.getColor(docNumberView.getContext(), color_id);
			colorMarker.setBackgroundColor(color);
		} else {
			docNumberView.setText("");
			docDateView.setText("");
			overdueView.setText("");
			saldoProdView.setText("");
			saldoContView.setText("");
			saldoProd1View.setText("");
			saldoCont1View.setText("");
			// Zero is a fully transparent colour, which hides the marker for an empty row.
			colorMarker.setBackgroundColor(0);
		}
	}
}
