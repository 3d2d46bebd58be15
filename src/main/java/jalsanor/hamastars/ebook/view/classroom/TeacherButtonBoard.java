/*
 * Shows a row of four teacher buttons for a synced classroom exam: a start/end toggle, view
 * results, share results and close. The constructor picks button sizes and left offsets from
 * platform and screen density, then calls initial() to create and place the buttons, so those
 * fields must be set first. The toggle keeps its state in isStudentStartExam. Starting broadcasts
 * a "uid;page" message and stores the uid in Main.controller.examUID, which both result buttons
 * pass as EID in the page they open in SyncWebviewActivity. reset() and the close button turn the
 * toggle back off.
 */
package jalsanor.hamastars.ebook.view.classroom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class TeacherButtonBoard extends RelativeLayout {
    final String DEV = "TeacherButtonBoard";
    /**
     * The three wide buttons use btnWidth and the close button uses the narrower btnWidth2; x1 to
     * x3 are the left offsets of the second to fourth buttons.
     */
    int btnWidth, btnHeight, btnWidth2;
    int x1, x2, x3;

    /**
     * True between a start and the next end of the exam; it decides which branch the first
     * button's click takes.
     */
    boolean isStudentStartExam = false;

    Button studentStartExamBtn, showResultBtn, shareResultBtn, closeBtn;

    Context context;

    public TeacherButtonBoard(Context context) {
        super(context);
        this.context = context;
        setBackgroundResource(R.drawable.syncbg);
        if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
            btnWidth = 100;
            btnHeight = 45;
            btnWidth2 = 60;
            x1 = 110;
            x2 = 220;
            x3 = 330;
            // At 320 dpi or more every value doubles: three 200 px buttons at 0, 220 and 440, and
            // a 120 px close button at 660, with 20 px gaps.
            if (Config.device_screenLayoutDpi >= 320) {
                btnWidth = 200;
                btnHeight = 90;
                btnWidth2 = 120;
                x1 = 220;
                x2 = 440;
                x3 = 660;
            } else if (Config.device_screenLayoutDpi >= 240) {
                btnWidth = 150;
                btnHeight = 67;
                btnWidth2 = 90;
                // Integer math gives 110*3/2 = 165, then 330 and 495, so the 150 px buttons leave
                // 15 px gaps and the 90 px close button starts at 495.
                x1 = 110 * 3 / 2;
                x2 = 220 * 3 / 2;
                x3 = 330 * 3 / 2;
            }
        } else {
            btnWidth = 100;
            btnHeight = 45;
            btnWidth2 = 60;
            x1 = 110;
            x2 = 220;
            x3 = 330;
        }
        initial();
    }

    /**
     * Ends an exam from outside the board. It broadcasts end-exam when screen sync is on and this
     * device is the sender or observable, unselects the toggle, and sets the controller's sync
     * exam button state to off.
     */
    public void reset() {
        if (Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
            Main.controller.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageEndExam, "");
        }
        studentStartExamBtn.setBackgroundResource(R.drawable.syncbtn_unselected);
        isStudentStartExam = false;
        Main.controller.syncExamButtonState = GlobalSetting.SyncExamButtonState.off;
        //Unpressed sync exam button background image
        if (Main.controller != null && Main.controller.buttonController != null && Main.controller.buttonController.synButton != null) {
            Main.controller.buttonController.buttonImageControl(Main.controller.buttonController.synButton);
        }
    }

    private void initial() {
        studentStartExamBtn = getButton(Config.StringsDic.get("studentAnswer"), 0, 0, btnWidth, btnHeight);
        showResultBtn = getButton(Config.StringsDic.get("viewResults"), x1, 0, btnWidth, btnHeight);
        shareResultBtn = getButton(Config.StringsDic.get("shareScreen"), x2, 0, btnWidth, btnHeight);
        closeBtn = getButton(Config.StringsDic.get("closeMsg"), x3, 0, btnWidth2, btnHeight);

        this.addView(studentStartExamBtn);
        this.addView(showResultBtn);
        this.addView(shareResultBtn);
        this.addView(closeBtn);

        studentStartExamBtn.setOnClickListener(studentStartExamBtnListener);
        showResultBtn.setOnClickListener(showResultBtnListener);
        shareResultBtn.setOnClickListener(shareResultBtnListener);
        closeBtn.setOnClickListener(closeBtnListener);
    }

    /**
     * The layout params carry no alignment rules, so each button anchors at the board's top-left
     * and only leftMargin and topMargin set its position.
     */
    private Button getButton(String text, int x, int y, int w, int h) {
        Button btn = new Button(context);
        btn.setText(text);
        btn.setTextColor(Color.WHITE);
        btn.setPadding(1, 1, 1, 1);
        btn.setBackgroundResource(R.drawable.syncbtn_unselected);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        btn.setLayoutParams(layoutParams);
        return btn;
    }

    View.OnClickListener studentStartExamBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String functionName = "studentStartExamBtnListener";
            // Each click flips the exam state; the end-exam broadcast goes out only under the same
            // sync condition used in reset().
            if (isStudentStartExam) {
                //teacher end exam
                if (Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
                    Main.controller.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageEndExam, "");
                }
                studentStartExamBtn.setBackgroundResource(R.drawable.syncbtn_unselected);
                isStudentStartExam = false;
            } else {
                //teacher start exam
                isStudentStartExam = true;

                // The nanoTime value serves as the exam id; with page 12 the message becomes for
                // example "123456789;12".
                String uid = String.valueOf(System.nanoTime());
                String targetFile = Config.getTargetDirectoryPath();
                // Trailing slashes are stripped so that the last path segment is the book folder
                // name, e.g. "/books/math/" gives "math"; a path with no slash is used whole.
                while (targetFile.endsWith("/")) {
                    targetFile = targetFile.substring(0, targetFile.length() - 1);
                }
                String bookName = targetFile.substring(targetFile.lastIndexOf("/") + 1, targetFile.length());

                String pageNumber = String.valueOf(Main.controller.CurrentSlice);

                //UID;PageNumber
                Main.controller.examUID = uid;
                // The uid is stored on the controller even when no broadcast is sent, so the
                // result buttons can still build their URLs.
                String sendMsg = uid + ";" + pageNumber;
                DebugMessage.informationLog(DEV, functionName, "sendBroadcast " + sendMsg);

                if (Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
                    Main.controller.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageStartExam, sendMsg);
                }
                studentStartExamBtn.setBackgroundResource(R.drawable.syncbtn_selected);
            }
        }
    };

    View.OnClickListener showResultBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //get bookname
            String targetFile = Config.getTargetDirectoryPath();
            while (targetFile.endsWith("/")) {
                targetFile = targetFile.substring(0, targetFile.length() - 1);
            }
            String bookName = targetFile.substring(targetFile.lastIndexOf("/") + 1, targetFile.length());

            Intent intent = new Intent();
            intent.setClass(context, SyncWebviewActivity.class);

            Bundle bundle = new Bundle();
            bundle.putBoolean("syncEnable", false);
            // With book "math", page 12 and exam id 123, the target is
            // SyncExamURL?MID=math&SID=12&EID=123.
            bundle.putString("NAVIGATETO", Config.SyncExamURL + "?MID=" + bookName + "&SID=" + Main.controller.CurrentSlice + "&EID=" + Main.controller.examUID);

            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    };

    View.OnClickListener shareResultBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Before opening the results, other devices are told to open their browser. This uses
            // a browser sync message when that is enabled, and otherwise the application sync
            // message "WEB_OPENBROWSER".
            if (Config.browserSyncMessageEnable) {
                Main.controller.sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageOpenBrowser, "");
            } else {
                Main.controller.sendApplicationSyncMessage("WEB_OPENBROWSER");
            }

            //get bookname
            String targetFile = Config.getTargetDirectoryPath();
            while (targetFile.endsWith("/")) {
                targetFile = targetFile.substring(0, targetFile.length() - 1);
            }
            String bookName = targetFile.substring(targetFile.lastIndexOf("/") + 1, targetFile.length());

            Intent intent = new Intent();
            intent.setClass(context, SyncWebviewActivity.class);

            Bundle bundle = new Bundle();
            // Opens the same results URL as the view button; the two differ only in syncEnable
            // being true here.
            bundle.putBoolean("syncEnable", true);
            bundle.putString("NAVIGATETO", Config.SyncExamURL + "?MID=" + bookName + "&SID=" + Main.controller.CurrentSlice + "&EID=" + Main.controller.examUID);

            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    };

    View.OnClickListener closeBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears the toggle and the controller's exam button state as reset() does, but sends
            // no end-exam broadcast and leaves the sync button image unchanged.
            studentStartExamBtn.setBackgroundResource(R.drawable.syncbtn_unselected);
            isStudentStartExam = false;
            Main.controller.syncExamButtonState = GlobalSetting.SyncExamButtonState.off;
        }
    };
}
