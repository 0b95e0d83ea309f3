/*
 * Unchecked exception that carries an error type, an error code and a mutable map of extra string
 * details. The two shorter constructors set the code to an empty string, and only the one-argument
 * form builds its own empty map.
 */
package com.elsanor.mobifitnessdemo.api;

import java.util.HashMap;
import java.util.Map;

public class ApiException extends RuntimeException {
	public final ApiErrorType errorType;
	public final String errorCode;
	public Map<String, String> errorInfo;

	public ApiException(ApiErrorType errorType) {
		this.errorType = errorType;
		errorInfo = new HashMap<>();
		errorCode = "";
	}

	public ApiException(ApiErrorType errorType, Map<String, String> errorInfo) {
		this.errorType = errorType;
		this.errorInfo = errorInfo;
		errorCode = "";
	}

	public ApiException(String errorCode, ApiErrorType errorType, Map<String, String> errorInfo) {
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.errorInfo = errorInfo;
	}

	@Override
	public String toString() {
		// Ends with Throwable's own string, which is just the class name because no constructor
		// here passes a message.
		return "ApiException{" +
				"errorType=" + errorType +
				", errorCode='" + errorCode + '\'' +
				", errorInfo=" + errorInfo +
				"} " + super.toString();
	}
}
