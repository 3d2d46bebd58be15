/*
 * Lays out the reader's overlay views again after the screen rotates, reading the new size from
 * Config.ScreenWidth and Config.ScreenHeight, so those must already hold the rotated size when
 * this runs. For each view that exists, it passes the size, recomputes the layout and, for several
 * views, brings the view to the front. Some views get the new size even while hidden so they open
 * correctly later, while others are touched only when visible. Dialog views are raised last so
 * they stay above everything else.
 */
package jalsanor.hamastars.ebook;

import android.view.View;

import jalsanor.hamastars.ebook.Loader.Config;

public class OnDeviceRotateEventFunction {

	/**
	 * Layout comes first, and the video player is then paused only when a hyperlink object holds
	 * one, so playback does not go on after a rotation.
	 */
	public static void onDeviceRotateEventFunction(){
		adjustView();
		if (Main.hyperLinkObjectWithYoutbePlayer != null) {
			Main.youtubePlayer.pause();
		}
	}
	
	/**
	 * handheld、全螢幕、播放XML事件時，旋轉畫面需要調整相關視圖
	 */
	public static void adjustView(){
		
		// Each view is null-checked, so a view that does not exist yet is skipped instead of
		// throwing.
		if(Main.controller.inputSharedMessageLayout != null){
			Main.controller.inputSharedMessageLayout.setSize();
			Main.controller.inputSharedMessageLayout.bringToFront();
		}
		if(Main.controller.socialShareChoiceView != null)
			Main.controller.socialShareChoiceView.setSize();
		if(Main.controller.socialShareChoiceView != null)
			Main.controller.socialShareChoiceView.setSize();	
		if(Main.controller.webSearchDialogView != null)
			Main.controller.webSearchDialogView.setSize();
		if(Main.controller.youtubeUploadInputView != null)
			Main.controller.youtubeUploadInputView.setSize();
		// This layout is rebuilt through InitialLayoutView rather than resized in place.
		if(Main.controller.subScreenshotConfirmLayout != null)
			InitialLayoutView.getSelf().replaceSubScreenshotConfirmLayout();	
								
		// The search engine takes the new size and repositions itself, and its container is raised
		// so views laid out earlier do not cover it.
		if(Main.controller.searchEngine != null){						
    		Main.controller.searchEngine.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
    		Main.controller.searchEngine.resetLocation();
    		Main.controller.searchEngineContainer.bringToFront();
		} 
		if(Main.controller.subtitleView != null){      			
   			Main.controller.subtitleView.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
   			Main.controller.subtitleView.setSize();
				Main.controller.subtitleView.bringToFront();
		}
		// These views are resized whether they are visible or not.
		if(Main.controller.saveView2 != null){
			Main.controller.saveView2.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
			Main.controller.saveView2.setSize();				
		}			
		if(Main.controller.editBoardView != null){
			Main.controller.editBoardView.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
			Main.controller.editBoardView.setSize();				
		}
		if(Main.controller.taiwanAtoZQRCodeView != null){
			Main.controller.taiwanAtoZQRCodeView.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
			Main.controller.taiwanAtoZQRCodeView.setSize();
			Main.controller.taiwanAtoZQRCodeView.bringToFront();
		}			
		// From here on, most views are rebuilt or resized only while visible, and hidden ones keep
		// their old layout.
		if( (Main.controller.subToolBarView != null) && (Main.controller.subToolBarView.getVisibility() == View.VISIBLE) ){						
			InitialLayoutView.getSelf().replaceSubToolBarView();
		}
							
		if((Main.controller.musicRecordingLayout != null) && (Main.controller.musicRecordingLayout.getVisibility() == View.VISIBLE) ){ 
			InitialLayoutView.getSelf().replaceMusicRecordingLayout(); 
		}
		if( (Main.controller.paletteView != null) && (Main.controller.paletteView.getVisibility() == View.VISIBLE) ){
			Main.controller.paletteView.setSize();
		}
		if( (Main.controller.noteListView != null) && (Main.controller.noteListView.getVisibility() == View.VISIBLE) ){
			Main.controller.noteListView.setSize(false);
		}
								
		// The minimized layout is re-initialized together with the full one, so both match the new
		// size when the user switches between them. It is not null-checked, so it must exist
		// whenever the full layout is visible.
		if( (Main.controller.countingDownLayout != null) && (Main.controller.countingDownLayout.getVisibility() == View.VISIBLE) ){
			Main.controller.countingDownLayout.initial(Config.ScreenWidth, Config.ScreenHeight);
			Main.controller.countingDownMinLayout.initial(Config.ScreenWidth, Config.ScreenHeight);
		}
								
		if( (Main.controller.examRevisedView != null) && (Main.controller.examRevisedView.getVisibility() == View.VISIBLE) ){
			Main.controller.examRevisedView.initial(Config.ScreenWidth, Config.ScreenHeight);
			Main.controller.examRevisedMinView.initial(Config.ScreenWidth, Config.ScreenHeight);
		}
								
		// For the teaching views below, the screen size is stored even when a view is hidden, but
		// setSize and bringToFront run only while it is visible. A hidden view then has the right
		// size when next shown, without jumping in front early.
		if( (Main.controller.teachingCloudController != null) && (Main.controller.teachingCloudController.questionTypesView != null) ){
			Main.controller.teachingCloudController.questionTypesView.setScreenWidthHeight(Config.ScreenWidth, Config.ScreenHeight);
			if( Main.controller.teachingCloudController.questionTypesView.getVisibility() == View.VISIBLE ){
				Main.controller.teachingCloudController.questionTypesView.setSize();
				Main.controller.teachingCloudController.questionTypesView.bringToFront();
			}
		}
								
		if( (Main.controller.teachingCloudController != null) && (Main.controller.teachingCloudController.questionBaseChoiceView != null) ){
			Main.controller.teachingCloudController.questionBaseChoiceView.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
			if( Main.controller.teachingCloudController.questionBaseChoiceView.getVisibility() == View.VISIBLE ){
				Main.controller.teachingCloudController.questionBaseChoiceView.setSize();
				Main.controller.teachingCloudController.questionBaseChoiceView.bringToFront();
			}
		}
								
		if( (Main.controller.teachingCloudController != null) && (Main.controller.teachingCloudController.setAnswerView != null) ){
			Main.controller.teachingCloudController.setAnswerView.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
			if( Main.controller.teachingCloudController.setAnswerView.getVisibility() == View.VISIBLE ){
				Main.controller.teachingCloudController.setAnswerView.setSize();
				Main.controller.teachingCloudController.setAnswerView.bringToFront();
			}
		}
								
		if( (Main.controller.teachingCloudController != null) && (Main.controller.teachingCloudController.studentAnswerStateView != null) ){
			Main.controller.teachingCloudController.studentAnswerStateView.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
			if( Main.controller.teachingCloudController.studentAnswerStateView.getVisibility() == View.VISIBLE ){
				Main.controller.teachingCloudController.studentAnswerStateView.setSize();
				Main.controller.teachingCloudController.studentAnswerStateView.bringToFront();
			}
		}	
		
		if( (Main.controller.teachingCloudController != null) && (Main.controller.teachingCloudController.shortTextAnswerView != null) ){
			Main.controller.teachingCloudController.shortTextAnswerView.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
			if( Main.controller.teachingCloudController.shortTextAnswerView.getVisibility() == View.VISIBLE ){
				Main.controller.teachingCloudController.shortTextAnswerView.setSize();
				Main.controller.teachingCloudController.shortTextAnswerView.bringToFront();
			}
		}
								
		// This view is given no new screen size; it only gets setSize and bringToFront while
		// visible.
		if( (Main.controller.teachingCloudController != null) && (Main.controller.teachingCloudController.startAnswerConfirmView != null) ){
			if( Main.controller.teachingCloudController.startAnswerConfirmView.getVisibility() == View.VISIBLE ){
				Main.controller.teachingCloudController.startAnswerConfirmView.setSize();
				Main.controller.teachingCloudController.startAnswerConfirmView.bringToFront();
			}
		}
								
		if( (Main.controller.teachingCloudController != null) && (Main.controller.teachingCloudController.observeStudentAnswerView != null) ){
			Main.controller.teachingCloudController.observeStudentAnswerView.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
			if( Main.controller.teachingCloudController.observeStudentAnswerView.getVisibility() == View.VISIBLE ){
				Main.controller.teachingCloudController.observeStudentAnswerView.setSize();
				Main.controller.teachingCloudController.observeStudentAnswerView.bringToFront();
			}
		}
								
		// These two views get only setSize while visible, and no screen size is passed to them.
		if( (Main.controller.goezbController != null) && (Main.controller.goezbController.boardStyleManagementView != null) ){
			if( Main.controller.goezbController.boardStyleManagementView.getVisibility() == View.VISIBLE )
				Main.controller.goezbController.boardStyleManagementView.setSize();
		}
										
		if( (Main.controller.goezbController != null) && (Main.controller.goezbController.interactiveObjectTypeSelectionView != null) ){
			if( Main.controller.goezbController.interactiveObjectTypeSelectionView.getVisibility() == View.VISIBLE )								
				Main.controller.goezbController.interactiveObjectTypeSelectionView.setSize();
		}
								
		// Dialogs are raised one at a time in list order, so the last entry ends on top. Doing
		// this after every other bringToFront keeps them above the overlays, and an empty list
		// leaves the order unchanged.
		for(int i = 0 ; i < Main.controller.dialogView.size() ; i++)
			Main.controller.dialogView.get(i).bringToFront();
	}
}
