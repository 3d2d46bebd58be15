/*
 * Static state shared by the reader components: two preloading content loaders, the measured
 * WebView size, the layout mode, a first-page check flag and the text zoom. initial() resets only
 * the layout mode and the check flag.
 */
package jalsanor.hamastars.ebook.EPubReader;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;

public class EPubGlobalValue
{
    //Used to pre-load page
    public static EPubContentLoader firstWebView = null;
    public static EPubContentLoader secondWebView = null;

    //保存WebView的宽度和高度 用于计算滚动的坐标
    public static int webViewHeight = 0;
    /**
     * Zero means not yet measured; EPubPageList polls until the width is non-zero.
     */
    public static int webViewWidth = 0;

    //记录书籍所用到的WebView的类型,0代表一般排版,1代表由viewport指定尺寸的全屏
    public static int fullScreenType = 0;

    //记录是否已经验证了第一页的全屏显示
    public static boolean isCheckFirstPageEnabled = true;

    //放大缩小功能
    public static int textSizeScale = 1;

    /*
     * 初始化所有类型变量,在类型变量第一次使用前调用
     */
    public static void initial()
    {
        fullScreenType = 0;

        isCheckFirstPageEnabled = true;
    }
}
