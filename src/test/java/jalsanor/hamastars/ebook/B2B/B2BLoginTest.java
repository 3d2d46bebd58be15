package jalsanor.hamastars.ebook.B2B;

import static jalsanor.hamastars.ebook.B2B.B2BStart.categoryButtons;
import static jalsanor.hamastars.ebook.B2B.B2BStart.views;
import static jalsanor.hamastars.ebook.B2B.B2BStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jalsanor.hamastars.ebook.TestServers;
import jalsanor.hamastars.ebook.B2B.Database.B2BCategoryData;
import jalsanor.hamastars.ebook.B2B.Database.B2BDataOperator;
import jalsanor.hamastars.ebook.B2B.QnA.QnA;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.WebPage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * The B2B app from LaunchActivity against the stand-in servers: login (default account of the strings, or
 * the LoginView form through Controller.loginOperation, a SOAP call of utility.WebService), the categories
 * of the server on the main page, the tool buttons and what each category type opens.
 */
@RunWith(RobolectricTestRunner.class)
public class B2BLoginTest {
	static File data;

	@BeforeClass
	public static void servers() throws Exception {
		data = TestServers.start();
	}

	@AfterClass
	public static void stopServers() {
		TestServers.stop();
	}

	@Before
	public void freshProcess() {
		// each test is a new start of the app: its static database handle and login state go with the old process
		Controller.b2bDataOpenHelper = null;
		GlobalSetting.isLogIn = false;
		GlobalSetting.Account = "";
	}

	/** The names of the categories the stand-in serves on the main page (top level) to the account. */
	static TreeSet<String> servedTopLevel(String account) throws IOException {
		TreeSet<String> names = new TreeSet<>();
		for (File c : new File(data, "categories").listFiles()) {
			Properties p = new Properties();
			try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(c, "category.properties")), StandardCharsets.UTF_8)) {
				p.load(in);
			}
			String only = p.getProperty("accounts", "");
			if (p.getProperty("PARENT_ID").equals("0") && (only.isEmpty() || only.equals(account)))
				names.add(p.getProperty("NAME"));
		}
		return names;
	}

	static TreeSet<String> shownNames(MainActivity main) {
		List<B2BCategoryData> shown = B2BDataOperator.Category.getB2BCategoryData(Controller.b2bDataOpenHelper);
		TreeSet<String> names = new TreeSet<>();
		for (View button : categoryButtons(main))
			names.add(shown.get((Integer) button.getTag()).getName());
		return names;
	}

	static void clickCategory(MainActivity main, String name) {
		List<B2BCategoryData> shown = B2BDataOperator.Category.getB2BCategoryData(Controller.b2bDataOpenHelper);
		for (View button : categoryButtons(main))
			if (shown.get((Integer) button.getTag()).getName().equals(name)) {
				button.performClick();
				return;
			}
		throw new AssertionError("no button for " + name);
	}

	/** The main page's tool buttons in the order MainLayout makes them: change page, refresh, logout. */
	static List<View> toolButtons(MainActivity main) {
		return views(main.getWindow().getDecorView(), v -> v instanceof ImageButton);
	}

	/** Logout from the default account's main page shows the form; fills and sends it. */
	static LoginView loginWithForm(MainActivity main, String account, String password) {
		toolButtons(main).get(2).performClick();
		LoginView form = (LoginView) views(main.getWindow().getDecorView(), v -> v instanceof LoginView).get(0);
		List<View> fields = views(form, v -> v instanceof CustomEditText);
		((TextView) fields.get(0)).setText(account);
		((TextView) fields.get(1)).setText(password);
		views(form, v -> v instanceof Button).get(1).performClick();
		return form;
	}

	static boolean mainPageOf(MainActivity main, String account) {
		return account.equals(GlobalSetting.Account) && views(main.getWindow().getDecorView(), v -> v instanceof MainLayout).size() == 1
				&& !categoryButtons(main).isEmpty();
	}

	static File category(int id, String name, String only) throws IOException {
		File c = new File(data, "categories/" + id);
		c.mkdirs();
		Files.write(new File(c, "category.properties").toPath(), ("NAME=" + name + "\nBookcaseValue=2\nCategoryValue=File\nPARENT_ID=0\n"
				+ "SORT=9\nENTER=Y\nShow=Y\nleft=280\ntop=480\nwidth=200\nheight=150\n" + (only == null ? "" : "accounts=" + only + "\n")).getBytes());
		Files.copy(new File(data, "categories/1/cover.png").toPath(), new File(c, "cover.png").toPath());
		return c;
	}

	@Test
	public void startLogsInWithTheDefaultAccountAndShowsTheServersCategories() throws Exception {
		MainActivity main = B2BStart.mainScreen();
		assertEquals("alice", GlobalSetting.Account);
		assertEquals("Alice Chen", GlobalSetting.UserName); // the name the login call brought back
		assertTrue(servedTopLevel("alice").size() >= 2);
		assertEquals(servedTopLevel("alice"), shownNames(main));
	}

	@Test
	public void theFormRefusesAWrongPasswordWithTheAppsMessage() throws Exception {
		MainActivity main = B2BStart.mainScreen();
		LoginView form = loginWithForm(main, "bob", "wrong");
		String refused = Utility.getString("loginfail", "") + " (0)";
		assertTrue(waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertEquals("alice", GlobalSetting.Account);
		assertTrue(views(main.getWindow().getDecorView(), v -> v == form).size() == 1);
		// what follows Controller.loginOperation in the form's thread: the fields are cleared
		assertTrue(waitFor(() -> views(form, v -> v instanceof CustomEditText && ((TextView) v).getText().length() == 0).size() == 2, 5000));
	}

	@Test
	public void aPersonalAccountLogsInThroughTheFormAndSwitchesWithTheDefault() throws Exception {
		File bobsOnly = category(8, "Bob Shelf", "bob");
		try {
			MainActivity main = B2BStart.mainScreen();
			assertFalse(shownNames(main).contains("Bob Shelf"));
			loginWithForm(main, "bob", "bob456");
			assertTrue(waitFor(() -> mainPageOf(main, "bob") && shownNames(main).contains("Bob Shelf"), 30000));
			assertEquals(servedTopLevel("bob"), shownNames(main));

			// Back from the bookcase and from the Q&A wall returns to bob's own page
			for (String category : new String[] { "Textbooks", "Q&A Wall" }) {
				clickCategory(main, category);
				Intent open = opened(main);
				Activity screen = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
				views(screen.getWindow().getDecorView(), v -> v instanceof BlackTextButton && ((BlackTextButton) v).getText().equals(Utility.getString("back", "\u8fd4\u56de"))).get(0).performClick();
				assertTrue(screen.isFinishing());
				MainActivity back = B2BStart.deliver(main, shadowOf(screen).getNextStartedActivity());
				assertTrue(mainPageOf(back, "bob") && shownNames(back).contains("Bob Shelf"));
				assertEquals("bob", main.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE).getString("LatestUserID", ""));
			}

			toolButtons(main).get(0).performClick();
			assertTrue(waitFor(() -> mainPageOf(main, "alice") && !shownNames(main).contains("Bob Shelf"), 10000));
			toolButtons(main).get(0).performClick();
			assertTrue(waitFor(() -> mainPageOf(main, "bob") && shownNames(main).contains("Bob Shelf"), 10000));

			// logout of the personal account returns to the default one
			toolButtons(main).get(2).performClick();
			AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertTrue(waitFor(() -> mainPageOf(main, "alice") && !shownNames(main).contains("Bob Shelf"), 30000));
		} finally {
			Files.walk(bobsOnly.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
		}
	}

	@Test
	public void refreshShowsACategoryTheServerAddedSince() throws Exception {
		MainActivity main = B2BStart.mainScreen();
		File added = category(7, "New Arrivals", null);
		try {
			toolButtons(main).get(1).performClick();
			assertTrue(waitFor(() -> mainPageOf(main, "alice") && shownNames(main).contains("New Arrivals"), 30000));
			assertEquals(servedTopLevel("alice"), shownNames(main));
		} finally {
			Files.walk(added.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
		}
	}

	static Intent opened(MainActivity main) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 20000);
		assertNotNull("the category opened nothing", next[0]);
		return next[0];
	}

	@Test
	public void eachCategoryTypeOpensItsScreen() throws Exception {
		MainActivity main = B2BStart.mainScreen();
		clickCategory(main, "Library Site");
		Intent web = opened(main);
		assertEquals(WebPage.class.getName(), web.getComponent().getClassName());
		assertTrue(GlobalSetting.webURL.startsWith("http://127.0.0.1:18080/files/categories/3/page.html?"));
		WebPage page = Robolectric.buildActivity(WebPage.class, web).setup().get();
		WebView view = (WebView) views(page.getWindow().getDecorView(), v -> v instanceof WebView).get(0);
		assertEquals("the page loads the category's address", GlobalSetting.webURL, shadowOf(view).getLastLoadedUrl());
		clickCategory(main, "Textbooks");
		assertEquals(jalsanor.hamastars.ebook.B2B.BookcaseView.FliperBookCase.class.getName(), opened(main).getComponent().getClassName());
		assertEquals(2, MainActivity.bookDataList.size());
		clickCategory(main, "Q&A Wall");
		assertEquals(QnA.class.getName(), opened(main).getComponent().getClassName());
		clickCategory(main, "My Bookcase");
		assertEquals(jalsanor.hamastars.ebook.bookcaseView.FliperBookCase.class.getName(), opened(main).getComponent().getClassName());

		clickCategory(main, "Courses");
		List<View> grids = views(main.getWindow().getDecorView(), v -> v instanceof GridView);
		assertEquals(1, grids.size());
		GridView grid = (GridView) grids.get(0);
		List<B2BCategoryData> sub = ((GridViewAdapter) grid.getAdapter()).categoryList;
		assertEquals(1, sub.size());
		assertEquals("Course Readers", sub.get(0).getName());
		grid.performItemClick(null, 0, 0);
		assertEquals(jalsanor.hamastars.ebook.B2B.BookcaseView.FliperBookCase.class.getName(), opened(main).getComponent().getClassName());
	}
}
