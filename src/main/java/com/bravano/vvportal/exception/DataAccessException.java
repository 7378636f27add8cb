/*
 * Keeps only the wrapped cause; RuntimeException's Throwable constructor takes the message from
 * the cause's toString.
 */
package com.bravano.vvportal.exception;

/**
 * A read of the local databases that failed (the SQLite error is its cause). Unchecked, like the
 * SQLite errors it wraps; the screens that open a book catch it to fall back to the server.
 */
public class DataAccessException extends RuntimeException {

    public DataAccessException(Throwable cause) {
        super(cause);
    }
}
