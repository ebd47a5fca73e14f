/*
 * Callback that a host implements to receive the debt row tapped in DebtsFragment.
 */
package com.mirabex.mirabex.debts;

interface OnPaymentSelectedListener {
	void onPaymentSelected(DebtsPayments debt);
}
