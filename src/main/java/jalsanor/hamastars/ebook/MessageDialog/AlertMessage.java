/*
 * Holds a title and an AlertDialog.Builder for the given Context. createAlertDialog replaces any
 * builder with a fresh one using the stored title, so setTitle must come first. release drops the
 * builder and clears the controller's reference to this object.
 */
package jalsanor.hamastars.ebook.MessageDialog;

import android.app.AlertDialog;
import android.content.Context;

import jalsanor.hamastars.ebook.Main;

public class AlertMessage {
	Context activity = null;
	public AlertDialog.Builder alertDialog;
	private String title;

	public AlertMessage(Context context) {
		this.activity = context;
	}

	public void setAlertDialog(AlertDialog.Builder message) {
		alertDialog = message;
	}

	public AlertDialog.Builder getAlertDialog() {
		return alertDialog;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void createAlertDialog() {
		alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(title);
	}

	public void release() {
		Main.controller.alertMessage = null;
		alertDialog = null;
	}

}
