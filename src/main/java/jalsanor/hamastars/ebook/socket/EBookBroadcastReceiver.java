/*
 * Turns broadcast intents about connection, screen sync, browser sync, notes, animations and video
 * streams into changes on the hosting activity, its dialogs and the book controller. onReceive
 * checks the extras in a fixed order. The keys ReconnectWaitingDialog, ConnectWaitingDialog and
 * RetryDialog each handle one dialog and nothing else. Any other intent can go through several
 * steps in one call: an error alert, a book-version gate, a page jump, a scale and scroll, and
 * then one of the ApplicationSyncMessage, BookSyncMessage, Message or VideoStream payloads. Shared
 * state lives in static fields of GlobalSetting, Main, ServiceManager and SyncWebviewActivity.
 * When this device is observable, many received changes are sent back to the server through
 * MessagePackageController.
 */
package jalsanor.hamastars.ebook.socket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.synchronism.lobby.LobbyActivity;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ErrorCode;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenShotState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynHostState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynObserveState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSyncMessage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Holds one Context for its whole life, and that context is cast to Activity wherever the receiver
 * finishes it, so it must be an Activity for those branches to work.
 */
public class EBookBroadcastReceiver extends BroadcastReceiver {

	/**
	 * One spinner dialog serves both the connect and the reconnect wait; it is shown and hidden
	 * rather than rebuilt, so every show first sets its message again.
	 */
	ProgressDialog progressdialog;
	/**
	 * Used to build dialogs, to start and stop ServiceManager and to launch SyncWebviewActivity;
	 * it is also cast to Activity for finish() and overridePendingTransition().
	 */
	Context activity;

	/**
	 * Holds the most recent retry dialog; each RetryDialog broadcast replaces it, and it is
	 * dismissed on connection success or on return to the bookcase.
	 */
	AlertDialog alertDialog;

	final String DEV = "EBookBroadcastReceiver";

	/**
	 * Builds the dialog here, once, so later broadcasts only show or hide it instead of creating
	 * new windows.
	 */
	public EBookBroadcastReceiver(Context mActivity) {
		Log.d(DEV, "Main BroadcastReceiver construct" + "  ID="
				+ System.nanoTime());
		this.activity = mActivity;
		createUI();
	}

	/**
	 * The dialog's cancel button ends the sync session: it resets the sync state, drops the
	 * connection-check timer, stops ServiceManager, clears the wait flag and redraws the sync
	 * button so it shows the new state.
	 */
	public void createUI() {

		progressdialog = new ProgressDialog(activity);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdialog.setTitle("");
		progressdialog.setMessage("重新連線中，請稍候...");
		progressdialog.setIndeterminate(false);
		progressdialog.setButton(Utility.getString("cancelMsg", "取消"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Log.e(DEV, "GlobalSetting.screenSynSocketClosed");
							// The state is reset before the service is stopped, so anything that
							// reads screenSynState from then on sees no active sync.
							GlobalSetting.screenSynState = ScreenSynState.screenSynStateNone;
							/* 若已經有connectionCheckTimer則cancel 之 */
							if (ServiceManager.connectionCheckTimer != null) {
								Log.d("connectionCheckTimer",
										"onDestroy connectionCheckTimer cancel");
								// The static field is cleared after cancel so that a later null
								// check treats the timer as gone and does not cancel it a second
								// time.
								ServiceManager.connectionCheckTimer.cancel();
								ServiceManager.connectionCheckTimer = null;
							}
							Intent serintent = new Intent(activity,
									ServiceManager.class);
							activity.stopService(serintent);
							GlobalSetting.isInWaitFlag = false;
							// Each link is checked because this can run while no book controller
							// or button exists, for example on the bookcase screen.
							if (Main.controller != null &&
									Main.controller.buttonController != null &&
									Main.controller.buttonController.synButton != null) {
								Main.controller.buttonController
										.buttonImageControl(Main.controller.buttonController.synButton);
							}

						} catch (Exception e) {
							// Any failure while tearing down is only logged, so that
							// dialog.cancel() below still runs and the spinner always closes.
							Log.e(DEV, "EBookBroadcastReceiver onReceive e="
									+ e.toString()+", "+e.getMessage());
						}
						dialog.cancel();
					}
				});
	}

	@Override
	public void onReceive(final Context context, Intent intent) {

		DebugMessage.functionLog(DEV, "onReceive");

		// Every branch below reads the extras, so an intent without extras does nothing.
		if (intent.getExtras() == null) {
			Log.w(DEV, "intent.getExtras() is null, return");
			return;
		}

		if (intent.getExtras().containsKey("ReconnectWaitingDialog")) {

			// While the synced web view is the current activity, the wait dialogs and retry dialog
			// are not raised over it.
			if (GlobalSetting.currentActivity instanceof SyncWebviewActivity) {
				return;
			}

			// true shows the reconnect spinner; false hides it, and clears the wait flag only if
			// the spinner was actually visible.
			boolean show = intent.getExtras().getBoolean(
					"ReconnectWaitingDialog");

			if (show == true) {
				progressdialog.setMessage("重新連線中，請稍候...");
				progressdialog.show();
			} else {// Don't Show

				if (progressdialog != null && progressdialog.isShowing()) {
					// hide() keeps the dialog object alive so it can be shown again; dismiss() is
					// used only on the way back to the bookcase.
					progressdialog.hide();
					GlobalSetting.isInWaitFlag = false;
				}
			}

		} else if (intent.getExtras().containsKey("ConnectWaitingDialog")) {
			if (GlobalSetting.currentActivity instanceof SyncWebviewActivity) {
				return;
			}
			boolean show = intent.getExtras()
					.getBoolean("ConnectWaitingDialog");

			if (show == true) {
				progressdialog.setMessage("連線中，請稍候...");
				progressdialog.show();
			} else {// Don't Show

				if (progressdialog != null && progressdialog.isShowing()) {
					progressdialog.hide();
					GlobalSetting.isInWaitFlag = false;
				}
			}

		} else if (intent.getExtras().containsKey("RetryDialog")) {

			if (GlobalSetting.currentActivity instanceof SyncWebviewActivity) {
				return;
			}
			// The extra's text becomes the retry dialog's title.
			String ErrorMessage = intent.getExtras().getString("RetryDialog");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(ErrorMessage);
			alertDialog = builder.create();

			// This button has no listener, so pressing it only closes the dialog and leaves the
			// connection as it is.
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					Config.StringsDic.get("cancelMsg"),
					(DialogInterface.OnClickListener) null);

			// Retry shows the reconnect spinner and sets the wait flag. It restarts ServiceManager
			// in reconnect mode only when the service is not running; if the service is running,
			// it only waits for it.
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Retry",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							if (!progressdialog.isShowing()) {
								progressdialog.setMessage("重新連線中，請稍候...");
								progressdialog.show();
							}
							GlobalSetting.isInWaitFlag = true;
							/* Service Manager is not Running */
							if (!ServiceManager.isRunning) {
								Intent serintent = new Intent(activity,
										ServiceManager.class);
								ServiceManager.isReconnect = true;
								activity.startService(serintent);
							}
						}
					});
			// The dialog cannot be dismissed with back or an outside tap, so the user must pick
			// cancel or Retry.
			alertDialog.setCancelable(false);

			alertDialog.show();
		} else {

			// ErrorMessage holds a numeric error code; Integer.valueOf throws on non-numeric text,
			// and that exception is not caught inside onReceive.
			String ErrorMessage = intent.getExtras().getString("ErrorMessage");
			if (ErrorMessage != null) {

				errorAlertMessage(Integer.valueOf(ErrorMessage));
			}

			/* 比對版本若是過低則不執行指令 */
			if (intent.getExtras().containsKey("BookVersion")) {

				/* Sender 端傳來的書籍版號 */
				String senderBookVersion = intent.getExtras().getString(
						"BookVersion");
				// The book's local version string is parsed without a try block, so it must be
				// numeric for this gate to pass.
				String currentVersion = OpenBookOperation
						.getBookVersion(Config.getCurrentBookName());
				Log.d(DEV, "版本確認 " + senderBookVersion + " > "
						+ currentVersion);

				// A sender version that cannot be parsed stays 0.0 and so is older than any
				// positive local version. Example: sender "1.2" against local "1.5" gives 1.2 <
				// 1.5, so the whole rest of onReceive is skipped, including any Message command.
				float senderBookVersionFloat = 0.0f;
				try {
					senderBookVersionFloat = Float
							.parseFloat(senderBookVersion);
				} catch (Exception e) {
					Log.d(DEV, "Float.parseFloat Error " + e.toString());
				}

				if (senderBookVersionFloat < Float
						.parseFloat(currentVersion)) {
					Log.d(DEV, "目前的書比Sender端的書還要新, 不處理此指令");
					return;
				}

			}

			String BookPageIndex = null;

			if (intent.getExtras().containsKey("BookPageIndex")) {

				// Peeks at the Message code only to decide whether a separate page jump is needed;
				// the commands listed below carry their own page number and do the jump
				// themselves.
				GlobalSetting.ScreenSyncMessage message_temp = null;

				if (intent.getExtras().containsKey("Message")) {
					String messageStr = intent.getExtras().getString("Message");
					String messageOptionMsg = intent.getExtras().getString(
							"optionMsg");

					message_temp = GlobalSetting.ScreenSyncMessage
							.fromInteger(Integer.valueOf(messageStr));
				}

				/*
				 * 若收到 PrevPage、NextPage、JumpPage等指令，就不需要再jump一次頁面
				 */
				if (message_temp == null
						|| !(message_temp == GlobalSetting.ScreenSyncMessage.screenSyncMessagePrevPage
								|| message_temp == GlobalSetting.ScreenSyncMessage.screenSyncMessageNextPage
								|| message_temp == GlobalSetting.ScreenSyncMessage.screenSyncMessageJumpPage
								|| message_temp == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPageIndex)) {
					/* Jump Page */
					BookPageIndex = intent.getExtras().getString("BookPageIndex");
					// The local BookPageIndex is set only on this path, and the screenshot
					// commands further down depend on it; a failed jump is only logged and
					// processing goes on.
					try {
						Log.i(DEV, "BookPageIndex start jumpPage to " + BookPageIndex);
						Main.controller.jumpPage(Integer.valueOf(BookPageIndex));
						Log.i(DEV, "BookPageIndex jumpPage to " + BookPageIndex + " finish!");
					} catch (Exception e) {
						Log.e(DEV, "BookPageIndex jumpPage Error: " + e.toString());
					}
				}
			}

			/* Scale & Scroll */
			if (intent.getExtras().containsKey("BookPageIndex")) {
				// The format is "scale;{x,y}". Example "1.5;{0.2,0.3}": reSizeBook(1.5); because
				// 1.5 > 1 and loadScaleImage is set, original images are loaded; the text between
				// the braces, "0.2,0.3", then becomes synScrollTo(0.2, 0.3).
				if (intent.getExtras().containsKey(
						"ScalAndScrollMotherBoardString")) {
					String ScalAndScrollMotherBoardString = intent.getExtras()
							.getString("ScalAndScrollMotherBoardString");
					String[] scaleAndScroll = ScalAndScrollMotherBoardString
							.split(";");
					try {
						Main.controller.motherBoardContainer
								.reSizeBook(Double.parseDouble(scaleAndScroll[0]));
						// A ratio of exactly 1.0 matches neither test, so neither the thumbnail
						// nor the original images are reloaded.
						if (Main.controller.motherBoardContainer
								.getScaleRatio() < 1.0d) {
							/** 在原比例<1縮小狀態低下(縮放出來的結果)載入縮圖 */
							if (Config.loadScaleImage) {
								Main.controller.motherBoardContainer
										.loadThumbImage();
							}
						} else if (Main.controller.motherBoardContainer
								.getScaleRatio() > 1.0d) {
							/** 在原比例>1放大狀態低下(縮放出來的結果)載入原圖 */
							if (Config.loadScaleImage) {
								Main.controller.motherBoardContainer
										.loadOriginImage();
							}
						}

						// Any exception here is swallowed without a log entry; a failure after
						// reSizeBook leaves the new scale in place without the scroll.
						scaleAndScroll[1] = scaleAndScroll[1].substring(
								scaleAndScroll[1].indexOf("{") + 1,
								scaleAndScroll[1].indexOf("}"));
						String[] pos = scaleAndScroll[1].split(",");
						double x = Double.parseDouble(pos[0]);
						double y = Double.parseDouble(pos[1]);
						Main.controller.motherBoardContainer.synScrollTo(x, y);

					} catch (Exception ex) {

					}

				} else if (Config.isExecutiveYuanV2){
					// Without a scale string, the isExecutiveYuanV2 setting resets the view to
					// scale 1 and scroll (0, 0), so the page opens at its default view.
					try {
						Main.controller.motherBoardContainer
								.reSizeBook(1.0d);
						Main.controller.motherBoardContainer.synScrollTo(0.0d, 0.0d);
					} catch (Exception e) {

					}
				}

			}

			if (intent.getExtras().containsKey("ApplicationSyncMessage")) {

				String applicationSyncMessage = intent.getExtras().getString(
						"ApplicationSyncMessage");
				// WEB_SCROLLTO messages are left out of the debug log; all other application
				// messages are logged.
				if (!applicationSyncMessage.contains("WEB_SCROLLTO")) {
					Log.d(DEV, "applicationSyncMessage=" + applicationSyncMessage);
				}

				try {

					if (applicationSyncMessage.equals("WEB_OPENBROWSER")) {
						// The web view is launched only if it is neither ready nor already
						// opening. isOpening is set before startActivity so that a second
						// broadcast arriving before the activity is up does not launch it again.
						if (!SyncWebviewActivity.isReady && !SyncWebviewActivity.getIsOpening()) {
							SyncWebviewActivity.setIsOpening(true);
							Intent syncWebIntent = new Intent();
							syncWebIntent.setClass(activity, SyncWebviewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("syncEnable", true);
							syncWebIntent.putExtras(bundle);
							activity.startActivity(syncWebIntent);
						}
					} else {

						Log.i(DEV, "SyncWebviewActivity.isOpening = " + SyncWebviewActivity.getIsOpening());

						// Any other command first launches the web view if it is not already
						// opening.
						if (!SyncWebviewActivity.getIsOpening()) {

							SyncWebviewActivity.setIsOpening(true);
							Intent syncWebIntent = new Intent();
							syncWebIntent.setClass(activity, SyncWebviewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("syncEnable", true);
							syncWebIntent.putExtras(bundle);
							activity.startActivity(syncWebIntent);
						}

						// Once the web view is ready, the command is only logged here. Until then,
						// commands queue in the static MessageBuffer, in the order they arrived.
						if (SyncWebviewActivity.isReady) {
							Log.d(DEV, "SyncWebviewActivity is Ready.");
						} else {

							SyncWebviewActivity.MessageBuffer.add(applicationSyncMessage);
							Log.d(DEV, "MessageBuffer add " + applicationSyncMessage);
						}

					}

				} catch (Exception ex) {
					Log.e(DEV, ex.toString());
				}

			} else if (intent.getExtras().containsKey("BookSyncMessage")) {
				// The format is an integer, a string, then free text that may itself contain
				// commas. The loop joins parts 3 and above back into part 2. Example "5,pen,1,2,3"
				// calls syncWhiteBoradObject(5, "pen", "1,2,3"). A message with fewer than three
				// parts throws, and the exception is logged.
				String BookSyncMessage = intent.getExtras().getString("BookSyncMessage");
				Log.d(DEV, "BookSyncMessage=" + BookSyncMessage);

				try {
					/** reset white board data */
					String[] bookSyncParts = BookSyncMessage.split(",");
					for (int i = 3; i < bookSyncParts.length; i++) {
						bookSyncParts[2] = bookSyncParts[2] + "," + bookSyncParts[i];
					}

					Main.controller.syncWhiteBoradObject(Integer.parseInt(bookSyncParts[0]), bookSyncParts[1], bookSyncParts[2]);
					// An observable device passes the original message on to the server unchanged.
					if (GlobalSetting.screenSynObserveState == ScreenSynObserveState.screenSyncStateObservable) {
						MessagePackage messagePackage = new MessagePackage();
						messagePackage.addMessageDataTypeBookSyncMessage(BookSyncMessage);
						MessagePackageController.sendMessageToServer(context, messagePackage);

					}
				} catch (Exception ex) {
					Log.e(DEV, ex.toString());
				}

			} else if (intent.getExtras().containsKey("Message")) {
				String Message = intent.getExtras().getString("Message");
				String optionMsg = intent.getExtras().getString("optionMsg");

				if (Message == null) {
					Log.d(DEV, "Message is null");
				} else {
					Log.d(DEV, "Message= " + Message);
					// The Message extra is a numeric code mapped to a ScreenSyncMessage; the
					// checks below match either the mapped value or the raw string.
					ScreenSyncMessage message = ScreenSyncMessage.fromInteger(Integer.valueOf(Message));

					// The identifiers are separated by ';' and replayed with playSkipAnimation.
					// For PlayAnimation whose last identifier equals optionMsg, that last one is
					// left out because the PlayAnimation branch below plays it properly. Example
					// "a;b;c" with optionMsg "c": a and b are skipped through, then c is played.
					if (intent.getExtras().containsKey("AnimationsString")) {
						String AnimationsString = intent.getExtras().getString("AnimationsString");
						try {
							Log.i(DEV, "messageDataTypePlayedAnimations  AnimationsString " + AnimationsString);
							String[] setIdentifierArray = AnimationsString.split(";");
							boolean isLastAnimationOnlyOpen = false;

							if (message == ScreenSyncMessage.screenSyncMessagePlayAnimation
									&& setIdentifierArray[setIdentifierArray.length - 1] != null
									&& setIdentifierArray[setIdentifierArray.length - 1].equals(optionMsg)) {
								isLastAnimationOnlyOpen = true;
							}

							if (isLastAnimationOnlyOpen) {
								for (int i = 0; i < setIdentifierArray.length - 1; i++) {
									Main.controller.currentProcedureSlice().playSkipAnimation(setIdentifierArray[i]);
								}
							} else {
								for (int i = 0; i < setIdentifierArray.length; i++) {
									Main.controller.currentProcedureSlice().playSkipAnimation(setIdentifierArray[i]);
								}
							}

						} catch (Exception ex) {
							Log.e(DEV, ex.toString());
						}
					}

					// A successful connection closes the wait spinner and any open retry dialog; a
					// failure to dismiss is ignored.
					if (message == GlobalSetting.ScreenSyncMessage.connectionMessageConnectionSuccess) {

						if (progressdialog != null && progressdialog.isShowing()) {
							progressdialog.hide();
						}
						if (alertDialog != null) {
							try {
								alertDialog.dismiss();
							} catch (Exception ex) {

							}
						}

					}

					// Only a non-host reacts. An optionMsg of "0", "false" or "False" means no
					// room sender exists yet, and the alert is kept in GlobalSetting so that a
					// later sender-changed message can close it.
					if (message == GlobalSetting.ScreenSyncMessage.connectionMessageCheckExistRoomSender
							&& GlobalSetting.screenSynHostState == ScreenSynHostState.screenSyncStateNonHost) {

						/* 若無房間，則提示無法故事導覽同步 */
						if (optionMsg.equals("0") || optionMsg.equals("false") || optionMsg.equals("False")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("目前尚未開始同步簡報，請稍後或自行翻閱資料");
							GlobalSetting.CheckExistRoomSenderalert = builder.create();
							GlobalSetting.CheckExistRoomSenderalert.setButton(AlertDialog.BUTTON_POSITIVE, Utility.getString("okMsg", "確定"),
									(DialogInterface.OnClickListener) null);

							GlobalSetting.CheckExistRoomSenderalert.show();
						}
					}

					if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageSenderChanged
							|| message == GlobalSetting.ScreenSyncMessage.connectionMessageSenderChanged) {

						// When the sender changes, the "no sync presentation yet" alert is out of
						// date, so it is closed if it exists.
						if (GlobalSetting.CheckExistRoomSenderalert != null) {//有多的警告框時 做dismiss
							GlobalSetting.CheckExistRoomSenderalert.dismiss();
						}


					}

					// From here on only the first matching branch runs. Returning to the bookcase
					// clears Main.isOpening, closes the web view if it is in front, releases the
					// controller and dismisses this activity's dialogs before finishing the
					// activity with a slide animation.
					if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase
							|| Message.equals(GlobalSetting.screenSynScreenShotReturnBookCase)) {
						// 返回書櫃
						Main.isOpening = false;
						if (GlobalSetting.currentActivity instanceof SyncWebviewActivity) {
							GlobalSetting.currentActivity.finish();
						}
						try {
							Main.controller.release();
						} catch (Exception ex) {
							Log.e(DEV, ex.toString());
						}
						try {
							if (progressdialog != null) progressdialog.dismiss();
							if (alertDialog != null) alertDialog.dismiss();
						} catch (Exception ex) {
							Log.e(DEV, ex.toString());
						}
						((Activity) activity).finish();
						((Activity) activity)
								.overridePendingTransition(
										android.R.anim.slide_in_left,
										android.R.anim.slide_out_right);
						// An observable device then passes the return on to the server with an
						// empty option.
						if (GlobalSetting.screenSynObserveState == ScreenSynObserveState.screenSyncStateObservable) {
							MessagePackage messagePackage = new MessagePackage();
							messagePackage.addMessageDataTypeScreenSyncMessage(
									GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase, "");
							MessagePackageController.sendMessageToServer(
									context, messagePackage);
						}

					} else if (Message.equals(GlobalSetting.serviceMessageRequestBookInfo)) {
						// 傳回所有書籍資訊
						try {
							// Asks the controller to report all book information; any failure is
							// ignored.
							Log.d(DEV, "請求所有Book Info");
							Main.controller.requestAllBookInfo();
						} catch (Exception e) {
						}

					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessagePrevPage) {
						// optionMsg carries the page number as an integer; a parse failure or
						// controller error is swallowed and the page stays where it is.
						try {
							Main.controller.prevPage(Integer.valueOf(optionMsg));
						} catch (Exception e) {
						}

					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageNextPage) {
						Log.d(DEV, " screenSynNextPage " + optionMsg);
						try {
							// Same rule as the previous-page branch: optionMsg must be an integer
							// page number.
							Main.controller.nextPage(Integer.valueOf(optionMsg));
						} catch (Exception e) {
						}

					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageJumpPage
							|| message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPageIndex) {
						try {
							// A jump and a page-index request both move to optionMsg's page; the
							// early jump above was skipped for these so that the move happens only
							// once.
							Main.controller.jumpPage(Integer.valueOf(optionMsg));
						} catch (Exception e) {
						}

					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncBookNote
							|| message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookNote) {
						// optionMsg holds the whole book's notes as an XML string. An observable
						// device passes the same message kind on to the server, so a request is
						// sent on as a request.
						try {
							if (Main.controller != null) {
								Main.controller.changeNoteSourceByString(optionMsg);//change note from xml string
							} else {
								Log.e(DEV, "screenSynChangeNote Main.controller is null");
							}
							if (GlobalSetting.screenSynObserveState == ScreenSynObserveState.screenSyncStateObservable) {
								MessagePackage messagePackage = new MessagePackage();
								messagePackage.addMessageDataTypeScreenSyncMessage(message, optionMsg);
								MessagePackageController.sendMessageToServer(
										context, messagePackage);
							}
						} catch (Exception e2) {
						}

					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncPageNote) {
						try {
							//change note from page note string
							Main.controller.changeSinglePageNoteByString(optionMsg);
							if (GlobalSetting.screenSynObserveState == ScreenSynObserveState.screenSyncStateObservable) {
								MessagePackage messagePackage = new MessagePackage();
								messagePackage.addMessageDataTypeScreenSyncMessage(
										GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncPageNote, optionMsg);
								MessagePackageController.sendMessageToServer(
										context, messagePackage);
							}
						} catch (Exception ex) {
							Log.e(DEV, ex.toString());
						}

					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageScaleMothBoard
							|| message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScaleMothBoard) {
						try {
							// optionMsg is the new scale ratio. Below 1 loads thumbnails and above
							// 1 loads original images, both only when loadScaleImage is set. A
							// scale request is passed on as a plain ScaleMothBoard.
							Main.controller.motherBoardContainer.reSizeBook(Double.parseDouble(optionMsg));
							// 新縮放比例決定是否要載入原圖或是模糊圖
							if (Main.controller.motherBoardContainer
                                    .getScaleRatio() < 1.0d) {
								/** 在原比例<1縮小狀態低下(縮放出來的結果)載入縮圖 */
                                if (Config.loadScaleImage) {
                                    Main.controller.motherBoardContainer
                                            .loadThumbImage();
                                }
							} else if (Main.controller.motherBoardContainer
                                    .getScaleRatio() > 1.0d) {
								/** 在原比例>1放大狀態低下(縮放出來的結果)載入原圖 */
                                if (Config.loadScaleImage) {
                                    Main.controller.motherBoardContainer
                                            .loadOriginImage();
                                }
							}
							if (GlobalSetting.screenSynObserveState == ScreenSynObserveState.screenSyncStateObservable) {
								MessagePackage messagePackage = new MessagePackage();
								messagePackage.addMessageDataTypeScreenSyncMessage(
										GlobalSetting.ScreenSyncMessage.screenSyncMessageScaleMothBoard, optionMsg);
								MessagePackageController.sendMessageToServer(
										context, messagePackage);
							}
						} catch (Exception ex) {
						}

					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageScrollMotherBoard
							|| message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScrollMotherBoard) {
						try {
							Log.d(DEV, "screenSyncMessageScrollMotherBoard " + optionMsg);
							// optionMsg has the form "{x,y}". Example "{0.25,0.5}" becomes
							// synScrollTo(0.25, 0.5); a missing brace or comma throws, and the
							// exception is logged.
							optionMsg = optionMsg.substring(optionMsg.indexOf("{") + 1, optionMsg.indexOf("}"));
							String[] pos = optionMsg.split(",");
							double x = Double.parseDouble(pos[0]);
							double y = Double.parseDouble(pos[1]);
							Main.controller.motherBoardContainer.synScrollTo(x, y);
						} catch (Exception ex) {
							Log.e(DEV, ex.toString());
						}
					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageScaleAndScrollMotherBoard
							|| message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScaleAndScrollMotherBoard) {
						try {
							Log.d(DEV, "screenSyncMessageScaleAndScrollMotherBoard " + optionMsg);
							// Uses the same "scale;{x,y}" format and image rules as the early
							// scale-and-scroll step, but it is not passed on to the server.
							String[] scaleAndScroll = optionMsg.split(";");
							Main.controller.motherBoardContainer.reSizeBook(Double.parseDouble(scaleAndScroll[0]));
							// 新縮放比例決定是否要載入原圖或是模糊圖
							if (Main.controller.motherBoardContainer.getScaleRatio() < 1.0d) {
								/** 在原比例<1縮小狀態低下(縮放出來的結果)載入縮圖 */
								if (Config.loadScaleImage) {
									Main.controller.motherBoardContainer.loadThumbImage();
								}
							} else if (Main.controller.motherBoardContainer.getScaleRatio() > 1.0d) {
								/** 在原比例>1放大狀態低下(縮放出來的結果)載入原圖 */
								if (Config.loadScaleImage) {
									Main.controller.motherBoardContainer.loadOriginImage();
								}
							}
							scaleAndScroll[1] = scaleAndScroll[1].substring(scaleAndScroll[1].indexOf("{") + 1, scaleAndScroll[1].indexOf("}"));
							String[] pos = scaleAndScroll[1].split(",");
							double x = Double.parseDouble(pos[0]);
							double y = Double.parseDouble(pos[1]);

							Main.controller.motherBoardContainer.synScrollTo(x, y);
						} catch (Exception ex) {
						}

					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPlayedAnimations) {
						try {
							Log.i(DEV, "screenSyncMessageRequestPlayedAnimations " + optionMsg);
							// Each ';'-separated identifier is replayed in order through
							// playSkipAnimation.
							String[] setIdentifierArray = optionMsg.split(";");
							for (int i = 0; i < setIdentifierArray.length; i++) {
								Main.controller.currentProcedureSlice().playSkipAnimation(setIdentifierArray[i]);
							}

						} catch (Exception ex) {
							Log.e(DEV, ex.toString());
						}

					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScreenshot) {

						try {
							Log.i(DEV, "screenSyncMessageRequestScreenshot BookPageIndex = " + BookPageIndex);
							// Needs the page index from this same intent and image bytes already
							// stored in GlobalSetting.ScreenshotImageByte; if either is missing,
							// nothing is shown.
							if (BookPageIndex != null && GlobalSetting.ScreenshotImageByte != null) {
								// 由伺服器端傳過來就直接使用ScreenshotImageByte這個Global變數
								byte[] picByte = GlobalSetting.ScreenshotImageByte;
								if (picByte != null) {
									Log.i(DEV, "picByte " + picByte.length);

								} else {
									Log.i(DEV, "picByte is null");
								}
								Main.controller.screenshotView.setImage(Integer.parseInt(BookPageIndex), picByte);
							}
						} catch (Exception ex) {
							Log.e(DEV, "screenSyncMessageRequestScreenshot " + ex.toString());

						}

					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessagePlayAnimation) {
						try {
							Log.d(DEV, "screenSyncMessagePlayAnimation " + optionMsg);
							// optionMsg names the single animation to play on the current slice.
							String setIdentifier = optionMsg;
							// 執行動畫
							Main.controller.currentProcedureSlice().playAnimation(setIdentifier);
						} catch (Exception ex) {
							Log.e(DEV, ex.toString());
						}

					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageShowScreenshot) {
						try {
							Log.i(DEV, "screenSyncMessageRequestScreenshot BookPageIndex = " + BookPageIndex);
							// Shows the stored screenshot on the given page. It marks this device
							// as a screenshot receiver unless it is the one sending, then resets
							// the screenshot buttons.
							if (BookPageIndex != null && GlobalSetting.ScreenshotImageByte != null) {
								// 由伺服器端傳過來就直接使用ScreenshotImageByte這個Global變數
								Main.controller.screenshotView.setImage( Integer.parseInt(BookPageIndex), GlobalSetting.ScreenshotImageByte);
								if (Main.controller.getScreenShotState() != ScreenShotState.Send) {
									Main.controller.setScreenShotState(ScreenShotState.Receiver);
								}
								Main.controller.screenShotButtonBoard.reset();
							}
						} catch (Exception ex) {
							Log.e(DEV, ex.toString());

						}

					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageHideScreenshot) {
						try {
							Log.i(DEV, "screenSyncMessageHideScreenshot BookPageIndex = " + BookPageIndex);
							// A null image removes the screenshot from the page, and the state
							// goes to Close.
							if (BookPageIndex != null) {
								Main.controller.screenshotView.setImage(Integer.parseInt(BookPageIndex), null);
								Main.controller.setScreenShotState(ScreenShotState.Close);
								Main.controller.screenShotButtonBoard.reset();
							}
						} catch (Exception ex) {
							Log.e(DEV, ex.toString());
						}

					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookState) {


					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageScreenImageSyncMode) {
						// Screenshots start only when the last path segment of the target
						// directory matches optionMsg. Example: "/sdcard/books/abc" gives "abc"; a
						// path that ends with '/' gives an empty name, which does not match.
						Log.d(DEV, "screenSyncMessageScreenImageSyncMode ");

						if (Config.screenSynScreenShotEnable) {

							String fileName = Config.getTargetDirectoryPath();
							fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
							Log.d(DEV, "fileName=" + fileName + "   optionMsg=" + optionMsg);

							if (fileName.equals(optionMsg)) {
								// A NullPointerException is logged and not retried. Any other
								// exception leaves onReceive.
								Log.d(DEV, "start ScreenShot");
								// 嘗試啟動截圖
								try {
									Main.controller.startScreenShot();
								} catch (NullPointerException ex) {
									Log.e(DEV, "startScreenShot " + ex.toString());
								}
							}
						}

					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageStartExam) {
						try {
							// optionMsg is "uid;page". Example "X1;12" stores X1 as examUID, jumps
							// to page 12 and allows page turning. The UID is stored before the
							// page is parsed, so it stays set even if the jump fails.
							String[] messageArray = optionMsg.split(";");

							String examUID = messageArray[0];
							String pageNum = messageArray[1];
							Main.controller.examUID = examUID;
							Main.controller.jumpPage(Integer.valueOf(pageNum));

							Log.d(DEV, "examUID=" + examUID + "   pageNum=" + pageNum);
							Main.TurnPageEnable = true;

						} catch (Exception ex) {
							Log.e(DEV, ex.toString());
						}

					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageEndExam) {
						try {
							// Ending an exam only turns page turning back on.
							Main.TurnPageEnable = true;

						} catch (Exception ex) {
							Log.e(DEV, ex.toString());
						}

					} else if (Message.equals("SendShot")) {

						// A screenshot is sent only when screen sync is enabled and this device is
						// the sender.
						if (Config.screenSynchronousEnable &&
								GlobalSetting.screenSynState == ScreenSynState.screenSynStateSender) {
							// 收到SendShot指令
							Main.controller.sendScreenShot();
						}


					} else if (Message
							.equals(GlobalSetting.serviceMessageSendAllBookInfo)) {
						// Sends the complete current state to the server: the open book's folder
						// name, the current page, all book notes, and then the view's scale and
						// scroll.
						Log.d(DEV, "收到 serviceMessageSendAllBookInfo "
								+ GlobalSetting.serviceMessageSendAllBookInfo);

						String bookName = Config.getTargetDirectoryPath();
						bookName = bookName.substring(
								bookName.lastIndexOf("/") + 1,
								bookName.length());
						MessagePackage messagePackage = new MessagePackage();
						messagePackage.addMessageDataTypeScreenSyncMessage(
								GlobalSetting.ScreenSyncMessage.screenSyncMessageOpenBook,
								bookName);
						MessagePackageController.sendMessageToServer(context,
								messagePackage);

						Main.controller.sendBroadcast(
								GlobalSetting.ScreenSyncMessage.screenSyncMessageJumpPage,
								String.valueOf(Main.controller.CurrentSlice));
						Main.controller.sendBroadcast(
								GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncBookNote,
								Main.controller.getWholeBookNoteXMLString());

						// Sync version 1.6 or later sends scale and scroll as one "scale;{x,y}"
						// message; older versions send two separate messages.
						if (Config.screenSyncVersion >= 1.6) {
							if (Config.motherboardContainerLayoutFix) {
								// The scroll offset becomes a ratio of the content size multiplied
								// by the scale. Example: scrollX 300, layer width 1200, scale 2
								// gives 300/1200*2 = 0.5. The fixed-layout mode divides X by the
								// layer width instead of the view width.
								double radioX = (double) Main.ScrollView
										.getScrollX()
										/ (Main.controller.motherBoardContainer
										.getLayerWidth())
										* Main.controller.motherBoardContainer
										.getScaleRatio();
								double radioY = (double) Main.ScrollView
										.getScrollY()
										/ (Main.controller.motherBoardContainer
										.getHeight())
										* Main.controller.motherBoardContainer
										.getScaleRatio();

								Log.d(DEV, "{" + radioX + "," + radioY + "}");
								Main.controller
										.sendBroadcast(
												GlobalSetting.ScreenSyncMessage.screenSyncMessageScaleAndScrollMotherBoard,
												String.valueOf(Main.controller.motherBoardContainer
														.getScaleRatio()) + ";{" + radioX + "," + radioY + "}");
							} else {
								double radioX = (double) Main.ScrollView
										.getScrollX()
										/ (Main.controller.motherBoardContainer.getWidth())
										* Main.controller.motherBoardContainer
										.getScaleRatio();
								double radioY = (double) Main.ScrollView
										.getScrollY()
										/ (Main.controller.motherBoardContainer
										.getHeight())
										* Main.controller.motherBoardContainer
										.getScaleRatio();

								Log.d(DEV, "{" + radioX + "," + radioY + "}");
								Main.controller
										.sendBroadcast(
												GlobalSetting.ScreenSyncMessage.screenSyncMessageScaleAndScrollMotherBoard,
												String.valueOf(Main.controller.motherBoardContainer
														.getScaleRatio()) + ";{" + radioX + "," + radioY + "}");
							}
						} else {
							// Older receivers get the scale and the "{x,y}" scroll as two
							// messages, built from view width and height.
							Main.controller
									.sendBroadcast(
											GlobalSetting.ScreenSyncMessage.screenSyncMessageScaleMothBoard,
											String.valueOf(Main.controller.motherBoardContainer
													.getScaleRatio()));
							double radioX = (double) Main.ScrollView
									.getScrollX()
									/ (Main.controller.motherBoardContainer.getWidth())
									* Main.controller.motherBoardContainer
									.getScaleRatio();
							double radioY = (double) Main.ScrollView
									.getScrollY()
									/ (Main.controller.motherBoardContainer.getHeight())
									* Main.controller.motherBoardContainer
									.getScaleRatio();
							Main.controller
									.sendBroadcast(
											GlobalSetting.ScreenSyncMessage.screenSyncMessageScrollMotherBoard,
											"{" + radioX + "," + radioY + "}");
						}

					} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageSetSyncState
							|| message == GlobalSetting.ScreenSyncMessage.connectionMessageSetSyncState) {
						Log.d(DEV, "改變狀態");

						// The first int of ByteArray, decoded at offset 0, is the new state. One
						// state code updates one of three separate global fields; "none" resets
						// all three and marks the next sync as the first.
						byte[] ByteArray = intent.getExtras().getByteArray("ByteArray");

						if (ByteArray != null) {

							ScreenSynState newSyncState = ScreenSynState.fromInteger(ServiceManager.byteArrayToInt(ByteArray,0));
							Log.d(DEV, "ScreenState = " + ServiceManager.byteArrayToInt(ByteArray, 0));

							if (newSyncState == ScreenSynState.screenSynStateNone) {

								GlobalSetting.screenSynState = ScreenSynState.screenSynStateNone;
								GlobalSetting.screenSynHostState = ScreenSynHostState.screenSyncStateNonHost;
								GlobalSetting.screenSynObserveState = ScreenSynObserveState.screenSyncStateNone;
								GlobalSetting.firstTimeScreenSyn = true;

							} else if (newSyncState == ScreenSynState.screenSynStateSender) {

								Main.TurnPageEnable = true;
								GlobalSetting.screenSynState = ScreenSynState.screenSynStateSender;

							} else if (newSyncState == ScreenSynState.screenSynStateReceiver) {

								// A new receiver asks the server for the book name, the browser
								// URL and the browser scroll, in that order, so it can catch up
								// with the sender.
								GlobalSetting.screenSynState = ScreenSynState.screenSynStateReceiver;

								Log.d(DEV, "screenSyncMessageRequestBookName");
								MessagePackage messagePackage = new MessagePackage();
								messagePackage.addMessageDataTypeScreenSyncMessage(
										GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName, "");
								MessagePackageController.sendMessageToServer(
										context, messagePackage);

								MessagePackage messagePackage2 = new MessagePackage();
								messagePackage2.addMessageDataTypeBrowserSyncMessage(
										GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL, "");
								MessagePackageController.sendMessageToServer(
										context, messagePackage2);

								MessagePackage messagePackage3 = new MessagePackage();
								messagePackage3.addMessageDataTypeBrowserSyncMessage(
										GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll, "");
								MessagePackageController.sendMessageToServer(
										context, messagePackage3);

							} else if (newSyncState == ScreenSynState.screenSyncStateHost) {
								GlobalSetting.screenSynHostState = ScreenSynHostState.screenSyncStateHost;

							} else if (newSyncState == ScreenSynState.screenSyncStateNonHost) {
								GlobalSetting.screenSynHostState = ScreenSynHostState.screenSyncStateNonHost;

							} else if (newSyncState == ScreenSynState.screenSyncStateObserver) {
								GlobalSetting.screenSynObserveState = ScreenSynObserveState.screenSyncStateObserver;

							} else if (newSyncState == ScreenSynState.screenSyncStateObservable) {
								GlobalSetting.screenSynObserveState = ScreenSynObserveState.screenSyncStateObservable;
							}

							// Redraws the sync button so it shows the new state; any error here is
							// ignored.
							try {
								if (Main.controller != null &&
										Main.controller.buttonController != null &&
										Main.controller.buttonController.synButton != null) {
									Main.controller.buttonController.buttonImageControl(Main.controller.buttonController.synButton);
								}
							} catch (Exception ex) {

							}

						}
						// The wait flag is cleared even when no ByteArray came with the message.
						GlobalSetting.isInWaitFlag = false;

					} else if (message == GlobalSetting.ScreenSyncMessage.connectionMessageRequestSyncInfo) {
						// Compares the intent's BookName with the last segment of the target
						// directory, after removing a trailing '/'. Example "/sd/books/abc/" gives
						// "abc". A different, non-empty name counts as another book; an empty or
						// null current name, or a missing BookName extra, counts as being on the
						// bookcase.
						boolean isInOtherBook = false;
						boolean isInBookCase = false;
						/** 決定是否要做joinRoom 作業 */
						if (intent.getExtras().containsKey("BookName")) {
							String packageBookName = intent.getExtras().getString("BookName");
							String currentBookName = Config.getTargetDirectoryPath();
							Log.i("20140212", "EBookBroadcastReceiverpackageBookName="
									+ packageBookName + " path=" + Config.getTargetDirectoryPath());
							/** 嘗試擷取出簡報名稱 */
							if (currentBookName != null) {
								if (currentBookName.endsWith("/")) {
									currentBookName = currentBookName
											.substring(
													0,
													currentBookName
															.length() - 1);
								}
								currentBookName = currentBookName
										.substring(
												currentBookName
														.lastIndexOf("/") + 1,
												currentBookName.length());
							}
							if (currentBookName != null && !currentBookName.equals("")
									&& !packageBookName.equals(currentBookName)) {
								isInOtherBook = true;
							} else if (currentBookName == null
									|| !packageBookName.equals(currentBookName)) {
								isInBookCase = true;
							}
						} else {
							isInBookCase = true;
						}

						// In either case the controller is released and the activity finished, so
						// the join happens from the bookcase; a matching book does nothing.
						if (isInOtherBook || isInBookCase) {
							/** 跳回書櫃去做joinRoom 作業 */
							Log.i("20140212", "EBookBroadcastReceiver isInOtherBook or isInBookCase");
							try {
								Main.controller.release();
							} catch (Exception ex) {
								Log.e(DEV, ex.toString());
							}
							((Activity) activity).finish();

						} else {
							if (intent.getExtras().containsKey("BookName")) {
							}
						}

					} else if (message == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL ||
							message == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll
							|| message == GlobalSetting.ScreenSyncMessage.browserSyncMessageOpenBrowser
							|| message == GlobalSetting.ScreenSyncMessage.browserSyncMessageCloseBrowser
							|| message == GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL
							|| message == GlobalSetting.ScreenSyncMessage.browserSyncMessageScrollBrowser) {

						// Browser commands are ignored while the lobby is in front.
						if (GlobalSetting.currentActivity instanceof LobbyActivity) {
							Log.i(DEV, "現在在大廳, 不接收網頁同步指令");
							return;
						}

						// Maps each browser message to the web view's command text: a URL request
						// and navigate both become WEB_NAVIGATETO, a scroll request and scroll
						// both become WEB_SCROLLTO, and open and close have no argument.
						String browserSyncMessageStr = "";
						if (message == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL) {
							browserSyncMessageStr = "WEB_NAVIGATETO:" + optionMsg;
						} else if (message == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll) {

							browserSyncMessageStr = "WEB_SCROLLTO:" + optionMsg;
						} else if (message == GlobalSetting.ScreenSyncMessage.browserSyncMessageOpenBrowser) {
							browserSyncMessageStr = "WEB_OPENBROWSER";
						} else if (message == GlobalSetting.ScreenSyncMessage.browserSyncMessageCloseBrowser) {
							browserSyncMessageStr = "WEB_CLOSEBROWSER";
						} else if (message == GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL) {
							browserSyncMessageStr = "WEB_NAVIGATETO:" + optionMsg;
						} else if (message == GlobalSetting.ScreenSyncMessage.browserSyncMessageScrollBrowser) {
							browserSyncMessageStr = "WEB_SCROLLTO:" + optionMsg;
						}

						Log.i(DEV, "browserSyncMessageStr = " + browserSyncMessageStr);

						Log.d("20140212", "EBookBroadcast收到網頁同步指令 " + browserSyncMessageStr);
						try {

							if (intent.getExtras().containsKey("BookName")) {
								/** 與現在所在書名比較, 若不同則不接收網頁同步指令*/
								Log.i(DEV, "網頁同步書名" + intent.getExtras().getString("BookName"));
								Log.i(DEV, "目前書名" + Config.getCurrentBookName());

								// The command is dropped only when the current book is known and
								// differs from the intent's BookName.
								if (Config.getCurrentBookName() != null
										&& !intent.getExtras().getString("BookName").equals(Config.getCurrentBookName())) {
									return;
								}

							} else {
								// Without a BookName, the book view is released and closed with a
								// slide animation, and the command is still passed on to the web
								// view below.
								try {
									Main.controller.release();
								} catch (Exception ex) {
									Log.e(DEV, ex.toString());
								}
								((Activity) activity).finish();

								((Activity) activity)
										.overridePendingTransition(
												android.R.anim.slide_in_left,
												android.R.anim.slide_out_right);
							}

							// Open is launched only if the web view is neither ready nor opening;
							// other commands launch it only when it is not already opening.
							if (browserSyncMessageStr.equals("WEB_OPENBROWSER")) {
								if (!SyncWebviewActivity.isReady && !SyncWebviewActivity.getIsOpening()) {
									SyncWebviewActivity.setIsOpening(true);
									Intent syncWebIntent = new Intent();
									syncWebIntent.setClass(activity, SyncWebviewActivity.class);
									Bundle bundle = new Bundle();
									bundle.putBoolean("syncEnable", true);
									syncWebIntent.putExtras(bundle);
									activity.startActivity(syncWebIntent);
								}

							} else {

								Log.i(DEV, "SyncWebviewActivity.isOpening = " + SyncWebviewActivity.getIsOpening());

								Log.d("20140212", "SyncWebviewActivity.isOpening = " + SyncWebviewActivity.getIsOpening());
								if (!SyncWebviewActivity.getIsOpening()) {
									SyncWebviewActivity.setIsOpening(true);
									Intent syncWebIntent = new Intent();
									syncWebIntent.setClass(activity, SyncWebviewActivity.class);
									Bundle bundle = new Bundle();
									bundle.putBoolean("syncEnable", true);
									syncWebIntent.putExtras(bundle);
									activity.startActivity(syncWebIntent);
								}

								// While the web view is not ready, a scroll is queued as a
								// navigation to BrowserURLString when that extra is non-empty, so
								// the queued command carries the page URL instead of a bare scroll
								// position.
								if (!SyncWebviewActivity.isReady) {
									if (browserSyncMessageStr.contains("WEB_SCROLLTO:")) {
										String BrowserURLString = intent.getExtras().getString(
												"BrowserURLString");
										if (BrowserURLString != null && !BrowserURLString.equals("")) {
											browserSyncMessageStr = "WEB_NAVIGATETO:" + BrowserURLString;
											SyncWebviewActivity.MessageBuffer.add(browserSyncMessageStr);
											Log.d(DEV, "MessageBuffer add " + browserSyncMessageStr);
										} else {
											SyncWebviewActivity.MessageBuffer.add(browserSyncMessageStr);
											Log.d(DEV, "MessageBuffer add " + browserSyncMessageStr);
										}
									} else {
										SyncWebviewActivity.MessageBuffer.add(browserSyncMessageStr);
										Log.d(DEV, "MessageBuffer add " + browserSyncMessageStr);
									}

									Log.d(DEV, "MessageBuffer add " + browserSyncMessageStr);
								}
							}

						} catch (Exception ex) {
							Log.e(DEV, ex.toString());
						}

					} else if (message == GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAllUserStreamStateInfo) {
						// optionMsg holds the user stream state list and is handed to the web cam
						// view, if one exists.
						Log.d(DEV, "streamSyncMessageRequestAllVideoStreamList optionMsg=" + optionMsg);
						if (GlobalSetting.webCamView != null) {
							GlobalSetting.webCamView.updateList(optionMsg);
						}

					} else if (message == GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAllAudioStreamList) {
						//用於視訊會議時，同步中聲音的人員列表顯示
						Log.d(DEV, "streamSyncMessageRequestAllVideoStreamList optionMsg=" + optionMsg);
						try {
							if (GlobalSetting.webCamView != null) {
								// The audio stream list takes the same path as the user stream
								// state list, through updateList.
								GlobalSetting.webCamView.updateList(optionMsg);
							}
						} catch (Exception ex) {

						}

					} else if (message == GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAllVideoStreamList) {
						//用於視訊會議時，同步中視訊的人員列表顯示
						Log.d(DEV, "streamSyncMessageRequestAllVideoStreamList optionMsg=" + optionMsg);
						try {
							if (GlobalSetting.webCamView != null) {
								// The video stream list takes the same path as well; errors are
								// ignored.
								GlobalSetting.webCamView.updateList(optionMsg);
							}
						} catch (Exception ex) {

						}

					} else if (message == GlobalSetting.ScreenSyncMessage.noteSyncMessageStartSyncNote) {

						// 開啟多人繪圖功能
						try {
							// Starting multi-user drawing and showing the drawing board both open
							// the board on this activity.
							Main.controller.multiDrawController.openDrawingBoard(activity);
						} catch (Exception ex) {

						}
					} else if (message == GlobalSetting.ScreenSyncMessage.noteSyncMessageEndSyncNote) {

						// 關閉多人繪圖功能

						try {
							// Ending multi-user drawing and hiding the drawing board both close
							// it; errors are ignored.
							Main.controller.multiDrawController.closeDrawingBoard();
						} catch (Exception ex) {

						}

					} else if (message == GlobalSetting.ScreenSyncMessage.noteSyncMessageShowDrawingBoard) {

						// 開啟多人繪圖功能

						try {
							Main.controller.multiDrawController.openDrawingBoard(activity);
						} catch (Exception ex) {

						}

					} else if (message == GlobalSetting.ScreenSyncMessage.noteSyncMessageHideDrawingBoard) {

						// 關閉多人繪圖功能
						try {
							Main.controller.multiDrawController.closeDrawingBoard();
						} catch (Exception ex) {

						}

					}

				}
			} else if (intent.getExtras().containsKey("VideoStream")) {
				// The raw video bytes come from the ByteArray extra and go to the web cam view, if
				// one exists.
				try {
					if (GlobalSetting.webCamView != null) {
						GlobalSetting.webCamView.updateVideoData(intent.getExtras().getByteArray("ByteArray"));
					}
				} catch (Exception ex) {

				}
			}

		}
	}

	/**
	 * Searches the folders under the configured root for an entry named bookName, at most two
	 * levels below each category folder, and returns the absolute path of the first match, or null
	 * if there is none. The order of the matches follows listFiles().
	 */
	public String getBookPathByBookName(String bookName) {

		File temp = new File(Config.SDCardRoot + "/"
				+ Config.ModifyRootDirectoryPath);

		if (temp.exists()) {
			File[] categoryList = temp.listFiles();
			for (int i = 0; i < categoryList.length; i++) {
				String path = categoryList[i].getAbsolutePath();
				String categoryName = path.substring(path.lastIndexOf('/') + 1,
						path.length());
				// The Download category is never searched.
				if (categoryName.equals("Download")) {
					continue;
				}

				if (categoryList[i].isDirectory()) {
					File[] fileList = new File(
							categoryList[i].getAbsolutePath()).listFiles();
					if (fileList != null) {
						for (int j = 0; j < fileList.length; j++) {

							path = fileList[j].getAbsolutePath();
							String fileName = path.substring(
									path.lastIndexOf('/') + 1, path.length());

							// Files match as well as folders at this level, so a file with the
							// book's name can be returned.
							if (fileName.equals(bookName)) {
								return fileList[j].getAbsolutePath();
							}

							// Only folders are searched one level deeper; nothing below that level
							// is checked.
							if (fileList[j].isDirectory()) {
								File[] subFileList = fileList[j].listFiles();
								for (int k = 0; k < subFileList.length; k++) {
									String subPath = subFileList[k]
											.getAbsolutePath();
									String subFileName = subPath.substring(
											subPath.lastIndexOf('/') + 1,
											subPath.length());

									if (subFileName.equals(bookName)) {
										return subFileList[k].getAbsolutePath();
									}
								}
							}
						}
					}
				}
			}
		} else {
			Log.d(DEV, "getBookPathByBookName  temp not exist");
		}
		return null;
	}

	private void errorAlertMessage(int errorcode) {
		// The dialog is built on the stored activity, not on the receiver's context, and its OK
		// button only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setPositiveButton("OK", null);
		// Only unverifiedConnection, errorVersion and noRoomAvailable show a dialog;
		// permissionDenied, noSuchRoomAvailable and any other code show nothing.
		ErrorCode errorCode = ErrorCode.fromInteger(errorcode);

		if (errorCode == GlobalSetting.ErrorCode.unverifiedConnection) {
			builder.setTitle("Unverified Connection");
			builder.show();
		} else if (errorCode == GlobalSetting.ErrorCode.errorVersion) {
			builder.setTitle("Error Version");
			builder.show();
		} else if (errorCode == GlobalSetting.ErrorCode.permissionDenied) {
		} else if (errorCode == GlobalSetting.ErrorCode.noRoomAvailable) {
			builder.setTitle("無此會議");
			builder.show();
		} else if (errorCode == GlobalSetting.ErrorCode.noSuchRoomAvailable) {
		}
	}

}
