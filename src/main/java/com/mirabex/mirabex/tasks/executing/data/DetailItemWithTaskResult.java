package com.mirabex.mirabex.tasks.executing.data;

import com.mirabex.al_classes.types.Product;

import java.lang.reflect.Field;

/**
 * One product of a per-product task with its result: the text as it is stored, and the value it
 * stands for (a Date, a chosen option...).
 */
public class DetailItemWithTaskResult {
    private final Product data;
    private String taskResult;
    private Object rawTaskResult;
    /** set when the result was changed on the screen and is not saved yet */
    public boolean isModified;

    public DetailItemWithTaskResult(Product data, String taskResult, Object rawTaskResult) {
        this.data = data;
        this.taskResult = taskResult;
        this.rawTaskResult = rawTaskResult;
    }

    public Product getData() {
        return data;
    }

    public String getTaskResult() {
        return taskResult;
    }

    public Object getRawTaskResult() {
        return rawTaskResult;
    }

    public void setTaskResult(String taskResult, Object rawTaskResult) {
        this.taskResult = taskResult;
        this.rawTaskResult = rawTaskResult;
    }

    /** the value of the product's public field of that name, or null when it has none */
    public Object getFieldValue(String name) {
        try {
            Field field = data.getClass().getField(name);
            return field.get(data);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }
}
