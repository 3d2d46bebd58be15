package jalsanor.hamastars.ebook.MotherBoardContainer;

import android.graphics.PointF;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;

/** The view that holds the book's pages (one or two MotherBoards) and scales them. */
public interface MotherBoardContainer {
	int getParamsLeft();
	int getLayerWidth();
	int getLayoutWidth();
	int getLayoutHeight();
	int getWidth();
	int getHeight();
	boolean initialComplete();
	void initial();
	void updateByConfigurationChanged(boolean needReLoad);
	int getMotherboardWidth();
	int getMotherboardHeight();
	int getContainHeight();
	int getContainWidth();
	void ChangeMode(PlayMode playMode);
	void ChangeModeUpdate(PlayMode playMode, boolean needReLoad);
	void setPageVisibility(int visibility);
	void addPage(MotherBoard mb);
	void addPage(MotherBoard mb, String side);
	void removeLeftPage();
	void removeRightPage();
	void addLeftPage(MotherBoard mb);
	void addRightPage(MotherBoard mb);
	void reStore();
	void loadExpireDayPicture();
	void setStarMidPoint(PointF midPoint);
	void reSizeStart();
	void videoReSizeStart();
	void reSizeBookAndOffset(int x, int y, float scale);
	double getScaleRatio();
	void reSizeBook(double ratio);
	void reSizeBook(double ratio, int xScreen, int yScreen);
	void loadOriginImage();
	void releaseOriginImage();
	void loadThumbImage();
	void reSizeEnd();
	void synScrollTo(double x, double y);
	void removeAllViews();
	void setVisibility(int visibility);
	void animationStart();
	void animationEnd();
	void jumpPageReset();
	RelativeLayout getPageLayer();
	void clearBackgroundImage();
	void adjustTouchState();
	CrossPageMotherBoard getCrossPageMotherBoard();
}
