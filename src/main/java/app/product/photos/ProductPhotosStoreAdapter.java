/*
 * Adapts a PhotoStore to the ProductPhotosDao contract: every DAO call is forwarded unchanged to
 * the delegate given at construction, so saving, clearing and per-product lookups behave exactly
 * as the store does.
 */
package app.product.photos;

import com.mirabex.al_classes.types.URefsProductPhotos;

import java.util.List;

import app.db.productphotos.ProductPhotosDao;
import app.photos.PhotoStore;

public class ProductPhotosStoreAdapter implements ProductPhotosDao {
    private PhotoStore delegate;

    public ProductPhotosStoreAdapter(PhotoStore delegate) {
        this.delegate = delegate;
    }

    @Override
    public void savePhotos(List<URefsProductPhotos> photos) {
        delegate.saveAll(photos);
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public List<URefsProductPhotos> getPhotosByProduct(int productId) {
        return delegate.loadByProduct(productId);
    }
}
