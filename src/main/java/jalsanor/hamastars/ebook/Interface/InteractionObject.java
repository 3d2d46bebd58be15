/*
 * Contract for interactive page elements: turning interaction on and off, showing and hiding
 * hints, color, a hand and correct, wrong or correct-answer icons, hit testing a raw point, layout
 * access, and reading or restoring state through RecordData with a correctness flag and an order
 * index.
 */
package jalsanor.hamastars.ebook.Interface;

import android.graphics.Color;
import android.graphics.Point;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Record.RecordData;

public interface InteractionObject{
	/**
	 * Interface fields are implicitly static final, so this yellow is one constant shared by every
	 * implementer.
	 */
	public static int HintColor=Color.YELLOW;
	public void disableInteraction();
	public void enableInteraction();
	public String getName();
	public String getIdentifier();
	public void showHint();
	public void hideHint();
	public void showColor();
	public void hideColor();
	public boolean isInSide(final float rawX, final float rawY);
	public void showHand();
	public void hideHand();
	public void initialInteraction();
	public RelativeLayout.LayoutParams getTheLayoutParams();
	public Point getCenter();
	public void RequestLayout();
	public void showCorrectIcon();
	public void hideCorrectIcon();
	public void showCorrectAnswerIcon();
	public void showWrongIcon();
	public void hideCorrectAnswerIcon();
	public void replyPicture();
	public RecordData getRecordData();
	public void setState(RecordData data);
	public boolean getCorrect();
	public void setCorrect(boolean correct);
	public int getOrderIndex();
	public String getFormatterType();
}
