package com.mirabex.mirabex.loading_sheet;

public class ValriVoSelection {
    /**
     * lastIndex starts at -1. note and indices stay null until assigned.
     */
    public int index;
    public int lastIndex;
    public int[] indices;
    public boolean selected;
    public String note;
    public String title;

    public ValriVoSelection(int _index)
    {
        index = _index;
        note = null;
        lastIndex = -1;
        selected = false;
        indices = null;
    }
}
