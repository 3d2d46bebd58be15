/*
 * A FrameLayout-based whiteboard element whose behaviour comes entirely from a string-keyed
 * attribute map given to setAttributes. That map's AnimationSet entries name a trigger ("Tap",
 * "Blow", "Shake", "Group" or another state string). startAnimation and startGroupAnimation pick
 * the entry whose Sequence equals the set's PlaySequence and post it to handler after its
 * StartTime. The handler then calls playAnimation, which hands the steps to a fresh ViewAnimation.
 * Audio players are prepared at once and started later through the same handler. The map itself
 * holds playback state: PlaySequence and RepeatCount are rewritten in place by the start methods,
 * animationSetRepeatCountAdjust and resetAnimation, while animating blocks overlapping starts
 * until stopAnimating or stopAnimation clears it.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationList;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationSet;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.ViewAnimation;
import jalsanor.hamastars.ebook.utility.pathanimation.PathPoint;

public  class WhiteBoardObjectBase extends FrameLayout implements ReleaseAbleObject,WhiteboardObject{
	/**
	 * Passed into every ViewAnimation this object creates.
	 */
	public FrameLayout.LayoutParams parentParams;
	final String DEV="WhiteBoardObjectBase";
	/**
	 * Source of every lookup below; its AnimationSet entries are also mutated to track
	 * PlaySequence and RepeatCount.
	 */
	public HashMap<String, Object>attributes;
	public RelativeLayout.LayoutParams layoutParams;
	public Object additionalObject;
	/**
	 * Copied into bm by setAttributes and scaled into bm by startClipAnimation, so it must be set
	 * before the latter runs.
	 */
	public Bitmap backgroundBitmap;
	/**
	 * The player most recently created by playAudio; earlier ones live only in audioPlayerArray.
	 */
	public MediaPlayer mediaPlayer;
	/*Attributes*/
	public String identifier= "";
	/**
	 * Only ever assigned "Origin"; stopAnimating compares against it to decide whether to clear
	 * the view animation.
	 */
	public String completedState="";
	public Bitmap bm;
	/**
	 * Set once any animation is queued or played, cleared by stopAnimation; reported by
	 * animationable.
	 */
	public boolean animation;
	/**
	 * Players for the current step's audio; replaced wholesale on each playAnimationAudio call and
	 * emptied by release.
	 */
	public ArrayList<Object>audioPlayerArray;

	/**
	 * Set by setAttributes when some AnimationSet entry starts on "Blow" (index version at least
	 * 1.4).
	 */
	public boolean needMicrophone;

	/**
	 * Set by setAttributes when some AnimationSet entry starts on "Shake" (index version at least
	 * 1.4).
	 */
	public boolean needSenser;
	/**
	 * Guard read by startAnimation and startGroupAnimation so a new trigger is ignored while a
	 * step is running.
	 */
	public boolean animating;
	/**
	 * Alpha from the "Alpha" attribute, or 1 when absent; ViewAnimation receives it as the
	 * starting opacity.
	 */
	public float animationStartAlpha;
	/**
	 * Read by stopAnimation's log line, so it must be assigned before stopAnimation is called.
	 */
	public FrameLayout.LayoutParams animationStartParams;
	/*Animation*/
	final public float sleepTime=20F;
	public double scaleW;
	public double  scaleH;
	public double scaleX;
	public double  scaleY;
	public float x;
	public float y;
	public float h;
	public float w;
	boolean needClip;
	public float duration;
	/**
	 * Per-step growth of w and h in startClipAnimation, already multiplied by the container scale
	 * ratio.
	 */
	public float gapx;
	public float gapy;
	/**
	 * The animator for the step currently playing; replaced on each play and stopped by
	 * stopAnimation.
	 */
	ViewAnimation viewAnimation;
	Context context;
	/**
	 * Self reference so clipHandler can invalidate this view from its anonymous subclass.
	 */
	WhiteBoardObjectBase whiteBoardObjectBase;
	public WhiteBoardObjectBase(Context context) {
		super(context);

		this.context=context;
		whiteBoardObjectBase=this;
	}
	@Override
	public String getIdentifier(){
		// Reads the map, not the identifier field; a missing "Identifier" key gives null and
		// toString throws.
		return attributes.get("Identifier").toString();
	}
	public String getName(){
		return attributes.get("Name").toString();
	}
	public int getLayer(){

		// Unlike getLayerIndex, there is no default here, so a missing "LayerIndex" throws.
		return Integer.valueOf(attributes.get("LayerIndex").toString());

	}
	/**
	 * Applies the "Alpha" attribute as view opacity, e.g. "0.5" gives alpha 0.5 and a logged
	 * alphaInt of 127 (127.5 truncated).
	 */
	public void initailAlpha(){
		final String functionName="initailAlpha";
		if (attributes.containsKey("Alpha")) {
			float alpha = Float.parseFloat(attributes.get("Alpha").toString());
			int alphaInt=(int)(alpha*255);
			DebugMessage.informationLog(DEV, functionName, "alphaInt=" + alphaInt + "   alpha=" + alpha);
			animationStartAlpha = alpha;
			if (Config.osVersion > 10) {

				// A zero-duration animator from 0 to the target sets the alpha property
				// immediately.
				ObjectAnimator alpahAni = ObjectAnimator.ofFloat(this, "alpha", 0, animationStartAlpha);
				alpahAni.setDuration(0);
				alpahAni.start();
			} else {
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, animationStartAlpha);
				// Fill-after keeps the final opacity once the legacy animation ends, since it does
				// not change the view property itself.
				alphaAnimation.setFillAfter(true);
				setAnimation(alphaAnimation);
				alphaAnimation.start();
			}
		}else {
			animationStartAlpha=1;
		}
	}
	/**
	 * Replaces the attribute map and resets flags, audio list and alpha before scanning triggers,
	 * so it must run before any start method.
	 */
	public void setAttributes(HashMap<String, Object> v){
		attributes=v;
		boolean haveTapAnimation=false;
		animation=false;
		animating=false;
		audioPlayerArray=null;
		bm=backgroundBitmap;
		initailAlpha();


		needMicrophone=false;
		needSenser=false;
		// Each scan stops at the first match; "Blow" and "Shake" are compared to the raw map
		// value, while "Tap" below uses toString.
		if (Float.parseFloat(Config.indexXmlVersion)>=1.4f) {
			ArrayList<Object> animationSetArray = null;

			if (attributes.containsKey("AnimationSet")) {
				animationSetArray = (ArrayList<Object>) attributes.get("AnimationSet");
			}
			if (animationSetArray != null) {
				for (int i = 0; i < animationSetArray.size(); i++) {
					HashMap<String, Object> dic = (HashMap<String, Object>) animationSetArray.get(i);
					if (dic.containsKey("Start")) {
						if (dic.get("Start").equals("Blow")) {
							needMicrophone = true;
							break;
						}
					}
				}
				for (int i = 0; i < animationSetArray.size(); i++) {
					HashMap<String, Object> dic = (HashMap<String, Object>) animationSetArray.get(i);
					if (dic.containsKey("Start")) {
						if (dic.get("Start").equals("Shake")) {
							needSenser = true;
							break;
						}
					}
				}

			}
		}
		// The tap scan runs for every index version, unlike the microphone and sensor scans.
		if (attributes.containsKey("AnimationSet")) {
			ArrayList<Object> animationSetArray = (ArrayList<Object>) attributes.get("AnimationSet");
			if (animationSetArray != null) {
				for (int i = 0; i < animationSetArray.size(); i++) {
					HashMap<String, Object> dic = (HashMap<String, Object>) animationSetArray.get(i);
					if (dic.containsKey("Start")) {
						if (dic.get("Start").toString().equals("Tap")) {

							haveTapAnimation = true;
							break;

						}

					}

				}
			}
		}
		if(haveTapAnimation){

			// Registers animationTap so a click calls startAnimation("Tap").
			this.setOnClickListener(animationTap);
		}
	}
	/**
	 * Plays a whole AnimationList, with an absent "Repeat" passed to ViewAnimation as 0 and
	 * playLocation and animationSet forwarded.
	 */
	public void playAnimationWithAnimationList(AnimationList animationList, Point playLocation, AnimationSet animationSet){
		ArrayList<Object>array=animationList.animationArray;
		// "Origin" clears any current view animation and is remembered so stopAnimating clears
		// again when the run ends.
		if (animationList.attributes.containsKey("CompletedState")){
			if (animationList.attributes.get("CompletedState").toString().equals("Origin")){

				this.clearAnimation();
				this.completedState=animationList.attributes.get("CompletedState").toString();
			}
		}
		animating=true;
		animation=true;
		/*Construct Size Info*/
		int[]size={(int)Double.parseDouble(attributes.get("InitialTargetSize.Width").toString()),(int)Double.parseDouble(attributes.get("InitialTargetSize.Height").toString())};
		int[]location={(int)Double.parseDouble(attributes.get("BoundaryPoint.Bounds.Location.X").toString()),(int)Double.parseDouble(attributes.get("BoundaryPoint.Bounds.Location.Y").toString())};



		// A new ViewAnimation is built each call; the previous reference is replaced without being
		// stopped here.
		viewAnimation= new ViewAnimation(context,parentParams,animationStartAlpha);
		if (animationList.attributes.containsKey("Repeat")){

			viewAnimation.animation(this, array, Integer.valueOf(animationList.attributes.get("Repeat").toString()), 0, size, location,false,playLocation,animationSet);
		}else{

			viewAnimation.animation(this, array, 0, 0, size, location,false,playLocation,animationSet);
		}

	}
	/**
	 * Jumps straight to the end state: stops what is running, then plays only the list's last step
	 * with the true flag and no location or set.
	 */
	public void playAnimationWithAnimationListImmediateToFinal(AnimationList animationList){
		final String functionName="playAnimationWithAnimationListImmediateToFinal";
		DebugMessage.functionLog(DEV,functionName);
		if(viewAnimation!=null){
			viewAnimation.stop();
		}
		if(getAnimation()!=null){

			getAnimation().cancel();
		}
		ArrayList<Object>array=new ArrayList<>();
		// For a list of three steps this keeps index 2; an empty animationArray makes get(-1)
		// throw.
		array.add(animationList.animationArray.get(animationList.animationArray.size()-1));

		if (animationList.attributes.containsKey("CompletedState")){
			if (animationList.attributes.get("CompletedState").toString().equals("Origin")){

				this.clearAnimation();
				this.completedState=animationList.attributes.get("CompletedState").toString();
			}
		}
		animating=true;
		animation=true;
		/*Construct Size Info*/
		int[]size={(int)Double.parseDouble(attributes.get("InitialTargetSize.Width").toString()),(int)Double.parseDouble(attributes.get("InitialTargetSize.Height").toString())};
		int[]location={(int)Double.parseDouble(attributes.get("BoundaryPoint.Bounds.Location.X").toString()),(int)Double.parseDouble(attributes.get("BoundaryPoint.Bounds.Location.Y").toString())};



		viewAnimation= new ViewAnimation(context,parentParams,animationStartAlpha);
		if (animationList.attributes.containsKey("Repeat")){

			viewAnimation.animation(this, array, Integer.valueOf(animationList.attributes.get("Repeat").toString()), 0, size, location,true,null,null);
		}else{

			viewAnimation.animation(this, array, 0, 0, size, location,true,null,null);
		}

	}

	public boolean animationable() {
		return animation;
	}

	/**
	 * Ends a run without undoing transforms; only "Origin" state clears the view animation, and
	 * animating is released for the next trigger.
	 */
	public void stopAnimating(){
		final String functionName="stopAnimating";
		DebugMessage.functionLog(DEV, functionName);
		if(completedState.equals("Origin")){
			DebugMessage.informationLog(DEV,functionName,"stopAnimating completedState, to Origin!");
			this.clearAnimation();

		}
		animating=false;
		DebugMessage.informationLog(DEV,functionName,"animating = false");
	}
	/**
	 * Full reset: cancels queued work, rewinds sequences, snaps the view back to its untransformed
	 * state and stops the latest audio player.
	 */
	public  void stopAnimation(){
		final String functionName="stopAnimation";
		DebugMessage.informationLog(DEV, functionName, identifier + " stopAnimation " + animationStartParams.leftMargin + "," + animationStartParams.topMargin);


		animation = false;
		animating = false;
		// Runs when an AnimationSet exists or the index version is at least 1.6 (written as not
		// less than 1.6).
		if (attributes.containsKey("AnimationSet")||!(Float.parseFloat(Config.indexXmlVersion)<1.6f)) {

			if (viewAnimation != null) {
				viewAnimation.stop();
			}
			// Drops pending delayed messages of both kinds, queued audio starts (1) and queued
			// animation steps (2).
			handler.removeCallbacksAndMessages(null);
			// Rewinds every set's PlaySequence so the next trigger starts again from sequence 0.
			resetAnimation();

			if (this.getAnimation() != null) {
				this.getAnimation().cancel();
			}
			this.clearAnimation();
			// Zero-duration animators reset translation to 0, scale to 1 and rotation to 0 in one
			// AnimatorSet.
			if (Config.osVersion > 10) {

				ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, 0);
				ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, 0);
				ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 0, 1);
				ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 0, 1);
				ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 0);
				translationXAnimator.setDuration(0);
				translationYAnimator.setDuration(0);
				scaleXAnimator.setDuration(0);
				scaleYAnimator.setDuration(0);
				rotationAnimator.setDuration(0);
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(translationXAnimator, translationYAnimator, scaleXAnimator, scaleYAnimator, rotationAnimator);
				animatorSet.start();
			}
			// Reapplies the configured opacity after the view animations were cleared.
			this.initailAlpha();

			// Only the most recent player is handled here; the rest in audioPlayerArray are
			// released by playAnimationAudio or release.
			if (mediaPlayer != null) {


				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			requestLayout();
			// getParent() is dereferenced, so the view must still be attached.
			getParent().requestLayout();
		}
	}

	/**
	 * Rewinds playback state stored in the map: PlaySequence back to "0" and RepeatCount refilled
	 * from Repeat; a null map or missing set is a no-op.
	 */
	public void resetAnimation(){
		ArrayList<Object> animationSetArray = null;
		if(attributes!=null) {

			if (attributes.containsKey("AnimationSet")) {
				animationSetArray = (ArrayList<Object>) attributes.get("AnimationSet");
			}
		}
		if(animationSetArray!=null) {
			for (int c = 0; c < animationSetArray.size(); c++) {
				HashMap<String, Object> dictionary = (HashMap<String, Object>) animationSetArray.get(c);
				dictionary.put("PlaySequence", "0");
				if(dictionary.containsKey("Repeat")){
					dictionary.put("RepeatCount",dictionary.get("Repeat").toString());
				}
			}
		}
	}
	/**
	 * Looks up the first AnimationSet entry whose Start equals state, then queues that entry's
	 * AnimationList whose Sequence equals PlaySequence; PlaySequence defaults to 0 when absent.
	 */
	public  void startAnimation(String state){
		final String functionName="startAnimation";
		DebugMessage.informationLog(DEV,functionName,"startAnimation state="+state);
		if(!animating) {

			if (Float.parseFloat(Config.indexXmlVersion) >= 1.4f) {
				ArrayList<Object> animationSetArray = null;
				Log.d(DEV,"id="+attributes.get("Identifier").toString());
				attributes.get("Identifier").toString();

				if (attributes.containsKey("AnimationSet")) {
					animationSetArray = (ArrayList<Object>) attributes.get("AnimationSet");
				}
				if (animationSetArray != null) {
					for (int c = 0; c < animationSetArray.size(); c++) {

						HashMap<String, Object> dictionary = (HashMap<String, Object>) animationSetArray.get(c);

						DebugMessage.informationLog(DEV, functionName, "Start=" + String.valueOf(dictionary.get("Start")));
						if (dictionary.containsKey("Start")) {

							if (dictionary.get("Start").toString().equals(state)) {

								int playSequence = 0;
								if (dictionary.containsKey("PlaySequence")) {
									playSequence   = Integer.valueOf(dictionary.get("PlaySequence").toString());
								}
								ArrayList<Object> array = (ArrayList<Object>) dictionary.get("AnimationListArray");

								// When no Sequence matches, nothing is queued and the flags stay
								// false, but PlaySequence still advances below.
								for (int i = 0; i < array.size(); i++) {
									HashMap<String, Object> aniDic = (HashMap<String, Object>) array.get(i);

									DebugMessage.informationLog(DEV, functionName, aniDic.get("Sequence").toString() + "  " + playSequence);
									if (Integer.valueOf(aniDic.get("Sequence").toString()) == playSequence) {

										Message msg = new Message();
										msg.what = 2;
										msg.obj = aniDic;

										// StartTime is in seconds, e.g. "1.5" posts the step 1500
										// ms later; handler case 2 then calls playAnimation.
										handler.sendMessageDelayed(msg, (long) (Double.parseDouble(aniDic.get("StartTime").toString()) * 1000));
										if (aniDic.containsKey("AnimationAudioArray")) {
											ArrayList<Object> audioArray = (ArrayList<Object>) aniDic.get("AnimationAudioArray");
											// Audio is scheduled now, each clip after its own
											// "Time" offset rather than the step's StartTime.
											playAnimationAudio(audioArray);
										}
										animation = true;
										animating = true;
										break;
									}
								}
								// E.g. PlaySequence 0 plays the Sequence 0 list and stores 1 (as
								// an Integer; readers use toString, so both forms work).
								playSequence++;
								dictionary.put("PlaySequence", playSequence);
								animationSetRepeatCountAdjust(dictionary);

								break;
							}
						}


					}
				} else {
					// Without a set, or below version 1.4, only the current layout size is
					// captured; layoutParams must be non-null.
					w = layoutParams.width;
					h = layoutParams.height;
					DebugMessage.errorLog(DEV, functionName, "animationSetArray is null");
				}
			} else {
				w = layoutParams.width;
				h = layoutParams.height;
				DebugMessage.informationLog(DEV, functionName, "Float.parseFloat(Config.indexXmlVersion)=" + Float.parseFloat(Config.indexXmlVersion));
			}
		}else{
			DebugMessage.informationLog(DEV,functionName,"animating == true");
		}
	}
	/**
	 * Same sequencing as startAnimation, but matches entries whose Start is "Group" and whose
	 * Identifier equals groupIdentifier.
	 */
	public  void startGroupAnimation(String groupIdentifier){
		final String functionName="startGroupAnimation";
		DebugMessage.functionLog(DEV,functionName);
		if(!animating) {
			DebugMessage.informationLog(DEV,functionName,"animating == false");
			if (Float.parseFloat(Config.indexXmlVersion) >= 1.4f) {
				ArrayList<Object> animationSetArray = null;


				DebugMessage.informationLog(DEV,functionName,"id="+attributes.get("Identifier").toString());
				if (attributes.containsKey("AnimationSet")) {
					animationSetArray = (ArrayList<Object>) attributes.get("AnimationSet");
				}
				if (animationSetArray != null) {
					DebugMessage.informationLog(DEV,functionName,"animationSetArray!=null   size="+animationSetArray.size());
					for (int c = 0; c < animationSetArray.size(); c++) {

						HashMap<String, Object> dictionary = (HashMap<String, Object>) animationSetArray.get(c);
						DebugMessage.informationLog(DEV, functionName, "size=" + animationSetArray.size() + "   " + String.valueOf(dictionary.get("Identifier")) + " compare: " + groupIdentifier + "   Start=>" + String.valueOf(dictionary.get("Start")));
						if (dictionary.containsKey("Start")) {
							if (dictionary.get("Start").toString().equals("Group") && dictionary.get("Identifier").toString().equals(groupIdentifier)) {

								// No default here: the entry must already hold PlaySequence, for
								// instance from resetAnimation, or toString throws.
								int playSequence   = Integer.valueOf(dictionary.get("PlaySequence").toString());
								ArrayList<Object> array = (ArrayList<Object>) dictionary.get("AnimationListArray");

								DebugMessage.informationLog(DEV,functionName, "startGroupAnimation groupID=" + groupIdentifier + "   Identifier=" + identifier);
								for (int i = 0; i < array.size(); i++) {
									HashMap<String, Object> aniDic = (HashMap<String, Object>) array.get(i);
									if (Integer.valueOf(aniDic.get("Sequence").toString()) == playSequence) {
										DebugMessage.informationLog(DEV,functionName,"play "+i+"   playSequence="+playSequence);

										Message msg = new Message();
										msg.what = 2;
										msg.obj = aniDic;

										handler.sendMessageDelayed(msg, (long) (Double.parseDouble(aniDic.get("StartTime").toString()) * 1000));
										if (aniDic.containsKey("AnimationAudioArray")) {
											ArrayList<Object> audioArray = (ArrayList<Object>) aniDic.get("AnimationAudioArray");
											playAnimationAudio(audioArray);
										}
										animation = true;
										animating = true;
										break;
									}
								}
								playSequence++;
								dictionary.put("PlaySequence", playSequence);
								animationSetRepeatCountAdjust(dictionary);


								break;
							}
						}


					}
				}
			}
		}else{
			DebugMessage.informationLog(DEV,functionName,"animating == true");
		}
	}
	/**
	 * Wraps PlaySequence after the last sequence. E.g. Sequences 0, 1 and 2 give maxSequence 2;
	 * after playing 2 PlaySequence is 3. With RepeatCount "3" it rewinds to 0 and stores "2"; with
	 * "1" or less it rewinds without decrementing.
	 */
	public void animationSetRepeatCountAdjust(HashMap<String, Object> v){
		final String functionName="animationSetRepeatCountAdjust";
		DebugMessage.functionLog(DEV,functionName);
		if (v.get("Repeat")!=null) {
			int playSequence   = Integer.valueOf(v.get("PlaySequence").toString());

			int maxSequence=0;
			ArrayList<Object> AnimationListArray = (ArrayList<Object>) v.get("AnimationListArray");
			for (int i = 0; i < AnimationListArray.size(); i++) {
				HashMap<String, Object> aniDic = (HashMap<String, Object>) AnimationListArray.get(i);
				if (Integer.valueOf(aniDic.get("Sequence").toString())>maxSequence) {
					maxSequence=Integer.valueOf(aniDic.get("Sequence").toString());
				}
			}
			DebugMessage.informationLog(DEV,functionName,"playSequence="+playSequence+"  maxSequence="+maxSequence);
			if (playSequence>maxSequence) {
				if(v.containsKey("RepeatCount")){
					int repeatCount= Integer.valueOf(v.get("RepeatCount").toString());
					DebugMessage.informationLog(DEV,functionName,"repeatCount="+repeatCount);
					if (!(repeatCount>1)) {
						v.put("PlaySequence", "0");
					} else {
						v.put("PlaySequence", "0");
						v.put("RepeatCount", String.valueOf(repeatCount - 1));
					}
				}else{

					// Without RepeatCount, only a single-sequence list (max 0) rewinds; otherwise
					// PlaySequence stays past the last Sequence and later triggers match nothing.
					if(maxSequence==0){

						v.put("PlaySequence", "0");
					}

				}


			}

		}else{

			// Without Repeat, every trigger rewinds, so the next one replays sequence 0.
			v.put("PlaySequence", "0");
		}

	}

	/**
	 * Runs on the handler thread for message 2; unlike playAnimationWithAnimationList, "Repeat"
	 * must be present in dic or toString throws.
	 */
	private  void playAnimation(HashMap<String, Object> dic){
		final String functionName="playAnimation";
		DebugMessage.informationLog(DEV,functionName,"playAnimation dic="+dic.toString());
		if(Float.parseFloat(Config.indexXmlVersion)>=1.4f) {
			ArrayList<Object> array = (ArrayList<Object>) dic.get("AnimationArray");

			if (dic.containsKey("CompletedState")){
				if (dic.get("CompletedState").toString().equals("Origin")){

					this.completedState=dic.get("CompletedState").toString();
				}
			}
			viewAnimation = new ViewAnimation(context,parentParams,animationStartAlpha);

			int[] size = {(int) Double.parseDouble(attributes.get("InitialTargetSize.Width").toString()), (int) Double.parseDouble(attributes.get("InitialTargetSize.Height").toString())};
			int[] location = {(int) Double.parseDouble(attributes.get("BoundaryPoint.Bounds.Location.X").toString()), (int) Double.parseDouble(attributes.get("BoundaryPoint.Bounds.Location.Y").toString())};
			viewAnimation.animation(this, array, Integer.valueOf(dic.get("Repeat").toString()), 0, size, location, false, null, null);
		}else{
			w = layoutParams.width;
			h = layoutParams.height;

		}
	}

	/**
	 * Stops and releases the previous step's players, then schedules each clip; Volume is a
	 * percentage, e.g. "80" becomes 0.8f.
	 */
	private  void playAnimationAudio(ArrayList<Object> array){
		final String functionName="playAnimationAudio";
		if (audioPlayerArray!=null) {
			for (int i = 0; i < audioPlayerArray.size(); i++) {
				MediaPlayer audioPlayer = (MediaPlayer) audioPlayerArray.get(i);
				try {
					audioPlayer.stop();
					audioPlayer.release();
				} catch (Exception ex) {
					DebugMessage.errorLog(DEV, functionName, "Exception = " + ex.toString());
				}
			}
			audioPlayerArray.clear();
			audioPlayerArray=null;
		}

		audioPlayerArray=new ArrayList<Object>();

		for(int i=0;i<array.size();i++)
		{
			HashMap<String, Object> dic=(HashMap<String, Object>) array.get(i);


			float vol=Float.parseFloat(dic.get("Volume").toString())/100;
			playAudio(dic.get("FileName").toString(), Float.parseFloat(dic.get("Time").toString()), vol);
		}
	}

	/**
	 * Prepares a player synchronously and posts message 1 so the handler starts it after time
	 * seconds, e.g. 0.25 gives 250 ms.
	 */
	private  void playAudio(String filename,float time,float vol){
		final String functionName="playAudio";

		{
			mediaPlayer = new MediaPlayer();
			String filePath=Main.loader.LoadMedia(filename);
			try{
				// A single-book build without expansion files reads from the asset tree; otherwise
				// the path from Main.loader is used.
				if (Config.resourceIsSingleBook&&! Config.apkExpansionFilesEnable) {
					AssetFileDescriptor afd=	Config.assetManager.openFd(Config.singleBookRootPath + "Resource/" + filename);
					mediaPlayer.reset();
					try {
						mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					} finally {
						// The descriptor is closed whether or not setDataSource throws.
						afd.close();
					}

				}else {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(filePath);
				}
				//设置一下音量,注意是原始的大小
				mediaPlayer.setVolume(vol, vol);
				mediaPlayer.prepare();
				Message msg = new Message();
				msg.what=1;
				msg.obj=mediaPlayer;

				handler.sendMessageDelayed(msg, (long) (time*1000));

				audioPlayerArray.add(mediaPlayer);

			}catch(IOException ex){
				DebugMessage.errorLog(DEV, functionName, "IOException = " + ex.toString());
				// A player that failed to load is released and never added to audioPlayerArray.
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	public void setWidthHeight(float w,float h){
		this.w = w;
		this.h = h;
	}
	/**
	 * Installed by setAttributes only when some set starts on "Tap".
	 */
	private View.OnClickListener animationTap = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startAnimation("Tap");
		}
	};
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * constructed this view. 1 starts a prepared MediaPlayer; 2 plays an AnimationList map.
	 */
	private  Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			final String functionName="handler";
			switch(msg.what)
			{
				case 1:
				{

					try {
						((MediaPlayer) msg.obj).start();
					} catch (Exception ex) {
						DebugMessage.errorLog(DEV, functionName, "Exception = " + ex.toString());
					}

					break;
				}
				case 2:

					playAnimation((HashMap<String, Object>)msg.obj);



					break;

			}
		}
	};
	/**
	 * A worker thread grows w by gapx and h by gapy every sleepTime ms until both reach postw and
	 * posth, asking clipHandler to redraw after each step.
	 */
	public void startClipAnimation(float prew,float preh,float postw,float posth,float duration,float gappx,float gappy,Bitmap bm) {
		final String functionName="startClipAnimation";
		w=prew;
		h=preh;
		this.duration=duration;
		// Gaps are scaled to screen size, e.g. gappx 2 with ratio 1.5 gives 3 px per step.
		this.gapx=(float)(gappx* Main.controller.motherBoardContainer.getScaleRatio());
		this.gapy=(float)(gappy* Main.controller.motherBoardContainer.getScaleRatio());
		// Needs backgroundBitmap and layoutParams set; the bitmap is rescaled to the current
		// layout size.
		this.bm=Bitmap.createScaledBitmap(backgroundBitmap, layoutParams.width, layoutParams.height, true);
		needClip=true;
		DebugMessage.informationLog(DEV, functionName, "startClipAnimation gap=" + gapx + "  postw=" + postw);
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {

					try {
						Thread.sleep((long) sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Overshoot is kept: prew 0, postw 100 and gapx 3 reach 102 after 34 steps
					// (about 700 ms), and only the next check exits.
					if ((w < postw||h < posth)) {
						if (h < posth) {
							h += gapy;

						}
						if (w<postw){
							w+=gapx;

						}


					} else {

						break;

					}
					clipHandler.sendEmptyMessage(1);

				}
			}


		}).start();
	}
	public boolean isAnimating() {
		return animating;
	}


	/**
	 * Carries redraw requests from the clip thread back to the thread that owns this view.
	 */
	Handler clipHandler=new Handler(){


		@Override
		public void handleMessage(Message msg) {


			whiteBoardObjectBase.invalidate();

		}

	};
	/**
	 * Stops then releases every tracked player; a failing stop is logged and release still runs.
	 * mediaPlayer is cleared only when the list existed.
	 */
	@Override
	public void release() {
		if (audioPlayerArray!=null){
			for (int i = 0; i < audioPlayerArray.size(); i++) {
				MediaPlayer audioPlayer = (MediaPlayer) audioPlayerArray.get(i);
				try {
					audioPlayer.stop();
				} catch (Exception ex) {
					DebugMessage.errorLog(DEV, "release", "Exception = " + ex.toString());
				}
				audioPlayer.release();
			}
			audioPlayerArray.clear();
			audioPlayerArray=null;
			mediaPlayer = null;
		}

	}
	/**
	 * Moves the view by translation only, leaving its layout params untouched.
	 */
	public void setPath(PathPoint newLoc) {
		setTranslationX(newLoc.mX);
		setTranslationY(newLoc.mY);
	}

	@Override
	public int getLayerIndex() {
		// Returns 0 when no "LayerIndex" key exists.
		if( attributes.containsKey("LayerIndex"))
			return Integer.parseInt( attributes.get("LayerIndex").toString());
		else
			return 0;
	}
}
