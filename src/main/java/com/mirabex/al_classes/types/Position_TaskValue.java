package com.mirabex.al_classes.types;

/**
 * Task value option exposed through IdentifiedName. getName and toString both return
 * TaskValue_Name.
 */
public class Position_TaskValue implements IdentifiedName {
    public int TaskValue_Id;
    public String TaskValue_Name;

    @Override
    public int getId() {
        return TaskValue_Id;
    }

    @Override
    public String getName() {
        return TaskValue_Name;
    }

    @Override
    public String toString() {
        return TaskValue_Name;
    }
}
