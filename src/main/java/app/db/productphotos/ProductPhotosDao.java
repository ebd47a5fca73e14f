/*
 * Declares storage for product photo records: save a batch, clear all, and load the photos of one
 * product.
 */
package app.db.productphotos;

import com.mirabex.al_classes.types.URefsProductPhotos;

import java.util.List;

public interface ProductPhotosDao {
    void savePhotos(List<URefsProductPhotos> photos);
    void clear();
    List<URefsProductPhotos> getPhotosByProduct(int product_Id);
}
