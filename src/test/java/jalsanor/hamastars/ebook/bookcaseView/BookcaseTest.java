package jalsanor.hamastars.ebook.bookcaseView;

import static jalsanor.hamastars.ebook.TestBooks.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.Controller;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.TestBooks;
import jalsanor.hamastars.ebook.TestServers;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * The consumer bookcase (FliperBookCase) on a tablet-sized screen: listing and searching the books of the
 * current category folder, drawing its shelves, importing a book file given by a VIEW intent, categories, opening a book.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class BookcaseTest {
	private File books;

	@Before
	public void freshStorage() throws Exception {
		// what Config.SDCardRoot holds in a fresh process: this test's external storage
		Config.SDCardRoot = Environment.getExternalStorageDirectory();
		GlobalSetting.dataOpenHelper = null;
		GlobalSetting.latestSelectedBookCaseCategoryID = Config.defaultBookCaseCategoryID;
		DownloadQueue.downloadURLQueue = null;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Config.setVersion(host.getPackageName(), host);
		books = new File(Config.SDCardRoot, "HamaStar/eBook/Books");
		books.mkdirs();
	}

	@After
	public void defaults() {
		Config.eBookHubSynDownload = false;
	}

	/** A book folder (TestBooks' one-page book) in the current category, with this title and author in index.dat. */
	/** A book folder (TestBooks' one-page book) in books, with this title and author. */
	static File shelve(File books, String folder, String title, String author) throws Exception {
		File made = TestBooks.makeBook(1);
		File index = new File(made, "index.dat");
		String xml = new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8)
				.replace("Name=\"Test book\" Author=\"\"", "Name=\"" + title + "\" Author=\"" + author + "\"");
		Files.write(index.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		File target = new File(books, folder);
		Files.move(made.toPath(), target.toPath());
		return target;
	}

	/** A book file as the publisher ships it: a zip with index.xml and the resources under their own names. */
	private File bookFile(String name) throws Exception {
		File made = TestBooks.makeBook(1);
		File file = new File(Files.createTempDirectory("import").toFile(), name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("index.xml"));
			zip.write(Files.readAllBytes(new File(made, "index.dat").toPath()));
			zip.putNextEntry(new ZipEntry("Resource/"));
			zip.putNextEntry(new ZipEntry("Resource/page1.png"));
			zip.write(Files.readAllBytes(new File(made, "Resource/page1.dat").toPath()));
			zip.closeEntry();
		}
		return file;
	}

	public static FliperBookCase start(Intent intent) throws Exception {
		FliperBookCase bookcase = Robolectric.buildActivity(FliperBookCase.class, intent).setup().get();
		TestBooks.idle(1500);
		return bookcase;
	}

	private static Intent view(File file) {
		return new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
	}

	static List<String> titles(FliperBookCase bookcase) {
		List<String> titles = new ArrayList<>();
		for (BookXmlData book : bookcase.XmlList)
			titles.add(book.BookName);
		return titles;
	}

	/** Every text the view tree shows. */
	private static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView)
			into.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), into);
		return into;
	}

	/** The visible view that shows this text or carries this tag and reacts to a click (itself or an ancestor). */
	private static View clickable(View view, Object textOrTag) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		boolean match = textOrTag.equals(view.getTag())
				|| (view instanceof TextView && textOrTag.equals(((TextView) view).getText().toString()));
		if (match) {
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
				if (v.hasOnClickListeners())
					return v;
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = clickable(((ViewGroup) view).getChildAt(i), textOrTag);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void click(Activity activity, Object textOrTag) throws Exception {
		View view = clickable(activity.getWindow().getDecorView(), textOrTag);
		assertNotNull("nothing to click: " + textOrTag, view);
		view.performClick();
		TestBooks.idle(300);
	}

	private static List<String> shown(View root) {
		return texts(root, new ArrayList<>());
	}

	@Test
	public void listsTheCategoryBooksWithTheirMetadata() throws Exception {
		shelve(books, "apple", "Apple Stories", "Ann");
		shelve(books, "banana", "Banana Facts", "Bob");
		FliperBookCase bookcase = start(new Intent());

		assertEquals(2, bookcase.XmlList.size());
		assertTrue(titles(bookcase).containsAll(List.of("Apple Stories", "Banana Facts")));
		assertTrue(shown(bookcase.filperbookcase).containsAll(List.of("Apple Stories", "Banana Facts", "Ann", "Bob")));
	}

	/** Builds the reader this intent starts and waits until it has built its pages. */
	static void read(Intent intent) throws Exception {
		assertEquals(Main.class.getName(), intent.getComponent().getClassName());
		Controller before = Main.controller;
		Robolectric.buildActivity(Main.class, intent).setup();
		for (int i = 0; i < 100 && Main.controller == before; i++)
			TestBooks.idle(100);
		assertNotSame(before, Main.controller);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the RGB_565 art
	public void drawsTheShelfOnItsBackground() throws Exception {
		shelve(books, "apple", "Apple Stories", "Ann");
		FliperBookCase bookcase = start(new Intent());
		View root = bookcase.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen)); // each BookCaseLayer paints its left edge, body and right edge under the books

		BookCaseLayer shelf = first(root, BookCaseLayer.class);
		int[] at = new int[2];
		shelf.getLocationInWindow(at);
		Bitmap edge = LoadAssetsImage.loadBitmap("bookcaseBg/type1/leftEdge.jpg");
		assertEquals(edge.getPixel(0, 0), screen.getPixel(at[0] + 1, at[1] + shelf.getHeight() / 2));
	}

	@Test
	public void importsABookFileGivenByAViewIntentOpensAndListsIt() throws Exception {
		File file = bookFile("Sea Shanties.apa"); // the intent's URI carries the space as %20
		FliperBookCase importing = start(view(file));
		TestBooks.idle(1500);

		File folder = new File(books, "Sea Shanties");
		assertTrue(new File(folder, "index.dat").exists());
		assertTrue(new File(folder, "Resource/page1.dat").exists());
		assertTrue(DownloadQueue.downloadURLQueue.isEmpty()); // the import left the download queue
		// the bookcase opens the imported book in the reader, which shows its first page
		read(shadowOf(importing).getNextStartedActivity());
		assertEquals(folder.getAbsolutePath(), Config.getTargetDirectoryPath());
		assertEquals(0, Main.controller.CurrentSlice);
		View page = Main.controller.indexOfImageSection.get(0);
		assertEquals("page1.png", page.getTag());
		assertTrue(page.getBackground() instanceof BitmapDrawable);

		FliperBookCase bookcase = start(new Intent());
		assertEquals(List.of("Test book"), titles(bookcase));
		assertEquals(folder.getAbsolutePath(), bookcase.XmlList.get(0).FilePath);
	}

	/** A book file whose zip, as many tools make it, has no entries for its folders. */
	@Test
	public void importsABookFileWithoutFolderEntries() throws Exception {
		File made = TestBooks.makeBook(1), file = new File(Files.createTempDirectory("import").toFile(), "Plain.apa");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("index.xml"));
			zip.write(Files.readAllBytes(new File(made, "index.dat").toPath()));
			zip.putNextEntry(new ZipEntry("Resource/page1.png"));
			zip.write(Files.readAllBytes(new File(made, "Resource/page1.dat").toPath()));
		}
		start(view(file));
		TestBooks.idle(1500);
		assertTrue(new File(books, "Plain/Resource/page1.dat").exists());
	}

	/** In the shipped (no-queue) mode too, an epub is kept beside its unzipped content, which keeps its names. */
	@Test
	public void importsAnEpubThatOpensInTheEPubReader() throws Exception {
		File file = new File(Files.createTempDirectory("import").toFile(), "Novel.epub");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("mimetype"));
			zip.write("application/epub+zip".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
			zip.write("<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("OEBPS/content.opf"));
			zip.write("<package><metadata/><manifest><item id=\"cover\" href=\"cover.png\" media-type=\"image/png\"/></manifest></package>".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("OEBPS/cover.png"));
			zip.write(TestBooks.png(60, 80, Color.BLUE));
		}
		start(view(file));
		TestBooks.idle(1500);

		File folder = new File(books, "Novel");
		assertTrue(new File(folder, "Novel.epub").exists());
		assertTrue(new File(folder, "OEBPS/content.opf").exists());
		assertTrue(DownloadQueue.downloadURLQueue.isEmpty());
		FliperBookCase bookcase = start(new Intent());
		click(bookcase, folder.getAbsolutePath());
		assertEquals(EPubReader.class.getName(), shadowOf(bookcase).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBookstoreLinkFromAnotherAppReachesTheBookcaseWhichDownloadsTheBook() throws Exception {
		File data = TestServers.start(), store = new File(data, "store");
		store.mkdirs();
		Files.copy(bookFile("Linked.apa").toPath(), new File(store, "Linked.apa").toPath());
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // free space (Robolectric's is 0)
		try {
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.urlSchemes + "http://127.0.0.1:18080/files/store/Linked.apa"))
					.addCategory(Intent.CATEGORY_BROWSABLE);
			ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
			assertNotNull("no activity takes " + link.getData(), handler);
			assertEquals(FliperBookCase.class.getName(), handler.activityInfo.name);
			start(link.setClassName(RuntimeEnvironment.getApplication(), handler.activityInfo.name));
			for (int i = 0; i < 100 && !new File(books, "Linked/Resource/page1.dat").exists(); i++)
				TestBooks.idle(100);
			assertEquals(List.of("Test book"), titles(start(new Intent())));
			// the download's TinCan statement, sent with no reader open yet
			assertTrue(new String(Files.readAllBytes(new File(data, "records/xapi.log").toPath()), StandardCharsets.UTF_8).contains("BooksDownload {"));
		} finally {
			TestServers.stop();
		}
	}

	@Test
	public void refusesABrokenBookFileAndKeepsTheOpenedBook() throws Exception {
		File book = shelve(books, "apple", "Apple Stories", "Ann");
		FliperBookCase bookcase = start(new Intent());
		click(bookcase, book.getAbsolutePath()); // the reader opens it
		assertEquals(Main.class.getName(), shadowOf(bookcase).getNextStartedActivity().getComponent().getClassName());
		assertEquals(book.getAbsolutePath(), Config.getTargetDirectoryPath());

		File file = new File(Files.createTempDirectory("import").toFile(), "Broken.apa");
		Files.write(file.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
		FliperBookCase importing = start(view(file));
		TestBooks.idle(1500);
		assertEquals("unzipping error!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(importing).getNextStartedActivity());
		assertFalse(new File(books, "Broken").exists());
		assertTrue(new File(book, "index.dat").exists());
	}

	/** Queued (synchronous download mode) imports: a broken file is dropped from the queue and the next one is unpacked. */
	@Test
	public void aBrokenFileInTheDownloadQueueDoesNotStopTheNext() throws Exception {
		Config.eBookHubSynDownload = true;
		File broken = new File(Files.createTempDirectory("import").toFile(), "Broken.apa");
		Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
		start(view(broken));
		TestBooks.idle(1500);
		assertEquals("unzipping error!", ShadowToast.getTextOfLatestToast());
		assertTrue(DownloadQueue.downloadURLQueue.isEmpty());
		// the import works on a copy in the Download folder of the book root
		assertTrue(new File(Config.SDCardRoot, "HamaStar/eBook/Download/Broken.apa").exists());

		File second = bookFile("Second.apa");
		start(view(second));
		TestBooks.idle(2000);
		assertTrue(new File(books, "Second/index.dat").exists());
		assertEquals(List.of("Test book"), titles(start(new Intent())));
	}

	@Test
	public void addsACategoryAndEntersIt() throws Exception {
		shelve(books, "apple", "Apple Stories", "Ann");
		File orphan = new File(Config.SDCardRoot, "HamaStar/eBook/Orphan");
		new File(orphan, "old").mkdirs();
		FliperBookCase bookcase = start(new Intent());
		click(bookcase, Utility.getString("categoryMsg", "分類"));
		Intent next = shadowOf(bookcase).getNextStartedActivity();
		assertEquals(BookCategoryMain.class.getName(), next.getComponent().getClassName());
		BookCategoryMain categories = Robolectric.buildActivity(BookCategoryMain.class, next).setup().get();
		assertFalse(orphan.exists()); // a folder that belongs to no category is removed

		categories.addCategoryButton.performClick();
		first(categories.baseLayout, CustomEditText.class).setText("Novels");
		categories.finishCategoryButton.performClick();
		File folder = new File(Config.SDCardRoot, "HamaStar/eBook/" + GlobalSetting.latestSelectedBookCaseCategoryID);
		assertTrue(folder.isDirectory());
		assertTrue(shown(categories.baseLayout).contains("Novels (0)"));

		shelve(books, "banana", "Banana Facts", "Bob");
		Files.move(new File(books, "banana").toPath(), new File(folder, "banana").toPath());
		click(categories, "Novels (0)");
		Intent enter = shadowOf(categories).getNextStartedActivity();
		assertEquals(FliperBookCase.class.getName(), enter.getComponent().getClassName());
		FliperBookCase novels = start(enter);
		assertEquals("Novels", GlobalSetting.bookCaseTitleName);
		assertEquals(List.of("Banana Facts"), titles(novels));
	}

	@Test
	public void opensABookOfTheShelfInTheReader() throws Exception {
		File book = shelve(books, "apple", "Apple Stories", "Ann");
		FliperBookCase bookcase = start(new Intent());
		click(bookcase, book.getAbsolutePath());

		read(shadowOf(bookcase).getNextStartedActivityForResult().intent);
		assertEquals(1, Main.controller.ProcedureSliceList.size());
	}
}
