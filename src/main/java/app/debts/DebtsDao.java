/*
 * Declares storage operations for debt records: reading debts for one company and direction,
 * saving and clearing them, and finding payment rows by optional criteria, with or without a text
 * filter.
 */
package app.debts;

import com.mirabex.al_classes.types.Mobi_Debts;
import com.mirabex.mirabex.debts.DebtsPayments;

import java.util.List;

public interface DebtsDao {
    List<Mobi_Debts> getDebts(int Comp_Id, int ComDirection_Id);

    boolean saveDebts(List<Mobi_Debts> debts);

    void clear();

    List<DebtsPayments> findPaymentsFiltered(
        int compId,
        int comDirectionId,
        String dateDoc,
        String docNumber,
        int currencyId,
        String filterText
    );

    List<DebtsPayments> findPayments(
        int compId,
        int comDirectionId,
        String dateDoc,
        String docNumber,
        int currencyId
    );
}
