/*
 * Shows a single-line text box on a rectangular whiteboard region for a typed-answer question,
 * judges or records the entry through the procedure slice at sliceIndex, and can show a
 * wrong-answer icon at the region's left edge. parseXml runs first: it reads the correct answer,
 * identifier and case flag, and it also creates the hidden icon. initialInteraction afterwards
 * adds a disabled, centered edit box with scaled text, sized to the rectangle. restoreAnswer,
 * showUserAnswer and setState put given text back into the box, showHint and showHand put the
 * correct answer in, and getRecordData reads the typed text out. The editor listener reads the
 * global play mode, record state and exam flag to choose between recording the entry and judging
 * it with verifyOperation, then decides whether focus, the keyboard and the box stay available.
 */
package jalsanor.hamastars.ebook.InteractionObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.InteractiveProcedureSlice;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.view.CustomEditText;

/*
    題型：輸入

    public void showWrongIcon() 顯示錯誤圖案
    public void showUserAnswer(String ans) 還原作答情形
    public void showHand() 顯示答案
 */

public class InteractiveInputRectangleObject extends RectangleObject implements InteractionObject{

    /**
     * Log tag passed to DebugMessage and Log calls.
     */
    final String DEV = "InteractiveInputRectangleObject";
    public int orderIndex ;
    /**
     * caseSensitive holds "0" unless parseXml finds an IsCaseSensitive attribute; correctAnswer
     * stays null when there is no Answer attribute.
     */
    public String identifier,lastInput,correctAnswer,caseSensitive ="0";
    public String answer;
    public RelativeLayout.LayoutParams editTextLayoutParams;
    public String FormatterType,procdureSliceType;
    /**
     * Selects the procedure slice the listener judges against; in double-page mode its parity also
     * picks which page's record state applies.
     */
    public int sliceIndex ;
    /**
     * Null until initialInteraction, so every caller that touches the box needs that call to have
     * run first.
     */
    public CustomEditText editText ;
    public boolean showColor = false;
    public boolean showHint = false;
    /**
     * Set only by setCorrect; hideHint keeps the typed text while it is true.
     */
    public boolean correct = false;
    /**
     * Built and added in parseXml and invisible until showWrongIcon; its params are changed in
     * place when the icon is placed.
     */
    private ImageView wrongIcon;
    private RelativeLayout.LayoutParams wrongIconLayoutParams;
    public Context context;


    public InteractiveInputRectangleObject(Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(Color.WHITE);
    }
    @Override
    public void setColor() {
        // Priority is showColor, then showHint (yellow), otherwise transparent.
        if (showColor) {
            paint.setColor(color);
        } else if (showHint){
            paint.setColor(Color.YELLOW);
        } else {
            paint.setColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void initialInteraction() {

        // MATCH_PARENT is replaced straight away by the rectangle's pixel size; reScaling copies
        // the size again after later rescaling.
        editTextLayoutParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        editTextLayoutParams.topMargin = 0;
        editTextLayoutParams.leftMargin = 0;
        editTextLayoutParams.height = layoutParams.height;
        editTextLayoutParams.width = layoutParams.width;
        editText = new CustomEditText(context);
        editText.setPadding(0,0,0,0);
        editText.setSingleLine(true);
        // Refocusing after a wrong answer selects the whole entry, so the next typing replaces it.
        editText.setSelectAllOnFocus(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(TextInputComplete);
        // The listener's judging branches read the identifier from this tag, so parseXml must have
        // set identifier before this runs.
        editText.setTag(identifier);
        editText.setGravity(Gravity.CENTER);
        editText.setEnabled(false);
        // The base size of 24 is passed through CheckDeviceLayout.scaledRatioOfText so the text
        // follows the device scaling used elsewhere in the book.
        editText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, 24));
        // The box is added after the wrong icon from parseXml, so it is drawn on top of the icon
        // until showWrongIcon brings the icon forward.
        this.addView(editText, editTextLayoutParams);

    }
    @Override
    public void setState(RecordData data) {
        // Restores recorded input from a RecordData with black text and redraws.
        editText.setText(data.InputAns);
        editText.setTextColor(Color.BLACK);
        Log.d("record", "setAnswer");
        invalidate();
    }
    /**
     * Same as setState, but takes a plain string instead of a RecordData.
     */
    public void restoreAnswer(String answer) {
        editText.setText(answer);
        editText.setTextColor(Color.BLACK);
        invalidate();
    }
    @Override
    public RecordData getRecordData() {
        // Only InputAns is filled from the current box text.
        RecordData answer = new RecordData();
        answer.InputAns = editText.getText().toString();
        return answer;
    }
    @Override
    public void showPosition(Canvas canvas) {
        // The dark gray 1.5-pixel frame is drawn only while region colors are hidden, in local
        // coordinates from (0,0) to the rectangle's width and height.
        if (!showColor) {
            Paint paint = new Paint();
            paint.setColor(Color.DKGRAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f);
            canvas.drawRect(new Rect(0, 0, layoutParams.width, layoutParams.height), paint);
        }
    }
    @Override
    public void enableInteraction() {
        DebugMessage.functionLog(DEV,"enableInteraction");
        editText.setEnabled(true);
        editText.requestLayout();
    }
    @Override
    public void disableInteraction() {
        DebugMessage.functionLog(DEV,"disableInteraction");
        editText.setEnabled(false);
    }
    @Override
    public String getIdentifier() { return identifier; }
    @Override
    public int getOrderIndex() { return orderIndex; }
    @Override
    public RelativeLayout.LayoutParams getTheLayoutParams() { return layoutParams; }
    @Override
    public void parseXml() {
        super.parseXml();
        if (attributeDictionary.containsKey("Answer")) {
            correctAnswer = attributeDictionary.get("Answer").toString();
        }
        // Identifier has no containsKey check, so a missing key gives null and toString throws.
        identifier = attributeDictionary.get("Identifier").toString();
        if (attributeDictionary.containsKey("IsCaseSensitive")) {
            caseSensitive = attributeDictionary.get("IsCaseSensitive").toString();
        }

        // The icon is created here, not in initialInteraction, so showWrongIcon depends on
        // parseXml having run.
        wrongIcon = new ImageView(context);
        // The bitmap comes from the asset file through LoadAssetsImage; the size the icon actually
        // gets on screen is set by the layout params below.
        wrongIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("rqbtnerror.png")));
        wrongIcon.setVisibility(INVISIBLE);
        wrongIconLayoutParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        wrongIconLayoutParams.topMargin = 0;
        wrongIconLayoutParams.leftMargin = 0;
        // Square side of 30 times the DPI ratio, truncated to int; a ratio of 1.5 gives 45 pixels.
        wrongIconLayoutParams.width = (int)(CheckDeviceLayout.scaledRatioByDpi() *30 );
        wrongIconLayoutParams.height = (int)(CheckDeviceLayout.scaledRatioByDpi() *30 );
        this.addView(wrongIcon,wrongIconLayoutParams);

    }

    /**
     * Puts the given text back into the box without changing its text color, unlike restoreAnswer.
     */
    public void showUserAnswer(String ans) {
        Log.d(DEV, "showHint");
        editText.setText(ans);
        editText.invalidate();
        invalidate();
    }

    @Override
    public void showHint() {
        Log.d(DEV, "showHint");
        // correctAnswer is null when there is no Answer attribute, and the box then shows empty.
        editText.setText(correctAnswer);
        editText.invalidate();
        invalidate();
    }
    @Override
    public void showColor() {
        Log.d(DEV, "showColor");
        // Clearing showHint makes setColor use the region color, and showPosition stops drawing
        // the frame.
        showColor = true;
        showHint = false;
    }
    @Override
    public void showHand() {
            Log.d(DEV, "showHand");
            editText.setText(correctAnswer);
            invalidate();
    }
    @Override
    public void hideHint() {
        // The box is cleared only when the answer is not correct and the user is not typing in it.
        if (!correct && !editText.isFocused()) {
            editText.setText("");
        }
    }
    @Override
    public void hideColor() {
        showColor = false;
    }
    @Override
    public void hideHand() {

    }
    @Override
    public void setCorrect(boolean judge) {
        correct = judge;
    }
    @Override
    public boolean getCorrect() {
        return correct ;
    }
    @Override
    public void reScaling(int parentWidth, int parentHeight) {
        super.reScaling(parentWidth, parentHeight);
        // Keeps the edit box the same size as the rectangle after super.reScaling has updated
        // layoutParams; this needs initialInteraction to have run.
        editTextLayoutParams.height = layoutParams.height;
        editTextLayoutParams.width = layoutParams.width;
    }
    @Override
    public void showCorrectAnswerIcon() {

    }

    @Override
    public void hideCorrectAnswerIcon() {

    }

    @Override
    public String getFormatterType() {
        return FormatterType;
    }

    @Override
    public void RequestLayout() { this.requestLayout(); }

    @Override
    public void showCorrectIcon(){}
    @Override
    public void hideCorrectIcon(){}
    @Override
    public void showWrongIcon(){
        // Center the icon vertically on the left edge
        wrongIconLayoutParams.topMargin = layoutParams.height / 2 - wrongIconLayoutParams.height / 2;
        wrongIconLayoutParams.leftMargin = 0;
        // The icon was added before the edit box and would sit under it, so bringToFront moves it
        // to the top of the drawing order.
        wrongIcon.setVisibility(VISIBLE);
        wrongIcon.bringToFront();
    }
    @Override
    public String getName() { return Name; }
    @Override
    public boolean isInSide(float x, float y) {
        // Inclusive bounds in parent coordinates: with topMargin 20 and height 40, y from 20
        // through 60 is inside.
        return (x >= layoutParams.leftMargin) &&
                (x <= layoutParams.leftMargin + layoutParams.width) &&
                (y >= layoutParams.topMargin) &&
                (y <= layoutParams.topMargin + layoutParams.height);
    }
    @Override
    public Point getCenter() { return null ; }
    @Override
    public void replyPicture() {}

    // Checks the typed answer when the keyboard action fires; in record mode the input is only recorded.
    public TextView.OnEditorActionListener TextInputComplete = new TextView.OnEditorActionListener() {

        // Always returns true, so every editor action is treated as consumed; ids outside the
        // listed set trigger nothing.
        @Override
        public boolean onEditorAction(TextView EditText, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_NONE
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_NULL) {

                // The double-page path needs Config.doubleCanExam and a doublePage or
                // doublePageExam play mode.
                if (Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {
                    // Odd slice indexes map to the left page: slice 5 reads recordStateLeft, and
                    // slice 6 reads recordStateRight.
                    boolean pageLeft = (sliceIndex%2 == 1)?true :false;
                    boolean canRecord = false;
                    if (pageLeft){
                        if (Main.controller.recordStateLeft == GlobalSetting.RecordState.on){
                            canRecord = true;
                        }else {
                            canRecord = false;
                        }
                    }else{
                        if (Main.controller.recordStateRight == GlobalSetting.RecordState.on){
                            canRecord = true;
                        }else {
                            canRecord = false;
                        }
                    }
                    // When recording is allowed for this page, the entry is sent under identifier
                    // and the judge result is not used.
                    if (Config.examinesRecord && Config.isOperationRecordBtnEnabled && canRecord){
                        ((InteractiveProcedureSlice)Main.controller.getIndexProcedureSlice(sliceIndex)).verifyOperation(identifier, EditText.getText().toString());
                        // Outside a group exam, focus is cleared along with the keyboard; during
                        // an exam the box keeps focus.
                        if (!GroupExamHandle.getIsExam()){
                            EditText.clearFocus();
                            InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(EditText.getWindowToken(), 0);
                        }else{
                            InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(EditText.getWindowToken(), 0);
                        }
                    }else {
                        // A correct judgement hides the keyboard and makes the box unfocusable
                        // while leaving it enabled. A wrong one clears and re-requests focus so
                        // the entry comes back selected for retyping.
                        boolean judge = ((InteractiveProcedureSlice) (Main.controller.getIndexProcedureSlice(sliceIndex))).verifyOperation((String) EditText.getTag(), EditText.getText().toString());
                        if (!GroupExamHandle.getIsExam()) {
                            if (judge) {
                                InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                mgr.hideSoftInputFromWindow(EditText.getWindowToken(), 0);
                                EditText.setFocusable(false);
                                EditText.clearFocus();
                            } else {
                                EditText.clearFocus();
                                EditText.requestFocus();
                            }
                        } else {
                            InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(EditText.getWindowToken(), 0);
                        }
                    }
                } else  if (Config.examinesRecord && Config.isOperationRecordBtnEnabled && (Main.controller.recordState == GlobalSetting.RecordState.on)){
                    ((InteractiveProcedureSlice)Main.controller.getIndexProcedureSlice(sliceIndex)).verifyOperation(identifier, EditText.getText().toString());
                    if (!GroupExamHandle.getIsExam()){
                        EditText.clearFocus();
                        InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(EditText.getWindowToken(), 0);
                    }else{
                        InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(EditText.getWindowToken(), 0);
                    }
                }else{
                    // In single-page judging, a correct answer disables the box. A wrong answer
                    // refocuses it. During a group exam only the keyboard is hidden, whatever the
                    // result.
                    boolean judge = ((InteractiveProcedureSlice) (Main.controller.getIndexProcedureSlice(sliceIndex))).verifyOperation((String) EditText.getTag(), EditText.getText().toString());
                    if (!GroupExamHandle.getIsExam()) {
                        if (judge) {
                            EditText.setEnabled(false);
                        } else {
                            EditText.clearFocus();
                            EditText.requestFocus();
                        }
                    }else{
                        InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(EditText.getWindowToken(), 0);
                    }
                }
            }
            return true;
        }
    };
}
