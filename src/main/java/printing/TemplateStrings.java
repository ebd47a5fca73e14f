/*
 * Holds the built-in section lines, and as public static fields also the current ones:
 * TemplateBase.parseXml reassigns them for each template and every render reads them. Each entry
 * is one output line ending in a newline, with bracketed placeholders.
 */
package printing;

public class TemplateStrings {
    public static String[] headerLines = new String[]{
            "Заказ покупателя № 123 от [orderDate]\n"
            , "[hr]\n"
            , "Исполнитель: [supplierName], [supplierAddress]\n"
            , "Заказчик: [customerName], [customerAddress]\n"
            , "[hr]\n"

    };

    /**
     * The final entry joins the two signature lines with +.
     */
    public static String[] footerLines = new String[]{
            "Всего наименований [rowsCount] на сумму [totalSum] грн\n"
            , "[totalSumWords]\n"
            , "В т.ч. НДС: [totalVatWords]\n"
            , "[hr]\n"
            , "Исполнитель:_________\n"
                    + "Заказчик:________\n\n\n",

    };

    public static String[] groupHeaderLines = new String[]{
            "[groupName]\n"
            , "[hr]\n"
    };

    public static String[] groupFooterLines = new String[]{
            "Итого: [totalSum]\n"
            , "В том числе НДС: [totalVat]\n"
    };

    public static String[] rowLines = new String[]{
            "[rowName]\n"
            , "[rowQty] X [rowPrice]\t = [rowSum]\n"
    };
}
