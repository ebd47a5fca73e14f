package com.mirabex.al_classes.others;

/**
 * Checked exception that subclasses InterruptedException, so any catch block for
 * InterruptedException also catches it.
 */
public class ALNotLoggedException extends InterruptedException {
}
