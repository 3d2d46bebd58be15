package jalsanor.hamastars.ebook;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.MessageDialog.ErrorMessage;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.Record.RecordOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * What loading a book produced (from IndexXmlPaser or the random question book), held until
 * Main hands it to the Controller. Field types match the Controller fields they are copied to.
 */
public class LoadedData {
	public List<GeneralProcedureSlice> ProcedureSliceList;
	public HashMap<String, Object> AffectGroupDictionary;
	public HashMap<String, Object> QuestionBaseDictionary;
	public HashMap<String, String> thumbnail;
	public HashMap<String, View> thumbnailView;
	public String Identifier;
	public String pageTurnMode;
	public String LayoutDirection;
	public String BackgroundMusicFileName;
	public Float BackgroundMusicVolume;
	public int motherBoardWidth;
	public int motherBoardHeight;
	public int currentSlice;
	public int InteractSlice = -1;
	public int totalOperationCount;
	public int ErrorCount;
	public boolean AutoPlayAtStar;
	public boolean autoplaybgmusic;
	public boolean hasTextPositionDictionary;
	public boolean textlocationAlreadyReadDown;
	public boolean autoDownloadNoteDone;
	public AlertMessage alertMessage;
	public ErrorMessage errorMessageDialog;
	public RecordOperation recordOperation;
	public GlobalSetting.RecordState recordState;
	public GlobalSetting.ToolBarDisplayMode toolBarDisplayMode;
	public List<Object> orderedQuestionList;
	public HashMap<String, Integer> serialNumList;
	public ArrayList<Object> pdfbookMarkList;
}
