/*
 * Error block attached to a reply, holding a code, message texts, a display time and a help flag.
 * The nested enum maps each named status to a fixed integer code through getValue. The codes run 0
 * to 5, then 8, so 6 and 7 have no constant.
 */
package com.mirabex.al_classes.bases;

public class DTErrorResponse {
    public int error;
    public String msg = null;
    public String sys_msg = null;
    public int display_time = 0;
    public boolean need_help = false;

    public enum ErrorStatus {
        OK (0),
        ERR (1),
        ERR_SESSION_CLOSE (2),
        ERR_KNOWN (3),
        INFO (4),
        WARNING (5),
        ERR_MOBILE (8);
        private final int id;
        ErrorStatus(int id) { this.id = id; }
        public int getValue() { return id; }
    }
}
