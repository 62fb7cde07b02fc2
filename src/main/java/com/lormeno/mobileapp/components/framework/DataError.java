/*
 * Data request error built from a message (code -1), a numeric code, or a Throwable.
 */
package com.lormeno.mobileapp.components.framework;

public class DataError extends BaseError {

    public DataError(String msg) {
        super(msg, -1);
    }

    public DataError(int code) {
        super("", code);
    }

    public DataError(Throwable t) {
        super(t);
    }

}
