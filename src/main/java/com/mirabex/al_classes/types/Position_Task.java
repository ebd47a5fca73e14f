package com.mirabex.al_classes.types;

/**
 * Task entry with status, product id and a value kept as a string.
 */
public class Position_Task {
    public int Task_Id;
    public int TaskStatus_Id;
    public int Product_Id;
    public String Task_Value;
}
