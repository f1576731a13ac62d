package com.zalratra.yellibbaselibrary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Plain amounts: two decimals with a "." and no grouping or currency symbol, so the text can be
 * parsed back as a double.
 */
public class YELCurrency
{
    public static String toString(double value)
    {
        return String.format(Locale.US, "%.2f", value);
    }

    // Rounds to whole cents
    public static double toMoney(double value)
    {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
