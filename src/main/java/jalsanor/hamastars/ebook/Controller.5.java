package jalsanor.hamastars.ebook;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jalsanor.hamastars.ebook.EventFunction.MediaEventFunction;
import jalsanor.hamastars.ebook.GoEzB.GoEzBController;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownLayout;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedView;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.ImageCache;
import jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter;
import jalsanor.hamastars.ebook.Media.MicroPhoneController;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.Record.RecordOperation;
import jalsanor.hamastars.ebook.Record.WrongQuestionView;
import jalsanor.hamastars.ebook.TeachingCloud.TeachingCloudController;
import jalsanor.hamastars.ebook.Thread.BookReadCountThreadV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sensor.SensorObject;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class Controller {

    String DEV = "Controller";

    /**
     * -1 means no pending interact slice.
     */
    public int InteractSlice = -1;
    public int CurrentSlice = 0;
    public int CurrentSheet = 0;

    public MotherBoardContainer motherBoardContainer;

    public GlobalSetting.PlayMode playMode;
    public GlobalSetting.PlayState playState;
    public GlobalSetting.CurrentTouchState currentTouchState;

    public MediaPlayController backgroundMusicController;
    public MediaPlayController mediaPlayController;
    public MediaPlayController additionMusicController;

    public MediaEventFunction mediaEventFunction;

    public SensorObject sensorObject;
    public MicroPhoneController audioObject;

    public List<UserCreateObject> unsavedExternalUserCreateObjectList;

    public RecordOperation recordOperation;

    public ExamRevisedView examRevisedView = null;

    public CountingDownLayout countingDownLayout = null;

    public HashMap<String, Object> allStickyObjectSizeBeforeChangeOrient = null;

    public SingleRowMenuAdapter singleRowMenuAdapter = null;

    public TeachingCloudController teachingCloudController = null;

    public GoEzBController goezbController = null;

    public HashMap<String, View> thumbnailView;
    public ImageCache imageCache;
    public int SheetLeftPageIndex;
    public int SheetRightPageIndex;
    public WrongQuestionView wrongQuestionView;
    public ImageSection imageSection;
    public int SliceCount;
    public ArrayList<Object> questionList;
    public HashMap<String, Object> QuestionBaseDictionary;
    public List<GeneralProcedureSlice> ProcedureSliceList;
    private Context activity;

    public boolean AutoPlayAtStar;
    public boolean autoplaybgmusic;
    public ArrayList<String> interactiveTouchRectangleAlphaObjectList;

    public void changeMode(GlobalSetting.PlayMode pm) {
        // Playback is stopped before the mode switch and resumed below only if the state was play.
        stop();
        playMode = pm;
        motherBoardContainer.ChangeMode(playMode);
        if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
            initDoublePage();
        } else {
            initSinglePage();
        }
        Log.e("playState", playState.toString());
        if (playState == GlobalSetting.PlayState.play) {
            play();
        } else {
            // When not playing, only the hint page-number view is refreshed for the new layout.
            adjustHintLayout();//重新設定提醒頁碼View
        }
    }

    public void InitialChangeMode(GlobalSetting.PlayMode pm) {
        // Stopping is skipped under AutoPlayAtStar so the start-up playback is not cut off.
        if (!AutoPlayAtStar) {
            stop();
        }

        playMode = pm;
        Log.d(DEV, "InitialChangeMode playMode=" + playMode);
        motherBoardContainer.ChangeMode(playMode);

            /*第一次進入時，清空影片及View */
        releaseVideo();
        releaseOrRestoreWhiteBoardObject();     //第一次進入清空所有WhiteBoardObject

        Log.d(DEV, "InitialChangeMode after autoExam playMode=" + playMode);

        if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
            initDoublePage();
        } else {
            initSinglePage();
        }
        // autoExam runs after the pages exist, and ReleasePage trims the pages outside the window
        // afterwards.
        autoExam();
        ReleasePage();
        if (autoplaybgmusic || playState == GlobalSetting.PlayState.play) {//自動撥放時，啟動背景音樂
            if (GlobalSetting.backgroundMusicEnable) {
                setBackgroundMusic();
                backgroundMusicController.turnOnSound();
            }
            mediaEventFunction.removeCallbacks();
        }
        if (playState == GlobalSetting.PlayState.play) {
            play();
        }
        playMovie();
        imageCache.releaseMemory();
    }

    public void updateByConfigurationChanged(GlobalSetting.PlayMode pm, boolean needReLoad) {
        // Unlike changeMode, playback is not stopped here. Pages are rebuilt only when needReLoad
        // is true.
        playMode = pm;

        motherBoardContainer.ChangeModeUpdate(playMode, needReLoad);        //控制是否刷新WhiteBoard View
        //重設整本書觸控大小
        motherBoardContainer.reSizeBook(1.0);

        if (needReLoad) {
            // The touch state is kept across the page rebuild, put back afterwards and then
            // reapplied through adjustTouchState.
            GlobalSetting.CurrentTouchState tempCurrentTouchState = Main.controller.currentTouchState;
            if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
                initDoublePage();
            } else {
                initSinglePage();
            }
            Main.controller.currentTouchState = tempCurrentTouchState;
            Main.controller.adjustTouchState();
        }

    }

    public void initDoublePage() {
        ReleaseAllPage();
        CurrentSheet = sheetCalculate(CurrentSlice);

        // Neighbouring sheets are only loaded. The current sheet is the one added to the view.
        loadSheetPage(CurrentSheet - 1);
        loadSheetPage(CurrentSheet + 1);
        loadAndAddSheetPage(CurrentSheet);

    }

    public void initSinglePage() {
        ReleaseAllPage();

        // A pending InteractSlice takes over CurrentSlice once and is reset to -1, so a later
        // rebuild keeps the page the user is on.
        if (InteractSlice != -1) {
            CurrentSlice = InteractSlice;
            InteractSlice = -1;
        }
        Log.d("rotate", "CurrentSlice=" + CurrentSlice + "   InteractSlice=" + InteractSlice);

        motherBoardContainer.removeRightPage();
        motherBoardContainer.removeLeftPage();
        Log.d(DEV, "initSinglePage CurrentSlice=" + CurrentSlice);
        //是否快讀時不可觸控白版物件
        if (Config.loadCurrentWhiteboardObjectEnable) {
            // With whiteboard-object loading on, only the pages bufferPage away are preloaded,
            // without their whiteboard objects. Nothing is preloaded when bufferPage is 0. For
            // example, slice 5, bufferPage 2 and SliceCount 10 load 3 and 7.
            if (Config.bufferPage != 0) {
                if ((CurrentSlice - Config.bufferPage) >= 0) {
                    Log.d(DEV, "loadPage " + (CurrentSlice - Config.bufferPage));
                    if (Config.loadCurrentWhiteboardObjectEnable) {
                        loadPageWithoutWBObj(CurrentSlice - Config.bufferPage);
                    } else {
                        loadPage(CurrentSlice - 1);
                    }
                }
                if ((CurrentSlice + Config.bufferPage) < SliceCount) {
                    Log.d(DEV, "loadPage " + (CurrentSlice + Config.bufferPage));
                    if (Config.loadCurrentWhiteboardObjectEnable) {
                        loadPageWithoutWBObj(CurrentSlice + Config.bufferPage);
                    } else {
                        loadPage(CurrentSlice + 1);
                    }
                }
            }
        } else {
            if ((CurrentSlice - Config.bufferPage) >= 0) {
                Log.d(DEV, "loadPage " + (CurrentSlice - 1));
                loadPage(CurrentSlice - 1);
            }
            if ((CurrentSlice + 1) < SliceCount) {
                Log.d(DEV, "loadPage " + (CurrentSlice + 1));
                loadPage(CurrentSlice + 1);
            }
        }

        if (playState == GlobalSetting.PlayState.play && CurrentSlice == SliceCount) {
            Log.d("DEV", "New loadPage 0");
        }
        // The current page is loaded last and is the only one added to the container.
        motherBoardContainer.addPage(loadPage(CurrentSlice));

        if (playState.equals(GlobalSetting.PlayState.play)) {
            if (GlobalSetting.backgroundMusicEnable) {
                setBackgroundMusic();
                backgroundMusicController.turnOnSound();
            }
            mediaEventFunction.removeCallbacks();
            play();
        }


        Log.d(DEV, "initSinglePage");
        autoPlayAnimation();
        startAction();
    }

    public void resetInteraction() {
        DebugMessage.functionLog(DEV, "resetInteraction");
        for (int i = 0; i < ProcedureSliceList.size(); i++) {
            ProcedureSliceList.get(i).resetInteraction();
        }
    }

    public void ReleasePage() {
        if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
            sheetToIndex(CurrentSheet);
            for (int i = 0; i < ProcedureSliceList.size(); i++) {
                if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
                    // Pages more than bufferPage*2 outside the shown sheet are released. For
                    // example, left 10, right 11 and bufferPage 1 release every slice below 8 and
                    // above 13. A side index of -1 means that side has no page, and its bound is
                    // ignored.
                    if ((SheetLeftPageIndex != -1 && i < (SheetLeftPageIndex - (Config.bufferPage * 2)))
                            || (SheetRightPageIndex != -1 && i > (SheetRightPageIndex + (Config.bufferPage * 2)))) {
                        // With autoPlayRepeat on and the sheet showing the last slice, slice 0
                        // stays loaded, since it is the slice a repeat returns to.
                        if ((SheetLeftPageIndex == ProcedureSliceList.size() - 1 || SheetRightPageIndex == ProcedureSliceList.size() - 1) && Config.autoPlayRepeat) {
                            if (i != 0) {
                                ProcedureSliceList.get(i).release();
                            }
                        } else {
                            ProcedureSliceList.get(i).release();
                        }

                    }
                } else {
                    // Same window with the bounds mirrored, because for this turn side the left
                    // index is the higher one.
                    if ((SheetLeftPageIndex != -1 && i > (SheetLeftPageIndex + (Config.bufferPage * 2)))
                            || (SheetRightPageIndex != -1 && i < (SheetRightPageIndex - (Config.bufferPage * 2)))) {
                        ProcedureSliceList.get(i).release();
                    }
                }

            }
        } else {
            if (Config.loadCurrentWhiteboardObjectEnable) {
                for (int i = 0; i < ProcedureSliceList.size(); i++) {
                    // Only the current slice stays loaded while whiteboard-object loading is on.
                    if (i < CurrentSlice || i > CurrentSlice) {
                        ProcedureSliceList.get(i).release();
                    }
                }
            } else {
                for (int i = 0; i < ProcedureSliceList.size(); i++) {
                    // Keeps CurrentSlice ± bufferPage. For example, slice 5 with bufferPage 2
                    // keeps slices 3 to 7.
                    if (i < CurrentSlice - Config.bufferPage || i > CurrentSlice + Config.bufferPage) {
                        ProcedureSliceList.get(i).release();
                    }
                }
            }
        }
    }

    public void release() {
        if (Config.bookCountEnable) {
            new BookReadCountThreadV2(activity, Main.startBookTime);
        }

        if (Config.isExecutiveYuan) {
            saveUserCreateObject(true);
        }


        if (Config.SenserEnable) {
            sensorObject.stopSensor();
        }

        if (Config.useMicroPhone) {
            audioObject.stop();
            // The microphone object is dropped after stopping and is not reused.
            audioObject = null;
        }

        if (GlobalSetting.webCamView != null) {
            GlobalSetting.webCamView.release();
            GlobalSetting.webCamView = null;
        }

        if (unsavedExternalUserCreateObjectList != null) {

            // A true result steps i back so the same index is checked again. The walk expects the
            // delete to have taken that entry out of the list.
            for (int i = 0; i < unsavedExternalUserCreateObjectList.size(); i++) {
                if (deleteUnsavedUserCreateObject(unsavedExternalUserCreateObjectList.get(i))) {
                    i--;
                }
            }
            unsavedExternalUserCreateObjectList.clear();
            unsavedExternalUserCreateObjectList = null;
        }

        QuestionBaseDictionary = null;
        questionList = null;
        singleRowMenuAdapter = null;

        if (motherBoardContainer != null) {
            motherBoardContainer.removeAllViews();
            motherBoardContainer = null;
        }

        // Each player is stopped in its own try, so one missing or failing player does not keep
        // the others from stopping.
        try {
            backgroundMusicController.SoundPlayer.stop();
        } catch (Exception e) {
            Log.e(DEV, "onKeyDown  Exception\n" +
                    "controller.backgroundMusicController.SoundPlayer e=" + e.toString());
        }
        try {
            mediaPlayController.SoundPlayer.stop();
        } catch (Exception e) {
            Log.e(DEV, "onKeyDown  Exception\n" +
                    "controller.mediaPlayController.SoundPlayer e=" + e.toString());
        }
        try {
            additionMusicController.SoundPlayer.stop();
        } catch (Exception e) {
            Log.e(DEV, "onKeyDown  Exception\n" +
                    "controller.additionMusicController.SoundPlayer e=" + e.toString());
        }


        // Static flags are reset so the next opened book starts from defaults.
        GlobalSetting.CheckExpireDay = -1;
        Config.examinesRecord = false;
        GlobalSetting.isRandomQuestion = false;

        onDestroy();
        // ReleaseAllPage has to run before FinishAllList, which sets ProcedureSliceList to null;
        // in the other order ReleaseAllPage would only hit its own catch and release nothing.
        ReleaseAllPage();
        FinishAllList();

        if (recordOperation != null) {
            recordOperation.release();
            recordOperation = null;
        }

        if (Main.ScrollView != null) {
            Main.ScrollView.removeAllViews();
            Main.ScrollView = null;
        }
        if (teachingCloudController != null
                && teachingCloudController.studentAnswerStateView != null) {
            teachingCloudController.studentAnswerStateView.stopGetNonAnswerStudentListThread();
        }
        if (interactiveTouchRectangleAlphaObjectList != null) {
            interactiveTouchRectangleAlphaObjectList.clear();
            interactiveTouchRectangleAlphaObjectList = null;
        }
        if (Main.controller.countingDownLayout != null) {
            Main.controller.countingDownLayout.stopTimer();
        }
        if (goezbController != null) {
            goezbController.release();
            goezbController = null;
        }
        if (allStickyObjectSizeBeforeChangeOrient != null) {
            allStickyObjectSizeBeforeChangeOrient.clear();
            allStickyObjectSizeBeforeChangeOrient = null;
        }

        System.gc();
    }

    /*
        釋放尚未儲存的使用者建立物件，回傳是否為外部檔案
    * */
    public boolean deleteUnsavedUserCreateObject(UserCreateObject userCreateObject) {

        imageSection.removeView((View) userCreateObject);
        boolean isExternalFile = deleteExternalSourceFile(userCreateObject);
        if (imageSection.userCreateObjectList.contains(userCreateObject)) {
            imageSection.userCreateObjectList.remove(userCreateObject);
        }

        if (imageSection.whiteboardObjectDictionaryArray != null) {
            for (int i = 0; i < imageSection.whiteboardObjectDictionaryArray.size(); i++) {
                String tempIdentifier = null;
                // Entries without an Identifier never match.
                if (imageSection.whiteboardObjectDictionaryArray.get(i).containsKey("Identifier")) {
                    tempIdentifier = imageSection.whiteboardObjectDictionaryArray.get(i).get("Identifier").toString();
                }
                if (tempIdentifier != null && tempIdentifier.equals(userCreateObject.getIdentifier())) {
                    imageSection.whiteboardObjectDictionaryArray.remove(i);
                    break;
                }
            }
        }

        try {
            // A failure while erasing is ignored, so the return value depends only on the file
            // deletion.
            userCreateObject.erase();
        } catch (Exception e) {
        }

        return isExternalFile;
    }


    public void ReleaseAllPage() {
        try {
            Log.d(DEV, "ReleaseAllPage");
            // Any exception, including a null list after FinishAllList, is swallowed, and the
            // slices after the failing one stay unreleased.
            for (int i = 0; i < ProcedureSliceList.size(); i++) {
                ProcedureSliceList.get(i).release();
            }
        } catch (Exception e) {
        }
    }

    public void FinishAllList() {
        try {
            Log.d(DEV, "FinishAllList");
            for (int i = 0; i < ProcedureSliceList.size(); i++) {
                ProcedureSliceList.get(i).clearAllList();
                ProcedureSliceList.get(i).releaseAllList();
            }
            ProcedureSliceList.clear();
            // From here on ProcedureSliceList and thumbnailView are null. ReleaseAllPage survives
            // that through its catch, but resetInteraction and ReleasePage would throw.
            ProcedureSliceList = null;
            if (wrongQuestionView != null) {
                wrongQuestionView.release();
            }
            wrongQuestionView = null;
            if (examRevisedView != null) {
                examRevisedView.release();
            }
            examRevisedView = null;
            countingDownLayout = null;

            // Views that are not a RelativeLayout are passed over through the ClassCastException
            // catch.
            for (View view : thumbnailView.values()) {
                try {
                    if (view != null) {
                        ((RelativeLayout) view).removeAllViews();
                    }
                } catch(ClassCastException e) {
                }

            }
            thumbnailView.clear();
            thumbnailView = null;
        } catch (Exception e) {
            Log.e(DEV, "Exception: " + e.toString());
        }
    }
}
