/*
 * Pairs a table id with a list of forbidden integer ids for that table. Both fields are public and
 * start unset.
 */
package com.mirabex.al_classes.types;

import java.util.List;

public class UMideRex_Forbidden {
    public int Table_Id;
    public List<Integer> Forbidden_Id;
}
