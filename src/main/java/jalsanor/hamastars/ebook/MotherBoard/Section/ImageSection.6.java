package jalsanor.hamastars.ebook.MotherBoard.Section;
import android.graphics.Point;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import jalsanor.hamastars.ebook.Interface.AnimationObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationGroup;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationList;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationSet;
import jalsanor.hamastars.ebook.WhiteBoardObject.ErasingPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.FlashObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.MaskObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.TextViewObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.WhiteBoardObject.WhiteBoardObjectBase;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class ImageSection extends Section {
    String DEV = "ImageSection";
    public int page;
    public ArrayList<Object> whiteBoardObjectList;
    public List<VideoObjectInterface> VideoObjectListV2;
    public List<PictureObject> PictureObjectList;
    public List<FlashObject> FlashObjectList;
    public List<TextViewObject> TextViewObjectList;

    public AnimationGroup animationGroup = null;
    AnimationSet preAnimationSet = null;



    /**
     * Only the first eligible "Auto" set is handled per call, because every path that reaches
     * scheduling ends in a break. A set with sequence -1 plays whatever the played sequence is. A
     * set with sequence 0 or more plays only when it equals _animationPlayedSequence, so sets
     * advance one step per call.
     */
    public void autoPlayAnimation() {
        if (!Config.enableAnimation)
            return;

        Log.i(DEV, page + " autoPlayAnimation");
        if (animationGroup != null) {
            if (animationGroup.animationSetArray == null)
                return;
            Log.i(DEV, page + " animationGroup.animationSetArray size = " + animationGroup.animationSetArray.size());
            for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {
                AnimationSet animationSet = animationGroup.animationSetArray.get(i);

                Log.i(DEV, page + " " + animationSet.getStartType() + ", " + animationSet.getSequence() + " " + animationGroup._animationPlayedSequence);

                if (!animationSet.getStartType().equals("Auto"))
                    continue;

                if (animationSet.getSequence() == -1 ||
                        (animationSet.getSequence() >= 0 && animationSet.getSequence() == animationGroup._animationPlayedSequence)) {

                    Log.i(DEV, page + " isAnimating=" + animationGroup.isAnimating());
                    //等待動畫播放
                    if (animationGroup.isAnimating()) {     //動畫播放中
                        // If the running animation must finish first, the scan stops without
                        // scheduling anything and without advancing the sequence. The same set is
                        // then found again on a later call.
                        if (animationSet.waitAllComplete()) {   //必須等所有動畫播放完成
                            break;
                        }
                    }

                    Log.i(DEV, page + " start PlayAnimation");
                    // This is recorded before scheduling so groupPlayAnimation can later jump this
                    // set's objects to their final state.
                    preAnimationSet = animationSet;
                    // repeat -1 means unlimited and is never decremented. A positive repeat is
                    // counted down once per scheduling. At 0 nothing is scheduled, but a numbered
                    // sequence still advances below.
                    if (animationSet.repeat - 1 >= 0 || animationSet.repeat == -1) {
                        Message mess = new Message();
                        mess.what = 1;
                        mess.obj = animationSet;
                        // getStartTime() is in seconds. For example, 1.5 becomes a 1500 ms delay,
                        // and any fraction of a millisecond is truncated by the cast.
                        animationHandler.sendMessageDelayed(mess, (long) (animationSet.getStartTime() * 1000));
                        if (animationSet.repeat > 0)
                            animationSet.repeat--;
                    }
                    if (animationSet.getSequence() != -1)
                        animationGroup._animationPlayedSequence++;

                    break;
                }

            }
        } else {
            // Entries that are not AnimationObject throw ClassCastException on the cast. That is
            // swallowed, so such entries are simply skipped.
            for (int i = 0; i < whiteBoardObjectList.size(); i++) {
                try {
                    ((AnimationObject) whiteBoardObjectList.get(i)).startAnimation("Auto");
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * The microphone is started at most once per call, for the first object that needs it. Entries
     * that are not WhiteBoardObjectBase are skipped through the swallowed cast exception.
     */
    public void autoStartMicrophone() {
        for (int i = 0; i < whiteBoardObjectList.size(); i++) {
            try {
                WhiteBoardObjectBase whiteBoardObject = (WhiteBoardObjectBase) whiteBoardObjectList.get(i);
                if (whiteBoardObject.needMicrophone) {
                    Main.controller.microphoneStart();
                    break;
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * The sensor is started at most once per call, for the first object that needs it.
     * Non-WhiteBoardObjectBase entries are skipped the same way.
     */
    public void autoStartSensor() {
        for (int i = 0; i < whiteBoardObjectList.size(); i++) {
            try {
                WhiteBoardObjectBase whiteBoardObject = (WhiteBoardObjectBase) whiteBoardObjectList.get(i);
                if (whiteBoardObject.needSenser) {
                    Main.controller.gravitySensorStart();
                    break;
                }
            } catch (Exception e) {

            }
        }
    }

    public boolean hasNextGroupAnimation(String groupID) {

        if (animationGroup != null) {

            for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {
                AnimationSet animationSet = animationGroup.animationSetArray.get(i);

                Log.i(DEV, page + " " + animationSet.getStartType() + ", " + animationSet.getSequence() + " " + animationGroup._animationPlayedSequence);

                // While any animation of the group is running, this returns true even for another
                // groupID. Unlike groupPlayAnimation, only the "Group" start type counts here, not
                // "Auto".
                if (animationGroup.isAnimating() ||
                        (animationSet.getStartType().equals("Group") &&
                                animationSet.getGroupIdentifier().equals(groupID) &&
                                ((animationSet.getSequence() == -1) ||
                                        ((animationSet.getSequence() >= 0) && (animationSet.getSequence() == animationGroup._animationPlayedSequence))))) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * playLocation must be non-null whenever a set gets scheduled, because its x and y are read
     * into the message.
     */
    public void groupPlayAnimation(String groupID, Point playLocation) {
        if (!Config.enableAnimation)
            return;


        Log.i(DEV, page + " groupPlayAnimation " + groupID);
        if (animationGroup != null) {
            for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {
                AnimationSet animationSet = animationGroup.animationSetArray.get(i);

                // A set is eligible when it starts on "Group" or "Auto", carries this groupID, and
                // has sequence -1 or the current played sequence.
                if (!(( animationSet.getStartType().equals("Group") || animationSet.getStartType().equals("Auto")) &&
                        animationSet.getGroupIdentifier().equals(groupID) &&
                        ( (animationSet.getSequence() == -1) ||
                                (animationSet.getSequence() >= 0 && animationSet.getSequence() == animationGroup._animationPlayedSequence)))) {
                    // 跳過動畫
                    if (Config.animationSkip) {
                        // With skipping on, every non-eligible set passed over repeats this jump
                        // of preAnimationSet's objects to their final state. The jump happens only
                        // while some object is still animating.
                        Log.e(DEV, "aaa  " + animationSet.getSequence() + " " + (animationGroup._animationPlayedSequence - 1));

                        AnimationObject animationObject = animationGroup.getAnimatingObject();

                        if (animationObject != null && preAnimationSet != null) {
                            for (int j = 0; j < preAnimationSet.animationListArray.size(); j++) {
                                AnimationList animationList = preAnimationSet.animationListArray.get(j);
                                String whiteboardObjectIdentifier = animationList.getWhiteboardObjectIdentifier();
                                Object obj = getObjectWithIdentifier(whiteboardObjectIdentifier);
                                if (obj != null) {
                                    if (obj instanceof WhiteBoardObjectBase) {
                                        Log.d(DEV, "playAnimationWithAnimationListImmediateToFinal");
                                        ((WhiteBoardObjectBase) obj).playAnimationWithAnimationListImmediateToFinal(animationList);
                                    }
                                }
                            }
                        }


                    }
                    continue;
                }



                //等待動畫播放
                if (animationGroup.isAnimating()) {     //動畫播放中
                    // Without animationSkip, a wait-all set that meets a running animation stops
                    // the scan unscheduled. With animationSkip, the previous set is forced to its
                    // end and this set is scheduled right away.
                    if (animationSet.waitAllComplete()) {   //必須等所有動畫播放完成
                        // 跳到動畫播放的最結尾
                        if (Config.animationSkip) {
                            AnimationObject animationObject = animationGroup.getAnimatingObject();
                            if (animationObject != null && preAnimationSet != null) {
                                for (int j = 0; j < preAnimationSet.animationListArray.size(); j++) {
                                    AnimationList animationList = preAnimationSet.animationListArray.get(j);
                                    String whiteboardObjectIdentifier = animationList.getWhiteboardObjectIdentifier();
                                    Object obj = getObjectWithIdentifier(whiteboardObjectIdentifier);
                                    if (obj != null) {
                                        if (obj instanceof WhiteBoardObjectBase) {
                                            ((WhiteBoardObjectBase) obj).playAnimationWithAnimationListImmediateToFinal(animationList);
                                        }
                                    }
                                }
                            }


                            preAnimationSet = animationSet;
                            if (animationSet.repeat - 1 >= 0 || animationSet.repeat == -1) {
                                Message mess = new Message();
                                mess.what = 1;
                                mess.obj = animationSet;
                                // arg1 and arg2 carry the tap position to the handler.
                                // autoPlayAnimation leaves them 0.
                                mess.arg1 = playLocation.x;
                                mess.arg2 = playLocation.y;
                                animationHandler.sendMessageDelayed(mess, (long) (animationSet.getStartTime() * 1000));
                                if (animationSet.repeat > 0)
                                    animationSet.repeat--;
                            }
                            if (animationSet.getSequence() != -1)
                                animationGroup._animationPlayedSequence++;
                        }


                        break;
                    }
                }

                // This is the normal path: nothing is running, or the set does not wait. The
                // repeat and sequence rules are the same as in autoPlayAnimation.
                Log.i(DEV, page + " animationSet.repeat=" + animationSet.repeat);
                preAnimationSet = animationSet;
                if (animationSet.repeat - 1 >= 0 || animationSet.repeat == -1) {
                    Message mess = new Message();
                    mess.what = 1;
                    mess.obj = animationSet;
                    mess.arg1 = playLocation.x;
                    mess.arg2 = playLocation.y;
                    animationHandler.sendMessageDelayed(mess, (long) (animationSet.getStartTime() * 1000));
                    if (animationSet.repeat > 0)
                        animationSet.repeat--;
                }
                if (animationSet.getSequence() != -1)
                    animationGroup._animationPlayedSequence++;

                break;

            }
        } else {
            for (int i = 0; i < whiteBoardObjectList.size(); i++) {
                try {
                    ((AnimationObject) whiteBoardObjectList.get(i)).startGroupAnimation(groupID);
                } catch (Exception e) {

                }
            }
        }
    }


    /**
     * animationGroup must be non-null when the set waits for all to complete, since its tracking
     * list is replaced here.
     */
    public void playAnimationWithAnimationSet(AnimationSet animationSet, boolean immediateToFinal, Point playLocation) {
        if (!Config.enableAnimation)
            return;


        //動畫播放同步
        if (animationSet.attributes.containsKey("Identifier"))
            sendScreenSyncMessagePlayAnimation(animationSet.attributes.get("Identifier").toString());

        if (animationSet.waitAllComplete()) {
            // A fresh list per wait-all set makes completion tracking cover only this set's
            // objects, not objects left from earlier sets.
            animationGroup.animationObjectArray = null;
            animationGroup.animationObjectArray = new ArrayList<>();   //創建正在播放動畫物件列表
        }

        for (int i = 0; i < animationSet.animationListArray.size(); i++) {
            AnimationList animationList = animationSet.animationListArray.get(i);

            String whiteboardObjectIdentifier = animationList.getWhiteboardObjectIdentifier();

            Object obj = getObjectWithIdentifier(whiteboardObjectIdentifier);
            if (obj != null) {
                if (obj instanceof WhiteBoardObjectBase) {
                    WhiteBoardObjectBase whiteboardObject = (WhiteBoardObjectBase) obj;
                    if (immediateToFinal) {
                        Log.d(DEV, "playAnimationWithAnimationListImmediateToFinal");
                        whiteboardObject.playAnimationWithAnimationListImmediateToFinal(animationList);
                    } else {
                        // The click position is passed on only for sets played from a click. Other
                        // sets get null.
                        if (animationSet.getPlayFromClick()) {
                            whiteboardObject.playAnimationWithAnimationList(animationList, playLocation, animationSet);

                        } else {
                            whiteboardObject.playAnimationWithAnimationList(animationList, null, animationSet);
                        }
                    }

                    if (animationSet.waitAllComplete()) {
                        // Only objects that were actually found are tracked. Identifiers that
                        // resolve to nothing are logged and left out, so they never hold up
                        // completion.
                        animationGroup.animationObjectArray.add(whiteboardObject);
                    }

                } else {
                    Log.e(DEV, "obj is exist, animation whiteboardObject " + animationList.getWhiteboardObjectIdentifier() + " not found");
                }
            } else {
                Log.e(DEV, "obj is null, animation whiteboardObject " + animationList.getWhiteboardObjectIdentifier() + " not found");
            }
        }

    }



    public void stopAnimation() {
        if (animationGroup != null) {
            // The group state is reset before the objects are stopped. Both branches then stop
            // every AnimationObject, and non-animation entries are skipped through the swallowed
            // exception.
            animationGroup.reset();
            for (int i = 0; i < whiteBoardObjectList.size(); i++) {
                try {
                    ((AnimationObject) whiteBoardObjectList.get(i)).stopAnimation();
                } catch (Exception e) {

                }
            }
        } else {
            for (int i = 0; i < whiteBoardObjectList.size(); i++) {
                try {
                    ((AnimationObject) whiteBoardObjectList.get(i)).stopAnimation();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * This returns the first WhiteBoardObjectBase whose identifier matches, so duplicate
     * identifiers resolve to the earliest entry. It returns null when nothing matches.
     */
    public Object getObjectWithIdentifier(String identifier) {
        for (int i = 0; i < whiteBoardObjectList.size(); i++) {
            if (!(whiteBoardObjectList.get(i) instanceof WhiteBoardObjectBase))
                continue;
            if (((WhiteBoardObjectBase) whiteBoardObjectList.get(i)).getIdentifier().equals(identifier))
                return whiteBoardObjectList.get(i);
        }

        return null;

    }


    @Override
    public List<RelativeLayout.LayoutParams> getVideoPosition() {
        // The result is null when there is no video list, not an empty list. Implementations other
        // than V2 and V3 add nothing, so positions may not line up index-for-index with
        // VideoObjectListV2.
        List<RelativeLayout.LayoutParams> VideoPositionList = null;
        if (VideoObjectListV2 != null) {
            VideoPositionList = new ArrayList<>();
            for (VideoObjectInterface videoObject : VideoObjectListV2) {
                if (videoObject instanceof VideoObjectV2) {
                    VideoPositionList.add((RelativeLayout.LayoutParams) ((VideoObjectV2) videoObject).getLayoutParams());
                } else if (videoObject instanceof VideoObjectV3) {
                    VideoPositionList.add((RelativeLayout.LayoutParams) ((VideoObjectV3) videoObject).getLayoutParams());
                }

            }
        }
        return VideoPositionList;
    }

    @Override
    public void stopMedia() {
        if (VideoObjectListV2 != null) {
            for (VideoObjectInterface videoObject : VideoObjectListV2) {
                videoObject.stopVideo();
            }
        }
        if (FlashObjectList != null) {
            for (FlashObject falshObject : FlashObjectList) {
                falshObject.stopVideo();
            }
        }
    }

    @Override
    public void releaseVideo() {
        if (VideoObjectListV2 != null) {
            for (VideoObjectInterface videoObject : VideoObjectListV2) {
                // While VideoReScale is on, no video is released here. releaseMedia releases them
                // unconditionally.
                if (!Config.VideoReScale) {
                    videoObject.release();
                }
            }
        }
    }

    @Override
    public void releaseMedia() {
        if (VideoObjectListV2 != null) {
            for (VideoObjectInterface videoObject : VideoObjectListV2) {
                videoObject.release();
            }
        }
        if (FlashObjectList != null) {
            for (FlashObject falshObject : FlashObjectList) {
                falshObject.release();
            }
        }
    }

    @Override
    public void releaseAdditionalObject() {
        // This scans the section's child views, not whiteBoardObjectList, so only
        // AdditionalFileObjects attached as children are released.
        for (int i = 0; i < this.getChildCount(); i++) {
            if (this.getChildAt(i) instanceof AdditionalFileObject) {
                Log.d(DEV, "release AdditionalFileObject 加在ImageSection的View");
                ((AdditionalFileObject) this.getChildAt(i)).release();
            }
        }
    }

    @Override
    public void reStoreObject() {
        for (int i = 0; i < this.getChildCount(); i++) {
            if (this.getChildAt(i) instanceof MaskObject) {
                ((MaskObject) this.getChildAt(i)).restore();
            } else if (this.getChildAt(i) instanceof ErasingPictureObject) {
                ((ErasingPictureObject) this.getChildAt(i)).restore();
            }
        }
    }


    @Override
    public void releasePictureObject() {
        if (PictureObjectList != null) {
            for (PictureObject picObj : PictureObjectList) {
                picObj.release();
            }
        }
    }

    public void releaseTextViewObject() {
        if (TextViewObjectList != null) {
            for (TextViewObject picObj : TextViewObjectList) {
                picObj.release();
            }
        }
    }


    public void sendScreenSyncMessagePlayAnimation(String identifier) {
        if (!Config.screenSynchronousEnable)
            return;
        // Only a sender, or an observable screen, broadcasts. Everything else returns silently.
        if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
                || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
            Main.controller.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessagePlayAnimation, identifier);
        } else {
            return;
        }
    }


    public void stopScreenShotTimer() {
        if (Main.controller.screenShotTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is nulled and a new Timer
            // is created for the next run. purge() drops the cancelled tasks from its queue.
            Main.controller.screenShotTimer.cancel();
            Main.controller.screenShotTimer.purge();
            Main.controller.screenShotTimer = null;
        }
    }

    public class screenShotTimerTask extends TimerTask {

        @Override
        public void run() {
            // This runs on the Timer's background thread. The real work is posted to the handler
            // so it runs on that handler's thread instead.
            screenShotTimerTaskHandler.sendEmptyMessage(0);
        }
    }


    public void sendSinglePageNote() {
        Log.d(DEV, "sendSinglePageNote");
        if (Config.screenSynchronousEnable) {
            if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
                    || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
                // The page note is broadcast under the same sender-or-observable rule as animation
                // sync.
                String test = Main.controller.getSinglePageNoteStringbyList(this.save(), page);
                Main.controller.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncPageNote, test);


                if (Main.controller.buttonController.screenshotImageButton != null) {
                    Log.d(DEV, "sendSinglePageNote screenShotState=" + Main.controller.getScreenShotState());
                    if (Main.controller.getScreenShotState() == GlobalSetting.ScreenShotState.Send) {
                        Log.d(DEV, "sendSinglePageNote Main.controller.screenShotState=" + Main.controller.getScreenShotState());
                        // The old timer is stopped first, so repeated calls keep a single
                        // screenshot timer running.
                        stopScreenShotTimer();
                        // This is a daemon timer. The first screenshot fires after 600 ms, then
                        // one every 10000 ms until stopScreenShotTimer.
                        Main.controller.screenShotTimer = new Timer(true);
                        Main.controller.screenShotTimer.schedule(new screenShotTimerTask(), 600, 10000);
                    }
                }


            }

        }

    }


    //#region 附檔, 簡介
    public boolean getAdditionalFileObjectState(String Identifier) {
        // This returns false when no AdditionalFileObject matches. An exception while comparing is
        // swallowed, and the scan moves on.
        boolean AdditionalFileObjectIsVisiable = false;
        for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
            if (this.whiteBoardObjectList.get(i) instanceof AdditionalFileObject) {
                AdditionalFileObject additionalFileObject = (AdditionalFileObject) whiteBoardObjectList.get(i);
                try {
                    if (Identifier.equals(additionalFileObject.Identifier)) {
                        AdditionalFileObjectIsVisiable = additionalFileObject.isOpening;
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }
        return AdditionalFileObjectIsVisiable;
    }

    public void openAdditionalFileObject(String Identifier) {
        // Identifier must be non-null, since equals is called on it before the loop. An empty
        // identifier does nothing.
        if (Identifier.equals("")) {
            return;
        }

        Log.d(DEV, DEV + ".openAdditionalFileObject Identifier = " + Identifier);
        for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
            if (this.whiteBoardObjectList.get(i) instanceof AdditionalFileObject) {
                AdditionalFileObject additionalFileObject = (AdditionalFileObject) this.whiteBoardObjectList.get(i);
                try {
                    // There is no break here, so every AdditionalFileObject sharing this
                    // identifier is opened. Ones already open are left alone, so repeated calls do
                    // not reopen them.
                    if (Identifier.equals(additionalFileObject.Identifier) && additionalFileObject.isOpening == false) {
                        additionalFileObject.openAdditionalFile(false);
                    }
                } catch (Exception e) {

                }
            }
        }

    }

    public void closeAdditionalFileObject(String Identifier) {
        if (Identifier.equals("")) {
            return;
        }

        Log.d(DEV, DEV + ".closeAdditionalFileObject Identifier = " + Identifier);
        for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
            if (this.whiteBoardObjectList.get(i) instanceof AdditionalFileObject) {
                AdditionalFileObject additionalFileObject = (AdditionalFileObject) this.whiteBoardObjectList.get(i);
                try {
                    // Every matching object that is currently open gets closed, and closed ones
                    // are untouched.
                    if (Identifier.equals(additionalFileObject.Identifier) && additionalFileObject.isOpening == true) {
                        additionalFileObject.closeAdditionalFile(false);
                    }
                } catch (Exception e) {

                }
            }
        }
    }


    public boolean getIntroductionObjectState(String Identifier) {
        boolean IntroductionObjectIsVisiable = false;
        // An empty identifier reports not visible without scanning.
        if (Identifier.equals("")) {
            return IntroductionObjectIsVisiable;
        }
        for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
            if (this.whiteBoardObjectList.get(i) instanceof IntroductionObject) {
                IntroductionObject introductionObject = (IntroductionObject) this.whiteBoardObjectList.get(i);
                try {
                    if (Identifier.equals(introductionObject.Identifier)) {
                        IntroductionObjectIsVisiable = introductionObject.visible;
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }
        return IntroductionObjectIsVisiable;
    }

    public void openIntroductionObject(String Identifier, boolean needSendBookSyncMsg) {
        if (Identifier.equals("")) {
            return;
        }
        for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
            if (this.whiteBoardObjectList.get(i) instanceof IntroductionObject) {
                IntroductionObject introductionObject = (IntroductionObject) this.whiteBoardObjectList.get(i);
                try {
                    if (Identifier.equals(introductionObject.Identifier)) {
                        // Only the first IntroductionObject with this identifier is opened, unlike
                        // additional files where all matches are opened. needSendBookSyncMsg is
                        // passed through unchanged.
                        introductionObject.openIntroductionViewVer3(needSendBookSyncMsg);
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }

    }

    public void closeIntroductionObject(String Identifier, boolean needSendBookSyncMsg) {
        if (Identifier.equals("")) {
            return;
        }
        for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
            if (this.whiteBoardObjectList.get(i) instanceof IntroductionObject) {
                IntroductionObject introductionObject = (IntroductionObject) this.whiteBoardObjectList.get(i);
                try {
                    if (Identifier.equals(introductionObject.Identifier)) {
                        // Only the first matching IntroductionObject is closed.
                        introductionObject.closeIntroductionViewVer3(needSendBookSyncMsg);
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }

    }


}
