/*
 * Animates a two-page book spread turning over on a SurfaceView. flip() posts FLIP_START to
 * FlippingHandler, which stamps the start time and keeps reposting FLIPPING. Each FLIPPING step
 * maps elapsed time over FLIP_TIME to xTouchValue, running from 0 to one page width, and calls
 * draw(). draw() rebuilds the fold points A, D, E, F from xTouchValue and paints the two
 * underlying pages. It then clips the still-flat part of the turning page with pathOfTheMask() and
 * the folded flap with pathOfFlippedPaper(), placed by Rotatematrix(). FLIP_END resets the turn,
 * may recycle the four bitmaps and shows the page views again; setTurnPageImage() supplies the
 * bitmaps and surfaceCreated() builds the handler and points.
 */
package jalsanor.hamastars.ebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.Date;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class PageTurnEffrect extends SurfaceView implements SurfaceHolder.Callback{
	// Mask的三個梯型的相關點
	private PointF      A, B, C, D, E, F;
	// 翻頁過程緩衝用Handler
	private FlippingHandler flippingHandler;
	// 載入翻頁效果的圖片
	Bitmap visiblePage1, invisiblePage1, visiblePage2, invisiblePage2;
	// debug用字串
	String DEV = "PageTurnEffrect";
	// 手指位置
	float xTouchValue = 0;
	float yTouchValue = 0;
	// 預設手指位置
	private final int DEFAULT_FLIP_VALUE = 0;
	
	/**
	 * Width of one page, half the view width, and the full view height; draw() recomputes both
	 * before building each frame.
	 */
	private int height;
    private int width;
    /**
     * Duration of one turn in seconds; FLIPPING divides elapsed milliseconds by FLIP_TIME * 1000,
     * so 75 ms elapsed gives percent 0.5.
     */
    private final double FLIP_TIME = 0.15;
    /**
     * Message codes handled by FlippingHandler; clearflipEvent() removes queued messages by these
     * same codes.
     */
    private final int    FLIP_START = 1;
    private final int    FLIP_END   = 2;
    private final int    FLIPPING   = 3;
    /**
     * True from FLIP_START until FLIP_END; clearflipEvent() reads it to decide whether a turn in
     * progress must still be ended.
     */
    public  boolean      flipping   = false;
    boolean onMoving = false;
    boolean flip = false;
    private SurfaceHolder surfaceHolder;
    /**
     * leftToRight places the fold points in the left half; rightToLeft offsets them by one page
     * width into the right half.
     */
    public GlobalSetting.PageTurnSide side = GlobalSetting.PageTurnSide.leftToRight;
    Paint paint = new Paint();
    /**
     * Mirrors the last value passed to setVisibility().
     */
    public int visibleFlag = 0;
    
    public PageTurnEffrect(Context context) {
        super(context);
        // Anti-aliasing, dithering and bitmap filtering are off and the surface is RGB_565, so
        // each frame is made of plain unfiltered blits.
        paint.setAntiAlias(false);
        paint.setDither(false);
        paint.setFilterBitmap(false);
        surfaceHolder = getHolder();
        // Registering the callback makes surfaceCreated() run initial() once the surface exists.
        getHolder().addCallback(this);
        surfaceHolder.setFormat(PixelFormat.RGB_565);
    }
    
    /**
     * Runs from surfaceCreated(). B and C are built from the width and height fields as they stand
     * then, which are zero if draw() has not yet run.
     */
    private void initial(){
        flippingHandler = new FlippingHandler();
        // the straight lines of the mask
        A = new PointF(0, 0);
        B = new PointF(width, height);
        C = new PointF(width, 0);
        // the splitted points for A-C
        D = new PointF(0, 0);
        // the points of the corners of the flipped paper with bending effect
        E = new PointF(0, 0);
        F = new PointF(0, 0);    
        yTouchValue =  0;
        xTouchValue =  0;
        onMoving = false;
        flipping = false;
    }
    
    /**
     * Stores references, not copies. previousPage1 is drawn under the mask as the flat part of the
     * turning page, and currentPage1 is drawn on the folded flap. previousPage2 fills the half
     * that does not turn, and currentPage2 is revealed beneath the turn; FLIP_END may recycle all
     * four.
     */
    public void setTurnPageImage(Bitmap previousPage1,Bitmap previousPage2, Bitmap currentPage1, Bitmap currentPage2) {
        visiblePage1 = previousPage1;
        visiblePage2 = previousPage2;
        invisiblePage1 = currentPage1;
        invisiblePage2 = currentPage2;
    }
    
    public boolean isFliping(){
    	return flipping;
    }
    public void clearflipEvent(){
        // Removing the queued FLIPPING message stops the animation, since that loop only continues
        // by reposting itself. A NullPointerException, as when the handler has not been built yet,
        // is only logged.
        try{
            flippingHandler.removeMessages(FLIP_START);
            flippingHandler.removeMessages(FLIPPING);
            flippingHandler.removeMessages(FLIP_END);
            // A cancelled turn still ends at once, so the pages hidden for it are shown again.
            if (flipping)
                flippingHandler.sendEmptyMessage(FLIP_END);
        } catch (NullPointerException e) {
            Log.e(DEV, "NullPointerException e="+e.toString());
        }
    }
    
    /**
     * Starts a turn: shows the view when Config.showPageTurnEffect is set, records the recycle
     * choice for FLIP_END and posts FLIP_START.
     */
    public void flip(boolean shouldrecycle){
        Log.d("flip","start");
        if( Config.showPageTurnEffect){
            Main.controller.pageTurnEffrect.setVisibility(View.VISIBLE);
        }
        shouleRecycle = shouldrecycle;
        Message msg = new Message();
        msg.what = FLIP_START;
        try{
            flippingHandler.sendMessage(msg);
        } catch (NullPointerException e){
            // Reached when surfaceCreated() has not yet made the handler; a new one is made and
            // the same message is sent through it.
            flippingHandler = new FlippingHandler();
            flippingHandler.sendMessage(msg);
            Log.e("",""+e.toString());
        }
    }
    
    /**
     * Set by flip(); together with Config.createImageWhenLoadViewImage it decides whether FLIP_END
     * recycles the four page bitmaps.
     */
    boolean shouleRecycle;
    
    /**
     * Fills the whole surface black, doing nothing when lockCanvas() returns null because the
     * surface is not ready.
     */
    public void drawBlack(){
        canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
        
    }
    
    /**
     * Renders one frame for the current xTouchValue in a fixed order: fold points, the two base
     * pages, the masked flat part of the turning page, then the folded flap. A bitmap exactly one
     * page in size is blitted at an offset; any other size is scaled into the page rectangle.
     */
    private void draw() {
        width = this.getWidth()/2;
        height = this.getHeight();
        canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            if(side == GlobalSetting.PageTurnSide.leftToRight){
                pointGenerateLeftToRight(xTouchValue, width, height);
            } else{
                pointGenerateRightToLeft(xTouchValue, width, height);
            }
            
            
            try{
                // When either base page is missing the surface is cleared first, so the previous
                // frame does not show through.
                if(invisiblePage2 == null || visiblePage2 == null){
                    canvas.drawColor(Color.BLACK);
                }
                // rightToLeft puts the revealed page on the right half and the static page on the
                // left; leftToRight swaps them.
                if(side == GlobalSetting.PageTurnSide.rightToLeft){
                    if(invisiblePage2 != null){
                        if(invisiblePage2.getWidth() == width && invisiblePage2.getHeight() == height){
                            canvas.drawBitmap(invisiblePage2, width, 0, paint);
                        } else{
                            canvas.drawBitmap(invisiblePage2, null, new Rect(width, 0, width* 2, height), paint);
                        }
                    }
                    if(visiblePage2 != null){
                        if(visiblePage2.getWidth() == width && visiblePage2.getHeight() == height){
                            canvas.drawBitmap(visiblePage2, 0, 0, paint);
                        } else{
                            canvas.drawBitmap(visiblePage2, null, new Rect(0, 0, width, height), paint);
                        }
                    }
                } else{
                    if(invisiblePage2 != null){
                        if(invisiblePage2.getWidth() == width && invisiblePage2.getHeight() == height){
                            canvas.drawBitmap(invisiblePage2, 0, 0, paint);
                        } else{
                            canvas.drawBitmap(invisiblePage2, null, new Rect(0, 0, width, height), paint);
                        }
                    }
                    if(visiblePage2 != null ){
                        if(visiblePage2.getWidth() == width && visiblePage2.getHeight() == height){
                            canvas.drawBitmap(visiblePage2, width, 0, paint);
                        } else{
                            canvas.drawBitmap(visiblePage2, null, new Rect(width, 0, width* 2, height), paint);
                        }
                    }
                }
                // The flat remainder is drawn only while the turn is under half a page, e.g.
                // xTouchValue below 200 for a 400-pixel page.
                if(xTouchValue < width/2 ){
                    canvas.save();
                    Path pathX = pathOfTheMask();
                    canvas.clipPath(pathX);
                    if(xTouchValue < width/2 && side == GlobalSetting.PageTurnSide.rightToLeft){
                        if(visiblePage1 != null){
                            canvas.drawBitmap(visiblePage1, width, 0, paint);
                        }
                    } else {
                        if(visiblePage1 != null){
                            canvas.drawBitmap(visiblePage1, 0, 0, paint);
                        }
                    }
                    canvas.restore();
                }
                // The flap is clipped to A-D-E-F, and invisiblePage1 is drawn through
                // Rotatematrix() so the page lines up with the folded edge.
                canvas.save();
                Path pathX = pathOfFlippedPaper();
                canvas.clipPath(pathX);
                if( invisiblePage1 != null){
                    canvas.save();
                    canvas.setMatrix(Rotatematrix());
                    canvas.drawBitmap(invisiblePage1, 0, 0, paint);
                    canvas.restore();
                    canvas.drawBitmap(invisiblePage1, Rotatematrix(), paint);
                }
                canvas.restore();
            } catch(NullPointerException n){}
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

	// 由 A、B、C組成之遮罩物件
	private Path pathOfTheMask() {
        // Traces the flat region from A along the bottom to the spine corners, across the top to
        // D's x when D is on the side edge, then down to D and back to A. In leftToRight with
        // width 400, height 600 and x 100, that runs (100,600), (400,600), (400,0), (0,0),
        // (0,400).
        Path path = new Path();
        path.moveTo(A.x, A.y);
        // 畫線到 B (右下角)
        path.lineTo(width, height);
        // 沿著B (右下角)，畫線到 C (右上角)
        path.lineTo(width, 0);
        // 若D不在頂邊上，先從C (右上角)畫一條線到X(D.x,0)
        if ( D.y != 0 ) {
            path.lineTo(D.x, 0);
        }
        // 然後畫線到D，再連到A，即是遮罩範圍
        path.lineTo(D.x, D.y);
        path.lineTo(A.x, A.y);
        return path;
    }

	// 由 A、D、E、F組成之反向頁面物件
	private Path pathOfFlippedPaper() {
        // In the leftToRight example, while x is under half a page E equals D, so the flap is the
        // triangle A(100,600), D(0,400), F(160,520).
        Path path = new Path();
		path.moveTo(A.x, A.y);
		path.lineTo(D.x, D.y);
		path.lineTo(E.x, E.y);
		path.lineTo(F.x, F.y);
		path.lineTo(A.x, A.y);
        return path;
    }

    /**
     * Scratch values written by Rotatematrix(); angle holds radians until the last step converts
     * it to degrees.
     */
    double angle;
    double translateX;
    double translateY;
	// 翻起頁面的旋轉與位移矩陣
	private Matrix Rotatematrix() {
	    // acos of E-F's vertical component over its length gives that edge's angle from vertical.
	    // With E(0,400) and F(160,520), the length is 200, (520-400)/200 = 0.6 and acos gives
	    // about 53.13 degrees, negated for leftToRight. The page is rotated by it about its
	    // centre, then shifted by offsets built from F and the same angle.
	    if(side == GlobalSetting.PageTurnSide.rightToLeft){
	        angle = Math.sqrt(
	                Math.pow(E.x - F.x, 2) + Math.pow(E.y - F.y, 2));
	        angle = (F.y - E.y)/ angle;
	        angle = Math.acos(angle);
	        translateX = F.x + height/2.0 * Math.sin(angle)
	               + width/2.0 * Math.cos(angle)- width/2.0;
	        translateY = F.y - height/2.0 * Math.cos(angle)
	                + width/2.0 * Math.sin(angle)- height/2.0;
	        angle = 180 * (angle/ Math.PI);
	    } else{
	        angle = Math.sqrt(
	                Math.pow(E.x - F.x, 2) + Math.pow(E.y - F.y, 2));
	        angle = (F.y - E.y)/ angle;
	        angle = Math.acos(angle);
	        
	        translateX = F.x - height/2.0 * Math.sin(angle)
	               - width/2.0 * Math.cos(angle)- width/2.0;
	        translateY = F.y - height/2.0 * Math.cos(angle)
	                + width/2.0 * Math.sin(angle)- height/2.0;

	        angle = -180 * (angle/ Math.PI);
	    }
		Matrix matrix = new Matrix();
		matrix.postRotate((float)angle, width/2, height/2);
        matrix.postTranslate((float)translateX, (float)translateY);
        return matrix;
    }

	//點的生成(左邊-> →右邊
	private void pointGenerateLeftToRight(float xTouch, int screenWidth, int screenHeight) {
		// Works in a frame mirrored about the page's right edge, where Ax is the fold's distance
		// from that edge along the bottom, and flips x back at the end. With screenWidth 400,
		// screenHeight 600 and xTouch 100, Ax is 300 and exceeds 200. D therefore sits on the side
		// edge at Dx 400, Dy = 600 - 100*600/300 = 400, giving K = 200/100 = 2.
		float Ax = screenWidth - xTouch;
		float Ay = screenHeight;
		float Dx,Dy;
		// 優化時再修改↓
		// 、本來長度為width/2，但為了消除在x=width時的突兀情況，和弧度的平滑
		// 、線長先變長，隨著x的延伸而變短，直到x快到width/2時，長度再慢慢變為width/2
		if (Ax > screenWidth/2) {
			Dx = screenWidth;
			Dy = screenHeight - (screenWidth - Ax) * screenHeight / Ax;
		} else {
			// At Ax up to half the page, D moves to the top edge at twice Ax: xTouch 300 gives Ax
			// 100, Dx 200, Dy 0 and K = 600/100 = 6.
			Dx = 2 * Ax;
			Dy = 0;
		}
		// 優化時再修改↑
        // 斜率K，關鍵啊
		double K = (screenHeight - Dy) / (Dx + xTouch - screenWidth);
        // 斜率的角度，余角也就是這條線與正下方所成的角度
		double angle = Math.atan(K);
        // 得到二倍余角的值，為了計算二倍余角
		double cos2Angle = Math.cos(2 * angle);
		double sin2Angle = Math.sin(2 * angle);
        // 計算除所有點出來的結果
		float Ex = (float) (Dx + (screenWidth - Dx) * cos2Angle);
		float Ey = (float) -((screenWidth - Dx) * sin2Angle);
		// 折點，也就是頁角
		float Fx = (float) (screenWidth - xTouch + xTouch * cos2Angle);
		float Fy = (float) (screenHeight - xTouch * sin2Angle);

		// 優化時再修改
		// 使E,F不會在(width,y)的外面，不然會有多餘的空角
		if (Ax > screenWidth/2) {
			Ex = Dx;
			Ey = Dy;
		}

		// screenWidth - Ax equals xTouch, so A follows the touch along the bottom edge.
		A.x = screenWidth - Ax;
		A.y = Ay;

		D.x = screenWidth - Dx;
		D.y = Dy;

		E.x = screenWidth - Ex;
		E.y = Ey;

		F.x = screenWidth - Fx;
		F.y = Fy;
	}
	
	private void pointGenerateRightToLeft(float xTouch, int screenWidth, int screenHeight) {
        // Same construction as the leftToRight generator, but each x is offset by screenWidth
        // instead of mirrored, putting the points in the right half; the earlier numbers give A at
        // 700 and D at 800.
        float Ax = screenWidth - xTouch;
        float Ay = screenHeight;
        float Dx,Dy;
        // 優化時再修改↓
        // 、本來長度為width/2，但為了消除在x=width時的突兀情況，和弧度的平滑
        // 、線長先變長，隨著x的延伸而變短，直到x快到width/2時，長度再慢慢變為width/2
        if (Ax > screenWidth/2) {
            Dx = screenWidth;
            Dy = screenHeight - (screenWidth - Ax) * screenHeight / Ax;
        } else {
            Dx = 2 * Ax;
            Dy = 0;
        }
        // 優化時再修改↑
        // 斜率K，關鍵啊
        double K = (screenHeight - Dy) / (Dx + xTouch - screenWidth);
        // 斜率的角度，余角也就是這條線與正下方所成的角度
        double angle = Math.atan(K);
        // 得到二倍余角的值，為了計算二倍余角
        double cos2Angle = Math.cos(2 * angle);
        double sin2Angle = Math.sin(2 * angle);
        // 計算除所有點出來的結果
        float Ex = (float) (Dx + (screenWidth - Dx) * cos2Angle);
        float Ey = (float) -((screenWidth - Dx) * sin2Angle);
        // 折點，也就是頁角
        float Fx = (float) (screenWidth - xTouch + xTouch * cos2Angle);
        float Fy = (float) (screenHeight - xTouch * sin2Angle);

        // 優化時再修改
        // 使E,F不會在(width,y)的外面，不然會有多餘的空角
        if (Ax > screenWidth/2) {
            Ex = Dx;
            Ey = Dy;
        }

        A.x = screenWidth + Ax;
        A.y = Ay;

        D.x = screenWidth + Dx;
        D.y = Dy;

        E.x = screenWidth + Ex;
        E.y = Ey;

        F.x = screenWidth + Fx;
        F.y = Fy;
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The handler and points exist only from here on, so flip() or clearflipEvent() called
        // earlier meet a null handler.
        initial();
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    /**
     * Shared by drawBlack() and draw(); each locks it, draws and posts it within one call.
     */
    Canvas canvas;
    /**
     * Bound to the looper of the thread that creates it. FLIPPING reposts itself with no delay, so
     * frames follow as fast as the queue allows until the elapsed time passes FLIP_TIME.
     */
    class FlippingHandler extends Handler{
        long starTime;
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case FLIP_START:
                    flipping = true;
                    // Start time read by every later FLIPPING step; a new FLIP_START restarts the
                    // turn from x 0.
                    starTime = new Date().getTime();
                    Message m = new Message();
                    m.what = FLIPPING;
                    this.sendMessage(m);
                break;
                case FLIP_END:
                    flipping = false;
                    xTouchValue = DEFAULT_FLIP_VALUE;

                    // Recycled bitmaps are set to null so draw() skips them until
                    // setTurnPageImage() supplies new ones.
                    if(Config.createImageWhenLoadViewImage || shouleRecycle){
                        if(visiblePage1 != null){
                            visiblePage1.recycle();
                            visiblePage1 = null;
                        }
                        
                        if(visiblePage2 != null){
                            visiblePage2.recycle();
                            visiblePage2 = null;
                        }
                        if(invisiblePage1 != null){
                            invisiblePage1.recycle();
                            invisiblePage1 = null;
                        }
                        if(invisiblePage2 != null){
                            invisiblePage2.recycle();
                            invisiblePage2 = null;
                        }
                    }
                    try{
                        // Page views are shown again and the page index change is reported; any
                        // exception is logged so the turn still counts as ended.
                        Main.controller.motherBoardContainer.setPageVisibility(View.VISIBLE);
                        Main.controller.onPageIndexChange();
                    } catch(Exception e){
                        DebugMessage.errorLog(DEV, "FlippingHandler", "Exception: " + e.toString());
                    }
                break;
                case FLIPPING:
                    long current = new Date().getTime();
                    // 80 ms into a 150 ms turn gives percent 0.533 and, for a 400-pixel page,
                    // xTouchValue about 213.
                    double percent = (current - starTime)/ (FLIP_TIME * 1000);
					// 當percent大於1時，表示翻頁完成
                    if(percent > 1){
						// x右->左 {x起始 -= Width * 1}
						// x左->右 {x起始 += Width * 1}
                        xTouchValue = width;
                        // The last frame is drawn at exactly one page width before FLIP_END is
                        // queued, and no further FLIPPING is posted.
                        draw();
						// 翻頁完結
                        Message m2 = new Message();
                        m2.what = FLIP_END;
                        this.sendMessage(m2);
                        break;
                    } else if(percent > 0){
						// 計算起始x移動的距離
						// x右->左 {x起始 -= Width * percent}
						// x左->右 {x起始 += Width * percent}
						xTouchValue = (float)(width * percent);
                        draw();
                    }
                    // At percent 0 or below nothing is drawn, but the loop still reposts.
                    Message m2 = new Message();
                    m2.what = FLIPPING;
                    this.sendMessage(m2);
                break;
            }
        }
    }
	@Override
	public void setVisibility(int visibility){
		// visibleFlag is updated after the view has applied the change.
		super.setVisibility(visibility);
		this.visibleFlag = visibility;
	}
}
