/*
 * Checked, so callers must catch or declare it. It carries a message and no cause.
 */
package com.bravano.vvportal.exception;

/**
 * Thrown when stored or received content data can't be used, e.g. a lesson whose type no player handles.
 */
public class IllegalDataException extends Exception {

    public IllegalDataException(String message) {
        super(message);
    }
}
