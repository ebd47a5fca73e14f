package com.mirabex.al_classes.types;

/**
 * Debt record for one customer and direction. Dates are kept as strings, and there are two balance
 * amounts.
 */
public class Mobi_Debts {
    public int Comp_Id;
    public int ComDirection_Id;
    public int Currency_Id;
    public int TypeDebt_Id;
    public String Date_Doc;
    public String DocNumber;
    public String Date_ToPayment;
    public int Days_Overdue;
    public double Saldo;
    public double Saldo1;
    public int OverdueDepth_Id;
}
