/*
 * Wraps a single Keys row in a BaseResponse.
 */
package com.mirabex.al_classes.ui;

import com.mirabex.al_classes.bases.BaseResponse;

public class StorageAccount_Info extends BaseResponse {

    public Keys row;

    /**
     * A non-static inner class, so each Keys instance belongs to an enclosing StorageAccount_Info.
     */
    public class Keys {

        public String SA_Name;
        public String SA_Key1;
        public String SA_Key2;
        public String SA_Key1_CDate;
        public String SA_Key2_CDate;
    }
}
