/*
 * Contract for per-table permission checks, saving permission data and ban lookups.
 */
package app.security;

import com.mirabex.al_classes.types.UMideRexUI;

public interface MideRexStore {
    boolean canSelect(int idTb);
    void saveUi(UMideRexUI uiClass);
    boolean isBanned(int idTb, int idTbForbidden);
}
