/*
 * Holds the e-book reader's click, item-click and editor-action handlers as public listener
 * fields, plus a few plain methods that other views call directly. Each handler works on the
 * shared Controller passed to the constructor, or on the static Main.controller, by attaching or
 * detaching views, changing state fields or starting activities. Most handlers assume the
 * controller's views have already been built, because they dereference them without null checks.
 * release() tears the shared state down and nulls the controller, so no handler may fire after it.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

import jalsanor.hamastars.ebook.Controller;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.InitialLayoutView;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.InteractiveProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.FlashSection;
import jalsanor.hamastars.ebook.Web.FlashPage;
import jalsanor.hamastars.ebook.WhiteBoardObject.FlashObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class ClickFunction {
	public String returnUrl;
	/**
	 * Tag used for the error logs written in release().
	 */
	final String DEV = "ClickFunction";
	/**
	 * Any activity start or keyboard call goes through this Context, and several handlers cast it
	 * to Activity, so the constructor must be given an Activity.
	 */
	Context activity;
	Controller controller;

	/**
	 * Stores the context and controller that every listener below reads; nothing here registers a
	 * listener on a view, so callers attach the fields themselves.
	 */
	public ClickFunction(Context context, Controller controller) {
		activity = context;
		this.controller = controller;
	}

	/**
	 * Opens an extra resource named by the clicked view's tag: .swf goes to the in-app FlashPage,
	 * and every other extension goes to an ACTION_VIEW intent with a MIME type picked from the
	 * extension.
	 */
	public View.OnClickListener AdditionalFileOpenByOutterAPP = new View.OnClickListener() {

		// Returns the resource file, renaming the legacy ".dat" file to the real name if needed
		private File getRealFile(String Filename) {
			// The name must contain a dot, otherwise lastIndexOf returns -1 and substring(0, -1)
			// throws; for "lesson.pdf" this gives "lesson.dat".
			String datFileName = Filename.substring(0, Filename.lastIndexOf(".")) + ".dat";
			File realFile = new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath
					+ File.separator + Filename);
			// A stored ".dat" copy is renamed only when the real name is missing, so the rename
			// happens once and later clicks find the file under its own name.
			if (!realFile.exists()) {
				File datFile = new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath
						+ File.separator + datFileName);
				// The rename result is not checked; if it fails, realFile still does not exist and
				// the existence checks in onClick stop the viewer launch.
				datFile.renameTo(realFile);

			}

			Log.d("AdditionalFileOpen", realFile.getPath());
			return realFile;
		}

		public void onClick(View v) {

			// A view with no tag is ignored, so only tagged resource views do anything.
			if (v.getTag() != null && v.getTag().toString() != null) {
				String Filename = v.getTag().toString();

				// Takes the text after the last dot, so "chart.pptx" gives "pptx"; the match below
				// is case-sensitive, so "PDF" falls to the final branch.
				String extName = Filename.substring(Filename.lastIndexOf(".") + 1).trim();

				Log.d("AdditionalFileOpen", "onClick:  fileName=" + Filename);
				Log.d("AdditionalFileOpen", "onClick:  extName=" + extName);
				Intent intent;
				File file;
				String type = "";
				// compareTo returning 0 is the same test as equals; the swf branch starts
				// FlashPage even if the file does not exist, unlike the branches below.
				if (extName.compareTo("swf") == 0) {

					file = getRealFile(Filename);
					intent = new Intent();
					intent.setClass(activity, FlashPage.class);

					Bundle bundle = new Bundle();
					// FlashPage receives the resolved path under the "FilePath" key.
					bundle.putString("FilePath", file.getPath());
					intent.putExtras(bundle);

					activity.startActivity(intent);

				} else if (extName.compareTo("jpg") == 0 || extName.equals("png") || extName.equals("gif")) {

					file = getRealFile(Filename);
					Log.d("AdditionalFileOpen", file.getName());
					type = "image/*";
					// getRealFile never returns null, so the real guard is exists(); a missing
					// file makes the click do nothing.
					if (file != null && file.exists()) {
						Log.d("LogPath", file.getPath());

						intent = new Intent(android.content.Intent.ACTION_VIEW);

						intent.setDataAndType(Uri.fromFile(file), type);
						activity.startActivity(intent);
					}
				} else if (extName.compareTo("mp4") == 0) {

					file = getRealFile(Filename);
					Log.d("AdditionalFileOpen", file.getName());

					type = "video/*";
					if (file != null && file.exists()) {
						Log.d("LogPath", file.getPath());

						intent = new Intent(android.content.Intent.ACTION_VIEW);

						intent.setDataAndType(Uri.fromFile(file), type);
						activity.startActivity(intent);
					}
				} else if (extName.compareTo("pdf") == 0) {
					Log.d("additional", "click pdf");

					file = getRealFile(Filename);
					type = "application/pdf";
					if (file != null && file.exists()) {
						Log.d("LogPath", file.getPath());

						intent = new Intent(android.content.Intent.ACTION_VIEW);

						intent.setDataAndType(Uri.fromFile(file), type);
						activity.startActivity(intent);
					}
				} else if (extName.compareTo("doc") == 0) {
					Log.d("additional", "click doc");
					file = getRealFile(Filename);
					type = "application/msword";
					if (file != null && file.exists()) {
						Log.d("LogPath", file.getPath());

						intent = new Intent(android.content.Intent.ACTION_VIEW);

						intent.setDataAndType(Uri.fromFile(file), type);
						activity.startActivity(intent);
					}
				} else if (extName.compareTo("xls") == 0) {
					Log.d("additional", "click xls");
					file = getRealFile(Filename);
					type = "application/vnd.ms-excel";
					if (file != null && file.exists()) {
						Log.d("LogPath", file.getPath());

						intent = new Intent(android.content.Intent.ACTION_VIEW);

						intent.setDataAndType(Uri.fromFile(file), type);
						activity.startActivity(intent);
					}
				} else if (extName.compareTo("ppt") == 0 || extName.compareTo("pptx") == 0
						|| extName.compareTo("pps") == 0) {
					Log.d("additional", "click ppt extName=" + extName);
					file = getRealFile(Filename);
					type = "application/vnd.ms-powerpoint";
					if (file != null && file.exists()) {
						Log.d("LogPath", file.getPath());

						intent = new Intent(android.content.Intent.ACTION_VIEW);

						intent.setDataAndType(Uri.fromFile(file), type);
						activity.startActivity(intent);
					}
				} else {
					Log.d("additional", "click other");
					file = getRealFile(Filename);
					type = "application/*";
					if (file != null && file.exists()) {
						Log.d("LogPath", file.getPath());

						intent = new Intent(android.content.Intent.ACTION_VIEW);

						intent.setDataAndType(Uri.fromFile(file), type);
						activity.startActivity(intent);
					}
				}
			}

		}
	};

	/**
	 * Restores the book container to a scale of 1.0.
	 */
	public View.OnClickListener RefreshBack = new View.OnClickListener() {
		public void onClick(View v) {
			controller.motherBoardContainer.reSizeBook(1.0);
		}
	};

	public View.OnClickListener cleanSave = new View.OnClickListener() {
		// The touch state is reset first so no pending drawing gesture carries on after the
		// user-created objects are cleared.
		public void onClick(View v) {
			controller.currentTouchState = GlobalSetting.CurrentTouchState.none;
			controller.cleanUserCreateObject();

		}
	};

	/**
	 * Toggles the full wrong-question panel: it is attached and raised if detached, otherwise
	 * removed; the minimised view is not touched.
	 */
	public View.OnClickListener wrongQuestionCloseButton = new View.OnClickListener() {
		public void onClick(View v) {
			if (controller.wrongQuestionView.getParent() == null) {
				controller.wrongQuestionViewContainer.addView(controller.wrongQuestionView);
				controller.wrongQuestionViewContainer.bringToFront();
			} else {
				controller.wrongQuestionViewContainer.removeView(controller.wrongQuestionView);
			}
		}
	};

	/**
	 * If the full panel is detached it is shown again; otherwise it is swapped for the minimised
	 * view in the same container.
	 */
	public View.OnClickListener wrongQuestionMinButton = new View.OnClickListener() {
		public void onClick(View v) {
			if (controller.wrongQuestionView.getParent() == null) {
				controller.wrongQuestionViewContainer.addView(controller.wrongQuestionView);
				controller.wrongQuestionViewContainer.bringToFront();
			} else {
				controller.wrongQuestionViewContainer.removeView(controller.wrongQuestionView);
				controller.wrongQuestionViewContainer.addView(controller.wrongQuestionMinView);
				controller.wrongQuestionViewContainer.bringToFront();
			}
		}
	};

	/**
	 * Reverse of the minimise step: if the full panel is detached, the minimised view is removed
	 * and the full panel put back; if the full panel is showing, it is closed.
	 */
	public View.OnClickListener wrongQuestionMaxButton = new View.OnClickListener() {
		public void onClick(View v) {
			if (controller.wrongQuestionView.getParent() == null) {
				// change to full screen
				controller.wrongQuestionViewContainer.removeView(controller.wrongQuestionMinView);

				controller.wrongQuestionViewContainer.addView(controller.wrongQuestionView);
				controller.wrongQuestionViewContainer.bringToFront();
			} else {
				controller.wrongQuestionViewContainer.removeView(controller.wrongQuestionView);
			}
		}
	};

	/**
	 * Same minimise and restore swap as the wrong-question panel, but it also copies the layout
	 * parameters across, so the restored or minimised view keeps the other view's position.
	 */
	public View.OnClickListener examWrongQuestionMinButton = new View.OnClickListener() {

		public void onClick(View v) {
			if (controller.examRevisedView.getParent() == null) {
				controller.examRevisedViewContainer.addView(controller.examRevisedView);
				controller.examRevisedView
						.setRevisedViewParams(controller.examRevisedView.getExamWrongQuestionViewParams());
				controller.examRevisedViewContainer.bringToFront();
			} else {
				controller.examRevisedViewContainer.removeView(controller.examRevisedView);
				controller.examRevisedViewContainer.addView(controller.examRevisedMinView);
				controller.examRevisedMinView
						.setExamWrongQuestionMinViewParams(controller.examRevisedView.getExamWrongQuestionViewParams());
				controller.examRevisedViewContainer.bringToFront();
			}
		}
	};

	/**
	 * Plain method rather than a listener; when restoring, it takes the layout parameters from the
	 * minimised view so the full panel reappears where the small one was.
	 */
	public void examWrongQuestionMaxButton() {

		if (controller.examRevisedView.getParent() == null) {
			// change to full screen
			controller.examRevisedViewContainer.removeView(controller.examRevisedMinView);
			controller.examRevisedViewContainer.addView(controller.examRevisedView);
			controller.examRevisedView
					.setRevisedViewParams(controller.examRevisedMinView.getExamWrongQuestionMinViewParams());
			controller.examRevisedViewContainer.bringToFront();
		} else {
			controller.examRevisedViewContainer.removeView(controller.examRevisedView);
		}
	}

	/**
	 * Minimise and restore for the countdown timer; each swap hands the layout parameters of the
	 * view being replaced to the one being shown.
	 */
	public View.OnClickListener CountingDownMinButton = new View.OnClickListener() {

		public void onClick(View v) {

			// When the full layout is already detached the minimised one is not removed here, so
			// both may end up in the container.
			if (controller.countingDownLayout.getParent() == null) {

				controller.countingDownLayoutContainer.addView(controller.countingDownLayout);
				controller.countingDownLayout
						.setCountingDownLayoutParams(controller.countingDownMinLayout.getCountingDownLayoutParams());
				controller.countingDownLayoutContainer.bringToFront();

			} else {
				controller.countingDownLayoutContainer.removeView(controller.countingDownLayout);

				controller.countingDownLayoutContainer.addView(controller.countingDownMinLayout);
				controller.countingDownMinLayout
						.setCountingDownLayoutParams(controller.countingDownLayout.getCountingDownLayoutParams());

				controller.countingDownLayoutContainer.bringToFront();
			}
		}
	};

	/**
	 * Restores the full countdown layout from its minimised form, or closes the full layout if it
	 * is showing.
	 */
	public void CountingDownMaxButton() {

		if (controller.countingDownLayout.getParent() == null) {

			controller.countingDownLayoutContainer.removeView(controller.countingDownMinLayout);
			controller.countingDownLayoutContainer.addView(controller.countingDownLayout);
			controller.countingDownLayout
					.setCountingDownLayoutParams(controller.countingDownMinLayout.getCountingDownLayoutParams());

			controller.countingDownLayoutContainer.bringToFront();

		} else {
			controller.countingDownLayoutContainer.removeView(controller.countingDownLayout);

		}
	}

	/**
	 * The clicked button must sit inside a VideoScrollBar, whose own parent is the video object; a
	 * different parent type makes the cast throw ClassCastException.
	 */
	public View.OnClickListener VideoBarPlay = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// VideoObjectV2 is tested first, so that branch is taken for any object that passes
			// this check.
			if (((VideoObjectV2.VideoScrollBar) v.getParent()).getParent() instanceof VideoObjectV2) {
				((VideoObjectV2) ((VideoObjectV2.VideoScrollBar) v.getParent()).getParent()).startVideo();
			} else if (((VideoObjectV2.VideoScrollBar) v.getParent()).getParent() instanceof VideoObjectV3) {
				((VideoObjectV3) ((VideoObjectV2.VideoScrollBar) v.getParent()).getParent()).startVideo();
			}
		}
	};

	/**
	 * Same parent lookup as VideoBarPlay, but pauses playback.
	 */
	public View.OnClickListener VideoBarPause = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (((VideoObjectV2.VideoScrollBar) v.getParent()).getParent() instanceof VideoObjectV2) {
				((VideoObjectV2) ((VideoObjectV2.VideoScrollBar) v.getParent()).getParent()).pauseVideo();
			} else if (((VideoObjectV2.VideoScrollBar) v.getParent()).getParent() instanceof VideoObjectV3) {
				((VideoObjectV3) ((VideoObjectV2.VideoScrollBar) v.getParent()).getParent()).pauseVideo();
			}
		}
	};

	/**
	 * Same parent lookup as VideoBarPlay, but stops playback.
	 */
	public View.OnClickListener VideoBarStop = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (((VideoObjectV2.VideoScrollBar) v.getParent()).getParent() instanceof VideoObjectV2) {
				((VideoObjectV2) ((VideoObjectV2.VideoScrollBar) v.getParent()).getParent()).stopVideo();

			} else if (((VideoObjectV2.VideoScrollBar) v.getParent()).getParent() instanceof VideoObjectV3) {
				((VideoObjectV3) ((VideoObjectV2.VideoScrollBar) v.getParent()).getParent()).stopVideo();
			}
		}

	};

	/**
	 * The clicked view must implement VideoObjectInterface; after stopping, the view's listener is
	 * swapped to StarVideo, so the next tap starts it again.
	 */
	public View.OnClickListener StopVideo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("video", "click");
			((VideoObjectInterface) v).stopVideo();
			// StarVideo is read when the click happens, after both fields are set, so the
			// cross-reference between the two listeners resolves.
			v.setOnClickListener(StarVideo);
		}

	};

	/**
	 * Mirror of StopVideo: starts playback and installs StopVideo, so taps alternate between start
	 * and stop.
	 */
	public View.OnClickListener StarVideo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("video", "click");
			((VideoObjectInterface) v).startVideo();
			v.setOnClickListener(StopVideo);
		}

	};

	/**
	 * Starts playback only for FlashObject or FlashSection views; any other view is just logged.
	 */
	public View.OnClickListener StarFlash = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("StarFlash", "click");
			if (v instanceof FlashObject) {
				((FlashObject) v).starVideo();
				Log.d("StarFlash", "FlashObject");
			} else if (v instanceof FlashSection) {
				((FlashSection) v).starVideo();
				Log.d("StarFlash", "FlashSection");
			}
		}

	};

	/**
	 * Releases the error dialog and clears the controller's reference, so a second click finds
	 * null and does nothing.
	 */
	public DialogInterface.OnClickListener MessageOnly = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int id) {
			if (controller.errorMessageDialog != null) {
				controller.errorMessageDialog.release();
				controller.errorMessageDialog = null;
			}
		}
	};

	/**
	 * position is the adapter index of the tapped thumbnail and is passed directly to jumpPage.
	 */
	public AdapterView.OnItemClickListener GalleryClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			// Any visibility other than GONE counts as shown, so an INVISIBLE gallery is hidden
			// again rather than shown.
			if (controller.galleryContainer.getVisibility() != View.GONE) {
				controller.galleryContainer.hide(false);
			} else {
				controller.galleryContainer.show();
			}
			// The page jump happens whether the gallery was shown or hidden.
			controller.jumpPage(position);
		}
	};

	/**
	 * Checks a typed answer when the keyboard's action key is pressed; the view's tag must hold
	 * the interactive ID as a String.
	 */
	public TextView.OnEditorActionListener TextInputComplete = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Covers almost every IME action, including NONE and UNSPECIFIED, so nearly any action
			// key submits the answer.
			if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
					|| actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND
					|| actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {

				String str = v.getText().toString();
				String Interactive_ID = (String) v.getTag();
				// The current procedure slice must be an InteractiveProcedureSlice, otherwise the
				// cast throws ClassCastException.
				boolean success = (((InteractiveProcedureSlice) controller.currentProcedureSlice())
						.verifyOperation(Interactive_ID, str));

				// Outside exam mode, a correct answer locks the field by making it unfocusable and
				// hides the keyboard, and a wrong answer refocuses the field so the user can
				// retype.
				if (!GroupExamHandle.getIsExam()) {

					if (success) {
						v.setFocusable(false);
						v.clearFocus();
						Utility.hideKeyboard(activity);
					} else {
						v.clearFocus();
						v.requestFocus();
					}
				} else {
					// In exam mode the result does not change focus; the keyboard is hidden and
					// the field stays editable.
					Utility.hideKeyboard(activity);
				}
			}

			// Returning true marks every editor action as handled, including ones not listed
			// above.
			return true;
		}
	};
	
	/**
	 * Releases the alert message; unlike MessageOnly, the controller field keeps its reference.
	 */
	public DialogInterface.OnClickListener alertMessageClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			if (controller.alertMessage != null) {

				controller.alertMessage.release();

			}
		}
	};

	/**
	 * Opens the answer-status page inside SyncWebviewActivity with syncEnable false, building the
	 * URL from Config.HOST_URL.
	 */
	public View.OnClickListener answerStateButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("ClickFunction", "answerStateButtonListener");
			String webURL = Config.HOST_URL + "/QAExam/AnswerStatus.aspx";

			Intent intent = new Intent();
			intent.setClass(activity, SyncWebviewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("syncEnable", false);
			bundle.putString("NAVIGATETO", webURL);
			intent.putExtras(bundle);

			activity.startActivity(intent);
		}
	};
	
	/**
	 * Whole-page sharing: any sub-screen selection is cancelled first, the choice is set to
	 * fullScreen, and an image section is built from the current slice before the social-share
	 * choices are shown.
	 */
	public View.OnClickListener shareFullScreenButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("ClickFunction", "擷取畫面整頁分享按鈕事件");
			controller.cancelSelectingSubScreenAndSharingToSocialNetwork();
			controller.screenshotChoice = GlobalSetting.ScreenshotChoice.fullScreen;
			controller.screenshotChoiceLayout.setVisibility(View.GONE);
			// The current slice is read through the static Main.controller, while the result is
			// stored on this class's controller.
			controller.imageSection = Utility.getImageSectionFromPage(Main.controller.CurrentSlice);
			// indicate image as ready for social network sharing
			controller.socialShareChoiceView.setVisibility(View.VISIBLE);
			controller.socialShareChoiceView.bringToFront();
		}
	};
	
	/**
	 * Toggles sub-screen selection: it is entered unless subScreen is already the current choice,
	 * in which case it is cancelled.
	 */
	public View.OnClickListener shareSubScreenButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("ClickFunction", "畫面擷取分享按鈕事件");
			if (controller.screenshotChoice != GlobalSetting.ScreenshotChoice.subScreen) {
				controller.readyForSelectingSubScreenAndSharingToSocialNetwork();
			} else {
				controller.cancelSelectingSubScreenAndSharingToSocialNetwork();
			}
		}
	};
	
	/**
	 * Moves from confirming the selected region to choosing the network to share with.
	 */
	public View.OnClickListener confirmShareSubScreenshotButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("ClickFunction", "確定畫面擷取分享按鈕事件");
			controller.subScreenshotConfirmLayout.setVisibility(View.GONE);
			controller.socialShareChoiceView.setVisibility(View.VISIBLE);
			controller.socialShareChoiceView.bringToFront();
		}
	};
	
	/**
	 * Cancelling sends the whole sharing UI back to its initial state through the shared
	 * controller.
	 */
	public View.OnClickListener cancelShareSubScreenshotButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("ClickFunction", "取消畫面擷取分享按鈕事件");
			Main.controller.returnToInitialStateOfShareScreenshot();
		}
	};
	
	/**
	 * Closing the message window in sub-screen mode goes back one step, to the region confirm
	 * layout, instead of leaving the sharing flow.
	 */
	public View.OnClickListener closeInputSharedMessageWindowButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("ClickFunction", "關閉輸入分享訊息的視窗");
			Utility.hideKeyboard(activity);
			// screenshotChoice must be non-null here, since equals is called on it.
			if (Main.controller.screenshotChoice.equals(GlobalSetting.ScreenshotChoice.subScreen)) {
				Main.controller.subScreenshotConfirmLayout.setVisibility(View.VISIBLE);
				if (Main.controller.inputSharedMessageLayout != null) {
					Main.controller.inputSharedMessageLayout.setVisibility(View.GONE);
				}
				if (Main.controller.socialShareChoiceView != null) {
					Main.controller.socialShareChoiceView.setVisibility(View.GONE);
				}
				// The confirm layout is replaced after the other two panels are hidden, so only it
				// remains visible.
				InitialLayoutView.getSelf().replaceSubScreenshotConfirmLayout();
			} else {
				// Any other screenshot choice ends the flow and resets the sharing state.
				Main.controller.returnToInitialStateOfShareScreenshot();
			}
		}
	};
	/**
	 * Clears the erase drawing and hides the rectangle adjustment handles before sharing, then
	 * reads the typed message and posts to Facebook.
	 */
	public View.OnClickListener shareScreenshotViaFacebookButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("ClickFunction", "透過Facebook分享畫面擷取按鈕事件");
			
			controller.imageSection.drawEraseSection(null);
			controller.imageSection.layoutForRectAdjustmentPoint.setVisibility(View.GONE);
			// The message is copied into the controller before the share call and before the reset
			// that follows it.
			controller.sharedMessage = controller.inputSharedMessageLayout.shareMessageEditView.getText().toString();
			
			// The stored context is cast to Activity here, so it must be one.
			controller.shareScreenshotToFacebook((Activity)activity);
			Main.controller.returnToInitialStateOfShareScreenshot();
		}
	};
	/**
	 * Same preparation as the Facebook path, but no typed message is read; the share-choice view
	 * is hidden before the handoff.
	 */
	public View.OnClickListener shareScreenshotViaLineButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			controller.imageSection.drawEraseSection(null);
			controller.imageSection.layoutForRectAdjustmentPoint.setVisibility(View.GONE);
			Main.controller.socialShareChoiceView.setVisibility(View.GONE);
			
			controller.shareScreenshotToLine((Activity)activity);
			Main.controller.returnToInitialStateOfShareScreenshot();
		}
	};
	
	/**
	 * Same sequence as the Facebook path, ending in an email share followed by a reset.
	 */
	public View.OnClickListener shareScreenshotViaEmailButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("ClickFunction", "透過Email分享畫面擷取按鈕事件");
			
			controller.imageSection.drawEraseSection(null);
			controller.imageSection.layoutForRectAdjustmentPoint.setVisibility(View.GONE);
			controller.sharedMessage = controller.inputSharedMessageLayout.shareMessageEditView.getText().toString();
			
			controller.shareScreenshotViaEmail();
			Main.controller.returnToInitialStateOfShareScreenshot();
			
		}
	};

				
	/**
	 * Each option is a RadioButton whose view ID encodes the link type: 0 normal, 1 map, 2 video
	 * site; any other ID changes nothing.
	 */
	public View.OnClickListener hyperlinkTypeChoiceClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("ClickFunction","插入超連結功能連結類型的選擇");
			RadioButton radioButton = (RadioButton)v;
			// Only the button that has just become checked acts, so unchecking does nothing.
			if (radioButton.isChecked()) {
				if (radioButton.getId() == 0) {				
					Main.controller.typeOfHyperlink = GlobalSetting.TypeOfHyperlink.normal.toString();
				} else if (radioButton.getId() == 1) {
					Main.controller.typeOfHyperlink = GlobalSetting.TypeOfHyperlink.googlemap.toString();
					
					Intent intent = new Intent();
					intent.setClass(activity, SyncWebviewActivity.class);
					Bundle bundle = new Bundle();
					// The "object" extra tells SyncWebviewActivity that the page is opened to pick
					// a link for a hyperlink object.
					bundle.putString("object", "HyperLinkObject");
					bundle.putString("NAVIGATETO", "https://maps.google.com.tw/");
					intent.putExtras(bundle);
					activity.startActivity(intent);
				} else if (radioButton.getId() == 2) {
					Main.controller.typeOfHyperlink = GlobalSetting.TypeOfHyperlink.youtube.toString();
					
					Intent intent = new Intent();
					intent.setClass(activity, SyncWebviewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("object", "HyperLinkObject");
					bundle.putString("NAVIGATETO", "https://www.youtube.com/");
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			}
		}
	};

	/**
	 * Teardown for leaving the book: it notifies screen-sync peers, unregisters the receiver,
	 * stops background music, resets the exam flags, and finally releases and nulls the
	 * controller.
	 */
	public void release() {
		if (Config.screenSynchronousEnable) {
			try {
				// The return-to-bookcase message is sent only when this device is the sync sender
				// or is being observed.
				if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
					MessagePackage messagePackage = new MessagePackage();
					messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase, "");
					MessagePackageController.sendMessageToServer(activity, messagePackage);
				}
	    		// The receiver field is nulled after unregistering, so a second release() skips
	    		// this step.
	    		if (controller != null && controller.myBroadcastReceiver != null) {
	    			((Activity)activity).unregisterReceiver(controller.myBroadcastReceiver);
	    			controller.myBroadcastReceiver = null;
	    		}
			} catch (IllegalArgumentException e) {
				Log.e(DEV, e.toString());
			}
    	}
		// Stopping music is wrapped because the controller, its music controller or SoundPlayer
		// may be null; a failure is logged and teardown goes on.
		try {
			controller.backgroundMusicController.SoundPlayer.stop();
		} catch (NullPointerException e) {
			Log.e(DEV, "onKeyDown  NullPointerException e=" + e.toString());
		} catch (Exception e) {
			Log.e(DEV, "onKeyDown  Exception e=" + e.toString());
		}
    	// Resets the exam-record and random-question flags so the next book opens without them.
    	Config.examinesRecord =false;
    	GlobalSetting.isRandomQuestion = false;
    	
    	// After this, the controller field is null, so any listener above that reads it would
    	// throw if it fired.
    	if (controller != null) {
	   		controller.release();
	   		controller = null;
    	}
    }
}
