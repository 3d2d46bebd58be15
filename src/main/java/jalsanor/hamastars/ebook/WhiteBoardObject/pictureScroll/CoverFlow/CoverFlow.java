package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * Gallery that draws every child through a per-child static transformation (alpha, camera rotation
 * and zoom, shifts) and a custom drawing order. There are three layouts, chosen by type.
 */
public class CoverFlow extends Gallery
{
    
    /**
     * Sentinel value. The first getChildStaticTransformation call replaces it with the view width
     * / 1.9, e.g. 950 px gives 500.
     */
    public static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;
    
    public static final int TYPE_COVERFLOW = 0;
    
    public static final int TYPE_TIME_MACHINE = 1;
    
    public static final int TYPE_INVERTED_TIME_MACHINE = 2;
    
    /**
     * Fraction of child height used as the vertical pivot: 0 is the top, 0.5 the centre, 1 the
     * bottom.
     */
    public static final float SCALEDOWN_GRAVITY_TOP = 0f;
    
    public static final float SCALEDOWN_GRAVITY_CENTER = 0.5f;
    
    public static final float SCALEDOWN_GRAVITY_BOTTOM = 1f;
    
    // 表示类型
    public int type = TYPE_COVERFLOW;
    
    // 每张图片之间的距离，自定义值非系统使用的spacing
    public float spacing = 0f;
    
    // 每张图Y轴扭曲的角度
    public float tilt = 45f;
    
    // 未选中透明度
    public float unselectedAlpha = 1.0f;
    
    // 未选中的图片缩放比例
    public float unselectedScale = 0.38f;
    
    // 缩放中心点
    public float scaleDownGravity = SCALEDOWN_GRAVITY_CENTER;
    
    // 动画的距离
    public int actionDistance = ACTION_DISTANCE_AUTO;
    
    // 每张图片的宽度，图片大小必须固定
    public int childWidth = -1;
    
    // 每张图片之间的实际间距，根据子项的宽度的系数计算
    private float spacingInterval = 1f;
    
    /**
     * One Camera is shared by all children, so every use is wrapped in save/restore to keep one
     * child's rotation out of the next.
     */
    private Camera transformationCamera = new Camera();
    
    public CoverFlow(Context context)
    {
        super(context);
    }
    
    /**
     * The stored value feeds the transformation formulas. The Gallery spacing of 200 lasts only
     * until getChildDrawingOrder sees childWidth == -1 and sets a negative spacing.
     */
    public void setCustomSpacing(float s)
    {
        this.spacing = s;
        this.setSpacing(200);
    }
    
    /**
     * Any other adapter type fails here with ClassCastException. getChildStaticTransformation
     * casts each child to CoverFlowItemWrapper.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter)
    {
        // Allow (only) your Implementation of SpinnerAdapter to be used...
        if (!(adapter instanceof CoverFlowAdapter))
        {
            throw new ClassCastException(CoverFlow.class.getSimpleName() + " only works in conjunction with a "
                + CoverFlowAdapter.class.getSimpleName());
        }
        super.setAdapter(adapter);
    }
    
    /**
     * Gallery keeps its own alpha, but getChildStaticTransformation reads this field, so both are
     * set.
     */
    @Override
    public void setUnselectedAlpha(float unselectedAlpha)
    {
        super.setUnselectedAlpha(unselectedAlpha);
        this.unselectedAlpha = unselectedAlpha;
    }
    
    /**
     * Transform an Item positioned at index position to it's appropriate rendering.
     * Achieve the tilt and scale effects by using a Matrix.
     * Using a camera (transformationCamera) to get a 3D matrix out of it.<br/><br/>
     * The matrix is used on the item passed by.
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation transformation)
    {
        CoverFlowItemWrapper item = (CoverFlowItemWrapper)child;
        // Necessary parameter for fluent rendering, specially when scrolling
        // a coverflowitem whith large image within the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            item.invalidate();
        }
        
        int coverFlowWidth = getWidth();
        
        int coverFlowCenter = coverFlowWidth / 2; // 当前显示区域的中心位置
        int childWidth = item.getWidth(); // 当前子项宽度
        int childHeight = item.getHeight(); // 当前子项高度
        int childCenter = item.getLeft() + childWidth / 2;
        float translateY = childHeight * scaleDownGravity;
        float effectsAmount = 0f;
        
        // dynamic ActionDistance if not given
        actionDistance = actionDistance == ACTION_DISTANCE_AUTO ? (int)(coverFlowWidth / 1.9f) : actionDistance;
        // Signed offset from the centre in units of actionDistance, clamped to [-1, 1]. Negative
        // means left. Offset -250 with distance 500 gives -0.5.
        effectsAmount = Math.min(1f, Math.max(-1f, 1f / actionDistance * (childCenter - coverFlowCenter)));
        
        transformation.clear();
        transformation.setTransformationType(Transformation.TYPE_BOTH);
        
        // set alpha
        float alphaAmount = (1f + (unselectedAlpha - 1f) * Math.abs(effectsAmount));
        transformation.setAlpha(alphaAmount);
        
        Matrix imageMatrix = transformation.getMatrix();
        
        // start cover flow
        if (type == TYPE_COVERFLOW)
        {
            transformationCamera.save();
            
            // translate
            float zoomAmount = (float)Math.pow(Math.abs(childCenter - coverFlowCenter), 2) * (0.0017f);
            transformationCamera.translate(0, 0, zoomAmount);
            
            // rotate
            float rotationAngle = 0f;
            // 0.8 at the centre, falling linearly to 0 one view width away. The sign flips for
            // children right of the centre.
            float angleEffectsAmount =
                Math.min(1f, Math.max(-1f, 0.8f / coverFlowWidth * (coverFlowWidth - Math.abs(childCenter - coverFlowCenter))));
            if (coverFlowCenter < childCenter)
            {
                angleEffectsAmount = -angleEffectsAmount;
            }
            
            // Near the centre, -effectsAmount (close to 0) replaces ±0.8, so rotation passes
            // through zero instead of jumping between signs.
            if (Math.abs(childCenter - coverFlowCenter) < childWidth * 0.2)
            {
                angleEffectsAmount = -effectsAmount;
            }
            
            // The int cast drops fractional degrees.
            rotationAngle = (int)(tilt * angleEffectsAmount);
            
            transformationCamera.rotateY(rotationAngle);
            // The matrix is copied out before restore pops the camera state.
            transformationCamera.getMatrix(imageMatrix);
            transformationCamera.restore();
            
            // center in Y and keep it that way
            if (childCenter <= coverFlowCenter)
            {
                imageMatrix.preTranslate(0, -translateY);
                imageMatrix.postTranslate(0, translateY);
            }
            else
            {
                imageMatrix.preTranslate(-childWidth, -translateY);
                imageMatrix.postTranslate(childWidth, translateY);
            }
            
            // move away from other elements
            // x 轴坐标适应
            float translateX = (float)Math.pow(Math.abs(childCenter - coverFlowCenter), 2) * (0.0030f - (0.01f * spacing * 0.3f));
            if (childCenter > coverFlowCenter)
            {
                translateX = -translateX;
            }
            
            imageMatrix.postTranslate(translateX, 0f);
            
            float scaleToSize = 1f;
            // A child whose shift carries it across the view centre is hidden by scaling it to
            // zero.
            if ((childCenter > coverFlowCenter && childCenter + translateX < coverFlowCenter)
                || (childCenter < coverFlowCenter && childCenter + translateX > coverFlowCenter))
            {
                scaleToSize = 0f;
            }
            imageMatrix.postScale(scaleToSize, scaleToSize);
            
            // end cover flow
        }
        else if (type == TYPE_TIME_MACHINE || type == TYPE_INVERTED_TIME_MACHINE)
        {
            // time machine
            effectsAmount = (float)(childCenter - coverFlowCenter) / (1 * childWidth * (1 - spacingInterval));
            
            // move to center
            imageMatrix.preTranslate(-(childWidth / 2f), -translateY);
            
            // zoom
            float zoomAmount =
                childCenter > coverFlowCenter ? Math.max(0f, 1f - Math.abs(effectsAmount) * 0.25f) : (1f + Math.abs(effectsAmount) * 0.7f);
            imageMatrix.postScale(zoomAmount, zoomAmount);
            
            // move back
            imageMatrix.postTranslate((childWidth / 2f), translateY);
            
            // translate left/right
            float translateX = 0f;
            if (childCenter != coverFlowCenter)
            {
                translateX = (childWidth * effectsAmount * (spacingInterval));
                
                if (childCenter > coverFlowCenter)
                {
                    // right side:
                    // additional pushing to positive X
                    // NOTE:
                    // if you change something there, check the left side of this method
                    translateX -=
                        (float)Math.pow(Math.abs(childWidth * effectsAmount * 1.5f), 1.2)
                            * (0.060f - (0.0878029922118307 * (spacing - 1.20696657)));
                }
                else if (childCenter < coverFlowCenter)
                {
                    // left side:
                    // additional pushing to negative X
                    // NOTE:
                    // if you change something there, check the right side of this method
                    translateX -=
                        (float)Math.pow(Math.abs(childWidth * effectsAmount), 1.2)
                            * (0.240f + (0.5268179532709841 * (spacing - 1.20696657)));
                }
                
                imageMatrix.postTranslate(translateX, 0);
            }
            
            // (re)activate child currently in center
            float scaleToSize = 1f;
            // Also hides children whose shifted centre is more than half the view plus one child
            // width from the centre. Width 1000 with child 200 hides beyond 700.
            if ((childCenter > coverFlowCenter && childCenter + translateX < coverFlowCenter)
                || (childCenter < coverFlowCenter && childCenter + translateX > coverFlowCenter)
                || Math.abs((childCenter + translateX) - (coverFlowCenter)) > ((coverFlowWidth / 2) + childWidth)) // 当前中心位置在图片范围以外
            {
                scaleToSize = 0f;
            }
            imageMatrix.postScale(scaleToSize, scaleToSize);
            // end time machine
        }
        return true;
    }
    
    /**
     * The first call after childWidth is reset to -1 derives spacingInterval and a negative
     * Gallery spacing from the first child's width, so items overlap.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i)
    {
        if (childWidth == -1)
        {
            childWidth = getChildAt(0).getWidth();
            
            if (type == TYPE_COVERFLOW)
            {
                spacingInterval = 0.645161290322580645161290322580645f;
            }
            else
            {
                // 0.7 - 1.8
                spacingInterval = 1 / (1.8f - (1.8f - 0.7f) / 2 * spacing * 0.875f);
            }
            
            // Child 300 px with interval 0.758 gives spacing -227.
            setSpacing((int)(-(childWidth * spacingInterval))); // spacing设定为负数
        }
        if (type == TYPE_COVERFLOW)
        {
            // Push children from center outwards, so that the center child
            // gets drawn last.
            // get center child
            int selectedIndex = getSelectedItemPosition() - getFirstVisiblePosition();
            // 当前被选中的
            
            // check if we are currently iterating over the selected view
            if (selectedIndex >= 0)
            {
                // get amount of draws
                int count = getLastVisiblePosition() - getFirstVisiblePosition() + 1;
                // translate so that we get the method called for center child
                // as last call
                if (i < selectedIndex)
                {
                    i = i;
                }
                else if (i > selectedIndex)
                {
                    // Count 5, selected 2: children are drawn in order 0, 1, 4, 3, 2, so the
                    // selected one comes last.
                    i = count - 1 - (i - selectedIndex);
                }
                else
                {
                    i = count - 1;
                }
            }
        }
        else if (type == TYPE_TIME_MACHINE || type == TYPE_INVERTED_TIME_MACHINE)
        {
            /* Push children from outside inwards to the center,
             * so that smaller items get drawn on top of those bigger.
             */
            i = getLastVisiblePosition() - getFirstVisiblePosition() - i;
        }
        return i;
    }
    
}
