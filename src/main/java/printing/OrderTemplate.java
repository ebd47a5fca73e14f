/*
 * Renders a customer order as plain text from a Customer record. Its products are sorted by group
 * id and laid out in group sections the same way as in the delivery note. Quantity comes from
 * getOrderQty and price from Price_Sale, so the template's qtyField and priceField attributes are
 * not read here. The template's currency and language still drive the amounts in words.
 */
package printing;

import com.mirabex.mirabex.orders.OrderProductsListItem;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import model.Customer;

public class OrderTemplate extends TemplateBase{

    /**
     * Must be set before render. The no-argument constructor leaves it null, and buildBody would
     * then throw.
     */
    Customer order = null;
    String groupName = null;

    public OrderTemplate() {
    }

    /**
     * groupIndex -1 totals every product, and any other value totals only that group, rounded half
     * up to two places.
     */
    private double getTotal(int groupIndex){
        double tot = 0.0;
        for (OrderProductsListItem prod : order.products){
            if (groupIndex != -1) {
                if (prod.ProductGroup_Id == groupIndex){
                    tot += prod.getOrderQty()*prod.Price_Sale;
                }
            }else {
                tot += prod.getOrderQty()*prod.Price_Sale;
            }
        }
        return BigDecimal.valueOf(tot).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private double getTotalVat(int groupIndex){
        return BigDecimal.valueOf(getTotal(groupIndex)/6).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

    }

    private void appendGroupFooter(StringBuilder str, int groupIndex){
        for (String groupFooterLine: TemplateStrings.groupFooterLines) {
            str.append(fillTemplate(groupFooterLine, groupIndex, -1));
        }
    }

    private void appendGroupHeader(StringBuilder str, int groupIndex){
        for (String groupHeaderLine: TemplateStrings.groupHeaderLines) {
            str.append(fillTemplate(groupHeaderLine,groupIndex, -1));
        }
    }

    private void appendRow(StringBuilder str, int rowIndex, OrderProductsListItem row){
        for (String rowLine: TemplateStrings.rowLines){
            str.append(fillTemplate(rowLine, -1, rowIndex));
        }
    }

    /**
     * Emits each group's footer before switching groupName, so footer lines still show the
     * finished group. The final footer runs once more after the loop, with groupIndex -1 when the
     * list is empty.
     */
    @Override
    public String buildBody() {
        StringBuilder str = new StringBuilder();
        int groupIndex = -1;
        for (int i = 0; i < order.products.size(); i++){
            OrderProductsListItem prod = order.products.get(i);
            if (prod.ProductGroup_Id != groupIndex){
                if (groupIndex != -1)
                    appendGroupFooter(str, groupIndex);
                groupIndex = prod.ProductGroup_Id;
                groupName = prod.ProductGroupName;
                appendGroupHeader(str, groupIndex);

            }
            appendRow(str, i, prod);
        }

        appendGroupFooter(str, groupIndex);
        return str.toString();
    }

    /**
     * Unlike the delivery note, a null value is returned as is, and resolvePlaceholder prints it
     * as an empty string. Unknown names go straight to the base resolver, so a dotted reference
     * such as [comp.Address] prints only its name.
     */
    @Override
    protected String resolveVariable(String varName, int groupIndex, int rowIndex) {
        String r = "";
        switch (varName.toLowerCase()){
            case "rownum":
                r = String.valueOf(rowIndex+1);
                break;
            case "rowscount":
                r = String.valueOf(order.products.size());
                break;
            case "totalsum":
                r = String.format("%.2f",getTotal(groupIndex));
                break;
            case "customername":
                r = order.comp.Comp_Name;
                break;
            case "customeraddress":
                r = order.comp.Address;
                break;
            case "suppliername":
                break;
            case "supplieraddress":
                break;
            case "orderdate":
                // Day, month and four-digit year separated by dots.
                r = order.header.formatDate("dd.MM.yyyy");
                break;
            case "ordernum":
                r = order.header.getNumber();
                break;
            case "totalsumwords":
                r = amountInWords(getTotal(groupIndex));
                break;
            case "totalvatwords":
                r = amountInWords(getTotalVat(groupIndex));
                break;
            case "totalvat":
                r = String.format("%.2f",getTotalVat(groupIndex));
                break;
            case "groupname":
                r = groupName;
                break;
            case "rowname":
                r = order.products.get(rowIndex).Product_Name;
                break;
            case "rowqty":
                r = String.valueOf(order.products.get(rowIndex).getOrderQty());
                break;
            case "rowprice":
                r = String.format("%.2f",order.products.get(rowIndex).Price_Sale);
                break;
            case "rowsum":
                r = String.format("%.2f",(order.products.get(rowIndex).Price_Sale)*(order.products.get(rowIndex).getOrderQty()));
                break;
            case "rowum":
                // Unit of measure, which the delivery note leaves empty.
                r = order.products.get(rowIndex).UM;
                break;
            case "hr":
                r = "=====================";
                break;
            default:
                r = super.resolveVariable(varName, groupIndex, rowIndex);
        }
        return r;
    }

    /**
     * Sorts the order's own products list in place by group id before parsing. A parse failure is
     * only printed, so construction still finishes with currency and language unset and the shared
     * section arrays unchanged.
     */
    public OrderTemplate(Customer order, String templateXml) {
        this();
        this.order = order;
        Collections.sort(order.products, new Comparator<OrderProductsListItem>() {
            @Override
            public int compare(OrderProductsListItem orderProductsListItem, OrderProductsListItem otherOrderProductsListItem) {
                return Integer.compare(orderProductsListItem.ProductGroup_Id, otherOrderProductsListItem.ProductGroup_Id);
            }
        });
        try {
            parseXml(templateXml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

}
