/*
 * Declares the payment storage contract. Lists are read through RxJava Single queries by period or
 * by page. Plain blocking calls insert, update, look up by id, delete, bulk-save and clear
 * payments. Which thread does the work is left to the implementation.
 */
package app.payment.data;

import com.mirabex.al_classes.types.Mobi_Payments;
import com.mirabex.mirabex.debts.Payment;

import java.util.List;

import io.reactivex.Single;

public interface PaymentRepository {
        /**
         * Returns a Single rather than a list, so callers compose it with RxJava and pick the
         * thread when they subscribe. Both date bounds are passed as strings.
         */
        Single<List<Payment>> observePaymentsByPeriod(int filterType, int targetId, String startDate, String endDate,
                                                   int operationType, String searchQuery);

        List<Payment> getAllPayments();

        void deletePayments(String selectionArgs);

        boolean insertPayment(String DocNum, int Comp_Id, int PaymentAction, String DocDate, String Comment, double Sum,
                              Mobi_Payments.PaymentType type, String exDocNum, int action);

        void savePayments(List<Mobi_Payments> list);

        void clear();

        Payment getPaymentById(String whereArgs);

        boolean updatePayment(int id, int Comp_Id, String DocDate, String Comment, double Sum,
                              Mobi_Payments.PaymentType type, String exDocNum, int action);

        Single<List<Payment>> observePaymentsPage(int i, int orderColumn, String s, String t, int payment);
}
