/*
 * A list entry that pairs an integer index with its display label.
 */
package app.items;

public class ListItem {
    public int index;
    public String label;

    public ListItem(int ind, String lab) {
        index = ind;
        label = lab;
    }

}
