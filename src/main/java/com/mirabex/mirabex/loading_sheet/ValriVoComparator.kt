/*
 * Sorts ValriVoItem objects by one public field picked by name at construction. compare reads both
 * field values by reflection and settles the null cases itself. It passes two non-null values to
 * compareValues, which dispatches on their runtime type and sends strings to compareStrings
 * case-insensitively.
 */
package com.mirabex.mirabex.loading_sheet

import app.common.AppLogger
import java.lang.reflect.Field
import java.util.Comparator

/**
 * Orders items by one public field of ValriVoItem, read by reflection. When reversed, the two
 * items are swapped before comparing instead of negating the result.
 */
class ValriVoComparator(private val fieldName: String?, private val reversed: Boolean) :
    Comparator<ValriVoItem> {

    private val sortField: Field?

    init {
        sortField = ValriVoItem::class.java.getField(fieldName)
    }

    private fun compareValues(value1: Any, value2: Any): Int {
        var result = 0
        try {
            // Types other than String, Int, Long and Double count as equal (0). A pair of
            // mismatched types fails the cast, and that failure is logged and also gives 0.
            when (value1) {
                is String -> result = compareStrings(value1, value2 as String, true)
                is Int -> result = value1.compareTo(value2 as Int)
                is Long -> result = value1.compareTo(value2 as Long)
                is Double -> result = value1.compareTo(value2 as Double)
            }
        } catch (e: Exception) {
            AppLogger.logError("ProductsAdapter", e)
        }
        return result
    }

    override fun compare(object1: ValriVoItem, object2: ValriVoItem): Int {
        var result = 0
        try {
            // Changing sort direction
            val value1: Any? = if (reversed) sortField!![object2] else sortField!![object1]
            val value2: Any? = if (reversed) sortField[object1] else sortField[object2]
            // Nulls sort first, but because reversed swaps the operands they land last. Example:
            // reversed, object1 holds null and object2 holds "b"; value1 is "b" and value2 is
            // null, so the result is 1 and object1 goes after object2.
            if (value1 == null) {
                result = if (value2 == null) 0 else -1
            } else if (value2 == null) {
                result = 1
            } else {
                result = compareValues(value1, value2)
            }
        } catch (e: IllegalAccessException) {
            AppLogger.logError("ProductsAdapter", e)
        }
        return result
    }

    private fun compareStrings(str1: String?, str2: String?, ignoreCase: Boolean): Int {
        var compareResult = 0
        compareResult = when {
            // With ignoreCase, "Apple" and "apple" give 0.
            str1 === str2 -> 0
            str1 == null -> -1
            str2 == null -> 1
            ignoreCase -> str1.compareTo(str2, ignoreCase = true)
            else -> str1.compareTo(str2)
        }
        return compareResult
    }

}
