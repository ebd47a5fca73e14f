/*
 * Holds the fields of one payment as LiveData for a form and moves them between the form and the
 * payment repository. A screen calls either prepareNew, which fills defaults for a new record and
 * clears paymentIdent, or loadPayment, which copies a stored record and its ident. setCompany can
 * then switch the company and its name. save passes the current values to the repository and picks
 * the call by whether paymentIdent is empty, while resetFields and isChanged use -1, null and 0.0
 * as the untouched values.
 */
package app.payments.edit

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.common.AppLogger
import com.mirabex.al_classes.types.Mobi_ComDirection
import com.mirabex.al_classes.types.Mobi_Payments
import com.mirabex.al_classes.types.URefsCurrency
import com.mirabex.mirabex.ALApp

class EditPaymentViewModel : ViewModel() {

    val currencyId = MutableLiveData<Int?>()
    val directionId = MutableLiveData<Int?>()
    val compId = MutableLiveData<Int?>()
    val compName = MutableLiveData<String?>()
    val dateDoc = MutableLiveData<String?>()
    val docNumber = MutableLiveData<String?>()
    val amount = MutableLiveData<Double?>()
    private val sent = MutableLiveData<Boolean?>()
    val paymentType = MutableLiveData<Mobi_Payments.PaymentType>()

    private var originalAmount = Double.MAX_VALUE
    val editable = MutableLiveData<Boolean?>()
    private val busy = MutableLiveData<Boolean>()

    /**
     * Only prepareNew (to null) and loadPayment (to the stored ident) set this; save reads it to
     * choose the repository call.
     */
    var paymentIdent: String? = null
        private set
    val paymentInfo = MutableLiveData<String?>()

    init {
        busy.setValue(false)
   }

    /**
     * Puts the fields back to the -1 and null markers that isChanged treats as untouched; the
     * company is cleared only when editable holds false, and amount and paymentType keep their
     * values.
     */
    fun resetFields() {
        directionId.setValue(-1)
        dateDoc.setValue(null)
        docNumber.setValue(null)
        if (!editable.getValue()!!) {
            compId.setValue(-1)
            compName.setValue(null)
        }
        currencyId.setValue(-1)
    }

    /**
     * The fresh ArrayList lets callers change the result without changing the list the repository
     * returned.
     */
    fun getComDirections(): List<Mobi_ComDirection> {
        val directions = ArrayList<Mobi_ComDirection>()
        val items = ALApp.getInstance().getComponentHolder().getOrderRepository().getComDirections()
        directions.addAll(items)
        return directions
    }

    fun getCurrencies(mode: Int): List<URefsCurrency?> {
        val items = ALApp.getInstance().getComponentHolder().getCurrencyRepository().getCurrencies()
        // mode 1 puts an empty currency in front of the list
        if (mode == 1) {
            val currency = URefsCurrency()
            // Id -1 matches the value resetFields stores in currencyId, so a reset form lines up
            // with this blank entry.
            currency.Currency_Id = -1
            currency.Currency_ShortName = ""
            items.add(0, currency)
        }
        return items
    }

    /**
     * Starts editing new payment.
     */
    fun prepareNew(
        docNum: String?,
        dateDoc: String?,
        compId: Int,
        midId: Int,
        oweAmount: Double,
        currencyId: Int
    ) {
        this.paymentIdent = null
        this.compId.setValue(compId)
        this.setCompany(compId)
        this.dateDoc.setValue(dateDoc)
        this.docNumber.setValue(docNum)
        // Double.MAX_VALUE means no owed amount was given: 125.5 shows as 125.5, while MAX_VALUE
        // shows as 0.0, which isChanged counts as an unchanged amount.
        if (oweAmount != Double.MAX_VALUE) {
            amount.setValue(oweAmount)
        } else {
            amount.setValue(0.0)
        }
        this.originalAmount = oweAmount
        this.sent.setValue(false)
        this.directionId.setValue(midId)
        this.paymentType.setValue(Mobi_Payments.PaymentType.Cash)
        this.currencyId.setValue(currencyId)
    }

    /**
     * Reads the record by ident and copies its stored fields into the LiveData; paymentIdent takes
     * the record's own ident, so save later sees a non-empty one.
     */
    fun loadPayment(ctx: Context, paymentIdent: String) {
        val payment = ALApp.getInstance().getComponentHolder().getPaymentRepository(ctx).getPaymentById(paymentIdent)
        this.paymentIdent = payment.Payment_Ident
        this.compId.setValue(payment.Comp_Id)
        compName.setValue(payment.Comp_Name)
        this.dateDoc.setValue(payment.Date_Doc)
        this.docNumber.setValue(payment.DocNumber)
        amount.setValue(payment.Amount)
        this.sent.setValue(payment.isSent)
        directionId.setValue(payment.ComDirection_Id)
        paymentType.setValue(payment.PaymentType_Id)
        this.paymentInfo.setValue(payment.Payment_Info)
    }

    fun setCompany(compId: Int) {
        this.compId.setValue(compId)
        // A company missing from the store clears compName, so no earlier company's name stays
        // behind.
        val comp = ALApp.getInstance().getComponentHolder().getCompStore()[compId]
        if (comp != null) {
            compName.setValue(comp.Comp_Name)
        } else {
            compName.setValue(null)
        }
    }

    /**
     * Saves the payment to a database
     *
     * @return false if saving failed
     */
     fun save(ctx: Context): Boolean {
        // The !! reads throw NullPointerException when compId, directionId, amount or currencyId
        // hold null; that, like any repository exception, lands in the catch and yields false.
        try {
            return if (TextUtils.isEmpty(paymentIdent)) {
                ALApp.getInstance().getComponentHolder().getPaymentRepository(ctx).updatePayment(
                    compId.getValue()!!, directionId.getValue()!!,
                    dateDoc.getValue(), docNumber.getValue(),
                    amount.getValue()!!, paymentType.getValue(),
                    paymentInfo.getValue(), currencyId.getValue()!!
                )
            } else {
                ALApp.getInstance().getComponentHolder().getPaymentRepository(ctx).insertPayment(
                    paymentIdent, compId.getValue()!!,  directionId.getValue()!!,
                    dateDoc.getValue(), docNumber.getValue(),
                    amount.getValue()!!, paymentType.getValue(),
                    paymentInfo.getValue(), currencyId.getValue()!!
                )
            }
        } catch (ee: Exception) {
            AppLogger.logError("EditPaymentViewModel", ee)
            return false
        }
    }

    /**
     * Returns true once any field differs from its marker; after prepareNew with company 7, compId
     * is 7, so the result is true even when nothing was typed.
     */
    fun isChanged(): Boolean {
        return compId.getValue() != -1 ||
                directionId.getValue() != -1 ||
                dateDoc.getValue() != null || docNumber.getValue() != null || amount.getValue() != 0.0
    }

    companion object

}
