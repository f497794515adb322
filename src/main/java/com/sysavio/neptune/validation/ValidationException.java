package com.sysavio.neptune.validation;

/**
 * Thrown when validation fails; the message says why.
 */
public class ValidationException extends Exception {
	public ValidationException(String message) {
		super(message);
	}
}
