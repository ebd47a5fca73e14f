/*
 * Checked exception carrying a message and an optional cause.
 */
package com.mirabex.mirabex.components;

public class SavedStateError
        extends Exception
{
    public SavedStateError(String msg) {

        super(msg);
    }

    public SavedStateError(String msg, Throwable e) {

        super(msg, e);
    }
}
