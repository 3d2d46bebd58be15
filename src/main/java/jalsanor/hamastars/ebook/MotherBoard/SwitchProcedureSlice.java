/*
 * Turns on interaction as soon as its motherboard is initialized, and reports zero interaction
 * objects to any caller that counts them.
 */
package jalsanor.hamastars.ebook.MotherBoard;

import android.content.Context;

public class SwitchProcedureSlice extends GeneralProcedureSlice{
	int page;
	public SwitchProcedureSlice(Context context,int pageNumber) {
		super(context,pageNumber);
		page = pageNumber;
	}
	
	public void initialMotherBoard(int pageIndex) {
		super.initialMotherBoard(pageIndex);
		enableInteraction();
	}
	
	public int getInteractionObjectCount()
	{
		return 0;
	}
	
}
