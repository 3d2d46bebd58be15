/*
 * Freehand drawing surface for a sticky note. On touch-down the gesture detector starts a stroke,
 * scroll events extend it, and onTouch closes it on touch-up. A closed stroke is stored as a Path
 * and as an int array of x,y pairs in the attribute dictionary under "StickyDraw.IntegerPathList",
 * and initialFromDic rebuilds Paths from that list. Touch coordinates are divided by the mother
 * board scale ratio, and each stroke is kept twice: pathList is drawn and may be transformed,
 * while originPathList holds the copies that reScaling restores from. setAttributeDictionary must
 * be called before a touch-up or initialFromDic, which both use the dictionary without checking
 * it.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Sticky;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class StickyDrawView extends RelativeLayout  
    implements OnTouchListener
	{
	final String DEV="StickyDrawView";
    ImageSection imageSection;
	public Path path,pathTemp;
	private PointF point;
	private List<Path>	pathList,originPathList;
	private Path originPath;
	private Paint paint;
	private RelativeLayout.LayoutParams layout;
	private List<PointF>	points;

	private Matrix matrix;	
	private float boundScaleX,boundScaleY;
	/**
	 * Starts at 400x300 in the top-left corner with an identity matrix, and uses a hardware layer
	 * from API 11 on.
	 */
	public StickyDrawView(Context context){
		super(context);	
		if (Config.osVersion >= 11)
			  setLayerType (LAYER_TYPE_HARDWARE, null);
		pathTemp=new Path();
		pathList=new ArrayList<Path>();
		originPathList=new ArrayList<Path>();
		paint = new Paint();
		points=new ArrayList<PointF>();
		integerPathList=new ArrayList<int[]>();
		gestureDetector=new GestureDetector(context, new GestureListener());
		layout=new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initailW=400;
		layout.width=initailW;
		initailH=300;
		layout.height=initailH;
		layout.topMargin=0;
		layout.leftMargin=0;
		
		boundScaleX=1.0f;
		boundScaleY=1.0f;
		matrix=new Matrix();
		matrix.setScale(boundScaleX,boundScaleY,0, 0);
		setOnTouchListener(this);
		setLayoutParams(layout);
		
		
	}
	public void setImageSection(ImageSection imageSection){
		this.imageSection=imageSection;
	}
	/**
	 * The size given here is also the reference size that reScaling divides by when it builds the
	 * stickyNewVer stroke scale.
	 */
	public void initial(int width,int height){
		layout.width=initailW=width;
		layout.height=initailH=height;
	}
	/**
	 * These are insets inside a 400x326 reference frame, which reScaling maps proportionally onto
	 * the frame size it is given.
	 */
	private int top=42;
	private int left=12;
	private int right=12;
	private int bottom=16;
	private int width=400;
	private int height=326;
	private int initailW=-1,initailH=-1;
	private boolean firstTouch=true;
	/**
	 * The insets scale with the frame. 400x326 gives margins 12,42 and size 376x268, and 800x652
	 * gives roughly 24,84 and 752x536.
	 */
	public void reScaling(int width,int height,boolean needMatrix){
		int x=(int)(width*((float)left/this.width));
		int y=(int)(height*((float)top/this.height));
		int w=(int)(width*((float)(this.width - left-right)/this.width));
		int h=(int)(height*((float)(this.height - top-bottom)/this.height));
		layout.leftMargin = x;
		layout.topMargin = y;
		layout.width = w;
		layout.height = h;
		if(needMatrix){
				// Strokes are scaled by the new frame size over the reference size from initial,
				// so 400x300 rescaled to 800x600 doubles them. Each path is first reset from its
				// original, so repeated calls do not compound.
				if(Config.stickyNewVer){
					Matrix matrix=new Matrix();
					boundScaleX=(float)width/initailW;
					boundScaleY=(float)height/initailH;
					matrix.setScale(boundScaleX,boundScaleY,0, 0);
					if(path!=null){
						path.set(originPath);
						path.transform(matrix);
					}
					for(int i=0;i<pathList.size();i++)
					{
						pathList.get(i).set(originPathList.get(i));
						pathList.get(i).transform(matrix);
					}
				}else{
					// Here strokes are only reset to their originals, because dispatchDraw applies
					// the board scale ratio on every frame instead.
					matrix.setScale((float)Main.controller.motherBoardContainer.getScaleRatio(), (float)Main.controller.motherBoardContainer.getScaleRatio());
					for(int i=0;i<pathList.size();i++)
					{
						pathList.get(i).set(originPathList.get(i));
					}
				}
		}
		invalidate();
	}
	
	@Override
	public void dispatchDraw(Canvas canvas){
		super.dispatchDraw(canvas);
		paint.setStrokeWidth(2);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.BLACK);
		// 畫出所有整個Sticky Note的畫筆
		if(Config.stickyNewVer){
			for(Path p:pathList){
				canvas.drawPath(p, paint);
			}
			if(path != null)
				canvas.drawPath(path, paint);
		}else{
			// pathTemp receives a scaled copy, so the stored paths stay in unscaled coordinates.
			if(pathList.size() > 0)
			for(Path p:pathList){
				pathTemp.set(p);
				matrix.setScale((float)Main.controller.motherBoardContainer.getScaleRatio(), (float)Main.controller.motherBoardContainer.getScaleRatio());
				pathTemp.transform(matrix);
				canvas.drawPath(pathTemp, paint);
			}
			if(path != null){
				pathTemp.set(path);
				matrix.setScale((float)Main.controller.motherBoardContainer.getScaleRatio(), (float)Main.controller.motherBoardContainer.getScaleRatio());
				pathTemp.transform(matrix);
				canvas.drawPath(pathTemp, paint);
			}
		}
		
	}

	 @Override
		public boolean onTouch(View v, MotionEvent event) {
		 String functionName="onTouch";
		 // 判斷如果手離開螢幕
		 DebugMessage.informationLog(DEV, functionName, "StickyDrawView catch the event on onTouch");
			// Touch-up closes the stroke that onDown started: the last point is appended, the path
			// pair is stored, and the point list is flattened for the dictionary.
			if(event.getAction()== MotionEvent.ACTION_UP){
				// 容許上下滑動
				Main.ScrollView.setScrollEnable(true);
				point = new PointF(event.getX()/ (float)Main.controller.motherBoardContainer.getScaleRatio(), event.getY()/ (float)Main.controller.motherBoardContainer.getScaleRatio());
				points.add(point);
				path.lineTo(event.getX()/ (float)Main.controller.motherBoardContainer.getScaleRatio(), event.getY()/ (float)Main.controller.motherBoardContainer.getScaleRatio());
				pathList.add(path);
				originPath.lineTo(event.getX()/ (float)Main.controller.motherBoardContainer.getScaleRatio(), event.getY()/ (float)Main.controller.motherBoardContainer.getScaleRatio());
				originPathList.add(originPath);
				// Resetting firstTouch makes the next stroke's first scroll record its start
				// point.
				firstTouch=true;
				// 把目前每個點的資訊取出來
				int [] point=new int[points.size()*2];
				for(int i=0; i < points.size(); i++){
					point[i*2] = (int)points.get(i).x;
					point[i*2+1] = (int)points.get(i).y;
				}
				// 然後再把Point的Array加進PathList之中
				if(integerPathList!= null){
					integerPathList.add(point);
					points.clear();
					DebugMessage.informationLog(DEV, functionName, "integerPathList!= null integerPathList = "+ integerPathList.size());
					attributeDictionary.put("StickyDraw.IntegerPathList",(ArrayList<int[]>)integerPathList);
				}else{
					integerPathList=new ArrayList<int[]>();
					integerPathList.add(point);
					points.clear();
					attributeDictionary.put("StickyDraw.IntegerPathList",(ArrayList<int[]>)integerPathList);
					DebugMessage.informationLog(DEV, functionName, "integerPathList = null");
				}

				// The page note is sent once per finished stroke.
				if(imageSection != null)
					imageSection.sendSinglePageNote();
			}
			else if(event.getAction()== MotionEvent.ACTION_DOWN){
				// 不允許上下滑動
				Main.ScrollView.setScrollEnable(false);
			}
			// 回傳給底布更新畫面
			invalidate();
			// 送出管理方式(下為拋給上一個)
		 	return gestureDetector.onTouchEvent(event);
		}
	
	GestureDetector gestureDetector;
	protected HashMap<String, Object> attributeDictionary;
	
		private List<int[]>	integerPathList;
        /**
         * onDown returns true so the detector keeps delivering scroll events for the gesture.
         */
        private class GestureListener extends SimpleOnGestureListener{
        	@Override  
    	 	public boolean onDown(MotionEvent e) {  
        		String functionName="GestureListener.onDown";
        		DebugMessage.functionLog(DEV, functionName);
        		// Both paths start at the down point divided by the board scale, which keeps the
        		// stored strokes independent of zoom.
        		path = new Path();
        		path.moveTo(e.getX()/(float)Main.controller.motherBoardContainer.getScaleRatio(), e.getY()/(float)Main.controller.motherBoardContainer.getScaleRatio());
        		originPath = new Path();
        		originPath.moveTo( e.getX()/(float)Main.controller.motherBoardContainer.getScaleRatio(), 
        				e.getY() / (float)Main.controller.motherBoardContainer.getScaleRatio());
        		DebugMessage.informationLog(DEV,functionName,"onDown x="+ e.getX()+" ,y="+ e.getY());
        		return true; 
        	}  
        	@Override
        		public boolean onScroll(MotionEvent e1,MotionEvent e2,
				float distanceX,float distanceY){
        		String functionName="GestureListener.onScroll";
        		// The down position (e1) enters the point list only on the first scroll of a
        		// stroke. A tap with no scroll stores only the touch-up point.
        		if(firstTouch){
        			point = new PointF(e1.getX() / (float)Main.controller.motherBoardContainer.getScaleRatio(), e1.getY() / (float)Main.controller.motherBoardContainer.getScaleRatio());
        			points.add(point);
        			firstTouch=false;
        		}
        			point = new PointF(e2.getX() / (float)Main.controller.motherBoardContainer.getScaleRatio(), e2.getY() / (float)Main.controller.motherBoardContainer.getScaleRatio());
        			points.add(point);
        		
        			path.lineTo(e2.getX() / (float)Main.controller.motherBoardContainer.getScaleRatio(), e2.getY() / (float)Main.controller.motherBoardContainer.getScaleRatio());
        			originPath.lineTo(e2.getX() / (float)Main.controller.motherBoardContainer.getScaleRatio(), e2.getY() / (float)Main.controller.motherBoardContainer.getScaleRatio());
        			
        			DebugMessage.informationLog(DEV, functionName,e2.getX()+","+e2.getY());
        			
        			return true;
        	}
        }

	public void setAttributeDictionary(HashMap<String, Object> dic)
	{
		attributeDictionary=dic;
	}

	/**
	 * Each stored array is rebuilt with its first pair as moveTo and the later pairs as lineTo:
	 * [10,5,20,8,30,12] draws 10,5 to 20,8 to 30,12. Arrays shorter than 2 are skipped, and an odd
	 * trailing value is ignored through length/2. The stored list becomes integerPathList, so new
	 * strokes are appended to it.
	 */
	public void initialFromDic()
	{
		String functionName="initialFromDic";
		
		integerPathList=(ArrayList<int[]>)attributeDictionary.get("StickyDraw.IntegerPathList");
		if(integerPathList!=null){
			DebugMessage.informationLog(DEV, functionName, "integerPathList!=null " + integerPathList.size());
			for (int []Tpath:integerPathList) {
				if(Tpath.length<2){
					DebugMessage.informationLog(DEV, functionName, "Ipath.length failed.");
					continue;
				}
				path = new Path();
				DebugMessage.informationLog(DEV, functionName, Tpath[0] + " " + Tpath[1]);
				path.moveTo(Tpath[0], Tpath[1]);
				originPath = new Path();
				originPath.moveTo(Tpath[0], Tpath[1]);
				for(int i = 1; i < Tpath.length / 2; i++){
					path.lineTo(Tpath[i * 2], Tpath[i * 2 + 1]);
					originPath.lineTo(Tpath[i * 2], Tpath[i * 2 + 1]);
				}
				pathList.add(path);
				originPathList.add(originPath);
			}
		}else{
			DebugMessage.informationLog(DEV, functionName, "integerPathList is null");
		}
		
	}

	/**
	 * True once at least one stroke array exists, whether drawn or loaded.
	 */
	public boolean getNeedAsk()
	{
		return (integerPathList != null && integerPathList.size() > 0);
	}
	/**
	 * Clears the drawn and original strokes and any pending points. integerPathList and its
	 * dictionary entry are left as they are.
	 */
	public void release(){
		pathList.clear();
		originPathList.clear();
		points.clear();
		matrix=null;
	}
}
