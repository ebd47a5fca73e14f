/*
 * Debt data contract: payment and debt lookups return RxJava Single lists, while saveDebts and
 * clear return nothing.
 */
package app.debts.api;

import com.mirabex.al_classes.types.Mobi_Debts;
import com.mirabex.mirabex.debts.DebtsPayments;

import java.util.List;

import io.reactivex.Single;

public interface DebtsApi {
    Single<List<DebtsPayments>> getDebtPayments(int routeId, int compId, String code, String name, int type);
    Single<List<Mobi_Debts>> getDebts(int detailId, int paymentType);
    void saveDebts(List<Mobi_Debts> debts);
    void clear();
    /**
     * Like getDebtPayments, but narrowed by from/to strings, a status and a company code.
     */
    Single<List<DebtsPayments>> getDebtPaymentsFiltered(int routeId, int compId, String from, String to, int status,
                                                             String compCode);
}
