package jalsanor.hamastars.ebook;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.xmlpull.v1.XmlSerializer;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.EventFunction.MediaEventFunction;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.GifImageCache;
import jalsanor.hamastars.ebook.Loader.ImageCache;
import jalsanor.hamastars.ebook.Loader.IndexCreator;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.InteractiveProcedureSlice;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * the inter operator between user and GUI
 * 
 * when user touch something or something on, you can control the GUI with the method in controller
 * 
 */
public class Controller {

    String DEV = "Controller";
    // the number of current section
    public int CurrentSlice = 0;
    public int CurrentSheet = 0;
    public int SheetLeftPageIndex;
    public int SheetRightPageIndex;
    public List<GeneralProcedureSlice> ProcedureSliceList;

    /**
     * when user editing, the localSaveHashtable is used to save page index, user create object index and object properties temporary
     */
    public HashMap<String, List<HashMap<String, Object>>> localSaveHashtable = null;
    public HashMap<String, List<HashMap<String, Object>>> downloadSaveHashtable = null;

    /**
     * current touch mode
     * 
     * @see jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState
     */
    public GlobalSetting.CurrentTouchState currentTouchState;
    /**
     * current playMode
     * 
     * @see jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode
     */
    public GlobalSetting.PlayMode playMode;
    /**
     * current playstate
     * 
     * @see jalsanor.hamastars.ebook.utility.GlobalSetting.PlayState
     */
    public GlobalSetting.PlayState playState;
    /**
     * current note source
     * 
     * @see jalsanor.hamastars.ebook.utility.GlobalSetting.NoteSource
     */
    public GlobalSetting.NoteSource noteSource;
    /**
     * current media play controler
     * 
     * @see jalsanor.hamastars.ebook.MediaPlayController
     */
    public MediaPlayController additionMusicController;
    public MediaPlayController backgroundMusicController;
    public MediaPlayController mediaPlayController;
    /**
     * media event controler
     * 
     * @see jalsanor.hamastars.ebook.EventFunction.MediaEventFunction
     */
    public MediaEventFunction mediaEventFunction;

    public ImageCache imageCache;
    public GifImageCache gifImageCache;

    /**
     * show the current page number hint or draw text hint or video/audio text hint and adjust the touch mode(the lock sign etc.)
     */
    public void adjustHintLayout() {
        String functionName = "adjustHintLayout";
        DebugMessage.functionLog(DEV, functionName);
        // Only slices whose isLoaded is true are laid out; unloaded slices keep their current
        // layout.
        for (int i = 0; i < ProcedureSliceList.size(); i++) {
            if (ProcedureSliceList.get(i).isLoaded) {
                if (Config.doubleCanExam) {
                    DebugMessage.informationLog(DEV, functionName, "Config.doubleCanExam = true");
                    if (playMode == GlobalSetting.PlayMode.doublePage) {
                        // SheetLeftPageIndex and SheetRightPageIndex are read only after this call
                        // with CurrentSheet.
                        sheetToIndex(CurrentSheet);
                        // A side of the sheet that has no slice is skipped.
                        if (getIndexProcedureSlice(SheetLeftPageIndex) != null) {
                            if (getIndexProcedureSlice(SheetLeftPageIndex) instanceof InteractiveProcedureSlice) {
                                ((InteractiveProcedureSlice) getIndexProcedureSlice(SheetLeftPageIndex)).normalLayout();
                            } else {
                                getIndexProcedureSlice(SheetLeftPageIndex).normalLayout();
                            }
                            Log.d(DEV, "adjustHintLayout SheetLeftPageIndex=" + SheetLeftPageIndex);
                        }
                        if (getIndexProcedureSlice(SheetRightPageIndex) != null) {
                            if (getIndexProcedureSlice(SheetRightPageIndex) instanceof InteractiveProcedureSlice) {
                                ((InteractiveProcedureSlice) getIndexProcedureSlice(SheetRightPageIndex)).normalLayout();
                            } else {
                                getIndexProcedureSlice(SheetRightPageIndex).normalLayout();
                            }
                            Log.d(DEV, "adjustHintLayout SheetRightPageIndex=" + SheetRightPageIndex);
                        }
                    } else if (playMode == GlobalSetting.PlayMode.doublePageExam) {
                        sheetToIndex(CurrentSheet);
                        if (getIndexProcedureSlice(SheetLeftPageIndex) != null) {
                            if (getIndexProcedureSlice(SheetLeftPageIndex) instanceof InteractiveProcedureSlice) {
                                ((InteractiveProcedureSlice) getIndexProcedureSlice(SheetLeftPageIndex)).examAndPlayLayout();
                            } else {
                                getIndexProcedureSlice(SheetLeftPageIndex).examAndPlayLayout();
                            }
                        }
                        if (getIndexProcedureSlice(SheetRightPageIndex) != null) {
                            if (getIndexProcedureSlice(SheetRightPageIndex) instanceof InteractiveProcedureSlice) {
                                ((InteractiveProcedureSlice) getIndexProcedureSlice(SheetRightPageIndex)).examAndPlayLayout();
                            } else {
                                getIndexProcedureSlice(SheetRightPageIndex).examAndPlayLayout();
                            }
                        }
                    } else {
                        // Slices other than the current one get examAndPlayLayout in singlePage,
                        // exam and doublePageExam. In doublePage they are left as they are, since
                        // there is no default case.
                        if (i != CurrentSlice) {
                            switch (playMode) {
                                case singlePage:
                                    ProcedureSliceList.get(i).examAndPlayLayout();
                                    break;
                                case exam:
                                case doublePageExam:
                                    ProcedureSliceList.get(i).examAndPlayLayout();
                                    break;
                            }
                        } else {
                            switch (playMode) {
                                case doublePage:
                                    DebugMessage.informationLog(DEV, functionName, "doublePage");
                                    ProcedureSliceList.get(i).normalLayout();
                                    break;
                                case singlePage:
                                    DebugMessage.informationLog(DEV, functionName, "singlePage");
                                    ProcedureSliceList.get(i).normalLayout();
                                    break;
                                case exam:
                                case doublePageExam:
                                    DebugMessage.informationLog(DEV, functionName, "doublePageExam");
                                    // In exam modes the current slice depends on playState: play
                                    // gives examAndPlayLayout and stop gives examLayout. Any other
                                    // state leaves the slice unchanged.
                                    switch (playState) {
                                        case play:
                                            DebugMessage.informationLog(DEV, functionName, "play");
                                            ProcedureSliceList.get(i).examAndPlayLayout();
                                            break;
                                        case stop:
                                            DebugMessage.informationLog(DEV, functionName, "stop");
                                            ProcedureSliceList.get(i).examLayout();
                                            break;
                                    }
                                    break;
                            }
                        }
                    }
                } else {
                    // Without doubleCanExam, double-page modes apply the same per-slice rules as
                    // single page and use only CurrentSlice.
                    DebugMessage.informationLog(DEV, functionName, "Config.doubleCanExam = false");
                    DebugMessage.informationLog(DEV, functionName, "adjustHintLayout" + " i=" + i + " CurrentSlice=" + CurrentSlice + "  playMode=" + playMode);
                    if (i != CurrentSlice) {
                        switch (playMode) {
                            case singlePage:
                                ProcedureSliceList.get(i).examAndPlayLayout();
                                break;
                            case exam:
                            case doublePageExam:
                                ProcedureSliceList.get(i).examAndPlayLayout();
                                break;
                        }
                    } else {
                        switch (playMode) {
                            case doublePage:
                                DebugMessage.informationLog(DEV, functionName, "doublePage");
                                ProcedureSliceList.get(i).normalLayout();
                                break;
                            case singlePage:
                                DebugMessage.informationLog(DEV, functionName, "singlePage");
                                ProcedureSliceList.get(i).normalLayout();
                                break;
                            case exam:
                            case doublePageExam:
                                DebugMessage.informationLog(DEV, functionName, "doublePageExam");
                                switch (playState) {
                                    case play:
                                        DebugMessage.informationLog(DEV, functionName, "play");
                                        ProcedureSliceList.get(i).examAndPlayLayout();
                                        break;
                                    case stop:
                                        DebugMessage.informationLog(DEV, functionName, "stop");
                                        ProcedureSliceList.get(i).examLayout();
                                        break;
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    public boolean screenShotEnable;
    public Thread screenShotSynThread;

    /**
     * stop video/audio and sensor
     */
    public void onDestroy() {
        // The first step that throws ends the teardown and its exception is dropped, so this order
        // decides what still gets released.
        try {
            stopVideo();
            stopAnimation();
            microphoneStop();
            gravitySensorStop();
            additionMusicController.onDestroy();
            backgroundMusicController.onDestroy();
            mediaPlayController.onDestroy();
            mediaEventFunction.onDestroy();
            imageCache.onDestroy();
            // The GIF cache is released only when GIF section backgrounds are enabled.
            if (Config.ImageSectionBackgroundGIFenable) {
                gifImageCache.releaseMemory();
            }
            // The flag is cleared before the thread is interrupted. The field is then nulled so a
            // second onDestroy skips it.
            screenShotEnable = false;
            if (screenShotSynThread != null) {
                screenShotSynThread.interrupt();
                screenShotSynThread = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * set the current touch state to erase state
     */
    public void erase() {
        this.currentTouchState = GlobalSetting.CurrentTouchState.erase;
        // The state is set first so adjustTouchState runs with the erase state already in place.
        adjustTouchState();
    }

    /**
     * create the dictionary of user created object and save to XML the top of this method specify the path and source of save. the bottom of this method modify the attribute
     */
    public void writeUploadXML() {
        Log.d(DEV, "writeUploadXML");
        try {

            HashMap<String, List<HashMap<String, Object>>> hashtable = new HashMap<String, List<HashMap<String, Object>>>();

            // Loaded slices flush their edits with save() before their user-object arrays are
            // collected. Unloaded slices contribute whatever array they already hold. Keys are
            // sliceIndex as text, so slice 3 becomes "3".
            for (GeneralProcedureSlice GPS : ProcedureSliceList) {
                if (GPS.isLoaded) {
                    GPS.save();
                }
                if (GPS.getUserCreateObjectDictionaryArray() != null) {
                    hashtable.put("" + GPS.sliceIndex, GPS.getUserCreateObjectDictionaryArray()); // page and UserCreateObjectDictionary
                }
            }

            String path = "";
            // The overwrite setting takes precedence over noteSource. The overwrite and local
            // paths both store the new map in localSaveHashtable; any other source stores it in
            // downloadSaveHashtable. The map is stored by reference.
            if (Config.isSaveAlwaysOverwriteUserCreateXML) {
                path = Config.getTargetDirectoryPath() + "/userCreateObjectDictionaryUPLOAD.xml";
                localSaveHashtable = hashtable;
            } else if (noteSource == GlobalSetting.NoteSource.local) {
                path = Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName + File.separator + Main.currentNoteID + File.separator + Config.userCreateObjectDictionaryFileName + ".xml";
                localSaveHashtable = hashtable;
            } else {
                path = Config.getTargetDirectoryPath() + "/downloadSaveFile.xml";
                downloadSaveHashtable = hashtable;
            }
            /**
             * below is modify the created XML file
             */
            XmlSerializer serializer = Xml.newSerializer();

            // The document is built in memory first, and the target file is opened only after it
            // is complete. An IOException while serializing therefore leaves the existing file
            // untouched.
            StringWriter ftreturn = new StringWriter();
            serializer.setOutput(ftreturn);

            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "Note");

            serializer.startTag("", "UserData");

            serializer.startTag("", "LoginID");
            serializer.text(GlobalSetting.Account);
            serializer.endTag("", "LoginID");

            serializer.startTag("", "PassWord");
            // The password goes through CipherUtility.getEncodePassword before being written; the
            // login ID is written as it stands.
            serializer.text(CipherUtility.getEncodePassword(GlobalSetting.PassWord));
            serializer.endTag("", "PassWord");

            serializer.endTag("", "UserData");

            // Only photo and audio memo objects get a SourceData entry with their bytes in Base64;
            // every other formatter type is skipped. Every object must carry FormatterType,
            // because a missing one throws a NullPointerException that is not caught here.
            if (Config.noteXMLExtendSource) {
                serializer.startTag("", "SourceDataList");
                for (String key : hashtable.keySet()) {
                    List<HashMap<String, Object>> temp = hashtable.get(key);
                    for (int i = 0; i < temp.size(); i++) {

                        HashMap<String, Object> UserCreateObjectHash = temp.get(i);

                        if (UserCreateObjectHash.get("FormatterType").equals("Hamastar.AddIns.Whiteboard.PhotoObjectFormatter")) {
                            Log.d(DEV, "writeUploadXML.writePhotoObject");
                            serializer.startTag("", "SourceData");
                            // load image from image loader

                            String fileName = UserCreateObjectHash.get("XFileName").toString();
                            // Width and height must be integer strings, since Integer.parseInt
                            // throws NumberFormatException on a value like "12.5".
                            String width = UserCreateObjectHash.get("BoundaryPoint.Bounds.Size.Width").toString();
                            String height = UserCreateObjectHash.get("BoundaryPoint.Bounds.Size.Height").toString();

                            Log.d(DEV, "PhotoObjectFormatter fileName = " + fileName + " width = " + width + " height = " + height);

                            Bitmap bitmap = Main.loader.LoadImage(fileName, Integer.parseInt(width), Integer.parseInt(height));

                            byte[] sourceByte = FileOperation.Bitmap2Bytes(bitmap, null);

                            serializer.attribute("", "XFileName", fileName);
                            // Flag 0 is Base64.DEFAULT, which inserts line breaks into long
                            // output.
                            serializer.attribute("", "XFileNameBase64", Base64.encodeToString(sourceByte, 0));
                            serializer.endTag("", "SourceData");

                        } else if (UserCreateObjectHash.get("FormatterType").equals("Hamastar.AddIns.Whiteboard.AudioMemoObjectFormatter")) {
                            Log.d(DEV, "writeUploadXML.writeAudioObject");
                            serializer.startTag("", "SourceData");

                            String fileName = UserCreateObjectHash.get("XFileName").toString();

                            Log.d(DEV, "AudioMemoObjectFormatter fileName = " + fileName);

                            byte[] sourceByte = FileOperation.getBytesFromFile(new File(Main.loader.LoadMedia(fileName)));
                            serializer.attribute("", "XFileName", fileName);
                            serializer.attribute("", "XFileNameBase64", Base64.encodeToString(sourceByte, 0));
                            serializer.endTag("", "SourceData");
                        }
                    }
                }
                serializer.endTag("", "SourceDataList");
            }

            serializer.startTag("", "ProcedureSliceList");

            // HashMap key order is unspecified, so ProcedureSlice elements are not in page order
            // (for example "10" may come before "2"). Readers must use the page attribute.
            for (String key : hashtable.keySet()) {
                List<HashMap<String, Object>> temp = hashtable.get(key);
                Log.d("hashtable", key);

                serializer.startTag("", "ProcedureSlice");
                serializer.attribute("", "page", key);
                serializer.startTag("", "UserCreateObjectList");

                for (int i = 0; i < temp.size(); i++) {
                    serializer.startTag("", "UserCreateObject");

                    HashMap<String, Object> temp2 = temp.get(i);

                    // Two passes are needed because XmlSerializer only accepts attributes before
                    // the first child tag. All scalar values become attributes first, and Points
                    // and StickyDraw.IntegerPathList become child elements in the second pass.
                    for (String key2 : temp2.keySet()) {
                        if ((key2.equals("Points") || key2.equals("StickyDraw.IntegerPathList"))) {

                        } else {
                            Object obj = temp2.get(key2);
                            // A null value throws here, because toString is called on it directly.
                            serializer.attribute("", key2, obj.toString());
                            Log.d("hashtable", "\t" + key2 + " obj = " + obj.toString() + " class = " + obj.getClass());
                        }
                    }

                    for (String key2 : temp2.keySet()) {
                        Object obj = temp2.get(key2);
                        if (key2.equals("Points")) {
                            setPointsToSerializer(obj, serializer);
                        } else if (key2.equals("StickyDraw.IntegerPathList")) {
                            setPathListToSerializer(obj, serializer);
                        }
                    }

                    serializer.endTag("", "UserCreateObject");
                }
                serializer.endTag("", "UserCreateObjectList");
                serializer.endTag("", "ProcedureSlice");
            }
            serializer.endTag("", "ProcedureSliceList");
            serializer.endTag("", "Note");
            serializer.endDocument();

            Writer writer = new FileWriter(path);
            writer.write(ftreturn.toString());
            writer.close();

        } catch (IOException e) {
            Log.e(DEV, "writeUploadXML error : " + e.toString());
        }
    }

    private void setPathListToSerializer(Object obj, XmlSerializer serializer) {
        // <StickyDraw.IntegerPathList>
        // <IntegerPath>
        // <Point X="50" Y="50" />
        // <Point X="60" Y="60" />
        // <Point X="70" Y="70" /></IntegerPath>
        // <IntegerPath>
        // <Point X="100" Y="100" />
        // <Point X="110" Y="110" /></IntegerPath>
        // </StickyDraw.IntegerPathList>

        List<int[]> integerPathList = (List<int[]>) obj;
        // integerPath.length % 2 = 0
        try {
            // Serializer errors are printed and swallowed, so the caller keeps writing even if
            // this element was left unfinished.
            serializer.startTag("", "StickyDraw.IntegerPathList");
            for (int i = 0; i < integerPathList.size(); i++) {
                serializer.startTag("", "IntegerPath");
                int[] integerPath = integerPathList.get(i);
                // Each int[] holds flat x,y pairs. An odd length drops the last value, so
                // {50,50,60,60,70} gives two points.
                for (int j = 0; j < integerPath.length / 2; j++) {
                    serializer.startTag("", "Point");
                    serializer.attribute("", "X", String.valueOf(integerPath[j * 2]));
                    serializer.attribute("", "Y", String.valueOf(integerPath[j * 2 + 1]));
                    serializer.endTag("", "Point");
                }
                serializer.endTag("", "IntegerPath");
            }
            serializer.endTag("", "StickyDraw.IntegerPathList");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setPointsToSerializer(Object obj, XmlSerializer serializer) {
        // <Points>
        // <Point X="50" Y="50" />
        // <Point X="60" Y="60" />...</Points>
        int[] point = (int[]) obj;
        // point.length % 2 = 0
        try {
            serializer.startTag("", "Points");
            // The values are read as flat x,y pairs; {50,50,60,60} gives the points (50,50) and
            // (60,60).
            for (int i = 0; i < point.length / 2; i++) {
                serializer.startTag("", "Point");
                serializer.attribute("", "X", String.valueOf(point[i * 2]));
                serializer.attribute("", "Y", String.valueOf(point[i * 2 + 1]));
                serializer.endTag("", "Point");
            }
            serializer.endTag("", "Points");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveIndexXML() {
        for (GeneralProcedureSlice GPS : ProcedureSliceList) {
            if (GPS.isLoaded) {
                GPS.saveWB();
            }
        }
        // the image of the first page becomes directory/resource/TitlePage.dat
        String imagePath = ProcedureSliceList.get(0).sectionDictionary.get("ImageFileName").toString();
        Log.d("0618", "imagePath=" + imagePath);
        String pictureDic = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
        String oriP = imagePath;
        // A non-.dat extension is replaced, so "cover.jpg" becomes "cover.dat". A name without a
        // dot makes substring throw.
        if (!oriP.endsWith(".dat")) {
            oriP = oriP.substring(0, oriP.lastIndexOf("."));
            oriP = oriP + ".dat";
        }
        // TitlePage.dat is replaced only when the .dat source exists. The old copy is deleted
        // first.
        if (new File(pictureDic + oriP).exists()) {
            File titlePage = new File(pictureDic + "TitlePage.dat");
            if (titlePage.exists()) {
                titlePage.delete();
            }
            FileOperation.copyFile(pictureDic + oriP, pictureDic + "TitlePage.dat");
        }
        // refresh the cached title page of this book
        FliperBookCase.ImgObjPackage obj = FliperBookCase.ImgObjDic.get(Config.getTargetDirectoryPath());
        // The bookcase cache entry for this book is removed before message 6 is posted with the
        // same object.
        if (obj != null) {
            FliperBookCase.bookCache.fastMap.remove(obj.data.FilePath);
            Message msg2 = CommonThread.ChildHandler.obtainMessage(6, obj);
            CommonThread.ChildHandler.sendMessage(msg2);
        }

        // The cast requires ProcedureSliceList to be an ArrayList.
        IndexCreator.saveIndexXML((ArrayList<GeneralProcedureSlice>) ProcedureSliceList);
        // The EmptyBook marker is removed only after the index has been saved.
        File isCreate = new File(Config.getTargetDirectoryPath() + File.separator + Config.EmptyBook);
        if (isCreate.exists()) {
            isCreate.delete();
        }

    }

    public String getWholeBookNoteXMLString() {
        String ret = "";
        try {

            HashMap<String, List<HashMap<String, Object>>> hashtable = new HashMap<String, List<HashMap<String, Object>>>();

            for (GeneralProcedureSlice GPS : ProcedureSliceList) {
                if (GPS.isLoaded) {
                    GPS.save();
                }
                if (GPS.getUserCreateObjectDictionaryArray() != null) {
                    hashtable.put("" + GPS.sliceIndex, GPS.getUserCreateObjectDictionaryArray());
                }
            }
            /**
             * below is modify the created XML file
             */
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter ftreturn = new StringWriter();
            serializer.setOutput(ftreturn);

            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "ProcedureSliceList");

            for (String key : hashtable.keySet()) {
                List<HashMap<String, Object>> temp = hashtable.get(key);

                serializer.startTag("", "ProcedureSlice");
                serializer.attribute("", "page", key);

                Log.d("hashtable", key);

                serializer.startTag("", "UserCreateObjectList");
                for (int i = 0; i < temp.size(); i++) {
                    serializer.startTag("", "UserCreateObject");

                    HashMap<String, Object> temp2 = temp.get(i);

                    // A null object map still produces an empty UserCreateObject element.
                    if (temp2 != null) {
                        for (String key2 : temp2.keySet()) {
                            // State and Save are also left out of this output, unlike in
                            // writeUploadXML.
                            if ((key2.equals("Points") || key2.equals("StickyDraw.IntegerPathList")) || key2.equals("State") || key2.equals("Save")) {

                            } else {
                                Object obj = temp2.get(key2);

                                serializer.attribute("", key2, obj.toString());
                                Log.d("hashtable", "\t" + key2 + " obj=" + obj.toString() + " class=" + String.valueOf(obj.getClass()));
                                if (key2.equals("XFileName")) {
                                    // The file name is registered under its name without
                                    // extension, so "a.png" is stored with key "a". A name without
                                    // a dot throws.
                                    GlobalSetting.resDictionary.put(obj.toString().substring(0, obj.toString().lastIndexOf(".")), obj.toString().toString());
                                }
                            }

                        }

                        for (String key2 : temp2.keySet()) {
                            Object obj = temp2.get(key2);
                            if (key2.equals("Points")) {
                                setPointsToSerializer(obj, serializer);
                            } else if (key2.equals("StickyDraw.IntegerPathList")) {
                                setPathListToSerializer(obj, serializer);
                            }
                        }
                    }
                    serializer.endTag("", "UserCreateObject");
                }
                serializer.endTag("", "UserCreateObjectList");
                serializer.endTag("", "ProcedureSlice");
            }
            serializer.endTag("", "ProcedureSliceList");
            serializer.endDocument();
            ret = ftreturn.toString();

        } catch (IOException e) {
            Log.e(DEV, "getWholeBookNoteXMLString " + e.toString());
            // On IOException the caller gets a document with an empty ProcedureSliceList instead
            // of a partial string.
            ret = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><ProcedureSliceList></ProcedureSliceList>";
        }

        return ret;

    }

}
