/*
 * Plain mutable holder for an order's computed figures: counts, money totals, and physical and
 * cost measures. Fields are public and there is no logic, so each value stays zero until a caller
 * sets it.
 */
package com.mirabex.mirabex.orders;

public class OrderAmounts {
    public int lineCount;
    public int itemCount;
    public int packageTotal;
    public double packageCount;

    public double subtotal;
    public double taxTotal;
    public double discountTotal;
    public double grandTotal;
    public double bonusTotal;
    public double creditTotal;
    public double refundTotal;
    public double paidTotal;
    public double debtTotal;

    public double weight;
    public double volume;
    public double distance;
    public double shippingCost;
    public double cost;
    public double profit;
    public double margin;
    public double insuranceCost;
}
