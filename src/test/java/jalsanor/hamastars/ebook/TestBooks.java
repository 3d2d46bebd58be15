package jalsanor.hamastars.ebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Test books for Robolectric tests of the reader (shared by several test classes: keep this API stable).
 *
 * The reader's book folder: index.dat (plain XML: Hamastar.EzSTEP / Image thumbnails / Project /
 * DefaultMotherboard / ProcedureSliceList of ProcedureSlice > Motherboard > MotherboardSectionObjectList >
 * MotherboardSectionObject(ImageFileName) > Whiteboard > WhiteboardObjectList) and Resource/NAME.dat, the
 * plain image bytes of each file the index names as NAME.ext (no cipher: the book has no CIPHER.dat).
 *
 * <pre>
 * File book = TestBooks.makeBook(3);                          // 3 plain pages, page i shows Resource/pageI.dat
 * File book = TestBooks.makeBook(2, null, "&lt;WhiteboardObject .../&gt;"); // XML put in page 1's WhiteboardObjectList
 * Map&lt;String,String&gt; p = new HashMap&lt;&gt;(); p.put("OSVersion", "iOS");
 * File book = TestBooks.makeBook(3, p);                       // extra/overriding attributes of &lt;Project&gt;
 * TestBooks.resource(book, "pic.png", bytes);                 // any other Resource file (stored as pic.dat)
 * Main main = TestBooks.open(book);                           // OpenBookOperation.startBook(host, path, bookID, null)
 * Main main = TestBooks.open(book, extras);                   // ... with an extra bundle (e.g. JumpPage)
 * TestBooks.idle(500);                                        // runs the main looper for 500 ms
 * TestBooks.close(main);                                      // back key (saves bookSetting.dat), then destroy
 * </pre>
 * open() registers the book in the bookcase database (GlobalSetting.dataOpenHelper) with a fresh bookID, sets up
 * as the bookcase does (new CheckDeviceLayout, Config.setVersion/setStrings: assets/config.xml), calls startBook from a plain host
 * Activity, builds the Main it started and runs the looper until Main has built its pages (Main.controller is
 * new), or 20 s; it returns null when startBook started no Main (e.g. a refused book). Pages are WIDTH x HEIGHT (400x300); the page count, not the page images, decides the number of pages.
 */
public final class TestBooks {
	public static final int WIDTH = 400, HEIGHT = 300;
	private static int nextBookID = 9000;
	private static final Map<Main, ActivityController<Main>> opened = new IdentityHashMap<>();

	private TestBooks() {
	}

	public static File makeBook(int pages, String... pageXml) throws IOException {
		return makeBook(pages, null, pageXml);
	}

	/** pageXml[i] (may be missing or null) goes inside page i's WhiteboardObjectList. */
	public static File makeBook(int pages, Map<String, String> projectAttributes, String... pageXml) throws IOException {
		File dir = Files.createTempDirectory("book").toFile();
		StringBuilder images = new StringBuilder(), slices = new StringBuilder();
		for (int i = 1; i <= pages; i++) {
			Color color = Color.getHSBColor(i / (float) (pages + 1), 0.6f, 0.9f);
			resource(dir, "page" + i + ".png", png(WIDTH, HEIGHT, color));
			images.append("<Image Identifier=\"thumb").append(i).append("\" Key=\"\" Value=\"")
					.append(Base64.getEncoder().encodeToString(png(160, 120, color))).append("\"/>\n");
			String extra = pageXml.length >= i && pageXml[i - 1] != null ? pageXml[i - 1] : "";
			slices.append("<ProcedureSlice FormatterType=\"Hamastar.Project.GeneralProcedureSliceFormatter\" IntervalSeconds=\"999\""
					+ " CustomNextProcedureSliceIndex=\"-1\" PlayBackgroundMusic=\"1\" BackgroundMusicVolume=\"100\" SliceIdentifier=\"slice-" + i + "\""
					+ " IsChapter=\"1\" IsCorrectAllToFeedback=\"0\" OnErrorNextProcedureSliceindex=\"00000000-0000-0000-0000-000000000000\""
					+ " CorrectMode=\"NoMsg\" ErrorMode=\"Default\" ErrorMessageBySelf=\"\" CorrectMessageBySelf=\"\" SliceThumbnail=\"#Ref-thumb" + i + "\""
					+ " Description=\"&lt;Section&gt;&lt;Paragraph&gt;&lt;Run&gt;Page " + i + "&lt;/Run&gt;&lt;/Paragraph&gt;&lt;/Section&gt;\">\n"
					+ "<Motherboard FormatterType=\"Hamastar.Project.ProjectMotherboardFormatter\" Type=\"Hamastar.Project.ProjectMotherboard\""
					+ " Bounds.Location.X=\"0\" Bounds.Location.Y=\"0\" Bounds.Size.Width=\"" + WIDTH + "\" Bounds.Size.Height=\"" + HEIGHT + "\""
					+ " InitialTargetSize.Width=\"" + WIDTH + "\" InitialTargetSize.Height=\"" + HEIGHT + "\">\n<MotherboardSectionObjectList>\n"
					+ "<MotherboardSectionObject FormatterType=\"Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter\" Name=\"\" Identifier=\"section-" + i + "\""
					+ " TargetType=\"Hamastar.Project.ImageSectionDesignControl\" ImageFileName=\"page" + i + ".png\" Bounds.Location.X=\"0\" Bounds.Location.Y=\"0\""
					+ " Bounds.Size.Width=\"" + WIDTH + "\" Bounds.Size.Height=\"" + HEIGHT + "\" InitialTargetSize.Width=\"" + WIDTH + "\" InitialTargetSize.Height=\"" + HEIGHT + "\""
					+ " Scale.X=\"1\" Scale.Y=\"1\" AudioFileName=\"\">\n"
					+ "<Whiteboard FormatterType=\"Hamastar.Project.ProjectWhiteboardFormatter\"><WhiteboardObjectList>" + extra + "</WhiteboardObjectList></Whiteboard>\n"
					+ "<TextPositionList/>\n</MotherboardSectionObject>\n</MotherboardSectionObjectList>\n</Motherboard>\n</ProcedureSlice>\n");
		}
		Map<String, String> project = new LinkedHashMap<>();
		project.put("FormatterType", "Hamastar.Project.DefaultProject3Formatter");
		project.put("Version", "1.4");
		project.put("OperationRecordVersion", "1.3");
		project.put("PageTurnMode", "left");
		project.put("ErrorCount", "3");
		project.put("AutoPlayAtStar", "0");
		project.put("ReadingDueDay", "0");
		project.put("DaysToEvaluate", "0");
		project.put("BackgroundMusicFileName", "");
		project.put("BackgroundMusicVolume", "100");
		project.put("autoplaybgmusic", "0");
		project.put("Identifier", "book-" + dir.getName());
		project.put("OSVersion", "Android");
		if (projectAttributes != null)
			project.putAll(projectAttributes);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Hamastar.EzSTEP>\n").append(images).append("<Project");
		for (Map.Entry<String, String> a : project.entrySet())
			xml.append(' ').append(a.getKey()).append("=\"").append(a.getValue()).append('"');
		xml.append(">\n<ProjectMetadata FormatterType=\"Hamastar.Project.ProjectMetadataFormatter\" Name=\"Test book\" Author=\"\" Purpose=\"\" Introduction=\"\"/>\n")
				.append("<DefaultMotherboard FormatterType=\"Hamastar.Project.ProjectMotherboardFormatter\" InitialTargetSize.Width=\"" + WIDTH
						+ "\" InitialTargetSize.Height=\"" + HEIGHT + "\"/>\n")
				.append("<ProcedureSliceList FormatterType=\"Hamastar.Project.ProcedureSliceListFormatter\">\n").append(slices)
				.append("</ProcedureSliceList>\n</Project>\n</Hamastar.EzSTEP>\n");
		Files.write(new File(dir, "index.dat").toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	/** Writes a file the index names as NAME.ext into Resource/ as NAME.dat, the way the reader looks it up. */
	public static File resource(File book, String name, byte[] content) throws IOException {
		File res = new File(book, Config.ResourceDirectoryPath);
		res.mkdirs();
		File file = new File(res, name.substring(0, name.lastIndexOf('.')) + ".dat");
		Files.write(file.toPath(), content);
		return file;
	}

	/** A plain one-colour PNG. */
	public static byte[] png(int width, int height, Color color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	public static Main open(File book) throws Exception {
		return open(book, null);
	}

	/** Opens the book as the bookcase does (OpenBookOperation.startBook with its bookID) and returns the started Main. */
	public static Main open(File book, Bundle extras) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new CheckDeviceLayout(host);
		Config.setVersion(host.getPackageName(), host);
		Config.setStrings(host);
		GlobalSetting.dataOpenHelper = new SellingDataOpenHelper(host, Config.dbName);
		SellingBookData known = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, book.getAbsolutePath());
		int bookID = known != null ? known.getBookID() : nextBookID++;
		if (known == null)
			SellingDataOperator.Books.insert(GlobalSetting.dataOpenHelper, new SellingBookData(bookID, Config.defaultBookCaseCategoryID, "", book.getName(), "", "",
					0, "", "", "", book.getAbsolutePath(), "0", "", "", "", false, "Y", "N", "0"));

		OpenBookOperation.startBook(host, book.getAbsolutePath(), bookID, extras);
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		if (started == null)
			return null;
		Intent intent = started.intent;
		Controller before = Main.controller;
		ActivityController<Main> activity = Robolectric.buildActivity(Main.class, intent).setup();
		opened.put(activity.get(), activity);
		long end = System.currentTimeMillis() + 20000;
		while ((Main.controller == null || Main.controller == before) && System.currentTimeMillis() < end)
			idle(50);
		idle(300);
		return activity.get();
	}

	/** Runs the main looper (which background threads post to) for about the given time. */
	public static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Closes the book with the back key (which saves bookSetting.dat) unless the app closed it, then ends the activity. */
	public static void close(Main main) throws InterruptedException {
		if (!main.isFinishing())
			main.onBackPressed();
		idle(200);
		ActivityController<Main> activity = opened.remove(main);
		if (activity != null)
			activity.pause().stop().destroy();
		idle(100);
	}

	/** Runs the main looper until the latest dialog's custom title is one of the texts (up to 10 s); returns it, or null. */
	public static String dialogTitle(String... texts) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; idle(50)) {
			Dialog d = ShadowDialog.getLatestDialog();
			View title = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getCustomTitleView() : null;
			if (title instanceof TextView && Arrays.asList(texts).contains(((TextView) title).getText().toString()))
				return ((TextView) title).getText().toString();
		}
		return null;
	}

	/** The value of a field named name, declared by o's class or one of its superclasses. */
	public static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}

	/** Adds v and each view below it that is a type to into, depth first, and returns into. */
	public static <T extends View> List<T> all(View v, Class<T> type, List<T> into) {
		if (type.isInstance(v))
			into.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				all(((ViewGroup) v).getChildAt(i), type, into);
		return into;
	}

	/** The first of v and the views below it, depth first, that is a type, or null. */
	public static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = first(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}
}
