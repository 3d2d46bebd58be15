/*
 * Creates the reader's overlay views at startup. It attaches them to the shared root layout
 * Main.mainLayout and stores each in a field of Main.controller or its teachingCloudController,
 * where other code reaches it. initialAll first adds the empty container layouts, then builds the
 * feature views in a fixed order. Most feature views are built only when their toolbar button
 * exists or a Config, GlobalSetting or GroupExamHandle flag is set, and are not assigned here
 * otherwise. setContext must run before any initial call, since every view constructor receives
 * that context; the public replace methods rebuild layout params for views already created.
 */
package jalsanor.hamastars.ebook;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.facebook.Session;

import jalsanor.hamastars.ebook.GroupQuestion.CountingDownLayout;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownMinLayout;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedMinView;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedView;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.GroupQuestion.ShowExamResultView;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.NoteManagement.NoteListView;
import jalsanor.hamastars.ebook.NoteManagement.SaveNewNoteView;
import jalsanor.hamastars.ebook.Record.WrongQuestionMinView;
import jalsanor.hamastars.ebook.Record.WrongQuestionView;
import jalsanor.hamastars.ebook.SocialShare.InputSharedMessageLayout;
import jalsanor.hamastars.ebook.SocialShare.ScreenshotChoiceLayout;
import jalsanor.hamastars.ebook.SocialShare.SocialShareChoiceView;
import jalsanor.hamastars.ebook.SocialShare.SubScreenshotConfirmLayout;
import jalsanor.hamastars.ebook.SubTitle.SubtitleView;
import jalsanor.hamastars.ebook.TeachingCloud.View.ObserveStudentAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.QuestionBaseChoiceView;
import jalsanor.hamastars.ebook.TeachingCloud.View.QuestionTypesView;
import jalsanor.hamastars.ebook.TeachingCloud.View.SetAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.ShortTextAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.StartAnswerConfirmView;
import jalsanor.hamastars.ebook.TeachingCloud.View.StudentAnswerStateView;
import jalsanor.hamastars.ebook.ToolBar.SubToolBarView;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchChangeKeyDialogView;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchDialogView;
import jalsanor.hamastars.ebook.Youtube.YoutubeUploadInputView;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.CloudmaterialView;
import jalsanor.hamastars.ebook.view.EditBoard;
import jalsanor.hamastars.ebook.view.GalleryContainerView;
import jalsanor.hamastars.ebook.view.HelpView;
import jalsanor.hamastars.ebook.view.LayerChangeView;
import jalsanor.hamastars.ebook.view.LoginView;
import jalsanor.hamastars.ebook.view.MusicRecordingLayout;
import jalsanor.hamastars.ebook.view.SaveView2;
import jalsanor.hamastars.ebook.view.SearchEngineView;
import jalsanor.hamastars.ebook.view.TaiwanAtoZQRCodeView;

/**
 * 初始化各view
 */
public class InitialLayoutView {

	/**
	 * Shared instance returned by getSelf; every constructor call overwrites it, so the most
	 * recently constructed object is the one getSelf hands out.
	 */
	public static InitialLayoutView initialLayoutView = null;
	/**
	 * Passed to every view and container constructor below; it stays null until setContext is
	 * called, including for an instance made by getSelf.
	 */
	private Context context = null;

	/**
	 * Default constructor.
	 */
	public InitialLayoutView() {
		super();
		// Registers the new object as the shared instance, so code that creates one with new and
		// code that calls getSelf end up using the same object.
		initialLayoutView = this;
	}

	/**
	 * Returns the shared instance, creating one lazily if none exists; a lazily created instance
	 * has no context yet, so the caller must still call setContext before initialAll.
	 */
	public static InitialLayoutView getSelf() {
		if (initialLayoutView == null) {
			initialLayoutView = new InitialLayoutView();
		}
		return initialLayoutView;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Containers must be created first: initialCountingDownLayout adds its view into
	 * countingDownLayoutContainer, which only initialViewContainer assigns, and containers added
	 * first sit beneath every view added afterwards.
	 */
	public void initialAll(){
		initialViewContainer();
		initialLayoutView();
	}

	/**
	 * Each addView places the new child above earlier ones, so this call order decides the default
	 * stacking of the overlays; several calls also use bringToFront. The wrong-question,
	 * search-engine, exam-revised and their min views are only created and sized here, not added
	 * to any parent.
	 */
	public void initialLayoutView() {
		initialMusicRecordingLayout(); // 錄音/錄影鍵
		initialShareScreenshotToSocialNetwork(); // 分享螢幕至社群網路按鍵
		initialWebSearchDialogView();
		initialWebSearchChangeKeyDialogView();
		initialYoutubeUploadInputView();
		initialSubToolBarView();
		initialSearchEngine(); // 專用search
		initialQuestionTypesView();
		initialStudentAnswerStateView();
		initialSetAnswerView(); // 題目面板
		initialStartAnswerConfirmView(); // 出題面板
		initialShortTextAnswerView(); // 雲端答題講義
		initialQuestionBaseChoiceView(); // 雲端題庫
		initialObserveStudentAnswerView(); // 學生答題狀況面板
		initialSubtitleView();
		initialTaiwanAtoZQRCodeView();
		initialWrongQuestionView(); // 檢視題目
		initialhelpView();
		initialEditBoardView(); // 手寫
		initialLayerChangeView();
		initialCloudmaterialView();
		initialsaveView2();
		initialSaveNewNoteView(); // 儲存局部劃記 or 儲存新筆記
		initialNoteListView();
		initialExamWrongQuestionView(); 
		initialCountingDownLayout();
		initialExamLoginView();
		initialshowExamResultView();
	}

	/**
	 * initial selected text or folder plate(sub tool bar)
	 */
	private void initialSubToolBarView() {
		// Built unconditionally, unlike most views here; it starts hidden.
		Main.controller.subToolBarView = new SubToolBarView(context);
		Main.controller.subToolBarView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams myLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		myLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		myLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The 10 px base margin is scaled by device density, e.g. a ratio of 1.5 gives 15 px; the
		// int cast truncates, so a ratio of 1.33 gives 13 px.
		myLayout.bottomMargin = (int) (10 * CheckDeviceLayout
				.scaledRatioByDpi());
		Main.mainLayout.addView(Main.controller.subToolBarView, myLayout);
		// Raises the toolbar above every child added to mainLayout before it.
		Main.controller.subToolBarView.bringToFront();
	}
	
	/**
	 * replace selected text or folder plate(sub tool bar)
	 */
	public void replaceSubToolBarView(){
		// Rebuilds the same bottom-centred params as initialSubToolBarView; keep both in step. It
		// assumes subToolBarView already exists, so it can only be used after initialLayoutView
		// has run.
		RelativeLayout.LayoutParams myLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		myLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		myLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		myLayout.bottomMargin = (int) (10 * CheckDeviceLayout
				.scaledRatioByDpi());
		Main.controller.subToolBarView.setLayoutParams(myLayout);
		// After new params are applied, the view is asked to resize itself through setSize, then
		// raised again.
		Main.controller.subToolBarView.setSize();
		Main.controller.subToolBarView.bringToFront();
	}

	/**
	 * initial youtube upload input layout
	 */
	private void initialYoutubeUploadInputView() {
		// Only built when recorded-video upload is enabled in Config; otherwise
		// youtubeUploadInputView is not assigned here.
		if (Config.uploadRecordedVideoToYoutubeEnable) {
			Main.controller.youtubeUploadInputView = new YoutubeUploadInputView(
					context);
			RelativeLayout.LayoutParams myLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.youtubeUploadInputView,
					myLayout);
			Main.controller.youtubeUploadInputView.bringToFront();
			// Added full screen, then hidden; it is also registered in dialogView alongside the
			// other dialog-style overlays.
			Main.controller.youtubeUploadInputView.setVisibility(View.GONE);
			Main.controller.dialogView
					.add(Main.controller.youtubeUploadInputView);
		}
	}

	private void initialSetAnswerView() {
		// Both checks are needed because the new view is stored inside teachingCloudController;
		// the teaching-cloud flag alone does not guarantee that controller exists.
		if (Config.isTeachingCloud && Main.controller.teachingCloudController!=null) {
			
			Main.controller.teachingCloudController.setAnswerView = new SetAnswerView(context);
			// Screen size is set before build() is called; keep that order when adding
			// configuration steps.
			Main.controller.teachingCloudController.setAnswerView.setScreenSize(
					Config.ScreenWidth,Config.ScreenHeight);
			Main.controller.teachingCloudController.setAnswerView.build();

			final RelativeLayout.LayoutParams setAnswerViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(
					Main.controller.teachingCloudController.setAnswerView,
					setAnswerViewLayoutParams);
			Main.controller.teachingCloudController.setAnswerView.bringToFront();
			Main.controller.teachingCloudController.setAnswerView.setVisibility(View.GONE);
		}
	}
	
	private void initialQuestionBaseChoiceView(){
		// Gated only on the button, yet it writes into teachingCloudController, so that controller
		// is assumed to exist whenever questionBaseChoiceButton does.
		if(Main.controller.buttonController.questionBaseChoiceButton != null){
			Main.controller.teachingCloudController.questionBaseChoiceView = new QuestionBaseChoiceView(
					context, Config.ScreenWidth, Config.ScreenHeight);

			final RelativeLayout.LayoutParams questionBaseChoiceviewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(
					Main.controller.teachingCloudController.questionBaseChoiceView,
					questionBaseChoiceviewParams);
			Main.controller.teachingCloudController.questionBaseChoiceView
					.bringToFront();
			Main.controller.teachingCloudController.questionBaseChoiceView
					.setVisibility(View.GONE);
		}
	}
	
	private void initialObserveStudentAnswerView(){
		// Shares the sendQuestionButton guard with initialQuestionTypesView and
		// initialStudentAnswerStateView, so all three views exist together or not at all.
		if(Main.controller.buttonController.sendQuestionButton != null){
			Main.controller.teachingCloudController.observeStudentAnswerView = new ObserveStudentAnswerView(
					context, Config.ScreenWidth, Config.ScreenHeight);

			final RelativeLayout.LayoutParams observeStudentAnswerViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(
					Main.controller.teachingCloudController.observeStudentAnswerView,
					observeStudentAnswerViewLayoutParams);
			Main.controller.teachingCloudController.observeStudentAnswerView
					.bringToFront();
			Main.controller.teachingCloudController.observeStudentAnswerView
					.setVisibility(View.GONE);
		}
	}
	
	private void initialSubtitleView(){
		// Added with default params and left visible, unlike most overlays here, which start GONE.
		if(Main.hasSubtitle){
			Main.controller.subtitleView = new SubtitleView(context,Config.ScreenWidth,Config.ScreenHeight);
			Main.mainLayout.addView(Main.controller.subtitleView);
			Main.controller.subtitleView.bringToFront();
		}
	}
	
	private void initialTaiwanAtoZQRCodeView(){
		// Full-screen overlay built only when its toolbar button exists; it starts hidden.
		if(Main.controller.buttonController.taiwanAtoZQRCodeButton != null){
			Main.controller.taiwanAtoZQRCodeView = new TaiwanAtoZQRCodeView(context,Config.ScreenWidth,Config.ScreenHeight);
			Main.mainLayout.addView(Main.controller.taiwanAtoZQRCodeView,new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			Main.controller.taiwanAtoZQRCodeView.bringToFront();
			Main.controller.taiwanAtoZQRCodeView.setVisibility(View.GONE);
		}
	}

	/**
	 * initial cloud material layout
	 */
	private void initialCloudmaterialView() {
		// Only in edit-book mode; it is hidden but not registered in dialogView.
		if(GlobalSetting.isEditBook){
			Main.controller.cloudmaterialView = new CloudmaterialView(context);
			final RelativeLayout.LayoutParams cloudParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.cloudmaterialView, cloudParams);
			Main.controller.cloudmaterialView.setVisibility(View.GONE);
		}
	}

	/**
	 * initial save view2
	 */
	private void initialsaveView2() {
		// Here the view is attached before its screen size is set and build() runs, and the size
		// comes from the context via Utility.getScreenSize rather than Config.
		if(GlobalSetting.isEditBook){
			Main.controller.saveView2 = new SaveView2(context);
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.saveView2,params);
			Main.controller.saveView2.setScreenSize(
					jalsanor.hamastars.ebook.utility.Utility.getScreenSize(context));
			Main.controller.saveView2.build();
			Main.controller.saveView2.setVisibility(View.GONE);
			Main.controller.dialogView.add(Main.controller.saveView2);
		}
	}
	
	private void initialSaveNewNoteView(){
		// Built only when the save-new-note button exists; registered in dialogView so it is
		// grouped with the other dialogs.
		if(Main.controller.buttonController.saveNewNoteButton != null){
			Main.controller.saveNewNoteView = new SaveNewNoteView(context);
			final RelativeLayout.LayoutParams saveNewNoteParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.saveNewNoteView,saveNewNoteParams);
			Main.controller.saveNewNoteView.setVisibility(View.GONE);
			Main.controller.dialogView.add(Main.controller.saveNewNoteView);
		}
	}
	
	private void initialNoteListView(){
		// Same pattern as initialSaveNewNoteView but gated on noteListButton.
		if(Main.controller.buttonController.noteListButton != null){
			Main.controller.noteListView = new NoteListView(context);
			final RelativeLayout.LayoutParams saveNewNoteParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.noteListView,saveNewNoteParams);
			Main.controller.noteListView.setVisibility(View.GONE);
			Main.controller.dialogView.add(Main.controller.noteListView);
		}
	}

	/**
	 * initial the view which can show page and writing at the same time.
	 */
	private void initialLayerChangeView() {
		// Edit-book mode only; params are set on the view itself, so the addView call without
		// params keeps them.
		if(GlobalSetting.isEditBook){
			Main.controller.layerChangeView = new LayerChangeView(context);
			final RelativeLayout.LayoutParams layerChangeViewparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			Main.controller.layerChangeView.setLayoutParams(layerChangeViewparams);
			Main.mainLayout.addView(Main.controller.layerChangeView);
			
			Main.controller.layerChangeView.setVisibility(View.GONE);
		}
	}

	
	/**
	 * initial the board which can write something by hand or other tools.
	 */
	private void initialEditBoardView(){
		// Gated on textboxButton; the board is attached first, then sized and built, then hidden
		// and registered in dialogView.
		if(Main.controller.buttonController.textboxButton != null){
			Main.controller.editBoardView = new EditBoard(context);
			final RelativeLayout.LayoutParams editBoardParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			Main.controller.editBoardView.setLayoutParams(editBoardParams);
			Main.mainLayout.addView(Main.controller.editBoardView);
			Main.controller.editBoardView.setScreenSize(Config.ScreenWidth,Config.ScreenHeight);
			Main.controller.editBoardView.build();
						
			
			Main.controller.editBoardView.setVisibility(View.GONE);

			Main.controller.dialogView.add(Main.controller.editBoardView);
		}
	}
	
	public void initialWebSearchChangeKeyDialogView(){
			// Shares the webSearchButton guard with initialWebSearchDialogView; because
			// initialLayoutView calls that one first, this change-key dialog is stacked above it.
			if(Main.controller.buttonController.webSearchButton != null){
			Main.controller.webSearchChangeKeyDialogView = new WebSearchChangeKeyDialogView(
					context);
			final RelativeLayout.LayoutParams webSearchChangeKeyDialogViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.webSearchChangeKeyDialogView,
					webSearchChangeKeyDialogViewParams);
			Main.controller.webSearchChangeKeyDialogView.bringToFront();
			Main.controller.webSearchChangeKeyDialogView
					.setVisibility(View.GONE);
			Main.controller.dialogView
					.add(Main.controller.webSearchChangeKeyDialogView);
		}
	}
	
	public void initialWebSearchDialogView(){
			// Public like initialWebSearchChangeKeyDialogView; each call creates a new view and
			// adds another child to mainLayout.
			if(Main.controller.buttonController.webSearchButton != null){
			Main.controller.webSearchDialogView = new WebSearchDialogView(context);
			final RelativeLayout.LayoutParams webSearchDialogViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.webSearchDialogView,
					webSearchDialogViewParams);
			Main.controller.webSearchDialogView.bringToFront();
			Main.controller.webSearchDialogView.setVisibility(View.GONE);
			Main.controller.dialogView.add(Main.controller.webSearchDialogView);
		}
	}
	
	private void initialhelpView(){
		// Help overlay built from the screen size in Config; it is hidden but not registered in
		// dialogView.
		if(Main.controller.buttonController.helpButton != null){
			Main.controller.helpView = new HelpView(context,Config.ScreenWidth,Config.ScreenHeight);
			Main.mainLayout.addView(Main.controller.helpView,new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			Main.controller.helpView.bringToFront();
			Main.controller.helpView.setVisibility(View.GONE);
		}
	}	
	
	private void initialWrongQuestionView(){
				
		// Built when wrong-question display and exam records are both on, or when random questions
		// and leader exam are both on; e.g. opRecordShowWrongQuestion true with examinesRecord
		// false and isRandomQuestion false creates nothing.
		if((Config.opRecordShowWrongQuestion && Config.examinesRecord) || (GlobalSetting.isRandomQuestion && Config.isLeaderExam)){	
			Main.controller.wrongQuestionView = new WrongQuestionView(context);
			Main.controller.wrongQuestionView.initial(Config.ScreenWidth,Config.ScreenHeight);
			Main.controller.wrongQuestionView.setBackgroundColor(Color.TRANSPARENT);
			// The full and the min view are always created as a pair and sized to the same Config
			// screen dimensions.
			Main.controller.wrongQuestionMinView = new WrongQuestionMinView(context);
			Main.controller.wrongQuestionMinView.initial(Config.ScreenWidth,Config.ScreenHeight);
		}
	}
	
	private void initialSearchEngine(){
		// Created, sized and made transparent but not added to mainLayout here;
		// searchEngineContainer from initialViewContainer is a separate object.
		if(Main.controller.buttonController.searchEngineButton != null){
			Main.controller.searchEngine = new SearchEngineView(context);
			Main.controller.searchEngine.initial(Config.ScreenWidth,Config.ScreenHeight);
			Main.controller.searchEngine.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	private void initialShareScreenshotToSocialNetwork(){
		// The four share views are built in this order, so later ones stack above earlier ones.
		if(Main.controller.buttonController.shareScreenshotToSocialNetworkButton != null){
			initialSocialShareChoiceView();
			initialScreenshotChoiceLayout();
			initialSubScreenshotConfirmLayout();
			initialInputSharedMessageLayout();
		
			// 清除先前的 Facebook session
			if (Session.getActiveSession() != null) {
				Session.getActiveSession().closeAndClearTokenInformation();
				Session.setActiveSession(null);
			}
		}
	}
		
	/**
	 * Full screen and centred; params are set before adding so addView without params uses them.
	 */
	private void initialSocialShareChoiceView(){
		Main.controller.socialShareChoiceView = new SocialShareChoiceView(context);
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		Main.controller.socialShareChoiceView.setLayoutParams(params);
		Main.controller.socialShareChoiceView.setVisibility(View.GONE);
		Main.mainLayout.addView(Main.controller.socialShareChoiceView);
		Main.controller.socialShareChoiceView.bringToFront();
		Main.controller.dialogView.add(Main.controller.socialShareChoiceView);
	}
	
	private void initialInputSharedMessageLayout(){
		Main.controller.inputSharedMessageLayout = new InputSharedMessageLayout(context);
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		Main.controller.inputSharedMessageLayout.setLayoutParams(params);
		Main.controller.inputSharedMessageLayout.setVisibility(View.GONE);
		Main.mainLayout.addView(Main.controller.inputSharedMessageLayout);
		Main.controller.inputSharedMessageLayout.bringToFront();
		Main.controller.dialogView.add(Main.controller.inputSharedMessageLayout);
	}
	
	/**
	 * Params come from replaceSubScreenshotConfirmLayout before the view is attached, so the plain
	 * addView keeps them; this view is not registered in dialogView.
	 */
	private void initialSubScreenshotConfirmLayout(){
		Main.controller.subScreenshotConfirmLayout = new SubScreenshotConfirmLayout(context);
		replaceSubScreenshotConfirmLayout();
		Main.controller.subScreenshotConfirmLayout.setVisibility(View.GONE);
		Main.mainLayout.addView(Main.controller.subScreenshotConfirmLayout);
		Main.controller.subScreenshotConfirmLayout.bringToFront();
	}

	public void replaceSubScreenshotConfirmLayout(){
		// The bottom margin is in raw pixels, chosen by density bucket: 480 or more gives 90, 320
		// to 479 gives 45, and anything lower stays 30. For example, a value of 400 gives 45.
		int screenshotBtnBottomDistance = 30;
		if(Config.device_screenLayoutDpiType>=480){
			screenshotBtnBottomDistance = screenshotBtnBottomDistance*3;
		}else if(Config.device_screenLayoutDpiType>=320){
			// The int cast would truncate a fractional result; with a base of 30 the product is
			// exactly 45.
			screenshotBtnBottomDistance = (int)(screenshotBtnBottomDistance*1.5);
		}
		// Wrap-content, bottom-centred params; assumes subScreenshotConfirmLayout already exists.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = screenshotBtnBottomDistance;
		Main.controller.subScreenshotConfirmLayout.setLayoutParams(params);
		Main.controller.subScreenshotConfirmLayout.bringToFront();
	}
	

	private void initialScreenshotChoiceLayout(){
		Main.controller.screenshotChoiceLayout = new ScreenshotChoiceLayout(
				context);
		// Same density-based margin rule as replaceSubScreenshotConfirmLayout; change both
		// together so the two bottom bars stay aligned.
		int screenshotBtnBottomDistance = 30;
		if(Config.device_screenLayoutDpiType>=480){
			screenshotBtnBottomDistance = screenshotBtnBottomDistance*3;
		}else if(Config.device_screenLayoutDpiType>=320){
			screenshotBtnBottomDistance = (int)(screenshotBtnBottomDistance*1.5);
		}
		final RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = screenshotBtnBottomDistance;
		Main.controller.screenshotChoiceLayout.setVisibility(View.GONE);
		Main.mainLayout.addView(Main.controller.screenshotChoiceLayout, params);
		Main.controller.screenshotChoiceLayout.bringToFront();
	}


	private void initialMusicRecordingLayout() {
		// Gated on mediaRecordingButton; replaceMusicRecordingLayout also dereferences
		// musicRecordingLayout, so it must only be called when that button exists.
		if (Main.controller.buttonController.mediaRecordingButton != null) {
			Main.controller.musicRecordingLayout = new MusicRecordingLayout(
					context);
			Main.controller.musicRecordingLayout.initial();
			Main.mainLayout.addView(Main.controller.musicRecordingLayout);
			Main.controller.musicRecordingLayout.setVisibility(View.GONE);
			// Params are applied after the view is attached and hidden; setLayoutParams on an
			// attached view makes it lay out again with the new position.
			replaceMusicRecordingLayout();
		}
	}
	
	public void replaceMusicRecordingLayout(){
		final RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(
				(int)(244 * CheckDeviceLayout.scaledRatioByDpi()), 
				(int)(48 * CheckDeviceLayout.scaledRatioByDpi()));
				
		// Bottom-centred with a 100 px base margin scaled by density, e.g. a ratio of 1.5 gives
		// 150 px and a ratio of 2 gives 200 px.
		final RelativeLayout.LayoutParams myLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		myLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		myLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		myLayout.bottomMargin = (int) (100 * CheckDeviceLayout
				.scaledRatioByDpi());
		
		Main.controller.musicRecordingLayout.setLayoutParams(myLayout);
		Main.controller.musicRecordingLayout.bringToFront();
	}
	
	private void initialQuestionTypesView(){
		if(Main.controller.buttonController.sendQuestionButton != null){
			// Stored in teachingCloudController although the guard checks only the button, so that
			// controller must exist whenever sendQuestionButton does.
			Main.controller.teachingCloudController.questionTypesView = new QuestionTypesView(
					context, Config.ScreenWidth, Config.ScreenHeight);

			final RelativeLayout.LayoutParams questionTypesViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(
					Main.controller.teachingCloudController.questionTypesView,
					questionTypesViewLayoutParams);
			// Hidden before bringToFront; raising a GONE view still changes its stacking position
			// for when it is shown.
			Main.controller.teachingCloudController.questionTypesView
					.setVisibility(View.GONE);
			Main.controller.teachingCloudController.questionTypesView.bringToFront();
		}
	}
	
	private void initialStudentAnswerStateView(){
		if(Main.controller.buttonController.sendQuestionButton != null){
			// Same guard and full-screen hidden pattern as initialQuestionTypesView.
			Main.controller.teachingCloudController.studentAnswerStateView = new StudentAnswerStateView(
					context, Config.ScreenWidth, Config.ScreenHeight);

			final RelativeLayout.LayoutParams studentAnswerStateViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(
					Main.controller.teachingCloudController.studentAnswerStateView,
					studentAnswerStateViewLayoutParams);
			Main.controller.teachingCloudController.studentAnswerStateView
					.setVisibility(View.GONE);
			Main.controller.teachingCloudController.studentAnswerStateView
					.bringToFront();
		}
	}
	
	private void initialStartAnswerConfirmView(){
		// Same double guard as initialSetAnswerView, since the view is stored inside
		// teachingCloudController.
		if (Config.isTeachingCloud && Main.controller.teachingCloudController!=null) {
			
			Main.controller.teachingCloudController.startAnswerConfirmView = 
					new StartAnswerConfirmView(context);

			final RelativeLayout.LayoutParams startAnswerConfirmParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.teachingCloudController.startAnswerConfirmView, 
					startAnswerConfirmParams);
			Main.controller.teachingCloudController.startAnswerConfirmView
					.setVisibility(View.GONE);
			Main.controller.teachingCloudController.startAnswerConfirmView
					.bringToFront();
		}
	}
	
	private void initialShortTextAnswerView() {
		// Requires both the answer-tools button and the teaching-cloud controller; either missing
		// skips the view.
		if (Main.controller.buttonController.answerToolsButton!=null
				&& Main.controller.teachingCloudController!=null) {
			
			Main.controller.teachingCloudController.shortTextAnswerView = new ShortTextAnswerView(
					context, Config.ScreenWidth, Config.ScreenHeight);

			final RelativeLayout.LayoutParams shortTextAnswerParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(
					Main.controller.teachingCloudController.shortTextAnswerView, 
					shortTextAnswerParams);
			Main.controller.teachingCloudController.shortTextAnswerView
					.setVisibility(View.GONE);
			Main.controller.teachingCloudController.shortTextAnswerView
					.bringToFront();
		}
	}
	
	private void initialExamWrongQuestionView(){
		// Exam mode is read from GroupExamHandle; the revised view and its min view are created
		// and sized but not attached here.
		if(GroupExamHandle.getIsExam()){
			Main.controller.examRevisedView = new ExamRevisedView(context);
			Main.controller.examRevisedView.initial(Config.ScreenWidth,Config.ScreenHeight);
			Main.controller.examRevisedView.setBackgroundColor(Color.TRANSPARENT);
			Main.controller.examRevisedMinView = new ExamRevisedMinView(context);
			Main.controller.examRevisedMinView.initial(Config.ScreenWidth,Config.ScreenHeight);
			
		}
	}
	
	private void initialCountingDownLayout(){
		if(GroupExamHandle.getIsExam()){

			Main.controller.countingDownLayout = new CountingDownLayout(context);
			// initial is called twice on this view: first with the exam time limit, then, after it
			// is attached and hidden, with the screen size.
			Main.controller.countingDownLayout.initial(GroupExamHandle.getTestLimitTime());
			// Uses the container assigned in initialViewContainer, which is why initialAll creates
			// containers before calling initialLayoutView.
			Main.controller.countingDownLayoutContainer.addView(Main.controller.countingDownLayout);
			Main.controller.countingDownLayout.setVisibility(View.GONE);
			Main.controller.countingDownLayout.initial(Config.ScreenWidth,Config.ScreenHeight);
			
			Main.controller.countingDownMinLayout = new CountingDownMinLayout(context);
			Main.controller.countingDownMinLayout.initial(Config.ScreenWidth,Config.ScreenHeight);
		}
	}
	
	private void initialExamLoginView(){
		if(GroupExamHandle.getIsExam()){
			// Not added with addView here; the login view is given mainLayout through setParent
			// before build() runs.
			Main.controller.loginViewForExam = new LoginView(context);
			Main.controller.loginViewForExam.setScreenWidthAndHeight(Config.ScreenWidth, Config.ScreenHeight);
			
			Main.controller.loginViewForExam.setVisibility(View.GONE);
			// The parent is set after the view is hidden and before build, so build already has
			// the layout to work with.
			Main.controller.loginViewForExam.setParent(Main.mainLayout);
			Main.controller.loginViewForExam.build();
			Main.controller.loginViewForExam.bringToFront();

			Main.controller.dialogView.add(Main.controller.loginViewForExam);
			
		}
	}
	
	private void initialshowExamResultView(){
		if(GroupExamHandle.getIsExam()){
			// Set up like the exam login view, but no build call is made on it here.
			Main.controller.showExamResultView = new ShowExamResultView(context);
			Main.controller.showExamResultView.setScreenWidthAndHeight(Config.ScreenWidth, Config.ScreenHeight);
			
			Main.controller.showExamResultView.setVisibility(View.GONE);
			Main.controller.showExamResultView.setParent(Main.mainLayout);
			Main.controller.showExamResultView.bringToFront();

			Main.controller.dialogView.add(Main.controller.showExamResultView);
			
		}
	}
	
	/**
	 * Each call assigns new containers to the controller fields and adds them to mainLayout, so
	 * calling it twice leaves the first set attached with no field pointing at it.
	 */
	public void initialViewContainer(){	
		Main.controller.galleryContainer = new GalleryContainerView(context);
		Main.controller.searchEngineContainer = new RelativeLayout(context);
		Main.controller.wrongQuestionViewContainer = new RelativeLayout(context);
		Main.controller.examRevisedViewContainer = new RelativeLayout(context);
		Main.controller.countingDownLayoutContainer = new RelativeLayout(context);
		
		// Same condition as the check before the webcam addView below; keep the two identical so
		// the container is created exactly when it is added.
		if(Config.videoSynchronousEnable || Main.controller.buttonController.videoSynButton!=null){
			Main.controller.webCamContainer = new RelativeLayout(context);
		}
		Main.controller.recordingLayoutContainer = new RelativeLayout(context);
		
		// Full width, height wrapped to content, pinned to the bottom of mainLayout.
		RelativeLayout.LayoutParams galleryContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
		galleryContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		RelativeLayout.LayoutParams searchEngineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
		searchEngineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		RelativeLayout.LayoutParams wrongQuestionViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
		wrongQuestionViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		RelativeLayout.LayoutParams examWrongQuestionViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
		examWrongQuestionViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		// No rules are added, so RelativeLayout places this container at the top-left corner.
		RelativeLayout.LayoutParams countingDownLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
		
		RelativeLayout.LayoutParams webCamContainerParams = null;
		if(Config.videoSynchronousEnable || Main.controller.buttonController.videoSynButton!=null){
			webCamContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
	                LayoutParams.WRAP_CONTENT);
			webCamContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// The webcam container is added before the others, so it sits beneath every container
			// added after it.
			Main.mainLayout.addView(Main.controller.webCamContainer, webCamContainerParams);
		}
		
		RelativeLayout.LayoutParams recordingLayoutContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
		recordingLayoutContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		// The order of these additions is the stacking order: gallery lowest, recording container
		// highest among the containers.
		Main.mainLayout.addView(Main.controller.galleryContainer, galleryContainerParams);
		Main.mainLayout.addView(Main.controller.searchEngineContainer, searchEngineParams);
		Main.mainLayout.addView(Main.controller.wrongQuestionViewContainer, wrongQuestionViewParams);
		Main.mainLayout.addView(Main.controller.examRevisedViewContainer, examWrongQuestionViewParams);
		Main.mainLayout.addView(Main.controller.countingDownLayoutContainer, countingDownLayoutParams);
		Main.mainLayout.addView(Main.controller.recordingLayoutContainer, recordingLayoutContainerParams);
	}
	
}
