/*
 * A Mobi_Payments row plus company, direction and currency names and a sent flag, which @Keep
 * keeps from being removed by code shrinking.
 */
package com.mirabex.mirabex.debts;

import androidx.annotation.Keep;

import com.mirabex.al_classes.types.Mobi_Payments;

@Keep
public class Payment extends Mobi_Payments {
	public String Comp_Name;
	public String ComDirection_Name;
	public String Currency_ShortName;
	public boolean isSent;

	public Payment() { }
}
