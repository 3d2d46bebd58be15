package jalsanor.hamastars.ebook.Youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jalsanor.hamastars.ebook.Controller;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TestBooks;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.imagepicker.CustomGalleryTest;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * A video recorded in the reader goes to YouTube: its title asked, the Google account chosen, the
 * video handed to the YouTube Data API client, whose sign-in (a plain stand-in) refuses: the reader asks for an account again.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeUploadTest {

	@Test
	public void chosenAccountUploadStopsAtTheRefusedSignIn() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Config.setVersion(host.getPackageName(), host);
		Main main = TestBooks.open(TestBooks.makeBook(1));
		Controller c = Main.controller;
		Robolectric.buildContentProvider(CustomGalleryTest.MediaLibrary.class).create(MediaStore.AUTHORITY);
		File video = File.createTempFile("clip", ".mp4");
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.DATA, video.getAbsolutePath());
		Uri recorded = main.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		shadowOf(AccountManager.get(main)).addAccount(new Account("reader@example.com", "com.google"));

		// the camera button's video item records the video; the reader offers it to YouTube
		c.buttonController.takenPictureButton.performClick();
		TestBooks.all(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), TextView.class, new ArrayList<>()).get(1).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(recorded));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBooks.idle(100);
		assertEquals(View.VISIBLE, c.youtubeUploadInputView.getVisibility());
		TestBooks.all(c.youtubeUploadInputView, EditText.class, new ArrayList<>()).get(0).setText("River walk");
		TestBooks.all(c.youtubeUploadInputView, BlackTextButton.class, new ArrayList<>()).get(0).performClick();

		// no account yet: the system account picker, then the chosen account starts the upload
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(204, picker.requestCode);
		Intent chosen = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "reader@example.com");
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, chosen);
		Intent upload = shadowOf(main).getNextStartedService();
		assertNotNull("no upload started", upload);
		assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
		assertEquals("reader@example.com", upload.getStringExtra("accountName"));
		assertEquals("River walk", upload.getStringExtra("title"));
		assertEquals(recorded, upload.getData());

		UploadService service = Robolectric.buildService(UploadService.class, upload).create().get();
		Thread worker = new Thread(() -> service.onHandleIntent(upload));
		worker.start();
		ShadowActivity.IntentForResult again = null;
		long end = System.currentTimeMillis() + 15000;
		// the worker posts the view's closing after the attempt, separately from the sign-in request
		while ((again == null || c.youtubeUploadInputView.getVisibility() != View.GONE) && System.currentTimeMillis() < end) {
			TestBooks.idle(50);
			if (again == null)
				again = shadowOf(main).getNextStartedActivityForResult();
		}
		worker.interrupt(); // ends the retries (20 s apart)
		worker.join(5000);
		assertNotNull("the refused sign-in asked for no account", again);
		assertEquals(204, again.requestCode);
		assertEquals("the input view closes after the attempt", View.GONE, c.youtubeUploadInputView.getVisibility());
		assertTrue(main.getSharedPreferences(Config.sharedPreferenceName, 0).getString("googleAccountName", "").equals("reader@example.com"));
	}
}
