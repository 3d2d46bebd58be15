/*
 * Holds the exam state for one loaded book in static fields. It reads exam settings from the
 * parsed index, keeps one score record per question group on each page, and changes a running
 * score as answers are judged. It also times the exam and builds the wrong-answer lists that the
 * upload methods send. setIndexXmlPaser has to run first, because most methods dereference the
 * stored parser. bindGroupList and generateGroupExamDataForNotGroup create the records in
 * allProcduresliceGroups, and the calculate*Score methods flip each record's allCorrect flag while
 * adding or removing its score. getAllWrongData and getAllTestWrongPages then read those flags and
 * notGroupWrongList to fill revisedDataList, and release resets most of this state for the next
 * book.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.IndexXmlPaser;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.TinCan.BooksJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.WebService;

/**
 * Every member is static, so one exam state is shared by the whole process; callers reach it
 * through the class and must call release before loading another book.
 */
public class GroupExamHandle
{
	
	private static final String TAG = GroupExamHandle.class.getSimpleName();

	// 解析ProcedureSliceList資料的class
	private static IndexXmlPaser indexXmlPaser = null;

	// 設定是否為考試
	private static boolean isExam = false;

	// 設定是否可以進入訂正模式
	private static boolean isEnterExamReviseMode = false;

	// 設定是否為訂正模式
	private static boolean isExamReviseMode = false;

	// 設定是否要上傳考試記錄
	private static boolean isUploadPlatform = false;

	/**
	 * The getter hands this exact map to callers, so they all share one instance; release clears
	 * it.
	 */
	private static HashMap<String, HashMap> allProcduresliceInteractionObjectList = new HashMap<String, HashMap>();
	/**
	 * The outer key is the page index as a string. The inner key is a group identifier on
	 * question-group pages, or the page string itself for a page without groups. Each value is the
	 * live record whose allCorrect flag the scoring methods toggle.
	 */
	private static HashMap<String, HashMap<String, GroupExamData>> allProcduresliceGroups = new HashMap<String, HashMap<String, GroupExamData>>();
	// PictureLocator List
	public static HashMap<String, String> picLoc = new HashMap<String, String>();

	/**
	 * Starts as null, and getAllTestWrongPages and getAllWrongData replace it with a new list.
	 * getAllWrongData and getWrongList treat an empty list the same as a list that was never
	 * built.
	 */
	public static List<ExamRevisedData> revisedDataList = null;
	/**
	 * Keyed by page string. A page counts as correct only when its value equals "Correct". Pages
	 * first met by the wrong-data scans are stored with their Description, so they count as wrong
	 * until something stores "Correct" for them.
	 */
	public static HashMap<String, String> notGroupWrongList = new HashMap<String, String>();
	// TotalScore
	private static int totalScore = 0;

	//NotGroupTotalString
	private static int notGroupTotalPercent = 0;
	/**
	 * Read from the GroupCount exam setting. A value above zero selects identifier-keyed records
	 * in bindGroupList, and updateRecordA reports it as TotalCount.
	 */
	private static int groupCount = 0;
	/**
	 * Changed only through addScore, so it is the sum of the scores of all records whose flag was
	 * switched on and not yet switched off.
	 */
	private static int currentScore = 0; // current score
	/**
	 * Counts timer ticks, one per second, on the Timer's background thread. startTestTime does not
	 * reset it; only release does.
	 */
	private static int timeCount = 0; // total time
	private static Timer timer = null;
	private static MyTimerTask task = null;
	/**
	 * Set by startTestTime in the GMT ISO form and sent later as the start time in both uploads.
	 */
	private static String startDateTime = "";

	// identifier
	public static String GroupName = "Name";
	/**
	 * These are the keys read from each group dictionary. The Point value is a string that is
	 * parsed as a float and then truncated, so "2.5" becomes 2.
	 */
	public static String GroupIdentifier = "Identifier";
	public static String GroupScore = "Point";

	// select statement
	public static String correct = "Correct";
	public static String wrong = "Wrong";

	// 時間格式
	private static SimpleDateFormat time = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.TAIWAN);

	/**
	 * 計算無題組題目的答對率
	 */
	public static void calculateNotGroupPercent()
	{
		// Float division gives the share of question pages not marked wrong; for example, 10 pages
		// with 3 wrong gives (10 - 3) / 10 * 100 = 70. With no question pages the result is 0/0,
		// which is NaN, and casting NaN to int gives 0. The wrong-page count also replaces
		// revisedDataList as a side effect.
		float tatalPages = getAllTestPages();
		float allWrongNum = getAllTestWrongPages();
		notGroupTotalPercent = (int) ((tatalPages - allWrongNum)/tatalPages * 100);
	}

	/**
	 * 計算總錯誤頁數
	 * @return 錯誤頁數
	 */
	public static int getAllTestWrongPages()
	{
		// Rebuilds revisedDataList from scratch. Every page with interaction objects is treated as
		// a single no-group question, whatever groups the page defines.
		List<GeneralProcedureSlice> procedureSliceList = indexXmlPaser.getProcedureSliceList();
		// 用來記錄錯題的List
		revisedDataList = new ArrayList<ExamRevisedData>();
		for (int page = 0; page < procedureSliceList.size(); page++ )
		{
			// 非題目直接跳過

			List<HashMap<String, Object>> interactionObjectDictionaryArray = procedureSliceList
					.get(page).interactionObjectDictionaryArray;
			// Pages without interaction objects hold no question, so they are neither counted nor
			// recorded.
			if (interactionObjectDictionaryArray == null
					|| interactionObjectDictionaryArray.size() <= 0)
			{
				continue;
			}
			// 若為無題組的題目，存在notGroupWrongList
			if (!notGroupWrongList.containsKey("" + page))
			{
				// On the first visit the page is stored with its Description rather than
				// "Correct", so later scans find the entry and keep treating the page as wrong.
				notGroupWrongList.put("" + page,
						procedureSliceList.get(page).Description);
				revisedDataList.add(new ExamRevisedData(page,
						procedureSliceList.get(page).Description));
			}
			else
			{
				// 無題組的題目若為正確答案則略過，保留於notGroupWrongList
				if (notGroupWrongList.get("" + page).equals("Correct"))
				{
					// Pages already marked "Correct" are left out of the wrong list and stay in
					// the map.
					continue;
				}
				else
				{
					revisedDataList.add(new ExamRevisedData(page,
							procedureSliceList.get(page).Description));
				}
			}
		}
		// Equals the number of question pages whose notGroupWrongList value is not "Correct".
		return revisedDataList.size();
	}

	/**
	 * 取得該筆eBook全部題數
	 * @return 有題目的頁數
	 */
	public static int getAllTestPages()
	{
		// Counts pages with a non-empty interaction object list. This is the denominator for
		// calculateNotGroupPercent.
		int testCount = 0;
		List<GeneralProcedureSlice> procedureSliceList = indexXmlPaser.getProcedureSliceList();
		for (int page = 0; page < procedureSliceList.size(); page++ )
		{
			// 非題目直接跳過
			List<HashMap<String, Object>> interactionObjectDictionaryArray = procedureSliceList
					.get(page).interactionObjectDictionaryArray;
			if (interactionObjectDictionaryArray == null
					|| interactionObjectDictionaryArray.size() <= 0)
			{
				continue;
			}
			testCount = testCount+1;
		}
		return testCount;
	}

	
	/**
	 * 取得無題組的答錯資料
	 * @return
	 */
	public static List<ExamRevisedData> getAllNotGroupWrongData()
	{
		// Returns whatever the last scan left in place, which is null before any scan has run.
		return revisedDataList;
	}

	/**
	 * 取得所有錯題的頁碼與描述
	 * 
	 * @return
	 */
	public static List<ExamRevisedData> getAllWrongData()
	{
		// 避免重複執行
		if (revisedDataList == null || revisedDataList.size() <= 0)
		{
			// The list is rebuilt only when it is null or empty, so a finished list is reused.
			// When every answer is correct the list stays empty, and the work is repeated on every
			// call. The first pass seeds allProcduresliceGroups for pages never bound, giving them
			// records that carry only name, identifier and score.
			List<GeneralProcedureSlice> procedureSliceList = indexXmlPaser.getProcedureSliceList();

			// 迭代ProcedureSliceList
			for (int page = 0; page < procedureSliceList.size(); page++)
			{
				if (!allProcduresliceGroups.containsKey("" + page))
				{
					HashMap<String, GroupExamData> pageGroupsTable = new HashMap<String, GroupExamData>();
					ArrayList<Object> interactionObjectGroupList = procedureSliceList
							.get(page).interactionObjectGroupList;
					for (int j = 0; j < interactionObjectGroupList.size(); j++ )
					{
						GroupExamData tempGroupExamData = new GroupExamData();
						HashMap<String, Object> groupDictionary = (HashMap) interactionObjectGroupList
								.get(j);
						tempGroupExamData.name = (String) groupDictionary
								.get(GroupName);
						tempGroupExamData.identifier = (String) groupDictionary
								.get(GroupIdentifier);
						// Point is parsed as a float and then truncated, so "3.0" gives 3.
						tempGroupExamData.score = (int) Float
								.parseFloat((String) groupDictionary
										.get(GroupScore));
						pageGroupsTable.put(tempGroupExamData.identifier
								+ "", tempGroupExamData);
					}
					// Every page gets an entry, even if its group list is empty. An empty table
					// sends the page to the no-group branch of the second pass.
					allProcduresliceGroups.put(page + "", pageGroupsTable);
				}
			}
			// 用來記錄錯題的List
			revisedDataList = new ArrayList<ExamRevisedData>();

			// 迭代ProcedureSliceList
			for (int page = 0; page < procedureSliceList.size(); page++)
			{
				// 若allProcduresliceGroups內找到該頁資料
				if (allProcduresliceGroups.containsKey("" + page))
				{
					// Second pass: decides what to report on each page by reading the records in
					// its table.
					HashMap<String, GroupExamData> pageGroupsTable = allProcduresliceGroups
							.get("" + page);
					// 題組列表
					ArrayList<Object> interactionObjectGroupList = procedureSliceList
							.get(page).interactionObjectGroupList;
					// 取得一頁的題目列表
					List<HashMap<String, Object>> interactionObjectDictionaryArray = procedureSliceList
							.get(page).interactionObjectDictionaryArray;
					// A non-empty table belongs to a page with groups, or to a page that holds the
					// single page-keyed record created for a page without groups.
					if (pageGroupsTable != null && pageGroupsTable.size() > 0)
					{
						// 有題目的比對
						for (int i = 0; i < pageGroupsTable.size(); i++ )
						{
							// 迭代查找即時分數表
							Set tempPageGroupsIdentifierList = pageGroupsTable
									.keySet();
							// For index i, only the record named "Q" + (i + 1) is checked. With
							// records Q1 and Q2, pass i=0 reports Q1 if its flag is false, and
							// pass i=1 does the same for Q2. Records with other names fall through
							// to the no-group check.
							Iterator iter = tempPageGroupsIdentifierList
									.iterator();
							while (iter.hasNext())
							{
								String tempGroupIdentifier = (String) iter
										.next();
								GroupExamData tempGroupExamData = pageGroupsTable
										.get(tempGroupIdentifier + "");
								// Keys come from the table's own key set, so this is null only if
								// a null value was stored.
								if (tempGroupExamData != null)
								{
									// 用名字來做有題組的
									if (tempGroupExamData.name.equals("Q"
											+ (i + 1)))
									{
										// 從即時分數表根據identifier取得記錄有無全答對
										if (!tempGroupExamData.allCorrect)
										{// 錯誤
											// The group's name is reported here, not the page
											// Description.
											revisedDataList
													.add(new ExamRevisedData(
															page,
															tempGroupExamData.name));
										}
									}
									else
									{
										// 無題組的題目若為正確答案則略過
										if (interactionObjectGroupList == null
												|| interactionObjectGroupList.size() == 0)
										{
											// Applies to the page-keyed record of a page without
											// groups. That record's empty name never matches "Q" +
											// n, so it reaches this branch. Nothing is reported
											// unless notGroupWrongList already has the page.
											if (notGroupWrongList.containsKey(""
													+ page))
											{
												if (notGroupWrongList
														.get("" + page)
														.equals("Correct"))
												{
													continue;
												}
												else
												{
													revisedDataList
															.add(new ExamRevisedData(
																	page,
																	procedureSliceList
																			.get(page).Description));
												}
											}
										}
									}
								}
							}
						}
					}
					// 此頁沒有題組
					else
					{
						// 如果此頁沒有題目列表
						if (interactionObjectDictionaryArray == null
								|| interactionObjectDictionaryArray.size() <= 0)
						{
							// Pages with no questions and no groups are skipped.
							continue;
						}
						
						// 若為無題組的題目，存在notGroupWrongList
						if (!notGroupWrongList.containsKey("" + page))
						{
							// The page is registered with its Description, so it counts as wrong
							// from now on, the same way getAllTestWrongPages treats it.
							notGroupWrongList.put("" + page,
									procedureSliceList.get(page).Description);
							revisedDataList.add(new ExamRevisedData(page,
									procedureSliceList.get(page).Description));
						}
						else
						{
							// 無題組的題目若為正確答案則略過，保留於notGroupWrongList
							if (notGroupWrongList.get("" + page).equals(
									"Correct"))
							{
								continue;
							}
							else
							{
								revisedDataList.add(new ExamRevisedData(page,
										procedureSliceList.get(page).Description));
							}
						}
					}
				}
			}
		}

		// This is the cached list when no rebuild happened.
		return revisedDataList;
	}

	/**
	 * 設定加入IndexXmlPaser並設定考試資訊
	 * @param tempIndexXmlPaser 解析後的IndexXmlPaser
	 */
	public static void setIndexXmlPaser(IndexXmlPaser tempIndexXmlPaser)
	{
		// This must run before any method that reads the parser. It also loads the exam flags
		// right away, so callers get them in one step.
		indexXmlPaser = tempIndexXmlPaser;

		setExamStatus();
	}

	/**
	 * 設定考試資訊
	 */
	public static void setExamStatus()
	{
		// Each setting changes only when its key is present, so a missing key leaves the value
		// from an earlier book in place.
		HashMap<String, Object> examInfo = indexXmlPaser
				.getExamInfoDictionary();
		if (examInfo != null && examInfo.size() > 0)
		{
			if (examInfo.containsKey("IsExam"))
			{
				// Only the exact string "1" turns a flag on; any other value, including "true",
				// turns it off.
				if (examInfo.get("IsExam").equals("1"))
				{
					isExam = true;
				}
				else
				{
					isExam = false;
				}
			}
			if (examInfo.containsKey("CorrectMistake"))
			{
				if (examInfo.get("CorrectMistake").equals("1"))
				{
					setCanOpenExamReviseMode(true);
				}
				else
				{
					setCanOpenExamReviseMode(false);
				}
			}
			if (examInfo.containsKey("UploadPlatform"))
			{
				if (examInfo.get("UploadPlatform").equals("1"))
				{
					isUploadPlatform = true;
				}
				else
				{
					isUploadPlatform = false;
				}
			}
			if (examInfo.containsKey("GroupCount"))
			{
				// Parsed as a float and then truncated, so "12.0" gives 12.
				groupCount = (int) Float.parseFloat((String) examInfo
					.get("GroupCount"));
			}
		}
	}

	/**
	 * 開始考試計時
	 */
	public static void startTestTime()
	{
		// Each call creates a new Timer. Because the first delay is 0, the first tick runs at
		// once, so timeCount reaches 1 almost immediately and then grows every 1000 ms.
		timer = new Timer();
		task = new MyTimerTask();
		timer.schedule(task, 0, 1000);
		// Recorded here so the upload methods can report when the exam began.
		startDateTime = getCurrentTime();
	}

	/**
	 * 停止計時並回傳考試經過的秒數
	 */
	public static int getTestTime()
	{
		// Requires startTestTime to have run first, since task and timer are dereferenced. The
		// result is the number of ticks, which is close to elapsed whole seconds but not measured
		// from the clock.
		task.cancel();
		timer.cancel();
		return timeCount;
	}

	/**
	 * Splits seconds into whole minutes and remaining seconds; 125 gives min 2 and sec 5, printed
	 * as "2分5秒".
	 */
	public static String transformTestTime(int time)
	{
		int min = time / 60;
		int sec = time % 60;
		return min + "分" + sec + "秒";
	}

	/**
	 * 取得Group總數
	 * @return 總共幾題
	 */
	public static int getGroupCount()
	{
		return groupCount;
	}

	/**
	 * 取得是否為考試
	 * @return 是否為考試
	 */
	public static boolean getIsExam()
	{
		return isExam;
	}

	/**
	 * 設定是否可以進入訂正模式
	 * @param ExamReviseMode
	 */
	public static void setCanOpenExamReviseMode(boolean ExamReviseMode)
	{
		isEnterExamReviseMode = ExamReviseMode;
	}

	/**
	 * 取得是否可以進入訂正模式
	 * @return
	 */
	public static boolean getCanOpenExamReviseMode()
	{
		return isEnterExamReviseMode;
	}

	/**
	 * 設定是否進入訂正模式
	 * @param ExamReviseMode
	 */
	public static void setExamReviseMode(boolean ExamReviseMode)
	{
		isExamReviseMode = ExamReviseMode;
	}

	/**
	 * 設定是否上傳成績
	 * @param uploadPlatformMode
	 */
	public static void setUploadPlatformMode(boolean uploadPlatformMode)
	{
		isUploadPlatform = uploadPlatformMode;
	}

	/**
	 * 取得是否為訂正模式
	 * @return
	 */
	public static boolean isExamReviseMode()
	{
		return isExamReviseMode;
	}

	/**
	 * 取得是否上傳成績
	 * @return
	 */
	public static boolean isUploadPlatform()
	{
		return isUploadPlatform;
	}

	/**
	 * 計算總分
	 * @return
	 */
	public static int getTotalScore()
	{
		// Recomputed on every call. The result is the sum of every group's Point across the book,
		// which is the highest score possible, not the score achieved.
		calculateTotalScore();
		return totalScore;
	}
	
	/**
	 * 計算無題組分數
	 * @return 00 - 100%
	 */
	public static int getNotGroupTotalPercent()
	{
		// Recomputing the percentage also rebuilds revisedDataList through getAllTestWrongPages.
		calculateNotGroupPercent();
		return notGroupTotalPercent;
	}
	
	/**
	 * 計算總分
	 */
	public static void calculateTotalScore()
	{
		// Each page's group list is iterated directly, so every page must have a non-null list.
		List<GeneralProcedureSlice> procedureSliceList = indexXmlPaser.getProcedureSliceList();
		totalScore = 0;
		
		for (int page = 0; page < procedureSliceList.size(); page++)
		{
			// 題組列表
			ArrayList<Object> interactionObjectGroupList = procedureSliceList.get(page).interactionObjectGroupList;
			for (int j = 0; j < interactionObjectGroupList.size(); j++)
			{
				HashMap<String, Object> groupDictionary = (HashMap) interactionObjectGroupList.get(j);
				// Each Point is truncated before it is added; groups worth "10" and "5.5" give 10
				// + 5 = 15.
				totalScore = (int) Float.parseFloat((String) groupDictionary.get(GroupScore)) + totalScore;
			}
		}
		
	}
	
	public static int getCurrentScore()
	{
		// This is the achieved score, built up by addScore as records switch between right and
		// wrong.
		return currentScore;
	}

	/**
	 * 回傳所有的interactionobject
	 * @return HashMap盛裝
	 */
	public static HashMap<String, HashMap> getAllProcduresliceInteractionObjectList()
	{
		return allProcduresliceInteractionObjectList;
	}

	/**
	 * 取得測驗時間
	 */
	public static int getTestLimitTime()
	{
		// Returns 0 when no parser is set or the TestTime key is missing.
		int cancelTime = 0;
		if (indexXmlPaser != null)
		{
			HashMap<String, Object> examInfo = indexXmlPaser
					.getExamInfoDictionary();
			if (examInfo != null && examInfo.containsKey("TestTime"))
			{
				String TestTime = (String) examInfo.get("TestTime");
				TestTime = TestTime.trim();
				// Expects "minutes:seconds"; " 10:30 " is trimmed and becomes 10 * 60 + 30 = 630.
				// A value without a colon throws on time[1].
				String time[] = TestTime.split(":");
				int min = Integer.parseInt(time[0]);
				int sec = Integer.parseInt(time[1]);
				cancelTime = (min * 60 + sec);
			}
		}
		return cancelTime;
	}

	/**
	 * 回傳時間格式
	 * 
	 * @return String
	 */
	public static String getCurrentTime()
	{
		// The shared formatter is set to GMT before each use, so the literal 'Z' in the pattern
		// matches the zone actually printed.
		time.setTimeZone(TimeZone.getTimeZone("GMT"));
		return time.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 上傳考試紀錄
	 */
	public static void uploadExamResultTincan()
	{
		// The payload holds the start stamp, the current stamp, the achieved score, the maximum
		// score, the page count and the wrong list. getWrongList runs getAllWrongData first if the
		// list is null or empty.
		List<GeneralProcedureSlice> procedureSliceList = indexXmlPaser
				.getProcedureSliceList();
		BooksJsonObject json = new BooksJsonObject(startDateTime,
				getCurrentTime(), getCurrentScore(), getTotalScore(),
				procedureSliceList.size(), getWrongList());

		// The uploader is created on first use and kept on the controller for later uploads.
		if (Main.controller.tinCanUpLoader == null)
		{
			Main.controller.tinCanUpLoader = new TinCanUpLoader(Main.main);
		}
		// All backslashes are stripped first. The character just before the first "[" is deleted
		// next. Because that deletion shifts later characters left by one, the second deletion
		// removes the character that came right after the first "]". For example, ab"[x]"c becomes
		// ab[x]c. The string must contain "[" at index 1 or later, and also contain "]".
		String handleJson = json.toString().replace("\\", "");

		int firstQuotation = handleJson.indexOf("[");
		int lastQuotation = handleJson.indexOf("]");
		StringBuffer sb = new StringBuffer(handleJson);
		sb.deleteCharAt(firstQuotation - 1);
		sb.deleteCharAt(lastQuotation);

		// "ExamFinish" is passed as the record type along with the edited JSON text.
		Main.controller.tinCanUpLoader.uploadExamRecord("ExamFinish",
				sb.toString());
	}

	/**
	 * Runs on the Timer's own thread and does nothing but advance the shared tick counter.
	 */
	public static class MyTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			timeCount++ ;
		}
	}

	/**
	 * The page and group name are carried as the JSON keys groupName and pageIndex, which the
	 * constructor puts. If put throws, the error is only printed, and the object is left without
	 * those keys.
	 */
	public static class examTincanData extends JSONObject
	{
		public String groupName;
		public int pageIndex;

		public examTincanData(int page, String GroupName)
		{
			try
			{
				put("groupName", GroupName);
				put("pageIndex", page);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取得錯誤題目的List
	 * @return 錯題的頁碼與名稱列表
	 */
	public static List<examTincanData> getWrongList()
	{
		// Builds the wrong list first when none exists, then turns each page and name pair into a
		// JSON entry in the same order.
		ArrayList<examTincanData> allListExamRevisedData = new ArrayList<examTincanData>();
		if (revisedDataList == null || revisedDataList.size() == 0)
		{
			getAllWrongData();
		}
		for (int i = 0; i < revisedDataList.size(); i++ )
		{
			ExamRevisedData tempExamRevisedData = revisedDataList.get(i);
			allListExamRevisedData.add(new examTincanData(
					tempExamRevisedData.page, tempExamRevisedData.groupName));
		}
		return allListExamRevisedData;
	}

	/**
	 * 將結果web service uploaderXml
	 */
	public static void uploadTestData()
	{
		// Works on a new thread so the web service call stays off the main thread. It first closes
		// the record, then fills the Record_A fields, serializes them and sends the XML.
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				String webServiceResponse = "";
				try
				{
					Main.controller.recordOperation.recordAtFinalNewOP();
					updateRecordA();
					String sendStr = Main.controller.recordOperation.getXmlString();
					webServiceResponse = new WebService(Config.record_Examine_UploadURL,
							"insertMobileEbookExamByString").getWebServiceReportString("doc", sendStr);
					Log.d(TAG, "Web Service response = " + webServiceResponse);
				}
				catch (NumberFormatException ex)
				{
					ex.printStackTrace();
					Log.d(TAG, ex.getMessage());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.d(TAG, "" + e.getMessage());
					webServiceResponse = "fail";
				}

				String loginStatus = webServiceResponse;
				// Only the replies "fail" and "true" produce a toast; any other reply is only
				// logged.
				if (loginStatus.equals("fail"))
				{
					showToast("上傳失敗");
				}
				else if (loginStatus.equals("true"))
				{
					showToast("上傳成功");
				}
				
			}
		}).start();
	}

	private static void showToast(final String message)
	{
		// Posts to the main looper because this is called from the upload thread, and the toast is
		// shown from the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(Main.main, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void updateRecordA()
	{
		// The same account value fills both the login ID and the login name.
		String loginID = GlobalSetting.Account;
		String loginName = GlobalSetting.Account;
		String materialID = "";
		if (Config.getTargetDirectoryPath() != null)
			try
			{
				// Takes the last path segment and adds ".apa"; "/books/ch01" gives "ch01.apa". Any
				// exception is swallowed, and the ID stays empty.
				materialID = Config
						.getTargetDirectoryPath()
						.substring(
								Config.getTargetDirectoryPath().lastIndexOf(
										"/") + 1,
								Config.getTargetDirectoryPath().length())
						+ ".apa";
			}
			catch (Exception ex)
			{

			}
		String status = "Y";
		String courseID = "";
		String passWord = GlobalSetting.PassWord;
		String endDateTime = getCurrentTime();

		// Makes sure a wrong list exists before ErrorCount reads its size.
		if (revisedDataList == null)
		{
			revisedDataList = GroupExamHandle.getAllWrongData();
		}
		// The dictionary of the first Record_A entry is changed in place and then saved.
		HashMap<String, Object> Record_A_Dictionary = (HashMap<String, Object>) Main.controller.recordOperation.Record_A_array
				.get(0).get("Record_A_Dictionary");

		Calendar now = Calendar.getInstance();
		SimpleDateFormat nowdate = new SimpleDateFormat(
				"yyyy/MM/dd a hh:mm:ss");

		// The later EndTime put below replaces this value, so the stored end time is the GMT stamp
		// from getCurrentTime.
		Record_A_Dictionary.put("EndTime", nowdate.format(now.getTime()));
		Record_A_Dictionary.put("LoginID", loginID);
		Record_A_Dictionary.put("LoginName", loginName);
		Record_A_Dictionary.put("MaterialID", materialID);
		Record_A_Dictionary.put("StartTime", startDateTime);
		Record_A_Dictionary.put("EndTime", endDateTime);
		Record_A_Dictionary.put("Status", status);
		Record_A_Dictionary.put("CourseID", courseID);
		Record_A_Dictionary.put("PassWord", passWord);

		// TotalCount comes from the GroupCount setting, not from counting pages.
		Record_A_Dictionary.put("TotalCount", groupCount);
		Record_A_Dictionary.put("ErrorCount", revisedDataList.size());

		Record_A_Dictionary.put("TotalScore", getTotalScore());

		Record_A_Dictionary.put("score", getCurrentScore());
		// Runs after every field has been written, so the saved record holds the final values.
		Main.controller.recordOperation.saveRecord();
	}

	/**
	 * 累加分數
	 * @param score
	 */
	public static void addScore(int score)
	{
		// This is the only method that changes currentScore; a negative argument lowers it.
		currentScore = currentScore + score;
	}

	/**
	 * 計算一組答案的分數
	 * @param groupExamData 被選到的group
	 * @param judge 是否被框到
	 */
	public static void calculateInputScore(
			GroupExamData groupExamData,
			boolean judge)
	{
		// Changes the score only when the flag changes. With score 5, the first true adds 5, a
		// second true adds nothing, and a following false removes 5.
		if (judge)
		{
			if (!groupExamData.allCorrect)
			{
				addScore(groupExamData.score); // 加分數
				groupExamData.allCorrect = true;
			}
		}
		else
		{
			if (groupExamData.allCorrect)
			{
				addScore( -groupExamData.score); // 減分數
				groupExamData.allCorrect = false;
			}
		}
	}

	/**
	 * 取得interactionObjectGroup
	 * @param page
	 * @return
	 */
	public static ArrayList<Object> getInteractionObjectGroupList(int page)
	{
		List<GeneralProcedureSlice> ProcedureSliceList = indexXmlPaser
				.getProcedureSliceList();
		ArrayList<Object> interactionObjectGroupList = ProcedureSliceList
				.get(page).interactionObjectGroupList;
		return interactionObjectGroupList;
	}

	/*************************************************************************************
	 * Cross Method Start ************************************************
	 ************************************************************************************/

	/**
	 * 判斷兩者長方形是否有相交
	 * @param ObjectA 第一個ITR
	 * @param ObjectB 第二個ITR
	 * @return true if there is an intersection, false otherwise.
	 */
	public static boolean isObjectCross(InteractiveTouchRectangleObject ObjectA,
			InteractiveTouchRectangleObject ObjectB)
	{
		Rect ObjectALeftTop = new Rect();
		ObjectALeftTop.left = ObjectA.getCenter().x - ObjectA.getWidth() / 2;
		ObjectALeftTop.top = ObjectA.getCenter().y - ObjectA.getHeight() / 2;
		ObjectALeftTop.right = ObjectA.getCenter().x + ObjectA.getWidth() / 2;
		ObjectALeftTop.bottom = ObjectA.getCenter().y + ObjectA.getHeight() / 2;
		Rect ObjectBLeftTop = new Rect();
		ObjectBLeftTop.left = ObjectB.getCenter().x - ObjectB.getWidth() / 2;
		ObjectBLeftTop.top = ObjectB.getCenter().y - ObjectB.getHeight() / 2;
		ObjectBLeftTop.right = ObjectB.getCenter().x + ObjectB.getWidth() / 2;
		ObjectBLeftTop.bottom = ObjectB.getCenter().y + ObjectB.getHeight() / 2;
		return ObjectALeftTop.intersect(ObjectBLeftTop);
	}

	/**
	 * Calculate connect score.
	 * 
	 * @param interactionObjectList
	 * @param groupExamData
	 * @param targetObject
	 */
	public static void calculateConnectScore(
			List<InteractionObject> interactionObjectList,
			GroupExamData groupExamData,
			InteractionObject targetObject)
	{
		// The record earns its score only when the count of chosen correct objects equals the
		// count of correct rectangles. When order is required, each chosen object at position i
		// must also have orderIndex i + 1. For example, [A,B,C] with orders 1,2,3 passes, but
		// [B,A,C] fails at i=0. With both lists empty the unordered case passes, and in the
		// ordered case the loop never runs, so the flag stays false.
		boolean mHandleScore = false;
		// 已選擇的答案數是否等於正解數
		if (groupExamData.correctObjectList.size() == groupExamData.correctRectIDList
				.size())
		{
			// 有順序
			if (groupExamData.isOrderEnabled)
			{
				for (int i = 0; i < groupExamData.correctRectIDList.size(); i++ )
				{
					// Every identifier in correctObjectList must be present in
					// interactionObjectList; otherwise the lookup returns null and getOrderIndex
					// throws.
					InteractionObject object = getInteractionObject(
							interactionObjectList,
							groupExamData.correctObjectList.get(i));
					// 依序比對List內的順序，若有錯誤皆為錯誤
					if (object.getOrderIndex() == (i + 1))
					{// 順序正確
						mHandleScore = true;
					}
					else
					{// 順序已亂
						mHandleScore = false;
						break;
					}
				}
			}
			// 無順序
			else
			{
				mHandleScore = true;
			}
		}

		// 若點擊工具
		if (targetObject != null)
		{
			// When any wrong object has been chosen, the flag is simply cleared. When there are
			// none, the score is added or removed only if the eligibility result differs from the
			// current flag.
			if (groupExamData.wrongObjectList.size() <= 0)
			{
				// 如果原來是對就變成錯
				if (groupExamData.allCorrect)
				{
					if (!mHandleScore)
					{
						addScore( -groupExamData.score); // 減分數
						groupExamData.allCorrect = false;
					}
				}
				// 錯變對
				else
				{
					if (mHandleScore)
					{
						addScore(groupExamData.score); // 加分數
						groupExamData.allCorrect = true;
					}
				}
			}
			else
			{// 原來為錯誤直接覆寫
				groupExamData.allCorrect = false;
			}
		}
		// 無點擊工具
		else
		{
			// 如果有答案
			if (groupExamData.correctObjectList.size() > 0)
			{
				// 如果原來是對變成錯
				if (groupExamData.allCorrect)
				{
					addScore( -groupExamData.score); // 減分數
					groupExamData.allCorrect = false;
				}
				// 原來是錯就判斷有沒有錯誤，且剛剛的點擊有無答對
				else
				{
					if (groupExamData.wrongObjectList.size() <= 0
							&& mHandleScore)
					{
						addScore(groupExamData.score); // 加分數
						groupExamData.allCorrect = true;
					}
				}
			}
			// 無答案
			else
			{
				// With no correct choices, the record cannot be correct, so only the flag is
				// cleared.
				groupExamData.allCorrect = false;
			}
		}
	}

	/**
	 * 計算單選題是否答對
	 * @param groupExamData
	 * @param targetObject
	 */
	public static void calculateSingleChoiceExamScore(
			GroupExamData groupExamData,
			InteractionObject targetObject)
	{
		// 點擊
		if (targetObject instanceof InteractiveTouchRectangleObject)
		{
			// A touch on a rectangle clears earlier wrong choices. After that, the answer is
			// judged only by whether any correct object has been recorded.
			groupExamData.wrongObjectList.clear();
			// 答對
			if (groupExamData.correctObjectList.size() > 0)
			{
				if (!groupExamData.allCorrect)
					addScore(groupExamData.score); // 加分數
				groupExamData.allCorrect = true;
			}
			// 答錯
			else
			{
				if (groupExamData.allCorrect)
					addScore( -groupExamData.score); // 減分數
				groupExamData.allCorrect = false;
			}
		}
		// 按工具
		else
		{
			// 答對變答錯
			if (groupExamData.correctObjectList.size() > 0)
			{
				// Any other target, including null since instanceof fails on null, removes the
				// score whenever a correct choice exists, and then empties the correct list.
				addScore( -groupExamData.score); // 減分數
				groupExamData.allCorrect = false;
			}
			// 答錯
			groupExamData.correctObjectList.clear();
		}

	}

	/**
	 * 計算相交分數
	 * @param interactionObjectList
	 * @param groupExamData
	 * @param targetObject
	 */
	public static void calculateMultiScore(
			List<InteractionObject> interactionObjectList,
			GroupExamData groupExamData,
			InteractionObject targetObject)
	{
		// Uses the same eligibility test as calculateConnectScore: matching counts and, when order
		// is enabled, orderIndex i + 1 at each position i.
		boolean canGetScore = false;
		// 如果答對個數等於正確答案個數
		if (groupExamData.correctObjectList.size() == groupExamData.correctRectIDList
				.size())
		{
			if (groupExamData.isOrderEnabled)
			{
				// 順序判斷，依已答對的答案找出對應的Object
				for (int i = 0; i < groupExamData.correctRectIDList.size(); i++ )
				{
					InteractionObject object = getInteractionObject(
							interactionObjectList,
							groupExamData.correctObjectList.get(i));
					if (object.getOrderIndex() == (i + 1))
					{
						// 有順序
						canGetScore = true;
					}
					else
					{
						// 有順序但順序錯了
						canGetScore = false;
						break;
					}

				}
			}
			else
			{
				// 無順序
				canGetScore = true;
			}
		}

		// 點到工具（正確答案無法判斷正確答案為何...只能用是否答錯判別）
		if (targetObject instanceof InteractiveTouchRectangleObject)
		{
			// 其餘是用答錯判別
			if (groupExamData.wrongObjectList.size() <= 0)
			{
				// 如果原來是對就變成錯
				if (groupExamData.allCorrect)
				{
					if (!canGetScore)
					{
						addScore( -groupExamData.score); // 減分數
						groupExamData.allCorrect = false;
					}
				}
				// 錯變成對
				else
				{
					if (canGetScore)
					{
						addScore(groupExamData.score); // 加分數
						groupExamData.allCorrect = true;
					}
				}
			}
			else
			{
				groupExamData.allCorrect = false;
			}
		}
		// 沒點到工具
		else
		{

			// Unlike the connect case, this branch ignores wrongObjectList and toggles on
			// eligibility alone, as long as at least one correct choice exists.
			if (groupExamData.correctObjectList.size() > 0)
			{
				// 如果原來是對變成錯
				if (groupExamData.allCorrect)
				{
					if (!canGetScore)
					{
						addScore( -groupExamData.score); // 減分數
						groupExamData.allCorrect = false;
					}
				}
				// 原來是錯就判斷有沒有錯誤
				else
				{
					if (canGetScore)
					{
						addScore(groupExamData.score); // 加分數
						groupExamData.allCorrect = true;
					}
				}
			}
			else
			{
				// With no correct choices, the flag is cleared and the score is left as it is.
				groupExamData.allCorrect = false;
			}
		}
	}

	/**
	 * Get interactionObject.
	 * 
	 * @param interactionObjectList
	 * @return
	 */
	public static InteractionObject getInteractionObject(
			List<InteractionObject> interactionObjectList,
			String identifier)
	{
		// A linear search that returns the first object whose identifier matches, or null if none
		// does. Every listed object must have a non-null identifier.
		for (int i = 0; i < interactionObjectList.size(); i++ )
		{
			if (interactionObjectList.get(i).getIdentifier().equals(identifier))
			{
				return interactionObjectList.get(i);
			}
		}
		return null;
	}

	/*************************************************************************************
	 * Cross Method End ************************************************
	 ************************************************************************************/

	/*************************************************************************************
	 * GroupList Method Start ************************************************
	 ************************************************************************************/

	// 綁定GroupList
	public static GroupExamData bindGroupList(
			int page,
			ArrayList<Object> InteractionObjectGroupList,
			String identifier)
	{
		// findGroupList gives a new record for the group holding this object, or null when the
		// object is in no group. The code below swaps it for the stored record when one exists, so
		// answer lists persist across calls.
		GroupExamData groupExamData = findGroupList(page,
				InteractionObjectGroupList, identifier);
		if (groupExamData != null)
		{
			if (allProcduresliceGroups.containsKey("" + page))
			{
				HashMap<String, GroupExamData> groupList = allProcduresliceGroups
						.get("" + page);
				// Question group
				if (getGroupCount() > 0)
				{
					if (groupList.containsKey("" + groupExamData.identifier))
					{
						groupExamData = groupList
								.get("" + groupExamData.identifier);
					}
					else
					{
						// set groupExamData initial
						groupExamData.correctObjectList = new ArrayList<String>();
						groupExamData.wrongObjectList = new ArrayList<String>();
						groupExamData.objectConnectionHashMap = new HashMap<String, String[]>();
						groupExamData.allCorrect = false;
						groupList.put("" + groupExamData.identifier,
								groupExamData);
						allProcduresliceGroups.put("" + page, groupList);
					}
				}
				// DescriptioinGroup
				else
				{
					// When groupCount is zero, the record is keyed by the page string; page 4 uses
					// "4". The page then keeps one record no matter which of its groups matched.
					if (groupList.containsKey("" + page))
					{
						groupExamData = groupList.get("" + page);
					}
					else
					{
						groupExamData.correctObjectList = new ArrayList<String>();
						groupExamData.wrongObjectList = new ArrayList<String>();
						groupExamData.objectConnectionHashMap = new HashMap<String, String[]>();
						groupExamData.allCorrect = false;
						groupList.put("" + page, groupExamData);
						allProcduresliceGroups.put("" + page, groupList);
					}
				}
			}
			else
			{
				// On the first bind of a page, records are created for all of its groups, not only
				// the matched one. This lets getAllWrongData report unanswered groups as wrong.
				HashMap<String, GroupExamData> groupList = new HashMap<String, GroupExamData>();
				for (int i = 0; i < InteractionObjectGroupList.size(); i++ )
				{
					HashMap<String, Object> groupDictionary = (HashMap) InteractionObjectGroupList
							.get(i);
					// 初始化有選取的Group資料
					if (groupExamData.identifier
							.equals((String) groupDictionary
									.get(GroupIdentifier)))
					{
						groupExamData.correctObjectList = new ArrayList<String>();
						groupExamData.wrongObjectList = new ArrayList<String>();
						groupExamData.objectConnectionHashMap = new HashMap<String, String[]>();
						groupExamData.allCorrect = false;
						groupList.put("" + groupExamData.identifier,
								groupExamData);
					}
					else
					{
						// 初始化其他的group
						GroupExamData tempGroupExamData = new GroupExamData();
						tempGroupExamData.name = (String) groupDictionary
								.get(GroupName);
						tempGroupExamData.identifier = (String) groupDictionary
								.get(GroupIdentifier);
						tempGroupExamData.score = (int) Float
								.parseFloat((String) groupDictionary
										.get(GroupScore));
						tempGroupExamData.correctObjectList = new ArrayList<String>();
						tempGroupExamData.wrongObjectList = new ArrayList<String>();
						tempGroupExamData.objectConnectionHashMap = new HashMap<String, String[]>();
						tempGroupExamData.allCorrect = false;
						groupList.put("" + tempGroupExamData.identifier,
								tempGroupExamData);
					}
				}
				allProcduresliceGroups.put("" + page, groupList);
			}
		}
		else
		{
			// For interactionObjectGroupList < 1 的有題目頁面（無題組規則的）
			GroupExamData groupExamData1 = new GroupExamData();
			groupExamData1.name = "";
			groupExamData1.identifier = "" + page;
			groupExamData1.score = 0;
			groupExamData1.correctObjectList = new ArrayList<String>();
			groupExamData1.wrongObjectList = new ArrayList<String>();
			groupExamData1.objectConnectionHashMap = new HashMap<String, String[]>();
			groupExamData1.allCorrect = false;
			HashMap<String, GroupExamData> groupList = new HashMap<String, GroupExamData>();
			groupList.put("" + groupExamData1.identifier, groupExamData1);
			if (!allProcduresliceGroups.containsKey("" + page))
			{
				allProcduresliceGroups.put("" + page, groupList);
			}
			else
			{
				groupExamData = allProcduresliceGroups.get("" + page).get(
						"" + page);
			}
			// For interactionObjectGroupList < 1 的無題目頁面無法判斷是無題組
			groupExamData = null;
		}
		return groupExamData;
	}

	/**
	 * Creates or reuses the page-keyed record for a page without groups. Page 7 gets key "7" on
	 * the first call, and later calls return the same object, so its answer lists carry over. If
	 * the page's entry was made by bindGroupList with identifier keys, the lookup by page string
	 * can return null.
	 */
	public static GroupExamData generateGroupExamDataForNotGroup(int page){
		// For interactionObjectGroupList < 1 的有題目頁面（無題組規則的）
		GroupExamData groupExamData = new GroupExamData();
		groupExamData.name = "";
		groupExamData.identifier = "" + page;
		groupExamData.score = 0;
		groupExamData.correctObjectList = new ArrayList<String>();
		groupExamData.wrongObjectList = new ArrayList<String>();
		groupExamData.objectConnectionHashMap = new HashMap<String, String[]>();
		groupExamData.allCorrect = false;
		HashMap<String, GroupExamData> groupList = new HashMap<String, GroupExamData>();
		groupList.put("" + groupExamData.identifier, groupExamData);
		if (!allProcduresliceGroups.containsKey("" + page))
		{
			allProcduresliceGroups.put("" + page, groupList);
		}
		else
		{
			groupExamData = allProcduresliceGroups.get("" + page).get(
					"" + page);
		}
		return groupExamData;
	}
	/**
	 * 回傳GroupList
	 * @param InteractionObjectGroupList
	 * @param identifier
	 * @return
	 */
	public static GroupExamData findGroupList(
			int page,
			ArrayList<Object> InteractionObjectGroupList,
			String identifier)
	{
		// Returns a new record with only name, identifier and score filled. The break leaves only
		// the inner loop, so if several groups contain the identifier, the last one wins. Returns
		// null for a null or empty list, or when there is no match.
		GroupExamData groupExamData = null;
		if (InteractionObjectGroupList != null
				&& InteractionObjectGroupList.size() != 0)
		{
			for (int i = 0; i < InteractionObjectGroupList.size(); i++ )
			{
				HashMap<String, Object> groupDictionary = (HashMap) InteractionObjectGroupList
						.get(i);
				List<HashMap<String, Object>> groupObjectList = (List) groupDictionary
						.get("groupList");
				for (int j = 0; j < groupObjectList.size(); j++ )
				{
					if (groupObjectList.get(j)
							.get("Identifier").toString().equals(identifier))
					{
						groupExamData = new GroupExamData();
						groupExamData.name = (String) groupDictionary
								.get(GroupName);
						groupExamData.identifier = (String) groupDictionary
								.get(GroupIdentifier);
						groupExamData.score = (int) Float
								.parseFloat((String) groupDictionary
										.get(GroupScore));
						break;
					}
				}
			}
		}
		else
		{
			return null;
		}
		return groupExamData;
	}

	/**
	 * 回傳GroupList
	 * @param InteractionObjectGroupList
	 * @param identifier
	 * @return
	 */
	public static ArrayList<String> findGroupArrayList(
			ArrayList<Object> InteractionObjectGroupList,
			String identifier)
	{
		// Returns the identifiers of every object in the group that contains the given identifier.
		// The result is null for a null or empty group list, and an empty list when nothing
		// matches. If several groups match, the last one wins.
		List<HashMap<String, Object>> targetGroupObjectList = null;
		ArrayList<String> targetGrouptemp = null;
		if (InteractionObjectGroupList != null
				&& InteractionObjectGroupList.size() != 0)
		{
			for (int i = 0; i < InteractionObjectGroupList.size(); i++ )
			{
				HashMap<String, Object> groupDictionary = (HashMap) InteractionObjectGroupList
						.get(i);
				List<HashMap<String, Object>> groupObjectList = (List) groupDictionary
						.get("groupList");
				for (int j = 0; j < groupObjectList.size(); j++ )
				{
					if (groupObjectList.get(j)
							.get("Identifier").toString().equals(identifier))
					{
						targetGroupObjectList = groupObjectList;
						break;
					}
				}
			}

			targetGrouptemp = new ArrayList<String>();
			for (int j = 0; targetGroupObjectList != null && j < targetGroupObjectList.size(); j++ )
			{
				targetGrouptemp.add(targetGroupObjectList
						.get(j).get("Identifier").toString());
			}
		}
		return targetGrouptemp;
	}

	/**
	 * 回傳GroupList
	 * @param InteractionObjectGroupList
	 * @param identifier
	 * @return
	 */
	public static List<HashMap<String, Object>> findGroupList(
			ArrayList<Object> InteractionObjectGroupList,
			String identifier)
	{
		// Returns the matching group's own object list, not a copy, so changes to it show up in
		// the parsed data. Returns null when nothing matches.
		List<HashMap<String, Object>> targetGroupObjectList = null;
		if (InteractionObjectGroupList != null
				&& InteractionObjectGroupList.size() != 0)
		{
			for (int i = 0; i < InteractionObjectGroupList.size(); i++ )
			{
				HashMap<String, Object> groupDictionary = (HashMap) InteractionObjectGroupList
						.get(i);
				List<HashMap<String, Object>> groupObjectList = (List) groupDictionary
						.get("groupList");
				for (int j = 0; j < groupObjectList.size(); j++ )
				{
					if (groupObjectList.get(j)
							.get("Identifier").toString().equals(identifier))
					{
						targetGroupObjectList = groupObjectList;
						break;
					}
				}
			}
		}
		return targetGroupObjectList;
	}

	/*************************************************************************************
	 * GroupList Method End ************************************************
	 ************************************************************************************/

	/**
	 * Release all static data.
	 * 
	 */
	public static void release()
	{
		// Both timer and task are cancelled, and purge drops the cancelled task from the timer
		// queue.
		if (timer != null)
		{
			timer.cancel();
			timer.purge();
		}
		if (task != null)
		{
			task.cancel();
		}
		// groupCount, startDateTime, the revise-mode permission and the parser are not reset here.
		currentScore = 0;
		totalScore = 0;
		notGroupTotalPercent = 0;
		timeCount = 0;
		isExam = false;
		isExamReviseMode = false;
		isUploadPlatform = false;
		if (allProcduresliceInteractionObjectList != null)
		{
			allProcduresliceInteractionObjectList.clear();
		}
		if (allProcduresliceGroups != null)
		{
			allProcduresliceGroups.clear();
		}
		if (picLoc != null)
		{
			picLoc.clear();
		}
		if (revisedDataList != null)
		{
			// The list is cleared, not set to null. An empty list makes getAllWrongData and
			// getWrongList rebuild on their next call.
			revisedDataList.clear();
		}
		if (notGroupWrongList != null)
		{
			notGroupWrongList.clear();
		}

		// Also clears the drag, line and wrong-answer state of the current slice and sets those
		// fields to null. This only happens when a controller and a current slice exist.
		if (Main.controller != null)
			if (Main.controller.currentProcedureSlice() != null)
			{
				if (Main.controller.currentProcedureSlice().draggedObjectLocation != null)
				{
					Main.controller.currentProcedureSlice().draggedObjectLocation
							.clear();
					Main.controller.currentProcedureSlice().draggedObjectLocation = null;
				}

				if (Main.controller.currentProcedureSlice().draggedObjectInformation != null)
				{
					Main.controller.currentProcedureSlice().draggedObjectInformation
							.clear();
					Main.controller.currentProcedureSlice().draggedObjectInformation = null;
				}
				if (Main.controller.currentProcedureSlice().drawLineRelativeHashMap != null)
				{
					Main.controller.currentProcedureSlice().drawLineRelativeHashMap
							.clear();
					Main.controller.currentProcedureSlice().drawLineRelativeHashMap = null;
				}
				if (Main.controller.currentProcedureSlice().objectIDListWithWrongAnswer != null)
				{
					Main.controller.currentProcedureSlice().objectIDListWithWrongAnswer
							.clear();
					Main.controller.currentProcedureSlice().objectIDListWithWrongAnswer = null;
				}
			}
	}
}
