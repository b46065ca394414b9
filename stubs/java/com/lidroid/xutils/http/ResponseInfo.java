// Replacement for the xUtils 2.x HTTP client: the successful answer handed to
// RequestCallBack.onSuccess; `result` holds the response body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
