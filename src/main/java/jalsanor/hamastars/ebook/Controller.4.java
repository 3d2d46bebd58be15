package jalsanor.hamastars.ebook;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ViewFlipper;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveInputRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.MouseDragDropProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;

/**
 * Drives page turning for the book. It keeps the current page index, moves it in single-page or
 * double-page steps, records the state of interactive objects on the page being left, and starts
 * the matching turn effect or flipper animation.
 */
public class Controller {
	String DEV = "Controller";
	private Context activity;
	public int CurrentSlice = 0;		//初始被開啟的PageIndex	,Page可代表「左邊頁面」或「單一頁面」，視PlayMode而定。
	public int CurrentSheet = 0;
	public int SliceCount;
	/**
	 * Read by the swipe checks below, which treat an index outside ProcedureSliceList as a page
	 * with no swipe restriction.
	 */
	public int SheetLeftPageIndex;		//雙頁情況下，記錄左頁的PageIndex。
	public int SheetRightPageIndex;		//雙頁情況下，記錄右頁的PageIndex。
	public boolean videoFullscreenMode = false; 	//全螢幕播放模式時，禁止頁面切換
	public GlobalSetting.PlayState playState;
	public PageTurnEffrect pageTurnEffrect;
	public MotherBoardContainer motherBoardContainer;
	public GlobalSetting.PlayMode playMode;
	public List<GeneralProcedureSlice> ProcedureSliceList;
	Animation.AnimationListener ViewFlipperListener;

	/**
	 * Maps a requested page to a turn or a jump. In doublePage mode, a request for either page of
	 * the next sheet counts as "next". Example with SliceCount 10 and CurrentSlice 1: the next
	 * sheet is 3/4, so targets 3 or 4 call nextPage() and anything else jumps.
	 */
	public void nextPage(int targetPage){
		if(CurrentSlice+1 < SliceCount){
			//若撥放模式為雙頁模式，且targetPage 與 CurrentSlice 對應到同一頁，則視為使用者要求「下一頁」。
			if(playMode == GlobalSetting.PlayMode.doublePage){
				int CurrentSliceTemp = CurrentSlice;
				// Near the end only one page is left, so the step is 1. Example: SliceCount 10 and
				// CurrentSlice 8 give 9, pairing 9 with 10, which is past the last index.
				if(CurrentSliceTemp+2 >= SliceCount){
					CurrentSliceTemp += 1;
				}else{
					CurrentSliceTemp += 2;	//雙頁面時要+2，否則會兩次都落在同一頁面。
				}
				int leftPageIndex = 0;
				int rightPageIndex = 0;
				// Sheets pair an odd left index with the following even right index. Index 0 pairs
				// with -1, so page 0 stands alone.
				if((CurrentSliceTemp)%2==0){
					leftPageIndex = CurrentSliceTemp - 1;
					rightPageIndex = CurrentSliceTemp;
				}else{
					leftPageIndex = CurrentSliceTemp;
					rightPageIndex = CurrentSliceTemp + 1;
				}
				if( targetPage == leftPageIndex || targetPage == rightPageIndex ){
					nextPage();
					return;
				}else{
					jumpPage(targetPage);
					return;
				}		
			}
			
			// Only doublePage takes the pair path above. Every other mode, doublePageExam
			// included, treats only CurrentSlice + 1 as "next".
			if( targetPage != CurrentSlice + 1 ){
				jumpPage(targetPage);
				return;			
			}			
			nextPage();
					
		}else{
			// Already on the last page: asking for it again goes through nextPage(), which shows
			// the last-page toast.
			if( targetPage != SliceCount - 1 ){
				jumpPage(targetPage);
				return;				
			}			
			nextPage();
		}
	}
	
	//依各段落是否允許滑動換頁，決定是否進行下一頁。
	public void nextPageWithCustomBehavior(){
		GeneralProcedureSlice leftPage,rightPage;
		boolean leftEnableNextPage, rightEnableNextPage;
		//雙頁閱覽及雙頁考試共用模式，評量範圍為兩頁。
		if(Config.initialPlayMode == GlobalSetting.PlayMode.doublePage || Config.initialPlayMode == GlobalSetting.PlayMode.doublePageExam){
			if(SheetLeftPageIndex>=0 && SheetLeftPageIndex < ProcedureSliceList.size()){
				leftPage = ProcedureSliceList.get(SheetLeftPageIndex);
			}else{
				leftPage = null;
			}

			if(SheetRightPageIndex>=0 && SheetRightPageIndex < ProcedureSliceList.size()){
				rightPage = ProcedureSliceList.get(SheetRightPageIndex);
			}else{
				rightPage = null;
			}
			
			if(leftPage!=null && leftPage.SwipeToNextSliceEnable == false){
				leftEnableNextPage = false;
			}else{
				leftEnableNextPage = true;
			}

			if(rightPage!=null && rightPage.SwipeToNextSliceEnable == false){
				rightEnableNextPage = false;
			}else{
				rightEnableNextPage = true;
			}
			
			//兩頁都可以翻才換頁。
			if(leftEnableNextPage && rightEnableNextPage){
				nextPage();		//CurrentSlice會在這裡面增加。
			}else{
				Log.d(DEV,"Disable to next page on double page mode.");
			}
		}else{
			// Indexes ProcedureSliceList directly, so CurrentSlice must be within the list here.
			if( ProcedureSliceList.get(CurrentSlice).SwipeToNextSliceEnable == true ){
				nextPage();		//CurrentSlice會在這裡面增加
			}else{
				Log.d(DEV,"Disable to next page on single page mode.");
			}
		}
		
	}

	public void nextPage(){
		Log.d(DEV,"nextPage "+CurrentSlice);
		// Ignored during fullscreen video and while a turn effect is still flipping, so a second
		// swipe cannot start another turn mid-animation.
		if(videoFullscreenMode){
			return;
		}else if(Config.showPageTurnEffect && pageTurnEffrect.isFliping()==true){
			return;
		}

		if(Main.TurnPageEnable)
		{
			Log.d("play",(CurrentSlice+1)+" vs   SliceCount = "+ SliceCount);
			if(CurrentSlice+1 < SliceCount){
				// Must run before CurrentSlice changes: the upload and the recorded state belong
				// to the page being left, and the state is stored under the CurrentSlice key.
				upLoadBooksLeaveTinCan();
				if(GroupExamHandle.isExamReviseMode() == false)	recordCurrentPageInteractionObjectStatus();

				if(Config.turnPageKeepScaleEnable == false) motherBoardContainer.reStore();
				else Main.ScrollView.moveToLeft_Top();

				if( playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam ){	//雙頁模式			
					// On the last pair only one page remains, so the step is 1 and one page is
					// reported. Otherwise both newly shown pages are reported. Forward turns pass
					// 1 and backward turns pass 2.
					if(CurrentSlice+2 >= SliceCount){
						CurrentSlice++;
						upLoadBooksReadTinCan(1, CurrentSlice);
					}else{
						CurrentSlice += 2;
						upLoadBooksReadTinCan(1, CurrentSlice-1);
						upLoadBooksReadTinCan(1, CurrentSlice);
					}


					if( Config.doubleCanExam){
						// With doubleCanExam an even result is pulled back to the odd left index.
						// Example: going from 0 by 2 gives 2, which becomes 1.
						if( CurrentSlice % 2 == 0 )	CurrentSlice--;	//考試模式只顯示左邊頁面        
						if( CurrentSlice < 0 ) CurrentSlice = 0;	//例外狀況，避免index為負。
					}
					// Broadcasts only after the index has moved, so listeners receive the new
					// page. This device must be the sync sender or observable.
					if(Config.screenSynchronousEnable
							&&
							(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender
									||
									GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) ){
						sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageNextPage, String.valueOf(CurrentSlice));
					}

					Log.d("play","Page CurrentSlice = "+CurrentSlice+"  SliceCount = "+SliceCount);
					// The turn effect runs only at scale 1. Zoomed views fall through to the plain
					// or ViewFlipper change.
					if(Config.showPageTurnEffect == true && motherBoardContainer.getScaleRatio()==1){
						if(Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft){
							onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.rightToLeft);
						}else{
							onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.leftToRight);
						}
					}
					//翻頁效果
					else{
						// The index has already moved, but the sheet number did not change, so
						// only the last-page toast is shown and no redraw happens.
						if(CurrentSheet == sheetCalculate(CurrentSlice)){ //最後一頁
							new ToastMsg(activity, Config.StringsDic.get("lastPageAlert"));
						}else if( Config.PageTurnEffectSmooth){ //書頁翻轉效果
							onPageIndexChange();
							((ViewFlipper)motherBoardContainer).setOutAnimation(outToLeftAnimation(450));
							((ViewFlipper)motherBoardContainer).setInAnimation(inFromRightAnimation(450));
							((ViewFlipper)motherBoardContainer).showNext();
						}else{
							onPageIndexChange();
						}
					}
				}else{			//單頁模式
					CurrentSlice++;
					if(Config.screenSynchronousEnable
							&&
							(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender
									||
									GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) ){
						sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageNextPage, String.valueOf(CurrentSlice));
					}
					if(Config.showPageTurnEffect == true && motherBoardContainer.getScaleRatio()==1){
						Log.d("play","Config.showPageTurnEffect");
						if(Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft){
							onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.rightToLeft);
							Log.d("play","PageTurnSide.rightToLeft  CurrentSlice = "+CurrentSlice);
						}else{
							onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.leftToRight);
						}
					}else if( Config.PageTurnEffectSmooth ){
						onPageIndexChange();
						((ViewFlipper)motherBoardContainer).setOutAnimation(outToLeftAnimation(450));
						((ViewFlipper)motherBoardContainer).setInAnimation(inFromRightAnimation(450));
						((ViewFlipper)motherBoardContainer).getInAnimation().setAnimationListener(ViewFlipperListener);
						((ViewFlipper)motherBoardContainer).showNext();
					}else{
						onPageIndexChange();
					}
					// In single-page mode the read upload comes after the view change. In
					// double-page mode it comes before the broadcast.
					upLoadBooksReadTinCan(1, CurrentSlice);
				}
			}else{
				if( playState != GlobalSetting.PlayState.play ){
					Log.d(DEV,"CurrentSlice="+CurrentSlice);
				}
				new ToastMsg(activity, Config.StringsDic.get("lastPageAlert"));
			} 
		}
	}
	
	/**
	 * Mirror of nextPage(int). Example: CurrentSlice 5 gives the previous sheet 3/4. CurrentSlice
	 * 1 steps back only 1, to 0, which pairs with -1.
	 */
	public void prevPage(int targetPage){
		if(CurrentSlice - 1 >= 0){
			//若撥放模式為雙頁模式，且targetPage 與 CurrentSlice 對應到同一頁，則視為使用者要求「上一頁」。
			if(playMode == GlobalSetting.PlayMode.doublePage){
				int CurrentSliceTemp = CurrentSlice;
				if(CurrentSliceTemp-2 < 0){
					CurrentSliceTemp -= 1;
				}else{
					CurrentSliceTemp -= 2;	//雙頁面時要-2，否則會兩次都落在同一頁面。
				}
				int leftPageIndex = 0;
				int rightPageIndex = 0;
				if((CurrentSliceTemp)%2==0){
					leftPageIndex = CurrentSliceTemp - 1;
					rightPageIndex = CurrentSliceTemp;
				}else{
					leftPageIndex = CurrentSliceTemp;
					rightPageIndex = CurrentSliceTemp + 1;
				}
				if( targetPage == leftPageIndex || targetPage == rightPageIndex ){
					prevPage();	//CurrentSlice會在這裡面減少
					return;							
				}else{
					jumpPage(targetPage);
					return;
				}		
			}

			if( targetPage != CurrentSlice - 1 ){
				jumpPage(targetPage);
				return;			
			}			
			prevPage();
					
		}else{
			// On page 0 a request for page 0 does nothing and shows no first-page toast. Any other
			// target jumps.
			if( targetPage != 0 ){
				jumpPage(targetPage);
				return;				
			}						
		}
	}

	//依各段落是否允許滑動換頁，決定是否進行上一頁。
	public void prevPageWithCustomBehavior(){
		GeneralProcedureSlice leftPage,rightPage;
		boolean leftEnableNextPage, rightEnableNextPage;
		//雙頁閱覽及雙頁考試共用模式，評量範圍為兩頁。
		if(Config.initialPlayMode == GlobalSetting.PlayMode.doublePage || Config.initialPlayMode == GlobalSetting.PlayMode.doublePageExam){
			if(SheetLeftPageIndex>=0 && SheetLeftPageIndex < ProcedureSliceList.size()){
				leftPage = ProcedureSliceList.get(SheetLeftPageIndex);		
			}else{
				leftPage = null;
			}

			if(SheetRightPageIndex>=0 && SheetRightPageIndex < ProcedureSliceList.size()){
				rightPage = ProcedureSliceList.get(SheetRightPageIndex);		
			}else{
				rightPage = null;
			}
			
			if(leftPage!=null && leftPage.SwipeToPrevSliceEnable == false){
				leftEnableNextPage = false;
			}else{
				leftEnableNextPage = true;
			}

			if(rightPage!=null && rightPage.SwipeToPrevSliceEnable == false){
				rightEnableNextPage = false;
			}else{
				rightEnableNextPage = true;
			}
			
			//兩頁都可以翻才換頁。
			if(leftEnableNextPage && rightEnableNextPage){
				prevPage();		//CurrentSlice會在這裡面減少。
			}else{
				Log.d(DEV,"Disable to previous page on double page mode.");
			}
		}else{
			if( currentProcedureSlice().SwipeToPrevSliceEnable == true ){
				prevPage();		//CurrentSlice會在這裡面減少
			}else{
				Log.d(DEV,"Disable to previous page on single page mode.");
			}
		}
		
	}
	
	public void prevPage(){
		if(videoFullscreenMode){
			return;
		}else if(Config.showPageTurnEffect && pageTurnEffrect.isFliping()==true){
			return;
		}

		if(Main.TurnPageEnable)
		{
			if(CurrentSlice-1 >= 0 ){
				upLoadBooksLeaveTinCan();
				if(GroupExamHandle.isExamReviseMode() == false)	recordCurrentPageInteractionObjectStatus();

				// Unlike nextPage(), keeping the scale does not scroll the view back to the top
				// left here.
				if(Config.turnPageKeepScaleEnable == false) motherBoardContainer.reStore();

				if( playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam ){	//雙頁模式
					
					// No doubleCanExam adjustment is made on backward turns.
					if(CurrentSlice-2 < 0){
						CurrentSlice--;	
						upLoadBooksReadTinCan(2, CurrentSlice);
					}else{
						CurrentSlice -= 2;
						upLoadBooksReadTinCan(2, CurrentSlice);
						upLoadBooksReadTinCan(2, CurrentSlice+1);
					}
					
					if(Config.screenSynchronousEnable
							&&
							(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender
									||
									GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) ){
						sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessagePrevPage, String.valueOf(CurrentSlice));
					}

					if(Config.showPageTurnEffect == true && motherBoardContainer.getScaleRatio()==1){
						if(Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft){
							onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.leftToRight);
						}else{
							onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.rightToLeft);
						}
					}else{
						if(CurrentSheet == sheetCalculate(CurrentSlice)){ //第一頁
							// Falls back to a built-in text when StringsDic has no firstPageAlert
							// entry.
							new ToastMsg(activity, Config.StringsDic.containsKey("firstPageAlert") ? Config.StringsDic.get("firstPageAlert") : "此頁為第一頁");
						} else if( Config.PageTurnEffectSmooth ){
							onPageIndexChange();
							((ViewFlipper)motherBoardContainer).setOutAnimation(outToRightAnimation(450));
							((ViewFlipper)motherBoardContainer).setInAnimation(inFromLeftAnimation(450));
							((ViewFlipper)motherBoardContainer).showNext();
						}else{
							onPageIndexChange();
						}
					}
				}else{	//單頁模式
					CurrentSlice--;
					if(Config.screenSynchronousEnable
							&&
							(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender
									||
									GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) ){
						sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessagePrevPage, String.valueOf(CurrentSlice));
					}
					if(Config.showPageTurnEffect == true && motherBoardContainer.getScaleRatio()==1){
						if(Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft){
							onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.leftToRight);
						}else{
							onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.rightToLeft);
						}
					}else if( Config.PageTurnEffectSmooth ){
						onPageIndexChange();
						((ViewFlipper)motherBoardContainer).setOutAnimation(outToRightAnimation(450));
						((ViewFlipper)motherBoardContainer).setInAnimation(inFromLeftAnimation(450));
						((ViewFlipper)motherBoardContainer).getInAnimation().setAnimationListener(ViewFlipperListener);
						((ViewFlipper)motherBoardContainer).showPrevious();
					} else{
						onPageIndexChange();
					}	
					upLoadBooksReadTinCan(2, CurrentSlice);
				}
			}else{
				new ToastMsg(activity, Config.StringsDic.containsKey("firstPageAlert") ? Config.StringsDic.get("firstPageAlert") : "此頁為第一頁");
			}
		}
		
	}
	
	/**
	 * Builds the state map for the page at CurrentSlice and stores it in GroupExamHandle under
	 * that index as a string. Callers invoke it before changing CurrentSlice.
	 */
	void recordCurrentPageInteractionObjectStatus(){
		HashMap<String, Object> recordedInteractionObjectStateList = new HashMap<>();
		if(currentProcedureSlice().FormatterType.equals( "Hamastar.Project.MouseDragDropProcedureSliceFormatter" ) ){	//導線作答或互動移動圖片作答，把最新資料即時儲存
			// The copy is taken first, so the stored connector map survives the clear on the next
			// line.
			HashMap<String, String> drawLineRelativeHashMap = new HashMap<String, String>( ProcedureSliceList.get(CurrentSlice).drawLineRelativeHashMap );
			recordedInteractionObjectStateList.put("connectorList", drawLineRelativeHashMap);

			ProcedureSliceList.get(CurrentSlice).drawLineRelativeHashMap.clear();	//紀錄完連線資訊就可以清除


			//記錄互動物件的即時位置
			if( ((MouseDragDropProcedureSlice)ProcedureSliceList.get(CurrentSlice)).hasInteractiveTouchRectangleObjectWithPicture() ){
				// Merges the live drag positions into draggedObjectLocation, skipping null values.
				// That map is stored as is, not copied.
				HashMap<String, String> draggedObjectInformation = ProcedureSliceList.get(CurrentSlice).draggedObjectInformation;
				Iterator<String> tempIterator = draggedObjectInformation.keySet().iterator();
				while( tempIterator.hasNext() ){
					String tempImageIdentifier = tempIterator.next();
					String imageObjectLocationData = draggedObjectInformation.get(tempImageIdentifier);
					if( imageObjectLocationData != null )	ProcedureSliceList.get(CurrentSlice).draggedObjectLocation.put(tempImageIdentifier, imageObjectLocationData  );
				}

				recordedInteractionObjectStateList.put("movingPictureLocationList", ProcedureSliceList.get(CurrentSlice).draggedObjectLocation);
			}



		}

		if(currentProcedureSlice().FormatterType.equals( "Hamastar.Project.InteractiveProcedureSliceFormatter" ) ){	//互動填空答案記錄
			recordedInteractionObjectStateList.put("InputAnswer", ProcedureSliceList.get(CurrentSlice).userAnswer);
		}


		if(currentProcedureSlice().interactionObjectList != null){
			for(int i=0; i<currentProcedureSlice().interactionObjectList.size(); i++){
				// Object identifiers share this map with the fixed keys "connectorList",
				// "movingPictureLocationList" and "InputAnswer". An identifier equal to one of
				// them overwrites that entry.
				InteractionObject temp = currentProcedureSlice().interactionObjectList.get(i);
				if(temp.getCorrect()){
					recordedInteractionObjectStateList.put(temp.getIdentifier(), true);
				}else{
					recordedInteractionObjectStateList.put(temp.getIdentifier(), false);
				}

			}

			for(int i=0; i<currentProcedureSlice().interactionObjectList.size(); i++){
				InteractionObject temp = currentProcedureSlice().interactionObjectList.get(i);
				if(temp instanceof InteractionObject){
					// For drag-drop pages only connector objects count. Other objects on such a
					// page leave notGroupWrongList unchanged.
					if(currentProcedureSlice() instanceof MouseDragDropProcedureSlice){
						if(temp instanceof ConnectorObject){	//此處為連接節點
							// The first wrong object replaces the page's entry with its
							// Description and stops the scan. A correct one writes "Correct" only
							// when no entry exists, so an entry already written by an earlier call
							// is kept.
							if( !temp.getCorrect() ){	//(有錯誤)
								if(GroupExamHandle.notGroupWrongList.containsKey(""+CurrentSlice)){
									GroupExamHandle.notGroupWrongList.remove(""+CurrentSlice);
								}
								GroupExamHandle.notGroupWrongList.put(""+CurrentSlice, currentProcedureSlice().Description);	//(錯誤頁面加進去)
								break;
							}else{	//(正確)
								if(!GroupExamHandle.notGroupWrongList.containsKey(""+CurrentSlice)){
									GroupExamHandle.notGroupWrongList.put(""+CurrentSlice, "Correct");	//(代表目前沒有錯誤)
								}
							}
						}
					}else if(temp instanceof InteractiveTouchRectangleObject || temp instanceof InteractiveInputRectangleObject){//此處為互動/填空物件
						if( !temp.getCorrect() ){	//(有錯誤)
							if(GroupExamHandle.notGroupWrongList.containsKey(""+CurrentSlice)){
								GroupExamHandle.notGroupWrongList.remove(""+CurrentSlice);
							}
							GroupExamHandle.notGroupWrongList.put(""+CurrentSlice, currentProcedureSlice().Description);	//(錯誤頁面加進去)
							break;
						}else{	//(正確)
							if(!GroupExamHandle.notGroupWrongList.containsKey(""+CurrentSlice)){
								GroupExamHandle.notGroupWrongList.put(""+CurrentSlice, "Correct");	//(代表目前沒有錯誤)
							}
						}
					}else {	//此處為其他會有得分與否的物件
						if(temp.getCorrect()){
							if(GroupExamHandle.notGroupWrongList.containsKey(""+CurrentSlice)){
								GroupExamHandle.notGroupWrongList.remove(""+CurrentSlice);
							}
							GroupExamHandle.notGroupWrongList.put(""+CurrentSlice, currentProcedureSlice().Description);
							break;
						}else{
							if(!GroupExamHandle.notGroupWrongList.containsKey(""+CurrentSlice)){
								GroupExamHandle.notGroupWrongList.put(""+CurrentSlice, "Correct");
							}
						}
					}
				}
			}			
		}

		HashMap<String, HashMap> allProcduresliceInteractionObjectList = GroupExamHandle.getAllProcduresliceInteractionObjectList();
		// The page's previous entry is replaced by this call's map.
		if(allProcduresliceInteractionObjectList.containsKey(""+CurrentSlice)){
			allProcduresliceInteractionObjectList.remove(""+CurrentSlice);
			allProcduresliceInteractionObjectList.put(""+CurrentSlice, recordedInteractionObjectStateList);
		}else{
			allProcduresliceInteractionObjectList.put(""+CurrentSlice, recordedInteractionObjectStateList);
		}
	}

	public MotherBoard loadPage(int index,Handler loadBackgroundFinishHandler){
		GeneralProcedureSlice generalProcedureSlice = ProcedureSliceList.get(index);
		generalProcedureSlice.loadBackgroundFinishHandler = loadBackgroundFinishHandler;					
		generalProcedureSlice.initial(index);
	
		return generalProcedureSlice.motherboard;
	}
	
	public MotherBoard loadPage(int index){
		GeneralProcedureSlice generalProcedureSlice = ProcedureSliceList.get(index);
		// Cleared so that a handler left by an earlier loadPage(index, handler) call on this slice
		// is not kept.
		generalProcedureSlice.loadBackgroundFinishHandler = null;					
		generalProcedureSlice.initial(index);
	
		return generalProcedureSlice.motherboard;
	}
	
	public MotherBoard loadPageWithoutWBObj(int index){	//初始頁面，但不初始白板物件
		GeneralProcedureSlice generalProcedureSlice = ProcedureSliceList.get(index);
			
		generalProcedureSlice.loadBackgroundFinishHandler = null;					
		
		generalProcedureSlice.initialWithoutWBObj(index);
	
		return generalProcedureSlice.motherboard;
	}
	
	public void loadPageWBObj(int index){	//只初始頁面的白板物件
		GeneralProcedureSlice generalProcedureSlice = ProcedureSliceList.get(index);
		generalProcedureSlice.loadBackgroundFinishHandler = null;					
		
		generalProcedureSlice.initialWhiteboardObject();
	}
}
