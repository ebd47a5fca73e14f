/*
 * Extends BaseResponse with two lists: the per-table access rows, each a UMideRex, and the table
 * bans, each a UMideRex_Forbidden.
 */
package com.mirabex.al_classes.types;

import com.mirabex.al_classes.bases.BaseResponse;

import java.util.List;

public class UMideRexUI extends BaseResponse {

    /** Доступы таблиц */
    public List<UMideRex> rows;

    /** Запрещенные таблицы */
    public List<UMideRex_Forbidden> bans;
}
