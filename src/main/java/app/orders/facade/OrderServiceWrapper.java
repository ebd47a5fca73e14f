/*
 * Exposes an OrderService through the OrderRepository interface. Nearly all overridden methods
 * pass their arguments unchanged to the held delegate and return its result as is, so their
 * behaviour, paging and exceptions are those of OrderService. No state is kept here besides the
 * delegate reference.
 */
package app.orders.facade;

import model.Customer;
import app.domain.OrderRepository;
import app.orders.data.OrderTypeInfo;
import app.orders.service.OrderService;

import com.mirabex.al_classes.types.Mobi_ComDirection;
import com.mirabex.al_classes.types.Mobi_PriceList;
import com.mirabex.mirabex.orders.OrderData;
import com.mirabex.mirabex.orders.OrderProductsListItem;
import com.mirabex.mirabex.orders.PriceList;

import java.util.ArrayList;
import java.util.List;

public class OrderServiceWrapper implements OrderRepository {
    /**
     * Public and not final, so code holding this wrapper can swap the target; the next forwarded
     * call uses whatever the field holds at that moment.
     */
    public OrderService delegate;

    /**
     * Stores the service as given; calls reach it through the field, so a null here shows up only
     * when a method is first invoked.
     */
    public OrderServiceWrapper(OrderService delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setDirections(List<Mobi_ComDirection> value) {
        delegate.setDirections(value);
    }

    @Override
    public String serializeOrder(OrderData order) throws Exception {
        return delegate.serializeOrder(order);
    }

    @Override
    public boolean isCodeValid(String code) {
        return delegate.isCodeValid(code);
    }

    /**
     * The eight arguments keep their order; several share a type (int or boolean), so the compiler
     * cannot catch a mix-up between them.
     */
    @Override
    public List<OrderTypeInfo> findOrderProducts(long routeId, long ccId, int posIdent, int onSkl, int wCode, boolean search,
                                                 boolean isLTI, boolean isAction) {
        return delegate.findOrderProducts(routeId, ccId, posIdent, onSkl, wCode, search, isLTI, isAction);
    }

    @Override
    public OrderTypeInfo findProduct(String code) {
        return null;
    }

    @Override
    public void setPriceLists(ArrayList<Mobi_PriceList> value) {
        delegate.setPriceLists(value);
    }

    @Override
    public OrderData getCurrentOrder() {
        return delegate.getCurrentOrder();
    }

    @Override
    public Customer getCustomer(String code) {
        return delegate.getCustomer(code);
    }

    @Override
    public List<Mobi_ComDirection> getDirections() {
        return delegate.getDirections();
    }

    /**
     * Paging values are not checked here; their meaning and range come from OrderService.
     */
    @Override
    public List<PriceList> getOrders(int page, int itemsPerPage) {
        return delegate.getOrders(page, itemsPerPage);
    }

    @Override
    public List<OrderProductsListItem> getOrderItems(String orderCode, int page, int itemsPerPage) {
        return delegate.getOrderItems(orderCode, page, itemsPerPage);
    }

    @Override
    public boolean hasStock(String productCode, int requiredQuantity) {
        return delegate.hasStock(productCode, requiredQuantity);
    }

    @Override
    public void refresh() {
        delegate.refresh();
    }

    @Override
    public OrderData findOrderByCode(String orderCode) {
        return delegate.findOrderByCode(orderCode);
    }

    @Override
    public int getStatusCode(String orderCode) {
        return delegate.getStatusCode(orderCode);
    }

    @Override
    public boolean isFilterValid(String product) {
        return delegate.isFilterValid(product);
    }

    @Override
    public double[] getCoordinates(int customerId, int posIdent) {
        return delegate.getCoordinates(customerId, posIdent);
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    /**
     * As with serializeOrder, any exception from the delegate propagates unchanged.
     */
    @Override
    public boolean isOrderSent(OrderData order) throws Exception {
        return delegate.isOrderSent(order);
    }
}
