/*
 * Exposes a MideRexStore through the AccessRights interface, so callers can ask about select
 * permission and bans, and save security tables, without depending on the store directly.
 */
package app.miderex;

import com.mirabex.al_classes.types.UMideRexUI;

import app.access.AccessRights;
import app.security.MideRexStore;
import io.reactivex.Completable;

/**
 * Answers access queries and saves security tables by forwarding to the MideRexStore given
 * at construction.
 */
public class MideRexAdapter implements AccessRights
{
  private MideRexStore source;

  public MideRexAdapter(MideRexStore source)
  {
    this.source = source;
  }

  private void applyTable(UMideRexUI uiTable)
  {
    source.saveUi(uiTable);
  }

  @Override
  public boolean isAllowed(int a)
  {
    return source.canSelect(a);
  }

  @Override
  public Completable openTable(UMideRexUI uiTable)
  {
    // Saving is deferred: nothing reaches the store until the returned Completable is subscribed,
    // and each subscription saves the table again. An exception from the store becomes the
    // Completable's error.
    return Completable.fromAction(() -> applyTable(uiTable));
  }

  @Override
  public boolean isBanned(int parameter, int function)
  {
    return source.isBanned(parameter, function);
  }
}
