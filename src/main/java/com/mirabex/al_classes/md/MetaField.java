/*
 * Metadata for one field used to build tables and forms. The static comparator orders fields by
 * column number. isVisible reads a bit from the hide mask.
 */
package com.mirabex.al_classes.md;

import java.util.Comparator;

public class MetaField {
    public String name, caption, attr, data_type, tooltip;
    public int col_num, width, hide, rowspan, accent, edited, tab_id, table_id;
    public Boolean key, required, edited_clause;
    public String fk_link, fk_id, fk_value, fk_name, fk_type;
    public int fk_table;
    public String sort;
    public String align;

    public String mobile_config;

    public String default_value;

    /**
     * Sorts ascending by col_num by subtracting the two values; for example, 3 against 5 gives -2,
     * so column 3 comes first.
     */
    public static Comparator<MetaField> MFComparator = new Comparator<MetaField>() {
        public int compare(MetaField o1, MetaField o2) {
            return o1.col_num - o2.col_num;
        }
    };

    @Override
    public String toString() {
        return caption;
    }

    /**
     * A field is visible unless bit value 4 is set in hide; for example, hide 5 hides the field
     * and hide 3 shows it.
     */
    public boolean isVisible() {
        return ((hide & 4) != 4);
    }
}
