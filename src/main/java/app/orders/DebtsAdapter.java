/*
 * Shows a list of debt rows in a RecyclerView and writes a totals line into a separate TextView.
 * The list and comp name arrive through setDebts and the header view through setTotalsView. Each
 * of these calls updateTotals, so the header is filled whichever of the two comes last. Each row
 * is bound by DebtsViewHolder.
 */
package app.orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.types.Mobi_Debts;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import app.common.AppLogger;
import app.common.CurrencyNames;

import java.util.List;

import org.apache.log4j.Level;

public class DebtsAdapter extends RecyclerView.Adapter<DebtsViewHolder> {

	private List<Mobi_Debts> debts;
	/**
	 * Fallback label, kept when the constructor cannot look up the user's currency.
	 */
	private String currencyLabel =" _ ";
	private TextView totalsView;
	public String compName;

	public DebtsAdapter(Context context){
		// Any failure in the user, repository or currency lookup is logged and leaves the fallback
		// label in place.
		try {
			int currencyId = ORM.getUser().Currency_Id;
			currencyLabel = CurrencyNames.getCurrencyLabel(context,
					ALApp.getInstance().getComponentHolder().getCurrencyRepository().getCurrency(currencyId).Currency_ShortName);
		} catch (Exception ex) {
			AppLogger.logWithThrowable("com.mirabex.mirabex.orders.edit.DebtsAdapter", Level.ERROR, ex);
		}
	}

	/**
	 * Sums Saldo and Saldo1 separately for debt type 0 and type 1, and skips other types. For
	 * example, type 0 rows with Saldo 10 and 5 and a type 1 row with Saldo 3 give 15 and 3. Does
	 * nothing until a totals view is set.
	 */
	private void updateTotals() {
		if (totalsView != null) {
			double saldoProd = 0;
			double saldoTov = 0;
			double saldoProd1=0;
			double saldoTov1=0;
			if (debts != null) {
				for (Mobi_Debts i : debts) {
					switch (i.TypeDebt_Id) {
						case 0:
							saldoProd += i.Saldo;
							saldoProd1 += i.Saldo1;
							break;
						case 1:
							saldoTov += i.Saldo;
							saldoTov1 += i.Saldo1;
						break;

					}
				}
			}

			String  lblnac= totalsView.getContext().getString(R.string.label_saldo_prod);
			String lblod= totalsView.getContext().getString(R.string.label_saldo_cont);
			String lblnac1= totalsView.getContext().getString(R.string.label_saldo_prod1);
			String lblod1= totalsView.getContext().getString(R.string.label_saldo_cont1);

			totalsView.setText(totalsView.getContext().getString(R.string.order_totals_template, compName, saldoProd,saldoTov, saldoProd1,saldoTov1, currencyLabel, lblnac,lblod, lblnac1, lblod1));

		}
	}

	@Override
	public DebtsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.debts_list_item, parent, false);
		return new DebtsViewHolder(view);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so onBindViewHolder is not reached before setDebts supplies
		// a list.
		return debts == null ? 0 : debts.size();
	}

	public void setDebts(String compName, List<Mobi_Debts> debts) {
		this.compName = compName;
		this.debts = debts;
		updateTotals();
		notifyDataSetChanged();
	}

	public void setTotalsView(TextView totalsView) {
		this.totalsView = totalsView;
		updateTotals();
	}

	@Override
	public void onBindViewHolder(DebtsViewHolder holder, int position) {
		holder.bind(debts.get(position));
	}
}
