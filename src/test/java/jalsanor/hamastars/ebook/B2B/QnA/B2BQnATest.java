package jalsanor.hamastars.ebook.B2B.QnA;

import static jalsanor.hamastars.ebook.B2B.B2BStart.views;
import static jalsanor.hamastars.ebook.B2B.B2BStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jalsanor.hamastars.ebook.TestBooks;
import jalsanor.hamastars.ebook.TestServers;
import jalsanor.hamastars.ebook.B2B.B2BStart;
import jalsanor.hamastars.ebook.B2B.Controller;
import jalsanor.hamastars.ebook.B2B.MainActivity;
import jalsanor.hamastars.ebook.B2B.Database.B2BCategoryData;
import jalsanor.hamastars.ebook.B2B.Database.B2BDataOperator;
import jalsanor.hamastars.ebook.ImageViewer.ContainerLayout;
import jalsanor.hamastars.ebook.ImageViewer.ImageViewer;
import jalsanor.hamastars.ebook.utility.Utility;

/** The Q&A wall of category 2 (one post with a reply on the stand-in server), opened from the main page. */
@RunWith(RobolectricTestRunner.class)
public class B2BQnATest {
	File data;

	@Before
	public void servers() throws Exception {
		data = TestServers.start();
	}

	@After
	public void stopServers() {
		TestServers.stop();
	}

	static QnA openWall(MainActivity main) throws Exception {
		List<B2BCategoryData> shown = B2BDataOperator.Category.getB2BCategoryData(Controller.b2bDataOpenHelper);
		for (View button : B2BStart.categoryButtons(main))
			if (shown.get((Integer) button.getTag()).getCategoryID() == 2)
				button.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull("the category opened nothing", next);
		QnA wall = Robolectric.buildActivity(QnA.class, next).setup().get();
		waitFor(() -> wall.qnaPostViews != null && !wall.qnaPostViews.isEmpty(), 20000);
		return wall;
	}

	/** Clicks the first shown text under root that is clickable itself or through a parent (up to root). */
	static void click(View root, String text) {
		for (View v : views(root, t -> t instanceof TextView && text.equals(((TextView) t).getText().toString()) && t.isShown())) {
			while (v != root && !v.hasOnClickListeners())
				v = (View) v.getParent();
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("nothing to click: " + text);
	}

	static String shownText(View root) {
		StringBuilder sb = new StringBuilder();
		for (View t : views(root, v -> v instanceof TextView && v.isShown()))
			sb.append(((TextView) t).getText()).append('\n');
		return sb.toString();
	}

	/** Writes a post (a reply when post is given) with a picture from the media library and sends it. */
	static void send(QnA wall, QnAPost post, String message) throws Exception {
		View root = wall.getWindow().getDecorView();
		if (post == null)
			click(root, Utility.getString("post", "\u96a8\u62cd\u5373\u50b3"));
		else
			click(post, Utility.getString("message", "\u7559\u8a00"));
		QnANewPostView form = wall.qnaNewPostView;
		form.fileCoverButton.performClick();
		click(form, Utility.getString("mediaLibrary", "\u5a92\u9ad4\u6ac3\u76f8\u7c3f"));
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), Utility.getString("pictureFile", "\u5716\u7247"));
		ShadowActivity.IntentForResult pick = shadowOf(wall).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = File.createTempFile("photo", ".png");
		Files.write(picture.toPath(), TestBooks.png(320, 240, Color.ORANGE));
		shadowOf(wall).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		List<View> boxes = views(form, v -> v instanceof EditText);
		assertEquals(2, boxes.size());
		((EditText) boxes.get(1)).setText(message);
		click(form, Utility.getString(post == null ? "send" : "message", post == null ? "\u9001\u51fa" : "\u56de\u8986"));
	}

	@Test
	public void listsPostsUploadsAPostWithAPictureAndSearches() throws Exception {
		QnA wall = openWall(B2BStart.mainScreen());
		assertEquals(1, wall.qnaPostViews.size());
		QnAPost welcome = wall.qnaPostViews.get(0);
		assertEquals(1, welcome.replyViewList.size());
		assertTrue(shownText(welcome).contains("Welcome to the Q&A wall."));

		send(wall, null, "The bridge over the river");
		assertTrue("the new post is not listed", waitFor(() -> wall.qnaPostViews.size() == 2, 20000));
		QnAPost mine = wall.qnaPostViews.get(0);
		assertTrue(shownText(mine).contains("The bridge over the river"));
		assertTrue(shownText(mine).contains("Alice Chen"));

		// its picture opens in the image viewer, downloaded from the server
		View picture = views(mine, v -> v.hasOnClickListeners() && v.getClass() == android.widget.RelativeLayout.class).get(0);
		picture.performClick();
		Intent view = shadowOf(wall).getNextStartedActivity();
		assertEquals(ImageViewer.class.getName(), view.getComponent().getClassName());
		ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, view).setup().get();
		assertTrue(waitFor(() -> views(viewer.getWindow().getDecorView(), v -> v instanceof ContainerLayout
				&& ((ContainerLayout) v).imageView.getDrawable() != null).size() > 0, 10000));

		// a search by content finds the new post only
		EditText keyword = (EditText) views(wall.getWindow().getDecorView(), v -> v instanceof EditText && v.isShown()).get(0);
		keyword.setText("bridge");
		click(wall.getWindow().getDecorView(), Utility.getString("search", "\u641c\u5c0b"));
		assertTrue(waitFor(() -> wall.qnaPostViews.size() == 1 && shownText(wall.qnaPostViews.get(0)).contains("bridge"), 10000));
	}

	@Test
	public void repliesWithAPicture() throws Exception {
		QnA wall = openWall(B2BStart.mainScreen());
		send(wall, wall.qnaPostViews.get(0), "Same here, see my photo");
		assertTrue("the reply is not listed", waitFor(() -> wall.qnaPostViews.get(0).replyViewList.size() == 2, 20000));
		QnAReply reply = wall.qnaPostViews.get(0).replyViewList.get(1);
		assertTrue(waitFor(() -> reply.isShown() && shownText(reply).contains("Same here, see my photo"), 5000));
		View picture = views(reply, v -> v.hasOnClickListeners() && v.getClass() == android.widget.RelativeLayout.class).get(0);
		assertTrue(waitFor(() -> picture.isShown() && ((BitmapDrawable) picture.getBackground()).getBitmap() != null, 10000));
	}

	@Test
	public void searchesByTheDaysPickedInTheCalendar() throws Exception {
		QnA wall = openWall(B2BStart.mainScreen());
		View root = wall.getWindow().getDecorView();
		((Spinner) views(root, v -> v instanceof Spinner).get(0)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		List<View> days = views(root, v -> v instanceof EditText && v.isShown());
		assertEquals(2, days.size());
		// the welcome post is of 2024/09/02 (the picker counts months from 0)
		for (int[] range : new int[][] { { 3, 30, 0 }, { 2, 2, 1 } }) {
			for (int i = 0; i < 2; i++) {
				View day = days.get(i);
				day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
				DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
				picker.updateDate(2024, 8, range[i]);
				picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("2024/9/" + range[0], ((EditText) days.get(0)).getText().toString());
			click(root, Utility.getString("search", "\u641c\u5c0b"));
			int found = range[2];
			assertTrue(waitFor(() -> wall.qnaPostViews.size() == found, 10000));
		}
	}

	@Test
	public void loadsFiveMorePostsWhenScrolledToTheEnd() throws Exception {
		for (int i = 3; i <= 7; i++) {
			File post = new File(data, "qna/" + i + "/post.properties");
			post.getParentFile().mkdirs();
			Files.write(post.toPath(), ("userID=bob\nuserName=Bob Lin\nuserType=2\ncreateDate=2024/09/0" + i + " 08:00:00\nmessage=Post " + i + "\n").getBytes());
		}
		QnA wall = openWall(B2BStart.mainScreen());
		assertEquals(5, wall.qnaPostViews.size());
		ScrollView list = (ScrollView) views(wall.getWindow().getDecorView(), v -> v instanceof CustomScrollView).get(0);
		assertTrue(waitFor(() -> !wall.isLoading, 2000)); // a load in progress keeps further scrolls from loading
		list.scrollTo(0, list.getChildAt(0).getHeight());
		assertTrue(waitFor(() -> wall.qnaPostViews.size() == 6, 5000));
		assertTrue(shownText(wall.qnaPostViews.get(5)).contains("Welcome to the Q&A wall."));
	}
}
