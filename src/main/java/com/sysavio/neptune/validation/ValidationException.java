package com.sysavio.neptune.validation;

/**
 * Thrown when validation fails; the message says why.
 */
public class ValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }
}
