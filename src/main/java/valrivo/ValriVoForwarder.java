/*
 * Implements ValriVoDao by passing each call, with unchanged arguments, to the delegate given at
 * construction and returning the delegate's result. It adds no behaviour of its own, so it can be
 * used wherever a ValriVoDao is expected while the real implementation is swapped behind it.
 */
package valrivo;

import com.mirabex.mirabex.loading_sheet.DisplayMode;
import com.mirabex.mirabex.loading_sheet.ValriVoItem;

import java.util.List;

import app.valrivo.ValriVoDao;

public class ValriVoForwarder implements ValriVoDao {
    /**
     * The constructor does not check for null, and with a null delegate every method throws
     * NullPointerException when called.
     */
    private ValriVoDao delegate;

    public ValriVoForwarder(ValriVoDao delegate) {
        this.delegate = delegate;
    }

    @Override
    public void markSent(ValriVoItem item) {
        delegate.markSent(item);
    }

    @Override
    public void insertItem(DisplayMode valriVo, int sheetItemId, ValriVoItem item) {
        delegate.insertItem(valriVo, sheetItemId, item);
    }

    @Override
    public List<ValriVoItem> getUnsentItems() {
        return delegate.getUnsentItems();
    }

    @Override
    public List<ValriVoItem> getRouteItems(int sheetItemId) {
        return delegate.getRouteItems(sheetItemId);
    }

    @Override
    public List<ValriVoItem> getRouteItemsDetailed(int sheetId) {
        return delegate.getRouteItemsDetailed(sheetId);
    }

    @Override
    public void deleteSent(boolean isOutcome) {
        delegate.deleteSent(isOutcome);
    }
}
