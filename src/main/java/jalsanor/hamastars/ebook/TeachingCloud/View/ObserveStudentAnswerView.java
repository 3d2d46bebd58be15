/*
 * Overlays a 2x2 grid of student answers for the current book and lets the teacher enlarge one
 * answer at a time. show() joins the IDs from setStudentList into one request to the QA service.
 * The reply arrives in getAnswerChoiceListHandler, which hands the XML to a worker thread that
 * saves, parses and trims it. That thread posts back to the same handler, which fills each
 * SingleObserveView with text or a downloaded image and then reveals the grid. The outer view and
 * its cells share isFullScreen and answerList; setStudentList must be called before show(), and
 * questionType must be set before any setSize call.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.TeachingCloud.Loader.AnswerListParser;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.Qaservice;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.QuestionType;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;

public class ObserveStudentAnswerView extends RelativeLayout {
	static final private String TAG = "ObserveStudentAnswerView";
	
	private Context context = null;
	private ProgressDialog progressDialog = null;
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Density scale from CheckDeviceLayout, applied to the return button and the name-button caps;
	 * the cells get their sizes in setSize instead.
	 */
	private float scaledRatio = 1.0f;
	private QuestionType questionType = null;
	/**
	 * Grid shape: build() creates rowNumber*columnNumber cells once, and answerList is capped at
	 * that count, which is 4.
	 */
	private int columnNumber = 2;
	private int rowNumber = 2;
	/**
	 * Parsed answers, one map per cell, read by the keys "QATypeID", "Answer", "UserID" and
	 * "UserName". Assigned on the parse thread and read by later handler messages on the UI
	 * thread.
	 */
	private List<HashMap<String, Object>> answerList = null;
	/**
	 * Only the keys are read here, as the user IDs for the request in show().
	 */
	private HashMap<String, String> studentList = null;
	private List<SingleObserveView> studentAnswerViews = null;
	private RelativeLayout returnButton = null;
	/**
	 * True while one cell fills the screen; it switches setSize between its grid and full-screen
	 * branches, changes what the return button does, and blocks further cell taps.
	 */
	private boolean isFullScreen = false;
	
	/**
	 * The progress dialog is built once here and shown or hidden through progressBarHandler, so
	 * the parse thread never touches it directly.
	 */
	public ObserveStudentAnswerView(Context context, int screenWidth, int screenHeight) {
		super(context);		
		this.context = context;
		this.scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(Utility.getString("onProcessing", "處理中"));
		progressDialog.setCancelable(false);
		
		// build() runs only once, but cells read screenWidth and screenHeight each time setSize
		// runs, so a later setScreenSize takes effect on the next resize.
		setScreenSize(screenWidth, screenHeight);
		build();
	}
	
	public void setScreenSize(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}
	
	public void setStudentList(HashMap<String, String> studentList) {
		this.studentList = studentList;
	}
	
	private void build() {
		removeAllViews();
		setBackgroundColor(Color.BLACK);
		// Returning true consumes every touch on the black background, so nothing beneath the
		// overlay receives it.
		setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		studentAnswerViews = new ArrayList<SingleObserveView>();
		for (int i=0; i<rowNumber; i++) {
			for (int j=0; j<columnNumber; j++) {
				SingleObserveView singleObserveView = (new SingleObserveView(context));
				// Index i*columnNumber+j numbers the cells row by row, 0 and 1 on top and 2 and 3
				// below; setSize derives each cell's position from it.
				singleObserveView.build(i*columnNumber + j);
				addView(singleObserveView);
				studentAnswerViews.add(singleObserveView);
			}
		}
	
		Bitmap bitmap = LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "returnButton.png");
		returnButton = new RelativeLayout(context);
		returnButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
		// Added after the cells, so the button is drawn above them in the top-right corner.
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams((int)(bitmap.getWidth()*scaledRatio), (int)(bitmap.getHeight()*scaledRatio));
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(returnButton, relativeLayoutParams);
		
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In full-screen mode the button restores the grid; isFullScreen is cleared first
				// so each cell's setSize takes the grid branch. Otherwise it closes the overlay.
				if (isFullScreen) {
					isFullScreen = false;					
					for (int i=0; i<answerList.size(); i++) {
						studentAnswerViews.get(i).setVisibility(View.VISIBLE);
						studentAnswerViews.get(i).setSize();
					}
				}
				else {
					hide();
				}
			}
		});
	}
	
	public void setSize() {
		for (int i=0; i<studentAnswerViews.size(); i++) {
			studentAnswerViews.get(i).setSize();
		}
	}
	
	/**
	 * isFullScreen is set before setSize so the chosen cell sizes itself to the whole screen; the
	 * other answered cells are hidden, and cells beyond answerList were already hidden by
	 * initial().
	 */
	private void setFullScreen(SingleObserveView viewWithFullScreen) {
		isFullScreen = true;
		viewWithFullScreen.setSize();
		for (int i=0; i<answerList.size(); i++) {
			if (!studentAnswerViews.get(i).equals(viewWithFullScreen)) {
				studentAnswerViews.get(i).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The file name comes from the last path segment: "/books/abc/" loses its trailing separators
	 * and gives "abc.apa". IDs are joined with ";" (keys s1 and s2 give "s1;s2" in HashMap order),
	 * and an empty student list sends an empty string. Nothing is shown until the service posts to
	 * getAnswerChoiceListHandler.
	 */
	public void show() {
		String currentPath = Config.getTargetDirectoryPath();
		while(currentPath.endsWith(File.separator)) {
			currentPath = currentPath.substring(0, currentPath.length()-1);
		}
		String fileName = currentPath.substring(currentPath.lastIndexOf(File.separator)+1, currentPath.length()) + ".apa";
		String userIDList = "";		
		for (String UID : studentList.keySet()) {
			userIDList += UID + ";";
		}
		if (userIDList.endsWith(";")) {
			userIDList = userIDList.substring(0, userIDList.length()-1);
		}
		Qaservice qaservice = new Qaservice(context);
		qaservice.getAnswerChoiceListByString(userIDList, GlobalSetting.teachingCloudClassID, fileName, getAnswerChoiceListHandler);
	}
	
	public void hide() {
		setVisibility(View.GONE);
	}
	
	/**
	 * Created on the thread that builds the view, so its messages, including those the parse
	 * thread posts, run on that thread. Case 0 reports a failed request and case 1 takes the reply
	 * string from msg.obj; 2, 3 and 999 are posted by this class itself.
	 */
	private Handler getAnswerChoiceListHandler = new Handler() {
	    public void handleMessage(Message msg) { 
	        switch(msg.what) { 
            case 0:
				new ToastMsg(context, Utility.getString("viewResultsFail", "觀看結果失敗"));
                break;
			case 1:
				String resultString = (String)msg.obj;
			    // A null or empty reply is dropped without any message, leaving the overlay as it
			    // was.
			    if(resultString != null && !resultString.equals("")) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The dialog is shown through progressBarHandler because this code
							// runs off the UI thread.
							progressBarHandler.sendEmptyMessage(1);
							String XMLpath = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + "tmp.xml";
							File xmlFile = new File(XMLpath);
							// Any earlier tmp.xml is removed first so the parser cannot read data
							// left from a previous reply.
							if (xmlFile.exists()) {
								xmlFile.delete();
							}
							byte[] buffer = resultString.getBytes();
							try {
								FileOutputStream fileOutputStream = new FileOutputStream(XMLpath);
								try {
									fileOutputStream.write(buffer); 
								}
								finally {
									fileOutputStream.close();
								}
							}
							catch (Exception e) {
								DebugMessage.errorLog(TAG, "getAnswerChoiceListHandler", e.toString());
							}
							
							AnswerListParser answerListParser = new AnswerListParser();
							List<HashMap<String, Object>> loadedList = null;
							try {
								SAXParserFactory saxFactory = SAXParserFactory.newInstance();
								try {
									// do not resolve external entities from the server response
									saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
									saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								}
								catch (Exception e) {
									DebugMessage.errorLog(TAG, "getAnswerChoiceListHandler", "setFeature: " + e.toString());
								}
								// If setFeature threw above, parsing still goes ahead with the
								// factory's defaults.
								SAXParser saxParser = saxFactory.newSAXParser();
								saxParser.parse(xmlFile, answerListParser);
								loadedList = answerListParser.getAnswerList();
							}
							catch(Exception e) {
								// On a parse failure loadedList stays null, so after the dialog is
								// hidden no further message is posted and the grid stays as it
								// was.
								DebugMessage.errorLog(TAG, "getStudentListHandler", "parser: " + e.toString());
							}
							// The temporary file is deleted and the dialog hidden whether parsing
							// succeeded or not.
							xmlFile.delete();
							progressBarHandler.sendEmptyMessage(0);
							
							// 在這裡判定answer type來呼叫下載圖 or 顯示文字
							if (loadedList != null && loadedList.size() > 0) {
								// the grid shows the first answers, one to a cell
								answerList = loadedList.subList(0, Math.min(loadedList.size(), studentAnswerViews.size()));
								// The first answer's type decides for the whole grid, after the
								// list was cut to the cell count (6 answers become the first 4).
								// Types other than short text or screenshot post nothing, so the
								// grid is not shown.
								questionType = Utility.intToQuestionType(Integer.parseInt(answerList.get(0).get("QATypeID").toString()));
								if (questionType.equals(QuestionType.shortTextAnswer)) {
									getAnswerChoiceListHandler.sendEmptyMessage(2);	
								}
								else if (questionType.equals(QuestionType.screenshot)) {
									getAnswerChoiceListHandler.sendEmptyMessage(3);
								}
							}
						}
					}).start();
				}												
			    break;			
			// Text is set first; 999 is queued behind this message, and its initial() call then
			// decides which child of each cell is visible.
			case 2: 	// answer is short text
				for (int i=0; i<answerList.size(); i++) {
					studentAnswerViews.get(i).setShortAnswerText(answerList.get(i).get("Answer").toString());
				}
				getAnswerChoiceListHandler.sendEmptyMessage(999);
				break;
			// Each cell starts its own download thread; 999 then resets and shows the cells, and
			// an image appears only when its cell's downloadAnswerImageHandler receives a bitmap.
			case 3: 	// answer is screen shot
				for (int i=0; i<answerList.size(); i++) {
					studentAnswerViews.get(i).downloadAnswerImage(answerList.get(i).get("Answer").toString());
				}
				getAnswerChoiceListHandler.sendEmptyMessage(999);
				break;
			// initial() hides every cell and clears isFullScreen; then only cells holding an
			// answer are made visible and named, and the rest stay GONE. setSize runs after
			// visibility is set because SingleObserveView.setSize sizes children only for visible
			// cells.
			case 999:
				for (int i=0; i<studentAnswerViews.size(); i++) {
					studentAnswerViews.get(i).initial();
				}
				// answerList holds no more entries than there are cells (4 with a 2x2 grid).
				for (int i=0; i<answerList.size(); i++) {
					studentAnswerViews.get(i).setVisibility(View.VISIBLE);
					studentAnswerViews.get(i).setStudent(answerList.get(i).get("UserID").toString(), answerList.get(i).get("UserName").toString());
				}
				setSize();
				
				setVisibility(View.VISIBLE);
				bringToFront();
				
				break;
		   }
		} 
	}; 
	
	/**
	 * Message 0 hides and message 1 shows the shared progress dialog; other codes are ignored.
	 */
	private Handler progressBarHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				progressDialog.hide();
				break;
			case 1:
				progressDialog.show();
				break;
			}
			return true;
		} 
	}); 
	
	
	
	
	
	/**
	 * One grid cell: a scroll view holding either the answer text or the answer image, the
	 * student's name button on top, and a spinner shown during image downloads. Tapping any part
	 * of it enlarges it.
	 */
	private class SingleObserveView extends RelativeLayout {
		private Context context = null;
		/**
		 * Self reference so the inner handlers and listeners can name this cell.
		 */
		private SingleObserveView singleObserveView = null;
		private ProgressBar progressCircle = null;
		
		private int numberIndex = 0;
		private StudentNameButton studentNameButton = null;
		private ScrollView answerContainerScrollView = null;
		private RelativeLayout answerContainer = null;
		private Bitmap answeredBitmap = null;
		private RelativeLayout answeredImageLayout = null;				
		
		private TextView answeredText = null;
		private float answeredTextSize = 24.0f;
		private String backgroundImageName = "teachingCloud" + File.separator + "questionBaseChoiceBG.jpg";
		
		public SingleObserveView(Context context) {
			super(context);
			this.context = context;
			this.singleObserveView = this;
			this.answeredTextSize = CheckDeviceLayout.scaledRatioOfText(context, 24.0f);		
			progressCircle = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
			// A 50-unit square scaled by DPI, centered, and hidden until a download starts.
			RelativeLayout.LayoutParams proLayoutParams = new RelativeLayout.LayoutParams((int)(50.0f*CheckDeviceLayout.scaledRatioByDpi()), (int)(50.0f*CheckDeviceLayout.scaledRatioByDpi()));
			proLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressCircle.setVisibility(View.GONE);
			addView(progressCircle, proLayoutParams);
		}
		
		private void setStudent(String UID, String studentName) {
			studentNameButton.setText(studentName);
		}
		
		/**
		 * Child order sets drawing order: the scroll view first, then the name button above it.
		 * Inside the scroll view's container, the text and the image layout both start at the
		 * top-left corner.
		 */
		private void build(int numberIndex) {
			this.numberIndex = numberIndex;
			
			answerContainerScrollView = new ScrollView(context);
			addView(answerContainerScrollView);
			answerContainer = new RelativeLayout(context);
			answerContainerScrollView.addView(answerContainer);
			answeredText = new TextView(context);
			answeredText.setTextSize(answeredTextSize);
			answerContainer.addView(answeredText);
			answeredImageLayout = new RelativeLayout(context);
			answerContainer.addView(answeredImageLayout);
			studentNameButton = new StudentNameButton(context);					
			addView(studentNameButton);
			
			// The same listener goes on the cell and on each child, so a tap anywhere enlarges
			// this cell.
			setOnClickListener(fullScreenEvent);
			answeredImageLayout.setOnClickListener(fullScreenEvent);
			studentNameButton.setOnClickListener(fullScreenEvent);
			answeredText.setOnClickListener(fullScreenEvent);
			answerContainer.setOnClickListener(fullScreenEvent);
		}
		
		/**
		 * The base size is the background asset for short text and the downloaded image otherwise;
		 * with neither it is one grid cell. Full screen scales it to fit while keeping the aspect:
		 * 600x400 on a 1280x800 screen gives min(2.13, 2.0) = 2.0, so 1200x800, centered.
		 */
		private void setSize() {
			int[] backgroundBitmapSize = new int[2];
			Bitmap bitmap = (questionType.equals(QuestionType.shortTextAnswer))?LoadAssetsImage.loadBitmap(backgroundImageName):answeredBitmap; 
			if (bitmap == null) {
				backgroundBitmapSize[0] = screenWidth / columnNumber;
				backgroundBitmapSize[1] = screenHeight / rowNumber;
			}
			else {
				backgroundBitmapSize[0] = bitmap.getWidth(); 
				backgroundBitmapSize[1] = bitmap.getHeight();
			}
			
			RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			float viewScaledRatio = 1.0f;
			if (isFullScreen) {
				viewScaledRatio = Math.min((float)screenWidth/backgroundBitmapSize[0], (float)screenHeight/backgroundBitmapSize[1]);
				relativeLayoutParams.width = (int)(backgroundBitmapSize[0] * viewScaledRatio); 
				relativeLayoutParams.height= (int)(backgroundBitmapSize[1] * viewScaledRatio);
				relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);				
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				answeredImageLayout.setLayoutParams(imageLayoutParams);
			}
			else {
				// Grid mode fits the base size into one cell: with 640x400 cells, 600x400 scales
				// by min(1.07, 1.0) = 1.0. The margins place cell 3 at column 1 and row 1 (3/2 =
				// 1), that is at 640, 400.
				viewScaledRatio = Math.min((float)screenWidth/columnNumber/backgroundBitmapSize[0], (float)screenHeight/rowNumber/backgroundBitmapSize[1]);
				relativeLayoutParams.width = (int)(backgroundBitmapSize[0] * viewScaledRatio); 
				relativeLayoutParams.height= (int)(backgroundBitmapSize[1] * viewScaledRatio);
				relativeLayoutParams.leftMargin = (numberIndex % columnNumber) * (screenWidth / columnNumber);
				relativeLayoutParams.topMargin = (numberIndex / rowNumber) * (screenHeight / rowNumber);
				// Cells in the left column and top row are pushed right and down by their spare
				// space (640 - 600 = 40 px here), so the four cells cluster against the screen's
				// center lines.
				if ((numberIndex % columnNumber) == 0) {
					relativeLayoutParams.leftMargin += (screenWidth / columnNumber) - relativeLayoutParams.width;
				}
				if ((numberIndex / rowNumber) == 0) {
					relativeLayoutParams.topMargin += (screenHeight / rowNumber) - relativeLayoutParams.height;
				}
				
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);				
				answeredImageLayout.setLayoutParams(imageLayoutParams);
			}
			
			// 更新畫面
			setLayoutParams(relativeLayoutParams);
			// 調整元件
			if (getVisibility() == View.VISIBLE && answeredImageLayout.getVisibility() == View.VISIBLE && answeredBitmap != null) {
				answerContainerScrollView.setLayoutParams(new RelativeLayout.LayoutParams(singleObserveView.getLayoutParams().width, singleObserveView.getLayoutParams().height));
				answerContainer.setLayoutParams(new FrameLayout.LayoutParams(singleObserveView.getLayoutParams().width, singleObserveView.getLayoutParams().height));
				
				float scaledRatio = Math.min((float)getLayoutParams().width/answeredBitmap.getWidth(), (float)getLayoutParams().height/answeredBitmap.getHeight());
				answeredImageLayout.getLayoutParams().width = (int)(answeredBitmap.getWidth() * scaledRatio);
				answeredImageLayout.getLayoutParams().height = (int)(answeredBitmap.getHeight() * scaledRatio);
			}
			else if (getVisibility() == View.VISIBLE && answeredText.getVisibility() == View.VISIBLE) {
				RelativeLayout.LayoutParams relativeLayoutParams1 = new RelativeLayout.LayoutParams((int)(singleObserveView.getLayoutParams().width*0.85), (int)(singleObserveView.getLayoutParams().height*0.8));
				relativeLayoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
				answerContainerScrollView.setLayoutParams(relativeLayoutParams1);
				answerContainer.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		
		
		
		/**
		 * Resets a cell before reuse: hidden, out of full-screen mode, both answer views hidden,
		 * and the text view shown again only for short-text questions. questionType must already
		 * be set.
		 */
		private void initial() {
			setVisibility(View.GONE);
			isFullScreen = false;
			answeredImageLayout.setVisibility(View.GONE);
			answeredText.setVisibility(View.GONE);
			if (questionType.equals(QuestionType.shortTextAnswer)) {
				answeredText.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * The background is the question asset bitmap, which setSize also uses as the base size
		 * for short-text cells.
		 */
		private void setShortAnswerText(String answerText) {
			singleObserveView.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap(backgroundImageName)));
			answerContainer.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			answeredText.setText(answerText);
		}
		
		
		/**
		 * A null or empty URL starts nothing, so the cell keeps no image. The worker thread stores
		 * the bitmap in answeredBitmap and reports through handlers so the views change on the UI
		 * thread; the spinner is hidden before success or failure is posted.
		 */
		private void downloadAnswerImage(final String url) {
			if (url != null && !url.equals("")) {
				new Thread(new Runnable() { 
					@Override
	    		   	public void run() {		   		     			   		
			    		progressCircleHandler.sendEmptyMessage(1);
			    		answeredBitmap = FileOperation.getUrlBitMap(url);
			    		progressCircleHandler.sendEmptyMessage(0);
			    		if(answeredBitmap == null) {
			    			downloadAnswerImageHandler.sendEmptyMessage(0);
			    		}
			    		else {
			    			downloadAnswerImageHandler.sendEmptyMessage(1);
			    		}
	    		   	} 
	    		}).start();
			}			
		}
		 
		
		/**
		 * Message 0 shows a failure toast; message 1 shows the image on a black background and
		 * calls setSize, which now sizes the cell from answeredBitmap.
		 */
		public Handler downloadAnswerImageHandler = new Handler() { 
	    	public void handleMessage(Message msg) { 
	    		switch(msg.what) { 
	    		   case 0:
	    			   new ToastMsg(context, Utility.getString("downloadFailed", "取得失敗"));
	    			   break;
	    		   case 1:
	    			   singleObserveView.setBackgroundColor(Color.BLACK);
	    			   answeredImageLayout.setVisibility(View.VISIBLE);
	    			   answeredImageLayout.setBackgroundDrawable(new BitmapDrawable(answeredBitmap));
	    			   setSize();
	    			   break;
	    		   }
	    		} 
	    	}; 
		 
		/**
		 * Ignored while any cell is full screen; only the return button leaves that mode.
		 */
		View.OnClickListener fullScreenEvent = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFullScreen) {
					setFullScreen(singleObserveView);
				}
			}
		};
		
		/**
		 * bringToFront keeps the spinner above the scroll view and the name button while it is
		 * visible.
		 */
		private Handler progressCircleHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch(msg.what) {
				case 0:
					progressCircle.setVisibility(View.GONE);
					break;
				case 1:
					progressCircle.setVisibility(View.VISIBLE);
					progressCircle.bringToFront();
					break;
				}
				return true;
			} 
		}); 
	}
		
	/**
	 * A three-piece label: a left cap, a middle piece whose width wraps the centered name, and a
	 * right cap. The caps take their asset sizes times the DPI scale; the middle takes only its
	 * asset height.
	 */
	private class StudentNameButton extends LinearLayout {
		private TextView nameTextView = null;
		public StudentNameButton(Context context) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			
			Bitmap bitmap = LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "nameButtonLeft.png");
			RelativeLayout relativeLayout = new RelativeLayout(context);
			relativeLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
			RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams((int)(bitmap.getWidth()*scaledRatio), (int)(bitmap.getHeight()*scaledRatio));
			addView(relativeLayout, relativeLayoutParams);
			
			bitmap = LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "nameButtonMiddle.png");
			RelativeLayout relativeLayout1 = new RelativeLayout(context);
			relativeLayout1.setBackgroundDrawable(new BitmapDrawable(bitmap));
			RelativeLayout.LayoutParams relativeLayoutParams1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(bitmap.getHeight()*scaledRatio));
			addView(relativeLayout1, relativeLayoutParams1);
			
			nameTextView = new TextView(context);
			RelativeLayout.LayoutParams relativeLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
			relativeLayout1.addView(nameTextView, relativeLayoutParams2);
			
			bitmap = LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "nameButtonRight.png");
			RelativeLayout relativeLayout2 = new RelativeLayout(context);
			relativeLayout2.setBackgroundDrawable(new BitmapDrawable(bitmap));
			RelativeLayout.LayoutParams relativeLayoutParams3 = new RelativeLayout.LayoutParams((int)(bitmap.getWidth()*scaledRatio), (int)(bitmap.getHeight()*scaledRatio));
			addView(relativeLayout2, relativeLayoutParams3);
		}
		
		public void setText(String name) {
			nameTextView.setText(name);
		}
	}
}
