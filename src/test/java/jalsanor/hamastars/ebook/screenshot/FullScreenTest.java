package jalsanor.hamastars.ebook.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import java.awt.Color;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jalsanor.hamastars.ebook.TestBooks;
import jalsanor.hamastars.ebook.screenshotview.FullScreenShotView;
import jalsanor.hamastars.ebook.socket.SyncTest;
import jalsanor.hamastars.ebook.utility.DataTypeOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSyncMessage;

/**
 * The full-screen sync view, through the stand-in relay: in image-sync mode the sender (config.xml's
 * screenSynScreenShotEnable) sends shots of its screen, and a receiver shows them in FullScreenActivity, fitted to
 * the screen, until the return to the bookcase closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = SyncTest.ShadowRegistrarContext.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenTest {
	private final SyncTest sync = new SyncTest();

	@BeforeClass
	public static void servers() throws Exception {
		SyncTest.servers();
	}

	@AfterClass
	public static void stopServers() {
		SyncTest.stopServers();
	}

	@Before
	public void openBook() throws Exception {
		sync.openBook();
	}

	@After
	public void off() throws Exception {
		sync.closeBook();
		GlobalSetting.screenSynScreenShotEnable = false;
	}

	@Test
	public void theSenderSendsItsScreenAndAReceiverShowsTheFramesFittedToTheScreen() throws Exception {
		String book = jalsanor.hamastars.ebook.Loader.Config.getCurrentBookName();
		try (SyncTest.Peer peer = new SyncTest.Peer()) {
			peer.send(ScreenSyncMessage.screenSyncMessageRequestEnterRoom, "101");
			sync.joinTheFirstRoom();
			byte[] uid = GlobalSetting.UID.getBytes();
			peer.send(ScreenSyncMessage.screenSyncMessageRequestSyncState, DataTypeOperation.combineTwoByte(DataTypeOperation.intToByteArray(1), uid));
			SyncTest.until(() -> GlobalSetting.screenSynState == ScreenSynState.screenSynStateSender, "the app made sender");
			peer.send(ScreenSyncMessage.screenSyncMessageScreenImageSyncMode, book);
			peer.await(ScreenSyncMessage.screenSyncMessageSyncScreenShot, null);

			peer.send(ScreenSyncMessage.screenSyncMessageRequestSyncState, DataTypeOperation.combineTwoByte(DataTypeOperation.intToByteArray(2), uid));
			SyncTest.until(() -> GlobalSetting.screenSynState == ScreenSynState.screenSynStateReceiver, "the app made receiver");
			peer.send(ScreenSyncMessage.screenSyncMessageScreenImageSyncMode, book);
			FullScreenActivity screen = SyncTest.start(FullScreenActivity.class).get();
			peer.send(ScreenSyncMessage.screenSyncMessageSyncScreenShot, TestBooks.png(200, 100, Color.RED));
			SyncTest.until(() -> screen.imageview.getDrawable() instanceof BitmapDrawable, "the frame shown");
			// 200x100 fitted to 400x800: 400x200, centred down the screen
			assertEquals(400, screen.imageview.getLayoutParams().width);
			assertEquals(200, screen.imageview.getLayoutParams().height);
			assertEquals(300, screen.imageParams.topMargin);

			peer.send(ScreenSyncMessage.screenSyncMessageRetuenBookcase, "");
			SyncTest.until(screen::isFinishing, "the view closed");
		}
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
