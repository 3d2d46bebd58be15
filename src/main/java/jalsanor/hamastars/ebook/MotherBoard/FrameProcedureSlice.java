package jalsanor.hamastars.ebook.MotherBoard;

import android.content.Context;

/**
 * A page of FrameProcedureSliceFormatter. Its objects behave as on a general page (they test the
 * formatter name for that), so it is a general page under its own type.
 */
public class FrameProcedureSlice extends GeneralProcedureSlice{
	public FrameProcedureSlice(Context context,int pageNumber) {
		super(context,pageNumber);
	}
}
