package jalsanor.hamastars.ebook.bookcaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * A bookcase of protected (Tellara) content opens its card through LCdecrypt and the local helper
 * program; the helper's stand-in refuses every login, and the bookcase shows the refusal.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ProtectedContentTest {

	@Test
	public void theCardsLoginIsRefused() throws Exception {
		Config.SDCardRoot = Environment.getExternalStorageDirectory();
		GlobalSetting.dataOpenHelper = null;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Config.setVersion(host.getPackageName(), host);
		File card = new File(Environment.getExternalStorageDirectory(), Config.TellaraCipherDir);
		card.mkdirs();
		Config.isTellaraCipher = true;
		FliperBookCase bookcase;
		try {
			bookcase = Robolectric.buildActivity(FliperBookCase.class).setup().get();
		} finally {
			Config.isTellaraCipher = false;
		}

		assertNotNull("no LCdecrypt", Config.lcde);
		assertEquals("the card found", card.getAbsolutePath(), Config.lcde.mycp_data_dir);
		File helper = bookcase.getFileStreamPath("lcmediad");
		assertTrue("the helper program is not copied", helper.exists() || bookcase.getFileStreamPath("lcmediad_x86").exists());
		AlertDialog refused = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog))
				refused = (AlertDialog) d;
		assertNotNull("no refusal shown", refused);
		assertTrue(String.valueOf(shadowOf(refused).getMessage()), String.valueOf(shadowOf(refused).getMessage()).startsWith("連線授權失敗"));
		assertFalse("the refusal can be dismissed into the bookcase", shadowOf(refused).isCancelable());
	}
}
