package com.mirabex.al_classes.bases;

/**
 * Reply that carries one integer value next to the inherited error block.
 */
public class DTEditRefsRsponse extends BaseResponse {
    public int Value;
}
