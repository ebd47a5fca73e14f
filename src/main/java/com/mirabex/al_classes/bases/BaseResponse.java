/*
 * Base class for server replies. The error block is created at construction, so it is never null
 * by default.
 */
package com.mirabex.al_classes.bases;

public class BaseResponse {
    public DTErrorResponse ErrorResponse = new DTErrorResponse();
}
