package valrivo;

import com.mirabex.mirabex.loading_sheet.ValriVo;
import com.mirabex.mirabex.loading_sheet.ValriVoItem;

import java.util.List;

import dao.LoadingSheetDao;
import repository.LoadingSheetRepository;

/**
 * Repository that forwards every call unchanged to the LoadingSheetDao given at construction. It
 * adds no caching, checks or conversion, so behaviour on bad ids or null items is whatever the DAO
 * does.
 */
public class ValriVoForwarder implements LoadingSheetRepository {
    private LoadingSheetDao delegate;

    /**
     * The delegate is not checked here; a null one fails only on the first call.
     */
    public ValriVoForwarder(LoadingSheetDao delegate) {
        this.delegate = delegate;
    }

    @Override
    public void addItem(ValriVoItem item) {
        delegate.addItem(item);
    }

    @Override
    public void updateItem(ValriVo valriVo, int sheetItemId, ValriVoItem item) {
        delegate.updateItem(valriVo, sheetItemId, item);
    }

    @Override
    public List<ValriVoItem> getItems() {
        return delegate.getItems();
    }

    @Override
    public List<ValriVoItem> getItemsBySheetItemId(int sheetItemId) {
        return delegate.getItemsBySheetItemId(sheetItemId);
    }

    @Override
    public List<ValriVoItem> getItemsBySheetId(int sheetId) {
        return delegate.getItemsBySheetId(sheetId);
    }

    @Override
    public void setOutcome(boolean isOutcome) {
        delegate.setOutcome(isOutcome);
    }
}
