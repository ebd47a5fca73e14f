package app.payments;

import android.content.Context;

import androidx.lifecycle.i0_2;
import androidx.lifecycle.u_2;

import com.mirabex.al_classes.types.Mobi_ComDirection;
import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.debts.Payment;

import java.util.ArrayList;
import java.util.List;

public class PaymentViewModel extends i0_2 {

    public u_2<Integer> comDirectionIdLive = new u_2<>();
    public u_2<Integer> compIdLive = new u_2<>();
    public u_2<String> compNameLive = new u_2<>();
    public u_2<String> dateDocLive = new u_2<>();
    public u_2<String> docNumberLive = new u_2<>();
    public u_2<Double> amountLive = new u_2<>();
    public u_2<Boolean> isSentLive = new u_2<>();
    /**
     * Double.MAX_VALUE marks "no amount given". initNew then shows 0.0 but still stores MAX_VALUE
     * here.
     */
    public   double  amountValue = Double.MAX_VALUE;

    private  String paymentIdent;

    public List<Mobi_ComDirection> getComDirections(Context context){

        // The first entry is a placeholder with id -1 and the not_selected label, so the list is
        // never empty.
        List<Mobi_ComDirection> list = new ArrayList<>();
        Mobi_ComDirection mComDirection = new Mobi_ComDirection();
        mComDirection.ComDirection_Id = -1;
        mComDirection.ComDirection_Name = context.getString(R.string.not_selected);
        list.add(mComDirection);

        list.addAll(ALApp.getInstance().getComponentHolder().k().c());

        return list;
    }

    public void initNew(Context context, String docNumber, String dateDoc, int comp_Id, int comDirectionId, String paymentIdent, double amount){

        // A new payment starts with no stored ident.
        this.paymentIdent = null;
        compIdLive.o(comp_Id);
        // loadComp sets compIdLive again and also fills the company name.
        loadComp(context, comp_Id);
        dateDocLive.o(dateDoc);
        docNumberLive.o(docNumber);

        if (amount != Double.MAX_VALUE){
            amountLive.o(amount);
        } else {
            amountLive.o(0.0);
        }

        amountValue = amount;
        isSentLive.o(false);
        comDirectionIdLive.o(comDirectionId);
    }

    public void loadPayment(Context context, String paymentIdent){

        // Copies every displayed field from the stored payment. paymentIdent is not set here.
        Payment p = ALApp.getInstance().getComponentHolder().l(context).f(paymentIdent);
        String loadedIdent = p.Payment_Ident;
        compIdLive.o(p.Comp_Id);
        compNameLive.o(p.Comp_Name);
        dateDocLive.o(p.Date_Doc);
        docNumberLive.o(p.DocNumber);
        amountLive.o(p.Amount);
        isSentLive.o(p.isSent);
        comDirectionIdLive.o(p.ComDirection_Id);
    }

    public void loadComp(Context context, int compId){

        compIdLive.o(compId);

        Mobi_Comps comp = ALApp.getInstance().getComponentHolder().j().get(compId);
        if (comp != null){
            compNameLive.o(comp.Comp_Name);
        } else {
            // An unknown company clears the name, so an earlier name is not left showing.
            compNameLive.o(null);
        }
    }

    public void clearDate(){

        dateDocLive.o(null);
    }

    public boolean isReadOnly(Context context){

        // Always returns false. The context is not read.
        return false;
    }
}
