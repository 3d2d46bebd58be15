// A plain stand-in for the Facebook SDK's com.facebook.Response (nothing is sent to Facebook): the
// answer a Request gives, always an error.
package com.facebook;

public class Response {
	private final String error;

	Response(String error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "Response{error=" + error + "}";
	}
}
