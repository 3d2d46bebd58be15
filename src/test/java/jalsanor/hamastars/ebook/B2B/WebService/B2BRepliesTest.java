package jalsanor.hamastars.ebook.B2B.WebService;

import static jalsanor.hamastars.ebook.B2B.B2BStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalsanor.hamastars.ebook.TestBooks;
import jalsanor.hamastars.ebook.TestServers;
import jalsanor.hamastars.ebook.B2B.LaunchActivity;
import jalsanor.hamastars.ebook.B2B.Database.B2BCategoryData;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * The B2B reply parsers (Loader.CategoryParser, BookListParser, BackgroundImageParser, QnAParser) as the
 * services of B2B.WebService use them, on replies of the stand-in server (a category and a book the test
 * writes there, with every field the parsers read).
 */
@RunWith(RobolectricTestRunner.class)
public class B2BRepliesTest {
	File data;
	Activity app;

	@Before
	public void start() throws Exception {
		data = TestServers.start();
		write("categories/9/category.properties", "NAME=Maps\nBookcaseValue=2\nCategoryValue=File\nPARENT_ID=0\nSORT=7\nENTER=Y\nShow=Y\n"
				+ "Url=http://example.com/maps\nleft=11\ntop=22\nwidth=33\nheight=44\n");
		write("categories/9/books/90/book.properties", "BookName=Atlas\nAuthor=Cartographer\nOutline=World maps\nIntro=Every country\n"
				+ "Sort=5\nRoomName=Room 9\nAttachName=legend.pdf\nIsBookMark=true\nFileName=atlas\n");
		write("categories/9/books/90/content/index.xml", "<Project/>");
		Files.write(new File(data, "categories/9/cover.png").toPath(), TestBooks.png(33, 44, Color.BLUE));
		Files.write(new File(data, "categories/9/books/90/cover.png").toPath(), TestBooks.png(30, 40, Color.BLUE));
		// the app as it starts: configuration, folders and databases
		app = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		GlobalSetting.Account = "alice";
	}

	@After
	public void stop() {
		TestServers.stop();
	}

	void write(String path, String text) throws Exception {
		File f = new File(data, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** A handler on the main thread that keeps the last message's list. */
	static Handler keeper(List<Object> got) {
		return new Handler(Looper.getMainLooper(), m -> got.add(m.obj));
	}

	@Test
	public void categoryServiceReadsEveryFieldOfACategory() throws Exception {
		List<Object> got = new ArrayList<>();
		CategoryService service = new CategoryService(app);
		service.toMainDataHandler = keeper(got);
		service.setInput("alice", "", "aph");
		service.start();
		assertTrue(waitFor(() -> !got.isEmpty(), 10000));
		B2BCategoryData maps = null;
		for (B2BCategoryData c : (List<B2BCategoryData>) got.get(0))
			if (c.getCategoryID() == 9)
				maps = c;
		assertEquals("Maps", maps.getName());
		assertEquals("2", maps.getBookCaseValue());
		assertEquals("File", maps.getCategoryValue());
		assertEquals(0, maps.getParentID());
		assertEquals(7, maps.getSort());
		assertEquals("Y", maps.getEnter());
		assertEquals("Y", maps.getShow());
		assertEquals("http://example.com/maps", maps.getWebSiteUrl());
		assertEquals(11, maps.getLeft());
		assertEquals(22, maps.getTop());
		assertEquals(33, maps.getWidth());
		assertEquals(44, maps.getHeight());
		assertTrue(maps.getCoverURL().endsWith("/files/categories/9/cover.png"));
		assertTrue(maps.getModifyDate().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void eBookServiceReadsEveryFieldOfABook() throws Exception {
		List<Object> got = new ArrayList<>();
		EBookService service = new EBookService(app);
		service.toMainDataHandler = keeper(got);
		B2BCategoryData maps = new B2BCategoryData("alice", "2", 9, "File", "", "", 0, 0, "Maps", 0, "Y", 0, 0, "", 0, "Y", "Y");
		service.setInput("alice", "", "aph", maps);
		service.start();
		assertTrue(waitFor(() -> !got.isEmpty(), 10000));
		SellingBookData atlas = ((List<SellingBookData>) got.get(0)).get(0);
		assertEquals(90, atlas.getBookID());
		assertEquals(9, atlas.getCategoryID());
		assertEquals("Atlas", atlas.getBookName());
		assertEquals("Cartographer", atlas.getAuthor());
		assertEquals("World maps", atlas.getOutline());
		assertEquals("Every country", atlas.getIntro());
		assertEquals(5, atlas.getSort());
		assertEquals("Room 9", atlas.getRoomName());
		assertEquals("legend.pdf", atlas.getAttachName());
		assertTrue(atlas.getIsBookMark());
		assertTrue(atlas.getCover().endsWith("/files/categories/9/books/90/cover.png"));
		assertTrue(atlas.getFilePath().endsWith("/files/categories/9/books/90/atlas.aph"));
		assertEquals("" + new File(data, "categories/9/books/90/atlas.aph").length(), atlas.getFileSize());
		assertTrue(atlas.getModifyDate().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void companyServiceReadsTheLayoutImages() {
		List<HashMap<String, String>> images = new CompanyService(app).getBackgroundImageListByWebService("alice", "");
		assertEquals(1, images.size());
		assertEquals("files/layout/phone/backgroundImg.png", images.get(0).get("backgroundImg"));
		assertEquals("files/layout/phone/btnImg.png", images.get(0).get("btnImg"));
	}

	@Test
	public void qnaServiceReadsAPostFollowedByItsReplies() throws Exception {
		List<Object> got = new ArrayList<>();
		QnAService service = new QnAService(app);
		service.outterHandler = keeper(got);
		service.startGetSearchResult(1, "bob");
		assertTrue(waitFor(() -> !got.isEmpty(), 10000));
		List<HashMap<String, String>> wall = (List<HashMap<String, String>>) got.get(0);
		assertEquals(2, wall.size());
		HashMap<String, String> post = wall.get(0), reply = wall.get(1);
		assertEquals("1", post.get("blessID"));
		assertEquals("alice", post.get("userID"));
		assertEquals("Alice Chen", post.get("userName"));
		assertEquals("1", post.get("userType"));
		assertEquals("2024/09/02 09:30:00", post.get("createDate"));
		assertTrue(post.get("message").startsWith("Welcome to the Q&A wall.[br]"));
		assertTrue(post.get("postFile").endsWith("/files/qna/1/photo.png"));
		assertTrue(post.get("cover").endsWith("/files/qna/1/photo.png"));
		assertFalse(reply.containsKey("blessID"));
		assertEquals("bob", reply.get("userID"));
		assertEquals("", reply.get("postFile"));
	}
}
