package jalsanor.hamastars.ebook.Web;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class JSONOperation {
	private static final String DEV = "JSONOperation";

	/**
	 * POSTs params as a JSON object to url and returns the response body, or "" when the
	 * request fails or the server answers with an error status.
	 */
	public static String post(String url, HashMap<String, Object> params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(new JSONObject(params).toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() / 100 != 2)
				return "";
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.e(DEV, "post " + url + ": " + e);
			return "";
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
