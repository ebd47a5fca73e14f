/*
 * Renders a delivery note as plain text from a list of DeliveryProduct rows and one
 * ResponseDeliveryComps record. The constructor sorts the rows by group id, sets the quantity mode
 * and parses the template. render in TemplateBase then fills the header, body and footer lines,
 * and sends each placeholder back to resolveVariable here. Quantities and prices are read by
 * reflection from the fields named by the template's qtyField and priceField attributes, so every
 * row amount and total depends on those attributes.
 */
package printing;

import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.ResponseDeliveryRoutes;
import com.mirabex.al_classes.types.UserAuthorization;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.deliveryproducts.DeliveryProduct;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Level;
import org.xml.sax.SAXException;

import app.common.AppLogger;

public class DeliveryNoteTemplate extends TemplateBase {
    private ResponseDeliveryComps comp;
    private List<DeliveryProduct> products;
    private String orderDate;
    /**
     * Group shown by [groupName]. buildBody updates it only after closing the previous group, so a
     * group footer still sees its own name.
     */
    private String currentGroupName;

    private QuantityMode qtyMode;

    public DeliveryNoteTemplate(String orderDate, ResponseDeliveryComps comp, List<DeliveryProduct> products, String templateXml) {

        this.orderDate = orderDate;
        this.comp = comp;
        this.products = products;

        // Sorts the caller's list in place, and the sort is stable, so rows keep their order
        // within a group. buildBody needs each group as one contiguous run; otherwise a group
        // would get repeated headers and footers.
        Collections.sort(products, new Comparator<DeliveryProduct>() {
            @Override
            public int compare(DeliveryProduct o1, DeliveryProduct o2) {
                return Integer.compare(o1.ProductGroup_Id, o2.ProductGroup_Id);
            }
        });

        initQtyMode();

        try {
            parseXml(templateXml);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (SAXException e) {
            throw new IllegalStateException(e);
        }

    }

    /**
     * When the object has no public field of that name, a ResponseDeliveryRoutes is asked for a
     * custom field. For any other type the missing field gives null rather than an exception, and
     * resolveVariable then falls back to the base resolver.
     */
    @Override
    protected Object getFieldValue(Object o, String fname) throws NoSuchFieldException {
        Object r = null;
        try {
            r = super.getFieldValue(o, fname);
        }catch (NoSuchFieldException e){
            if (o instanceof ResponseDeliveryRoutes){
                r = ((ResponseDeliveryRoutes)o).getCustomFieldValue(fname);
            }
        }
        return r;
    }

    // Resolves references of the form object.Field (comp, prod, user or route)
    private String resolveReference(String name, int groupIndex, int rowIndex) throws NoSuchFieldException {
        String r = null;
        String s = name;
        if (s.contains(":")) {
            String [] st = s.split(":");
            s = st[0];
            Integer.parseInt(st[1]);

        }
        // Names arrive with any width already stripped and in their original case, so the field
        // part must match the Java field name exactly, as in [comp.Address]. prod reads the
        // current row, so it only works in row lines: elsewhere rowIndex is -1, the get throws,
        // and fillTemplate catches it.
        if (s.contains(".")){
            String[] st = s.split("\\.");
            String object = st[0];
            String field = st[1];
            Object o = null;
            switch (object){
                case "comp": o = getFieldValue(comp, field); break;
                case "prod": o = getFieldValue(products.get(rowIndex), field); break;
                case "user": o = getFieldValue(ORM.getUser(), field); break;
                case "route": o = getFieldValue(ORM.getCurrentRoute(), field); break;
            }
            if (o != null)
                r = o.toString();
        }

        return r;
    }

    /**
     * Without a priceField attribute the field name is empty, getField fails and the price counts
     * as 0. getRowQty does the same for qtyField.
     */
    private double getRowPrice(DeliveryProduct prod){
        double res = 0 ;
        try {
            java.lang.reflect.Field f = prod.getClass().getField(priceField);
            res = f.getDouble(prod);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return res;
    }

    private double getRowQty(DeliveryProduct prod){
        double res = 0;
        try {
            java.lang.reflect.Field f = prod.getClass().getField(qtyField);
            res = f.getDouble(prod);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * groupIndex -1, used by header, footer and row lines, sums every row. For example, rows 2 ×
     * 10.50 and 1 × 4.25 give 25.25, rounded half up to two places.
     */
    private double getTotal(int groupIndex){
        double tot = 0.0;
        for (DeliveryProduct prod : products){
            if (groupIndex != -1) {
                if (prod.ProductGroup_Id == groupIndex){
                    tot += getRowQty(prod)*getRowPrice(prod);
                }
            }else {
                tot += getRowQty(prod)*getRowPrice(prod);
            }
        }
        return BigDecimal.valueOf(tot).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * One sixth of the rounded total, rounded again: 120.00 gives 20.00.
     */
    private double getTotalVat(int groupIndex){
        return BigDecimal.valueOf(getTotal(groupIndex)/6).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

    }

    /**
     * The first set flag wins, in the order Use_Qty, Use_QtyV, Use_QtyW. With none set the mode
     * stays Qty.
     */
    @Deprecated
    private void initQtyMode() {
        qtyMode = QuantityMode.Qty;
        UserAuthorization user = ORM.getUser();
        if (user.Use_Qty) {
            qtyMode = QuantityMode.Qty;
        }else if (user.Use_QtyV) {
            qtyMode = QuantityMode.QtyV;
        }else if (user.Use_QtyW) {
            qtyMode = QuantityMode.QtyW;
        }
    }

    public enum QuantityMode{
        Qty,
        QtyV,
        QtyW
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

    private void appendRow(StringBuilder str, int rowIndex, DeliveryProduct dp){
        for (String rowLine: TemplateStrings.rowLines){
            str.append(fillTemplate(rowLine, -1, rowIndex));
        }
    }

    /**
     * Closes the previous group with its footer before opening the next, and closes the last group
     * after the loop. With no rows only that final footer is written, with groupIndex -1, so its
     * totals are zero.
     */
    @Override
    public String buildBody() {
        StringBuilder str = new StringBuilder();
        int groupIndex = -1;
        for (int i = 0; i < products.size(); i++){
            DeliveryProduct prod = products.get(i);
            if (prod.ProductGroup_Id != groupIndex){
                if (groupIndex != -1)
                    appendGroupFooter(str, groupIndex);
                groupIndex = prod.ProductGroup_Id;
                currentGroupName = prod.ProductGroup_Name;
                appendGroupHeader(str, groupIndex);

            }
            appendRow(str, i, prod);
        }

        appendGroupFooter(str, groupIndex);
        return str.toString();
    }

    /**
     * r starts empty, so supplier and unit placeholders print nothing. Dotted names go to
     * resolveReference, and a null from either path reaches the base resolver, which returns
     * unknown names unchanged: a null Comp_Name prints as customerName, and an unresolved
     * reference prints as its dotted name.
     */
    @Override
    protected String resolveVariable(String varName, int groupIndex, int rowIndex) {
        String r = "";
        switch (varName.toLowerCase()){
            case "rownum": r = String.valueOf(rowIndex+1); break;
            case "rowscount": r = String.valueOf(products.size()); break;
            case "totalsum": r = String.format("%.2f",getTotal(groupIndex)); break;
            case "customername": r = comp.Comp_Name; break;
            case "customeraddress": r = comp.Address; break;
            case "suppliername": break;
            case "supplieraddress": break;
            case "orderdate": r = orderDate; break;
            case "ordernum": r = String.valueOf(comp.Pos_Id); break;
            case "request_num": r = comp.Request_Num; break;
            case "totalsumwords": r = amountInWords(getTotal(groupIndex)); break;
            case "totalvatwords": r = amountInWords(getTotalVat(groupIndex)); break;
            case "totalvat": r = String.format("%.2f",getTotalVat(groupIndex)); break;
            case "groupname": r = currentGroupName; break;
            case "rowname": r = products.get(rowIndex).Product_Name; break;
            // Unformatted, unlike rowprice and rowsum, which use two decimals, so a quantity of 3
            // prints as 3.0.
            case "rowqty": r = String.valueOf(getRowQty(products.get(rowIndex))); break;
            case "rowprice": r = String.format("%.2f",getRowPrice(products.get(rowIndex))); break;
            case "rowsum": r = String.format("%.2f",(getRowPrice(products.get(rowIndex)))*(getRowQty(products.get(rowIndex)))); break;
            case "rowum": break;
            case "hr": r = "=====================";break;
            default:
                try {
                    r = resolveReference(varName, groupIndex, rowIndex);
                } catch (NoSuchFieldException e) {
                    r = super.resolveVariable(varName, groupIndex, rowIndex);
                    AppLogger.logWithThrowable(TAG, Level.DEBUG, e);
                }
        }
        return r != null ? r : super.resolveVariable(varName, groupIndex, rowIndex);
    }

}
