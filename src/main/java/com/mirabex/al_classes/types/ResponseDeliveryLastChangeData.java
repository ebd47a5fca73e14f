/*
 * Extends BaseResponse with flags that tell which kinds of data changed: fact, fact location,
 * request or route. It also carries the visited items. The flags are Boolean wrappers, so each one
 * stays null when the response leaves it out.
 */
package com.mirabex.al_classes.types;

import com.mirabex.al_classes.bases.BaseResponse;

import java.util.List;

public class ResponseDeliveryLastChangeData extends BaseResponse {

    public int Use_Traking_Id;
    public int Route_Count;
    public Boolean Is_ChangeFact;
    public Boolean Is_ChangeFactLoc;
    public Boolean Is_ChangeRequest;
    public Boolean Is_ChangeRoute;
    public String Visited_Items;
    public List<Visited_Positions> Visited_Rows;
}
