/*
 * Contract for objects a user adds to a page: deletion by asking, checking and cancelling, an
 * attribute map, an associated file name, a hit test against a Rect, erasing, and an identifier.
 */
package jalsanor.hamastars.ebook.Interface;

import android.graphics.Rect;

import java.util.HashMap;

public interface UserCreateObject{
	public abstract boolean deleteAsk();
	public abstract boolean shouldDelete();	
	public abstract void cancleDelete();
	public abstract void setAttributeDictionary(HashMap<String, Object> attribute);
	public abstract HashMap<String, Object> getAttribute();
	public abstract String getXFileName();
	public abstract void setXFileName(String XFileName);
	public abstract void hitTest(Rect rawCordinate);
	public abstract void erase();
	public abstract String getIdentifier();
}
