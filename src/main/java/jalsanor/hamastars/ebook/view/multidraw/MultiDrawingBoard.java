/*
 * Hosts a page's user notes: a transparent UserDrawingView overlay previews the brush stroke or
 * eraser rectangle being drawn, each finished stroke becomes a BrushObject child view kept in
 * noteCollection, and a bottom seek bar sets the opacity of a white background. Erasing takes two
 * steps: preparingErase hit-tests every note against a rectangle, then erase removes the marked
 * notes, asking for confirmation first when more than one is marked. noteCollection and the child
 * views are kept in step, so a note is removed from both together.
 */
package jalsanor.hamastars.ebook.view.multidraw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.LinkedList;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class MultiDrawingBoard extends RelativeLayout {
	/**
	 * Log tag passed to DebugMessage by every method in this class.
	 */
	private final String DEV = MultiDrawingBoard.class.getSimpleName();
	private Context context;
	/**
	 * Density-based scale used for the seek bar margin and the overlay stroke widths.
	 */
	private float scaleRatio;
	private LinkedList<UserCreateObject> noteCollection;
	private UserDrawingView userDrawingView;
	private SeekBar alphaSeekBar;
	private int pageNumber;
	
	// Maps the seek bar progress (0-100) to the alpha of a white background
	private SeekBar.OnSeekBarChangeListener alphaChangeListener = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Turns progress into a white color with that alpha, e.g. 50 gives 127.5, truncated to
			// 127, hex "7f", so "#7fFFFFFF"; 5 gives 12, hex "c", padded by "%2s" and the replace
			// to "0c" so the color string keeps its two alpha digits.
			float ratio = 0.01f;
			int newAlpha = (int)(255 * (progress * ratio));
			setBackgroundColor(Color.parseColor("#"+String.format("%2s", Integer.toHexString(newAlpha)).replace(' ', '0')+"FFFFFF"));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
	};
	
	public MultiDrawingBoard(Context context){
		super(context); 
		this.context = context;
		// Must be computed before the overlay and seek bar are built, since both are sized with
		// it.
		scaleRatio = getScaleRatio(context.getResources().getDisplayMetrics().densityDpi, isTablet(context));
		 noteCollection = new LinkedList<UserCreateObject>();
		 userDrawingView = new UserDrawingView(context, scaleRatio);
		 // The overlay is added before any note view, so it is the first child.
		 userDrawingView.bringToFront();
		 addView(userDrawingView);
		 initSeekBar();
	}
	
	public int getPageNumber(){
		return pageNumber;
	}
	
	public void setPageNumber(int pageNumber){
		this.pageNumber = pageNumber;
	}
	
	public UserDrawingView getUserDrawingView(){
		return userDrawingView;
	}
	
	/*
	 * ------------
	 * For brush
	 * ------------
	 * */
	public void addBrushNote(List<PointF> points){
		// Requires layout params to be set on this board, since their width and height size the
		// new note; the stroke takes the current global draw color.
		final String functionName = "addBrushNote";
		BrushObject note = new BrushObject(context);
		note.initialFromUserCreate(getLayoutParams().width, getLayoutParams().height, points, Main.controller.drawColor);
		note.reScaling(getLayoutParams().width, getLayoutParams().height);
		noteCollection.add(note);
		this.addView(note);
		DebugMessage.informationLog(DEV, functionName, "Note collection size is " + noteCollection.size());
	}
	
	/**
	 * Takes the given list as the live collection and attaches only its BrushObject entries as
	 * child views; other entry types stay in the list without a view.
	 */
	public void setNoteCollection(LinkedList<UserCreateObject> noteCollection){
		final String functionName = "setNoteCollection";
		DebugMessage.functionLog(DEV, functionName);
		this.noteCollection = noteCollection;
		for(int i=0;i<this.noteCollection.size();i++){
			if(this.noteCollection.get(i) instanceof BrushObject){
				addView((BrushObject)this.noteCollection.get(i));
			}
		}
	}
	
	public void clearNoteCollection(){
		final String functionName = "clearNoteCollection";
		DebugMessage.functionLog(DEV, functionName);
		// A rectangle covering the whole display is hit-tested against every note, and erasingAll
		// then removes whatever that marks, with no confirmation dialog.
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		Rect touchRect = new Rect(0, 0, display.widthPixels-1, display.heightPixels-1);
		for(int i=0;i<noteCollection.size();i++){
			noteCollection.get(i).hitTest(touchRect);
		}
		this.erasingAll();
	}
	
	/*
	 * -----------------
	 * For erase
	 * -----------------
	 * */
	public LinkedList<UserCreateObject> getNoteCollection(){
		return this.noteCollection;
	}
	
	/**
	 * Only marks notes through hitTest; nothing is removed until erase runs.
	 */
	public void preparingErase(Rect eraseRect){
		final String functionName = "preparingErase";
		DebugMessage.informationLog(DEV, functionName, DEV+".preparingErase, top = "+eraseRect.top+", right = "+eraseRect.right+", bottom = "+eraseRect.bottom+", left = "+eraseRect.left);
		for(UserCreateObject note : noteCollection){
			note.hitTest(eraseRect);
		}
	}
	
	public void erase(){
		final String functionName = "erase";
		// Counts marked notes; with exactly one, deleteNote holds it, and with none nothing
		// happens.
		int hitNum = 0;
		UserCreateObject deleteNote = null;
		DebugMessage.functionLog(DEV, functionName);
		for(UserCreateObject note : noteCollection){
			if(note.shouldDelete()){
				deleteNote = note;
				hitNum++;
			}
		}
		if(hitNum > 1){
			AlertDialog.Builder eraseAlertDialog = new AlertDialog.Builder(context);
			eraseAlertDialog.setTitle(Config.StringsDic.get("eraseMsg"));
			// Not cancelable, so the dialog closes only through yes (remove all marked notes) or
			// no (clear their marks).
			eraseAlertDialog.setCancelable(false);
			eraseAlertDialog.setPositiveButton(Config.StringsDic.get("yesMsg"),
											   new DialogInterface.OnClickListener(){

												@Override
												public void onClick(DialogInterface dialog, int which) {
													erasingAll();
												}	
										   });
			eraseAlertDialog.setNegativeButton(Config.StringsDic.get("noMsg"), 
											   new DialogInterface.OnClickListener(){

												@Override
												public void onClick(DialogInterface dialog, int which) {
													cancelErasing();
												}
											});
			eraseAlertDialog.show();
		}else if(hitNum == 1){
			erasing(deleteNote);
		}
	}
	
	/**
	 * Notes that are not Views are left untouched here; a View note is detached, dropped from the
	 * list and then told to erase itself.
	 */
	private void erasing(UserCreateObject note){
		final String functionName = "erasing";
		DebugMessage.functionLog(DEV, functionName);
		if(note != null){	
			if(note instanceof View){
				removeView((View)note);
				if(noteCollection.contains(note))noteCollection.remove(note);
				note.erase();
			}
		}
	}
	
	private void erasingAll(){
		final String functionName = "erasingAll";
		DebugMessage.functionLog(DEV, functionName);
		if(noteCollection != null){
			for(int i=0;i<noteCollection.size();i++){
				if(noteCollection.get(i).shouldDelete() && (noteCollection.get(i) instanceof View)){
					removeView((View)(noteCollection.get(i)));
					noteCollection.get(i).erase();
					// Removing at index i shifts the next note into slot i, so i is decremented to
					// test that slot again instead of skipping it.
					noteCollection.remove(i);
					i--;
				}
			}
		}
	}
	
	private void cancelErasing(){
		final String functionName = "cancelErasing";
		DebugMessage.functionLog(DEV, functionName);
		for(UserCreateObject note : noteCollection){
			// Clears the mark so the next erase does not count this note.
			if(note.shouldDelete())note.cancleDelete();
		}
	}
	
	private void initSeekBar(){
		int shortEdge;
		// Width is 65% of the shorter screen side, so the bar fits in either orientation, e.g.
		// 1080 px gives 702 px.
		shortEdge = (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels) ? 
				   context.getResources().getDisplayMetrics().heightPixels : context.getResources().getDisplayMetrics().widthPixels;
		LayoutParams barParams = new LayoutParams((int)(shortEdge * 0.65f), LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		barParams.bottomMargin = (int)(20 * scaleRatio);
		alphaSeekBar = new SeekBar(context);
		alphaSeekBar.setLayoutParams(barParams);
		alphaSeekBar.setMax(100);
		// Progress is set to the maximum before the listener is attached, so this starting value
		// does not recolor the background.
		alphaSeekBar.setProgress(alphaSeekBar.getMax());
		alphaSeekBar.setOnSeekBarChangeListener(alphaChangeListener);
		addView(alphaSeekBar);
	}
	
	/**
	 * Expects input between 0 and 1, e.g. 0.5 gives progress 50, which the listener turns into
	 * alpha 127 when the progress changes.
	 */
	public void setSeekBar(float input){
		if(alphaSeekBar != null){
			alphaSeekBar.setProgress((int)(100*input));
			alphaSeekBar.invalidate();
		}
	}
	
	private boolean isTablet(Context context){
		boolean isTablet = false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// Tablet detection only runs on Honeycomb or later; older versions always count as a
			// phone.
			boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
			boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
			
			isTablet = xlarge || large;
		}
		return isTablet;
	}
	
	private float getScaleRatio(int currentScreenDpi, boolean tablet){
		final String functionName = "getScaleRatio";
		DebugMessage.informationLog(DEV, functionName, "Current screen DPI is " + currentScreenDpi);
		// Tablets scale against 160 dpi and phones against 320 dpi, e.g. 320 dpi yields 2.0 on a
		// tablet and 1.0 on a phone.
		return tablet ? currentScreenDpi / (float)DisplayMetrics.DENSITY_DEFAULT : currentScreenDpi / (float)DisplayMetrics.DENSITY_XHIGH;
	}

	/**
	 * Transparent full-size overlay that paints at most one preview at a time: the eraser
	 * rectangle while one is set, otherwise the current brush path.
	 */
	public class UserDrawingView extends RelativeLayout{
		private final String DEV = UserDrawingView.class.getSimpleName();
		private Paint paint;
		private Path brushPath;
		private Rect eraseRect;
		private float scaleRatio;
		
		public UserDrawingView(Context context, float scaleRatio){
			super(context);
		    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			setBackgroundColor(Color.TRANSPARENT);
			this.scaleRatio = scaleRatio;
			paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
		}
		
		@Override
		public void dispatchDraw(Canvas canvas){
			final String functionName = "UserDrawingView.dispatchDraw";
			DebugMessage.functionLog(DEV, functionName);
			// The eraser rectangle takes priority; pass null to drawEraseRectangle to let the
			// brush path show again.
			if(eraseRect != null){
				paint.setStrokeWidth(4 * scaleRatio);
				// Dash intervals alternate drawn and skipped lengths: 2 on, 0.5 off, 0.5 on, 0.5
				// off.
				DashPathEffect effect = new DashPathEffect(new float[]{2, 0.5f, 0.5f, 0.5f}, 0);
				paint.setPathEffect(effect);
				paint.setColor(Color.BLACK);
				canvas.drawRect(eraseRect, paint);
			}else if(brushPath != null && !brushPath.isEmpty()){
				paint.setStrokeWidth(2 * scaleRatio);
				paint.setPathEffect(null);
				if(Main.controller.drawColor == GlobalSetting.DrawColor.black){
					paint.setColor(Color.BLACK);
				}else if(Main.controller.drawColor == GlobalSetting.DrawColor.blue){
					paint.setColor(Color.BLUE);
				}else if(Main.controller.drawColor == GlobalSetting.DrawColor.red){
					paint.setColor(Color.RED);
				}else{
					// Any other color setting takes both color and stroke width from the
					// controller's drawPaint, replacing the scaled width set above.
					paint.setColor(Main.controller.drawPaint.color);
					paint.setStrokeWidth(Main.controller.drawPaint.fontSize);
				}
				canvas.drawPath(brushPath, paint);
			}
		}
		
		public void drawBrushPath(Path path){
			final String functionName = "UserDrawingView.drawBrushPath";
			DebugMessage.functionLog(DEV, functionName);
			// Keeps the caller's Path object rather than a copy, so later edits to it appear on
			// the next redraw.
			brushPath = path;
			invalidate();
		}
		
		public void drawEraseRectangle(Rect rect){
			final String functionName = "UserDrawingView.drawEraseRectangle";
			DebugMessage.functionLog(DEV, functionName);
			eraseRect = rect;
			invalidate();
		}
		
		public void clearBrushPath(){
			// Resets the shared path in place, which also empties it for whoever passed it in.
			if(brushPath != null)brushPath.reset();
			invalidate();
		}
	}
}
