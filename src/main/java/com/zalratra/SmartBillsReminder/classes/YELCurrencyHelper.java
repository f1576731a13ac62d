/*
 * Maps each currency to one locale that uses it and renders a currency code's symbol in that
 * locale.
 */
package com.zalratra.SmartBillsReminder.classes;

import java.util.Comparator;
import java.util.Currency;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

public class YELCurrencyHelper {
    /**
     * Ordered by ISO code through the comparator, since Currency is not Comparable. When several
     * locales share a currency, the last one listed by getAvailableLocales wins.
     */
    public static SortedMap<Currency,Locale> currencyLocaleMap;

    static {
        currencyLocaleMap = new TreeMap<Currency,Locale>(new Comparator<Currency>() {
            public int compare(Currency c1, Currency c2) {
                return c1.getCurrencyCode().compareTo(c2.getCurrencyCode());
            }
        });
        for (Locale locale : Locale.getAvailableLocales()) {
            // Locales without a country make Currency.getInstance throw and are skipped.
            try {
                Currency currency = Currency.getInstance(locale);
                currencyLocaleMap.put(currency, locale);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * null, empty or "NONE" gives an empty string. Otherwise the symbol is rendered in a locale
     * that uses the currency, which allows a local form such as "$" for USD.
     */
    public static String getCurrencySymbol(String currencyCode) {
        String symbol="";
        if (currencyCode!= null && !currencyCode.isEmpty() && !currencyCode.equals("NONE")) {
            Currency currency = Currency.getInstance(currencyCode);
            symbol = currency.getSymbol(currencyLocaleMap.get(currency));
        }
        return symbol;
    }
}
