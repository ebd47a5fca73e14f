package com.mirabex.mirabex.orders;

/**
 * An order status offered in the orders filter: the status id (-1 for all) and its label.
 */
public class OrderStatusItem {
	public final int id;
	public final String name;

	public OrderStatusItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Shown by the spinner's ArrayAdapter
	 */
	@Override
	public String toString() {
		return name;
	}
}
