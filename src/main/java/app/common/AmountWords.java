/*
 * Turns an amount into words: toWords rounds it to whole cents and spells the whole part through
 * numberToWords, which splits it into billion, million, thousand and unit groups of three digits,
 * each spelled by groupToWords. The currency name and the two-digit cents with their name follow,
 * each in the grammatical form chosen by pick. The language ordinal indexes every word table (0
 * Ukrainian, 1 English, 2 Russian), so the table rows must keep the enum order.
 */
package app.common;

/**
 * Writes a money amount in words for the print forms, in the chosen language and currency, e.g.
 * 123.45 UAH in Ukrainian gives "сто двадцять три гривні 45 копійок". The whole units are spelled
 * out; the cents are written as a two-digit number (NumberFormat.NUMBER).
 */
public class AmountWords {

    public enum Currency {UAH, USD, EUR, RUR}

    public enum Language {UKR, ENG, RUS}

    public enum NumberFormat {NUMBER}

    /**
     * Row is Language.ordinal(), column the digit; used for masculine counts and, in English, as
     * the only digit words.
     */
    private static final String[][] UNITS_MALE = {
            {"нуль", "один", "два", "три", "чотири", "п'ять", "шість", "сім", "вісім", "дев'ять"},
            {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"},
            {"ноль", "один", "два", "три", "четыре", "пять", "шесть", "семь", "восемь", "девять"}};
    /**
     * Differs from UNITS_MALE only at 1 and 2; used for thousands, whose noun is feminine, and for
     * hryvnia units.
     */
    private static final String[][] UNITS_FEMALE = {
            {"нуль", "одна", "дві", "три", "чотири", "п'ять", "шість", "сім", "вісім", "дев'ять"},
            {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"},
            {"ноль", "одна", "две", "три", "четыре", "пять", "шесть", "семь", "восемь", "девять"}};
    private static final String[][] TEENS = {
            {"десять", "одинадцять", "дванадцять", "тринадцять", "чотирнадцять", "п'ятнадцять",
                    "шістнадцять", "сімнадцять", "вісімнадцять", "дев'ятнадцять"},
            {"ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen",
                    "eighteen", "nineteen"},
            {"десять", "одиннадцать", "двенадцать", "тринадцать", "четырнадцать", "пятнадцать",
                    "шестнадцать", "семнадцать", "восемнадцать", "девятнадцать"}};
    /**
     * Slots 0 and 1 are never read: a tens digit of 1 goes to TEENS and a tens digit of 0 writes
     * no tens word.
     */
    private static final String[][] TENS = {
            {"", "", "двадцять", "тридцять", "сорок", "п'ятдесят", "шістдесят", "сімдесят", "вісімдесят",
                    "дев'яносто"},
            {"", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"},
            {"", "", "двадцать", "тридцать", "сорок", "пятьдесят", "шестьдесят", "семьдесят", "восемьдесят",
                    "девяносто"}};
    /**
     * The English row is empty; groupToWords builds English hundreds from the digit word plus
     * "hundred" and never reads this row.
     */
    private static final String[][] HUNDREDS = {
            {"", "сто", "двісті", "триста", "чотириста", "п'ятсот", "шістсот", "сімсот", "вісімсот", "дев'ятсот"},
            {},
            {"", "сто", "двести", "триста", "четыреста", "пятьсот", "шестьсот", "семьсот", "восемьсот", "девятьсот"}};

    /**
     * Forms for one, few (2-4) and many, by language; English uses the first two only.
     */
    private static final String[][][] THOUSANDS = {
            {{"тисяча", "тисячі", "тисяч"}, {"мільйон", "мільйони", "мільйонів"}, {"мільярд", "мільярди", "мільярдів"}},
            {{"thousand", "thousand", "thousand"}, {"million", "million", "million"}, {"billion", "billion", "billion"}},
            {{"тысяча", "тысячи", "тысяч"}, {"миллион", "миллиона", "миллионов"}, {"миллиард", "миллиарда", "миллиардов"}}};

    private final Currency currency;
    private final Language language;
    private final NumberFormat numberFormat;

    public AmountWords(Currency currency, Language language, NumberFormat numberFormat) {
        this.currency = currency;
        this.language = language;
        this.numberFormat = numberFormat;
    }

    /**
     * The amount rounded to cents, in words.
     */
    public String toWords(double amount) {
        // Rounding the absolute value splits a negative amount like its positive one, e.g. 123.456
        // gives Math.round(12345.6) = 12346 cents, so 123 whole and fraction 46.
        long cents = Math.round(Math.abs(amount) * 100);
        long whole = cents / 100;
        int fraction = (int) (cents % 100);
        int lang = language.ordinal();

        StringBuilder sb = new StringBuilder();
        // Skips the minus sign when a small negative amount such as -0.001 rounds to 0 cents, so
        // no "minus zero" is written.
        if (amount < 0 && cents != 0) {
            sb.append(lang == 0 ? "мінус" : lang == 1 ? "minus" : "минус").append(' ');
        }
        // Whole units and cents each take the form chosen by their own count, e.g. 2.05 UAH in
        // Ukrainian: 2 gives "дві" and "гривні", 5 gives "05" and "копійок".
        sb.append(numberToWords(whole, isUnitFemale(), lang));
        sb.append(' ').append(pick(unitNames(), whole));
        sb.append(' ').append(String.format("%02d", fraction));
        sb.append(' ').append(pick(centNames(), fraction));
        return sb.toString();
    }

    private boolean isUnitFemale() {
        // гривня/гривна are feminine; рубль, долар/доллар and євро/евро take the masculine forms
        return currency == Currency.UAH;
    }

    /**
     * Returns the one, few and many forms of the whole unit; UAH falls to the default branch of
     * each inner switch.
     */
    private String[] unitNames() {
        switch (language) {
            case UKR:
                switch (currency) {
                    case USD: return new String[]{"долар", "долари", "доларів"};
                    case EUR: return new String[]{"євро", "євро", "євро"};
                    case RUR: return new String[]{"рубль", "рублі", "рублів"};
                    default: return new String[]{"гривня", "гривні", "гривень"};
                }
            case ENG:
                switch (currency) {
                    case USD: return new String[]{"dollar", "dollars", "dollars"};
                    case EUR: return new String[]{"euro", "euros", "euros"};
                    case RUR: return new String[]{"ruble", "rubles", "rubles"};
                    default: return new String[]{"hryvnia", "hryvnias", "hryvnias"};
                }
            default:
                switch (currency) {
                    case USD: return new String[]{"доллар", "доллара", "долларов"};
                    case EUR: return new String[]{"евро", "евро", "евро"};
                    case RUR: return new String[]{"рубль", "рубля", "рублей"};
                    default: return new String[]{"гривна", "гривны", "гривен"};
                }
        }
    }

    private String[] centNames() {
        // Dollars and euros count in cents; hryvnias and rubles take the kopeck names.
        boolean cents = currency == Currency.USD || currency == Currency.EUR;
        switch (language) {
            case UKR:
                return cents ? new String[]{"цент", "центи", "центів"} : new String[]{"копійка", "копійки", "копійок"};
            case ENG:
                return cents ? new String[]{"cent", "cents", "cents"} : new String[]{"kopeck", "kopecks", "kopecks"};
            default:
                return cents ? new String[]{"цент", "цента", "центов"} : new String[]{"копейка", "копейки", "копеек"};
        }
    }

    /**
     * The form for n: English has one and many; Ukrainian and Russian have one (1, 21, ...),
     * few (2-4, 22-24, ...) and many (0, 5-20, 25-30, ...).
     */
    private String pick(String[] forms, long n) {
        // English takes forms[1] for every count except exactly 1, so 0 and 21 both get the
        // plural.
        if (language == Language.ENG) {
            return n == 1 ? forms[0] : forms[1];
        }
        long mod100 = n % 100;
        long mod10 = n % 10;
        // 11 to 19 take "many" before the last digit is looked at, e.g. 111 gives forms[2] though
        // it ends in 1, while 121 ends in 21 and gives forms[0].
        if (mod100 >= 11 && mod100 <= 19) return forms[2];
        if (mod10 == 1) return forms[0];
        if (mod10 >= 2 && mod10 <= 4) return forms[1];
        return forms[2];
    }

    private String numberToWords(long n, boolean female, int lang) {
        // An amount below one unit, such as 0.45, still gets the zero word before the unit name.
        if (n == 0) {
            return UNITS_MALE[lang][0];
        }
        StringBuilder sb = new StringBuilder();
        // Billions are not taken mod 1000, so a count of 1000 billions or more keeps all its
        // digits and is written as a number.
        long billions = n / 1_000_000_000L;
        if (billions != 0) {
            // a thousand billions and more are written as digits
            append(sb, billions < 1000 ? groupToWords((int) billions, false, lang) : String.valueOf(billions));
            append(sb, pick(THOUSANDS[lang][2], billions));
        }
        int millions = (int) ((n / 1_000_000L) % 1000);
        if (millions != 0) {
            append(sb, groupToWords(millions, false, lang));
            append(sb, pick(THOUSANDS[lang][1], millions));
        }
        int thousands = (int) ((n / 1_000L) % 1000);
        if (thousands != 0) {
            // Thousands always take the feminine digits, e.g. 2000 in Ukrainian is "дві тисячі"
            // and in Russian "две тысячи".
            append(sb, groupToWords(thousands, true, lang));
            append(sb, pick(THOUSANDS[lang][0], thousands));
        }
        int rest = (int) (n % 1000);
        if (rest != 0) {
            // Only the last group follows the currency's gender: 1 UAH gives "одна", 1 USD gives
            // "один".
            append(sb, groupToWords(rest, female, lang));
        }
        return sb.toString();
    }

    /**
     * Words for 1..999.
     */
    private String groupToWords(int n, boolean female, int lang) {
        StringBuilder sb = new StringBuilder();
        int h = n / 100;
        int t = (n / 10) % 10;
        int u = n % 10;
        if (h != 0) {
            if (lang == 1) {
                append(sb, UNITS_MALE[lang][h] + " hundred");
            } else {
                append(sb, HUNDREDS[lang][h]);
            }
        }
        // A tens digit of 1 means 10 to 19, written as one word indexed by the units digit, e.g.
        // 15 gives TEENS[lang][5].
        if (t == 1) {
            append(sb, TEENS[lang][u]);
        } else {
            // English joins tens and units with a hyphen, 42 gives "forty-two", and returns as
            // nothing follows; 40 has no units and falls through to the plain TENS word.
            if (lang == 1 && t >= 2 && u != 0) {
                append(sb, TENS[lang][t] + "-" + UNITS_MALE[lang][u]);
                return sb.toString();
            }
            if (t >= 2) {
                append(sb, TENS[lang][t]);
            }
            if (u != 0) {
                append(sb, female ? UNITS_FEMALE[lang][u] : UNITS_MALE[lang][u]);
            }
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String word) {
        // Empty table entries add nothing, so no double spaces appear in the joined words.
        if (word.isEmpty()) return;
        if (sb.length() > 0) sb.append(' ');
        sb.append(word);
    }
}
