/*
 * A RelativeLayout that draws a framed window from up to nine pieces: four corners, four edges and
 * a center, each an ImageView (or a view the caller passes in). Each piece is placed by absolute
 * margins worked out from the window size fields and the four border thickness fields at the
 * moment it is added. So setWindowSize and setPand must run before the setXxxBackGround calls,
 * because pieces already added keep the numbers they were given. An optional title TextView covers
 * the top band, and a close button hides the window and clears Config.BookEdit. A touch listener
 * drags the window by changing the margins of its own layout params.
 */
package jalsanor.hamastars.ebook.Window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class CustomWindow extends RelativeLayout
{
	/**
	 * Tag passed to DebugMessage.informationLog by the right-edge setters.
	 */
	String DEV = "CustomWindow";
	Context Context;
	TextView titleView;

	/**
	 * This window's own layout params, installed by the constructor. setWindowSize writes its
	 * size, and updateX, updateY and the drag listener move the window by writing its margins.
	 */
	public RelativeLayout.LayoutParams param;

	/**
	 * Window size read by every geometry formula at the moment a piece is added; changing it later
	 * does not resize pieces already added.
	 */
	int WindowWidth = 100;
	int WindowHeight = 100;
	/**
	 * Border thicknesses: the height of the top band, the widths of the left and right columns and
	 * the height of the bottom band. For example, after setWindowSize(400, 300) and setPand(27,
	 * 40, 27, 32), the center is 346 wide (400−27−27) and 228 high (300−40−32).
	 */
	int TopWidth = 100;
	int LeftWidth = 27;
	int RightWidth = 27;
	int BottomWidth = 32;

	/**
	 * Raw screen position of the previous touch event. It is updated on down and on each move, so
	 * each move adds only the distance since the last event.
	 */
	public float lastPosX = 0;
	public float lastPosY = 0;
	boolean isSetup = false;

	/**
	 * Installs WRAP_CONTENT params as this view's layout params and keeps the same object in
	 * param, so later writes to param change this window's size and position.
	 */
	public CustomWindow(Context context)
	{
		super(context);
		Context = context;

		param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		this.setLayoutParams(param);
	}

	/**
	 * Top edge: starts right of the left column at y 0, spans the window width minus both side
	 * columns and is TopWidth high; for a 400-wide window with 27-pixel sides that is x 27, width
	 * 346.
	 */
	public void setTopBackGround(int resId)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundResource(resId);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = LeftWidth;
		iv_param.topMargin = 0;
		iv_param.width = WindowWidth - LeftWidth - RightWidth;
		iv_param.height = TopWidth;

		this.addView(iv, iv_param);
	}

	/**
	 * Same rectangle as the resource variant, with the bitmap wrapped in a BitmapDrawable as the
	 * background.
	 */
	public void setTopBackGround(Bitmap res)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundDrawable(new BitmapDrawable(res));

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = LeftWidth;
		iv_param.topMargin = 0;
		iv_param.width = WindowWidth - LeftWidth - RightWidth;
		iv_param.height = TopWidth;

		this.addView(iv, iv_param);
	}

	/**
	 * Same rectangle as the other top-edge setters, filled with a solid color.
	 */
	public void setTopBackGroundColor(int BackColor)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundColor(BackColor);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = LeftWidth;
		iv_param.topMargin = 0;
		iv_param.width = WindowWidth - LeftWidth - RightWidth;
		iv_param.height = TopWidth;

		this.addView(iv, iv_param);
	}

	/**
	 * Left edge column: x 0, starting below the top band, with a height equal to the window height
	 * minus the top and bottom bands (300−40−32 = 228 in the running example).
	 */
	public void setLeftBackGround(int resId)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundResource(resId);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = 0;
		iv_param.topMargin = TopWidth;
		iv_param.width = LeftWidth;
		iv_param.height = WindowHeight - TopWidth - BottomWidth;

		this.addView(iv, iv_param);
	}

	public void setLeftBackGround(Bitmap res)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundDrawable(new BitmapDrawable(res));

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = 0;
		iv_param.topMargin = TopWidth;
		iv_param.width = LeftWidth;
		iv_param.height = WindowHeight - TopWidth - BottomWidth;

		this.addView(iv, iv_param);
	}

	public void setLeftBackGroundColor(int BackColor)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundColor(BackColor);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = 0;
		iv_param.topMargin = TopWidth;
		iv_param.width = LeftWidth;
		iv_param.height = WindowHeight - TopWidth - BottomWidth;

		this.addView(iv, iv_param);
	}

	/**
	 * Right edge column: x is WindowWidth − RightWidth (400−27 = 373 in the example), with the
	 * same vertical span as the left edge; the current RightWidth is logged before the view is
	 * added.
	 */
	public void setRightBackGround(int resId)
	{
		String functionName = "setRightBackGround(int resId)";
		ImageView iv = new ImageView(Context);
		iv.setBackgroundResource(resId);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = WindowWidth - RightWidth;
		iv_param.topMargin = TopWidth;
		iv_param.width = RightWidth;
		iv_param.height = WindowHeight - TopWidth - BottomWidth;

		DebugMessage.informationLog(DEV, functionName, "RightWidth=" + RightWidth);

		this.addView(iv, iv_param);
	}

	public void setRightBackGround(Bitmap res)
	{
		String functionName = "setRightBackGround(Bitmap)";
		ImageView iv = new ImageView(Context);
		iv.setBackgroundDrawable(new BitmapDrawable(res));

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = WindowWidth - RightWidth;
		iv_param.topMargin = TopWidth;
		iv_param.width = RightWidth;
		iv_param.height = WindowHeight - TopWidth - BottomWidth;

		DebugMessage.informationLog(DEV, functionName, "RightWidth=" + RightWidth);

		this.addView(iv, iv_param);
	}

	public void setRightBackGroundColor(int BackColor)
	{
		String functionName = "setRightBackGroundColor";
		ImageView iv = new ImageView(Context);
		iv.setBackgroundColor(BackColor);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = WindowWidth - RightWidth;
		iv_param.topMargin = TopWidth;
		iv_param.width = RightWidth;
		iv_param.height = WindowHeight - TopWidth - BottomWidth;

		DebugMessage.informationLog(DEV, functionName, "RightWidth=" + RightWidth);

		this.addView(iv, iv_param);
	}

	/**
	 * Bottom edge: y is WindowHeight − BottomWidth (300−32 = 268 in the example), with the same
	 * horizontal span as the top edge.
	 */
	public void setBottomBackGround(int resId)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundResource(resId);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = LeftWidth;
		iv_param.topMargin = WindowHeight - BottomWidth;
		iv_param.width = WindowWidth - LeftWidth - RightWidth;
		iv_param.height = BottomWidth;

		this.addView(iv, iv_param);
	}

	public void setBottomBackGround(Bitmap res)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundDrawable(new BitmapDrawable(res));

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = LeftWidth;
		iv_param.topMargin = WindowHeight - BottomWidth;
		iv_param.width = WindowWidth - LeftWidth - RightWidth;
		iv_param.height = BottomWidth;

		this.addView(iv, iv_param);
	}

	public void setBottomBackGroundColor(int BackColor)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundColor(BackColor);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = LeftWidth;
		iv_param.topMargin = WindowHeight - BottomWidth;
		iv_param.width = WindowWidth - LeftWidth - RightWidth;
		iv_param.height = BottomWidth;

		this.addView(iv, iv_param);
	}

	/**
	 * Center piece: fills the area inside all four borders.
	 */
	public void setCenterBackGround(int resId)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundResource(resId);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = LeftWidth;
		iv_param.topMargin = TopWidth;
		iv_param.width = WindowWidth - LeftWidth - RightWidth;
		iv_param.height = WindowHeight - TopWidth - BottomWidth;

		this.addView(iv, iv_param);
	}

	public void setCenterBackGround(Bitmap res)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundDrawable(new BitmapDrawable(res));

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = LeftWidth;
		iv_param.topMargin = TopWidth;
		iv_param.width = WindowWidth - LeftWidth - RightWidth;
		iv_param.height = WindowHeight - TopWidth - BottomWidth;

		this.addView(iv, iv_param);
	}

	public void setCenterBackGroundColor(int BackColor)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundColor(BackColor);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = LeftWidth;
		iv_param.topMargin = TopWidth;
		iv_param.width = WindowWidth - LeftWidth - RightWidth;
		iv_param.height = WindowHeight - TopWidth - BottomWidth;

		this.addView(iv, iv_param);
	}

	/**
	 * Takes a Bitmap and places it exactly like setCenterBackGround(Bitmap), in spite of the Color
	 * in its name.
	 */
	public void setCenterBackGroundColor(Bitmap res)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundDrawable(new BitmapDrawable(res));

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = LeftWidth;
		iv_param.topMargin = TopWidth;
		iv_param.width = WindowWidth - LeftWidth - RightWidth;
		iv_param.height = WindowHeight - TopWidth - BottomWidth;

		this.addView(iv, iv_param);
	}

	/**
	 * Puts the caller's view into the center rectangle. Because addView is used, the view must not
	 * already have a parent, or Android throws IllegalStateException.
	 */
	public void setCenterLayout(View V)
	{
		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = LeftWidth;
		iv_param.topMargin = TopWidth;
		iv_param.width = WindowWidth - LeftWidth - RightWidth;
		iv_param.height = WindowHeight - TopWidth - BottomWidth;

		this.addView(V, iv_param);
	}

	/**
	 * Top-left corner: the LeftWidth by TopWidth block at the origin.
	 */
	public void setLeftTopBackGround(int resId)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundResource(resId);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = 0;
		iv_param.topMargin = 0;
		iv_param.width = LeftWidth;
		iv_param.height = TopWidth;

		this.addView(iv, iv_param);
	}

	public void setLeftTopBackGround(Bitmap res)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundDrawable(new BitmapDrawable(res));

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = 0;
		iv_param.topMargin = 0;
		iv_param.width = LeftWidth;
		iv_param.height = TopWidth;

		this.addView(iv, iv_param);
	}

	public void setLeftTopBackGroundColor(int BackColor)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundColor(BackColor);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = 0;
		iv_param.topMargin = 0;
		iv_param.width = LeftWidth;
		iv_param.height = TopWidth;

		this.addView(iv, iv_param);
	}

	/**
	 * Top-right corner: x is WindowWidth − RightWidth, y 0, RightWidth by TopWidth.
	 */
	public void setRightTopBackGround(int resId)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundResource(resId);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = WindowWidth - RightWidth;
		iv_param.topMargin = 0;
		iv_param.width = RightWidth;
		iv_param.height = TopWidth;

		this.addView(iv, iv_param);
	}

	public void setRightTopBackGround(Bitmap res)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundDrawable(new BitmapDrawable(res));

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = WindowWidth - RightWidth;
		iv_param.topMargin = 0;
		iv_param.width = RightWidth;
		iv_param.height = TopWidth;

		this.addView(iv, iv_param);
	}

	public void setRightTopBackGroundColor(int BackColor)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundColor(BackColor);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = WindowWidth - RightWidth;
		iv_param.topMargin = 0;
		iv_param.width = RightWidth;
		iv_param.height = TopWidth;

		this.addView(iv, iv_param);
	}

	/**
	 * Bottom-left corner: x 0, y is WindowHeight − BottomWidth, LeftWidth by BottomWidth.
	 */
	public void setLeftBottomBackGround(int resId)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundResource(resId);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = 0;
		iv_param.topMargin = WindowHeight - BottomWidth;
		iv_param.width = LeftWidth;
		iv_param.height = BottomWidth;

		this.addView(iv, iv_param);
	}

	public void setLeftBottomBackGround(Bitmap res)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundDrawable(new BitmapDrawable(res));

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = 0;
		iv_param.topMargin = WindowHeight - BottomWidth;
		iv_param.width = LeftWidth;
		iv_param.height = BottomWidth;

		this.addView(iv, iv_param);
	}

	public void setLeftBottomBackGroundColor(int BackColor)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundColor(BackColor);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = 0;
		iv_param.topMargin = WindowHeight - BottomWidth;
		iv_param.width = LeftWidth;
		iv_param.height = BottomWidth;

		this.addView(iv, iv_param);
	}

	/**
	 * Bottom-right corner: x is WindowWidth − RightWidth and y is WindowHeight − BottomWidth, the
	 * opposite corner from the origin.
	 */
	public void setRightBottomBackGround(int resId)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundResource(resId);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = WindowWidth - RightWidth;
		iv_param.topMargin = WindowHeight - BottomWidth;
		iv_param.width = RightWidth;
		iv_param.height = BottomWidth;

		this.addView(iv, iv_param);
	}

	public void setRightBottomBackGround(Bitmap res)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundDrawable(new BitmapDrawable(res));

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = WindowWidth - RightWidth;
		iv_param.topMargin = WindowHeight - BottomWidth;
		iv_param.width = RightWidth;
		iv_param.height = BottomWidth;

		this.addView(iv, iv_param);
	}

	public void setRightBottomBackGroundColor(int BackColor)
	{
		ImageView iv = new ImageView(Context);
		iv.setBackgroundColor(BackColor);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.leftMargin = WindowWidth - RightWidth;
		iv_param.topMargin = WindowHeight - BottomWidth;
		iv_param.width = RightWidth;
		iv_param.height = BottomWidth;

		this.addView(iv, iv_param);
	}

	/**
	 * Updates the geometry fields and this view's own size, then asks for a new layout. Children
	 * added before this call keep their old margins and sizes, so call it before adding pieces.
	 */
	public void setWindowSize(int Width, int Height)
	{
		WindowWidth = Width;
		WindowHeight = Height;
		param.width = Width;
		param.height = Height;

		this.requestLayout();
	}

	/**
	 * Creates the title view only on the first call. It is WindowWidth by TopWidth at the top-left
	 * with no margins, so it overlaps the top corners and the top edge. Later calls only change
	 * the text and style; the size stays as it was on the first call.
	 */
	public void setTitle(String text, float TextSize)
	{
		if (titleView == null)
		{
			titleView = new TextView(Context);
			titleView.setLayoutParams(new RelativeLayout.LayoutParams(
					WindowWidth, TopWidth
					)
			);

			titleView.setPadding(20, 0, 20, 0);
			// Children draw in the order they were added, so a title added after the frame pieces
			// draws over them.
			this.addView(titleView);
		}

		titleView.setText(text);
		titleView.setTextSize(TextSize);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER);
	}

	/**
	 * Same lazy creation as the two-argument setTitle, with the caller's gravity and text color
	 * instead of centered black.
	 */
	public void setTitle(String text, float TextSize, int gravity, int color)
	{
		if (titleView == null)
		{
			titleView = new TextView(Context);
			titleView.setLayoutParams(new RelativeLayout.LayoutParams(
					WindowWidth, TopWidth
					)
			);

			titleView.setPadding(20, 0, 20, 0);
			this.addView(titleView);
		}

		titleView.setText(text);
		titleView.setTextSize(TextSize);
		titleView.setTextColor(color);
		titleView.setGravity(gravity);
	}

	/**
	 * Sets the four border thicknesses used by later piece setters. requestLayout does not move
	 * pieces already added, because their margins were computed when they were added.
	 */
	public void setPand(int LeftPand, int TopPand, int RightPand, int BottomPand)
	{
		LeftWidth = LeftPand;
		TopWidth = TopPand;
		RightWidth = RightPand;
		BottomWidth = BottomPand;

		this.requestLayout();
	}

	/**
	 * Adds a 54 by 35 pixel button 5 pixels in from the top-right corner; for a 400-wide window
	 * its left margin is 400−54−5 = 341. Each call loads close.png again and adds another button.
	 */
	public void setCloseButton()
	{
		ImageButton CloseButton = new ImageButton(Context);
		CloseButton.setBackgroundDrawable(new BitmapDrawable(
						LoadAssetsImage.loadBitmap("close.png")
				)
		);

		RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);

		iv_param.width = 54;
		iv_param.height = 35;
		iv_param.leftMargin = WindowWidth - iv_param.width - 5;
		iv_param.topMargin = 5;

		this.addView(CloseButton, iv_param);

		CloseButton.setOnClickListener(CloseButton_OnClick);
	}

	/**
	 * Click handler shared by the close buttons; it only delegates to closeWindow.
	 */
	public View.OnClickListener CloseButton_OnClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			closeWindow();
		}
	};

	/**
	 * INVISIBLE hides the window but keeps its space in the parent's layout, unlike GONE. BookEdit
	 * is reset only when it is exactly 1; other values are left unchanged.
	 */
	public void closeWindow()
	{
		this.setVisibility(View.INVISIBLE);

		if (Config.BookEdit == 1) Config.BookEdit = 0;
	}

	/**
	 * Writes the left margin into this window's params without requesting a layout, so the move
	 * shows on the next layout pass.
	 */
	public void updateX(float X)
	{
		param.leftMargin = (int) X;
	}

	/**
	 * Like updateX, for the top margin.
	 */
	public void updateY(float Y)
	{
		param.topMargin = (int) Y;
	}

	/**
	 * Attaches the drag listener, or removes any touch listener by passing null.
	 */
	public void setMoveable(boolean IsMove)
	{
		if (IsMove)
		{
			this.setOnTouchListener(WindowDrag);
		}
		else this.setOnTouchListener(null);
	}

	/**
	 * Uses raw screen coordinates, because coordinates relative to this view would shift as the
	 * window moves under the finger and distort the distance.
	 */
	public View.OnTouchListener WindowDrag = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			//Get position X and Y
			float x = event.getRawX();
			float y = event.getRawY();
			//State switch
			int eventAction = event.getAction();

			switch (eventAction)
			{
				case MotionEvent.ACTION_DOWN:
					// Records where the drag starts, so the first move measures from here.
					lastPosX = x;
					lastPosY = y;
					break;
				// Reports the release as not consumed; the margins keep the last position set by
				// the moves.
				case MotionEvent.ACTION_UP:
					return false;
				case MotionEvent.ACTION_MOVE:
					// Adds the distance the finger has moved to the margins. For example, a left
					// margin of 100 with the last x at 250 and the current x at 262 gives 112.
					// Each coordinate is truncated to int before subtracting.
					param.leftMargin = param.leftMargin + (int) x - (int) lastPosX;
					param.topMargin = param.topMargin + (int) y - (int) lastPosY;
					lastPosX = x;
					lastPosY = y;
					// v is the view the listener is attached to, so this re-lays out the window
					// with its new margins.
					v.requestLayout();
					break;
			}

			// Returning true for the down event is what makes Android deliver the following move
			// events to this listener.
			return true;
		}
	};

	/**
	 * Stores the isSetup flag.
	 */
	public void setIsSetup(boolean Is)
	{
		isSetup = Is;
	}
}
