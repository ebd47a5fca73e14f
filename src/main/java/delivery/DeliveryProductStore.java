/*
 * Declares a store of DeliveryProduct records: products are added field by field, listed, cleared,
 * looked up by delId, compId and type plus either a flag or a unitCode, and removed by four int
 * keys.
 */
package delivery;

import com.mirabex.mirabex.deliveryproducts.DeliveryProduct;

import java.util.List;

public interface DeliveryProductStore {
    public void addProduct(int delId, int routeId, int compId, int type, String unit, long code, String unitId, double price, double amount, double weight, double volume, double cost, double totalDiscount, boolean done, String note);

    public List<DeliveryProduct> getProducts();

    public void clearProducts();

    public List<DeliveryProduct> findProducts(int delId, int compId, int type, boolean valriVoOnly);

    public DeliveryProduct findProduct(int delId, int compId, int type, int unitCode);

    public void removeProduct(int delivery_id, int act_code, int company_code, int unitCode);

}
