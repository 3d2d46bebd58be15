package jalsanor.hamastars.ebook;
import android.content.Context;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import jalsanor.hamastars.ebook.EventFunction.MediaEventFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.Record.AuthenticationDialog;
import jalsanor.hamastars.ebook.Record.RecordOperation;
import jalsanor.hamastars.ebook.Text.RichTextFormatDecoder;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.RecordState;

public class Controller {

  String DEV = "Controller";
  public RecordOperation recordOperation;
  public PageTurnEffrect pageTurnEffrect;
  public List<GeneralProcedureSlice> ProcedureSliceList;
  public PlayMode playMode;
  public RecordState recordState;
  public AuthenticationDialog authenticationDialog;
  public PlayState playState;
  public int CurrentSlice = 0;
  public int CurrentSheet = 0;
  public int SheetLeftPageIndex;
  public int SheetRightPageIndex;
  public RecordState recordStateLeft;
  public RecordState recordStateRight;
  public String KeyName = "";

  public int totalOperationCount = 0;
  private Context activity;
  public MediaPlayController backgroundMusicController;
  public MediaPlayController mediaPlayController;
  public MediaEventFunction mediaEventFunction;
  public MediaPlayController additionMusicController;

  /**
   * In double-page modes the shared recordState turns demo if either visible page has record 0,
   * and turns on if either has a nonzero record. Missing pages are skipped. recordStateLeft and
   * recordStateRight are only set here, never reset. Other modes use the current slice, which must
   * not be null.
   */
  public void checkRecordState() {
    if (Config.doubleCanExam) {
      if (playMode == PlayMode.doublePage || playMode == PlayMode.doublePageExam) {
        if (recordState == RecordState.on) {
          if (getIndexProcedureSlice(SheetLeftPageIndex) != null) {
            if (getIndexProcedureSlice(SheetLeftPageIndex).getRecord() == 0) {
              recordStateLeft = RecordState.demo;
              recordState = RecordState.demo;
            }
          }

          if (getIndexProcedureSlice(SheetRightPageIndex) != null) {
            if (getIndexProcedureSlice(SheetRightPageIndex).getRecord() == 0) {
              recordStateRight = RecordState.demo;
              recordState = RecordState.demo;
            }
          }
        } else if (recordState == RecordState.demo) {
          if (getIndexProcedureSlice(SheetLeftPageIndex) != null) {
            if (getIndexProcedureSlice(SheetLeftPageIndex).getRecord() != 0) {
              recordStateLeft = RecordState.on;
              recordState = RecordState.on;
            }
          }

          if (getIndexProcedureSlice(SheetRightPageIndex) != null) {
            if (getIndexProcedureSlice(SheetRightPageIndex).getRecord() != 0) {
              recordStateRight = RecordState.on;
              recordState = RecordState.on;
            }
          }
        }
      } else if (recordState == RecordState.on) {
        if (currentProcedureSlice().getRecord() == 0) {
          Log.d(DEV, "current recordState demo");
          recordState = RecordState.demo;
        }
      } else if (recordState == RecordState.demo) {
        if (currentProcedureSlice().getRecord() != 0) {
          Log.d(DEV, "current recordState on");
          recordState = RecordState.on;
        }
      }
    } else {
      if (recordState == RecordState.on) {
        if (currentProcedureSlice().getRecord() == 0) {
          Log.d(DEV, "current recordState demo");
          recordState = RecordState.demo;
        }
      } else if (recordState == RecordState.demo) {
        if (currentProcedureSlice().getRecord() != 0) {
          Log.d(DEV, "current recordState on");
          recordState = RecordState.on;
        }
      }
    }

  }


  /**
   * Logs a page change as an operation record; the local KeyName shadows the field, so these
   * records always carry an empty key name.
   */
  public void recordPageChange() {
    RichTextFormatDecoder rtfDecoder =
        new RichTextFormatDecoder(currentProcedureSlice().getDescription());
    String OperationID = "not use";
    recordOperation.OperationID = OperationID;
    String StepID = String.valueOf(CurrentSlice);
    String StepName = rtfDecoder.getSentence();
    if (StepName == null) {
      StepName = "";
    }
    String KeyName = "";
    String InputAns = "";
    String Answer = "";
    String StepTime = "1";
    String LoginID = "";
    String RecordTime;

    Calendar now = Calendar.getInstance();
    // Twelve-hour clock with an AM/PM marker from Locale.TAIWAN, e.g. "2020/01/05 下午 03:04:05".
    SimpleDateFormat nowdate =
        new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss", Locale.TAIWAN);
    RecordTime = nowdate.format(now.getTime());

    String Keyword = "";

    // '&' must be escaped first, otherwise the entities made by later replacements would be
    // escaped again. Example: "a<b" becomes "a&lt;b"; with '&' done last it would become
    // "a&amp;lt;b".
    StepName =
        StepName.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
            .replaceAll("'", "&apos;").replaceAll("\"", "&quot;");

    recordOperation.setJalsaNorDic(Keyword, StepID, StepName, KeyName, InputAns, Answer, StepTime,
        LoginID, RecordTime, "C", totalOperationCount, null, null, null, null);

    // Each record gets the count before the increment, so the first record is numbered 0.
    totalOperationCount++;
  }

  public void setKeyName(String KeyName) {
    this.KeyName = KeyName;
  }

  public void recordOperation(String InputAns, String Answer) {
    RichTextFormatDecoder rtfDecoder =
        new RichTextFormatDecoder(currentProcedureSlice().getDescription());
    recordOperation.OperationID = "not use";
    String StepID = String.valueOf(CurrentSlice);
    String StepName = rtfDecoder.getSentence();
    if (StepName == null) {
      StepName = "";
    }
    String StepTime = "";
    String LoginID = "";
    String RecordTime;

    Calendar now = Calendar.getInstance();
    SimpleDateFormat nowdate =
        new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss", Locale.TAIWAN);
    RecordTime = nowdate.format(now.getTime());

    String recordCode = "";

    // Same escaping order as in recordPageChange: '&' first.
    StepName =
        StepName.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
            .replaceAll("'", "&apos;").replaceAll("\"", "&quot;");

    // uses the key name set through setKeyName
    recordOperation.setJalsaNorDic(recordCode, StepID, StepName, KeyName, InputAns, Answer,
        StepTime, LoginID, RecordTime, "C", totalOperationCount, null, null, null, null);

    totalOperationCount++;

  }



  public void setBackgroundMusic() {
    int enableBMusic = Main.controller.getPlayBackgroundMusic();
    int volume = getBackgroundMusicVolume();
    // Music plays only if the current slice's flag is 1 and both the controller and the global
    // switch allow sound; any other value pauses it.
    if (enableBMusic == 1 && backgroundMusicController.enableSound
        && GlobalSetting.backgroundMusicEnable) {
      Main.controller.backgroundMusicController.setSoundVolume(volume);
      Main.controller.backgroundMusicController.turnOnSound();
      Log.d("MusicVolume", "play backgroundMusic: volume:" + volume);
    } else {
      // Pause failures are logged and swallowed, so leaving music off never throws.
      try {
        Main.controller.backgroundMusicController.SoundPlayer.pause();
      } catch (Exception e) {
        Log.e(DEV, "setBackgroundMusic pause Error,\n Exception " + e.toString());
      }
    }
  }

  public void releaseAllVideoObject() {
    for (int i = 0; i < ProcedureSliceList.size(); i++)
      if (ProcedureSliceList.get(i).isLoaded)
        ProcedureSliceList.get(i).releaseMedia();
  }

  public void stopVideo() {
    for (int i = 0; i < ProcedureSliceList.size(); i++)
      if (ProcedureSliceList.get(i).isLoaded)
        ProcedureSliceList.get(i).stopMedia();
  }

  public void releaseVideo() {
    try {
      // Keeps media of the visible pages: both sheet pages in double-page modes, otherwise only
      // CurrentSlice. Only loaded slices are released.
      if (playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
        for (int i = 0; i < ProcedureSliceList.size(); i++) {
          if (ProcedureSliceList.get(i).isLoaded) {
            if (i != this.SheetRightPageIndex && i != this.SheetLeftPageIndex) {
              ProcedureSliceList.get(i).releaseMedia();
            }
          }
        }
      } else {
        for (int i = 0; i < ProcedureSliceList.size(); i++)
          if (ProcedureSliceList.get(i).isLoaded) {
            if (i != this.CurrentSlice) {
              ProcedureSliceList.get(i).releaseMedia();
            }
          }
      }
    } catch (Exception e) {
      Log.e(DEV, e.toString());
    }

  }

  public void releaseOrRestoreWhiteBoardObject() {
    // Only doublePage keeps two pages here; doublePageExam falls to the single-slice branch. Each
    // other loaded slice is released before restoreObject.
    if (playMode == PlayMode.doublePage) {
      if (ProcedureSliceList != null) {
        for (int i = 0; i < ProcedureSliceList.size(); i++) {
          if (ProcedureSliceList.get(i).isLoaded) {
            if (i != this.SheetRightPageIndex && i != this.SheetLeftPageIndex) {
              ProcedureSliceList.get(i).releasePictureObject();
              ProcedureSliceList.get(i).releaseAdditionalObject();
              ProcedureSliceList.get(i).releaseIntroductionView();
              ProcedureSliceList.get(i).restoreObject();
            }
          }
        }
      }
    } else {
      if (ProcedureSliceList != null) {
        for (int i = 0; i < ProcedureSliceList.size(); i++) {
          if (ProcedureSliceList.get(i).isLoaded) {
            if (i != this.CurrentSlice) {
              ProcedureSliceList.get(i).releasePictureObject();
              ProcedureSliceList.get(i).releaseAdditionalObject();
              ProcedureSliceList.get(i).releaseIntroductionView();
              ProcedureSliceList.get(i).restoreObject();
            }
          }

        }
      }
    }

  }

  public void releaseSearchObject() {
    for (int i = 0; i < ProcedureSliceList.size(); i++)
      if (ProcedureSliceList.get(i).isLoaded) {
        ProcedureSliceList.get(i).releaseSearchObject();
      }

  }

  public void releaseIntroductionView() {
    ProcedureSliceList.get(CurrentSlice).releaseIntroductionView();
  }

  public void releaseAdditionalFileObject(String fileName) {
    ProcedureSliceList.get(CurrentSlice).releaseAdditionalFileObject(fileName);
  }



  /**
   * Returns null only when the list is null; an out-of-range CurrentSlice is not caught here.
   */
  public GeneralProcedureSlice currentProcedureSlice() {
    GeneralProcedureSlice slice = null;

    try {
      slice = ProcedureSliceList.get(CurrentSlice);
    } catch (NullPointerException e) {
      Log.e(DEV, "currentProcedureSlice NullPointerException e=" + e.toString());
    }
    return slice;
  }

  /**
   * Returns null for any index outside 0..size-1, including negatives, so callers can probe pages
   * that do not exist.
   */
  public GeneralProcedureSlice getIndexProcedureSlice(int index) {
    if (index > -1 && index < ProcedureSliceList.size())
      return ProcedureSliceList.get(index);
    else
      return null;
  }

  public void playSoundAndJumpPage() {
    // When the narration loads it plays with true, the only caller passing true. Otherwise a timer
    // of intervalSecond is started, so playback still moves on without audio.
    boolean trig =
        mediaPlayController.loadSound(currentProcedureSlice().getAudioPath());

    if (trig) {
      mediaPlayController.playSound(true);
    } else {
      mediaEventFunction.starTimer(getIntervalSecond());
    }
  }

  public void playSound(int sliceIndex, boolean isMustPlay) {
    String oldFileName = Main.controller.mediaPlayController.currentFileName();

    Log.d("playSound", "playSound currentFileName=" + oldFileName + " sliceAudioPath="
        + getIndexProcedureSlice(sliceIndex).getAudioPath());

    // isMustPlay reloads even when the same file is already loaded. Otherwise an unchanged path is
    // not restarted. sliceIndex must be in range, since a null slice is dereferenced.
    if (isMustPlay) {

      boolean trig =
          mediaPlayController.loadSound(getIndexProcedureSlice(sliceIndex).getAudioPath());

      if (trig) {
        mediaPlayController.playSound(false);
      }
    } else {
      if (oldFileName.equals(getIndexProcedureSlice(sliceIndex).getAudioPath())) {

        Log.d("playSound", "前一次播放已經是相同的 所以不用在重播");

      } else {
        Log.d("playSound", "前一次播放不同 播旁白 停止附件圖影定位Media");
        boolean trig =
            mediaPlayController.loadSound(getIndexProcedureSlice(sliceIndex).getAudioPath());
        if (trig) {
          mediaPlayController.playSound(false);
        }


        // When the narration changes, any playing addition music is stopped.
        if (additionMusicController.SoundPlayer.isPlaying()) {

          additionMusicController.stopSound();

        }

      }
    }
  }

  public void playSound() {
    boolean trig = mediaPlayController.loadSound(currentProcedureSlice().getAudioPath());
    if (trig) {
      mediaPlayController.playSound(false);
    }
  }

  public int getIntervalSecond() {
    return currentProcedureSlice().intervalSecond;
  }

  public int getPlayBackgroundMusic() {
    return currentProcedureSlice().PlayBackgroundMusic;
  }

  public int getBackgroundMusicVolume() {
    return currentProcedureSlice().BackgroundMusicVolume;
  }

  /**
   * A fresh dialog is created on every call, and builder is checked on that new instance.
   */
  public void endRecord() {
    authenticationDialog = new AuthenticationDialog(activity);
    if (authenticationDialog.builder == null) {
      authenticationDialog.initial();
    } else {
      authenticationDialog.release();
    }
  }

  public boolean checkExamEnable() {
    boolean enable;
    if (Config.doubleCanExam) {
      if (playMode == PlayMode.doublePage || playMode == PlayMode.doublePageExam) {

        // Refreshes SheetLeftPageIndex and SheetRightPageIndex from CurrentSheet before they are
        // read.
        sheetToIndex(CurrentSheet);
        // A negative left index means the sheet has no left page.
        if (SheetLeftPageIndex >= 0) {
          if (getIndexProcedureSlice(SheetLeftPageIndex).getInteractionObjectCount() > 0) {
            enable = true;
          } else {
            enable = false;
          }
        } else {
          enable = false;
        }

        // The right page is checked only when the left page has no interaction objects.
        if (!enable && SheetRightPageIndex <= ProcedureSliceList.size()) {
          if (getIndexProcedureSlice(SheetRightPageIndex).getInteractionObjectCount() > 0) {
            enable = true;
          } else {
            enable = false;
          }
        }

      } else {
        if (getIndexProcedureSlice(CurrentSlice).getInteractionObjectCount() > 0) {
          enable = true;
        } else {
          enable = false;
        }
      }
    } else {
      if (currentProcedureSlice().getInteractionObjectCount() > 0) {
        enable = true;
      } else {
        enable = false;
      }
    }
    return enable;
  }


  public boolean checkInteractionObjectCount() {
    boolean cotains = false;

    // Sheet n holds slices 2n-1 and 2n, e.g. sheet 2 holds slices 3 and 4. Sheet 0 always gives
    // false. The left slice must exist; the right one may be missing at the end of the book.
    int cSheet = sheetCalculate(CurrentSlice);
    if (cSheet != 0) {
      if (getIndexProcedureSlice(cSheet * 2 - 1).getInteractionObjectCount() > 0) {
        cotains = true;
      } else {
        if (getIndexProcedureSlice(cSheet * 2) != null) {
          if (getIndexProcedureSlice(cSheet * 2).getInteractionObjectCount() > 0) {
            cotains = true;
          } else {
            cotains = false;
          }
        } else {
          cotains = false;
        }

      }
    }
    return cotains;
  }


  /**
   * Toggles between a page mode and its exam counterpart; any other mode is left unchanged.
   */
  public void exam() {
    if (playMode.equals(PlayMode.singlePage)) {
      playMode = PlayMode.exam;
    } else if (playMode.equals(PlayMode.exam)) {
      playMode = PlayMode.singlePage;
    } else if (playMode.equals(PlayMode.doublePageExam)) {
      playMode = PlayMode.doublePage;
    } else if (playMode.equals(PlayMode.doublePage)) {
      playMode = PlayMode.doublePageExam;
    }
    adjustHintLayout();
  }

  public void doublePage() {
    changeMode(PlayMode.doublePage);
    jalsanor.hamastars.ebook.utility.Utility.clearBookTouchState();
  }

  public void singlePage() {
    changeMode(PlayMode.singlePage);
    adjustHintLayout();
    jalsanor.hamastars.ebook.utility.Utility.clearBookTouchState();
  }

  public void play() {
    String functionName = "play";
    DebugMessage.functionLog(DEV, functionName);


    playState = PlayState.play;
    int cSheet;
    switch (playMode) {
      case singlePage:
        DebugMessage.informationLog(DEV, functionName, "singlePage");
        playSoundAndJumpPage();
        break;
      case doublePage:
        DebugMessage.informationLog(DEV, functionName, "doublePage");
        playSoundAndJumpPage();
        break;
      case exam:
        DebugMessage.informationLog(DEV, functionName, "exam");

        // Only an empty list counts as "no interaction". A null list takes the else branch and
        // still enables interaction.
        if (currentProcedureSlice().interactionObjectList != null
            && currentProcedureSlice().interactionObjectList.size() == 0) {
          playSoundAndJumpPage();
        } else {
          playSound();
          currentProcedureSlice().enableInteraction();
        }


        break;
      case doublePageExam:
        DebugMessage.informationLog(DEV, functionName, "doublePageExam");
        // Enables interaction on both slices of the sheet holding CurrentSlice, skipping any slice
        // that does not exist.
        cSheet = sheetCalculate(this.CurrentSlice);
        if (getIndexProcedureSlice(cSheet * 2 - 1) != null) {
          getIndexProcedureSlice(cSheet * 2 - 1).enableInteraction();
        }
        if (getIndexProcedureSlice(cSheet * 2) != null) {
          getIndexProcedureSlice(cSheet * 2).enableInteraction();
        }
        playSoundAndJumpPage();
        break;

      default:
        break;
    }

    adjustHintLayout();
    currentProcedureSlice().autoPlayMedia();
  }

  public void playMovie() {
    currentProcedureSlice().autoPlayMovie();
  }
  public void playMovie(int slice) {
    if (slice >= 0 && slice < ProcedureSliceList.size())
      ProcedureSliceList.get(slice).autoPlayMovie();
  }

  public void stop() {
    // Acts only while playing, so a repeated stop does nothing. Every listed mode stops sound and
    // pending timer callbacks alike.
    if (playState == PlayState.play) {
      if (Config.showPageTurnEffect) {
        pageTurnEffrect.clearflipEvent();
      }
      playState = PlayState.stop;
      switch (playMode) {
        case singlePage:
          mediaPlayController.stopSound();
          mediaEventFunction.removeCallbacks();
          break;
        case doublePage:
          mediaPlayController.stopSound();
          mediaEventFunction.removeCallbacks();
          break;
        case exam:
          mediaPlayController.stopSound();
          mediaEventFunction.removeCallbacks();
          break;
        case doublePageExam:
          mediaPlayController.stopSound();
          mediaEventFunction.removeCallbacks();
          break;

        default:
          break;
      }
      // Interaction is disabled in every mode after playback stops.
      disableInteraction();

      adjustHintLayout();
    }
  }

  /**
   * Only loaded slices are touched.
   */
  public void disableInteraction() {
    DebugMessage.functionLog(DEV, "disableInteraction");
    for (int i = 0; i < ProcedureSliceList.size(); i++)
      if (ProcedureSliceList.get(i).isLoaded)
        ProcedureSliceList.get(i).disableInteraction();

  }
}
