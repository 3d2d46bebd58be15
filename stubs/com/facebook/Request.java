// A plain stand-in for the Facebook SDK's com.facebook.Request (nothing is sent to Facebook): a photo
// upload request that answers its callback, on the main thread, with an error Response.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Callback callback;
	private Bundle parameters = new Bundle();

	private Request(Callback callback) {
		this.callback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		return new Request(callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onCompleted(new Response("Facebook is not available"));
			}
		});
	}
}
