/*
 * Contract for a store of payments. Payments can be recorded with a generated or a caller-supplied
 * identifier, bulk-loaded from Mobi_Payments, looked up by criteria, by identifier or by unsent
 * state, marked sent and cleared. Reads return Payment objects, while writes take either raw
 * fields or Mobi_Payments.
 */
package app.payments2;

import com.mirabex.al_classes.types.Mobi_Payments;
import com.mirabex.mirabex.debts.Payment;

import java.util.List;

public interface PaymentDao {
    /**
     * Добавить платеж
     */
    boolean addPayment(int compId, int comDirectionId, String datePaymentStr, String docNumber, double amount,
            Mobi_Payments.PaymentType paymentType, String info, int currencyId);

    /**
     * Like addPayment but with the identifier supplied by the caller; in PaymentDaoImpl, a row
     * that conflicts with the new one is replaced.
     */
    boolean insertPayment(String paymentIdent, int compId, int comDirectionId,
                          String datePaymentStr, String docNumber, double amount,
                          Mobi_Payments.PaymentType paymentType, String info, int currencyId);

    List<Payment> findPayments(int compId, int comDirectionId, String datePaymentStr, String docNumber, int currencyId);

    List<Payment> findPaymentsFiltered(int compId, int comDirectionId, String datePaymentStr, String docNumber, int currencyId, String filterText);

    List<Payment> findUnsent();

    Payment findByIdent(String ident);

    boolean insertPayments(List<Mobi_Payments> payments);

    void clear();

    void markSent(String ident);
}
