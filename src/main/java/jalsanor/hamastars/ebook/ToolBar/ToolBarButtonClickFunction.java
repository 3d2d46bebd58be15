/*
 * Supplies the click handlers for the e-book reader's tool bar buttons as public
 * View.OnClickListener fields, along with the shared helpers those handlers end with. Most
 * handlers first store the clicked TextImageButton into a matching field of
 * Main.controller.buttonController. They then act on the static Main.controller, GlobalSetting and
 * Config state. Most finish with commonButtonClickedEvent, which updates the button image and then
 * the book state. Buttons that own a child tool bar go through commonOpenSubToolBarEvent, which
 * opens or hides Main.controller.subToolBarView. All state is shared through these static objects,
 * so every handler assumes Main.controller and its views already exist when a click arrives.
 */
package jalsanor.hamastars.ebook.ToolBar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.GroupDiscussionService;
import jalsanor.hamastars.ebook.TinCan.BooksJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.Web.UpLoader;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.socket.ServiceManager;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.AppCalling;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DataTypeOperation;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.DrawColor;
import jalsanor.hamastars.ebook.utility.GlobalSetting.LoginType;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.RecordState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.RecordStateAnswer;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenButtonState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynHostState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSyncMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting.StreamSyncState;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.NetUtility;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.FileExportView;
import jalsanor.hamastars.ebook.view.PaletteView;
import jalsanor.hamastars.ebook.view.TextImageButton;

/**
 * One instance is built with a Context and its listener fields are assigned to tool bar buttons.
 * Several handlers cast that Context to Activity to call finish, recreate or
 * startActivityForResult, so it must be an Activity for those buttons to work.
 */
public class ToolBarButtonClickFunction {
    final String DEV = "ToolBarButtonClickFunction";
    /**
     * The listeners read this field when a click happens, not when they are created. That is why
     * the field initializers below can run before the constructor assigns it.
     */
    Context context;

    public ToolBarButtonClickFunction(Context context) {
        this.context = context;
    }

    /**
     * Returns to the random-question main screen, flipper child 0, from the current book activity.
     */
    public View.OnClickListener backToMainPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.backToMainPageButton = (TextImageButton) v;
            ((Activity) context).finish();

            // finish() only asks the activity to close; the method keeps running, so the flipper
            // switch, the path reset and the button update below still take effect.
            RandomQuestionMain.viewFlipper.setDisplayedChild(0);
            // The target directory is cleared to an empty path only under isControlYuan or
            // isExecutiveYuan.
            if (Config.isControlYuan || Config.isExecutiveYuan) {
                Config.setTargetDirectoryPath("");
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };
    /**
     * Same pattern as backToMainPage, but shows flipper child 4 and never touches the target
     * directory.
     */
    public View.OnClickListener backToMostOftenError = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.backToMainPageButton = (TextImageButton) v;
            ((Activity) context).finish();

            RandomQuestionMain.viewFlipper.setDisplayedChild(4);
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * Same pattern as backToMainPage, but shows flipper child 2 and never touches the target
     * directory.
     */
    public View.OnClickListener backToMyFavorite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.backToMainPageButton = (TextImageButton) v;
            ((Activity) context).finish();

            RandomQuestionMain.viewFlipper.setDisplayedChild(2);
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * Delegates to Main.main.pressBackKey and never calls commonButtonClickedEvent, so the button
     * image and book state are left as they were.
     */
    public View.OnClickListener backToBookCase = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.backToBookCaseButton = (TextImageButton) v;
            Main.main.pressBackKey();
        }
    };

    public View.OnClickListener jumpButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.jumpPageButton = (TextImageButton) v;
            // Touch state is cleared before the jump menu opens, so no drawing or editing mode
            // stays active behind it.
            Utility.clearBookTouchState();
            // When openJumpPageMenu(true) returns 3, button images are reset with a null button
            // instead of marking this one. Any other result treats the click as a normal press.
            if (Main.controller.openJumpPageMenu(true) == 3) {
                Main.controller.buttonController.buttonImageControl(null);
            } else {
                commonButtonClickedEvent((TextImageButton) v);
            }
        }
    };

    /**
     * Saves the current question as a favourite. removeMyFavorite below stores into the same
     * myFavoriteButton field.
     */
    public View.OnClickListener myFavorite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.myFavoriteButton = (TextImageButton) v;
            Main.controller.saveMyFavoriteQuestion();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener removeMyFavorite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.myFavoriteButton = (TextImageButton) v;
            Main.controller.removeMyFavoriteQuestion();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * Turns the page first and clears touch state afterwards, so a mode set before the turn does
     * not carry over to the new page.
     */
    public View.OnClickListener NextPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.nextPageButton = (TextImageButton) v;
            Main.controller.nextPageWithCustomBehavior();
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * Mirror of NextPage for the previous page, with the same order of steps.
     */
    public View.OnClickListener PrevPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.prevPageButton = (TextImageButton) v;
            Main.controller.prevPageWithCustomBehavior();
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * Toggles playback, and the button text always names the action the next press will take.
     */
    public View.OnClickListener Play = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.playButton = (TextImageButton) v;
            try {
                // A playing book is stopped, background music is disabled and the label becomes
                // the play text. Otherwise music is enabled, the label becomes the stop text and
                // playback starts.
                if (Main.controller.playState.equals(PlayState.play)) {
                    Main.controller.stop();
                    GlobalSetting.backgroundMusicEnable = false;
                    Main.controller.buttonController.playButton.setText(Utility.getString("play", "播放"));
                    // Background music is paused only when autoplaybgmusic is off. A player in the
                    // wrong state throws IllegalStateException, which is logged and ignored.
                    if (!Main.controller.autoplaybgmusic) {
                        try {
                            Main.controller.backgroundMusicController.SoundPlayer.pause();
                        } catch (IllegalStateException e) {
                            Log.e("ToolBarButtonClickFunction", "IllegalStateException e=" + e.toString());
                        }
                    }
                } else {
                    GlobalSetting.backgroundMusicEnable = true;
                    Main.controller.buttonController.playButton.setText(Utility.getString("stop", "停止"));
                    // Background music is turned on before play() only when getPlayBackgroundMusic
                    // returns 1.
                    if (Main.controller.getPlayBackgroundMusic() == 1) {
                        Main.controller.backgroundMusicController.turnOnSound();
                    }
                    Main.controller.play();
                }
            } catch (WindowManager.BadTokenException e) {

            }
            // A BadTokenException from the window calls above is caught and ignored, and this
            // button update still runs afterwards.
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * Handles the exam button only when checkExamEnable allows it.
     */
    public View.OnClickListener Exam = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.examButton = (TextImageButton) v;
            if (Main.controller.checkExamEnable()) {
                // In exam mode, exam() is followed by play() and sound is turned on. In singlePage
                // mode, exam() is followed by sound off. Other modes skip both but still clear
                // touch state and update the button.
                if (Main.controller.playMode.equals(PlayMode.exam)) {
                    Main.controller.exam();
                    Main.controller.play();
                    Main.controller.backgroundMusicController.turnOnSound();
                } else if (Main.controller.playMode.equals(PlayMode.singlePage)) {
                    Main.controller.exam();
                    Main.controller.backgroundMusicController.turnOffSound();
                }
                Utility.clearBookTouchState();
                commonButtonClickedEvent((TextImageButton) v);
            } else if (Main.controller.checkInteractionObjectCount() && Main.controller.playMode == GlobalSetting.PlayMode.doublePage) {
                new ToastMsg(context, Config.StringsDic.get("portraitMode"));
            }
        }
    };

    /**
     * Starts or stops operation recording, depending on recordState.
     */
    public View.OnClickListener record = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.operationRecordButton = (TextImageButton) v;
            // recordState off means a new recording starts. Any other state ends the current one
            // in the else branch.
            if (Main.controller.recordState == RecordState.off) {
                // In random-question mode with isLeaderExam, starting a recording instead releases
                // the controller and finishes the activity. It returns before
                // commonButtonClickedEvent.
                if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
                    Main.controller.release();
                    ((Activity) context).finish();
                    return;
                }
                Main.controller.recordStateAnswer = RecordStateAnswer.hide;
                if (Config.doubleCanExam) {
                    if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
                        // Left and right sheets are checked in that order. Each existing slice is
                        // made interactive and sets its own side state, and the shared recordState
                        // ends with the right sheet's value when both exist. Example: left
                        // getRecord() 0 and right 5 gives recordStateLeft demo, recordStateRight
                        // on, and recordState on.
                        if (Main.controller.getIndexProcedureSlice(Main.controller.SheetLeftPageIndex) != null) {
                            Main.controller.getIndexProcedureSlice(Main.controller.SheetLeftPageIndex).enableInteraction();
                            if (Main.controller.getIndexProcedureSlice(Main.controller.SheetLeftPageIndex).getRecord() == 0) {
                                Main.controller.recordStateLeft = RecordState.demo;
                                Main.controller.recordState = RecordState.demo;
                            } else {
                                Main.controller.recordStateLeft = RecordState.on;
                                Main.controller.recordState = RecordState.on;
                            }
                        }
                        if (Main.controller.getIndexProcedureSlice(Main.controller.SheetRightPageIndex) != null) {
                            Main.controller.getIndexProcedureSlice(Main.controller.SheetRightPageIndex).enableInteraction();
                            if (Main.controller.getIndexProcedureSlice(Main.controller.SheetRightPageIndex).getRecord() == 0) {
                                Main.controller.recordStateRight = RecordState.demo;
                                Main.controller.recordState = RecordState.demo;
                            } else {
                                Main.controller.recordStateRight = RecordState.on;
                                Main.controller.recordState = RecordState.on;
                            }
                        }
                    } else {
                        // The version string is parsed as a double, so "1.3" and "1.30" both
                        // match, and a non-numeric value throws NumberFormatException. Version 1.3
                        // always enables interaction and records. Other versions use demo mode
                        // when getRecord() is 0, and leave interaction unchanged when it is
                        // non-zero.
                        if (Double.parseDouble(Config.operationRecordVersion) == 1.3) {
                            Main.controller.currentProcedureSlice().enableInteraction();
                            Main.controller.recordState = RecordState.on;
                        } else {
                            if (Main.controller.currentProcedureSlice().getRecord() == 0) {
                                Main.controller.currentProcedureSlice().enableInteraction();
                                Main.controller.recordState = RecordState.demo;
                            } else {
                                Main.controller.recordState = RecordState.on;
                            }
                        }
                    }
                } else {
                    // Without doubleCanExam, every play mode takes the single-slice path, with the
                    // same version rule as above.
                    if (Double.parseDouble(Config.operationRecordVersion) == 1.3) {
                        Main.controller.currentProcedureSlice().enableInteraction();
                        Main.controller.recordState = RecordState.on;
                    } else {
                        if (Main.controller.currentProcedureSlice().getRecord() == 0) {
                            Main.controller.currentProcedureSlice().enableInteraction();
                            Main.controller.recordState = RecordState.demo;
                        } else {
                            Main.controller.recordState = RecordState.on;
                        }
                    }
                }
                // Old operations are cleaned, and the wrong-answer list only when both
                // wrong-question flags are set. After that, interactions are reset and the current
                // page is logged as the starting point.
                Main.controller.recordOperation.clean();
                if (Config.opRecordShowWrongQuestion && Config.examinesRecord) {
                    Main.controller.recordOperation.wrongAnswerArray.clear();
                }
                Main.controller.resetInteraction();
                Main.controller.recordPageChange();
                // System.nanoTime gives a monotonic start stamp; only the difference from a later
                // reading is meaningful.
                Main.controller.recordStartTime = System.nanoTime();
            } else {
                // On stop, under the wrong-question or leader-exam conditions, the wrong-question
                // view is toggled. It is attached and raised if it has no parent, and removed if
                // it has one.
                if ((Config.opRecordShowWrongQuestion && Config.examinesRecord) || (GlobalSetting.isRandomQuestion && Config.isLeaderExam)) {
                    if (Main.controller.wrongQuestionView.getParent() == null) {
                        Main.controller.wrongQuestionViewContainer.addView(Main.controller.wrongQuestionView);
                        Main.controller.wrongQuestionViewContainer.bringToFront();
                    } else {
                        Main.controller.wrongQuestionViewContainer.removeView(Main.controller.wrongQuestionView);
                    }
                }
                // State is set to off before endRecord runs, so that call already sees recording
                // as finished.
                Main.controller.recordState = RecordState.off;
                Main.controller.endRecord();
                Log.d("record", "endRecord");
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * Toggles background music.
     */
    public View.OnClickListener BackgroundSoundEnable = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.backgroundSoundButton = (TextImageButton) v;
            // enableSound is cleared after turning sound off, but set before setBackgroundMusic,
            // so that call sees music enabled.
            if (Main.controller.backgroundMusicController.enableSound) {
                Main.controller.backgroundMusicController.turnOffSound();
                Main.controller.backgroundMusicController.enableSound = false;
            } else {
                Main.controller.backgroundMusicController.enableSound = true;
                Main.controller.setBackgroundMusic();
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * A toggle: pressing while already in importPic mode clears the touch state. Otherwise the
     * mode is set and adjustTouchState applies it.
     */
    public View.OnClickListener importPictureButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.importPictureButton = (TextImageButton) v;
            if (Main.controller.currentTouchState == CurrentTouchState.importPic) {
                Utility.clearBookTouchState();
            } else {
                Main.controller.currentTouchState = CurrentTouchState.importPic;
                Main.controller.adjustTouchState();
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * Shows the music recording layout and clears any active touch mode.
     */
    public View.OnClickListener mediaRecordingButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.mediaRecordingButton = (TextImageButton) v;
            Main.controller.showMusicRecordingLayout();
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * A press while in stickyDraw mode clears the touch state. Otherwise paste() is called.
     */
    public View.OnClickListener Paste = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.pasteButton = (TextImageButton) v;
            if (Main.controller.currentTouchState == CurrentTouchState.stickyDraw) {
                Utility.clearBookTouchState();
            } else {
                Main.controller.paste();
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * isEditBook chooses between the editing text mode (editText state) and the sticky text mode
     * (stickyText state). In each case, pressing while already in that state clears it.
     */
    public View.OnClickListener Textbox = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.textboxButton = (TextImageButton) v;
            if (GlobalSetting.isEditBook) {
                if (Main.controller.currentTouchState == CurrentTouchState.editText) {
                    Utility.clearBookTouchState();
                } else {
                    Main.controller.editText();
                }
            } else {
                if (Main.controller.currentTouchState == CurrentTouchState.stickyText) {
                    Utility.clearBookTouchState();
                } else {
                    Main.controller.textbox();
                }
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener Draw = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view is stored into whichever of the red, blue and black draw fields is
            // visible first, checked in that order. If none is visible, no field changes.
            if (Main.controller.buttonController.drawButton_red.getVisibility() == View.VISIBLE) {
                Main.controller.buttonController.drawButton_red = (TextImageButton) v;
            } else if (Main.controller.buttonController.drawButton_blue.getVisibility() == View.VISIBLE) {
                Main.controller.buttonController.drawButton_blue = (TextImageButton) v;
            } else if (Main.controller.buttonController.drawButton_black.getVisibility() == View.VISIBLE) {
                Main.controller.buttonController.drawButton_black = (TextImageButton) v;
            }
            // There are three modes. One-colour painting always draws black at a DPI-based pen
            // size. Once a palette button has been stored, the user-defined palette colour is
            // used. Otherwise repeated presses cycle through colours.
            if (Config.oneColorPaintEnable) {
                Main.controller.drawPaint.fontSize = CheckDeviceLayout.getPenSizeByDeviceDpi();
                if (Main.controller.currentTouchState == CurrentTouchState.draw) {
                    Utility.clearBookTouchState();
                } else {
                    Main.controller.currentTouchState = CurrentTouchState.draw;
                    Main.controller.drawColor = DrawColor.black;
                    Main.controller.adjustTouchState();
                }
            } else if (Main.controller.buttonController.paletteButton != null) {
                if (Main.controller.currentTouchState == CurrentTouchState.draw) {
                    Utility.clearBookTouchState();
                } else {
                    Main.controller.currentTouchState = CurrentTouchState.draw;
                    // A fontSize of -1 triggers setDefaultPalettePen before drawing starts.
                    if (Main.controller.drawPaint.fontSize == -1) {
                        Main.controller.drawPaint.setDefaultPalettePen();
                    }
                    Main.controller.drawColor = DrawColor.userDefined;
                    Main.controller.adjustTouchState();
                }
            } else {
                Main.controller.drawPaint.fontSize = CheckDeviceLayout.getPenSizeByDeviceDpi();
                // While drawing, each press steps red to blue, blue to black, and black to none,
                // and the last step also leaves draw mode. userDefined jumps to the colour of the
                // first visible draw button, and any other colour becomes red. Example: three
                // presses starting from red give blue, then black, then draw mode off.
                if (Main.controller.currentTouchState == CurrentTouchState.draw) {
                    if (Main.controller.drawColor == DrawColor.black) {
                        Main.controller.drawColor = DrawColor.none;
                        Utility.clearBookTouchState();
                    } else if (Main.controller.drawColor == DrawColor.blue) {
                        Main.controller.drawColor = DrawColor.black;
                    } else if (Main.controller.drawColor == DrawColor.red) {
                        Main.controller.drawColor = DrawColor.blue;
                    } else if (Main.controller.drawColor == DrawColor.userDefined) {
                        if (Main.controller.buttonController.drawButton_red.getVisibility() == View.VISIBLE) {
                            Main.controller.drawColor = DrawColor.red;
                        } else if (Main.controller.buttonController.drawButton_blue.getVisibility() == View.VISIBLE) {
                            Main.controller.drawColor = DrawColor.blue;
                        } else if (Main.controller.buttonController.drawButton_black.getVisibility() == View.VISIBLE) {
                            Main.controller.drawColor = DrawColor.black;
                        }
                    } else {
                        Main.controller.drawColor = DrawColor.red;
                    }
                } else {
                    // When entering draw mode, none starts at red and userDefined maps to the
                    // first visible draw button's colour. Any other colour is kept, so the cycle
                    // resumes where another tool interrupted it.
                    if (Main.controller.drawColor == DrawColor.none) {
                        Main.controller.drawColor = DrawColor.red;
                    } else if (Main.controller.drawColor == DrawColor.userDefined) {
                        if (Main.controller.buttonController.drawButton_red.getVisibility() == View.VISIBLE) {
                            Main.controller.drawColor = DrawColor.red;
                        } else if (Main.controller.buttonController.drawButton_blue.getVisibility() == View.VISIBLE) {
                            Main.controller.drawColor = DrawColor.blue;
                        } else if (Main.controller.buttonController.drawButton_black.getVisibility() == View.VISIBLE) {
                            Main.controller.drawColor = DrawColor.black;
                        }
                    }
                    Main.controller.currentTouchState = CurrentTouchState.draw;
                    Main.controller.adjustTouchState();
                }
            }

            commonButtonClickedEvent((TextImageButton) v);
        }

    };

    /**
     * A toggle: pressing while in erase mode clears the touch state. Otherwise erase() is called.
     */
    public View.OnClickListener Erease = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.eraseButton = (TextImageButton) v;
            if (Main.controller.currentTouchState == CurrentTouchState.erase) {
                Utility.clearBookTouchState();
            } else {
                Main.controller.erase();
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener Save = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.saveButton = (TextImageButton) v;
            // In edit-book mode the save dialog is shown and its OK listener is installed
            // afterwards. Outside edit mode, user objects are saved at once with argument true.
            if (GlobalSetting.isEditBook) {
                Main.controller.saveView2.show();
                OnClickListener ok = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Radio choices are tested in the order upload, local release, save local,
                        // and the first checked one decides the action.
                        if (Main.controller.saveView2.uploadRadioButton != null && Main.controller.saveView2.uploadRadioButton.isChecked()) {
                            Main.controller.saveIndexXML();
                            Main.controller.saveUserCreateObject(false);
                            Main.controller.saveView2.callEditDone();
                            Main.controller.cleanUnusedFile();
                            // Under isGChina the total size of the book directory decides whether
                            // and how the upload happens. The thresholds in bytes are
                            // 200*1024*1024 = 209,715,200, 100 MB = 104,857,600 and 60 MB =
                            // 62,914,560.
                            if (Config.isGChina) {
                                long fileSize = FileOperation.getDirSize(new File(Config.getTargetDirectoryPath()));
                                Log.d("0626", "File Size of " + Config.getTargetDirectoryPath() + " is " + fileSize);
                                int networkCheck = NetUtility.netWorkState(context);
                                // Branches are tested largest first. A 250 MB book only shows an
                                // alert. At 150 MB with networkCheck 2, confirmation is asked
                                // before uploading. At 150 MB with any other networkCheck, the
                                // second test fails and the 60 MB branch shows its alert. At 80 MB
                                // with networkCheck 2 the upload starts at once, and at 30 MB it
                                // uploads regardless.
                                if (fileSize > 200 * 1024 * 1024) {
                                    // 大於200MB
                                    AlertDialog.Builder gChinaFileTooLargerCheckAlert = new AlertDialog.Builder(context);
                                    gChinaFileTooLargerCheckAlert.setTitle("檔案大小超過200MB，無法上傳");
                                    AlertDialog alert = gChinaFileTooLargerCheckAlert.create();
                                    // With a null listener the button only dismisses the alert,
                                    // and the save dialog stays open.
                                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "確定", (DialogInterface.OnClickListener) null);
                                    alert.show();
                                } else if (fileSize > 100 * 1024 * 1024 && networkCheck == 2) {
                                    // 大於100MB
                                    AlertDialog.Builder gChinaFileTooLargerCheckAlert = new AlertDialog.Builder(context);
                                    gChinaFileTooLargerCheckAlert.setTitle("檔案大小超過100MB，需花較長時間上傳檔案，請確認是否仍需上傳電子書？");
                                    AlertDialog alert = gChinaFileTooLargerCheckAlert.create();
                                    // Only confirming uploads and hides the save dialog;
                                    // cancelling leaves the save dialog open.
                                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Main.controller.CheckEbookExistAndUpload();
                                            Main.controller.saveView2.hide();
                                        }
                                    });
                                    alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
                                    alert.show();
                                } else if (fileSize > 60 * 1024 * 1024) {
                                    // 大於60MB
                                    if (networkCheck != 2) {
                                        AlertDialog.Builder gChinaFileTooLargerCheckAlert = new AlertDialog.Builder(context);
                                        gChinaFileTooLargerCheckAlert.setTitle("檔案大小超過60MB，請切換為Wifi網路以利上傳");
                                        AlertDialog alert = gChinaFileTooLargerCheckAlert.create();
                                        alert.setButton(DialogInterface.BUTTON_POSITIVE, "確定", (DialogInterface.OnClickListener) null);
                                        alert.show();
                                    } else {
                                        if (networkCheck == 2) {
                                            Main.controller.CheckEbookExistAndUpload();
                                            Main.controller.saveView2.hide();
                                        }
                                    }
                                } else {
                                    Main.controller.CheckEbookExistAndUpload();
                                    Main.controller.saveView2.hide();
                                }
                            } else {
                                // Outside isGChina, the upload starts without any size check.
                                Main.controller.CheckEbookExistAndUpload();
                                Main.controller.saveView2.hide();
                            }
                        } else if (Main.controller.saveView2.localReleaseRadioButton != null && Main.controller.saveView2.localReleaseRadioButton.isChecked()) {
                            Main.controller.saveView2.callEditDone();
                            Main.controller.saveIndexXML();
                            Main.controller.saveUserCreateObject(false);

                            // Local release swaps the marker files in the book directory: the
                            // Config.isEditBook file is deleted and a Config.doneEditBook file is
                            // created. If the marker is missing or cannot be deleted, the dialog
                            // only hides and nothing is released.
                            File isEditBook = new File(Config.getTargetDirectoryPath() + "/" + Config.isEditBook);
                            if (isEditBook.exists()) {
                                if (isEditBook.delete()) {
                                    // The directory path is captured before
                                    // updateBookMarkInBookCase and set again afterwards, so the
                                    // recreated activity opens the same book directory.
                                    String tempPath = Config.getTargetDirectoryPath();
                                    new ToastMsg(context, "電子書已本機發佈");
                                    File doneEditBook = new File(Config.getTargetDirectoryPath() + "/" + Config.doneEditBook);
                                    try {
                                        // A createNewFile failure is only logged; the toast has
                                        // already shown and the activity is still recreated.
                                        doneEditBook.createNewFile();
                                    } catch (IOException e) {
                                        Log.e("ToolBarButtonClickFunction", "Save error in createNewFile doneEditBook, " + e.toString());
                                    }
                                    Main.controller.updateBookMarkInBookCase();
                                    Config.setTargetDirectoryPath(tempPath);
                                    ((Activity) context).recreate();
                                } else {
                                    Main.controller.saveView2.hide();
                                }
                            } else {
                                Main.controller.saveView2.hide();
                            }
                        } else if (Main.controller.saveView2.saveLocalRadioButton.isChecked()) {
                            Main.controller.saveView2.callEditDone();
                            Main.controller.saveIndexXML();
                            Main.controller.saveUserCreateObject(false);
                            new ToastMsg(context, "本機儲存成功");
                            Main.controller.saveView2.hide();
                        }

                    }
                };
                Main.controller.saveView2.setOKListener(ok);
            } else {
                Main.controller.saveUserCreateObject(true);
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener upload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.uploadButton = (TextImageButton) v;
            // Touch state is set to none directly here, not through Utility.clearBookTouchState.
            Main.controller.currentTouchState = CurrentTouchState.none;
            // When notesUploadDialogEnable is set, a dialog is shown. Otherwise the note file in
            // noteSource is uploaded at once, tagged with the controller's Identifier and the
            // logged-in Account.
            if (Config.notesUploadDialogEnable)
                Main.controller.notesUploadDialog();
            else {
                Log.d("ToolBarButtonClickFunction", "upload GlobalSetting.Account=" + GlobalSetting.Account);
                UpLoader noteUpload = new UpLoader(context);
                noteUpload.setIdentifier(Main.controller.Identifier);
                noteUpload.setUserEnterName(GlobalSetting.Account);
                noteUpload.uploadNoteFile(Main.controller.noteSource);
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener ChangeNoteSource = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.changeNoteSourceButton = (TextImageButton) v;
            // Unless newChangeNoteMode2 is set, only the button is updated. The second
            // startAuthentication argument is the inverse of isLogIn, so it is true when logged
            // out.
            if (Config.newChangeNoteMode2) {
                if (GlobalSetting.isLogIn)
                    Main.controller.startAuthentication("", false);
                else
                    Main.controller.startAuthentication("", true);
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener searchEngine = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.searchEngineButton = (TextImageButton) v;
            // Without a text position dictionary the click is ignored entirely, including
            // commonButtonClickedEvent.
            if (Main.controller.hasTextPositionDictionary) {
                // loadSearchXMLAfterClick hands the work to loadTextLocationXML. Otherwise the
                // search view is attached and raised, or removed, depending on whether it
                // currently has a parent.
                if (Config.loadSearchXMLAfterClick) {
                    Main.controller.loadTextLocationXML();
                } else {
                    if (Main.controller.searchEngine.getParent() == null) {
                        Main.controller.searchEngineContainer.addView(Main.controller.searchEngine);
                        Main.controller.searchEngineContainer.bringToFront();
                    } else {
                        Main.controller.searchEngineContainer.removeView(Main.controller.searchEngine);
                    }
                }
                Utility.clearBookTouchState();
                commonButtonClickedEvent((TextImageButton) v);
            }
        }
    };

    /**
     * Switches language, then clears touch state so no tool mode survives the change.
     */
    public View.OnClickListener languageSwitch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.languageSwitchButton = (TextImageButton) v;
            Main.controller.switchLanguage();
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener help = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.helpButton = (TextImageButton) v;
            // The help view is made visible and raised above its siblings.
            Main.controller.helpView.setVisibility(View.VISIBLE);
            Main.controller.helpView.bringToFront();
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener websearch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.webSearchButton = (TextImageButton) v;
            // A toggle like importPicture, using the webSearch touch state.
            if (Main.controller.currentTouchState == CurrentTouchState.webSearch) {
                Utility.clearBookTouchState();
            } else {
                Main.controller.currentTouchState = CurrentTouchState.webSearch;
                Main.controller.adjustTouchState();
            }

            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener syncButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.synButton = (TextImageButton) v;
            // 各螢幕同步
            Log.d("ToolBarButtonClickFunction", "syncButtonListener onClick");
            // A logged-out user gets a toast, and the button state is not updated.
            if (!GlobalSetting.isLogIn) {
                // 尚未登入
                new ToastMsg(context, Utility.getString("noLogin", "尚未登入"));
            } else {
                // isExecutiveYuan always sends the StartServiceManager broadcast, whatever the
                // current sync state.
                if (Config.isExecutiveYuan) {
                    // Requests go out as broadcasts whose action is PackageName followed by
                    // "MAIN_RECEIVER". The extra's key, with an empty value, names the request.
                    Intent i = new Intent(Config.PackageName + "MAIN_RECEIVER");
                    Bundle b = new Bundle();
                    b.putString("StartServiceManager", "");
                    i.putExtras(b);
                    context.sendBroadcast(i);
                } else if (GlobalSetting.isLogIn) {
                    GlobalSetting.setTeacingCloudEnterRoom(true);
                    // With no sync running, this device starts as host: isAutoSync is set under
                    // isControlYuan, and then the service manager is requested.
                    if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateNone) {
                        // 主機，設定同步狀態
                        if (Config.isControlYuan)
                            GlobalSetting.isAutoSync = true;
                        Log.d("ToolBarButtonClickFunction", "syncButtonListener screenSynStateNone");
                        Intent i = new Intent(Config.PackageName + "MAIN_RECEIVER");
                        Bundle b = new Bundle();
                        b.putString("StartServiceManager", "");
                        i.putExtras(b);
                        context.sendBroadcast(i);
                    } else if (GlobalSetting.screenSynHostState == GlobalSetting.ScreenSynHostState.screenSyncStateHost) { // 主機
                        // A host that is already the sender sends a request-sync-state message.
                        // Its payload is the bytes of intToByteArray(2) followed by the UID bytes.
                        // Any other host state asks for the console view instead.
                        if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender) {
                            // 開始
                            byte hostState[] = DataTypeOperation.intToByteArray(2);
                            byte packageData[];
                            byte UIDArray[] = GlobalSetting.UID.getBytes();
                            packageData = DataTypeOperation.combineTwoByte(hostState, UIDArray);
                            MessagePackage pack = new MessagePackage();
                            // screenSyncVersion 1.6 and above uses the connection message type,
                            // and older versions use the screen-sync message type, with the same
                            // payload.
                            if (Config.screenSyncVersion >= 1.6) {
                                // 新訊號
                                pack.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestSyncState, packageData);
                            } else {
                                // 舊訊號
                                pack.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestSyncState, packageData);
                            }
                            MessagePackageController.sendMessageToServer(context, pack);
                            // Tool bar buttons are reinitialised after the request is sent.
                            Main.controller.toolBarController.initialButtons();
                        } else {
                            // 顯示
                            Intent i = new Intent(Config.PackageName + "MAIN_RECEIVER");
                            Bundle b = new Bundle();
                            b.putString("ConsoleView", "");
                            i.putExtras(b);
                            context.sendBroadcast(i);
                        }
                    } else { // 副機
                        // A non-host device under isCanNotInterruptSync only sees a notice dialog.
                        // Any other case calls setSynMessageState to change the sync state.
                        if (Config.isCanNotInterruptSync && GlobalSetting.screenSynHostState == GlobalSetting.ScreenSynHostState.screenSyncStateNonHost) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                            dialog.setMessage(Utility.getString("canNotInterruptSync", "不可中斷同步系統"));
                            // A null listener lets the OK button just close the dialog.
                            dialog.setPositiveButton(Utility.getString("okMsg", "確定"), null);
                            dialog.show();
                        } else {
                            // 設定同步狀態
                            Main.controller.setSynMessageState();
                        }
                    }
                } else {
                    new ToastMsg(context, "尚未登入系統");
                }
                commonButtonClickedEvent((TextImageButton) v);
            }
        }
    };

    public View.OnClickListener videoSyncButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.videoSynButton = (TextImageButton) v;
            // Needs a running sync. Otherwise a toast is shown and the button state is not
            // updated.
            if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateNone) {
                // 尚未開啟同步系統
                new ToastMsg(context, "請先開啟同步系統", 30);
            } else {
                Main.controller.videoSyncController();
                commonButtonClickedEvent((TextImageButton) v);
            }
        }
    };

    public View.OnClickListener takenPictureButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.takenPictureButton = (TextImageButton) v;
            Utility.clearBookTouchState();
            // The button state is updated before the chooser appears, so it happens even if the
            // chooser is cancelled.
            commonButtonClickedEvent((TextImageButton) v);

            // goEzBookImportMovieEnable shows a chooser with a photo option, plus record and
            // import options when their flags are set. Without that flag, the photo path runs
            // directly.
            if (Config.goEzBookImportMovieEnable) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The dialog is created before its options, so each option's listener can cancel
                // it through this final reference.
                final AlertDialog ad = builder.create();
                ad.setTitle(Utility.getString("selectType", "選擇類型"));
                // build View
                LinearLayout view = new LinearLayout(context);
                view.setOrientation(LinearLayout.VERTICAL);
                view.setBackgroundColor(Color.WHITE);
                // build take picture / take video buttons
                TextView photoOption = new TextView(context);
                photoOption.setText(Utility.getString("photo", "拍照"));
                photoOption.setTextColor(Color.BLACK);
                photoOption.setGravity(Gravity.CENTER);
                photoOption.setPadding(25, 15, 25, 15);
                photoOption.setTextSize(25);
                photoOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // click take picture, do take picture function.
                        Main.controller.takenPictureController();
                        ad.cancel();
                    }
                });
                view.addView(photoOption);

                // The record option appears only when isRecordingVideoEnabled.
                if (Config.isRecordingVideoEnabled) {
                    TextView videoOption = new TextView(context);
                    videoOption.setText(Utility.getString("video", "錄影"));
                    videoOption.setTextColor(Color.BLACK);
                    videoOption.setGravity(Gravity.CENTER);
                    videoOption.setPadding(25, 15, 25, 15);
                    videoOption.setTextSize(25);
                    videoOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // click take video, do take video function.
                            Main.controller.takenVideoController();
                            ad.cancel();
                        }
                    });
                    view.addView(videoOption);
                }
                // build import video button
                if (Config.isImportingVideoEnabled) {
                    TextView insertVideoOption = new TextView(context);
                    insertVideoOption.setText(Utility.getString("insertvideo", "插入影片"));
                    insertVideoOption.setTextColor(Color.BLACK);
                    insertVideoOption.setGravity(Gravity.CENTER);
                    insertVideoOption.setPadding(25, 15, 25, 15);
                    insertVideoOption.setTextSize(25);
                    insertVideoOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // click import video button, load media chooser.
                            String pictureDic = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
                            File picFile = new File(pictureDic + Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString() + ".dat");
                            Main.controller.externalPicturePath = picFile.getAbsolutePath();
                            Main.controller.externalPictureX = -1;
                            Main.controller.externalPictureY = -1;
                            Intent mediaChooser = new Intent(Intent.ACTION_PICK);
                            mediaChooser.setType("video/*");

                            ((Activity) context).startActivityForResult(mediaChooser, Config.Insert_Video);
                            ad.cancel();
                        }
                    });
                    view.addView(insertVideoOption);
                }

                // The options are added to the layout first, and the layout becomes the dialog's
                // view before show().
                ad.setView(view);
                ad.setOnCancelListener(null);
                ad.show();
            } else {
                // default function is take picture.
                Main.controller.takenPictureController();
            }
        }
    };

    public OnClickListener hideNoteButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.hideNoteButton = (TextImageButton) v;
            // isNoteHidden is flipped, and the image section shows or hides user-created objects
            // to match.
            if (Main.controller.isNoteHidden) {
                Main.controller.isNoteHidden = false;
                Main.controller.imageSection.showUserCreateObject();
            } else {
                Main.controller.isNoteHidden = true;
                Main.controller.imageSection.hideUserCreateObject();
            }
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }

    };

    public OnClickListener syncWebBrowserButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.syncWebBrowserButton = (TextImageButton) v;

            // Opens SyncWebviewActivity with sync enabled on defaultSyncWebUrl. Other screens are
            // then told through a browser sync message, or, when browserSyncMessageEnable is off,
            // through the application message WEB_OPENBROWSER.
            Intent intent = new Intent();
            intent.setClass(context, SyncWebviewActivity.class);
            Bundle b = new Bundle();
            b.putBoolean("syncEnable", true);
            b.putString("NAVIGATETO", Config.defaultSyncWebUrl);
            intent.putExtras(b);
            context.startActivity(intent);

            if (Config.browserSyncMessageEnable) {
                Main.controller.sendBrowserSyncMessage(ScreenSyncMessage.browserSyncMessageOpenBrowser, "");
            } else {
                Main.controller.sendApplicationSyncMessage("WEB_OPENBROWSER");
            }
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener paletteButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Storing this button switches Draw to its palette branch from now on, since Draw
            // tests paletteButton for null.
            Main.controller.buttonController.paletteButton = (TextImageButton) v;// 直接拿palette的textImagebutton
            // The palette view is created once, added full-size to mainLayout and registered in
            // dialogView. Later clicks only make it visible again. In both cases it is raised
            // above its siblings.
            if (Main.controller.paletteView == null) {
                Main.controller.paletteView = new PaletteView(context);
                Main.mainLayout.addView(Main.controller.paletteView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                Main.controller.dialogView.add(Main.controller.paletteView);
            } else {
                Main.controller.paletteView.setVisibility(View.VISIBLE);
            }
            Main.controller.paletteView.bringToFront();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener whiteBoardButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.whiteBoardButton = (TextImageButton) v;
            // The button's pressed flag, read before commonButtonClickedEvent runs, picks the
            // background. It is the teaching cloud screenshot when pressed, and the whiteBoard.png
            // asset otherwise.
            if (Main.controller.buttonController.whiteBoardButton.getIsPressed()) {
                Main.controller.teachingCloudController.whiteBoardView.setBackground(new BitmapDrawable(null, Main.controller.teachingCloudController.screenshot));
            } else {
                Bitmap whiteBoard = LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "whiteBoard.png", Bitmap.Config.ARGB_8888);
                Main.controller.teachingCloudController.whiteBoardView.setBackground(new BitmapDrawable(null, whiteBoard));
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };
    public OnClickListener questionToolsButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.questionToolsButton = (TextImageButton) v;
            // Requires login. Teaching-cloud books open the child tool bar, which does its own
            // button update. Other books show the exam creation board.
            if (GlobalSetting.isLogIn) {
                if (Config.isTeachingCloud) {
                    commonOpenSubToolBarEvent(v);
                } else {
                    Main.controller.showCreateExamBoard();
                    Utility.clearBookTouchState();
                    commonButtonClickedEvent((TextImageButton) v);
                }
            } else {
                new ToastMsg(context, Utility.getString("noLogin", "尚未登入"));
            }
        }
    };

    public OnClickListener answerToolsButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.answerToolsButton = (TextImageButton) v;
            // Requires login. Teaching-cloud books check whether students have answered. Others
            // open the multi-selection answer view with argument false.
            if (GlobalSetting.isLogIn) {
                if (Config.isTeachingCloud) {
                    Main.controller.teachingCloudController.checkStudentHasAnswered();
                } else {
                    Main.controller.showMultiSelectionAnswerView(false);
                }
                Utility.clearBookTouchState();
                commonButtonClickedEvent((TextImageButton) v);
            } else {
                new ToastMsg(context, Utility.getString("noLogin", "尚未登入"));
            }
        }
    };

    public OnClickListener markHomeworkButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.markHomeworkButton = (TextImageButton) v;
            if (GlobalSetting.isLogIn) {
                // A null or empty currentNoteTitle stops the upload with a toast. Otherwise the
                // title becomes the upload name.
                if (Main.controller.currentNoteTitle == null || Main.controller.currentNoteTitle.equals("")) {
                    // 不具有筆記或無法區分筆記的標題
                    new ToastMsg(context, Config.StringsDic.get("selectCorrectDocument"));
                } else {
                    Log.d("ToolBarButtonClickFunction", "upload GlobalSetting.Account=" + GlobalSetting.Account);
                    UpLoader noteUpload = new UpLoader(context);
                    noteUpload.setUploadName(Main.controller.currentNoteTitle);
                    noteUpload.uploadNoteFile(Main.controller.noteSource);
                }
            } else {
                new ToastMsg(context, Utility.getString("noLogin", "尚未登入"));
            }
            // Touch state is cleared and the button updated whether or not the user is logged in
            // or the upload happened.
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public OnClickListener screenshotButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.screenshotImageButton = (TextImageButton) v;
            Log.d("ToolBarButtonClickFunction", "screenshotButton");
            // Toggles the screenshot board and its state together, then lets the button controller
            // sync the screenshot buttons.
            if (Main.controller.getScreenButtonState() == ScreenButtonState.off) {
                Main.controller.setScreenButtonState(ScreenButtonState.on);
                Main.controller.showScreenShotButtonBoard();
            } else {
                Main.controller.setScreenButtonState(ScreenButtonState.off);
                Main.controller.hideScreenShotButtonBoard();
            }
            Main.controller.buttonController.screenShotStateControl();
            // When media recording is on, the recording layout is shown again after the screenshot
            // board changes.
            if (Main.controller.mediaRecordState == GlobalSetting.MediaRecordState.on)
                Main.controller.showMusicRecordingLayout();
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };
    public OnClickListener multiDrawingButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.multiDrawingButton = (TextImageButton) v;
            // The visibility of multiDrawingBoard decides between closing and opening the board.
            if (Main.controller.multiDrawingBoard.getVisibility() == View.VISIBLE) {// 已開啟多筆畫區域
                Main.controller.multiDrawController.closeDrawingBoard();
            } else {
                Main.controller.multiDrawController.openDrawingBoard(context);
            }
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };
    public OnClickListener bookmarkButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.bookmarkImageButton = (TextImageButton) v;
            Log.d("ToolBarButtonClickFunction", "bookmarkButton");
            int targetPage;
            // In double-page modes the right sheet is the target, falling back to CurrentSlice
            // when SheetRightPageIndex is -1. Single-page modes use CurrentSlice.
            if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
                targetPage = (Main.controller.SheetRightPageIndex);
                if (Main.controller.SheetRightPageIndex == -1) {
                    targetPage = (Main.controller.CurrentSlice);
                }
            } else {
                targetPage = Main.controller.CurrentSlice;
            }
            // Clamps to the last page. Example: with SliceCount 10 and a right index of 10, the
            // target becomes 9.
            if (targetPage >= Main.controller.SliceCount) {
                targetPage = Main.controller.SliceCount - 1;
            }
            // An existing bookmark is removed; otherwise one is added. In both cases the TinCan
            // record, when enabled, is sent before the change, and the uploader is created on
            // first use.
            if (Main.bookSettingController.isBookMarkPageExist(targetPage)) {// remove bookmark
                if (Config.TinCanRecode) {
                    if (Main.controller.tinCanUpLoader == null) {
                        Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
                    }
                    BooksJsonObject booksJsonObject = new BooksJsonObject(targetPage);
                    Main.controller.tinCanUpLoader.upLoadRecode("BooksUnmark", booksJsonObject);
                }
                Main.bookSettingController.removeBookMarkPage(targetPage);
                // getIndexProcedureSlice(targetPage) must return a slice here, and its motherboard
                // gets the same bookmark change.
                Main.controller.getIndexProcedureSlice(targetPage).motherboard.removeBookMarkPage();
            } else { // add bookmark
                if (Config.TinCanRecode) {
                    if (Main.controller.tinCanUpLoader == null) {
                        Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
                    }
                    Main.controller.tinCanUpLoader.upLoadRecode("BooksMark", new BooksJsonObject(targetPage));
                }

                Main.bookSettingController.addBookMarkPage(targetPage);
                Main.controller.getIndexProcedureSlice(targetPage).motherboard.addBookMarkPage();
            }
            // Cached thumbnailView entries are cleared and the adapters notified.
            // bookmarkMenuAdapter can be null and is then skipped.
            Main.controller.singleRowMenuAdapter.thumbnailView.clear();
            Main.controller.singleRowMenuAdapter.notifyDataSetChanged();
            if (Main.controller.bookmarkMenuAdapter != null) {
                Main.controller.bookmarkMenuAdapter.thumbnailView.clear();
                Main.controller.bookmarkMenuAdapter.notifyDataSetChanged();
            }
            // Bookmarks are written to XML here only when resourceIsSingleBook.
            if (Config.resourceIsSingleBook) {
                Main.bookSettingController.saveXML();
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener startGroupButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Login is checked before the button is stored, so a logged-out click leaves
            // startGroupButton unchanged.
            if (!GlobalSetting.isLogIn) {
                // 尚未登入
                new ToastMsg(context, Utility.getString("noLogin", "尚未登入"));
            } else {
                Main.controller.buttonController.startGroupButton = (TextImageButton) v;
                Main.controller.startGroupDiscuss();
                commonButtonClickedEvent((TextImageButton) v);
            }
        }
    };
    public View.OnClickListener groupDiscuss = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!GlobalSetting.isLogIn) {
                // 尚未登入
                new ToastMsg(context, Utility.getString("noLogin", "尚未登入"));
            } else {
                Main.controller.buttonController.groupDiscussButton = (TextImageButton) v;
                // Opens discussion when the section is absent or GONE. An INVISIBLE section counts
                // as open, so the click closes it.
                if (Main.controller.groupDiscussImageSection == null || Main.controller.groupDiscussImageSection.getVisibility() == View.GONE)
                    Main.controller.openGroupDiscuss();
                else
                    Main.controller.closeGroupDiscuss();
                // The child tool bar is then opened or hidden based on the button's pressed state.
                commonOpenSubToolBarEvent(v);
            }
        }
    };

    /**
     * Only records the button and updates state.
     */
    public View.OnClickListener examResult = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.examResultButton = (TextImageButton) v;

            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener replyResultButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!GlobalSetting.isLogIn) {
                // 尚未登入
                new ToastMsg(context, Utility.getString("noLogin", "尚未登入"));
            } else {
                // Stores the button in examResultButton, which replyResult reads.
                Main.controller.buttonController.examResultButton = (TextImageButton) v;
                replyResult();
            }
        }
    };

    /**
     * Public so it can run outside a click. It passes buttonController.examResultButton to
     * commonButtonClickedEvent, so that field must already hold the button.
     */
    public void replyResult() {
        Main.controller.teachingCloudController.watchExamResultButton();

        Utility.clearBookTouchState();
        commonButtonClickedEvent(Main.controller.buttonController.examResultButton);
    }

    public OnClickListener qrCodeButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.qrCodeScanButton = (TextImageButton) v;
            // Launches another app by its package name and then presses back.
            // commonButtonClickedEvent is not called here.
            AppCalling.startApp((Activity) context, "la.droid.qr");
            Main.main.pressBackKey();
            Utility.clearBookTouchState();
        }
    };

    public View.OnClickListener shareScreenshotToSocialNetworkButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.shareScreenshotToSocialNetworkButton = (TextImageButton) v;
            if (Main.controller.currentTouchState == CurrentTouchState.shareScreenshotToSocialNetwork) {
                Utility.clearBookTouchState();
            } else {
                Main.controller.shareScreenshotToSocialNetwork();
            }
            // showScreenshotChoiceLayout runs on every press, whether the mode was just cleared or
            // just entered.
            Main.controller.showScreenshotChoiceLayout();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener exportFileButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.exportFileButton = (TextImageButton) v;

            // Under isExecutiveYuanV2, export is refused while this device is a sync sender or
            // receiver, when logged out, and when logged in with LoginType.Room. Each refusal
            // shows a toast and returns before any button update.
            if (Config.isExecutiveYuanV2) {
                if (GlobalSetting.screenSynState != GlobalSetting.ScreenSynState.screenSynStateSender && GlobalSetting.screenSynState != GlobalSetting.ScreenSynState.screenSynStateReceiver) {
                    // 檢查是否登入
                } else {
                    new ToastMsg(context, "同步中不能匯出");
                    return;
                }
                if (!GlobalSetting.isLogIn || GlobalSetting.currentloginType == LoginType.Room) {
                    new ToastMsg(context, "請使用「電子信箱或手機登入」或「本院同人登入」登入後再執行匯出");
                    return;
                }

            }

            final Dialog dialog = new Dialog(context);
            // Android needs window features requested before content is set, so this precedes
            // setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Existing window attributes are copied, and then only width and height are replaced
            // with the sizes FileExportView reports.
            lp.copyFrom(dialog.getWindow().getAttributes());
            Window w = dialog.getWindow();

            FileExportView fileExportView = new FileExportView(context, dialog);
            lp.width = fileExportView.windowWidth;
            lp.height = fileExportView.windowHeight;
            w.setContentView(fileExportView);
            dialog.getWindow().setAttributes(lp);
            // ColorDrawable(0) is fully transparent, so only the export view's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener note = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.noteButton = (TextImageButton) v;
            // Only opens or hides the child tool bar registered for this button.
            commonOpenSubToolBarEvent(v);
        }
    };

    public View.OnClickListener lessonAnswerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.lessonAnswerButton = (TextImageButton) v;
            // Shows the teaching cloud lesson answer view.
            Main.controller.teachingCloudController.showLessonAnswerView();
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };
    public View.OnClickListener watchResultButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.watchResultButton = (TextImageButton) v;
            // Same action as replyResult, but stores the button in watchResultButton and has no
            // login check.
            Main.controller.teachingCloudController.watchExamResultButton();
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };
    public View.OnClickListener uploadStudentGroupDiscussionPic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.uploadStudentGroupDiscussionPicButton = (TextImageButton) v;
            GroupDiscussionService groupDiscussionService = new GroupDiscussionService(context);
            // Requests group data for the logged-in Account. The result goes to the teaching cloud
            // controller's getUserGroupDataHandler.
            groupDiscussionService.getUserGroupDataByString(GlobalSetting.Account, Main.controller.teachingCloudController.getUserGroupDataHandler);
            commonButtonClickedEvent((TextImageButton) v);
        }
    };
    public View.OnClickListener questionBaseChoiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.questionBaseChoiceButton = (TextImageButton) v;
            // Shows the question base choice view, then clears touch state.
            Main.controller.teachingCloudController.questionBaseChoiceView.show();
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };
    public View.OnClickListener instantChoiceButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.instantChoiceButton = (TextImageButton) v;
            // Page-turn gestures are disabled and the tool bar flipper hidden before the
            // screenshot question view is built. This handler does not restore either of them.
            GlobalSetting.isGestureTurnPageEnabled = false;
            Main.controller.toolBarFlipper.setVisibility(View.INVISIBLE);
            Main.controller.teachingCloudController.buildScreenShotQuestionView();
            commonOpenSubToolBarEvent(v);
        }
    };
    public View.OnClickListener sendQuestionButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.sendQuestionButton = (TextImageButton) v;
            Utility.clearBookTouchState();
            // The button state is updated before the question types view is shown.
            commonButtonClickedEvent((TextImageButton) v);
            Main.controller.teachingCloudController.questionTypesView.show();
        }
    };
    public View.OnClickListener setQuestionAnswerButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.setQuestionAnswerButton = (TextImageButton) v;

            // Opens the answer view with argument true, where answerToolsButton passes false.
            Main.controller.showMultiSelectionAnswerView(true);
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener startGroupDiscussButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.startGroupDiscussButton = (TextImageButton) v;
            // teachingCloudUploadPic is called with two empty strings.
            Main.controller.teachingCloudUploadPic("", "");
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener groupDiscussResultButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.groupDiscussResultButton = (TextImageButton) v;
            Main.controller.groupDiscussResultForTeacher();
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener uploadScreenShotAnswer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.uploadScreenShotAnswerButton = (TextImageButton) v;
            // Hands the upload to the teaching cloud controller with no login check here.
            Main.controller.teachingCloudController.uploadScreenShotAnswer();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener questionNote = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.questionNoteButton = (TextImageButton) v;

            // Any active sync is torn down first. A close-connection message is sent, with its
            // type chosen by screenSyncVersion as in the sync handler. Then the flags are reset,
            // the ServiceManager service is stopped and the restore file deleted.
            if (GlobalSetting.screenSynState != GlobalSetting.ScreenSynState.screenSynStateNone) {
                new ToastMsg(context, Utility.getString("disconnectsync", "中斷同步"));
                MessagePackage pack = new MessagePackage();
                if (Config.screenSyncVersion >= 1.6) {
                    pack.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageCloseConnection, "");
                } else {
                    pack.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageCloseConnection, "");
                }
                MessagePackageController.sendMessageToServer(context, pack);

                GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
                GlobalSetting.isInWaitFlag = false;
                // A NullPointerException from stopService is ignored, and UID is cleared again
                // below in any case.
                try {
                    context.stopService(new Intent(context, ServiceManager.class));
                    GlobalSetting.UID = null;
                } catch (NullPointerException e) {

                }
                File res = new File(Config.restoreFilePath);
                if (res.exists()) {
                    res.delete();
                }

                // End state: no sync, non-host, both stream states none, and firstTimeScreenSyn
                // true for the next session.
                GlobalSetting.UID = null;
                GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
                GlobalSetting.screenSynHostState = ScreenSynHostState.screenSyncStateNonHost;

                GlobalSetting.streamAudioSyncState = StreamSyncState.streamSyncStateNone;
                GlobalSetting.streamVideoSyncState = StreamSyncState.streamSyncStateNone;
                GlobalSetting.firstTimeScreenSyn = true;
            }

            // The question note opens after any sync teardown, so it never runs alongside a live
            // sync.
            Main.controller.teachingCloudController.questionNote();
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener taiwanAtoZQRCode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.taiwanAtoZQRCodeButton = (TextImageButton) v;
            // Makes the taiwanAtoZQRCodeView visible and raises it.
            Main.controller.taiwanAtoZQRCodeView.setVisibility(View.VISIBLE);
            Main.controller.taiwanAtoZQRCodeView.bringToFront();
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener questionnaire = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 外院課程問券功能
            Main.controller.buttonController.questionnaireButton = (TextImageButton) v;
            // Requires login. The button state is updated before the web page opens.
            if (GlobalSetting.isLogIn) {
                Utility.clearBookTouchState();
                commonButtonClickedEvent((TextImageButton) v);
                // The survey address is built first and then wrapped in HOST_URL +
                // singlesignon.aspx. UserID, sPWD from CipherUtility.getEncodePassword, and ToURL
                // each go through Uri.encode, so characters such as & or ? stay inside their own
                // parameter.
                String ToURL = Config.HOST_URL + "SurveyRoom/Survey.aspx?v=m";
                ToURL = Config.HOST_URL + "singlesignon.aspx?UserID=" + Uri.encode(GlobalSetting.Account) + "&sPWD=" + Uri.encode(CipherUtility.getEncodePassword(GlobalSetting.PassWord)) + "&ToURL=" + Uri.encode(ToURL);
                Intent intent = new Intent();
                intent.setClass(context, SyncWebviewActivity.class);
                Bundle b = new Bundle();
                b.putString("NAVIGATETO", ToURL);
                intent.putExtras(b);
                context.startActivity(intent);
            } else {
                new ToastMsg(context, Utility.getString("noLogin", "尚未登入"));
            }
        }
    };

    public View.OnClickListener noteManagement = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.noteManagementButton = (TextImageButton) v;
            // Only opens or hides the child tool bar registered for this button.
            commonOpenSubToolBarEvent(v);
        }
    };

    public View.OnClickListener saveNewNote = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.saveNewNoteButton = (TextImageButton) v;
            // Shows the save-new-note view and clears touch state.
            Main.controller.saveNewNoteView.show();
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener noteList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.noteListButton = (TextImageButton) v;
            // Shows the note list view and clears touch state.
            Main.controller.noteListView.show();
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public OnClickListener addRotationObjectButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.addRotationObjectButton = (TextImageButton) v;
            // A toggle like importPicture, using the rotation touch state, entered through
            // addRotationObjectState.
            if (Main.controller.currentTouchState == CurrentTouchState.rotation) {
                Utility.clearBookTouchState();
            } else {
                Main.controller.addRotationObjectState();
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public OnClickListener addPictureScrollObjectButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.addPictureScrollObjectButton = (TextImageButton) v;
            // A toggle like importPicture, using the picturescroll touch state, entered through
            // addPictureScrollObjectState.
            if (Main.controller.currentTouchState == CurrentTouchState.picturescroll) {
                Utility.clearBookTouchState();
            } else {
                Main.controller.addPictureScrollObjectState();
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public OnClickListener plusPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.plusSliceButton = (TextImageButton) v;
            // Adds a page with argument true, then clears touch state.
            Main.controller.plusPage(true);
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public OnClickListener minusPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.minusSliceButton = (TextImageButton) v;
            // Removes a page, then clears touch state.
            Main.controller.minusPage();
            Utility.clearBookTouchState();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public OnClickListener reEdit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.doneEditButton = (TextImageButton) v;
            File doneEditBook = new File(Config.getTargetDirectoryPath() + "/" + Config.doneEditBook);
            File isEditBook = new File(Config.getTargetDirectoryPath() + "/" + Config.isEditBook);
            // Reverses local release. The doneEditBook marker is deleted and the isEditBook marker
            // created, then the bookcase is refreshed and the activity recreated. When the marker
            // is missing or cannot be deleted, only the button state changes.
            if (doneEditBook.exists()) {
                if (doneEditBook.delete()) {
                    new ToastMsg(context, Utility.getString("reEditBook", "重新編輯電子書"));
                    try {
                        isEditBook.createNewFile();
                    } catch (IOException e) {
                        Log.e("ToolBarButtonClickFunction", "reEdit error in createNewFile isEditBook, " + e.toString());
                    }
                    Main.controller.updateBookMarkInBookCase();
                    FliperBookCase.fliperBookCase.reFreshAllBook();
                    // Sets the target path to its own current value before recreate.
                    Config.setTargetDirectoryPath(Config.getTargetDirectoryPath());
                    ((Activity) context).recreate();
                }
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public OnClickListener materialLibraryButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.materialLibraryButton = (TextImageButton) v;
            // Only records the button and updates state; stampButton and dialogFrameButton below
            // do the same.
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public OnClickListener stampButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.stampButton = (TextImageButton) v;
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public OnClickListener dialogFrameButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.dialogFrameButton = (TextImageButton) v;
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public OnClickListener addHyperlinkButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.addHyperlinkButton = (TextImageButton) v;
            Log.d("ToolBarButtonClickFunction", "addHyperlinkButton");
            // A toggle like importPicture, using the addHyperlink touch state, entered through
            // addHyperlink().
            if (Main.controller.currentTouchState == CurrentTouchState.addHyperlink) {
                Utility.clearBookTouchState();
            } else {
                Main.controller.addHyperlink();
            }
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public OnClickListener boardStyleManagementButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.buttonController.boardStyleManagementButton = (TextImageButton) v;
            // The goezb controller does the work, and then the button state is updated.
            Main.controller.goezbController.boardStyleManagementButtonClick();
            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * When the button is not pressed, opens the child tool bar registered for it. When it is
     * pressed, hides the sub tool bar. In both cases touch state is cleared and the button state
     * updated.
     */
    public void commonOpenSubToolBarEvent(View button) {
        boolean hasSubToolBar = false;
        // The button must have an entry in toolBarButtonId. The Integer is unboxed into an int, so
        // a missing entry throws NullPointerException.
        int buttonId = GlobalSetting.toolBarButtonId.get((TextImageButton) button);
        if (!((TextImageButton) button).getIsPressed()) {
            // 遍歷子toolBar的Map來確認buttonId是否有child
            for (Integer toolBarKey : GlobalSetting.toolBarButtonArrays.keySet()) {
                if (buttonId == toolBarKey) {
                    hasSubToolBar = true;
                    break;
                }
            }
            if (hasSubToolBar) {
                // The view is built from the child button list, shown, and then linked to this
                // button as its parent.
                Main.controller.subToolBarView.build(GlobalSetting.toolBarButtonArrays.get(buttonId));
                Main.controller.subToolBarView.show();
                Main.controller.subToolBarView.setParentButton((TextImageButton) button);
            }
        } else {
            Main.controller.subToolBarView.hide();
        }
        Utility.clearBookTouchState();
        commonButtonClickedEvent((TextImageButton) button);
    }

    /**
     * Last step of most handlers. Button images are updated first, and then the book state is
     * derived from this button's state.
     */
    private void commonButtonClickedEvent(TextImageButton toolBarButton) {
        Main.controller.buttonController.buttonImageControl(toolBarButton);
        Main.controller.buttonController.setBookStateByToolBarButtonState(toolBarButton);
    }

    /**
     * Ends new-book editing through GlobalSetting.newBookV2: callEditDone first, then hide.
     */
    private OnClickListener newBookV2okBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GlobalSetting.newBookV2.callEditDone();
            GlobalSetting.newBookV2.hide();
        }

    };
}
