package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TeachingCloud.Loader.NonAnsweredStudentListParser;
import jalsanor.hamastars.ebook.TeachingCloud.Loader.StudentListParser;
import jalsanor.hamastars.ebook.TeachingCloud.TeachingCloudController;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.Qaservice;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * The teacher's view of who has answered the question just sent: a bar along the bottom with the
 * question thumbnail, one name per student of the class (green once answered) and buttons to see
 * the answers or close. The rest of the view is transparent, so an exam question panel stays
 * visible above the bar. While shown, the students without an answer are asked for every
 * POLL_INTERVAL_MS; "Ans:" messages mark a student at once.
 */
public class StudentAnswerStateView extends RelativeLayout {
	private static final String TAG = "StudentAnswerStateView";
	private static final long POLL_INTERVAL_MS = 3000;
	private static final int ANSWERED_COLOR = Color.GREEN;
	private static final int NOT_ANSWERED_COLOR = Color.LTGRAY;

	private Context context = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private float scaledRatio = 1.0f;
	public LinearLayout studentStateBar = null;
	private RelativeLayout questionThumbnail = null;
	private LinearLayout studentNameLayout = null;
	private GlobalSetting.QuestionType questionType = GlobalSetting.QuestionType.none;
	private int examQuestionID = -1;
	/** student ID to name, in class order */
	private LinkedHashMap<String, String> studentList = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, TextView> studentNameViews = new LinkedHashMap<String, TextView>();
	private Set<String> answeredStudents = new HashSet<String>();
	private Qaservice qaservice = null;
	private Thread getNonAnswerStudentListThread = null;
	private volatile boolean isPolling = false;

	public StudentAnswerStateView(Context context, int screenWidth, int screenHeight) {
		super(context);
		this.context = context;
		setScreenSize(screenWidth, screenHeight);
		build();
	}

	public void setScreenSize(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	private void build() {
		removeAllViews();
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

		studentStateBar = new LinearLayout(context);
		studentStateBar.setOrientation(LinearLayout.HORIZONTAL);
		studentStateBar.setGravity(Gravity.CENTER_VERTICAL);
		studentStateBar.setBackgroundColor(Color.argb(200, 0, 0, 0));
		int padding = (int) (5 * scaledRatio);
		studentStateBar.setPadding(padding, padding, padding, padding);
		LayoutParams barLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		barLP.addRule(ALIGN_PARENT_BOTTOM);
		addView(studentStateBar, barLP);

		questionThumbnail = new RelativeLayout(context);
		studentStateBar.addView(questionThumbnail, new LinearLayout.LayoutParams((int) (80 * scaledRatio), (int) (60 * scaledRatio)));

		HorizontalScrollView nameScrollView = new HorizontalScrollView(context);
		studentNameLayout = new LinearLayout(context);
		studentNameLayout.setOrientation(LinearLayout.HORIZONTAL);
		nameScrollView.addView(studentNameLayout);
		studentStateBar.addView(nameScrollView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		BlackTextButton resultButton = new BlackTextButton(context, Utility.getString("viewResults", "觀看結果"));
		resultButton.setButtonWidth(100);
		studentStateBar.addView(resultButton);
		resultButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showResults();
			}
		});

		BlackTextButton closeButton = new BlackTextButton(context, Utility.getString("close", "關閉"));
		closeButton.setButtonWidth(60);
		studentStateBar.addView(closeButton);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	public void setSize() {
		studentStateBar.getLayoutParams().width = screenWidth;
		studentStateBar.requestLayout();
	}

	/**
	 * An exam question has no screenshot, so the thumbnail of an earlier question is cleared.
	 */
	public void setExamQuestionID(int examQuestionID) {
		this.examQuestionID = examQuestionID;
		if (examQuestionID != -1)
			setQuestionBitmap(null);
	}

	public void setQuestionType(GlobalSetting.QuestionType questionType) {
		this.questionType = questionType;
	}

	/**
	 * A null bitmap (an exam question has no screenshot) leaves the thumbnail empty.
	 */
	public void setQuestionBitmap(Bitmap questionBitmap) {
		questionThumbnail.setBackgroundDrawable(questionBitmap == null ? null : new BitmapDrawable(questionBitmap));
	}

	/**
	 * Shows the bar, loads the class list and starts asking who has not answered yet. An exam
	 * question panel still showing is fitted above the bar.
	 */
	public void show() {
		setSize();
		setVisibility(View.VISIBLE);
		bringToFront();

		TeachingCloudController teachingCloudController = Main.controller.teachingCloudController;
		if (examQuestionID != -1 && teachingCloudController.questionBaseChoiceView != null
				&& teachingCloudController.questionBaseChoiceView.getVisibility() == View.VISIBLE)
			teachingCloudController.questionBaseChoiceView.setSize();

		qaservice = new Qaservice(context);
		qaservice.getStudentListByString(GlobalSetting.teachingCloudClassID, getStudentListHandler);
	}

	/**
	 * Closing also closes the exam question panel, whose own buttons were hidden when it was sent.
	 */
	public void hide() {
		stopGetNonAnswerStudentListThread();
		setVisibility(View.GONE);
		TeachingCloudController teachingCloudController = Main.controller.teachingCloudController;
		if (examQuestionID != -1 && teachingCloudController.questionBaseChoiceView != null)
			teachingCloudController.questionBaseChoiceView.hide();
	}

	/**
	 * Marks one student (by account) as answered.
	 */
	public void changeStudentStateToAnswered(String account) {
		answeredStudents.add(account);
		TextView nameView = studentNameViews.get(account);
		if (nameView != null)
			nameView.setTextColor(ANSWERED_COLOR);
	}

	public void stopGetNonAnswerStudentListThread() {
		isPolling = false;
		if (getNonAnswerStudentListThread != null) {
			getNonAnswerStudentListThread.interrupt();
			getNonAnswerStudentListThread = null;
		}
	}

	private void startGetNonAnswerStudentListThread() {
		stopGetNonAnswerStudentListThread();
		isPolling = true;
		getNonAnswerStudentListThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isPolling) {
					qaservice.getStudentNoAnswerListByString(GlobalSetting.Account, GlobalSetting.PassWord,
							GlobalSetting.teachingCloudClassID, currentFileName(), getNonAnswerStudentListHandler);
					try {
						Thread.sleep(POLL_INTERVAL_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		getNonAnswerStudentListThread.start();
	}

	/**
	 * Screenshot and short text answers are opened for the students who have answered; choice
	 * questions show the result chart.
	 */
	private void showResults() {
		TeachingCloudController teachingCloudController = Main.controller.teachingCloudController;
		if (questionType == GlobalSetting.QuestionType.screenshot || questionType == GlobalSetting.QuestionType.shortTextAnswer) {
			LinkedHashMap<String, String> answeredList = new LinkedHashMap<String, String>();
			for (String userID : studentList.keySet()) {
				if (answeredStudents.contains(userID))
					answeredList.put(userID, studentList.get(userID));
			}
			teachingCloudController.observeStudentAnswerView.setStudentList(answeredList);
			teachingCloudController.observeStudentAnswerView.show();
		} else {
			teachingCloudController.watchExamResultButton();
		}
	}

	private String currentFileName() {
		String currentPath = Config.getTargetDirectoryPath();
		while (currentPath.endsWith("/"))
			currentPath = currentPath.substring(0, currentPath.length() - 1);
		return currentPath.substring(currentPath.lastIndexOf("/") + 1) + ".apa";
	}

	/**
	 * what 1 carries the class list XML (Student elements with UserID and UserName).
	 */
	private Handler getStudentListHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != 1) {
				new ToastMsg(context, Utility.getString("downloadFailed", "取得失敗"));
				return true;
			}
			StudentListParser parser = new StudentListParser();
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(msg.obj.toString().getBytes("UTF-8")), parser);
			} catch (Exception e) {
				DebugMessage.errorLog(TAG, "getStudentListHandler", e.toString());
			}
			studentList = parser.getStudentList();
			studentNameLayout.removeAllViews();
			studentNameViews.clear();
			answeredStudents.clear();
			int margin = (int) (5 * scaledRatio);
			for (String userID : studentList.keySet()) {
				TextView nameView = new TextView(context);
				nameView.setText(studentList.get(userID));
				nameView.setTextSize(16);
				nameView.setTextColor(NOT_ANSWERED_COLOR);
				LinearLayout.LayoutParams nameLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				nameLP.setMargins(margin, 0, margin, 0);
				studentNameLayout.addView(nameView, nameLP);
				studentNameViews.put(userID, nameView);
			}
			if (getVisibility() == View.VISIBLE)
				startGetNonAnswerStudentListThread();
			return true;
		}
	});

	/**
	 * what 1 carries the XML of the students still without an answer; everyone else has answered.
	 */
	private Handler getNonAnswerStudentListHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != 1)
				return true;
			NonAnsweredStudentListParser parser = new NonAnsweredStudentListParser();
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(msg.obj.toString().getBytes("UTF-8")), parser);
			} catch (Exception e) {
				DebugMessage.errorLog(TAG, "getNonAnswerStudentListHandler", e.toString());
				return true;
			}
			List<String> nonAnswered = parser.getNonAnsweredStudentList();
			for (String userID : studentNameViews.keySet()) {
				if (!nonAnswered.contains(userID))
					changeStudentStateToAnswered(userID);
			}
			return true;
		}
	});
}
