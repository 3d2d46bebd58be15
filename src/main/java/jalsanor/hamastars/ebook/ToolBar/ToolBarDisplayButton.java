/*
 * Handle that slides the tool bar in and out and can be dragged along its screen edge. It
 * intercepts every touch. Move events shift its own margins while keeping a 50 px border. A
 * GestureDetector turns a tap into onSingleTapUp, which flips Main.controller.toolBarIsShowed,
 * animates toolBarFlipper from its old position to the new one and swaps the handle between its
 * "In" and "Out" images. ToolBarController creates it and must call initial before any drag, since
 * drags edit the params passed there.
 */
package jalsanor.hamastars.ebook.ToolBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.io.File;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class ToolBarDisplayButton extends RelativeLayout implements GestureDetector.OnGestureListener {
	String DEV = "ToolBarDisplayButton";
	
	GestureDetector GestureDetector;
    Context context;
    LayoutParams initialParams;
    private RelativeLayout.LayoutParams params;
    
    private Bitmap topInBitmap, topOutBitmap,  leftInBitmap, leftOutBitmap, rightInBitmap, rightOutBitmap;

    /**
     * Raw screen position of the last handled touch point, used to turn move events into deltas.
     */
    private float lastX, lastY;    
    private int parentWidth, parentHeight;
	
	public ToolBarDisplayButton(Context context){
		super(context);
		String path = "toolBarDisplayButton" + File.separator + "type"+Integer.toString(GlobalSetting.toolBarButtonVersion)+File.separator;
        GestureDetector = new GestureDetector(this);
        this.context = context;
        
        // Student logins in teaching-cloud reading mode get fixed top and left images only,
        // leaving the right pair null; otherwise six images load from the versioned type folder.
        if(Config.isTeachingCloud && !GlobalSetting.isEditBook && 
        		GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Student) {
        	
        	topOutBitmap = LoadAssetsImage.loadBitmap( "tool042b.png"); 
        	topInBitmap = LoadAssetsImage.loadBitmap("tool041b.png");        	
        	leftOutBitmap = LoadAssetsImage.loadBitmap( "tool07b.png"); 
        	leftInBitmap = LoadAssetsImage.loadBitmap("tool071b.png");
        	
        } else {
        	topOutBitmap = LoadAssetsImage.loadBitmap( path +"topOut.png"); 
            topInBitmap = LoadAssetsImage.loadBitmap(path + "topIn.png");
            leftOutBitmap = LoadAssetsImage.loadBitmap( path +"leftOut.png"); 
            leftInBitmap = LoadAssetsImage.loadBitmap(path + "leftIn.png");
            rightOutBitmap = LoadAssetsImage.loadBitmap( path +"rightOut.png"); 
            rightInBitmap = LoadAssetsImage.loadBitmap(path + "rightIn.png");
        }
		
	}	
	    
    public void setParentWH(int height , int width) {
    	this.parentWidth = width;
    	this.parentHeight = height;
    }
    
    /**
     * Keeps the same object it installs, so the margin edits made while dragging take effect when
     * it is set again.
     */
    public void initial(LayoutParams params) {
        this.setLayoutParams(params);
        this.params = params;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
            int action = ev.getAction();
            switch (action&MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_DOWN:
                          lastX = ev.getRawX();
                          lastY = ev.getRawY();
                          break;
            }
            final boolean intercepted = true;  //放開，方法內所有事件都自己攔截自己管 
            return intercepted;            
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev){
            int action = ev.getAction();
            switch (action&MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_DOWN:
                          break;
                    
                    case MotionEvent.ACTION_MOVE:
                          // Deltas are truncated to whole pixels, and lastX/lastY advance by those
                          // truncated amounts, so the fraction carries into the next move: from
                          // lastX 100, raw 103.7 gives dx 3 and lastX 103, then raw 104.2 gives dx
                          // 1.
                          int dx = (int)(ev.getRawX() - lastX);
                          int dy = (int)(ev.getRawY() - lastY);
                          lastX += dx;
                          lastY += dy;
                          
                          // A top handle slides horizontally, a side handle vertically. A step
                          // that would bring it within 50 px of either screen edge is undone whole
                          // rather than clamped: at leftMargin 60, dx -20 would give 40, so it
                          // stays at 60.
                          if(Config.buttonSide == GlobalSetting.ButtonSide.top){
                        	  params.leftMargin += dx;
                        	  if(params.leftMargin < 50 || params.leftMargin + params.width + 50 > Config.ScreenWidth){
                        		  params.leftMargin -= dx;
                        	  }
                          }
                          else if(Config.buttonSide == GlobalSetting.ButtonSide.left || Config.buttonSide == GlobalSetting.ButtonSide.right){
                        	  params.topMargin += dy;
                        	  if(params.topMargin < 50 || params.topMargin + params.height + 50 > Config.ScreenHeight){
                        		  params.topMargin -= dy;
                        	  }
                          }
                          this.setLayoutParams(params);                                                         
                          this.requestLayout();

                          break;
                    
                    case MotionEvent.ACTION_UP:
                          
                          break;
                    

            }
            // Every event also goes to the detector; onDown returning true keeps it tracking the
            // gesture, and it reports a tap only if the finger stayed within the touch slop, so a
            // drag does not toggle the bar.
            return GestureDetector.onTouchEvent(ev);
    }

    @Override
	public boolean onDown(MotionEvent e) {
		return true;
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
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Ignores its event, so ToolBarController can call it with null to show the bar. New margins
	 * are applied after the animation starts, and each TranslateAnimation starts offset by the bar
	 * size from the new position, at the old one. Example: hiding the top bar sets topMargin -h
	 * and animates from +h, so the bar is drawn at 0 and slides up.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (Config.buttonSide == GlobalSetting.ButtonSide.top) { 
            if (Main.controller.toolBarIsShowed) {
            	Main.controller.toolBarIsShowed = false;
            	TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, Main.controller.topToolBar.getHeight(), 0);
            	translateAnimation.setDuration(400);
            	Main.controller.toolBarFlipper.startAnimation(translateAnimation);
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = -Main.controller.topToolBar.getHeight();
                setBackgroundDrawable(new BitmapDrawable(topOutBitmap));
            } else {
            	Main.controller.toolBarIsShowed = true;
            	TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -Main.controller.topToolBar.getHeight(), 0);
            	translateAnimation.setDuration(400);
            	Main.controller.toolBarFlipper.startAnimation(translateAnimation);                
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
                setBackgroundDrawable(new BitmapDrawable(topInBitmap));
            } 
        } else if(Config.buttonSide == GlobalSetting.ButtonSide.left) {            
            if (Main.controller.toolBarIsShowed) {
            	Main.controller.toolBarIsShowed = false;
            	TranslateAnimation translateAnimation = new TranslateAnimation(Main.controller.toolBar.getWidth(), 0, 0, 0);
            	translateAnimation.setDuration(400);
            	Main.controller.toolBarFlipper.startAnimation(translateAnimation);

                layoutParams.leftMargin = -Main.controller.toolBar.getWidth();
                layoutParams.topMargin = 0;
                setBackgroundDrawable(new BitmapDrawable(leftOutBitmap));
            } else {
            	Main.controller.toolBarIsShowed = true;
            	TranslateAnimation translateAnimation = new TranslateAnimation(-Main.controller.toolBar.getWidth(), 0, 0, 0);
            	translateAnimation.setDuration(400);
            	Main.controller.toolBarFlipper.startAnimation(translateAnimation);

                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
                setBackgroundDrawable(new BitmapDrawable(leftInBitmap));
            }
        }  else if(Config.buttonSide == GlobalSetting.ButtonSide.right) {
        	if (Main.controller.toolBarIsShowed) {
        		Main.controller.toolBarIsShowed = false;
            	TranslateAnimation translateAnimation = new TranslateAnimation(-Main.controller.toolBar.getWidth(), 0, 0, 0);
            	translateAnimation.setDuration(400);
            	Main.controller.toolBarFlipper.startAnimation(translateAnimation);

                // Hidden, only the handle stays on screen; shown, the bar sits to its left. With
                // ScreenWidth 1280, a 200 px bar and a 33 px handle, leftMargin moves between 1247
                // and 1047. These use laid-out widths, while ToolBarController uses the handle's
                // LayoutParams width.
                layoutParams.leftMargin =  Config.ScreenWidth - Main.controller.toolBarDisplayButton.getWidth() ;
                layoutParams.topMargin = 0;
                layoutParams.rightMargin = -2147483647;
                setBackgroundDrawable(new BitmapDrawable(rightOutBitmap));
            } else {
            	Main.controller.toolBarIsShowed = true;
            	TranslateAnimation translateAnimation = new TranslateAnimation(Main.controller.toolBar.getWidth(), 0, 0, 0);
            	translateAnimation.setDuration(400);
            	Main.controller.toolBarFlipper.startAnimation(translateAnimation);

                layoutParams.leftMargin = Config.ScreenWidth-Main.controller.toolBar.getWidth() - Main.controller.toolBarDisplayButton.getWidth();
                layoutParams.topMargin = 0;
                layoutParams.rightMargin = -2147483647;
                setBackgroundDrawable(new BitmapDrawable(rightInBitmap));
            }
        }      
        // If buttonSide matches none of the three sides, the flipper still receives these
        // WRAP_CONTENT params with zero margins.
        Main.controller.toolBarFlipper.setLayoutParams(layoutParams);
		return true;
	}	
	
	/**
	 * Recycles the top and left images and clears the fields. onSingleTapUp builds backgrounds
	 * from these fields, so call this only once the handle is no longer used.
	 */
	public void release() {
        topOutBitmap.recycle();
        topInBitmap.recycle();          
        leftOutBitmap.recycle();
        leftInBitmap.recycle();
        topOutBitmap = null;
        topInBitmap = null;
        leftOutBitmap = null;
        leftInBitmap = null;
	}
    
}
