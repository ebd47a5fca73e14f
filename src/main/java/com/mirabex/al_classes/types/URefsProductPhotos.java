package com.mirabex.al_classes.types;

/** Фото для Справочник > Товары */
public class URefsProductPhotos {

    /** Ид товара */
    public int Product_Id;

    /** Ид позиции */
    public int pos_id;

    /** Имя файла */
    public String file_name;

    /** Ид типа хранения */
    public int StorageType_Id;

    /** Имя типа хранения */
    public String StorageType_Name;

    /** Позиция */
    public int Pos_Order;

    /** В формате base64 для загрузки */
    public String Photo;
}
