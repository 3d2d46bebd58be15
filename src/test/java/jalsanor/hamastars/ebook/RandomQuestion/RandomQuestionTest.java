package jalsanor.hamastars.ebook.RandomQuestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import jalsanor.hamastars.ebook.Controller;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TestBooks;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.RQSendObject;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * A question bank opened from the bookcase gives a ten-question practice in Main; its answers are
 * recorded (LocalRQRecord.xml, History.xml) and the history page shows the practice again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pages compose their background bitmaps
public class RandomQuestionTest {

	@After
	public void restore() {
		Config.isLeaderExam = false;
	}

	/** A bank of single-choice questions 1..n (the result list reads them as numbers), each with choices A, B, C and answer B. */
	static String bank(int n) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<QuestionBase Title=\"Road rules\" Introduction=\"Twelve questions\" SimExamNumber=\"25\">\n<SingleChoice Point=\"10\">\n");
		for (int i = 1; i <= n; i++) {
			xml.append("<SingleChoiceQuestion Identifier=\"").append(i).append("\" Description=\"Question ").append(i).append("\" Answer=\"B\">");
			for (String c : new String[] { "A", "B", "C" })
				xml.append("<Choice Identifier=\"").append(c).append("\" Description=\"Answer ").append(c).append("\"/>");
			xml.append("</SingleChoiceQuestion>\n");
		}
		return xml.append("</SingleChoice>\n</QuestionBase>\n").toString();
	}

	Activity host;
	RandomQuestionMain menu;

	/** Set up as the bookcase does, with config.xml. */
	@Before
	public void bookcase() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		new CheckDeviceLayout(host);
		Config.assetManager = host.getAssets();
		Config.setVersion(host.getPackageName(), host);
		Config.setStrings(host);
	}

	/** Opens a bank of twelve from the bookcase, starts a ten-question practice from its menu and returns the practice. */
	Main practice(File book) throws Exception {
		// the bookcase and Main read the bank as QuestionBase.dat, the bank's menu (LocalRecordOperation) as QuestionBase.xml
		for (String name : new String[] { "QuestionBase.dat", "QuestionBase.xml" })
			Files.write(new File(book, name).toPath(), bank(12).getBytes(StandardCharsets.UTF_8));
		GlobalSetting.dataOpenHelper = new SellingDataOpenHelper(host, Config.dbName);
		SellingDataOperator.Books.insert(GlobalSetting.dataOpenHelper, new SellingBookData(9160, Config.defaultBookCaseCategoryID, "", book.getName(), "", "",
				0, "", "", "", book.getAbsolutePath(), "0", "", "", "", false, "Y", "N", "0"));

		OpenBookOperation.startBook(host, book.getAbsolutePath(), 9160, null);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(RandomQuestionMain.class.getName(), intent.getComponent().getClassName());
		menu = Robolectric.buildActivity(RandomQuestionMain.class, intent).setup().get();
		TestBooks.idle(200);

		// practice page, ten questions (the first size), start
		menu.learningTestBtn.performClick();
		assertEquals(1, RandomQuestionMain.viewFlipper.getDisplayedChild());
		Button start = null;
		for (Button b : TestBooks.all(menu.page2, Button.class, new ArrayList<>()))
			if (Integer.valueOf(0).equals(b.getTag()))
				start = b;
		start.performClick();
		Intent practice = shadowOf(menu).getNextStartedActivity();
		assertEquals("10", practice.getStringExtra("RandomQuestionNumber"));

		Controller before = Main.controller;
		Main main = Robolectric.buildActivity(Main.class, practice).setup().get();
		for (int i = 0; i < 100 && (Main.controller == null || Main.controller == before); i++)
			TestBooks.idle(100);
		TestBooks.idle(300);
		return main;
	}

	/** Answers each question, page by page, with its choice B, but the first wrong ones with A; returns the questions in order. */
	static List<String> answer(int wrong) throws Exception {
		List<String> asked = new ArrayList<>();
		for (int page = 0; page < Main.controller.ProcedureSliceList.size(); page++) {
			for (InteractionObject o : Main.controller.getIndexProcedureSlice(page).interactionObjectList) {
				String choice = o.getIdentifier(), question = choice.substring(0, choice.length() - 1);
				if (!asked.contains(question))
					asked.add(question);
				if (choice.endsWith(asked.indexOf(question) < wrong ? "A" : "B"))
					((View) o).performClick();
			}
			Main.controller.nextPageWithCustomBehavior();
			TestBooks.idle(50);
		}
		return asked;
	}

	@Test
	public void tenQuestionPracticeIsRecordedAndShownInHistory() throws Exception {
		File book = TestBooks.makeBook(0);
		// the question-bank product: leader-exam mode; the shipped config records answers and lists the finish-test button (11)
		Config.isLeaderExam = true;
		Main main = practice(book);
		assertEquals(10, Main.controller.ProcedureSliceList.size());

		// answer each question with its choice B, but the first one with A; then finish the test
		List<String> asked = answer(1);
		Main.controller.buttonController.operationRecordButton.performClick(); // finish: score, wrong answers, history
		File history = new File(book, "History.xml");
		for (int i = 0; i < 50 && !history.exists(); i++)
			TestBooks.idle(100);
		main.finish();

		// back on the bank's menu: the history page shows the practice, the record keeps the wrong answer
		menu.myRecordBtn.performClick();
		assertEquals(3, RandomQuestionMain.viewFlipper.getDisplayedChild());
		List<String> row = new ArrayList<>();
		for (TextView t : TestBooks.all(menu.historyScorePage, TextView.class, new ArrayList<>()))
			row.add(t.getText().toString());
		assertTrue(row.toString(), row.containsAll(List.of("\u7df4\u7fd2", "90.0"))); // 練習 (practice), 9 of 10 right
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		String record = new String(Files.readAllBytes(new File(book, "LocalRQRecord.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(record, record.contains("Identifier=\"" + asked.get(0) + "\" Favorite=\"0\" WrongCount=\"1\""));
		assertEquals(1, record.split("WrongCount=\"1\"").length - 1);
	}

	/** The shipped config (no leader exam): the practice's finish button on its last page shows the score, 7 of 10 right. */
	@Test
	public void practiceFinishedOnItsPageShowsTheScore() throws Exception {
		practice(TestBooks.makeBook(0)); // its index says OperationRecordVersion 1.3
		answer(3);
		TestBooks.all(Main.controller.currentProcedureSlice().motherboard.section, RQSendObject.class, new ArrayList<>()).get(0).performClick();
		Dialog result = null;
		for (int i = 0; i < 50 && ((result = ShadowDialog.getLatestDialog()) == null || result instanceof ProgressDialog); i++)
			TestBooks.idle(100);
		List<String> shown = new ArrayList<>();
		for (TextView t : TestBooks.all(result.getWindow().getDecorView(), TextView.class, new ArrayList<>()))
			shown.add(t.getText().toString());
		assertTrue(shown.toString(), shown.contains("  " + Config.StringsDic.get("score") + ": 70.0"));
	}

	/** Starts a simulation exam from the bank's menu, answers one question wrong and finishes it; returns the wrong-answer list's header and its one row. */
	List<TextView> examListsOneWrongAnswer() throws Exception {
		practice(TestBooks.makeBook(0)).finish();
		menu.simulationTestBtn.performClick();
		TestBooks.first(menu.examPage, Button.class).performClick();
		Controller before = Main.controller;
		Robolectric.buildActivity(Main.class, shadowOf(menu).getNextStartedActivity()).setup();
		for (int i = 0; i < 100 && Main.controller == before; i++)
			TestBooks.idle(100);
		TestBooks.idle(300);
		answer(1);
		Main.controller.buttonController.operationRecordButton.performClick(); // finish: the wrong answers are listed
		List<TextView> listed = new ArrayList<>();
		for (int i = 0; i < 50 && listed.size() < 2; i++) {
			TestBooks.idle(100);
			listed.clear();
			for (TextView t : TestBooks.all(Main.controller.wrongQuestionView, TextView.class, new ArrayList<>()))
				if (t.getTag() instanceof jalsanor.hamastars.ebook.Record.RecordOperation.WrongData || t.getText().toString().equals(Config.StringsDic.get("Quiz")))
					listed.add(t);
		}
		assertEquals(2, listed.size()); // the header and the one wrong answer
		return listed;
	}

	/** The shipped config (no leader exam, so no page column): a simulation exam lists its wrong answers from the list's left edge. */
	@Test
	public void examListsItsWrongAnswersWithoutAnEmptyPageColumn() throws Exception {
		for (TextView t : examListsOneWrongAnswer())
			assertEquals(t.getText().toString(), 0, t.getLeft());
	}

	/** The shipped config on a 320-dpi phone: the wrong-answer list's header and row span the list, as on any phone. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "xhdpi")
	public void wrongAnswersSpanTheListOnAHighDensityPhone() throws Exception {
		for (TextView t : examListsOneWrongAnswer())
			assertEquals(t.getText().toString(), ((View) t.getParent()).getWidth(), t.getWidth());
	}

	/** The shipped config on a 320-dpi tablet: the wrong-answer list's header and row span the list. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp-xhdpi")
	public void wrongAnswersSpanTheListOnAHighDensityTablet() throws Exception {
		for (TextView t : examListsOneWrongAnswer())
			assertEquals(t.getText().toString(), ((View) t.getParent()).getWidth(), t.getWidth());
	}
}
