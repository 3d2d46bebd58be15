/*
 * Shows a title-less Dialog whose only content is an ImageView, directly from the constructor, so
 * creating an instance is the whole call. Each constructor stores the dialog in the view's tag,
 * and tapping the image cancels it. The one-argument form sets no image and can be closed with
 * back. The two-argument form loads src through the shared loader and closes only by tapping. The
 * three-argument form lets the caller decide whether back closes it.
 */
package jalsanor.hamastars.ebook.MessageDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import jalsanor.hamastars.ebook.Main;

public class UserDefinedDialog {

	public UserDefinedDialog(Context controller) {
		final Dialog d = new Dialog(controller);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setCancelable(true);// No image to tap here, so the back key closes the dialog
		ImageView imgView = new ImageView(controller);
		imgView.setTag(d); // 为了在点击的时候能自行控制退出时机才使用此方法进行设定
		imgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Dialog) v.getTag()).cancel();
			}
		});
		d.setContentView(imgView);
		d.show();
	}

	public UserDefinedDialog(Context controller, String src) {
		final Dialog d = new Dialog(controller);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setCancelable(false);// 使用者不可自行退出
		ImageView imgView = new ImageView(controller);
		imgView.setTag(d); // 为了在点击的时候能自行控制退出时机才使用此方法进行设定
		imgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Dialog) v.getTag()).cancel();
			}
		});
		// The image is loaded from src and set before show, so the dialog opens already showing
		// it.
		imgView.setImageBitmap(Main.loader.LoadImage(src));
		d.setContentView(imgView);
		d.show();
	}

	public UserDefinedDialog(Context controller, String src, boolean setCancelable) {
		final Dialog d = new Dialog(controller);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This flag controls only back-key and outside cancelling; tapping the image closes the
		// dialog either way.
		d.setCancelable(setCancelable);
		ImageView imgView = new ImageView(controller);
		imgView.setTag(d); // 为了在点击的时候能自行控制退出时机才使用此方法进行设定
		imgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Dialog) v.getTag()).cancel();
			}
		});
		imgView.setImageBitmap(Main.loader.LoadImage(src));
		d.setContentView(imgView);
		d.show();
	}
}
