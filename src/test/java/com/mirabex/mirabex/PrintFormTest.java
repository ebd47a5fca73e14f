/*
 * Plain Robolectric tests of AmountWords, which writes an amount in words for a currency and a
 * language, and of OrderTemplate, which renders an XML print-form template over an order built in
 * memory. The order helper makes a Customer from an OrderData header, a Mobi_Comps customer and
 * the product lines built by line, so no server or download is involved. The fallback test puts a
 * user on ORM, and tearDown clears that user so the next test renders without one.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.al_classes.types.UserAuthorization;
import com.mirabex.mirabex.orders.OrderData;
import com.mirabex.mirabex.orders.OrderProductsListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.common.AmountWords;
import app.common.AmountWords.Currency;
import app.common.AmountWords.Language;
import model.Customer;
import printing.OrderTemplate;

/**
 * The print form of an order: amounts in words in the three languages, and the order template's
 * groups, sums, VAT and the currency and language it falls back to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshDatabaseApp.class)
public class PrintFormTest {

    @After
    public void tearDown() {
        // Clears the user that formWithoutCurrencyOrLanguageUsesHryvniasInRussian sets.
        ORM.setUser(null);
    }

    @Test
    public void amountsAreWrittenInWordsInEachLanguage() {
        // The nouns change form with the number: "гривня" after 1021, "гривні" after 2, "гривень"
        // after 5012; the kopecks always come as two digits.
        assertEquals("одна тисяча двадцять одна гривня 01 копійка", words(Currency.UAH, Language.UKR, 1021.01));
        assertEquals("дві гривні 50 копійок", words(Currency.UAH, Language.UKR, 2.5));
        assertEquals("п'ять тисяч дванадцять гривень 00 копійок", words(Currency.UAH, Language.UKR, 5012));
        assertEquals("три долари 04 центи", words(Currency.USD, Language.UKR, 3.04));
        // 2_000_000 is written with no lower groups at all.
        assertEquals("два миллиона рублей 00 копеек", words(Currency.RUR, Language.RUS, 2_000_000));
        assertEquals("двенадцать тысяч триста сорок пять рублей 67 копеек", words(Currency.RUR, Language.RUS, 12345.67));
        assertEquals("две тысячи двадцать две гривны 11 копеек", words(Currency.UAH, Language.RUS, 2022.11));
        // English uses the singular for 1 ("dollar", "cent") and the plural otherwise.
        assertEquals("one dollar 01 cent", words(Currency.USD, Language.ENG, 1.01));
        assertEquals("one hundred twenty-one euros 50 cents", words(Currency.EUR, Language.ENG, 121.5));
        // A negative amount is written with "minus" in front of the words.
        assertEquals("minus three dollars 00 cents", words(Currency.USD, Language.ENG, -3));
        // Rounded to the cent first.
        assertEquals("zero euros 10 cents", words(Currency.EUR, Language.ENG, 0.099));
    }

    @Test
    public void orderFormSumsEachGroupAndTheWholeWithVat() {
        // ":12" and ":7" set a width to pad to on the left: "Corner Shop" has 11 characters, so it
        // gains 1 space, and "1.80" gains 3 to fill 7.
        String template = "<PrintForm currency=\"UAH\" lang=\"uk\">"
                + "<Header><Row>[customerName:12]|[orderDate]</Row></Header>"
                + "<GroupHeader><Row>[groupName]</Row></GroupHeader>"
                + "<Products><Row>[rowNum]. [rowName] [rowSum:7]</Row></Products>"
                + "<GroupFooter><Row>Subtotal [totalSum], VAT [totalVat]</Row></GroupFooter>"
                + "<Footer><Row>[rowsCount] lines, [totalSum]; VAT [totalVat]: [totalVatWords]</Row></Footer>"
                + "</PrintForm>";
        // Lines given out of group order; the form puts each group together.
        Customer order = order(line(3, "Rye bread", 2, "Bakery", 1.20, 2),
                line(1, "Water", 1, "Drinks", 0.60, 3),
                line(2, "Juice", 1, "Drinks", 1.85, 1));
        // The rows come out numbered 1 to 3 straight across both groups.
        String text = new OrderTemplate(order, template).render();
        // Drinks (group 1) comes before Bakery (group 2) although the bread is given first; water
        // 0.60 x 3 = 1.80, bread 1.20 x 2 = 2.40, and each VAT is a sixth of its sum: 3.65 / 6 =
        // 0.608, written 0.61.
        assertEquals(" Corner Shop|16.12.2026\n"
                + "Drinks\n"
                + "1. Water    1.80\n"
                + "2. Juice    1.85\n"
                + "Subtotal 3.65, VAT 0.61\n"
                + "Bakery\n"
                + "3. Rye bread    2.40\n"
                + "Subtotal 2.40, VAT 0.40\n"
                // 6.05 / 6 = 1.0083 -> 1.01
                + "3 lines, 6.05; VAT 1.01: одна гривня 01 копійка\n", text);
    }

    @Test
    public void formWithoutCurrencyOrLanguageUsesHryvniasInRussian() {
        // The user's currency is not among the currencies downloaded; no language code is set.
        UserAuthorization user = new UserAuthorization();
        // A currency id the form finds no currency for.
        user.Currency_Id = 978;
        ORM.setUser(user);
        String template = "<PrintForm><Footer><Row>[totalSumWords]</Row></Footer></PrintForm>";
        // One line: 0.5 x 3 = 1.50.
        String text = new OrderTemplate(order(line(1, "Water", 1, "Drinks", 0.5, 3)), template).render();
        // The sum, written in Russian with hryvnias: "одна гривна 50 копеек".
        assertTrue(text, text.endsWith("одна гривна 50 копеек\n"));
    }

    private static String words(Currency currency, Language language, double amount) {
        // NumberFormat.NUMBER is the format used for every amount checked above.
        return new AmountWords(currency, language, AmountWords.NumberFormat.NUMBER).toWords(amount);
    }

    /**
     * A product line with a fixed "pcs" unit; the sum the form shows is price x qty.
     */
    private static OrderProductsListItem line(int id, String name, int groupId, String group, double price, double qty) {
        OrderProductsListItem item = new OrderProductsListItem();
        item.Product_Id = id;
        item.Product_Name = name;
        item.ProductGroup_Id = groupId;
        item.ProductGroupName = group;
        item.Price_Sale = price;
        item.Order_Qty = qty;
        item.UM = "pcs";
        return item;
    }

    /**
     * The header's number and date, and the customer, are the same for every order built here.
     */
    private static Customer order(OrderProductsListItem... lines) {
        OrderData header = new OrderData();
        header.setNumber("order-1");
        header.setDate("2026-12-16");
        Mobi_Comps comp = new Mobi_Comps();
        comp.Comp_Id = 1;
        comp.Comp_Name = "Corner Shop";
        comp.Address = "Brivibas iela 10, Riga";
        // Copied into a new ArrayList so the list is not the fixed-size array view.
        List<OrderProductsListItem> products = new ArrayList<>(Arrays.asList(lines));
        return new Customer(header, comp, products);
    }
}
