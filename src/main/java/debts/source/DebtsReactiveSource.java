/*
 * Exposes a DAO of debts and debt payments through DebtsApi, wrapping the three reads in RxJava
 * Singles while save and clear pass straight through. Each Single defers to a private load helper
 * that forwards its arguments, in order, to the matching DAO query.
 */
package debts.source;

import app.debts.DebtsDao;
import app.debts.api.DebtsApi;

import com.mirabex.al_classes.types.Mobi_Debts;
import com.mirabex.mirabex.debts.DebtsPayments;

import java.util.List;

import io.reactivex.Single;

/**
 * Adapts DebtsDao to DebtsApi. Reads run inside Single.fromCallable, so the DAO query is not
 * made when the getter is called. Saves and clears call the DAO directly on the caller's thread.
 */
public class DebtsReactiveSource implements DebtsApi {
    /**
     * Shared by every method; nothing is cached here, so each subscription reaches the DAO again.
     */
    private final DebtsDao source;

    public DebtsReactiveSource(DebtsDao source) {
        this.source = source;
    }

    @Override
    public Single<List<Mobi_Debts>> getDebts(int contragent, int currency) {
        // The query runs once per subscription, on the subscriber's scheduler. A DAO exception
        // arrives as onError, and so does a null list, because RxJava 2 rejects null from
        // fromCallable.
        return Single.fromCallable(() -> loadDebts(contragent, currency));
    }

    @Override
    public void saveDebts(List<Mobi_Debts> debts) {
        source.saveDebts(debts);
    }

    @Override
    public void clear() {
        source.clear();
    }

    @Override
    public Single<List<DebtsPayments>> getDebtPayments(int idclient, int idcurr, String org, String inn, int compid) {
        return Single.fromCallable(() -> loadPayments(idclient, idcurr, org, inn, compid));
    }

    @Override
    public Single<List<DebtsPayments>> getDebtPaymentsFiltered(
            int idclient, int idcurr, String org, String inn, int compid, String date) {
        return Single.fromCallable(() -> loadFilteredPayments(idclient, idcurr, org, inn, compid, date));
    }

    private List loadDebts(int counteragent, int currency_id) {
        return source.getDebts(counteragent, currency_id);
    }

    private List loadPayments(int counteragent, int id_doctype, String org_code, String comp_inn, int column_id) {
        return source.findPayments(counteragent, id_doctype, org_code, comp_inn, column_id);
    }

    private List loadFilteredPayments(int counteragent, int id_doctype, String org_code, String comp_inn, int column_id, String date) {
        return source.findPaymentsFiltered(counteragent, id_doctype, org_code, comp_inn, column_id, date);
    }
}
