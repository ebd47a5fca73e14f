package com.mirabex.mirabex.pay_terminals;

import java.math.BigDecimal;

/**
 * A card payment request for a POS terminal, stored as JSON in the payment's info: the terminal
 * action, the amount, its currency code, and the date and time it was made.
 */
public class PaymentInfo {
    public String action;
    public BigDecimal amount;
    public String currency;
    public String date;
    public String time;
}
