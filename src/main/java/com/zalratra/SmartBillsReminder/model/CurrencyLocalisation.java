package com.zalratra.SmartBillsReminder.model;

/**
 * One entry of the currency chooser: ISO code, symbol and display name.
 */
public class CurrencyLocalisation {

    public CurrencyLocalisation(String code, String symbol, String name) {

        this.code = code;
        this.symbol = symbol;
        this.name = name;
    }

    private String code;

    private String symbol;

    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
