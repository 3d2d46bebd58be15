package jalsanor.hamastars.ebook.B2B.BookcaseView;

import static jalsanor.hamastars.ebook.B2B.B2BStart.views;
import static jalsanor.hamastars.ebook.B2B.B2BStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TestBooks;
import jalsanor.hamastars.ebook.TestServers;
import jalsanor.hamastars.ebook.B2B.B2BStart;
import jalsanor.hamastars.ebook.B2B.Controller;
import jalsanor.hamastars.ebook.B2B.MainActivity;
import jalsanor.hamastars.ebook.B2B.Database.B2BCategoryData;
import jalsanor.hamastars.ebook.B2B.Database.B2BDataOperator;
import jalsanor.hamastars.ebook.B2B.Information.InfoPath;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/** The B2B bookcase of category 1 (two books on the stand-in server), opened from the main page. */
@RunWith(RobolectricTestRunner.class)
public class B2BBookcaseTest {
	File data;

	@Before
	public void servers() throws Exception {
		data = TestServers.start();
	}

	@After
	public void stopServers() {
		TestServers.stop();
	}

	/** Clicks the main page's button of the category and returns the bookcase it opens. */
	static FliperBookCase openCategory(MainActivity main, int categoryID) throws Exception {
		List<B2BCategoryData> shown = B2BDataOperator.Category.getB2BCategoryData(Controller.b2bDataOpenHelper);
		for (View button : B2BStart.categoryButtons(main))
			if (shown.get((Integer) button.getTag()).getCategoryID() == categoryID)
				button.performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 20000);
		assertNotNull("the category opened nothing", next[0]);
		FliperBookCase bookcase = Robolectric.buildActivity(FliperBookCase.class, next[0]).setup().get();
		waitFor(() -> covers(bookcase).size() >= 2, 20000);
		return bookcase;
	}

	/** The covers on the shelves (tagged with the book's file name). */
	static List<View> covers(FliperBookCase bookcase) {
		return views(bookcase.getWindow().getDecorView(), v -> v instanceof ImageView && v.getTag() instanceof String
				&& v.getParent() != null && v.getParent().getParent() instanceof BookCaseLayer);
	}

	static View cover(FliperBookCase bookcase, String fileName) {
		for (View v : covers(bookcase))
			if (v.getTag().equals(fileName))
				return v;
		return null;
	}

	/** The download state icon beside a cover (its tag is the click sender, its id the position). */
	static View stateIcon(View cover) {
		return views((View) cover.getParent(), v -> v instanceof ImageView && v != cover && !(v.getTag() instanceof String)).get(0);
	}

	@Test
	public void listsDownloadsOpensAndDeletesABook() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		MainActivity main = B2BStart.mainScreen();
		FliperBookCase bookcase = openCategory(main, 1);

		List<View> covers = covers(bookcase);
		assertEquals(2, covers.size());
		for (View cover : covers) {
			BitmapDrawable picture = (BitmapDrawable) cover.getBackground();
			// the server's covers are 240x320 (portrait); the stand-ins for a missing cover are landscape
			assertTrue(picture.getBitmap().getHeight() > picture.getBitmap().getWidth());
		}

		// the shelf/list switch shows the same two books as a list, and back
		BlackTextButton toList = (BlackTextButton) views(bookcase.getWindow().getDecorView(),
				v -> v instanceof BlackTextButton && ((BlackTextButton) v).getText().equals(Utility.getString("list", "\u5217\u8868"))).get(0);
		toList.performClick();
		View list = views(bookcase.getWindow().getDecorView(), v -> v instanceof CategoryDetailBookCase).get(0);
		assertTrue(list.isShown() && !covers.get(0).isShown());
		assertEquals(2, views(list, v -> "sample1".equals(v.getTag()) || "sample2".equals(v.getTag())).stream().map(View::getTag).distinct().count());
		toList.performClick();
		assertTrue(covers.get(0).isShown() && !list.isShown());

		View book = cover(bookcase, "sample1");
		View state = stateIcon(book);
		assertEquals(View.VISIBLE, state.getVisibility());
		assertFalse(book.hasOnClickListeners());
		state.performClick();
		File folder = new File(InfoPath.BaseRoot + File.separator + 1 + File.separator + "sample1");
		// the book is marked downloaded once it is unpacked
		assertTrue("not downloaded", waitFor(() -> book.hasOnClickListeners()
				&& "Y".equals(SellingDataOperator.Books.getBookByBookID(GlobalSetting.dataOpenHelper, 1).getIsDownloaded()), 20000));
		assertTrue(new File(folder, "index.dat").exists());
		assertTrue(new File(folder, "Resource/page1.dat").exists());

		book.performClick();
		ShadowActivity.IntentForResult started = shadowOf(bookcase).getNextStartedActivityForResult();
		assertNotNull("the book opened nothing", started);
		assertEquals(Main.class.getName(), started.intent.getComponent().getClassName());
		Robolectric.buildActivity(Main.class, started.intent).setup();
		assertTrue(waitFor(() -> Main.controller != null && Main.controller.ProcedureSliceList != null
				&& Main.controller.ProcedureSliceList.size() == 2, 20000));
		assertEquals(0, Main.controller.CurrentSlice);

		book.performLongClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> !folder.exists() && cover(bookcase, "sample1") != null
				&& stateIcon(cover(bookcase, "sample1")).getVisibility() == View.VISIBLE, 10000));
		assertEquals("N", SellingDataOperator.Books.getBookByBookID(GlobalSetting.dataOpenHelper, 1).getIsDownloaded());
	}

	@Test
	public void deletingAnImportedBookTakesItOffTheShelf() throws Exception {
		MainActivity main = B2BStart.mainScreen();
		File folder = new File(InfoPath.BaseRoot + File.separator + 1 + File.separator + "1_local_notes");
		assertTrue(folder.mkdirs());
		SellingDataOperator.Books.insert(GlobalSetting.dataOpenHelper, new SellingBookData(99, 1, "", "Notes", "", "2024/09/01 08:00:00",
				3, "", "", "", folder.getPath() + ".apa", "1", GlobalSetting.Account, "", "", false, "Y", "N", "1"));
		FliperBookCase bookcase = openCategory(main, 1);
		cover(bookcase, "1_local_notes").performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue("the deleted book stays on the shelf", waitFor(() -> cover(bookcase, "1_local_notes") == null, 10000));
	}

	@Test
	public void refusesADownloadWithoutRoomForTheBookAndItsUnpackedFiles() throws Exception {
		// the download asks for room for three times the listed size; one 4 KB block is free
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1, 1, 1);
		FliperBookCase bookcase = openCategory(B2BStart.mainScreen(), 1);
		View book = cover(bookcase, "sample1");
		stateIcon(book).performClick();
		waitFor(() -> false, 1000);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, MainActivity.downloadThreadPool.getSize());
		assertFalse(book.hasOnClickListeners());
		assertFalse(new File(InfoPath.BaseRoot + File.separator + 1 + File.separator + "sample1").exists());
	}

	@Test
	public void aCancelLeavesNoPartialArchiveAndABookTheServerLacksCanBeTriedAgain() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// sample2 grows to 32 MB that do not compress, so the cancel comes while it downloads
		byte[] noise = new byte[32 << 20];
		new Random(2).nextBytes(noise);
		Files.write(new File(data, "categories/1/books/2/content/Resource/noise.dat").toPath(), noise);
		FliperBookCase bookcase = openCategory(B2BStart.mainScreen(), 1);

		View state = stateIcon(cover(bookcase, "sample2"));
		File partial = new File(InfoPath.BaseRoot + File.separator + "Download", "sample2." + (Config.isTablet(bookcase) ? "apa" : "aph"));
		state.performClick();
		for (long end = System.currentTimeMillis() + 20000; partial.length() == 0 && System.currentTimeMillis() < end;)
			Thread.sleep(1);
		state.performClick();
		assertTrue("the partial archive stays", waitFor(() -> !partial.exists(), 10000));
		assertTrue("only the archive goes", partial.getParentFile().isDirectory());
		assertFalse(new File(InfoPath.BaseRoot + File.separator + 1 + File.separator + "sample2").exists());

		// the server has lost sample1's archive since it listed it: the download fails and the icon offers it again
		for (File f : new File(data, "categories/1/books/1").listFiles())
			if (f.getName().startsWith("sample1."))
				f.delete();
		View lacking = stateIcon(cover(bookcase, "sample1"));
		Object download = TestBooks.field(lacking.getParent().getParent(), "downloadBook");
		lacking.performClick();
		assertTrue(waitFor(() -> shadowOf(lacking).getOnClickListener() == download && ShadowToast.getTextOfLatestToast() != null, 10000));
	}

	@Test
	public void aCorruptArchiveIsOfferedAgainAndNotMarkedDownloaded() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		FliperBookCase bookcase = openCategory(B2BStart.mainScreen(), 1);
		for (File f : new File(data, "categories/1/books/1").listFiles())
			if (f.getName().startsWith("sample1."))
				Files.write(f.toPath(), new byte[4096]);
		View state = stateIcon(cover(bookcase, "sample1"));
		Object download = TestBooks.field(state.getParent().getParent(), "downloadBook");
		state.performClick();
		assertTrue(waitFor(() -> shadowOf(state).getOnClickListener() == download && ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals("N", SellingDataOperator.Books.getBookByBookID(GlobalSetting.dataOpenHelper, 1).getIsDownloaded());
		assertFalse(new File(InfoPath.BaseRoot + File.separator + 1 + File.separator + "sample1").exists());
	}
}
