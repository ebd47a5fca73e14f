package deliveryqueue;

import com.mirabex.mirabex.deliveryproducts.DeliveryProduct;

import java.util.List;

public interface DeliveryProductQueue {

    /**
     * Parameter order differs across methods. The getters take (routeId, posId, compId), but
     * insert and markSent take (routeId, compId, posId).
     */
    DeliveryProduct getProduct(int routeId, int posId, int compId, int prodId);

    /**
     * Возвращает товары по рейсу, точке и компании; при issued = true — только неотправленные
     */
    List<DeliveryProduct> getProductsForRoute(int routeId, int posId, int compId, boolean issued);

    /**
     * Ставит отметку по конкретному виду товара в очереди как отправленную
     *
     * @param routeId - текущий id рейса
     */
    void markSent(int routeId, int compId, int posId, int prodId);

    /**
     * Добавляет элемент в очередь
     */
    void insert(int routeId, int compId, int posId, int prodId, String prodName, long extCode,
                String extStrCode, double qty, double newQty, double qtyV, double newQtyV,
                double qtyW, double newQtyW, boolean issued, String oper);

    /**
     * Ищет все неотправленные товары
     */
    List<DeliveryProduct> getPendingProducts();

    /**
     * Удаляет все данные об отправленных товарах
     */
    void clearSent();
}
