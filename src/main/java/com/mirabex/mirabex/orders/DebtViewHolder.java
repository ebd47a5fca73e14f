/*
 * Fills one debt row of a RecyclerView list from a Mobi_Debts record. The constructor looks up the
 * row's views once and tags the item view with the holder. bind then writes the document number, a
 * shortened date, the overdue days, four amount cells and a colour marker. A null record clears
 * every view, so a recycled row shows nothing left over from its previous use.
 */
package com.mirabex.mirabex.orders;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppLogger;

import com.mirabex.al_classes.types.Mobi_Debts;
import com.mirabex.mirabex.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Level;

public class DebtViewHolder  extends RecyclerView.ViewHolder {

    public static final String LOG_TAG = "d";


    private TextView docNumberView;

    private TextView docDateView;

    private TextView daysOverdueView;
    private TextView saldoPView;
    private TextView saldoTView;
    private TextView saldoP1View;
    private TextView saldoT1View;

    private View colorMarkerView;
    /**
     * Shows up to two decimals with no trailing zeros, so 5.0 appears as "5" and 1234.567 as
     * "1234.57".
     */
    DecimalFormat amountFormat = new DecimalFormat("#.##");
    /**
     * Parses Date_Doc as it arrives; shortDateFormat prints the parsed date again with a two-digit
     * year.
     */
    SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd.MM.yyyy");
    SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd.MM.yy");

    private Mobi_Debts debts;


    public DebtViewHolder(View itemView){
        super(itemView);
        // Storing the holder as the view's tag lets code that holds only the item view get back to
        // this holder.
        itemView.setTag(this);
        colorMarkerView = itemView.findViewById(R.id.colorMarker);
        docNumberView = itemView.findViewById(R.id.tvDocNumber);
        docDateView = itemView.findViewById(R.id.tvDocDate);
        daysOverdueView = itemView.findViewById(R.id.tvDaysoverdue);
        saldoPView = itemView.findViewById(R.id.tvSaldoP);
        saldoTView = itemView.findViewById(R.id.tvSaldoT);
        saldoP1View = itemView.findViewById(R.id.tvSaldoP1);
        saldoT1View = itemView.findViewById(R.id.tvSaldoT1);
    }

    @SuppressLint("ResourceAsColor")
    public void bind(Mobi_Debts debts){

        // Every branch below reads the record through this field, so it must be set before
        // anything else is filled.
        this.debts = debts;
        if (this.debts != null) {
                docNumberView.setText(this.debts.DocNumber);
                String s_docDate = this.debts.Date_Doc;
                try {
                    // меняем формат даты с дд.мм.гггг на дд.мм.гг
                    Date docDate = fullDateFormat.parse(s_docDate);
                    s_docDate = shortDateFormat.format(docDate);
                } catch (Exception ex) {
                    // If Date_Doc is null or not in dd.MM.yyyy form, the exception is logged and
                    // the raw string is shown unchanged.
                    AppLogger.logWithThrowable(LOG_TAG, Level.ERROR, ex);
                }
                docDateView.setText(s_docDate);
                daysOverdueView.setText(String.valueOf(this.debts.Days_Overdue));
                // TypeDebt_Id 0 - сумма в колонках P, 1 - сумма в колонках T
                if (this.debts.TypeDebt_Id == 0) {
                    // Each branch writes all four amount cells, so for type 0 or 1 a reused row
                    // never keeps amounts from its previous record.
                    saldoPView.setText(amountFormat.format(this.debts.Saldo));
                    saldoTView.setText("0");
                    saldoP1View.setText(amountFormat.format(this.debts.Saldo1));
                    saldoT1View.setText("0");
                } else if (this.debts.TypeDebt_Id == 1) {
                    saldoPView.setText("0");
                    saldoTView.setText(amountFormat.format(this.debts.Saldo));
                    saldoP1View.setText("0");
                    saldoT1View.setText(amountFormat.format(this.debts.Saldo1));
                }

                // цвет маркера по глубине просрочки OverdueDepth_Id (0..4)
                int colorResId;
                // As depth rises from 0 to 4, the marker goes from dark green through yellow, dark
                // yellow and orange to red.
                switch (this.debts.OverdueDepth_Id){
                    case 0:
                        colorResId = R.color.al_dark_green;
                        break;
                    case 1:
                        colorResId = R.color.al_yellow;
                        break;
                    case 2:
                        colorResId = R.color.al_dark_yellow;
                        break;
                    case 3:
                        colorResId = R.color.al_orange;
                        break;
                    case 4:
                        colorResId = R.color.al_red;
                        break;
                    default:
                        colorResId = 0;
                        break;
                }
                // Resolves the colour resource to an ARGB value with the row's own context before
                // it is applied as the marker background.
                int color = ContextCompat.getColor(docNumberView.getContext(), colorResId);
                colorMarkerView.setBackgroundColor(color);

        } else {
            // перебираем все вьюхи и очищаем их
            docNumberView.setText("");
            docDateView.setText("");
            daysOverdueView.setText("");
            saldoPView.setText("");
            saldoTView.setText("");
            saldoP1View.setText("");
            saldoT1View.setText("");
            // Colour 0 is fully transparent, so the marker disappears from an empty row.
            colorMarkerView.setBackgroundColor(0);
        }
    }


}
