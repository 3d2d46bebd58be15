package jalsanor.hamastars.ebook.BookReadCount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TestBooks;
import jalsanor.hamastars.ebook.TestServers;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/** Closing a book counts the reading in bookReadCount.xml; signed in, the counts go to the server and the file goes. */
@RunWith(RobolectricTestRunner.class)
public class BookReadCountTest {
	static File server;

	@BeforeClass
	public static void servers() throws Exception {
		server = TestServers.start();
	}

	@AfterClass
	public static void stopServers() {
		TestServers.stop();
	}

	@After
	public void signOut() {
		GlobalSetting.isLogIn = false;
		GlobalSetting.Account = "";
		GlobalSetting.PassWord = "";
	}

	private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			TestBooks.idle(50);
		return done.getAsBoolean();
	}

	/** Opens and closes the book. */
	private static void read(File book) throws Exception {
		TestBooks.close(TestBooks.open(book));
	}

	@Test
	public void uploadsTheCountsOfTwoBooksOnceSignedIn() throws Exception {
		Config.SDCardRoot = Environment.getExternalStorageDirectory();
		File counts = new File(Config.SDCardRoot, "HamaStar/eBook/bookReadCount.xml");
		counts.getParentFile().mkdirs();
		File log = new File(server, "records/InsertReadtimeByString.log");
		File first = TestBooks.makeBook(1), second = TestBooks.makeBook(1);

		read(first);
		assertTrue("no count written", waitFor(() -> counts.exists() && new String(readAll(counts)).contains(first.getName())));
		assertFalse("uploaded while signed out", log.exists());

		// what a sign-in leaves
		GlobalSetting.isLogIn = true;
		GlobalSetting.Account = "alice";
		GlobalSetting.PassWord = "alice123";
		read(second);
		assertTrue("nothing uploaded", waitFor(() -> log.exists() && !counts.exists()));
		String received = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		String suffix = Config.platForm == GlobalSetting.PlatForm.Tablet ? ".apa" : ".aph";
		assertTrue(received, received.contains("<LoginID>alice</LoginID>"));
		assertTrue(received, received.contains("ID=\"" + first.getName() + suffix + "\""));
		assertTrue(received, received.contains("ID=\"" + second.getName() + suffix + "\""));
		assertEquals("one upload", 1, received.trim().split("\n").length);
	}

	private static byte[] readAll(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
