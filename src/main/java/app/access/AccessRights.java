package app.access;

import com.mirabex.al_classes.types.UMideRexUI;

import io.reactivex.Completable;

/**
 * User rights from the server's security tables (implemented by app.miderex.MideRexAdapter).
 */
public interface AccessRights {
    /**
     * True when the table may be selected (viewed).
     */
    boolean isAllowed(int tableId);

    /**
     * Saves the security tables when the returned Completable runs.
     */
    Completable openTable(UMideRexUI uiTable);

    /**
     * True when the function is banned for the table.
     */
    boolean isBanned(int tableId, int functionId);
}
