/*
 * Describes one client photo: the file name, position id, storage type and whether the photo may
 * be deleted.
 */
package com.mirabex.al_classes.types;

public class URefsCompPhotos {
    public String file_name;
    public int pos_id;
    public int StorageType_Id;
    public boolean can_delete;
}
