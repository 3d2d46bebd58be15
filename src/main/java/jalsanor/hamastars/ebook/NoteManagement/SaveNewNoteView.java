/*
 * Builds a dialog that asks for a note name and saves the current work as a new note. The
 * constructor assembles an edit box and two buttons, then setSize rescales them from the dialog's
 * computed size. show fills in a default name, rescales again and brings the view to the front,
 * while hide only sets it GONE, so the same view can be shown again. Saving derives a note ID from
 * the current time, records it in Main.currentNoteID, a file and the database, creates the note's
 * directory, and hands off to the controller to save and switch the note source.
 */
package jalsanor.hamastars.ebook.NoteManagement;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.database.NoteData;
import jalsanor.hamastars.ebook.database.NoteDataOperator;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class SaveNewNoteView extends FrameLayout{
    
	private String TAG = "SaveNewNoteView";
    private Context context = null;
    
    private  BasicDialogView dialogView = null;
	private  BlackTextButton saveButton = null;
	private  BlackTextButton cancelBtn = null;
	public  CustomEditText noteNameEditView = null;
	
	/**
	 * These are base sizes before scaling: setSize multiplies the text size by scaledRatio[0] and
	 * the box size by scaledRatio[1].
	 */
	private float textViewSize = 20;
	private int noteNameEditWidth = 280;
	private int noteNameEditHeight = 40;

    public SaveNewNoteView(Context context) {
    	super(context);
    	this.context = context;

    	int buttonWidth = 70;
    	
    	
    	this.removeAllViews();
    	dialogView = new BasicDialogView(context);
    	dialogView.setTitle(Utility.getString("saveNewNote","另存筆記"));
    	
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
    	this.addView(dialogView,frameLayoutParams);
    	
    	
    	LinearLayout contentLayout = new LinearLayout(context);
    	contentLayout.setOrientation(LinearLayout.VERTICAL);
    	contentLayout.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams  contentLayoutparams = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    	dialogView.getContent().addView(contentLayout,contentLayoutparams);
    	
        noteNameEditView = new CustomEditText(context);
        noteNameEditView.setLines(1);
        // The dpi ratio gives a provisional size here; setSize replaces these params at the end of
        // the constructor.
        LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams( (int) (noteNameEditWidth*CheckDeviceLayout.scaledRatioByDpi()), (int) (noteNameEditHeight*CheckDeviceLayout.scaledRatioByDpi()));
        contentLayout.addView(noteNameEditView,editTextLayoutParams);
        
        LinearLayout buttonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(buttonLayout,buttonLayoutParams);
        
        saveButton = new BlackTextButton(context,Utility.getString("save","儲存"));
        // A placeholder parent size is used until the dialog's real size is known further down.
        saveButton.setParentSize(1,1);
        saveButton.setParentBoundedSize(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        saveButton.setButtonWidth(buttonWidth);
        buttonLayout.addView(saveButton);
        
        cancelBtn = new BlackTextButton(context,Utility.getString("cancelMsg","取消"));
        cancelBtn.setParentSize(1,1);
        cancelBtn.setParentBoundedSize(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        cancelBtn.setButtonWidth(buttonWidth);
        buttonLayout.addView(cancelBtn);

        // The dialog's size is computed only after all its content is added, and only then is it
        // given to both buttons.
        dialogView.calculateNonScaledSize();
        saveButton.setParentSize(dialogView.getDialogWidth(),dialogView.getDialogHeight());
        cancelBtn.setParentSize(dialogView.getDialogWidth(),dialogView.getDialogHeight());
        
  		setSize();
  		
  		saveButton.setOnClickListener(saveButtonClick);
        cancelBtn.setOnClickListener(cancelButtonClick);

    }
    
    
    
    public void setSize(){

		// Text is scaled by index 0 and lengths by index 1. With index 1 at 1.5 the box becomes
		// (int)(280*1.5) = 420 by (int)(40*1.5) = 60 pixels, and with index 0 at 0.9 the text size
		// is 18.
		float scaledRatio[] = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(),dialogView.getDialogHeight(),-1,-1);	
		
		noteNameEditView.setTextSize( (int)( textViewSize * scaledRatio[0] ));
        LinearLayout.LayoutParams editTextparams = new LinearLayout.LayoutParams( (int)(noteNameEditWidth*scaledRatio[1] ), (int)(noteNameEditHeight*scaledRatio[1] ) );
		noteNameEditView.setLayoutParams(editTextparams);	
	
		LinearLayout.LayoutParams  layoutParams;
		// The cast holds because the buttons were added to a LinearLayout without params, which
		// gives them LinearLayout.LayoutParams; setSize therefore needs the buttons already
		// attached.
		layoutParams = (LinearLayout.LayoutParams) saveButton.getLayoutParams();
        layoutParams.topMargin=(int)(10*scaledRatio[1]);
        saveButton.setLayoutParams(layoutParams);     
        saveButton.setSize();
        
        
        
        layoutParams = (LinearLayout.LayoutParams) cancelBtn.getLayoutParams();
        layoutParams.topMargin=(int)(10*scaledRatio[1]);
        cancelBtn.setLayoutParams(layoutParams);
        cancelBtn.setSize();
		
  
        // The dialog itself is resized last, after its content.
        dialogView.setSize();
        
        
    }
    

    
	
	/**
	 * Cancel only hides the view, so the typed name stays until show overwrites it.
	 */
	private  OnClickListener cancelButtonClick = new OnClickListener(){
		public void onClick(View v) {
            hide();
        } 	    	
    };  
    
        private  OnClickListener saveButtonClick = new OnClickListener(){
        	public void onClick(View v) {
    			
    			//[使用者建立檔案的目錄物件]不存在,建立[使用者建立檔案的目錄物件]
    			File userCreateObjectDirectory = new File(Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDirectoryName);
    			if(!userCreateObjectDirectory.exists()){
    				userCreateObjectDirectory.mkdirs();
    			}
    			
    			//[使用者紀錄目前筆記的檔案]不存在,建立[使用者紀錄目前筆記的檔案]
    			File recordCurrentNoteFile = new File(Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDirectoryName+File.separator+Config.currentNoteFileName);			
    			if(!recordCurrentNoteFile.exists()){
    				try {
    					// A failure here is only logged, and saving goes on to the write and
    					// insert below.
    					recordCurrentNoteFile.createNewFile();
    				} catch (IOException e) {
    					DebugMessage.errorLog(TAG, "saveButtonClick", e.toString());
    				}
    			}
    			
    			//取得目前時間產生不重複noteID
    			Date currentDate = new Date(); 
    			// The pattern yields a 14-digit string at one-second resolution. Every format call
    			// below uses the same Date, so the ID, the file contents and the database date
    			// field are the same string.
    			SimpleDateFormat sdf =   new SimpleDateFormat( "yyyyMMddHHmmss" ,Locale.TAIWAN); 
    			
    			// This is set before the note directory path is built, so that directory is named
    			// by the new ID.
    			Main.currentNoteID = sdf.format(currentDate);
    			FileOperation.writeStringToFile(recordCurrentNoteFile.getAbsolutePath(),sdf.format(currentDate));
    			
    			// The row holds the note ID, the current book's ID, the creation time string and
    			// the name exactly as typed.
    			NoteDataOperator.Notes.insertNote(GlobalSetting.dataOpenHelper, new NoteData(Main.currentNoteID,Main.bookData.getBookID(),sdf.format(currentDate),noteNameEditView.getText().toString()));
    			
    		    File userCreateObjectDirectoy = new File(Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDirectoryName+File.separator+Main.currentNoteID);
    	    	if(!userCreateObjectDirectoy.exists()){
    	        	userCreateObjectDirectoy.mkdirs();
    	    	}
    	    	
    	    	// The controller copies and saves user objects only after the per-note directory
    	    	// exists, then switches the note source to download.
    	    	Main.controller.copyExternalUserCreateObject();
    	    	
    	    	Main.controller.saveUserCreateObject(true);

    	    	Main.controller.noteSource = GlobalSetting.NoteSource.download;
    	    	Main.controller.changeNoteSource();

    			hide();
            } 	    	
        };  
	public void hide(){
		this.setVisibility(View.GONE);
	}
	
	public void show(){
		// The default name is the current time as year/month/day hour:minute, followed by a space
		// and the string looked up under "note".
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyy/MM/dd HH:mm" ,Locale.TAIWAN); 
		noteNameEditView.setText( formatter.format(new Date())+" "+Utility.getString("note","筆記") );
	
		// Sizes are recomputed on every show, before the view becomes visible.
		setSize();

        
		this.setVisibility(View.VISIBLE);
		
		// This raises the view above its siblings so the dialog is drawn over them.
		this.bringToFront();
	}
    
}
