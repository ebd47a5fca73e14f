package com.mirabex.al_classes.types;

import com.mirabex.al_classes.bases.BaseResponse;

/**
 * Session and account settings returned on login. getSession exposes Session_Ident.
 */
public class UserAuthorization extends BaseResponse {

    public int Use_Traking_Id;
    public int User_Id;
    public String Session_Ident;
    public String Nick_Name;

    public int Dex_DBType_Id;
    public String Country_Name;
    public String Country_ShortName;

    public String PaidToDate;
    public int DataArea_Id;
    public String DataArea_Name;
    public boolean Session_Close;
    public boolean ExistsNewFeatures;
    public boolean Show_Assistant;
    public int Currency_Id;
    public int TariffPlan_Id; // 0 - ДЕМО, 1 - Базовый, 2 - Стандарт, 3 - Премиум;
    public String TariffPlan_Name;
    public int Mobile_LoadingType_Id; // 1 - Нормальная загрузка маршрута, 2 - Экспресс загрузка маршрута
    /**
     * -1 is the value until something assigns it, which distinguishes it from a real 0.
     */
    public int Mobile_Pin = -1;
    public int Mobile_VisibleDays = -1;
    public boolean Mobile_AllowSendNotif;
    public boolean Mobile_AllowSetCoord;
    public int Mobile_RulesControlExecTask_Id;
    /** флаг использования количества */
    public boolean Use_Qty;
    /** флаг использования объема */
    public boolean Use_QtyV;
    /** флаг использования веса */
    public boolean Use_QtyW;
    /**  флаг использования групп товаров */
    public boolean Use_ProductGroups;

    /** Максимально допустимое количество рейсов */
    public int Mobile_MaxTripCount;

    public String Mobile_PFTemplate;

    public String getSession() {
        return Session_Ident;
    }
}
