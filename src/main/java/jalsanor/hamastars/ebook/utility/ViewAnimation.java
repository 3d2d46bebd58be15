/*
 * Plays a chain of keyframe steps on a whiteboard view, one step at a time. animation() reads the
 * step at the given index and maps its stored position and size from the original layout into the
 * current parent size. It then starts one AnimatorSet that moves the view (in a straight line or
 * along a drawn path), fades, scales and rotates it from the previous step's end values. When that
 * set ends, its listener calls animation() again with the next index, restarts at index 0 for
 * repeats, or clears the shared playing flag and tells the object to stop. The pre fields carry
 * each step's end state into the next, so steps run in order on one instance until stop() ends the
 * chain.
 */
package jalsanor.hamastars.ebook.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationPath;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationPaths;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationSet;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.ControlPoint;
import jalsanor.hamastars.ebook.WhiteBoardObject.WhiteBoardObjectBase;
import jalsanor.hamastars.ebook.utility.pathanimation.AnimatorPath;
import jalsanor.hamastars.ebook.utility.pathanimation.PathEvaluator;

public class ViewAnimation {
    int repeat;
    ArrayList<Object> animationArray;
    Bitmap bm;
    final String DEV = "ViewAnimation";
    float duration;
    float x,y,h,w;
    /**
     * Fields named pre hold where the previous step ended and those named current hold where this
     * step ends; animation() copies current into pre just before starting, so the next step begins
     * from here.
     */
    float preAlpha = 1, currentAlpha = 1;
    float preX = 0, preY = 0;
    float preScaleX = 1, preScaleY = 1;
    float preRotate = 0;
    float preW = -1, preH = -1;
    float currentX, currentY;
    float currentScaleX = 1, currentScaleY = 1;
    float currentRotate = 0;
    float currentW, currentH;
    final float sleepTime = 20;
    boolean skipAnimation = false;
    boolean stopTAG = false;
    boolean aa = true;
    private View animationObject;
    private int playingAnimationNumber;
    private AnimationSet mainAnimationSet;
    private Point playLocation;
    private int[] animationObjectOriginalLocation = null; // start animating object's x,y
    /**
     * Copy of the parent size in the source document's units; target positions and sizes are
     * divided by it to get fractions of the parent.
     */
    private int[] originalParentSize = null;
    private FrameLayout.LayoutParams parentSize; // original scaled w,h
    Context context;
    /**
     * The set for the step now playing; it is replaced on every step and cancelled by stop().
     */
    AnimatorSet animatorSet;
    float gap;

    /**
     * Allocates the two-element arrays that animation() copies into, and seeds preAlpha so the
     * first step fades from animationStartAlpha; parentSize is the current parent size in view
     * pixels.
     */
    public ViewAnimation(Context context, FrameLayout.LayoutParams parentSize, float animationStartAlpha) {
        originalParentSize = new int[2];
        animationObjectOriginalLocation = new int[2];
        String functionName = "ViewAnimation Constructor";
        this.parentSize = parentSize;
        this.context = context;
        preAlpha = animationStartAlpha;
        stopTAG = false;
        DebugMessage.informationLog(DEV, functionName, "scaledParentSize size: " + parentSize.width + ", " + parentSize.height);
    }

    /**
     * stopTAG is set before cancelling, so an end callback that follows the cancel only clears the
     * playing flag instead of starting the next step, and any later animation() call does nothing.
     */
    public void stop() {
        stopTAG = true;
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
        }
    }

    /**
     * Listener for framework Animation objects with the same chaining rules as the AnimatorSet
     * listener in animation(); it reads the fields stored by the latest animation() call.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                String functionName = "animationListener.onAnimationEnd";

                if (((WhiteBoardObjectBase)animationObject).animationable()) {
                    if (playingAnimationNumber + 1 < animationArray.size()) {
                        animation((WhiteBoardObjectBase) animationObject, animationArray, repeat, playingAnimationNumber + 1, originalParentSize, animationObjectOriginalLocation, skipAnimation, playLocation, mainAnimationSet);
                    } else {
                        DebugMessage.informationLog(DEV, functionName, "repeat=" + repeat);
                        if (repeat > 1) {
                            animation((WhiteBoardObjectBase) animationObject, animationArray, repeat - 1, 0, originalParentSize, animationObjectOriginalLocation, skipAnimation, playLocation, mainAnimationSet);
                        } else if (repeat == -1) {
                            animation((WhiteBoardObjectBase) animationObject, animationArray, repeat, 0, originalParentSize, animationObjectOriginalLocation, skipAnimation, playLocation, mainAnimationSet);
                        } else {
                            setisPlayingstatus();
                            ((WhiteBoardObjectBase) animationObject).stopAnimating();
                        }
                    }
                } else {
                    setisPlayingstatus();
                    ((WhiteBoardObjectBase) animationObject).stopAnimating();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Plays step playingAnimationNumber of animationArray; repeat is the number of full passes
     * left, with -1 meaning loop. originalParentSize and animationObjectOriginalLocation need at
     * least two entries in the source document's units, and a non-null playLocation centres the
     * object on that point.
     */
    public void animation(final WhiteBoardObjectBase whiteBoardObject, final ArrayList<Object> animationArray, final int repeat, final int playingAnimationNumber, final int[] originalParentSize, final int[] animationObjectOriginalLocation, boolean skipAnimation, Point playLocation, AnimationSet mainAnimationSet) {
        this.skipAnimation = skipAnimation;
        final String functionName = "animation";
        // Once stop() has run, every call returns without touching the view.
        if (!stopTAG) {
            this.animationObject = whiteBoardObject;
            this.repeat = repeat;
            this.playingAnimationNumber = playingAnimationNumber;
            this.originalParentSize[0] = originalParentSize[0];
            this.originalParentSize[1] = originalParentSize[1];
            this.animationObjectOriginalLocation[0] = animationObjectOriginalLocation[0];
            this.animationObjectOriginalLocation[1] = animationObjectOriginalLocation[1];
            this.animationArray = animationArray;
            this.playLocation = playLocation;
            this.mainAnimationSet = mainAnimationSet;
            final HashMap<String, Object> attributes;
            final AnimationPaths animationPaths;
            // With an index version of 1.6 or later, each entry is an Animation object with
            // BoundaryPoint keys and optional paths; older entries are plain attribute maps with
            // X, Y, Width and Height keys and never have paths.
            if (Float.parseFloat(Config.indexXmlVersion) >= 1.6f) {
                jalsanor.hamastars.ebook.WhiteBoardObject.Animation.Animation animation = (jalsanor.hamastars.ebook.WhiteBoardObject.Animation.Animation) animationArray.get(playingAnimationNumber);
                attributes = animation.attributes;
                animationPaths = animation.animationPaths; // maybe null
            } else {
                attributes = (HashMap<String, Object>) animationArray.get(playingAnimationNumber);
                animationPaths = null;
            }

            //原xml的大小與資訊
            double x = 0, y = 0, h, w;
            float offsetX = 0f, offsetY = 0f; // For Start_at_the_same_position_as_the_object
            if (Float.parseFloat(Config.indexXmlVersion) >= 1.6f) {
                if (playLocation != null) {
                    // The offset moves the object's centre onto playLocation: with playLocation.x
                    // 500, leftMargin 300 and width 100, offsetX is 500 - 300 - 50 = 150.
                    offsetX = playLocation.x - ((RelativeLayout.LayoutParams) this.animationObject.getLayoutParams()).leftMargin - (this.animationObject.getLayoutParams().width / 2);
                    offsetY = playLocation.y - ((RelativeLayout.LayoutParams) this.animationObject.getLayoutParams()).topMargin - (this.animationObject.getLayoutParams().height / 2);
                // On the first step the start translation is the offset itself, so the object
                // begins centred on playLocation rather than at its layout position.
                if (playingAnimationNumber == 0) {
                    preX = offsetX;
                    preY = offsetY;
                }
                }
                // The target position becomes a fraction of the original parent: with X 400, an
                // original X of 100 and an original width of 1000, x is 0.3.
                x = (Double.parseDouble(attributes.get("BoundaryPoint.Location.X").toString())) - animationObjectOriginalLocation[0];
                y = (Double.parseDouble(attributes.get("BoundaryPoint.Location.Y").toString())) - animationObjectOriginalLocation[1];
                x = x / originalParentSize[0];
                y = y / originalParentSize[1];
                w = (Double.parseDouble(attributes.get("BoundaryPoint.Size.Width").toString()));
                h = (Double.parseDouble(attributes.get("BoundaryPoint.Size.Height").toString()));
                w = w / originalParentSize[0];
                h = h / originalParentSize[1];
            } else {
                x = (Double.parseDouble(attributes.get("X").toString()) - animationObjectOriginalLocation[0]);
                y = (Double.parseDouble(attributes.get("Y").toString()) - animationObjectOriginalLocation[1]);
                x = x / originalParentSize[0];
                y = y / originalParentSize[1];
                w = (Double.parseDouble(attributes.get("Width").toString()));
                h = (Double.parseDouble(attributes.get("Height").toString()));
                w = w / originalParentSize[0];
                h = h / originalParentSize[1];
            }
            //計算出設定好的loc與size
        currentW = (float) (w * parentSize.width);
        currentH = (float) (h * parentSize.height);
        // Fractions are scaled to the current parent and the play offset is added: 0.3 of a
        // 500-pixel-wide parent gives 150, plus offsetX.
        currentX = (float) (x * parentSize.width)+ offsetX;

        currentY = (float) (y * parentSize.height)+ offsetY;

            // Alpha, scale and rotation keep their last value when a step omits the key, so that
            // property holds still; alpha above 1 is capped at 1.
            if (attributes.containsKey("Alpha")) {
                currentAlpha = Float.parseFloat(attributes.get("Alpha").toString());
                if (currentAlpha > 1) {
                    currentAlpha = 1;
                }
            }
            if (attributes.containsKey("ScaleX")) {
                currentScaleX = Float.parseFloat(attributes.get("ScaleX").toString());
            }
            if (attributes.containsKey("ScaleY")) {
                currentScaleY = Float.parseFloat(attributes.get("ScaleY").toString());
            }
            if (attributes.containsKey("Rotate")) {
                currentRotate = Float.parseFloat(attributes.get("Rotate").toString());
            }

            animatorSet = new AnimatorSet();
            // Each property animates from the previous step's end value to this step's value.
            final ObjectAnimator oa = ObjectAnimator.ofFloat(this.animationObject, "alpha", preAlpha, currentAlpha);
            final ObjectAnimator ox = ObjectAnimator.ofFloat(this.animationObject, "scaleX", preScaleX, currentScaleX);
            final ObjectAnimator oy = ObjectAnimator.ofFloat(this.animationObject, "scaleY", preScaleY, currentScaleY);
            final ObjectAnimator or = ObjectAnimator.ofFloat(this.animationObject, "rotation", preRotate, currentRotate);
            // With skipAnimation every duration and the delay are 0, so the view jumps to each
            // step's end state while the chain still runs through every step and repeat.
            if (skipAnimation) {
                oa.setDuration(0);
                ox.setDuration(0);
                oy.setDuration(0);
                or.setDuration(0);
            } else {
                // Duration is stored in seconds, so 1.5 becomes 1500 ms.
                oa.setDuration((long) (Double.parseDouble(attributes.get("Duration").toString()) * 1000));
                ox.setDuration((long) (Double.parseDouble(attributes.get("Duration").toString()) * 1000));
                oy.setDuration((long) (Double.parseDouble(attributes.get("Duration").toString()) * 1000));
                or.setDuration((long) (Double.parseDouble(attributes.get("Duration").toString()) * 1000));
            }

            if (animationPaths != null) {
                AnimatorPath path = new AnimatorPath();
                // The path starts where the previous step ended, already in view pixels and
                // including any play offset.
                path.moveTo(preX, preY);
                for (int i = 0; i < animationPaths.AnimationPathList.size(); i++) {
                    AnimationPath animationPath = animationPaths.AnimationPathList.get(i);
                    double pathX = animationPath.X;
                    double pathY = animationPath.Y;
                    // When centring on playLocation, every path point is shifted by the same
                    // offset before it is mapped.
                    if (playLocation != null) {
                        pathX = animationPath.X + offsetX;
                        pathY = animationPath.Y + offsetY;
                    }

                    if (animationPath.Type.equals("Line")) {
                        // A Line segment maps its end point from original units to the current
                        // parent the same way the step's target position is mapped.
                        path.lineTo((float) ((pathX - animationObjectOriginalLocation[0]) * parentSize.width / originalParentSize[0]), (float) ((pathY - animationObjectOriginalLocation[1]) * parentSize.height / originalParentSize[1]));
                    } else {
                        // Each control point adds its X and its Y, and the path's end point fills
                        // the last two slots. With two control points the array is
                        // [cp0.X, cp0.Y, cp1.X, cp1.Y, endX, endY].
                        float[] aryPoint = new float[animationPath.ControlPointList.size() * 2 + 2];
                        for (int j = 0; j < animationPath.ControlPointList.size(); j++) {
                            ControlPoint controlPoint = animationPath.ControlPointList.get(j);
                            double cpX = controlPoint.X;
                            double cpY = controlPoint.Y;
                            if (playLocation != null) {
                                cpX = controlPoint.X + offsetX;
                                cpY = controlPoint.Y + offsetY;
                            }

                            aryPoint[j * 2] = (float) ((cpX - animationObjectOriginalLocation[0]) * parentSize.width / originalParentSize[0]);
                            aryPoint[j * 2 + 1] = (float) ((cpY - animationObjectOriginalLocation[1]) * parentSize.height / originalParentSize[1]);
                        }
                        aryPoint[animationPath.ControlPointList.size() * 2] = (float) ((pathX - animationObjectOriginalLocation[0]) * parentSize.width / originalParentSize[0]);
                        aryPoint[animationPath.ControlPointList.size() * 2 + 1] = (float) ((pathY - animationObjectOriginalLocation[1]) * parentSize.height / originalParentSize[1]);
                        // curveTo receives every control point followed by the segment's end point
                        // in one array.
                        path.curveTo(aryPoint);
                    }
                }

                // PathEvaluator interpolates between the path's points, and ObjectAnimator passes
                // each result to the object's setter for the path property.
                ObjectAnimator anim = ObjectAnimator.ofObject(this.animationObject, "path", new PathEvaluator(),
                        path.getPoints().toArray());

                if (skipAnimation) {
                    anim.setDuration(0);
                } else {
                    anim.setDuration((long) (Double.parseDouble(attributes.get("Duration").toString()) * 1000));
                }
                // Movement follows the path, but currentX and currentY are still stored below as
                // the start position for the next step.
                animatorSet.playTogether(anim, oa, ox, oy, or);
            } else {
                DebugMessage.informationLog(DEV, functionName, "playingAnimationNumber = " + Integer.toString(playingAnimationNumber));
                DebugMessage.informationLog(DEV, functionName, "preX = " + Float.toString(preX));
                DebugMessage.informationLog(DEV, functionName, "preY = " + Float.toString(preY));
                // Without a path the view moves in a straight line by animating its translation
                // from the previous end to this step's target.
                final ObjectAnimator ta = ObjectAnimator.ofFloat(this.animationObject, "translationX", preX, currentX);
                final ObjectAnimator tb = ObjectAnimator.ofFloat(this.animationObject, "translationY", preY, currentY);
                if (skipAnimation) {
                    ta.setDuration(0);
                    tb.setDuration(0);
                } else {
                    ta.setDuration((long) (Double.parseDouble(attributes.get("Duration").toString()) * 1000));
                    tb.setDuration((long) (Double.parseDouble(attributes.get("Duration").toString()) * 1000));
                }
                animatorSet.playTogether(ta, tb, oa, ox, oy, or);

            }

            // TimeFunction names map to Android interpolators; an unrecognised name sets none,
            // leaving each animator's default, while a missing key gives linear timing.
            if (attributes.containsKey("TimeFunction")) {
                if(attributes.get("TimeFunction").toString().equals("Linear")){
                    animatorSet.setInterpolator(new LinearInterpolator());
                }else if(attributes.get("TimeFunction").toString().equals("EaseIn")){
                    animatorSet.setInterpolator(new AccelerateInterpolator());
                }else if(attributes.get("TimeFunction").toString().equals("EaseOut")){
                    animatorSet.setInterpolator(new DecelerateInterpolator());
                }else if(attributes.get("TimeFunction").toString().equals("EaseInEaseOut")){
                    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                }
            }else {
                animatorSet.setInterpolator(new LinearInterpolator());
            }

            if (skipAnimation) {
                animatorSet.setStartDelay(0);
            } else {
                // Delay is in seconds like Duration, so 0.5 waits 500 ms before the set runs.
                animatorSet.setStartDelay((long) (Double.parseDouble(attributes.get("Delay").toString()) * 1000));
            }

            // Chaining uses the values captured for this call: the next index if one remains,
            // otherwise index 0 again with repeat lowered by one while it is above 1, or unchanged
            // when it is -1. So repeat 3 plays the array three times, and 0 or 1 plays it once.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    String functionName = "animatorSet.onAnimationEnd";
                    // After stop() the chain ends here and only the shared playing flag is
                    // cleared.
                    if(stopTAG){
                        setisPlayingstatus();
                    }else {
                        DebugMessage.informationLog(DEV, functionName, "onAnimationEnd " + ((WhiteBoardObjectBase) animationObject).animationable());
                        // If the object no longer reports animationable(), the chain stops early
                        // and the object is told to stop animating.
                        if (((WhiteBoardObjectBase) animationObject).animationable()) {
                            if (playingAnimationNumber + 1 < animationArray.size()) {
                                animation((WhiteBoardObjectBase)animationObject, animationArray, repeat, playingAnimationNumber + 1, originalParentSize, animationObjectOriginalLocation, skipAnimation, playLocation, mainAnimationSet);
                            } else {
                                if (repeat > 1) {
                                    animation((WhiteBoardObjectBase)animationObject, animationArray, repeat - 1, 0, originalParentSize, animationObjectOriginalLocation, skipAnimation, playLocation, mainAnimationSet);
                                } else if (repeat == -1) {
                                    animation((WhiteBoardObjectBase)animationObject, animationArray, repeat, 0, originalParentSize, animationObjectOriginalLocation, skipAnimation, playLocation, mainAnimationSet);
                                } else {
                                    setisPlayingstatus();
                                    ((WhiteBoardObjectBase) animationObject).stopAnimating();
                                }
                            }
                        } else {
                            setisPlayingstatus();
                            ((WhiteBoardObjectBase) animationObject).stopAnimating();
                        }
                    }
                }
            });
            // End values are copied into the pre fields before start(), so the next step, started
            // from the end callback, animates from them.
            preAlpha = currentAlpha;
            preX = currentX;
            preY = currentY;
            preScaleX = currentScaleX;
            preScaleY = currentScaleY;
            preRotate = currentRotate;
            preW = currentW;
            preH = currentH;

            animatorSet.start();
        }
    }


    /**
     * Returns the rotation unchanged.
     */
    public float resignRotate(float rotate) {
        return rotate;
    }

    /**
     * Marks the shared AnimationSet as no longer playing; when no set was given, nothing happens.
     */
    private void setisPlayingstatus(){
        if(mainAnimationSet !=null){
            mainAnimationSet.isPlaying = false;
        }
    }
}
