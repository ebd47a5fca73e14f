package com.mirabex.al_classes.types;

import java.util.List;

/**
 * Task reference entry. getName and getId expose Task_Name and Task_Id through IdentifiedName.
 */
public class Tasks implements IdentifiedName{

    public long Ext_Code;
    public boolean Is_Deleted;
    public int Task_Id;
    public String Task_Desc;
    public String Task_Name;
    public int TaskDetail_Id;
    public String TaskDetail_Name;
    public String TaskCategory_Name;
    public int TaskPriority_Id;
    public String TaskPriority_Name;
    public int TaskType_Id;
    public String TaskType_Name;
    public String TaskValueId_List;
    public String TaskValues_List;

    /** Флаг Добавлять всех ТО */
    public boolean Add_all;
    /** Наименования ФТ (Через запятую) */
    public String ProductFilters;
    /** Список ID ФТ (Через запятую) */
    public String ProductFilters_List;
    /** Список ID ФТ (Через запятую) */
    public String ProductFilterId_List;
    /** Список значений справочника */
    public List<Position_TaskValue> values;

    @Override
    public String getName() {
        return Task_Name;
    }

    @Override
    public int getId() {
        return Task_Id;
    }
}
