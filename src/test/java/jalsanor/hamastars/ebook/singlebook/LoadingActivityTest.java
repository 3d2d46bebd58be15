package jalsanor.hamastars.ebook.singlebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jalsanor.hamastars.ebook.TestBooks;
import jalsanor.hamastars.ebook.TestServers;

/** The single-book start validates the library with the licence service first; the stand-in refuses. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	@AfterClass
	public static void stopServers() {
		TestServers.stop();
	}

	@Test
	public void aRefusedLibraryValidationEndsTheStart() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		for (int i = 0; i < 100 && !loading.isFinishing(); i++)
			TestBooks.idle(100);

		assertTrue(loading.isFinishing());
		assertEquals("Library驗證失敗", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(loading).getNextStartedActivity());
		assertEquals("false", loading.getSharedPreferences(jalsanor.hamastars.ebook.Loader.Config.sharedPreferenceName, 0)
				.getString("VALIDATION", "false"));
	}
}
