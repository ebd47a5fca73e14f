/*
 * Provides the text-template engine shared by the printing templates. parseXml reads template XML
 * into the static section arrays of TemplateStrings and into the quantity, price, currency and
 * language settings. render concatenates the header, the subclass body and the footer. Each
 * section line goes through fillTemplate, which finds [name] or [name:width] placeholders and gets
 * their text from resolvePlaceholder and the overridable resolveVariable. Because the sections are
 * static, every instance renders the sections of the most recent parseXml call, or the built-in
 * ones if none ran.
 */
package printing;

import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.mirabex.al_classes.types.URefsCurrency;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.common.AmountWords;
import app.common.AppLogger;

public abstract class TemplateBase {

    public static String TAG = "e";

    // the built-in sections, used when a template omits one
    private static final String[] defaultHeaderLines = TemplateStrings.headerLines;
    /**
     * Taken when TemplateBase is initialised, which precedes any of its parseXml calls, so these
     * keep the built-in lines.
     */
    private static final String[] defaultRowLines = TemplateStrings.rowLines;
    private static final String[] defaultGroupHeaderLines = TemplateStrings.groupHeaderLines;
    private static final String[] defaultGroupFooterLines = TemplateStrings.groupFooterLines;
    private static final String[] defaultFooterLines = TemplateStrings.footerLines;

    /**
     * Names of public numeric fields that subclasses read by reflection. A missing attribute
     * leaves them empty.
     */
    protected String qtyField;
    protected String priceField;

    protected AmountWords.Currency currency;
    protected AmountWords.Language language;

    public String render(){
        return buildHeader() + buildBody() + buildFooter();
    }

    /**
     * Resolves names common to all templates, most of them from the current route. Any other name
     * is returned unchanged, so an unknown [foo] prints as foo.
     */
    protected String resolveVariable(String varName, int groupIndex, int rowIndex) {
        switch (varName.toLowerCase()){
            case "modelauto":
                return ORM.getCurrentRoute().ModelAuto;
            case "driver":
                return ORM.getCurrentRoute().Driver;
            case "trailer_number":
                return ORM.getCurrentRoute().Trailer_Number;
            case "currenttimestamp":
                return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
            case "registration_number":
                return ORM.getCurrentRoute().Registration_Number;
            case "request_num":
                return ORM.getCurrentCompPosition().Request_Num;
            case "auto_name":
                return ORM.getCurrentRoute().Auto_Name;
            default:
                return varName;
        }
    }

    /**
     * Reads a public field, declared or inherited, by its exact name. A missing field throws
     * NoSuchFieldException to the caller, while an access failure is logged and yields null.
     */
    protected Object getFieldValue(Object o, String fname) throws NoSuchFieldException{
        Object r = null;
        try {
            java.lang.reflect.Field f = o.getClass().getField(fname);
            r = f.get(o);
        } catch (IllegalAccessException e) {
            AppLogger.logError(TAG, e);
        }
        return r;
    }

    public String buildFooter(){
        StringBuilder str = new StringBuilder();
        int groupIndex = -1;
        for (String footerLine: TemplateStrings.footerLines) {
            str.append(fillTemplate(footerLine, groupIndex, -1));
        }
        return str.toString();
    }

    // Placeholder form: [name] or [name:width]
    protected String resolvePlaceholder(String placeholder, int groupIndex, int rowIndex){
        String s = placeholder;
        s = s.substring(1, s.length()-1);
        int padding = 0;
        // The width follows the first colon, and a non-numeric width counts as 0, meaning no
        // padding. A positive width right-aligns, so [rowSum:10] puts five spaces before a
        // five-character value. A negative width left-aligns, and a longer value is not cut.
        if (s.contains(":")) {
            String [] r = s.split(":");
            s = r[0];
            if (r.length > 1) {
                try {
                    padding = Integer.parseInt(r[1].trim());
                } catch (NumberFormatException e) {
                    padding = 0;
                }
            }

        }
        s = resolveVariable(s, groupIndex, rowIndex);
        // A null from any resolver prints as an empty string.
        if (s == null) {
            s = "";
        }
        if (padding != 0){
            s = String.format("%" + String.valueOf(padding) + "s", s);
        }
        return s;
    }

    public String buildHeader(){
        StringBuilder str = new StringBuilder();
        int groupIndex = -1;
        for (String headerLine: TemplateStrings.headerLines) {
            String line = fillTemplate(headerLine, groupIndex, -1);
            str.append(line);
        }


        return str.toString();
    }

    public abstract String buildBody();

    /**
     * Uses the currency and language chosen in parseXml.
     */
    protected String amountInWords(double val){
        AmountWords amountWords = new AmountWords(currency, language, AmountWords.NumberFormat.NUMBER);
        return amountWords.toWords(val);
    }

    protected String fillTemplate(String line, int groupIndex, int rowIndex){
        try {
            // The lazy group ends at the first closing bracket, so [a][b] gives two placeholders.
            // The matcher scans the original text while line is rebuilt, and replace swaps every
            // copy of a placeholder at once.
            Pattern pattern = Pattern.compile("(\\[(.*?)\\])");
            Matcher matcher = pattern.matcher(line);
            while (matcher.find()) {
                Log.d(TAG, "I found '" + matcher.group() + "' starting at " +
                        "index " + matcher.start() + " and ending at index " + matcher.end() + ".");
                String s = resolvePlaceholder(matcher.group(), groupIndex, rowIndex);

                line = line.replace(matcher.group(), s);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return line;
    }

    /**
     * Keeps only direct Row children, one line each with a newline added, so a section without Row
     * elements renders nothing.
     */
    protected String[] readLines(Node node){

        NodeList nodes = node.getChildNodes();
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < nodes.getLength(); i++){
            Node child = nodes.item(i);
            if (child.getNodeName().equals("Row"))
                list.add(child.getTextContent()+ "\n");
        }
        return list.toArray(new String[0]);
    }

    public void parseXml(String s) throws IOException, ParserConfigurationException, SAXException {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource inStr = new InputSource(new StringReader(s));
        Document doc = db.parse(inStr);

        // getAttribute returns an empty string for a missing attribute.
        String attr = "qtyField";
        qtyField = doc.getDocumentElement().getAttribute(attr);

        attr = "priceField";
        priceField = doc.getDocumentElement().getAttribute(attr);

        attr = "currency";
        String curStr = doc.getDocumentElement().getAttribute(attr);
        // Without a currency attribute, the user's currency short name is used, or UAH when the
        // repository returns none. Unrecognised codes also fall back to UAH, and RUB maps to the
        // RUR constant.
        if (TextUtils.isEmpty(curStr)){
            URefsCurrency cur = ALApp.getInstance().getComponentHolder().getCurrencyRepository().getCurrency(ORM.getUser().Currency_Id);
            if (cur != null)
                curStr = cur.Currency_ShortName;
            else
                curStr = "UAH";
        }

        switch (curStr.toUpperCase()){
            case "UAH": currency = AmountWords.Currency.UAH; break;
            case "USD": currency = AmountWords.Currency.USD; break;
            case "EUR": currency = AmountWords.Currency.EUR; break;
            case "RUB": currency = AmountWords.Currency.RUR; break;
            default: currency = AmountWords.Currency.UAH; break;
        }

        attr = "lang";
        String langStr = doc.getDocumentElement().getAttribute(attr);
        // The language comes from the attribute or from the stored locale preference, which
        // defaults to ru. Only uk and en are mapped; anything else gives Russian.
        if (TextUtils.isEmpty(langStr)){
            langStr = PreferenceManager.getDefaultSharedPreferences(ALApp.getInstance()).getString("prefs_key_locale_code", "ru");
        }

        switch (langStr.toLowerCase()){
            case "uk": language = AmountWords.Language.UKR; break;
            case "en": language = AmountWords.Language.ENG; break;
            default: language = AmountWords.Language.RUS; break;
        }

        // Resets all five sections to the built-in lines first, so a section missing from this
        // template does not keep text from one parsed earlier.
        TemplateStrings.headerLines = defaultHeaderLines;
        TemplateStrings.rowLines = defaultRowLines;
        TemplateStrings.groupHeaderLines = defaultGroupHeaderLines;
        TemplateStrings.groupFooterLines = defaultGroupFooterLines;
        TemplateStrings.footerLines = defaultFooterLines;

        NodeList nodes = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++){
            Node node = nodes.item(i);
            Log.d(TAG, node.getNodeName());
            // Only direct children of the root are checked. Unknown names are ignored, and a
            // repeated section keeps its last occurrence.
            switch (node.getNodeName()){
                case "Header":
                    TemplateStrings.headerLines = readLines(node);
                    break;
                case "Products":
                    TemplateStrings.rowLines = readLines(node);
                    break;
                case "GroupHeader":
                    TemplateStrings.groupHeaderLines = readLines(node);
                    break;
                case "GroupFooter":
                    TemplateStrings.groupFooterLines = readLines(node);
                    break;
                case "Footer":
                    TemplateStrings.footerLines = readLines(node);
                    break;
            }
        }

    }
}
