package jalsanor.hamastars.ebook.bookcaseView;

import static jalsanor.hamastars.ebook.bookcaseView.BookcaseTest.shelve;
import static jalsanor.hamastars.ebook.bookcaseView.BookcaseTest.start;
import static jalsanor.hamastars.ebook.bookcaseView.BookcaseTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;

import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.Controller;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.TestBooks;
import jalsanor.hamastars.ebook.TestServers;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.WebPage;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * The consumer bookcase's other jobs, each driven from FliperBookCase: the search bar, a bookstore download,
 * delete/move/edit by long press, settings, the marquee, log in and out, a new book from each template.
 * (BookcaseTest covers listing, imports, categories and opening.)
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class BookcaseJobsTest {
	private File books;

	@Before
	public void freshStorage() throws Exception {
		Config.SDCardRoot = Environment.getExternalStorageDirectory();
		GlobalSetting.dataOpenHelper = null;
		GlobalSetting.latestSelectedBookCaseCategoryID = Config.defaultBookCaseCategoryID;
		GlobalSetting.isLogIn = false;
		DownloadQueue.downloadURLQueue = null;
		SettingView.setupData = null;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Config.setVersion(host.getPackageName(), host);
		books = new File(Config.SDCardRoot, "HamaStar/eBook/Books");
		books.mkdirs();
	}

	@After
	public void defaults() {
		Config.eBookHubSynDownload = false;
		Config.BookCaseCategoryState = 1; // config.xml's, which the settings dialog overwrites
		Config.showPageTurnEffect = true;
		Config.PageTurnEffectSmooth = false;
		FliperBookCase.IsGoEzB_BookCase = false;
		TestServers.stop();
	}

	/** The visible views (a hidden parent hides its children) that pass the test, depth first. */
	private static <T extends View> List<T> visible(View view, Class<T> type, Predicate<T> test, List<T> into) {
		if (view.getVisibility() != View.VISIBLE)
			return into;
		if (type.isInstance(view) && test.test(type.cast(view)))
			into.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				visible(((ViewGroup) view).getChildAt(i), type, test, into);
		return into;
	}

	private static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
		List<T> found = visible(root, type, test, new ArrayList<>());
		assertFalse("nothing visible of " + type.getSimpleName(), found.isEmpty());
		return found.get(found.size() - 1); // the topmost one
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	private static boolean shows(View root, String text) {
		return !visible(root, TextView.class, t -> text.equals(t.getText().toString()), new ArrayList<>()).isEmpty();
	}

	/** Clicks the visible text (or its clickable ancestor). */
	private static void click(View root, String text) throws Exception {
		View view = find(root, TextView.class, t -> text.equals(t.getText().toString()));
		while (!view.hasOnClickListeners() && view.getParent() instanceof View)
			view = (View) view.getParent();
		view.performClick();
		TestBooks.idle(300);
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void waitFor(java.util.function.BooleanSupplier done, String what) throws Exception {
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++)
			TestBooks.idle(100);
		assertTrue("timed out waiting for " + what, done.getAsBoolean());
	}

	@Test
	public void theSearchBarFindsByKeywordAndItsClearButtonGivesAllBack() throws Exception {
		shelve(books, "apple", "Apple Stories", "Ann");
		shelve(books, "banana", "Banana Facts", "Bob");
		FliperBookCase bookcase = start(new Intent());

		SearchBar bar = find(root(bookcase), SearchBar.class, b -> true);
		bar.editTextKeyword.setText("Bob"); // the author
		bar.btnViewSearch.performClick();
		TestBooks.idle(800);
		assertEquals(List.of("Banana Facts"), titles(bookcase));
		bar = find(root(bookcase), SearchBar.class, b -> true); // the rebuilt shelf keeps the keyword
		assertEquals("Bob", bar.getKeyword());
		assertEquals(View.VISIBLE, bar.btnViewClearKeyword.getVisibility());

		bar.btnViewClearKeyword.performClick();
		TestBooks.idle(800);
		assertEquals(2, bookcase.XmlList.size());
		assertEquals("", find(root(bookcase), SearchBar.class, b -> true).getKeyword());
	}

	/** The bookstore page that the shelf's store button opens. */
	private static WebPage store(FliperBookCase bookcase) throws Exception {
		click(root(bookcase), Utility.getString("bookStoreMsg", "書店"));
		Intent next = shadowOf(bookcase).getNextStartedActivity();
		assertEquals(WebPage.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(WebPage.class, next).setup().get();
	}

	@Test
	public void aBookstoreLinkIsQueuedDownloadedAndUnpackedIntoTheCategory() throws Exception {
		File data = TestServers.start();
		File store = new File(data, "store");
		store.mkdirs();
		File made = TestBooks.makeBook(1);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(store, "Novel.apa")))) {
			zip.putNextEntry(new ZipEntry("index.xml"));
			zip.write(Files.readAllBytes(new File(made, "index.dat").toPath()));
			zip.putNextEntry(new ZipEntry("Resource/page1.png"));
			zip.write(Files.readAllBytes(new File(made, "Resource/page1.dat").toPath()));
		}
		Config.eBookHubSynDownload = true;
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // free space (Robolectric's is 0)
		WebPage page = store(start(new Intent()));
		WebView web = find(root(page), WebView.class, w -> true);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("ToURL=" + Config.bookstoreUrl));

		// the reader taps a book link on the store page
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/files/store/Novel.apa"));
		Intent back = shadowOf(page).getNextStartedActivity();
		assertEquals(FliperBookCase.class.getName(), back.getComponent().getClassName());
		assertEquals(1, DownloadQueue.downloadURLQueue.size());
		start(back); // back on the shelf while it downloads
		File folder = new File(books, "Novel");
		waitFor(() -> new File(folder, "Resource/page1.dat").exists() && DownloadQueue.downloadURLQueue.isEmpty(), "the download");
		assertEquals(List.of("Test book"), titles(start(new Intent())));
	}

	/** A store link to notes named BOOKFOLDER_NAME_NN.xml: the reader opens that book with the notes on their pages. */
	@Test
	public void notesDownloadedFromTheBookstoreAreShownOnTheirPage() throws Exception {
		shelve(books, "apple", "Apple Stories", "Ann");
		File notes = new File(TestServers.start(), "course/7/apple_Class_01.xml");
		notes.getParentFile().mkdirs();
		Files.write(notes.toPath(), ("<?xml version='1.0' encoding='UTF-8'?><ProcedureSliceList><ProcedureSlice page=\"0\"><UserCreateObjectList>"
				+ "<UserCreateObject FormatterType=\"Hamastar.AddIns.Whiteboard.BrushObjectFormatter\" Identifier=\"teacher\" LayerIndex=\"1\""
				+ " BoundaryPoint.Bounds.Location.X=\"10\" BoundaryPoint.Bounds.Location.Y=\"10\" BoundaryPoint.Bounds.Size.Width=\"40\""
				+ " BoundaryPoint.Bounds.Size.Height=\"30\" InitialTargetSize.Width=\"400\" InitialTargetSize.Height=\"300\" PixelSize=\"3\" ForeColor=\"-65536\">"
				+ "<Points><Point X=\"0\" Y=\"0\"/><Point X=\"40\" Y=\"30\"/></Points></UserCreateObject></UserCreateObjectList></ProcedureSlice></ProcedureSliceList>")
				.getBytes(StandardCharsets.UTF_8));
		WebPage page = store(start(new Intent()));
		WebView web = find(root(page), WebView.class, w -> true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/files/course/7/apple_Class_01.xml"));
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null, "the reader");
		BookcaseTest.read(shadowOf(page).getNextStartedActivity());
		List<UserCreateObject> shown = ((ImageSection) Main.controller.ProcedureSliceList.get(0).motherboard.section).userCreateObjectList;
		assertEquals(1, shown.size());
		assertEquals("teacher", shown.get(0).getAttribute().get("Identifier"));
	}

	/** The shelf's cover of this book, which reacts to a long press. */
	private static View cover(FliperBookCase bookcase, File book) {
		return find(root(bookcase), View.class, v -> book.getAbsolutePath().equals(v.getTag()) && v.isLongClickable());
	}

	@Test
	public void aLongPressMovesABookToAnotherCategoryOrDeletesIt() throws Exception {
		File apple = shelve(books, "apple", "Apple Stories", "Ann");
		File banana = shelve(books, "banana", "Banana Facts", "Bob");
		FliperBookCase first = start(new Intent()); // registers the default category
		SellingDataOperator.Category.insertEBookCate(GlobalSetting.dataOpenHelper, new SellingCategoryData(7, "Novels", "", "",
				Config.defaultBookCaseCategoryType, 0, "N", "", Config.depCode, "F", -1, -1, "Novels", "Y", "Y", ""));
		File novels = new File(books.getParentFile(), "Novels");
		novels.mkdirs();
		first.finish();

		FliperBookCase bookcase = start(new Intent());
		cover(bookcase, banana).performLongClick();
		shadowOf(dialog()).clickOnItem(1); // move
		TestBooks.idle(300);
		shadowOf(dialog()).clickOnItem(0); // to Novels
		TestBooks.idle(800);
		assertFalse(banana.exists());
		assertTrue(new File(novels, "banana/index.dat").exists());
		assertEquals(List.of("Apple Stories"), titles(bookcase));

		cover(bookcase, apple).performLongClick();
		shadowOf(dialog()).clickOnItem(0); // delete
		TestBooks.idle(300);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // confirm
		TestBooks.idle(800);
		assertEquals(Config.StringsDic.get("deleteSuccessMsg"), shadowOf(dialog()).getMessage().toString());
		assertFalse(apple.exists());
		assertTrue(bookcase.XmlList.isEmpty());
	}

	@Test
	public void editsTheInformationOfTheLongPressedBook() throws Exception {
		File apple = shelve(books, "apple", "Apple Stories", "Ann");
		FliperBookCase bookcase = start(new Intent());
		cover(bookcase, apple).performLongClick(); // picks the book
		dialog().dismiss();
		Config.BookEdit = 1; // what the menu's edit item does (offered in the e-bag bookcase)
		bookcase.StartBookEdit();
		TestBooks.idle(300);
		NewBook form = find(root(bookcase), NewBook.class, f -> true);
		assertEquals("Apple Stories", form.bookNameInput.getText().toString());
		form.bookNameInput.setText("Green Apples");
		form.authorInput.setText("Gwen");
		form.SaveButton.performClick();
		TestBooks.idle(500);
		assertEquals(List.of("Green Apples"), titles(bookcase));

		FliperBookCase again = start(new Intent());
		assertEquals(List.of("Green Apples"), titles(again));
		assertEquals("Gwen", again.XmlList.get(0).Author);
	}

	@Test
	public void settingsAreSavedAndReadByTheNextBookcase() throws Exception {
		shelve(books, "apple", "Apple Stories", "Ann");
		FliperBookCase bookcase = start(new Intent());
		click(root(bookcase), Utility.getString("setting", "設定"));
		find(root(bookcase), RadioButton.class, r -> r.getText().toString().equals(Utility.getString("slideFlipping", "滑動翻頁"))).performClick();
		find(root(bookcase), RadioButton.class, r -> r.getText().toString().equals(Utility.getString("Outline", "大綱模式"))).performClick();
		find(root(bookcase), RadioButton.class, r -> r.getText().toString().equals(Utility.getString("TemplateForest", "參林"))).performClick();
		click(root(bookcase), Utility.getString("okMsg", "確定"));
		assertEquals(0, bookcase.categoryState);
		assertTrue(new File(books, "SetupData.dat").exists());

		SettingView.setupData = null; // a new process
		Config.showPageTurnEffect = true;
		FliperBookCase next = start(new Intent());
		assertEquals(0, next.categoryState);
		assertFalse(Config.showPageTurnEffect);
		assertEquals(5, next.getSharedPreferences(Config.sharedPreferenceName, 0).getInt("bookCaseBackgroundStyle", 1)); // the shelf's background
	}

	@Test
	public void aCancelledSettingIsNotSavedByTheNextOk() throws Exception {
		FliperBookCase bookcase = start(new Intent());
		click(root(bookcase), Utility.getString("setting", "設定"));
		find(root(bookcase), RadioButton.class, r -> r.getText().toString().equals(Utility.getString("Outline", "大綱模式"))).performClick();
		click(root(bookcase), Utility.getString("cancelMsg", "取消"));
		click(root(bookcase), Utility.getString("setting", "設定"));
		click(root(bookcase), Utility.getString("okMsg", "確定"));
		assertEquals(1, bookcase.categoryState);
	}

	@Test
	public void theMarqueeShowsTheServersMessagesAndOpensTheirLinks() throws Exception {
		File data = TestServers.start();
		Files.copy(new File("stubs/standin-data/marquee.txt").toPath(), new File(data, "marquee.txt").toPath());
		ShadowChoreographer.setPaused(true); // no frames, as below (it hung once under load)
		FliperBookCase bookcase = start(new Intent());
		String message = "New books arrive every Monday.";
		waitFor(() -> shows(root(bookcase), message), "the marquee");
		click(root(bookcase), message);
		Intent link = shadowOf(bookcase).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://127.0.0.1:18080/files/categories/1/books/1/cover.png", link.getDataString());
	}

	/** The server unreachable: the marquee shows the messages kept from its last reply (marquee.xml of an earlier session). */
	@Test
	public void theMarqueeShowsItsKeptMessagesWhenTheServerIsUnreachable() throws Exception {
		Files.write(new File(books.getParentFile(), "marquee.xml").toPath(),
				"<HamaeBook><MarqueeMessage Message=\"Closed on Sunday.\" Link=\"http://127.0.0.1:18080/\"/></HamaeBook>".getBytes(StandardCharsets.UTF_8));
		Config.isMarqueeEnable = true;
		ShadowChoreographer.setPaused(true); // no frames: the two shelves' endless marquee animations, out of step, never let the looper idle
		FliperBookCase bookcase = start(new Intent());
		waitFor(() -> shows(root(bookcase), "Closed on Sunday."), "the kept messages");
	}

	/** Logs the account in with the bookcase's log-in button (and its log-out button first, when logged in). */
	public static void logIn(FliperBookCase bookcase, String account, String password) throws Exception {
		if (GlobalSetting.isLogIn)
			click(root(bookcase), Config.StringsDic.get("logout"));
		click(root(bookcase), Config.StringsDic.get("login"));
		List<CustomEditText> fields = visible(dialog().getWindow().getDecorView(), CustomEditText.class, f -> true, new ArrayList<>());
		fields.get(0).setText(account);
		fields.get(1).setText(password);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBooks.idle(300);
	}

	@Test
	public void logsInAgainstTheServerRefusesAWrongPasswordAndLogsOut() throws Exception {
		TestServers.start();
		FliperBookCase bookcase = start(new Intent());
		logIn(bookcase, "alice", "wrong");
		waitFor(() -> dialog() != null && dialog().isShowing() && shadowOf(dialog()).getTitle().toString().equals("帳號或密碼錯誤"), "the refusal");
		assertFalse(GlobalSetting.isLogIn);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		logIn(bookcase, "alice", "alice123");
		waitFor(() -> shows(root(bookcase), Config.StringsDic.get("logout")), "the log-out button");
		assertTrue(GlobalSetting.isLogIn);
		assertEquals("alice", GlobalSetting.Account);

		click(root(bookcase), Config.StringsDic.get("logout"));
		assertFalse(GlobalSetting.isLogIn);
		assertTrue(shows(root(bookcase), Config.StringsDic.get("login")));
	}

	@Test
	public void aNewBookFromEachTemplateOpensInTheReader() throws Exception {
		Intent editor = new Intent().putExtra("DefaultShowCreateBookView", true).putExtra("IsGoEzB_BookCase", true);
		for (String template : List.of("00", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14")) {
			FliperBookCase bookcase = start(editor);
			MaterialView picker = find(root(bookcase), MaterialView.class, m -> true);
			find(picker, View.class, v -> template.equals(v.getTag())).performClick();
			TestBooks.idle(500);
			assertEquals(View.GONE, picker.getVisibility());

			File created = new File(Config.getTargetDirectoryPath());
			assertEquals(books, created.getParentFile());
			assertTrue(template, new File(created, "Resource/EndPage.dat").exists());
			assertTrue(bookcase.XmlList.stream().anyMatch(b -> b.FilePath.equals(created.getAbsolutePath())));
			Intent open = shadowOf(bookcase).getNextStartedActivity();
			assertEquals(Main.class.getName(), open.getComponent().getClassName());
			Controller before = Main.controller;
			Robolectric.buildActivity(Main.class, open).setup();
			waitFor(() -> Main.controller != before, "the reader of template " + template);
			assertEquals(3, Main.controller.ProcedureSliceList.size());
		}
	}
}
