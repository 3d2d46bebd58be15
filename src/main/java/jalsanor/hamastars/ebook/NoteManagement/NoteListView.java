/*
 * Shows a dialog overlay that lists the notes saved for the current book. From it the user can
 * make one note current, rename or delete a note, or start a new empty note. show() rebuilds the
 * rows from the database through setNoteList and then lays everything out twice: first at the
 * device DPI scale, then scaled to the measured dialog. selectedNoteID is shared by the row click
 * handler and the OK button. changeCurrentNoteID stores the chosen id in Main.currentNoteID and in
 * a record file, then has Main.controller clear or reload the user-created objects. Deleting a
 * note removes the resource files named in its parsed dictionary file, its database row and its
 * folder, then reopens the list.
 */
package jalsanor.hamastars.ebook.NoteManagement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.UserCreateObjectXmlParser;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.database.NoteData;
import jalsanor.hamastars.ebook.database.NoteDataOperator;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class NoteListView extends FrameLayout{
    private String TAG="NoteListView";
    private Context context=null;
    private BasicDialogView dialogView=null;
    /**
     * Set by setNoteList to the current note and changed by noteClick; the OK button hands it to
     * changeCurrentNoteID. It keeps its old value if setNoteList finds no current note in the
     * database.
     */
    private String selectedNoteID="";
    /**
     * Filled by setNoteList at the last show(). The delete handler reads it afterwards, so it
     * still holds the note being deleted when that handler runs.
     */
    private List<NoteData> noteList=null;
    private FrameLayout newNoteArea=null;
    private CustomEditText newNoteNameEditView=null;
    private BlackTextButton newNoteButton=null;
    private ScrollView noteListscrollView=null;
    private BlackTextButton okButton=null;
    private BlackTextButton cancelBtn=null;

    /**
     * Base sizes in unscaled units; every use multiplies them by a scale ratio before turning them
     * into pixels.
     */
    private int contentWidth=400;
    /**
     * Caps the scroll view height: with 8 notes, only 5 rows fit and the rest scroll.
     */
    private int maxNoteListItemNumberPerPage=5;
    private float textViewSize=20;
    private int newNoteNameEditHeight=38;
    private int blackButtonWidth=70;
    /**
     * DPI ratio taken once in the constructor; it drives the first widths and each NoteView's
     * constructor sizes.
     */
    float scaledRatio=1;

    /**
     * Loaded once and shared by every NoteView row; the edit button swaps between the edit and
     * confirm images.
     */
    private Bitmap editButtonBitmap=null;
    private Bitmap confirmButtonBitmap=null;
    private Bitmap deleteButtonBitmap=null;

    public NoteListView(Context context) {
        super(context);
        this.context=context;
        // Must be set before the widths below are computed, because they all multiply by it.
        scaledRatio=CheckDeviceLayout.scaledRatioByDpi();

        removeAllViews();

        editButtonBitmap=LoadAssetsImage.loadBitmap("noteManagement" + File.separator + "editButton.png");
        confirmButtonBitmap=LoadAssetsImage.loadBitmap("noteManagement"+File.separator+"confirmButton.png");
        deleteButtonBitmap=LoadAssetsImage.loadBitmap("noteManagement"+File.separator+"deleteButton.png");

        dialogView =new BasicDialogView(context);
        dialogView.setTitle(Utility.getString("noteList","筆記列表"));
        LayoutParams frameLayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        addView(dialogView,frameLayoutParams);

        LinearLayout contentLayout=new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        LayoutParams contentLayoutparams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // contentLayout stacks three rows vertically: the new-note area, the scrolling note list
        // and the OK/cancel row.
        dialogView.getContent().addView(contentLayout,contentLayoutparams);

        newNoteArea=new FrameLayout(context);
        newNoteArea.setLayoutParams(new LinearLayout.LayoutParams((int)(contentWidth*scaledRatio),LayoutParams.WRAP_CONTENT));
        contentLayout.addView(newNoteArea);
        newNoteNameEditView=new CustomEditText(context);
        newNoteNameEditView.setLines(1);
        // Leaves room for the add button plus a 5-unit gap: (400-70-5)*1.5 gives 487 px when the
        // ratio is 1.5.
        LayoutParams editTextLayoutParams=new FrameLayout.LayoutParams((int)((contentWidth-blackButtonWidth-5)*scaledRatio),(int)(newNoteNameEditHeight*scaledRatio));
        newNoteArea.addView(newNoteNameEditView, editTextLayoutParams);
        newNoteButton=new BlackTextButton(context,Utility.getString("add","新增"));
        // The real dialog size is passed in by show() before the second setSize call; until then
        // the buttons get these values.
        newNoteButton.setParentSize(1,1);
        newNoteButton.setParentBoundedSize(-1,-1);
        newNoteButton.setButtonWidth(blackButtonWidth);
        LayoutParams newNoteButtonLayoutParams=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        newNoteButtonLayoutParams.gravity=Gravity.RIGHT;
        newNoteArea.addView(newNoteButton,newNoteButtonLayoutParams);

        // The scroll view's only child, the vertical row list, is created later by setNoteList;
        // before that it has no child.
        noteListscrollView=new ScrollView(context);
        noteListscrollView.setBackgroundColor(Color.LTGRAY);
        contentLayout.addView(noteListscrollView, new LinearLayout.LayoutParams((int)(contentWidth*scaledRatio), LayoutParams.WRAP_CONTENT));

        LinearLayout buttonLayout=new LinearLayout(context);
        LayoutParams buttonLayoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        contentLayout.addView(buttonLayout,buttonLayoutParams);
        okButton=new BlackTextButton(context,Utility.getString("okMsg","確定"));
        okButton.setParentSize(1,1);
        okButton.setParentBoundedSize(-1,-1);
        okButton.setButtonWidth(blackButtonWidth);
        buttonLayout.addView(okButton);
        cancelBtn=new BlackTextButton(context,Utility.getString("cancelMsg","取消"));
        cancelBtn.setParentSize(1, 1);
        cancelBtn.setParentBoundedSize(-1,-1);
        cancelBtn.setButtonWidth(blackButtonWidth);
        buttonLayout.addView(cancelBtn);

        newNoteButton.setOnClickListener(newNoteButtonClick);
        okButton.setOnClickListener(okButtonClick);
        cancelBtn.setOnClickListener(cancelButtonClick);
    }
    /**
     * Index 0 of the ratio array scales text and index 1 scales pixel sizes. In original-size
     * mode, text uses 1 because TextView.setTextSize(float) already takes sp units, while pixel
     * sizes use the DPI ratio. Otherwise both come from CheckDeviceLayout.scaledRatioOfView for
     * the current dialog size.
     */
    public void setSize(boolean isOriginalSize){
        float[] scaledRatio=null;
        if(isOriginalSize)
            scaledRatio=new float[]{1,this.scaledRatio};
        else
            scaledRatio= CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(),dialogView.getDialogHeight(),-1,-1);
        LinearLayout.LayoutParams linearLayoutParams=new LinearLayout.LayoutParams((int)(contentWidth*scaledRatio[1]),LayoutParams.WRAP_CONTENT);
        linearLayoutParams.bottomMargin=(int)(5*scaledRatio[1]);
        newNoteArea.setLayoutParams(linearLayoutParams);
        FrameLayout.LayoutParams frameLayoutParams= (FrameLayout.LayoutParams) newNoteButton.getLayoutParams();
        frameLayoutParams.gravity=Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        newNoteButton.setLayoutParams(frameLayoutParams);
        newNoteButton.setSize();
        // measure(0,0) is an unspecified measure spec; it gives the button's natural width, which
        // the next width calculation subtracts.
        newNoteButton.measure(0,0);

        newNoteNameEditView.setTextSize((int)(textViewSize*scaledRatio[0]));
        // Edit field width is the content width less a 5-unit gap less the measured add button,
        // e.g. 400-5-70 = 325 px at ratio 1.
        FrameLayout.LayoutParams frameLayoutParams1 =new FrameLayout.LayoutParams((int)((contentWidth-5)*scaledRatio[1])-newNoteButton.getMeasuredWidth(),(int)(newNoteNameEditHeight*scaledRatio[1]));
        frameLayoutParams1.gravity= Gravity.CENTER_VERTICAL;
        newNoteNameEditView.setLayoutParams(frameLayoutParams1);
        // Null if setNoteList has never run, so the list sizing is skipped.
        LinearLayout noteListLayout=(LinearLayout)noteListscrollView.getChildAt(0);
        if(noteListLayout!=null) {
            // With no rows, the scroll view just wraps its empty content at the scaled content
            // width.
            if(noteListLayout.getChildCount()==0)
                noteListscrollView.setLayoutParams(new LinearLayout.LayoutParams((int)(contentWidth*scaledRatio[1]), LayoutParams.WRAP_CONTENT));
            for(int i=0;i<noteListLayout.getChildCount();i++){
                NoteView noteView=(NoteView)noteListLayout.getChildAt(i);
                noteView.setSize(scaledRatio);
                LinearLayout.LayoutParams linearLayoutParams3 =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
                // A 1-unit top margin on every row, plus a bottom margin on the last one, lets the
                // light gray scroll background show as divider lines between rows and at both
                // ends.
                linearLayoutParams3.topMargin=(int)(1*scaledRatio[1]);
                if(i==noteListLayout.getChildCount()-1)
                    linearLayoutParams3.bottomMargin=(int)(1*scaledRatio[1]);
                noteView.setLayoutParams(linearLayoutParams3);
                // The first row's measured height stands for every row: height = rowHeight*n +
                // (n+1)*margin with n capped at 5. For example, 60 px rows, 8 notes and ratio 1
                // give 5*60 + 6 = 306 px.
                if(i==0){
                    int viewNumber=Math.min(noteListLayout.getChildCount(),maxNoteListItemNumberPerPage);
                    noteView.measure(0,0);
                    noteListscrollView.setLayoutParams(new LinearLayout.LayoutParams((int)(contentWidth*scaledRatio[1]),noteView.getMeasuredHeight()*viewNumber+(viewNumber+1)*(int)(1*scaledRatio[1])));
                }
            }
        }

        // These are LinearLayout params because the buttons were added to the horizontal
        // buttonLayout.
        LinearLayout.LayoutParams linearLayoutParams1=(LinearLayout.LayoutParams)okButton.getLayoutParams();
        linearLayoutParams1.topMargin=(int)(10*scaledRatio[1]);
        okButton.setLayoutParams(linearLayoutParams1);
        okButton.setSize();

        LinearLayout.LayoutParams linearLayoutParams2=(LinearLayout.LayoutParams)cancelBtn.getLayoutParams();
        linearLayoutParams2.topMargin=(int)(10*scaledRatio[1]);
        cancelBtn.setLayoutParams(linearLayoutParams2);
        cancelBtn.setSize();
        dialogView.setSize();
    }

    /**
     * Rebuilds the list from scratch. The current note goes first, highlighted and preselected,
     * and the book's other notes follow. If the database has no note with Main.currentNoteID, the
     * list stays empty.
     */
    private void setNoteList(){
        noteListscrollView.removeAllViews();
        LinearLayout noteListLayout=new LinearLayout(context);
        noteListLayout.setOrientation(LinearLayout.VERTICAL);
        noteListscrollView.addView(noteListLayout);
        noteList= NoteDataOperator.Notes.getNotesByBookID(GlobalSetting.dataOpenHelper, Main.bookData.getBookID());
        NoteData noteData= NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, Main.currentNoteID);
        if(noteData!=null){
            NoteView noteView=new NoteView(context);
            noteView.setBackgroundColor(Color.rgb(219, 241, 179));
            noteView.noteID=noteData.getNoteID();
            noteView.noteName.setText(noteData.getSavedName());
            LinearLayout.LayoutParams linearLayoutParams1 =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            linearLayoutParams1.topMargin=(int)(1*scaledRatio);
            // When the current note is the book's only note, it is also the last row and takes the
            // closing bottom margin.
            if(noteList.size()==1)
                linearLayoutParams1.bottomMargin=(int)(1*scaledRatio);
            noteListLayout.addView(noteView, linearLayoutParams1);

            selectedNoteID = noteData.getNoteID();

            for(int i=0;i<noteList.size();i++) {
                // Skips the current note, which was already added at the top.
                if (noteList.get(i).getNoteID().equals(Main.currentNoteID)==false) {
                    NoteView noteView1=new NoteView(context);
                    noteView1.noteID=noteList.get(i).getNoteID();
                    noteView1.noteName.setText(noteList.get(i).getSavedName());

                    LinearLayout.LayoutParams linearLayoutParams2 =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
                    linearLayoutParams2.topMargin=(int)(1*scaledRatio);
                    // The bottom margin follows the position in noteList, not the position among
                    // the rows added.
                    if(i==noteList.size()-1)
                        linearLayoutParams2.bottomMargin=(int)(1*scaledRatio);
                    noteListLayout.addView(noteView1, linearLayoutParams2);
                }
            }
        }
    }
    /**
     * Also resets the toolbar's note list button to its unpressed image.
     */
    public void hide(){
        this.setVisibility(GONE);
        Main.controller.buttonController.noteListButton.changeToUnPressedImage();
    }
    /**
     * Scrolls back to the top and prefills the new-note name as a "yyyy/MM/dd HH:mm" timestamp
     * followed by a space and the localized note word. Then it rebuilds the rows and sizes at DPI
     * scale so the dialog can compute its unscaled size. It passes that size to the three buttons
     * and sizes again to fit the dialog. This order matters: the second setSize depends on the
     * dialog size measured after the first.
     */
    public void show(){
        noteListscrollView.scrollTo(0,0);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        newNoteNameEditView.setText(formatter.format(new Date())+" "+Utility.getString("note","筆記"));

        setNoteList();
        setSize(true);
        dialogView.calculateNonScaledSize();
        newNoteButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        okButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        cancelBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        setSize(false);
        this.setVisibility(VISIBLE);
        // Raises the overlay above its sibling views.
        this.bringToFront();
    }
    private OnClickListener cancelButtonClick =new OnClickListener() {
        @Override
        public void onClick(View v) {
            hide();
        }
    };
    private OnClickListener okButtonClick=new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Commits the selection even if it is the current note; in that case the note's
            // objects are reloaded.
            changeCurrentNoteID(selectedNoteID);
            hide();
        }
    };
    private OnClickListener noteClick=new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only when a different row is picked. Every row leaves rename mode without
            // saving the typed text and gets the edit image back. Then only the picked row gets
            // the highlight color.
            if(selectedNoteID.equals(((NoteView)v).noteID)==false) {
                selectedNoteID=((NoteView)v).noteID;
                for(int i=0;i<((LinearLayout)noteListscrollView.getChildAt(0)).getChildCount();i++){
                    NoteView noteView=(NoteView)((LinearLayout)noteListscrollView.getChildAt(0)).getChildAt(i);
                    noteView.nameEditText.setVisibility(GONE);
                    noteView.noteName.setVisibility(VISIBLE);
                    noteView.editButton.setBackground(new BitmapDrawable(null,editButtonBitmap));
                    if(noteView.noteID.equals(selectedNoteID))
                        noteView.setBackgroundColor(Color.rgb(219, 241, 179));
                    else
                        noteView.setBackgroundColor(Color.WHITE);
                }
            }
        }
    };
    /**
     * Asks for confirmation first, because starting a new note clears the unsaved user-created
     * objects; cancel dismisses the dialog without any action.
     */
    private OnClickListener newNoteButtonClick= new OnClickListener() {
        @Override
        public void onClick(View v) {
            final AlertDialog.Builder alertDialog=new AlertDialog.Builder(context);
            alertDialog.setTitle(Utility.getString("confirm","確認"));
            alertDialog.setMessage(Utility.getString("addNewNoteAlertMessage","新增筆記後會清除當前未儲存的筆記，是否新增?"));
            alertDialog.setNeutralButton(Utility.getString("cancelMsg","取消"),null);
            alertDialog.setPositiveButton(Utility.getString("oklMsg","確定"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty id tells changeCurrentNoteID to create a new note instead of
                    // switching to an existing one.
                    changeCurrentNoteID("");
                    hide();
                }
            });
            alertDialog.show();
        }
    };

    /**
     * Makes sure the user-object root folder and the current-note record file exist. An empty
     * noteID creates and selects a new note; any other id switches to that note. Either branch
     * writes the resulting id into the record file.
     */
    private void changeCurrentNoteID(String noteID){
        File userCreateObjectRootDirectory=new File(Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDirectoryName);
        if(userCreateObjectRootDirectory.exists()==false)
            userCreateObjectRootDirectory.mkdirs();
        File recordCurrentNoteFile=new File(Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDirectoryName+File.separator+Config.currentNoteFileName);
        if(recordCurrentNoteFile.exists()==false) {
            try {
                recordCurrentNoteFile.createNewFile();
            } catch (IOException e) {
                DebugMessage.errorLog(TAG, "changeCurrentNoteID", e.toString());
            }
        }
        // New-note branch: drops pending unsaved and to-be-deleted objects, then creates the
        // note's database row and its folder.
        if (noteID.equals("")){
            if (Main.controller.unsavedExternalUserCreateObjectList != null) {
                for (int i = 0; i < Main.controller.unsavedExternalUserCreateObjectList.size(); i++) {
                    // If this call removed the entry from this list, stepping i back makes the
                    // loop read the item that moved into that index.
                    if (Main.controller.deleteUnsavedUserCreateObject(Main.controller.unsavedExternalUserCreateObjectList.get(i)))
                        i--;
                }
                Main.controller.unsavedExternalUserCreateObjectList.clear();
            }

            Main.controller.shouldBeDeletedUserCreateObjectList.clear();

            Date currentDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
            /*Equal To NoteID*/
            Main.currentNoteID = sdf.format(currentDate);
            FileOperation.writeStringToFile(recordCurrentNoteFile.getAbsolutePath(), Main.currentNoteID);

            // The new note is named from the edit field, which show() prefilled with a timestamp
            // name the user may have changed.
            NoteDataOperator.Notes.insertNote(GlobalSetting.dataOpenHelper, new NoteData(Main.currentNoteID, Main.bookData.getBookID(), Main.currentNoteID, newNoteNameEditView.getText().toString()));
            File userCreateObjectDirectory = new File(Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName + File.separator + Main.currentNoteID);
            if (userCreateObjectDirectory.exists() == false)
                userCreateObjectDirectory.mkdirs();
            Main.controller.cleanUserCreateObject();
        }
        else {
            // Switch branch: drops pending object lists and records the id. Then it loads the
            // note's objects while noteSource is local, and only afterwards sets it to download
            // and calls changeNoteSource.
            Main.controller.shouldBeDeletedUserCreateObjectList.clear();
            Main.controller.unsavedExternalUserCreateObjectList.clear();
            Main.currentNoteID=noteID;
            FileOperation.writeStringToFile(recordCurrentNoteFile.getAbsolutePath(), Main.currentNoteID);
            Main.controller.noteSource= GlobalSetting.NoteSource.local;
            Main.controller.loadUserCreateObject();
            Main.controller.noteSource= GlobalSetting.NoteSource.download;
            Main.controller.changeNoteSource();
        }
    }
    /**
     * One list row. The name label and a hidden edit field sit in the same left area, with only
     * one visible at a time. The edit and delete buttons are right-aligned in buttonLayout.
     */
    private class NoteView extends RelativeLayout{
        private String noteID="";
        private LinearLayout buttonLayout=null;
        private TextView noteName=null;
        private RelativeLayout editButton=null;
        private RelativeLayout deleteButton=null;
        private CustomEditText nameEditText=null;
        /**
         * Unscaled side of the square edit and delete buttons.
         */
        private int buttonSize=50;
        public NoteView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);

            buttonLayout=new LinearLayout(context);
            RelativeLayout.LayoutParams relativeLayoutParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.addRule(ALIGN_PARENT_RIGHT);
            this.addView(buttonLayout, relativeLayoutParams);

            editButton=new RelativeLayout(context);
            editButton.setBackground(new BitmapDrawable(null,editButtonBitmap));
            editButton.setLayoutParams(new LinearLayout.LayoutParams((int)(buttonSize*scaledRatio),(int)(buttonSize*scaledRatio)));
            buttonLayout.addView(editButton);
            editButton.setOnClickListener(editButtonClick);

            deleteButton=new RelativeLayout(context);
            deleteButton.setBackground(new BitmapDrawable(null,deleteButtonBitmap));
            deleteButton.setLayoutParams(new LinearLayout.LayoutParams((int)(buttonSize*scaledRatio),(int)(buttonSize*scaledRatio)));
            buttonLayout.addView(deleteButton);
            deleteButton.setOnClickListener(deleteButtonClick);
            noteName=new TextView(context);
            noteName.setTextSize(textViewSize);
            noteName.setMaxLines(1);
            noteName.setEllipsize(TextUtils.TruncateAt.END);
            // Measures both buttons so the name area can take the rest of the width, e.g. 400 -
            // 2*50 = 300 px at ratio 1.
            buttonLayout.measure(0,0);
            RelativeLayout.LayoutParams relativeLayoutParams1 =new RelativeLayout.LayoutParams((int)(contentWidth*scaledRatio-buttonLayout.getMeasuredWidth()),LayoutParams.WRAP_CONTENT);
            relativeLayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            this.addView(noteName, relativeLayoutParams1);

            nameEditText=new CustomEditText(context);
            nameEditText.setSingleLine(true);
            RelativeLayout.LayoutParams relativeLayoutParams2 =new RelativeLayout.LayoutParams((int)(contentWidth*scaledRatio-buttonLayout.getMeasuredWidth()),LayoutParams.WRAP_CONTENT);
            relativeLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            this.addView(nameEditText, relativeLayoutParams2);
            nameEditText.setVisibility(GONE);

            // Row clicks go to the outer noteClick, which casts the clicked view back to NoteView.
            this.setOnClickListener(noteClick);
        }
        /**
         * Takes the same two-entry ratio array as the outer setSize: index 0 for text, index 1 for
         * pixel sizes.
         */
        private void setSize(float[] scaledRatio){
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams((int) (buttonSize * scaledRatio[1]), (int) (buttonSize * scaledRatio[1]));
            editButton.setLayoutParams(linearLayoutParams);
            deleteButton.setLayoutParams(linearLayoutParams);

            noteName.setTextSize(textViewSize * scaledRatio[0]);
            // Remeasures after resizing the buttons so both text areas get the width that is left
            // over.
            buttonLayout.measure(0, 0);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams((int) (contentWidth * scaledRatio[1] - buttonLayout.getMeasuredWidth()), LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            noteName.setLayoutParams(relativeLayoutParams);

            nameEditText.setTextSize(textViewSize * scaledRatio[0]);
            RelativeLayout.LayoutParams relativeLayoutParams1 = new RelativeLayout.LayoutParams((int) (contentWidth * scaledRatio[1] - buttonLayout.getMeasuredWidth()), LayoutParams.WRAP_CONTENT);
            relativeLayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            nameEditText.setLayoutParams(relativeLayoutParams1);
        }
        /**
         * The first click enters rename mode and shows the confirm image. The second click copies
         * the edited text to the label, shows the edit image again, and saves the new name and a
         * save time to the note's database row.
         */
        private OnClickListener editButtonClick=new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameEditText.getVisibility() == GONE) {
                    nameEditText.setVisibility(VISIBLE);
                    nameEditText.setText(noteName.getText());
                    noteName.setVisibility(GONE);
                    editButton.setBackground(new BitmapDrawable(null,confirmButtonBitmap));
                } else {
                    nameEditText.setVisibility(GONE);
                    noteName.setText(nameEditText.getText().toString());
                    noteName.setVisibility(VISIBLE);
                    editButton.setBackground(new BitmapDrawable(null,editButtonBitmap));

                    Date currentDate = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
                    NoteData noteData = NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, noteID);
                    noteData.setSavedName(nameEditText.getText().toString());
                    // The save time uses the same yyyyMMddHHmmss form as new note ids.
                    noteData.setSavedTime(sdf.format(currentDate));
                    NoteDataOperator.Notes.updateNote(GlobalSetting.dataOpenHelper, noteData);
                }
            }
        };
        /**
         * After confirmation, deletes the resource files named in the note's dictionary file, then
         * its database row and folder. It switches the current note if needed and reopens the
         * list.
         */
        private OnClickListener deleteButtonClick=new OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialog=new AlertDialog.Builder(context);
                alertDialog.setTitle(Utility.getString("confirm","確認"));
                alertDialog.setMessage(Utility.getString("confirmDeleteMsg","確定刪除"));
                alertDialog.setNeutralButton(Utility.getString("cancelMsg","取消"),null);
                alertDialog.setPositiveButton(Utility.getString("oklMsg","確定"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Delete Note Content
                        File userCreateObjectDirectory=new File(Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDirectoryName+File.separator+noteID);
                        // Looks for the dictionary file with a .xml extension first and falls back
                        // to .dat. If neither exists, no resource files are removed.
                        File userCreateXML=new File(userCreateObjectDirectory.getAbsolutePath()+File.separator+Config.userCreateObjectDictionaryFileName+".xml");
                        if(userCreateXML.exists()==false)
                            userCreateXML=new File(userCreateObjectDirectory.getAbsolutePath()+File.separator+Config.userCreateObjectDictionaryFileName+".dat");

                        if(userCreateXML.exists()) {
                            try {
                                UserCreateObjectXmlParser userCreateObjectXmlParser = new UserCreateObjectXmlParser(context);
                                SAXParserFactory saxFactory = SAXParserFactory.newInstance();
                                SAXParser saxParser = saxFactory.newSAXParser();
                                // The parser yields a map from page id to a list of object
                                // attribute maps. Each "XFileName" value is a path relative to the
                                // resource folder.
                                saxParser.parse(userCreateXML, userCreateObjectXmlParser);
                                HashMap<String, List<HashMap<String, Object>>> noteHashtable = userCreateObjectXmlParser.getHashTable();
                                for (String pageID : noteHashtable.keySet()) {
                                    List<HashMap<String, Object>> userCreateObjectList = noteHashtable.get(pageID);
                                    for (int j = 0; j < userCreateObjectList.size(); j++) {
                                        HashMap<String, Object> userCreateObject = userCreateObjectList.get(j);
                                        for (String key : userCreateObject.keySet()) {
                                            if (key.equals("XFileName")) {
                                                String folder = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
                                                String filePath = userCreateObject.get(key).toString();
                                                File file = new File(folder + filePath);
                                                // If the named file is missing, its .dat form is
                                                // deleted instead, e.g. "img/a.png" becomes
                                                // "img/a.dat".
                                                if (file.exists() == false) {
                                                    /*The resource file does not exist, so fall back to its .dat variant*/
                                                    filePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".dat";
                                                }
                                                FileOperation.delFile(folder + filePath);
                                            }
                                        }
                                    }
                                }
                            } catch (ParserConfigurationException e) {
                                // Parse errors are only logged. The database row and folder are
                                // still deleted below.
                                DebugMessage.errorLog(TAG, "deleteButtonClick", "ParserConfigurationException: " + e.toString());
                            } catch (SAXException e) {
                                DebugMessage.errorLog(TAG, "deleteButtonClick", "SAXException: " + e.toString());
                            } catch (IOException e) {
                                DebugMessage.errorLog(TAG, "deleteButtonClick", "IOException: " + e.toString());
                            }
                        }
                        NoteDataOperator.Notes.deleteNote(GlobalSetting.dataOpenHelper,noteID);
                        if(userCreateObjectDirectory.exists())
                            FileOperation.delFolder(userCreateObjectDirectory.getAbsolutePath());

                        // If the deleted note was current, the first other note in noteList
                        // becomes current and its objects are loaded.
                        if(Main.currentNoteID.equals(noteID)){
                            for (int i=0;i<noteList.size();i++){
                                if (noteList.get(i).getNoteID().equals(noteID) == false) {
                                    changeCurrentNoteID(noteList.get(i).getNoteID());
                                    break;
                                }
                            }
                        }
                        // noteList still includes the deleted note, so a size of 1 means it was
                        // the book's only note; a fresh empty note is then created and made
                        // current.
                        if(noteList.size()==1){
                            changeCurrentNoteID("");
                        }
                        // Reopening rebuilds the rows from the database, so the deleted note drops
                        // out of the list.
                        show();
                    }
                });
                alertDialog.show();
            }
        };
    }
}
