/*
 * Adapts a PaymentDao to the PaymentRepository interface by forwarding each call to the one DAO
 * supplied at construction. Most methods delegate synchronously on the caller's thread. The two
 * observe methods wrap their DAO query in a Single, so the query runs on whatever scheduler the
 * subscriber chooses.
 */
package app.payments3;

import app.payment.data.PaymentRepository;

import app.payments2.PaymentDao;

import com.mirabex.al_classes.types.Mobi_Payments;
import com.mirabex.mirabex.debts.Payment;

import java.util.List;

import io.reactivex.Single;

public class PaymentsGateway implements PaymentRepository {

  /**
   * Assigned only in the constructor and not null-checked, so a null DAO fails on the first
   * forwarded call.
   */
  private PaymentDao api;

  public PaymentsGateway(PaymentDao api) {
    this.api = api;
  }

  @Override
  public void savePayments(List<Mobi_Payments> payments) {
    api.insertPayments(payments);
  }

  @Override
  public boolean updatePayment(int mode, int clientId, String id, String number, double amount, Mobi_Payments.PaymentType paymentType, String comment, int ordId) {
    return api.addPayment(mode, clientId, id, number, amount, paymentType, comment, ordId);
  }

  @Override
  public void clear() {
    api.clear();
  }

  @Override
  public void deletePayments(String ident) {
    // Forwards the ident to markSent; no delete method is called on the DAO.
    api.markSent(ident);
  }

  @Override
  public Payment getPaymentById(String paymentId) {
    return api.findByIdent(paymentId);
  }

  @Override
  public List<Payment> getAllPayments() {
    // Answers with the findUnsent query result, so the list holds whatever that query selects.
    return api.findUnsent();
  }

  @Override
  public Single<List<Payment>> observePaymentsPage(int page, int pageSize, String sort, String sortType, int limit) {
    // The query runs only when the lambda given to Single.fromCallable is invoked, not at call time.
    return Single.fromCallable(() -> fetchPayments(page, pageSize, sort, sortType, limit));
  }

  /**
   * Returns a raw List, which the Single in observePaymentsPage accepts as List<Payment> through
   * an unchecked conversion; the arguments keep their positions, so page arrives as filter and
   * pageSize as page.
   */
  private List fetchPayments(int filter, int page, String sort, String sortType, int limit) {
    return api.findPayments(filter, page, sort, sortType, limit);
  }

  @Override
  public boolean insertPayment(String ident, int clientId, int sum, String month, String description, double accountedSum, Mobi_Payments.PaymentType type, String date, int year) {
    return api.insertPayment(ident, clientId, sum, month, description, accountedSum, type, date, year);
  }

  @Override
  public Single<List<Payment>> observePaymentsByPeriod(int page, int pageSize, String sort, String sortType, int limit, String paymentMode) {
    // Uses the same deferred pattern as observePaymentsPage, with paymentMode passed through as
    // the extra last argument to findPaymentsFiltered.
    return Single.fromCallable(() -> fetchFilteredPayments(page, pageSize, sort, sortType, limit, paymentMode));
  }

  private List fetchFilteredPayments(int filter, int page, String sort, String sortType, int limit, String paymentMode) {
    return api.findPaymentsFiltered(filter, page, sort, sortType, limit, paymentMode);
  }

}
