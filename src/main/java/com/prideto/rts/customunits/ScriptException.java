/*
 * Checked exception carrying a message plus a separate detail string.
 */
package com.prideto.rts.customunits;

public class ScriptException extends Exception {
    public String detail;

    public ScriptException(String message, String detail) {
        super(message);
        this.detail = detail;
    }
}
