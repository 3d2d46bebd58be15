package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Thread.LoginThread;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.WebPage;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class FliperBookCase extends Activity{
	private enum loadingThreadAction {
		/*!< Used for declare the loading thread message's index.*/
		DO_NOTHING, /*!< Index = 0, do nothing.*/
		BUILD_BOOK_CASE, /*!< Index = 1, build book case.*/
		SHOW_PROGRESS_DIALOG, /*!< Index = 2, show progress dialog.*/
		HIDE_PROGRESS_DIALOG, /*!< Index = 3, hide progress dialog.*/
		REBUILD_BOOK_CASE_WITH_KEYWORD, /*!< Index = 4, rebuild book case with keyword.*/
		SET_PROGRESS_DIALOG_MESSAGE, /*!< Index = 5, set progress dialog message.*/
		SET_PROGRESS_DIALOG_TITLE, /*!< Index = 6, set progress dialog title.*/
		START_INITIAL_DETAIL_THREAD, /*!< Index = 7, start intial detail view thread.*/
		INITIAL_BOOK, /*!< Index = 8, add books view.*/
		CLEAN_ALL_BOOK, /*!< Index = 9, clean all books.*/
		REQUEST_FLIPPER_DETAIL_LAYOUT, /*!< Index = 10, request detail layout send to flipper layout.*/
		REBUILD_BOOK_CASE_WITHOUT_KEYWORD /*!< Index = 11, rebuild book case without keyword.*/
	}

	String currentSearchKeyword;
	public static int logoBarHeight = 43;
	public static Hashtable<String, ImgObjPackage> ImgObjDic = new Hashtable<String, ImgObjPackage>();
	
	private TextView CaseTitle;
	public static BookListXml bookList;
	private static String defaultUserID = null;
	private static String defaultPassword = null;
	public Context activity;
	private CommonThread commonThread;
	private ArrayList<BookCaseLayer> Layrlist = new ArrayList<BookCaseLayer>();
	private BlackTextButton btnLogin, bookStore;
	public static FliperBookCase fliperBookCase;
	public RelativeLayout filperbookcase;
	private Bundle offsetDownloadingBundle;
	MaterialView materialView;
	final String DEV = "FliperBookCase";
	
	private int defaultBookCase = 0;
	private int currentCase = 0;
	private int totalCase = 1;
	private int prepareLayer = 7;
	private final int prepareLayerDefault = 7;
	private boolean fliperEnable = false;
	private ViewFlipper flipperDetail;

	private boolean isShowAuthor = true,isShowBookName = true,isShowOutline = true,isShowIntroContent = true;
	
	public ArrayList<BookXmlData> XmlList = new ArrayList<BookXmlData>();
	public ArrayList<BookXmlData> XmlListBack = new ArrayList<BookXmlData>();
	
	private String returnUrl = null;
	
	File RootDirectory;
	
	ProgressDialog pd;
	
	private double ratio = 1.0;
	private int categoryButtonWidth = 48, categoryButtonHeight = 35;
	private int normalButtonWidth = 48, normalButtonHeight = 35;
	private int detailButtonWidth = 47, detailButtonHeight = 35;
	private int closeButtonWidth = 48, closeButtonHeight = 35;
	private float scaledRatio = 1.0f;
	private int leftWidth = 0;
	private int rightWidth = 0;
	public int categoryState = 1;
	private RelativeLayout.LayoutParams logoParams = null;
	private boolean bookMovable = true;
	private boolean bookLongClickable = true;
	private boolean isAllsearch = false;
	private boolean isNewtonCase = false;
	public boolean DefaultShowCreateBookView = false;
	
	public Handler loadingThread = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				buildBookCase();
				if(Config.bookCaseBarVersion.equals("1") && !Config.isExecutiveYuan)
				{
					setCategoryView();
				}
				if(Config.isHamaBook)
					if(GlobalSetting.mgr != null)
						if(bookStore != null)
							bookStore.setEnabled(true);
				if (DefaultShowCreateBookView) {
					if (createBook != null) {
						createBook.onClick(null);
					}
				}
				break;
			case 2:
				Log.d("FliperBookCase","ProgressDialog.show");
				pd.show();
				break;
			case 3:
				Log.d("FliperBookCase","ProgressDialog.hide");
				pd.hide();
				break;
			case 4:
				reBuildBookCase(true, (String) msg.obj);
				if(Config.bookCaseBarVersion.equals("1") && !Config.isExecutiveYuan)
				{
					setCategoryView();
				}
				break;
			case 5:
				pd.setMessage(msg.obj.toString());
				break;
			case 6:
				pd.setTitle(msg.obj.toString());
				break;
			case 7:
				new Thread(initialDetailBooking).start();
				break;
			case 8:
				Log.d("0331","888");
				initialBook();
				break;
			case 9:
				Log.d("0331","999");
				cleanAllBook();
				break;
			case 10:
				if(msg.obj instanceof RelativeLayout){
					flipperDetail.removeAllViews();
					flipperDetail.addView((RelativeLayout)msg.obj);
					flipperDetail.requestLayout();
					Log.d("FliperBookCase","flipperDetail layout attached.");
				}
				break;
			case 11:
				reBuildBookCase(false, "");
				if(Config.bookCaseBarVersion.equals("1") && !Config.isExecutiveYuan)
				{
					setCategoryView();
				}
				break;
			}
		}
	};
	
	private View.OnClickListener bookStoreListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (Config.loginAtBegin && !GlobalSetting.isLogIn) {
				if (defaultUserID != null) {
					GlobalSetting.Account = defaultUserID;
				}
				if (defaultPassword != null) {
					GlobalSetting.PassWord = defaultPassword;
				}
				loginAtBegin(null);
			} else {
				String target;
				if (Config.bookstoreUrl.equals("")) {
					target = Config.HOST_URL + "PhoneWeb/BookBox.aspx";
				} else {
					target = Config.bookstoreUrl;
				}
				GlobalSetting.bookCaseTitleName = Utility.getString(
						"bookStoreMsg", "書店");
				Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx?UserID="
						+ GlobalSetting.Account + "&sPWD="
						+ CipherUtility.getEncodePassword(GlobalSetting.PassWord)
						+ "&ToURL=" + target;
				
				String commString;
				String deviceType = Config.platForm == GlobalSetting.PlatForm.Phone ? "aph" : "apa";
				if (Config.webpageUrl.indexOf("ToURL") != -1) {
					if (Config.webpageUrl.substring(Config.webpageUrl.indexOf("ToURL") + 5).indexOf("?") != -1) {
						commString = "&dv=" + deviceType;
					} else {
						commString = "?dv=" + deviceType;
					}
				} else {
					if (Config.webpageUrl.indexOf("?") != -1){
						commString = "&dv=" + deviceType;
					} else {
						commString = "?dv=" + deviceType;
					}
				}
				
				Config.webpageUrl = Config.webpageUrl + commString;
				
				if (Config.isSinglesignonEnable) {
					if (Config.PackageName.equals("ebook.chiying")) {
						if (!Config.webpageUrl.contains("singlesignon")) {
							Config.webpageUrl = Config.HOST_URL
									+ "singlesignon.aspx?UserID="
									+ GlobalSetting.Account + "&sPWD="
									+ GlobalSetting.PassWord + "&ToURL="
									+ Config.webpageUrl;
						}
					} else {
						if (!Config.webpageUrl.contains("singlesignon")) {
							Config.webpageUrl = Config.HOST_URL
									+ "singlesignon.aspx?UserID="
									+ GlobalSetting.Account + "&sPWD="
									+ CipherUtility.getEncodePassword(GlobalSetting.PassWord)
									+ "&ToURL=" + Config.webpageUrl;
						}
					}
				}
				
				// Remember the position of the book that is still downloading
				if (Config.isEnableOffsetDownload) {
					if ((!Config.isCreateTempDirectoryOnDownloading) && (DownloadQueue.downloadURLQueue != null) && (DownloadQueue.downloadURLQueue.size() > 0)) {
						int downloadingQueuePosition = -1;
						for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
							Thread downloadThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
							if ((downloadThread != null) && (downloadThread instanceof DownLoader.MyDownloadThread)) {
								if (!((DownLoader.MyDownloadThread)downloadThread).isPause()) {
									downloadingQueuePosition = i;
									break;
								}
							}
						}
						if (downloadingQueuePosition >= 0) {
							offsetDownloadingBundle = new Bundle();
							offsetDownloadingBundle.putInt("DownloadingQueuePosition", downloadingQueuePosition);
						}
					}
				}
				
				Intent intent = new Intent();
				intent.setClass(activity, WebPage.class);
				startActivity(intent);
				((Activity) activity).finish();
			}
		}
	};
	
	private View.OnClickListener bookcasePopListener = new View.OnClickListener(){
		public void onClick(View v){
			Log.d("FliperBookCase","finish bookcase.");
			if (Config.isMeetingHub) {
				if (Config.isEnableOffsetDownload) {
					if (!Config.isCreateTempDirectoryOnDownloading) {
						Log.d("FliperBookCase","Detected MeetingHub bookcase, keep downloading queue position.");
						if ((DownloadQueue.downloadURLQueue != null) && (DownloadQueue.downloadURLQueue.size() > 0)) {
							int downloadingQueuePosition = -1;
							for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
								Thread downloadThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
								if ((downloadThread != null) && (downloadThread instanceof DownLoader.MyDownloadThread)) {
									if (!((DownLoader.MyDownloadThread)downloadThread).isPause()) {
										downloadingQueuePosition = i;
										break;
									}
								}
							}
							if (downloadingQueuePosition >= 0) {
								Log.d("FliperBookCase","Downloading queue position is find, position = " + downloadingQueuePosition);
								offsetDownloadingBundle = new Bundle();
								offsetDownloadingBundle.putInt("DownloadingQueuePosition", downloadingQueuePosition);
							}
						}
					}
				}
			}
			commonThread.release();
			((Activity) activity).finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	};
	
	public View.OnClickListener changeConferenceNow = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(GlobalSetting.conferenceBookCaseState == 0){
				GlobalSetting.conferenceBookCaseState = 1;
				Log.d("qqq","show 會中");
				setConferenceView();
				FliperBookCase.this.startFliperBookCaseActivity();
			}
			
		}
	};
	
	public View.OnClickListener changeConferencePre = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(GlobalSetting.conferenceBookCaseState == 1){
				GlobalSetting.conferenceBookCaseState = 0;
				Log.d("qqq","show 會前");
				setConferenceView();
				FliperBookCase.this.startFliperBookCaseActivity();
			}
		}
	};
	
	public View.OnClickListener ChangeCategory = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(categoryState == 0){
				categoryState = 1;
				Log.d("qqq","categoryState=1");
			}else{
				categoryState = 0;
				Log.d("qqq","categoryState=0");
			}
			
			setCategoryView();
		}
	};
	
	View.OnClickListener newBookV2okBtnListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			GlobalSetting.newBookV2.callEditDone();
			GlobalSetting.newBookV2.hide();
			if (materialView == null) {
				materialView = new MaterialView(activity);
				materialView.fliperBookCase = fliperBookCase;
				materialView.initial(Config.ScreenWidth, Config.ScreenHeight);
				filperbookcase.addView(materialView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT)); 
				materialView.bringToFront();
			} else {
				materialView.setVisibility(View.VISIBLE);
				materialView.bringToFront();
			}
		}
	};
	
	public View.OnClickListener createBook = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(Config.isGChina){
				Intent intent = new Intent();
				intent.setClass(activity, FliperBookCase.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("DefaultShowCreateBookView", true);
				intent.putExtras(bundle);
				activity.startActivity(intent);
				((Activity)activity).finish();
			} else if (Config.noBookInfo) {
				if (materialView == null) {
					materialView = new MaterialView(activity);
					materialView.fliperBookCase = fliperBookCase;
					materialView.initial(Config.ScreenWidth, Config.ScreenHeight);
					filperbookcase.addView(materialView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT)); 
					materialView.bringToFront();
				} else {
					materialView.setVisibility(View.VISIBLE);
					materialView.bringToFront();
				}
			} 
			else {
				if (GlobalSetting.newBookV2 == null) {
					GlobalSetting.newBookV2 = new NewBookV2(activity);
					GlobalSetting.newBookV2.setOKListener(newBookV2okBtnListener);
					filperbookcase.addView(GlobalSetting.newBookV2);
					GlobalSetting.newBookV2.setVisibility(View.GONE);
				} else {
					if(GlobalSetting.newBookV2.getParent() != null){
						((ViewGroup)GlobalSetting.newBookV2.getParent()).removeView(GlobalSetting.newBookV2);
						filperbookcase.addView(GlobalSetting.newBookV2);
						GlobalSetting.newBookV2.setOKListener(newBookV2okBtnListener);
					}
				}
				
				GlobalSetting.newBookV2.reset();
				GlobalSetting.newBookV2.show();
			}
		}
	};
	
	public View.OnClickListener updataButtonClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.Updata");
			startActivity(intent);
		}
	};
	
	public View.OnClickListener EnterBookCategory = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(activity,BookCategoryMain.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			activity.startActivity(intent);
			FliperBookCase.ImgObjDic.clear();
			((Activity)activity).finish();
		}
	};
	
	public View.OnClickListener Close = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			FliperBookCase.ImgObjDic.clear();
			((Activity)activity).finish();
		}
	};
	
	public View.OnClickListener assignEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Config.loginAtBegin && !GlobalSetting.isLogIn) {
				if (defaultUserID != null) {
					GlobalSetting.Account = defaultUserID;
				}
				if (defaultPassword != null) {
					GlobalSetting.PassWord = defaultPassword;
				}
				loginAtBegin(null);
			} else {
				String target = Config.HOST_URL + "PhoneWeb/AssignRead.aspx";
				GlobalSetting.bookCaseTitleName = Utility.getString("assignedRead", "指定閱讀");
				Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx?UserID=" + GlobalSetting.Account + "&sPWD="
						+ CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "&ToURL=" + target;

				// The full url carries the encoded password, so only the target is logged
				Log.d("FliperBookCase", "Config.webpageUrl target = " + target);
				Intent intent = new Intent();
				intent.setClass(activity, WebPage.class);
				((Activity) activity).startActivity(intent);
				((Activity) activity).finish();
			}
		}
	};
	
	private Runnable initialDetailBooking = new Runnable(){
		@Override
		public void run() {
			if(isNewtonCase){
				loadingThread.sendEmptyMessage(loadingThreadAction.CLEAN_ALL_BOOK.ordinal());
				if(XmlList!=null){
					Looper.prepare();
					// add reading queue to XmlList
					if (!Config.isCreateTempDirectoryOnDownloading) {
					if (DownloadQueue.downloadURLQueue != null) {
						if (DownloadQueue.downloadURLQueue.size() > 0)
							bookMovable = false;
						for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
							BookXmlData downloadingBook = new BookXmlData();
							SellingCategoryData data = SellingDataOperator.Category
									.getCategoryByCategoryFolderName(
											GlobalSetting.dataOpenHelper,
											DownloadQueue.downloadURLQueue.get(i)
													.getCategoryFolderName());
							SellingCategoryData currentData = SellingDataOperator.Category
									.getCategoryByCategoryID(
											GlobalSetting.dataOpenHelper,
											GlobalSetting.latestSelectedBookCaseCategoryID);
							String currentCategoryFolderName = currentData
									.getFoldName();
							if(Config.isMeetingHub) {
								downloadingBook.FilePath = Config.BaseTargetDirectoryPath + File.separator + GlobalSetting.meetingRoomID + File.separator + currentCategoryFolderName + File.separator + DownloadQueue.downloadURLQueue.get(i).getBookFileName();
							}
							else {
								downloadingBook.FilePath = Config.SDCardRoot + File.separator
										+ Config.RootDirectoryPath.substring(0, Config.RootDirectoryPath.lastIndexOf(File.separator) + 1)
										+ DownloadQueue.downloadURLQueue.get(i)
										.getCategoryFolderName()
										+ File.separator
										+ DownloadQueue.downloadURLQueue.get(i).getBookFileName();
							}
							try {
								downloadingBook.FilePath = URLDecoder.decode(downloadingBook.FilePath, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Log.d("FliperBookCase", "downloading queue current url path = " + DownloadQueue.downloadURLQueue.get(i).getUrlPath());
							Log.d("FliperBookCase", "downloading book path = " + downloadingBook.FilePath);
							Log.d("FliperBookCase", "downloading book category = " + DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName());
							// only books of the current category are added
							if (data.getFoldName().equalsIgnoreCase(
									currentCategoryFolderName)) {
								boolean isContains = false;
								for (BookXmlData rawData : XmlList) {
									if (rawData.FilePath.equalsIgnoreCase(downloadingBook.FilePath)) {
										isContains = true;
										break;
									}
								}
								if(!isContains){
									Log.d("FliperBookCase", "downloadPutFirst = " + Config.downloadPutFirst);
									if(Config.downloadPutFirst)
										XmlList.add(0, downloadingBook);
									else
										XmlList.add(downloadingBook);
								}
							}
						}
					}
					}
					
					RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
					layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					layoutParam.topMargin = logoBarHeight;
					ScrollView scrollview;
					if(currentSearchKeyword == null || currentSearchKeyword.equalsIgnoreCase(""))
						scrollview = initialBookDetail(false, "");
					else
						scrollview = initialBookDetail(true, currentSearchKeyword);
					RelativeLayout tempLayout = new RelativeLayout(activity);
					tempLayout.addView(scrollview, layoutParam);
					for(int i=0;i<XmlList.size();i++){
						BookXmlData data = XmlList.get(i);

						boolean isLoadingDetail = false;
						if(categoryState == 0){
							isLoadingDetail = true;
						}else{
							isLoadingDetail = false;
						}

						if(isLoadingDetail){
							ScrollView sv = (ScrollView)tempLayout.getChildAt(0);
							LinearLayout linearlayout = ((LinearLayout)sv.getChildAt(0));
							for(int x = 0;x < linearlayout.getChildCount(); x++){
								
								SellingCategoryData currentData = SellingDataOperator.Category
										.getCategoryByCategoryID(
												GlobalSetting.dataOpenHelper,
												GlobalSetting.latestSelectedBookCaseCategoryID);
								String currentCategoryFolderName = currentData
										.getFoldName();
								if(linearlayout.getChildAt(x) instanceof BookCaseDetailView){
									if(Config.isCreateTempDirectoryOnDownloading){
										((BookCaseDetailView)linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, null, false);
									} else if(DownloadQueue.downloadURLQueue != null){
										if(Config.downloadPutFirst) {
											if((i<DownloadQueue.downloadURLQueue.size()) && DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1-i).getCategoryFolderName().equalsIgnoreCase(currentCategoryFolderName))
												((BookCaseDetailView)linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1-i).getDownloadThread(), true);
											else
												((BookCaseDetailView)linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, null, false);
										} else {
											if((i>=(XmlList.size()-DownloadQueue.downloadURLQueue.size())) && DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName().equalsIgnoreCase(currentCategoryFolderName))
												((BookCaseDetailView)linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, DownloadQueue.downloadURLQueue.get(i).getDownloadThread(), true);
											else
												((BookCaseDetailView)linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, null, false);
										}
									} else
										((BookCaseDetailView)linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, null, false);
								}
								
							}
						}else{
							Log.d("FliperBookCase","isLoadingDetail = false.");
						}
					}

					Message msg2 = new Message();
					msg2.obj = tempLayout;
					msg2.what = loadingThreadAction.REQUEST_FLIPPER_DETAIL_LAYOUT.ordinal();
					loadingThread.sendMessage(msg2);
					Log.d("FliperBookCase","initialBooking thread end.");
					
					if(pd.isShowing())
						loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
					Looper.loop();
				}
			}
		}
	};
	
	private ArrayList<String> allunZipPath = new ArrayList<String>();
	private final int MUTI_CHOICE_DIALOG = 1;
	private HashMap<Integer,String> df = new HashMap<Integer,String>();
	private ArrayList<String> deleteTargetFilePath = new ArrayList<String>();
	
	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View v, int position,
				long id) {
			Log.d("OnItemSelected","start");
			Config.TargetBookcase = adapterView.getSelectedItem().toString();
			Config.PreviousBookCase = Config.TargetBookcase;
			String path = Config.SDCardRoot+"/"+Config.ModifyRootDirectoryPath+"/"+Config.TargetBookcase+"/booklist.dat";
			if(bookList!=null && bookList.getCategories().equals(Config.TargetBookcase))
			{
				CaseTitle.setText(Config.TargetBookcase);
				CaseTitle.invalidate();
			}
			else{
				bookList = new BookListXml(path);
				CaseTitle.setText(Config.TargetBookcase);
				CaseTitle.invalidate();
				RootDirectory = new File(Config.SDCardRoot + File.separator+ Config.ModifyRootDirectoryPath + File.separator+Config.TargetBookcase+File.separator);
				reFreshAllBook();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};
	
	public View.OnClickListener FileSelector = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			startActivity(intent);
		}
	};
	
	private final int LOGIN_OK = 1;
	private final int LOGIN_CANCEL = 2;
	private final int UPDATE_BUTTON_TEXT = 3;
	private final int UPDATE_BUTTON_TEXT_AND_CLEAN_DATA = 4;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOGIN_OK) {
				if (Config.checkNetworkEnable) {
					if (Utility.isConnectingToNetwork(activity)) {
						GlobalSetting.hasNetwork = true;
					} else {
						GlobalSetting.hasNetwork = false;
						new AlertDialog.Builder(activity).setTitle("錯誤")
								.setMessage("請檢查當前是否已連上網路！")
								.setPositiveButton(Utility.getString("okMsg", "確定"), null).show();
					}
					if (GlobalSetting.hasNetwork) {
						LoginThread login = new LoginThread(activity);
						login.setFliperCaseLoginHandler(handler);
						login.start();
					} else {
						// offline: accept the last account that logged in successfully
						SharedPreferences pref = activity.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
						String lastSuccessAccount = pref.getString("Account", "");
						String lastSuccessPassword = pref.getString("Password", "");
						if (GlobalSetting.Account.equals(lastSuccessAccount)
								&& GlobalSetting.PassWord.equals(lastSuccessPassword)) {
							Log.d("FliperBookCase", "登入成功");
							LoginThread login = new LoginThread(activity);
							login.setFliperCaseLoginHandler(handler);
							Message message = new Message();
							message.what = 1;
							login.handler.sendMessage(message);
						}
					}
				} else {
					LoginThread login = new LoginThread(activity);
					login.setFliperCaseLoginHandler(handler);
					login.start();
				}
			} else if (msg.what == LOGIN_CANCEL) {
				if (Config.errorLoginFinish) {
					((Activity) activity).finish();
				}
			} else if (msg.what == UPDATE_BUTTON_TEXT) {
				if (btnLogin != null) {
					btnLogin.setText(Utility.getString("logout", "登出"));
				}
			} else if (msg.what == UPDATE_BUTTON_TEXT_AND_CLEAN_DATA) {
				if (btnLogin != null) {
					btnLogin.setText(Utility.getString("logout", "登出"));
				}
				if (Config.isDeletePreviousUserBooksAfterLoginEnabled) {
					deleteAllBooks();
					Intent intent = new Intent();
					intent.setClass(activity, FliperBookCase.class);
					((Activity) activity).finish();
					activity.startActivity(intent);
				}
			}
		}
	};
}
