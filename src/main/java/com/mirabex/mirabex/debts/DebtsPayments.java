package com.mirabex.mirabex.debts;

import androidx.annotation.Keep;

import com.mirabex.al_classes.types.Mobi_Debts;

/**
 * A debts row as read from the DebtsWithPaid view: the debt plus the names, the currency short
 * name, the amount Paid so far and the Debt left (Saldo + Saldo1 - Paid).
 */
@Keep
public class DebtsPayments extends Mobi_Debts {
	public String Comp_Name;
	public String ComDirection_Name;
	public String Currency_ShortName;
	public double Paid;
	public double Debt;

	public DebtsPayments() { }
}
