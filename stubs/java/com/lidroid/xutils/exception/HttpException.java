// Replacement for the xUtils 2.x HTTP client: the error handed to RequestCallBack.onFailure when
// a request fails (an I/O error or a status outside 2xx).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = 0;
	}

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	/** The HTTP status of a refused request, or 0 when no status was received. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
