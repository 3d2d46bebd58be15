package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.Qaservice;
import jalsanor.hamastars.ebook.Web.WebViewForAlertInform;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * Full-screen answer panel for an O/X, single or multiple choice question sent to the whole class:
 * the question (a screenshot, or the text of an exam question) above a bar of option buttons and
 * a send button. Answers are the chosen option numbers joined by commas, as MultiSelectionAnswerView
 * sends them (O is 1, X is 2).
 */
public class SetAnswerView extends RelativeLayout {
	/** Options offered for a screenshot choice question, as many as MultiSelectionAnswerView has. */
	private static final int CHOICE_NUMBER = 8;
	private static final int BUTTON_WIDTH = 60;

	private Context context = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private float scaledRatio = 1.0f;
	private RelativeLayout questionImage = null;
	private ScrollView questionTextScrollView = null;
	private TextView questionText = null;
	public LinearLayout answerButtonLayout = null;
	private LinearLayout optionLayout = null;
	private BlackTextButton sendButton = null;
	private List<BlackTextButton> optionButtons = new ArrayList<BlackTextButton>();
	private boolean[] optionSelected = new boolean[0];

	private GlobalSetting.QuestionType questionType = GlobalSetting.QuestionType.none;
	private int examQuestionID = -1;
	private String examID = null;
	private HashMap<String, Object> examQuestion = null;
	private boolean isTeacher = false;

	public SetAnswerView(Context context) {
		super(context);
		this.context = context;
	}

	public void setScreenSize(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public void build() {
		removeAllViews();
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		setBackgroundColor(Color.BLACK);
		// Touches never reach the book below the panel.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		questionImage = new RelativeLayout(context);
		LayoutParams imageLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageLP.addRule(CENTER_HORIZONTAL);
		addView(questionImage, imageLP);

		questionTextScrollView = new ScrollView(context);
		questionText = new TextView(context);
		questionText.setTextColor(Color.BLACK);
		questionText.setTextSize(20);
		int padding = (int) (20 * scaledRatio);
		questionText.setPadding(padding, padding, padding, padding);
		questionTextScrollView.addView(questionText);
		questionImage.addView(questionTextScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		answerButtonLayout = new LinearLayout(context);
		answerButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams barLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		barLP.addRule(ALIGN_PARENT_BOTTOM);
		barLP.addRule(CENTER_HORIZONTAL);
		barLP.bottomMargin = (int) (5 * scaledRatio);
		addView(answerButtonLayout, barLP);

		optionLayout = new LinearLayout(context);
		optionLayout.setOrientation(LinearLayout.HORIZONTAL);
		answerButtonLayout.addView(optionLayout);

		sendButton = new BlackTextButton(context, Utility.getString("sendAnswer", "答案送出"));
		sendButton.setButtonWidth(BUTTON_WIDTH * 2);
		answerButtonLayout.addView(sendButton, buttonParams());
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private LinearLayout.LayoutParams buttonParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (2 * scaledRatio), 0, (int) (2 * scaledRatio), 0);
		return params;
	}

	/**
	 * The question keeps a 4:3 shape, as large as fits above the button bar.
	 */
	public void setSize() {
		answerButtonLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int barHeight = answerButtonLayout.getMeasuredHeight() + (int) (5 * scaledRatio);
		int availableHeight = Math.max(screenHeight - barHeight, 0);
		LayoutParams imageLP = (LayoutParams) questionImage.getLayoutParams();
		imageLP.width = Math.min(screenWidth, availableHeight * 4 / 3);
		imageLP.height = imageLP.width * 3 / 4;
		imageLP.topMargin = (availableHeight - imageLP.height) / 2;
		questionImage.setLayoutParams(imageLP);
	}

	public void setExamQuestionID(int examQuestionID) {
		this.examQuestionID = examQuestionID;
	}

	public void setExamID(String examID) {
		this.examID = examID;
	}

	public void setQuestionType(GlobalSetting.QuestionType questionType) {
		this.questionType = questionType;
	}

	public void setIsTeacher(boolean isTeacher) {
		this.isTeacher = isTeacher;
	}

	public void setQuestionBitmap(Bitmap questionBitmap) {
		questionImage.setBackgroundDrawable(new BitmapDrawable(questionBitmap));
	}

	/**
	 * Looks the question with examQuestionID up in the controller's exam list (only in the exam
	 * set by setExamID, when one is set) and shows its name and numbered answers. Its QATypeID
	 * becomes the question type.
	 */
	@SuppressWarnings("unchecked")
	public void setExamQuestion() {
		examQuestion = null;
		ArrayList<HashMap<String, Object>> examList = Main.controller.teachingCloudController.examList;
		String examName = "";
		if (examList != null) {
			for (HashMap<String, Object> exam : examList) {
				if (examID != null && !examID.equals(String.valueOf(exam.get("ExamID"))))
					continue;
				for (HashMap<String, Object> question : (ArrayList<HashMap<String, Object>>) exam.get("QuestionList")) {
					if (String.valueOf(examQuestionID).equals(String.valueOf(question.get("QuestionID")))) {
						examQuestion = question;
						examName = String.valueOf(exam.get("ExamName"));
					}
				}
			}
		}
		if (examQuestion == null) {
			questionText.setText(Utility.getString("noQuestion", "沒有題目"));
			return;
		}
		questionType = Utility.intToQuestionType(Integer.parseInt(examQuestion.get("QATypeID").toString()));
		StringBuilder text = new StringBuilder();
		text.append("評量名稱：　").append(examName).append("\n\n");
		text.append("題目：　").append(examQuestion.get("QuestionName")).append("\n");
		ArrayList<HashMap<String, Object>> answerList = (ArrayList<HashMap<String, Object>>) examQuestion.get("AnswerList");
		for (int i = 0; i < answerList.size(); i++)
			text.append("\n   ").append(i + 1).append(".  ").append(answerList.get(i).get("AnswerName"));
		questionText.setText(text.toString());
	}

	/**
	 * Builds the option buttons for the current question type, clears the previous choice and shows
	 * the panel. The question text only shows for an exam question.
	 */
	@SuppressWarnings("unchecked")
	public void show() {
		boolean isExamQuestion = examQuestionID != -1 && examQuestion != null;
		questionTextScrollView.setVisibility(isExamQuestion ? View.VISIBLE : View.GONE);

		int optionNumber;
		if (questionType == GlobalSetting.QuestionType.ox)
			optionNumber = 2;
		else if (isExamQuestion)
			optionNumber = ((ArrayList<HashMap<String, Object>>) examQuestion.get("AnswerList")).size();
		else
			optionNumber = CHOICE_NUMBER;

		optionLayout.removeAllViews();
		optionButtons.clear();
		optionSelected = new boolean[optionNumber];
		for (int i = 0; i < optionNumber; i++) {
			String label = questionType == GlobalSetting.QuestionType.ox ? (i == 0 ? "O" : "X") : String.valueOf(i + 1);
			final BlackTextButton optionButton = new BlackTextButton(context, label);
			optionButton.setButtonWidth(BUTTON_WIDTH);
			final int index = i;
			optionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectOption(index);
				}
			});
			optionLayout.addView(optionButton, buttonParams());
			optionButtons.add(optionButton);
		}

		setSize();
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Multiple choice toggles the option; the other types keep only the last option tapped.
	 */
	private void selectOption(int index) {
		if (questionType == GlobalSetting.QuestionType.multipleChoice) {
			optionSelected[index] = !optionSelected[index];
		} else {
			for (int i = 0; i < optionSelected.length; i++)
				optionSelected[i] = (i == index);
		}
		for (int i = 0; i < optionButtons.size(); i++) {
			if (optionSelected[i])
				optionButtons.get(i).setOn();
			else
				optionButtons.get(i).setOff();
		}
	}

	private void send() {
		StringBuilder answer = new StringBuilder();
		for (int i = 0; i < optionSelected.length; i++) {
			if (optionSelected[i])
				answer.append(answer.length() > 0 ? "," : "").append(i + 1);
		}
		if (answer.length() == 0) {
			new ToastMsg(context, "未選擇答案");
			return;
		}

		String currentPath = Config.getTargetDirectoryPath();
		while (currentPath.endsWith("/"))
			currentPath = currentPath.substring(0, currentPath.length() - 1);
		String fileName = currentPath.substring(currentPath.lastIndexOf("/") + 1) + ".apa";

		Qaservice qaservice = new Qaservice(context);
		if (isTeacher)
			qaservice.uploadCorrectAnswer(GlobalSetting.Account, GlobalSetting.PassWord, fileName, answer.toString(),
					GlobalSetting.teachingCloudClassID, uploadResultHandler);
		else
			qaservice.uploadStudentAnswer(GlobalSetting.Account, GlobalSetting.PassWord, fileName, answer.toString(),
					uploadResultHandler);
	}

	/**
	 * what 1 is success: the panel closes and, for a student, the teacher is told "Ans:account".
	 */
	private Handler uploadResultHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				hide();
				new ToastMsg(context, Utility.getString("uploadAnswerSuccess", "作答成功"));
				if (!isTeacher)
					WebViewForAlertInform.getSelf(context).sendInform("Ans:" + GlobalSetting.Account);
			} else {
				new ToastMsg(context, Utility.getString("uploadAnswerFail", "作答失敗"));
			}
			return true;
		}
	});
}
