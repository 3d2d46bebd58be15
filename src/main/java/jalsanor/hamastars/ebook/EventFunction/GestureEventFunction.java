/*
 * Handles drawing connector lines between interactive objects on one page of the board: a drag
 * starts at the object under the down point, a line follows the finger, and the release ends the
 * drag on whatever object lies under it, then checks the answer. Each lookup goes through
 * Main.controller's procedure slice for the page set by setPage, cast to
 * MouseDragDropProcedureSlice. The page and the bounds from setMotherBoardBound must be set before
 * touches arrive. Single taps in recording mode are sent to the slice to cancel a connector.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.MouseDragDropProcedureSlice;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class GestureEventFunction implements View.OnTouchListener, GestureDetector.OnGestureListener {
	final String DEV = "GestureEventFunction";
	/**
	 * Where the current drag began, in view coordinates; used as the fixed end of the line while
	 * the finger moves.
	 */
	float downX = 0;
	float downY = 0;
	/**
	 * Width in pixels of the strip at each side edge where touches are refused.
	 */
	final int boundWidth = 75;

	int containerWidth;
	int containerHeight;

	/**
	 * Index of the procedure slice every lookup in this class uses.
	 */
	int page;

	public GestureEventFunction() {
		super();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 拖曳起點狀態,此處恆為0
		int fromCount = 0;
		Log.d(DEV, "GestureEventFunction onTouch page=" + page);

		// 判斷是否落在有效範圍內
		if (!isInBound(event)) {
			((MotherBoard) v).clearLinePath();
			Log.d(DEV, "!isInBound(event) return");
			return false;
		}

		// 判斷是否有圖片
		if (hasPicInterObj()) {
			Log.d(DEV, "hasPicInterObj() return");
			return false;
		}

		// Connector drawing is switched off: the event is consumed but nothing is drawn or
		// checked.
		if (Main.controller.isDrawConnectorDisabled) {

			return true;
		}

		try {
			Log.d(DEV, "GestureEventFunction get event");

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				/* 版本1.4以上時,只有在互動物件範圍內才接收event */
				if (Float.parseFloat(Config.operationRecordVersion) >= 1.4
						&& !isInInteractiveObj(event)) {
					Log.d(DEV, "不接收此事件");
					return false;
				} else
					Log.d(DEV, "接收此事件");
				// The line is drawn here: the page's scroll view must not take the drag as a scroll or page swipe.
				v.getParent().requestDisallowInterceptTouchEvent(true);

				downX = event.getX();
				downY = event.getY();
				// From is whatever lies under the down point, possibly null, and is passed to
				// starDrag as an InteractiveTouchRectangleObject.
				InteractionObject From = ((MouseDragDropProcedureSlice) Main.controller
						.getIndexProcedureSlice(page)).getTouchRectangleObject(
						event.getX(), event.getY(), "From");

				((MouseDragDropProcedureSlice) Main.controller
						.getIndexProcedureSlice(page))
						.starDrag((InteractiveTouchRectangleObject) From);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((MotherBoard) v).clearLinePath();
				// The drop target picks the endDrag overload by its type; anything else, including
				// null, ends the drag with no target.
				InteractionObject To = ((MouseDragDropProcedureSlice) Main.controller
						.getIndexProcedureSlice(page)).getTouchRectangleObject(
						event.getX(), event.getY(), "To");

				if (To instanceof InteractiveTouchRectangleObject)
					((MouseDragDropProcedureSlice) Main.controller
							.getIndexProcedureSlice(page))
							.endDrag((InteractiveTouchRectangleObject) To);
				else if (To instanceof LimitedRangeObject)
					((MouseDragDropProcedureSlice) Main.controller
							.getIndexProcedureSlice(page))
							.endDrag((LimitedRangeObject) To);
				else
					((MouseDragDropProcedureSlice) Main.controller
							.getIndexProcedureSlice(page))
							.endDrag((InteractionObject) null);

				// In double-page exam setups each half of the spread has its own record state; an
				// odd page index counts as the left page, so page 3 uses recordStateLeft and page
				// 4 recordStateRight.
				if (Config.doubleCanExam
						&& (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {
					boolean isLeftPage = ((page % 2) == 1);

					if (isLeftPage) {
						// Version 1.4 or later with recording on uses the new verification;
						// otherwise verifyOperation runs only when a drop target was found, as the
						// fromCount test never passes.
						if (Float.parseFloat(Config.operationRecordVersion) >= 1.4
								&& Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {
							Log.d(DEV, "go to verifyOperationByPicInterObjNewOP");
							((MouseDragDropProcedureSlice) Main.controller
									.getIndexProcedureSlice(page))
									.verifyOperationNewOP();
						} else {
							Log.d(DEV, "go to verifyOperation");
							if (To != null || fromCount != 0)
								((MouseDragDropProcedureSlice) Main.controller
										.getIndexProcedureSlice(page))
										.verifyOperation();
							else
								Log.d(DEV, "To==null && From==null");
						}
					} else {
						if (Float.parseFloat(Config.operationRecordVersion) >= 1.4
								&& Main.controller.recordStateRight == GlobalSetting.RecordState.on) {
							Log.d(DEV, "go to verifyOperationByPicInterObjNewOP");
							((MouseDragDropProcedureSlice) Main.controller
									.getIndexProcedureSlice(page))
									.verifyOperationNewOP();
						} else {
							Log.d(DEV, "go to verifyOperation");
							if (To != null || fromCount != 0)
								((MouseDragDropProcedureSlice) Main.controller
										.getIndexProcedureSlice(page))
										.verifyOperation();
							else
								Log.d(DEV, "To==null && From==null");
						}
					}
				} else {
					// Single-page and other modes use the one shared record state with the same
					// rule.
					if (Float.parseFloat(Config.operationRecordVersion) >= 1.4
							&& Main.controller.recordState == GlobalSetting.RecordState.on) {
						Log.d(DEV, "go to verifyOperationByPicInterObjNewOP");
						((MouseDragDropProcedureSlice) Main.controller
								.getIndexProcedureSlice(page))
								.verifyOperationNewOP();
					} else {
						Log.d(DEV, "go to verifyOperation");
						if (To != null || fromCount != 0)
							((MouseDragDropProcedureSlice) Main.controller
									.getIndexProcedureSlice(page))
									.verifyOperation();
						else
							Log.d(DEV, "To==null && From==null");
					}
				}



			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				/* Moving State */
				((MotherBoard) v).setLinePath(downX, downY, event.getX(),
						event.getY());

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				((MotherBoard) v).clearLinePath();
				((MouseDragDropProcedureSlice) Main.controller
						.getIndexProcedureSlice(page))
						.endDrag((InteractionObject) null);
			}
		} catch (Exception e) {
			// Any exception in the steps above is logged and swallowed, and the event still counts
			// as consumed.
			Log.e(DEV, "Exception catched!! e=" + e.toString());
		}
		return true;
	}

	/**
	 * Accepts x strictly between boundWidth and containerWidth minus boundWidth; with width 800
	 * that is 75 < x < 725. Before setMotherBoardBound the width is 0, so every touch is out of
	 * bound.
	 */
	public boolean isInBound(MotionEvent event) {
		float eventX = event.getX();

		if (eventX > boundWidth && eventX < containerWidth - boundWidth) {
			Log.d(DEV, "in bound");
			return true;
		} else {
			Log.d(DEV, "out of bound");

		}
		return false;
	}

	/**
	 * Looks only at the touch-rectangle formatter type and stops at the first such object with a
	 * picture.
	 */
	public boolean hasPicInterObj() {
		boolean result = false;
		for (int i = 0; i < ((MouseDragDropProcedureSlice) Main.controller
				.getIndexProcedureSlice(page)).interactionObjectList.size(); i++) {
			InteractionObject obj = ((MouseDragDropProcedureSlice) Main.controller
					.getIndexProcedureSlice(page)).interactionObjectList.get(i);
			if (!obj.getFormatterType()
					.equals("Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter"))
				continue;

			if (((InteractiveTouchRectangleObject) obj).hasPicture) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Only the two touch formatter types count. A hit inside either returns true; a touch
	 * rectangle with a picture also returns true even when the point lies outside it.
	 */
	public boolean isInInteractiveObj(MotionEvent event) {
		boolean result = false;
		for (int i = 0; i < ((MouseDragDropProcedureSlice) Main.controller
				.getIndexProcedureSlice(page)).interactionObjectList.size(); i++) {
			InteractionObject obj = ((MouseDragDropProcedureSlice) Main.controller
					.getIndexProcedureSlice(page)).interactionObjectList.get(i);

			if (!obj.getFormatterType().equals(
					"Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")
					&& !obj.getFormatterType()
							.equals("Hamastar.AddIns.Whiteboard.LimitedRangeObjectFormatter"))
				continue;

			if (obj.isInSide(event.getX(), event.getY())) {
				result = true;
				break;
			}

			if (!obj.getFormatterType()
					.equals("Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter"))
				continue;

			if (((InteractiveTouchRectangleObject) obj).hasPicture) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Only the width feeds isInBound; the height is stored alongside.
	 */
	public void setMotherBoardBound(int w, int h) {
		this.containerWidth = w;
		this.containerHeight = h;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * The detector callbacks other than onSingleTapUp do nothing and report the event as
	 * unhandled.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * Only when recording is on with version 1.4 or later is the tap sent to the slice's
	 * verifyToCancelConnector and consumed; the mode and left/right page choice follow the same
	 * rule as the release in onTouch.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d("verifyToCancel", "GestureEvent onSingleTapUp "
				+ Main.controller.motherBoardTouchRectEventEnable);

		if (Config.doubleCanExam
				&& (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {
			boolean isLeftPage = ((page % 2) == 1);

			if (isLeftPage) {
				if (Float.parseFloat(Config.operationRecordVersion) >= 1.4
						&& Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {
					Main.controller.getIndexProcedureSlice(page)
							.verifyToCancelConnector(e.getX(), e.getY());
					return true;
				}
			} else {
				if (Float.parseFloat(Config.operationRecordVersion) >= 1.4
						&& Main.controller.recordStateRight == GlobalSetting.RecordState.on) {
					Main.controller.getIndexProcedureSlice(page)
							.verifyToCancelConnector(e.getX(), e.getY());
					return true;
				}
			}
		} else {
			if (Float.parseFloat(Config.operationRecordVersion) >= 1.4
					&& Main.controller.recordState == GlobalSetting.RecordState.on) {
				Main.controller.getIndexProcedureSlice(page)
						.verifyToCancelConnector(e.getX(), e.getY());
				return true;
			}
		}

		return false;
	}

}
