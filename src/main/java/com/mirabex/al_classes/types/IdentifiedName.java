package com.mirabex.al_classes.types;

/**
 * Shared id and name accessors implemented by several list item types.
 */
public interface IdentifiedName {
    public int getId();
    public String getName();
}
