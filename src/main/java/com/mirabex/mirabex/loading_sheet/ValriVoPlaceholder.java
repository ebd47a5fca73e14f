/*
 * Empty class with no fields or methods; ValriVoItem.add takes it as a parameter.
 */
package com.mirabex.mirabex.loading_sheet;

public class ValriVoPlaceholder {
}
