package jalsanor.hamastars.ebook.TeachingCloud;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jalsanor.hamastars.ebook.Controller;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TestBooks;
import jalsanor.hamastars.ebook.TestServers;
import jalsanor.hamastars.ebook.bookcaseView.BookcaseJobsTest;
import jalsanor.hamastars.ebook.bookcaseView.BookcaseTest;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * Teaching cloud from the reader's toolbar against the stand-in qaservice: the teacher's question (59), the student's
 * answer (39), the teacher's list of who has answered. Each role and class comes from the account's log-in at the
 * bookcase; both roles share the one reader here.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TeachingCloudTest {
	private static File data;
	private Main main;

	@BeforeClass
	public static void servers() throws Exception {
		data = TestServers.start();
		Files.write(new File(data, "accounts.txt").toPath(), "carol:carol789:Carol Wu:2:101\n".getBytes(UTF_8), StandardOpenOption.APPEND);
	}

	@AfterClass
	public static void stopServers() {
		TestServers.stop();
	}

	@After
	public void closeBook() throws Exception {
		if (main != null)
			TestBooks.close(main);
	}

	@Test
	public void questionAnswerAndWhoHasAnswered() throws Exception {
		logIn("alice", "alice123");
		File book = TestBooks.makeBook(2);
		main = TestBooks.open(book);
		TeachingCloudController tc = Main.controller.teachingCloudController;
		Main.controller.buttonController.sendQuestionButton.performClick();
		assertEquals(View.VISIBLE, tc.questionTypesView.getVisibility());
		((ViewGroup) text(tc.questionTypesView, Utility.getString("singleChoice", "單選題")).getParent()).getChildAt(0).performClick();
		until(() -> text(tc.studentAnswerStateView, "Carol Wu") != null, "the teacher's class list");
		assertEquals(View.GONE, tc.questionTypesView.getVisibility());
		File exam = new File(data, "teaching/" + book.getName() + ".apa");
		Properties sent = new Properties();
		sent.load(Files.newBufferedReader(new File(exam, "exam.properties").toPath(), UTF_8));
		assertEquals("" + GlobalSetting.QuestionType.singleChoice.ordinal(), sent.getProperty("QAType"));
		assertEquals("101", sent.getProperty("ClassID"));
		assertTrue("no page picture sent", new File(exam, sent.getProperty("Pic")).length() > 0);
		assertEquals(Color.LTGRAY, text(tc.studentAnswerStateView, "Bob Lin").getCurrentTextColor());
		assertNull("the teacher in her own class list", text(tc.studentAnswerStateView, "Alice Chen"));

		logIn("bob", "bob456"); // the question reaches his class
		Main.controller.buttonController.answerToolsButton.performClick();
		until(() -> tc.setAnswerView.getVisibility() == View.VISIBLE, "the student's answer panel");
		button(tc.setAnswerView.answerButtonLayout, "2").performClick();
		button(tc.setAnswerView.answerButtonLayout, Utility.getString("sendAnswer", "答案送出")).performClick();
		until(() -> tc.setAnswerView.getVisibility() == View.GONE, "the answer sent");
		assertTrue(new String(Files.readAllBytes(new File(exam, "answers.properties").toPath()), UTF_8).contains("bob=2"));
		Main.controller.buttonController.answerToolsButton.performClick();
		until(() -> Utility.getString("hasAnswered", "已答過題").equals(ShadowToast.getTextOfLatestToast()), "answered once only");
		assertEquals(View.GONE, tc.setAnswerView.getVisibility());

		logIn("alice", "alice123");
		until(() -> text(tc.studentAnswerStateView, "Bob Lin").getCurrentTextColor() == Color.GREEN, "Bob shown as answered");
		assertEquals(Color.LTGRAY, text(tc.studentAnswerStateView, "Carol Wu").getCurrentTextColor());
	}

	@Test
	public void teacherWithoutClassSendsNothing() throws Exception {
		Files.write(new File(data, "accounts.txt").toPath(), "dave:dave000:Dave Wu:1\n".getBytes(UTF_8), StandardOpenOption.APPEND);
		logIn("dave", "dave000"); // a teacher the service gives no class
		File book = TestBooks.makeBook(2);
		main = TestBooks.open(book);
		TeachingCloudController tc = Main.controller.teachingCloudController;
		Main.controller.buttonController.sendQuestionButton.performClick();
		((ViewGroup) text(tc.questionTypesView, Utility.getString("singleChoice", "單選題")).getParent()).getChildAt(0).performClick();
		TestBooks.idle(500);
		assertEquals("班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(data, "teaching/" + book.getName() + ".apa").exists());
		assertEquals(View.GONE, tc.studentAnswerStateView.getVisibility());
	}

	@Test
	public void studentFindsNoQuestion() throws Exception {
		logIn("bob", "bob456");
		main = TestBooks.open(TestBooks.makeBook(2));
		Main.controller.buttonController.answerToolsButton.performClick();
		until(() -> Utility.getString("noQuestion", "沒有題目").equals(ShadowToast.getTextOfLatestToast()), "the no-question message");
		assertEquals(View.GONE, Main.controller.teachingCloudController.setAnswerView.getVisibility());
	}

	/** A short answer question answered by more students than the answers view has cells (four) opens that view. */
	@Test
	public void answersOfFiveStudentsOpen() throws Exception {
		Files.write(new File(data, "accounts.txt").toPath(), "erin:erin1:Erin Ho:2:101\nfred:fred1:Fred Ma:2:101\ngina:gina1:Gina Su:2:101\n".getBytes(UTF_8),
				StandardOpenOption.APPEND);
		logIn("alice", "alice123");
		File book = TestBooks.makeBook(2);
		main = TestBooks.open(book);
		TeachingCloudController tc = Main.controller.teachingCloudController;
		Main.controller.buttonController.sendQuestionButton.performClick();
		((ViewGroup) text(tc.questionTypesView, Utility.getString("shortAnswer", "問答題")).getParent()).getChildAt(0).performClick();
		until(() -> text(tc.studentAnswerStateView, "Gina Su") != null, "the teacher's class list");
		// the five students' answers, as the service holds them
		Files.write(new File(data, "teaching/" + book.getName() + ".apa/answers.properties").toPath(),
				"bob=b\ncarol=c\nerin=e\nfred=f\ngina=g\n".getBytes(UTF_8));
		until(() -> text(tc.studentAnswerStateView, "Gina Su").getCurrentTextColor() == Color.GREEN, "all five answered");
		button(tc.studentAnswerStateView, Utility.getString("viewResults", "觀看結果")).performClick();
		until(() -> tc.observeStudentAnswerView.getVisibility() == View.VISIBLE, "the students' answers");
		assertNotNull("Bob's answer", text(tc.observeStudentAnswerView, "b"));
	}

	/** Logs the account in at a bookcase (the last one out first), as its user would. */
	private static void logIn(String account, String password) throws Exception {
		BookcaseJobsTest.logIn(BookcaseTest.start(new Intent()), account, password);
		until(() -> GlobalSetting.isLogIn, account + "'s log-in");
	}

	private static View button(View root, String text) {
		View v = text(root, text);
		while (!(v instanceof BlackTextButton))
			v = (View) v.getParent();
		return v;
	}

	/** The TextView showing exactly this text, or null. */
	private static TextView text(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = text(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void until(BooleanSupplier done, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			TestBooks.idle(50);
		}
	}
}
