/*
 * Holds the editable state of a payment form as LiveData. The state is filled either for a new
 * payment from values the caller supplies, or from a stored payment looked up by its ident. The
 * company name is resolved through the application's component holder when a company is loaded.
 * The list of directions offered to the form starts with a placeholder entry.
 */
package app.payments;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.mirabex.al_classes.types.Mobi_ComDirection;
import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.debts.Payment;

import java.util.ArrayList;
import java.util.List;

public class PaymentViewModel extends ViewModel {

    public MutableLiveData<Integer> comDirectionIdLive = new MutableLiveData<>();
    public MutableLiveData<Integer> compIdLive = new MutableLiveData<>();
    public MutableLiveData<String> compNameLive = new MutableLiveData<>();
    public MutableLiveData<String> dateDocLive = new MutableLiveData<>();
    public MutableLiveData<String> docNumberLive = new MutableLiveData<>();
    public MutableLiveData<Double> amountLive = new MutableLiveData<>();
    public MutableLiveData<Boolean> isSentLive = new MutableLiveData<>();
    /**
     * Double.MAX_VALUE means no amount was supplied. initNew copies the raw argument here,
     * including that sentinel.
     */
    public   double  amountValue = Double.MAX_VALUE;

    private  String paymentIdent;

    public List<Mobi_ComDirection> getComDirections(Context context){

        // The placeholder with id -1 sits at index 0, so the list always offers a "not selected"
        // choice ahead of the repository's directions.
        List<Mobi_ComDirection> list = new ArrayList<>();
        Mobi_ComDirection mComDirection = new Mobi_ComDirection();
        mComDirection.ComDirection_Id = -1;
        mComDirection.ComDirection_Name = context.getString(R.string.not_selected);
        list.add(mComDirection);

        list.addAll(ALApp.getInstance().getComponentHolder().getOrderRepository().getComDirections());

        return list;
    }

    public void initNew(Context context, String docNumber, String dateDoc, int comp_Id, int comDirectionId, String paymentIdent, double amount){

        // The ident is cleared because a new payment has none yet. The paymentIdent argument is
        // not used for it.
        this.paymentIdent = null;
        compIdLive.setValue(comp_Id);
        loadComp(context, comp_Id);
        dateDocLive.setValue(dateDoc);
        docNumberLive.setValue(docNumber);

        // The sentinel shows as 0.0 in the form. For example, initNew(..., Double.MAX_VALUE)
        // leaves amountLive at 0.0 while amountValue keeps MAX_VALUE.
        if (amount != Double.MAX_VALUE){
            amountLive.setValue(amount);
        } else {
            amountLive.setValue(0.0);
        }

        amountValue = amount;
        isSentLive.setValue(false);
        comDirectionIdLive.setValue(comDirectionId);
    }

    public void loadPayment(Context context, String paymentIdent){

        // The repository result is read without a null check, so paymentIdent must refer to a
        // stored payment.
        Payment p = ALApp.getInstance().getComponentHolder().getPaymentRepository(context).getPaymentById(paymentIdent);
        String loadedIdent = p.Payment_Ident;
        compIdLive.setValue(p.Comp_Id);
        compNameLive.setValue(p.Comp_Name);
        dateDocLive.setValue(p.Date_Doc);
        docNumberLive.setValue(p.DocNumber);
        amountLive.setValue(p.Amount);
        isSentLive.setValue(p.isSent);
        comDirectionIdLive.setValue(p.ComDirection_Id);
    }

    public void loadComp(Context context, int compId){

        compIdLive.setValue(compId);

        Mobi_Comps comp = ALApp.getInstance().getComponentHolder().getCompStore().get(compId);
        if (comp != null){
            compNameLive.setValue(comp.Comp_Name);
        } else {
            // An unknown company id clears the name, so the form does not keep the previous
            // company's name.
            compNameLive.setValue(null);
        }
    }

    public void clearDate(){

        dateDocLive.setValue(null);
    }

    public boolean isReadOnly(Context context){

        return false;
    }
}
