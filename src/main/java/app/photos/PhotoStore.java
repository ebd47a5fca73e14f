/*
 * Declares product photo persistence: bulk save, removing every row, and loading by product.
 */
package app.photos;

import com.mirabex.al_classes.types.URefsProductPhotos;

import java.util.List;

public interface PhotoStore {
    void saveAll(List<URefsProductPhotos> items);
    void clear();
    List<URefsProductPhotos> loadByProduct(int productId);
}
