package jalsanor.hamastars.ebook.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.awt.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jalsanor.hamastars.ebook.TestBooks;
import jalsanor.hamastars.ebook.screenshotview.FullScreenShotView;
import jalsanor.hamastars.ebook.socket.ConferenceReceiver;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Issue 18, the full-screen view. Nothing in the program starts FullScreenActivity or turns on
 * GlobalSetting.screenSynScreenShotEnable; with both done here, the sync receiver's screen-shot frames show
 * in it, fitted to the screen, and its return-to-bookcase message closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenTest {

	@After
	public void off() {
		GlobalSetting.screenSynScreenShotEnable = false;
	}

	private static Intent message(int code, byte[] frame) {
		return new Intent().putExtra("Message", Integer.toString(code)).putExtra("ByteArray", frame);
	}

	@Test
	public void showsTheSyncedFrameFittedToTheScreenAndClosesOnReturn() throws Exception {
		GlobalSetting.screenSynScreenShotEnable = true;
		FullScreenActivity screen = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
		Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
		jalsanor.hamastars.ebook.Loader.Config.setStrings(reader);
		ConferenceReceiver receiver = new ConferenceReceiver(reader);

		receiver.onReceive(reader, message(1200, TestBooks.png(200, 100, Color.RED))); // screenSyncMessageSyncScreenShot
		ImageView image = screen.imageview;
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		// 200x100 fitted to 400x800: 400x200, centred down the screen
		assertEquals(400, image.getLayoutParams().width);
		assertEquals(200, image.getLayoutParams().height);
		assertEquals(300, screen.imageParams.topMargin);

		receiver.onReceive(reader, message(1001, null)); // screenSyncMessageRetuenBookcase
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theViewKeepsItsPictureOnAFrameItCannotDecode() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FullScreenShotView view = new FullScreenShotView(host);
		view.initial(400, 800);
		view.updateBackGround(new byte[] {1, 2, 3});
		assertNull(view.getBackground());
		view.updateBackGround(TestBooks.png(100, 100, Color.BLUE));
		assertEquals(400, ((android.widget.RelativeLayout.LayoutParams) view.getChildAt(0).getLayoutParams()).width);
		assertEquals(200, ((android.widget.RelativeLayout.LayoutParams) view.getChildAt(0).getLayoutParams()).topMargin);
	}
}
