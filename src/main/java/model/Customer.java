package model;

import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.mirabex.orders.OrderData;
import com.mirabex.mirabex.orders.OrderProductsListItem;

import java.util.List;

/**
 * A stored order as the print form reads it: the order header, the customer (comp) it is for,
 * and its product rows.
 */
public class Customer {
    public OrderData header;
    public Mobi_Comps comp;
    public List<OrderProductsListItem> products;

    public Customer(OrderData header, Mobi_Comps comp, List<OrderProductsListItem> products) {
        this.header = header;
        this.comp = comp;
        this.products = products;
    }
}
