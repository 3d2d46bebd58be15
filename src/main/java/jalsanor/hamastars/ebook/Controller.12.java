package jalsanor.hamastars.ebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.HashMap;
import java.util.List;
import jalsanor.hamastars.ebook.Loader.BookmarkMenuAdapter;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.RandomQuestion.LocalRecordOperation;
import jalsanor.hamastars.ebook.RandomQuestion.MyFavoritePage;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.Web.UpLoader;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * Holds the reading state of one book: the slice list, the current slice and sheet, the play mode,
 * thumbnails and favourites, and the notes upload dialog.
 */
public class Controller { 
	public String Identifier; 
	public List<GeneralProcedureSlice> ProcedureSliceList;
	String DEV = "Controller";
	public LocalRecordOperation localRecordOperation;  
	/**
	 * Slice index chosen for exam interaction in double-page mode; -1 means none.
	 */
	public int InteractSlice = -1;
    public int CurrentSlice = 0;
    public int CurrentSheet = 0;
	public GlobalSetting.NoteSource noteSource;
    public GlobalSetting.PlayState playState;
	public int SheetLeftPageIndex;
	public int SheetRightPageIndex;
	public SingleRowMenuAdapter singleRowMenuAdapter = null; 
	public BookmarkMenuAdapter bookmarkMenuAdapter = null;
	public ButtonController buttonController = null;
	/**
	 * Gallery thumbnails keyed by slice index as a decimal string, e.g. "5" for slice 5.
	 */
	public HashMap<String,View> thumbnailView;
	private int windowWidth;
	CustomEditText accEdit;
	private Context activity;	
	public CustomEditText editor;
	CustomEditText passEdit;
	/**
	 * The mode and state to return to when leaving exam mode; autoExam saves them before switching
	 * and restores them afterwards.
	 */
	public GlobalSetting.PlayState lastPlayState = GlobalSetting.PlayState.stop;
	public GlobalSetting.PlayMode lastPlayMode = Config.initialPlayMode;
	/**
	 * Saved notes per slice, keyed by slice index as a decimal string like thumbnailView.
	 */
	public HashMap<String, List<HashMap<String, Object>>> localSaveHashtable = null;
	public GlobalSetting.PlayMode playMode;
	
	
	/**
	 * In double-page modes the right page is asked only when the left page does not need a
	 * screenshot, so one positive answer is enough.
	 */
	public boolean checkNeedScreenShot() {
	boolean neesScreenShot = false;
	
	if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam){
		// SheetLeftPageIndex and SheetRightPageIndex are read only after sheetToIndex has run for
		// CurrentSheet.
		sheetToIndex(CurrentSheet);			
		// A negative left index means the sheet has no left page, so it is skipped.
		if (SheetLeftPageIndex >= 0){
			GeneralProcedureSlice lSlice = getIndexProcedureSlice(SheetLeftPageIndex);
			neesScreenShot = lSlice.motherboard.checkNeedScreenShot();				
		}
		if (neesScreenShot == false && SheetRightPageIndex <= ProcedureSliceList.size()){
			GeneralProcedureSlice rSlice = getIndexProcedureSlice(SheetRightPageIndex);
			neesScreenShot = rSlice.motherboard.checkNeedScreenShot();				
		}
	}else{
		GeneralProcedureSlice gps = getIndexProcedureSlice(CurrentSlice);
		neesScreenShot = gps.motherboard.checkNeedScreenShot();
	 }
	return neesScreenShot;
	}	
	
	/**
	 * doubleCanExam takes precedence; isAutoSwitchExam is consulted only when it is off. Before
	 * switching to an exam mode, the current mode and state are saved in lastPlayMode and
	 * lastPlayState.
	 */
	public void autoExam() {
		Log.d("autoExam", "has autoExam");
		if (Config.doubleCanExam){
			if (Config.examModify && (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam)){
				int cSheet = sheetCalculate(CurrentSlice);
				// Sheet 0 is skipped and InteractSlice keeps its old value. Sheet n pairs slices
				// 2n-1 and 2n, e.g. sheet 3 holds slices 5 and 6.
				if (cSheet != 0){
					
					// The left page wins when both pages have interaction objects.
					if (getIndexProcedureSlice(cSheet*2-1).getInteractionObjectCount() > 0){
						InteractSlice = cSheet*2-1;
					}
					else if(getIndexProcedureSlice(cSheet*2) != null){
						if (getIndexProcedureSlice(cSheet*2).getInteractionObjectCount() > 0){
							InteractSlice = cSheet*2;
						}
					}
					else{
						InteractSlice = -1;
					}
				}
			}else{
				InteractSlice = -1;
			}
			if (playMode == GlobalSetting.PlayMode.singlePage){
			     if (this.currentProcedureSlice().getInteractionObjectCount() > 0){
			    	 lastPlayMode = playMode;
				     lastPlayState = playState;
			    	 playMode = GlobalSetting.PlayMode.exam;
			    	playState = GlobalSetting.PlayState.play;
				 }
			}else if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam){
				// The left page is checked first; doublePageExam is entered if either page of the
				// sheet has interaction objects.
				if (getIndexProcedureSlice(SheetLeftPageIndex) != null && getIndexProcedureSlice(SheetLeftPageIndex).getInteractionObjectCount() > 0){					
					lastPlayMode = playMode;
					lastPlayState = playState;
					playMode = GlobalSetting.PlayMode.doublePageExam;
					playState = GlobalSetting.PlayState.play;
					}else if (getIndexProcedureSlice(SheetRightPageIndex) != null && getIndexProcedureSlice(SheetRightPageIndex).getInteractionObjectCount() > 0){
						lastPlayMode = playMode;
						lastPlayState = playState;
						playMode = GlobalSetting.PlayMode.doublePageExam;
						playState = GlobalSetting.PlayState.play;}
					else{InteractSlice = -1;}
			}
			
				 
		}else if (Config.isAutoSwitchExam){
			if (Config.examModify && playMode == GlobalSetting.PlayMode.doublePage){
				int cSheet = sheetCalculate(CurrentSlice);
				if (cSheet != 0){
					
					if (getIndexProcedureSlice(cSheet*2-1).getInteractionObjectCount() > 0){
						InteractSlice = cSheet*2-1;
					}
					else if(getIndexProcedureSlice(cSheet*2) != null){
						if (getIndexProcedureSlice(cSheet*2).getInteractionObjectCount() > 0){
							InteractSlice = cSheet*2;
						}
					}
					else{
						InteractSlice = -1;
					}
				}
			}else{
				InteractSlice = -1;
			}
			// Here only the current slice decides. A slice without interaction restores the saved
			// mode when in exam mode; otherwise it just records the current mode and state.
			if (this.currentProcedureSlice().getInteractionObjectCount() > 0){
				Log.d("autoExam", "InteractionObjectCount > 0");
				if (playMode == GlobalSetting.PlayMode.singlePage){
				    	 lastPlayMode = playMode;
					     lastPlayState = playState;
				    	 playMode = GlobalSetting.PlayMode.exam;
				    	playState = GlobalSetting.PlayState.play;
				}else if (playMode == GlobalSetting.PlayMode.doublePage){
				}
			}else{
				if(playMode != GlobalSetting.PlayMode.exam){	
					Log.d("autoExam", "playMode != PlayMode.exam");
			     lastPlayMode = playMode;
			     lastPlayState = playState;}
			    else{
			    	Log.d("autoExam", "else");
			    	playMode = lastPlayMode;
			        playState = lastPlayState;
				  }
		     }
		    }	
	}
	
	/**
	 * Builds the notes upload dialog in code. The file-name row is hidden when the notes file name
	 * equals the account.
	 */
	public void notesUploadDialog(){ 
		LinearLayout view = new LinearLayout(activity);
    	LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(windowWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
    	view.setOrientation(LinearLayout.VERTICAL); 
    	view.setLayoutParams(viewParams);
    	
    	LinearLayout fileNameLinearLayout = new LinearLayout(activity);
    	LinearLayout accountLinearLayout = new LinearLayout(activity);
    	LinearLayout passLinearLayout = new LinearLayout(activity);
    	fileNameLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
    	accountLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
    	passLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
    	
    	TextView fileNameView = new TextView(activity);   
    	fileNameView.setText("  "+(String)Config.StringsDic.get("name")+"  ");
    	fileNameView.setTextSize(20);
    	fileNameView.setSingleLine(true);
    	fileNameView.setEllipsize(TextUtils.TruncateAt.END);
    	fileNameView.setGravity(Gravity.CENTER_VERTICAL);
    	fileNameView.setPadding(5, 5, 5, 5);
        LinearLayout.LayoutParams fileNameLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editor = new CustomEditText(activity);
        editor.setTextSize(15);
        
        // With isControlYuan the name field is not shown but is prefilled with the account, so the
        // non-empty check on upload still passes.
        if (Config.isControlYuan == false){
            fileNameLinearLayout.addView(fileNameView, fileNameLayout);
            fileNameLinearLayout.addView(editor,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }else{
        	editor.setText(GlobalSetting.Account);
        }
        
        TextView accView = new TextView(activity);   
        accView.setText("  "+(String)Config.StringsDic.get("account")+"  ");
        accView.setTextSize(20);
        accView.setSingleLine(true);
        accView.setEllipsize(TextUtils.TruncateAt.END);
        accView.setGravity(Gravity.CENTER_VERTICAL);
        accView.setPadding(5, 5, 5, 5);
        LinearLayout.LayoutParams accParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        accEdit = new CustomEditText(activity);
        accEdit.setTextSize(15);
        accEdit.setPadding(5, 5, 5, 5);
        accEdit.setText(GlobalSetting.Account);
        accountLinearLayout.addView(accView, accParams);
        accountLinearLayout.addView(accEdit,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        TextView passView = new TextView(activity);   
        passView.setText("  "+(String)Config.StringsDic.get("password")+"  ");
        passView.setTextSize(20);
        passView.setSingleLine(true);
        passView.setEllipsize(TextUtils.TruncateAt.END);
        passView.setGravity(Gravity.CENTER_VERTICAL);
        passView.setPadding(5, 5, 5, 5);
        LinearLayout.LayoutParams passLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        passEdit = new CustomEditText(activity);
        passEdit.setTextSize(15);
        passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passEdit.setText(GlobalSetting.PassWord);
        passEdit.setPadding(5, 5, 5, 5);
        passLinearLayout.addView(passView, passLayout);
        passLinearLayout.addView(passEdit,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        if(Config.notesFileNameEqualsAccount == false){
        	view.addView(fileNameLinearLayout);
        }
        view.addView(accountLinearLayout);
        view.addView(passLinearLayout);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
 	    builder.setView(view);
 	   
   	 	builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener() {//取消							
																		@Override
																		public void onClick(DialogInterface dialog,int which) {
																			return;
                                                                                                    }
                                                                    });
   	 	builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {//上傳
			@Override
			public void onClick(DialogInterface dialog,int which) {
				// Uploading needs a non-empty file name unless the account is used as the name.
				// Account and password are written back to GlobalSetting before the upload starts.
				if((editor.getText().toString() != null && editor.getText().toString().equals("") == false)||Config.notesFileNameEqualsAccount){ 
					GlobalSetting.Account = accEdit.getText().toString();
                    GlobalSetting.PassWord = passEdit.getText().toString();
                    UpLoader noteUpload = new UpLoader(activity);
                    noteUpload.setIdentifier(Identifier);
                    noteUpload.setUserEnterName(Config.notesFileNameEqualsAccount ? accEdit.getText().toString() : editor.getText().toString() );
                    noteUpload.uploadNoteFile(noteSource);                    
				}
			return;
         }});
   	 	builder.show();
	}	
	
	//更新android button 大小
	public float AutoCalulateLeftButtonSize(){
		// Shrinks buttons so a column fits the screen height minus the system bar. E.g. 5 buttons
		// of 100 with gap 10 need 540; if 500 is available, the size becomes (500 - 40) / 5 = 92.
		float btnSize = Config.buttonSize;
		int tmpBtnNum = Config.buttonNum;
		
		// Random-question mode shows one button fewer.
		if(GlobalSetting.isRandomQuestion){
			tmpBtnNum = Config.buttonNum - 1;
		}
		
		if ( Config.modifyButtonSize){
			if(Config.buttonColumnNum == 1){
				btnSize = tmpBtnNum*btnSize +(tmpBtnNum -1)*Config.leftButtonGap > Config.ScreenHeight - Config.systemBarHeight?
						       (Config.ScreenHeight- Config.systemBarHeight-(tmpBtnNum -1)*Config.leftButtonGap)/tmpBtnNum:
								   btnSize; 
			}else{
				// "col" is the number of buttons per column, rounded up: 7 buttons in 2 columns
				// give 4.
				int col = tmpBtnNum/Config.buttonColumnNum;
				if(tmpBtnNum % Config.buttonColumnNum  != 0){
					col +=1;
				}
				
				btnSize = (col)*btnSize +(col -1)*Config.leftButtonGap > Config.ScreenHeight- Config.systemBarHeight?
					       (Config.ScreenHeight- Config.systemBarHeight-(col -1)*Config.leftButtonGap)/col:
							   btnSize; 
			}
				
		}
		return btnSize;
	}	
	
	//更新top button大小
	public float AutoCalulateTopButtonSize(){
		// Same as AutoCalulateLeftButtonSize, but fitted to the screen width with topButtonGap and
		// no system bar deduction.
		float btnSize = Config.buttonSize;
		int tmpBtnNum = Config.buttonNum;
		
		if(GlobalSetting.isRandomQuestion){
			tmpBtnNum = Config.buttonNum - 1;
		}
		
		if (Config.modifyButtonSize){

			if(Config.buttonColumnNum == 1){
				btnSize = tmpBtnNum*btnSize +(tmpBtnNum -1)*Config.topButtonGap > Config.ScreenWidth ? 
						        (Config.ScreenWidth -(tmpBtnNum -1)*Config.topButtonGap)/tmpBtnNum  : 
							        btnSize ;
			}else{
				int col = tmpBtnNum/Config.buttonColumnNum;
				if(tmpBtnNum % Config.buttonColumnNum  != 0){
					col +=1;
				}
				
				btnSize = (col)*btnSize +(col -1)*Config.topButtonGap > Config.ScreenWidth ? 
				        (Config.ScreenWidth -(col -1)*Config.topButtonGap)/col  : 
					        btnSize ;
			}
			

		}
		return btnSize;
	}	
	//儲存到自我最愛
	public void saveMyFavoriteQuestion(){
		GeneralProcedureSlice gps = ProcedureSliceList.get(CurrentSlice);
		String Identifier = "";
		// Every interaction group of the current slice is saved by its identifier. A group without
		// "Identifier" reuses the previous group's value, or "" for the first group.
		for(int i=0; i < gps.interactionObjectGroupList.size(); i++){
		HashMap<String,Object> groupDictionary = (HashMap<String,Object>) gps.interactionObjectGroupList.get(i);
		
		if (groupDictionary.containsKey("Name")){
			String Description = (String)groupDictionary.get("Name").toString();
			Log.d(DEV, "saveMyFavoriteQuestion name:" + Description);
		}
		if (groupDictionary.containsKey("Identifier")){
			 Identifier = (String)groupDictionary.get("Identifier").toString();
			Log.d(DEV, "saveMyFavoriteQuestion Identifier:" + Identifier);
		}
		localRecordOperation.saveMyFavoriteQuestionByID(Identifier);
		
		}
		
		//更新圖片
		View favoView = updateThumbnailViewByFavo(CurrentSlice);
		thumbnailView.put(String.valueOf(CurrentSlice),favoView);
		 
		//刷新view
		if (singleRowMenuAdapter != null ){
			singleRowMenuAdapter.notifyDataSetChanged();
		 }
		
		// The traditional Chinese check reads the controller's languageState; the other languages
		// read defaultLanguage. With multi-language on and no match, no toast is shown.
		if(Config.isMultiLanguageEnable == true){
			if (Main.controller.languageState == GlobalSetting.LanguageState.tw){ 
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoTW"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoTH"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoID"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoVI"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoEN"), 25, 1.0);
			}
		}else{
			new ToastMsg(activity, Config.StringsDic.get("addFavorite"), 25, 1.0);
		}
	}
	
	//產生筆記小圖
	public void updateThumbnailViewAll(){	
		Log.d("GalleryImageAdapter", "updateThumbnailViewAll");
		Log.d(DEV, "updateThumbnailViewAll");
		// A slice with a key whose list is null or empty is left unchanged; only a slice with no
		// key has its hint removed.
		for (int i=0; i<ProcedureSliceList.size(); i++){
			//檢查是否有筆記
		if (localSaveHashtable.containsKey( ""+i )){
		List<HashMap<String, Object>> list = localSaveHashtable.get("" + i);
		if(list != null){
	       if (list.size() > 0){ 
		       updateThumbnailViewByNote(i, true);
	      }	    
		}
		}
		else{
			updateThumbnailViewByNote(i, false);	
		}
		}
	}
	
	/**
	 * The parameter shadows the CurrentSlice field. This does nothing when gallery hints are off,
	 * the index is negative, or the slice has no thumbnail.
	 */
	public void updateThumbnailViewByNote(int CurrentSlice,boolean hasNotes){
		if(Config.notesGalleryHintEnable){
		Log.d(DEV, CurrentSlice + " " + hasNotes);
		if (CurrentSlice >= 0){//index防呆
		 View tempView = thumbnailView.get(String.valueOf(CurrentSlice));
		 if (tempView == null){
			 Log.d(DEV, "return");
			 return;
		 }
		 if(hasNotes){
			// The hint is identified by the tag "NotesHint" so it is added at most once per
			// thumbnail.
			boolean alreadlyHas = false;
			ViewGroup v = ((ViewGroup) tempView);
		    for (int i=0 ; i < v.getChildCount() ; i++){
		      if(v.getChildAt(i).getTag() != null && v.getChildAt(i).getTag().equals("NotesHint")){alreadlyHas = true;}		      
		    }
		    if(alreadlyHas == false){
			ImageView NoteHint = new ImageView(activity);
			NoteHint.setTag("NotesHint");	
			NoteHint.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("gallerynote.png")));
		    RelativeLayout.LayoutParams clickParams = new RelativeLayout.LayoutParams(36,32);
		    // Places the 36-pixel icon 50 pixels from the right edge: a 300-wide thumbnail gives
		    // leftMargin 214. The layout width is used when the view has not been measured yet.
		    if(v.getWidth() != 0){clickParams.leftMargin = v.getWidth() - 36 - 50;
		    }else if(v.getLayoutParams().width != 0){
		    	clickParams.leftMargin = v.getLayoutParams().width - 36 - 50;
		    }
			v.addView(NoteHint,clickParams);
		    }
		 }else{
			 ViewGroup v = ((ViewGroup) tempView);
			 for (int i=0 ; i < v.getChildCount() ; i++){
			      if(v.getChildAt(i).getTag() != null && v.getChildAt(i).getTag().equals("NotesHint")){
			    	  v.removeViewAt(i);
			      }		      
			    }
		 }
		 thumbnailView.put(String.valueOf(CurrentSlice),tempView);
		 if (singleRowMenuAdapter != null ){
		 singleRowMenuAdapter.notifyDataSetChanged();
		 }
		 // The bookmark list is refreshed only when the bookmark button exists.
		 if(buttonController.bookmarkImageButton != null){
				 if(bookmarkMenuAdapter != null){
					 bookmarkMenuAdapter.notifyDataSetChanged(); 
		         }
			}
		}
		}
	}
	/**
	 * The thumbnail must be a RelativeLayout. The star goes at the top-left corner (12, 11), and
	 * the same view is returned to the caller.
	 */
	public View updateThumbnailViewByFavo(int CurrentSlice){	
		 View tempView = (View) thumbnailView.get(String.valueOf(CurrentSlice));
		 RelativeLayout.LayoutParams alreadyClickParams = new RelativeLayout.LayoutParams(37,37 );
		 alreadyClickParams.leftMargin = 12;
		 alreadyClickParams.topMargin = 11;
		 ImageView favoimage = new ImageView(activity);
		 favoimage.setLayoutParams(alreadyClickParams);
		 favoimage.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("favostar.png")));
		 ((RelativeLayout) tempView).addView(favoimage);
		 return tempView;
	}	
	/**
	 * Marks the current slice's thumbnail as done at (15, 66); slices without a thumbnail are
	 * ignored.
	 */
	public void updateThumbnailViewByClick(){
		 View tempView = (View) thumbnailView.get(String.valueOf(CurrentSlice));
		 if(tempView == null){return;}
		 RelativeLayout.LayoutParams alreadyClickParams = new RelativeLayout.LayoutParams(33,33 );
		 alreadyClickParams.leftMargin = 15;
		 alreadyClickParams.topMargin = 66;
		 ImageView clickimage = new ImageView(activity);
		 clickimage.setLayoutParams(alreadyClickParams);
		 clickimage.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("alreadydone.png")));
		 ((RelativeLayout) tempView).addView(clickimage);
		 thumbnailView.put(String.valueOf(CurrentSlice),tempView);
		 singleRowMenuAdapter.notifyDataSetChanged();
	}
	//刪除自我收藏最愛
	public void removeMyFavoriteQuestion(){
		GeneralProcedureSlice gps = ProcedureSliceList.get(CurrentSlice);
		String Identifier = "";
		// Removes every interaction group of the current slice by identifier, with the same
		// carry-over of "Identifier" as when saving.
		for(int i=0; i < gps.interactionObjectGroupList.size(); i++){
		HashMap<String,Object> groupDictionary = (HashMap<String,Object>) gps.interactionObjectGroupList.get(i);
		
		if (groupDictionary.containsKey("Identifier")){
			 Identifier = (String)groupDictionary.get("Identifier").toString();
		}
		localRecordOperation.removeMyFavoriteQuestionByID(Identifier);
		}
		
		if(Config.isMultiLanguageEnable == true){
			if (Main.controller.languageState == GlobalSetting.LanguageState.tw){ 
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoTW"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoTH"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoID"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoVI"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoEN"), 25, 1.0);
			}
		}else{
			new ToastMsg(activity, Config.StringsDic.get("deleteFavorite"), 25, 1.0);
		}
		
		//刷新viewFilper
       MyFavoritePage favo = (MyFavoritePage) RandomQuestionMain.viewFlipper.getChildAt(2);
       favo.updatePage();
	}	
	}
