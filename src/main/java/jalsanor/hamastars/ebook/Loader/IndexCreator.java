/*
 * Builds the attribute maps for a new page ("procedure slice") and serializes a list of them into
 * an XML index.dat in the target directory, along with project settings, book metadata, a default
 * motherboard and thumbnail images. The write path runs from saveIndexXML through
 * saveProcedureSlice, saveMotherboard and saveMotherboardSectionObject, and the last of these also
 * records every referenced resource file in GlobalSetting.resDictionary. After writing,
 * saveBookInfoToIndex reads index.dat and index2.dat back with SAX handlers to rebuild the book's
 * entry in the bookcase list. Shared state includes emptyImageIdentifier, the static SAX parser
 * and handlers, and the thumbnail map on Main.controller's adapter, which addToThumbnail fills and
 * saveThumbImage drains. addAllInformation must run before addAllInformationConference, because
 * the latter reuses the parser the former creates.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class IndexCreator {
	/**
	 * Log tag used by the log calls in this class, except the conference reader, which logs under
	 * "BOOKLIST".
	 */
	static String DEV = "IndexCreator";
	/**
	 * Written out as the Project element's OSVersion attribute by saveProject.
	 */
	public static String OSVersion = "Android";
	public static boolean Android = false;
	public static boolean IOS = false;
	/**
	 * Generated once when the class loads and shared by every "#Ref-" image reference written
	 * here. saveThumbImage writes an Image element with this identifier first, so each such
	 * reference has a matching entry in the same file.
	 */
	public static String emptyImageIdentifier = UUID.randomUUID().toString();
	Context context;

	public IndexCreator(Context aContext) {
	}

	/**
	 * Creates a slice with three attribute maps and two empty object lists. pageType only decides
	 * which background image file name the section map carries.
	 */
	public static GeneralProcedureSlice createProcedureSlice(Context context, int ProcedureSliceIndex, int motherBoardWidth, int motherBoardHeight, int pageType) {
		GeneralProcedureSlice gp = new GeneralProcedureSlice(context, ProcedureSliceIndex);

		// Each call produces a fresh map, so every slice gets its own SliceIdentifier and its own
		// SliceThumbnail entry that addToThumbnail can overwrite.
		gp.setProcedureSliceDictionary(getProcedureSliceAttributes());
		gp.setMotherboardDictionary(getMotherboardAttributes(motherBoardWidth, motherBoardHeight));
		gp.setSectionDictionary(getSectionAttributes(motherBoardWidth, motherBoardHeight, pageType));
		// Empty lists rather than null, so callers can add interaction and whiteboard objects
		// straight away; saveMotherboardSectionObject walks the whiteboard list when writing.
		gp.setInteractionObjectDictionaryArray(new ArrayList<HashMap<String, Object>>());
		gp.setWhiteboardObjectDictionaryArray(new ArrayList<HashMap<String, Object>>());
		return gp;
	}

	/**
	 * Fixed slice attributes, all stored as strings.
	 */
	private static HashMap<String, Object> getProcedureSliceAttributes() {
		HashMap<String, Object> dictionary = new HashMap<String, Object>();

		dictionary.put("FormatterType", "Hamastar.Project.GeneralProcedureSliceFormatter");
		dictionary.put("IntervalSeconds", "999");
		dictionary.put("CustomNextProcedureSliceIndex", "-1");
		dictionary.put("PlayBackgroundMusic", "1");
		dictionary.put("BackgroundMusicVolume", "100");
		dictionary.put("OnErrorNextProcedureSliceindex", "00000000-0000-0000-0000-000000000000");
		// A new random identifier each time a slice is created.
		dictionary.put("SliceIdentifier", UUID.randomUUID().toString());
		dictionary.put("CorrectMode", "NoMsg");
		dictionary.put("ErrorMode", "Default");
		// Placeholder reference. addToThumbnail replaces it with "#Ref-" plus the identifier of a
		// stored thumbnail, and saveProcedureSlice copies whatever value is present at save time.
		dictionary.put("SliceThumbnail", "#Ref-00000000-0000-0000-0000-000000000002");
		dictionary.put("Description", "<Section xml:space=\"preserve\" HasTrailingParagraphBreakOnPaste=\"False\" xmlns=\"http://schemas.microsoft.com/winfx/2006/xaml/presentation\"><Paragraph FontFamily=\"PMingLiU\" FontSize=\"12\"><Span xml:lang=\"zh-tw\"><Run>Question</Run></Span></Paragraph></Section>");
		return dictionary;
	}

	/**
	 * Sizes are turned into strings by concatenation, e.g. width 1024 becomes "1024"; the location
	 * is always (2, 2).
	 */
	private static HashMap<String, Object> getMotherboardAttributes(int motherBoardWidth, int motherBoardHeight) {
		HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("FormatterType", "Hamastar.Project.ProjectMotherboardFormatter");
		dictionary.put("Type", "Hamastar.Project.ProjectMotherboard");
		dictionary.put("Bounds.Location.X", "2");
		dictionary.put("Bounds.Location.Y", "2");
		dictionary.put("Bounds.Size.Width", "" + motherBoardWidth);
		dictionary.put("Bounds.Size.Height", "" + motherBoardHeight);
		dictionary.put("InitialTargetSize.Width", "" + motherBoardWidth);
		dictionary.put("InitialTargetSize.Height", "" + motherBoardHeight);
		return dictionary;
	}

	/**
	 * Every entry in this map is later written verbatim as an attribute of
	 * MotherboardSectionObject, so each key here becomes an attribute name in index.dat.
	 */
	private static HashMap<String, Object> getSectionAttributes(int motherBoardWidth, int motherBoardHeight, int pageType) {
		HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("FormatterType", "Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter");
		dictionary.put("Bounds.Size.Width", "" + motherBoardWidth);
		dictionary.put("Bounds.Size.Height", "" + motherBoardHeight);
		dictionary.put("Name", "");
		// 0, 1 and 2 select the home, inner and end page images. Any other value leaves
		// ImageFileName out, so no such attribute is written and no resource is registered for it.
		if (pageType == 0)
			dictionary.put("ImageFileName", "HomePage.jpg");
		else if (pageType == 1)
			dictionary.put("ImageFileName", "InnerPage.jpg");
		else if (pageType == 2)
			dictionary.put("ImageFileName", "EndPage.jpg");

		dictionary.put("Identifier", "00000000-0000-0000-0000-000000000000");
		dictionary.put("TargetType", "Hamastar.Project.ImageSectionDesignControl");
		dictionary.put("InitialBoundaryPoint.Bounds.Location.X", "2");
		dictionary.put("InitialBoundaryPoint.Bounds.Location.Y", "2");
		dictionary.put("InitialBoundaryPoint.Bounds.Size.Width", "1024");
		dictionary.put("InitialBoundaryPoint.Bounds.Size.Height", "768");
		dictionary.put("InitialTargetSize.Width", "1024");
		dictionary.put("InitialTargetSize.Height", "768");
		dictionary.put("Bounds.Location.X", "0");
		dictionary.put("Bounds.Location.Y", "0");
		dictionary.put("Scale.X", "1.165364583");
		dictionary.put("Scale.Y", "1.165364583");
		// Both image references point at the shared empty image, which keeps them resolvable
		// within the file.
		dictionary.put("BackgroundImage", "#Ref-" + emptyImageIdentifier);
		// "Name" was already put above; putting it again replaces that entry, so only one Name
		// attribute is emitted, as XML needs.
		dictionary.put("Name", "");
		dictionary.put("Comment", "");
		dictionary.put("AudioFileName", "");
		dictionary.put("AudioData", "");
		dictionary.put("Image", "#Ref-" + emptyImageIdentifier);
		dictionary.put("AudioFileNameMapping", "");
		// The mapping name is the shared identifier plus ".jpg".
		dictionary.put("ImageFileNameMapping", emptyImageIdentifier + ".jpg");
		return dictionary;
	}

	// save index.dat to disk
	public static void saveIndexXML(ArrayList<GeneralProcedureSlice> array) {
    	// The whole document is built in a StringWriter first, and the file is opened only
    	// afterwards. A serializer exception while building therefore leaves any existing
    	// index.dat untouched.
    	Log.d(DEV, "saveIndexXML");
    	FileWriter fw = null;
    	// index.dat is always written to the directory returned by Config.
    	String path = Config.getTargetDirectoryPath()+"/index.dat";
    	
    	XmlSerializer serializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	try {
			serializer.setOutput(writer);
			// Emits the XML declaration with UTF-8 encoding and standalone set to true.
			serializer.startDocument("UTF-8", true);
			
			serializer.startTag("", "Hamastar.EzSTEP");
			
			// Image entries are siblings of Project under the root, and they come before it.
			saveThumbImage(serializer);
			
			serializer.startTag("", "Project");
			// Project's attributes must be written right after its start tag and before any child
			// tag, because XmlSerializer rejects attributes once a child has started. That is why
			// saveProject runs before the metadata and motherboard children.
			saveProject(serializer);
			saveProjectMetadata(serializer);
			saveDefaultMotherboard(serializer);
			
			serializer.startTag("", "ProcedureSliceList");
			serializer.attribute("", "FormatterType", "Hamastar.Project.ProcedureSliceListFormatter");
			// A null list still yields an empty ProcedureSliceList element; otherwise slices are
			// written in list order.
			if(array != null) {
				for(int i = 0; i < array.size(); ++i) {
					Log.d(DEV, "saveProcedureSlice "+i);
					saveProcedureSlice(serializer, array.get(i));
				}
			}
			serializer.endTag("", "ProcedureSliceList");
			
			serializer.endTag("", "Project");
			
			serializer.endTag("", "Hamastar.EzSTEP");
			
			serializer.endDocument();
			
			fw = 	new FileWriter(path);
			fw.write(writer.toString());
			// The writer is closed here and again in finally. Closing an already closed Writer has
			// no effect, and the finally close covers the case where write throws.
			fw.close();
			
		} catch( IllegalArgumentException e) {
			Log.e(DEV, "IllegalArgumentException "+e.toString());
		} catch( IllegalStateException e ) {
			Log.e(DEV, "IllegalStateException "+e.toString());
		} catch( IOException e ) {
			Log.e(DEV, "IOException "+e.toString());
		} finally {
			if(fw != null) {
				try {
					fw.close();
				} catch( IOException e ) {
					Log.e(DEV, "IOException "+e.toString());
				}
			}
		}
    	
    	// Runs whether or not the write succeeded, so it reads whatever index.dat is on disk at
    	// that point.
    	saveBookInfoToIndex();
	}
    
	// save book info to index
    private static void saveBookInfoToIndex() {
		// Rebuilds this directory's book record from the two index files and replaces its entry in
		// the bookcase list. It then posts an UPDATE_DETAIL message carrying the new record to
		// CommonThread's child handler.
		String TargetDirectoryPath = Config.getTargetDirectoryPath();
		FliperBookCase.bookList.RemoveBookByFilePath(TargetDirectoryPath);
		BookCache.BookXmlData NewBookInfo = new BookCache.BookXmlData();
		NewBookInfo.FilePath = TargetDirectoryPath;
		addAllInformation(TargetDirectoryPath + File.separator + "index.dat", NewBookInfo);
		// Must follow addAllInformation, since it parses with the SaxParser that call creates.
		addAllInformationConference(TargetDirectoryPath + File.separator + "index2.dat", NewBookInfo);
			
		FliperBookCase.bookList.AppendBook(NewBookInfo);
		CommonThread.ChildHandler.sendMessage(CommonThread.ChildHandler.obtainMessage(CommonThread.UPDATE_DETAIL, NewBookInfo));
    }
    
    // save ebook thumbnail image to index
    private static void saveThumbImage(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
    	// The shared empty image comes first with empty Key and Value, so every "#Ref-" +
    	// emptyImageIdentifier reference elsewhere has its target.
    	serializer.startTag("", "Image");
    	serializer.attribute("", "Identifier", emptyImageIdentifier);
		serializer.attribute("", "Key", ""); 
		serializer.attribute("", "Value", ""); 
		serializer.endTag("", "Image");
		
    	// If the controller, adapter or map is missing, only the empty image is written. Otherwise
    	// each stored thumbnail becomes one Image element whose Identifier matches a slice's
    	// SliceThumbnail reference and whose Value is its Base64 text.
    	if(Main.controller != null && Main.controller.singleRowMenuAdapter != null && Main.controller.singleRowMenuAdapter.thumbnail != null) {
    		Iterator<String> iter = Main.controller.singleRowMenuAdapter.thumbnail.keySet().iterator();
            while (iter.hasNext()) {
            	String key = iter.next();
            	serializer.startTag("", "Image");
            	serializer.attribute("", "Identifier", key);
        		serializer.attribute("", "Key", ""); 
        		serializer.attribute("", "Value", Main.controller.singleRowMenuAdapter.thumbnail.get(key)); 
        		serializer.endTag("", "Image");
            }
    	}

    }
    
    // save project attributes to index
    private static void saveProject(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
    	Log.d(DEV, "saveProject");
    	// Adds attributes to the already open Project element. All values are fixed except
    	// OSVersion.
    	serializer.attribute("", "FormatterType", "Hamastar.Project.DefaultProject3Formatter");
    	serializer.attribute("", "Version", "1.4");
    	serializer.attribute("", "PageTurnMode", "left");
    	serializer.attribute("", "OperationRecordVersion", "1.3");
    	serializer.attribute("", "SelectedProcedureSliceIndex", "0");
    	serializer.attribute("", "ProjectType", "Jalsanor");
    	serializer.attribute("", "WallPaper", "Default");
    	serializer.attribute("", "InitialMode", "0");
    	serializer.attribute("", "DefaultErrorMessageStr", "");
    	serializer.attribute("", "DefaultCorrectMessageStr", "");
    	serializer.attribute("", "DefaultCorrectFileLinkMapping", "");
    	serializer.attribute("", "DefaultCorrectFileLink", "");
    	serializer.attribute("", "DefaultErrorFileLinkMapping", "");
    	serializer.attribute("", "DefaultErrorFileLink", "");
    	serializer.attribute("", "CanShowOnErrorPromptAnswerDialog", "0");
    	serializer.attribute("", "ErrorCount", "3");
    	serializer.attribute("", "CanShowErrorMessage", "1");
    	serializer.attribute("", "AutoPlayAtStar", "0");
    	serializer.attribute("", "ReadingDueDay", "3155378975999999999");
    	serializer.attribute("", "DaysToEvaluate", "0");
    	serializer.attribute("", "DirectoryPageIndex", "-1");
    	serializer.attribute("", "BackgroundMusicFileName", "");
    	serializer.attribute("", "BackgroundMusicVolume", "100");
    	serializer.attribute("", "autoplaybgmusic", "0");
    	serializer.attribute("", "Identifier", "56e64bc5-63d1-46b7-b7e9-345cb7e87d29");
    	serializer.attribute("", "eBookDoorLock", "FfzHELVXmVQ40+hebx84qcLt2RWMQxGkXKvsArxclloOCRfMXXa3MFJxav+yWN1E");
    	serializer.attribute("", "BackgroundMusicFileNameMapping", "");
    	serializer.attribute("", "DefaultImageFileNameMapping", "");
    	serializer.attribute("", "DefaultImageFileName", "");
    	serializer.attribute("", "OSVersion", OSVersion);
    }
    
    // save ProjectMetadata attributes to index
    private static void saveProjectMetadata(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
    	Log.d(DEV, "saveProjectMetadata");
    	// Null book settings are written as empty strings, so the element always carries Name,
    	// Author, Purpose and Introduction. addAllInformation reads these back, and Purpose ends
    	// up in the record's Outline.
    	serializer.startTag("", "ProjectMetadata");
    	
    	serializer.attribute("", "FormatterType", "Hamastar.Project.ProjectMetadataFormatter");
    	if(GlobalSetting.newBookName!=null)
    		serializer.attribute("", "Name", GlobalSetting.newBookName);
    	else
    		serializer.attribute("", "Name", "");
    	
    	if(GlobalSetting.newBookAuthor!=null)
    		serializer.attribute("", "Author", GlobalSetting.newBookAuthor);
    	else
    		serializer.attribute("", "Author", "");
    	
    	if(GlobalSetting.newBookPurpose!=null)
    		serializer.attribute("", "Purpose", GlobalSetting.newBookPurpose);
    	else
    		serializer.attribute("", "Purpose", "");
    	
    	if(GlobalSetting.newBookIntroduction!=null)
    		serializer.attribute("", "Introduction", GlobalSetting.newBookIntroduction);
    	else
    		serializer.attribute("", "Introduction", "");
    	
    	serializer.attribute("", "Scope", "");
    	serializer.attribute("", "Target", "");
    	serializer.attribute("", "LastModifyTime", "635308451547298587");

    	serializer.endTag("", "ProjectMetadata");
    }
    
    // save DefaultMotherboard attributes to index
    private static void saveDefaultMotherboard(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
    	// Catches every exception itself and only logs it, so saveIndexXML continues even though
    	// this method's signature declares the checked exceptions.
    	try {
	    	Log.d(DEV, "saveDefaultMotherboard");
	    	serializer.startTag("", "DefaultMotherboard");
	    	serializer.attribute("", "FormatterType", "Hamastar.Project.ProjectMotherboardFormatter");
	    	serializer.attribute("", "Type", "Hamastar.Project.ProjectMotherboard");
	    	// The target size comes from Main's static board dimensions, while the bounds below
	    	// stay at 1024 by 768.
	    	serializer.attribute("", "InitialTargetSize.Width", String.valueOf(Main.motherBoardWidth));
	    	serializer.attribute("", "InitialTargetSize.Height", String.valueOf(Main.motherBoardHeight));
	    	serializer.attribute("", "Bounds.Location.X", "2");
	    	serializer.attribute("", "Bounds.Location.Y", "2");
	    	serializer.attribute("", "Bounds.Size.Width", "1024");
	    	serializer.attribute("", "Bounds.Size.Height", "768");
	    	serializer.attribute("", "Name", "");
	    	serializer.attribute("", "Comment", "");
	    	serializer.attribute("", "BackgroundImage", "#Ref-" + emptyImageIdentifier);
	    	serializer.attribute("", "ThumbnailImage", "#Ref-" + emptyImageIdentifier);
	    	// The default motherboard holds exactly one section object. That object contains an
	    	// empty whiteboard with a version 2.0 AnimationGroup and an empty TextPositionList.
	    	serializer.startTag("", "MotherboardSectionObjectList");
	    	serializer.startTag("", "MotherboardSectionObject");
	    	serializer.attribute("", "FormatterType", "Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter");
	    	serializer.attribute("", "Identifier", "00000000-0000-0000-0000-000000000000");
	    	serializer.attribute("", "TargetType", "Hamastar.AddIns.Motherboard.ImageSectionControl");
	    	serializer.attribute("", "InitialBoundaryPoint.Bounds.Location.X", "2");
	    	serializer.attribute("", "InitialBoundaryPoint.Bounds.Location.Y", "2");
	    	serializer.attribute("", "InitialBoundaryPoint.Bounds.Size.Width", "1024");
	    	serializer.attribute("", "InitialBoundaryPoint.Bounds.Size.Height", "768");
	    	serializer.attribute("", "InitialTargetSize.Width", "1024");
	    	serializer.attribute("", "InitialTargetSize.Height", "768");
	    	serializer.attribute("", "Bounds.Location.X", "2");
	    	serializer.attribute("", "Bounds.Location.Y", "2");
	    	serializer.attribute("", "Bounds.Size.Width", "1024");
	    	serializer.attribute("", "Bounds.Size.Height", "768");
	    	serializer.attribute("", "Scale.X", "1.000000000000");
	    	serializer.attribute("", "Scale.Y", "1.000000000000");
	    	serializer.attribute("", "BackgroundImage", "#Ref-" + emptyImageIdentifier);
	    	serializer.attribute("", "Name", "");
	    	serializer.attribute("", "Comment", "");
	    	serializer.attribute("", "AudioFileName", "");
	    	serializer.attribute("", "AudioData", "");
	    	serializer.attribute("", "ImageFileName", "");
	    	serializer.attribute("", "Image", "#Ref-" + emptyImageIdentifier);
	    	serializer.attribute("", "AudioFileNameMapping", "");
	    	serializer.attribute("", "ImageFileNameMapping", "");
	    	
	    	serializer.startTag("", "Whiteboard");
	    	serializer.attribute("", "FormatterType", "Hamastar.Project.ProjectWhiteboardFormatter");
	    	serializer.attribute("", "BackgroundImage", "#Ref-" + emptyImageIdentifier);
	    	serializer.startTag("", "WhiteboardObjectList");
	    	serializer.endTag("", "WhiteboardObjectList");
	    	serializer.startTag("", "AnimationGroup");
	    	serializer.attribute("", "Version", "2.0");
	    	serializer.endTag("", "AnimationGroup");
	    	serializer.endTag("", "Whiteboard");
	    	
	    	serializer.startTag("", "TextPositionList");
	    	serializer.endTag("", "TextPositionList");
	    	
	    	// Tags close in reverse order of opening. XmlSerializer requires each endTag to name
	    	// the innermost open tag, and any mismatch is rejected.
	    	serializer.endTag("", "MotherboardSectionObject");
	    	serializer.endTag("", "MotherboardSectionObjectList");
	    	
	    	serializer.endTag("", "DefaultMotherboard");
    	}
		catch(Exception e) {
			Log.e(DEV, "saveDefaultMotherboard e="+e.toString());
		}
    }
    
    // save ProcedureSlice attributes to index
    private static void saveProcedureSlice(XmlSerializer serializer, GeneralProcedureSlice gp) throws IllegalArgumentException, IllegalStateException, IOException {
    	// Most slice attributes are constants. Only SliceThumbnail and the nested Motherboard
    	// content come from gp, and SliceIdentifier is freshly generated on every save.
    	Log.d(DEV, "saveProced ureSlice");
    	serializer.startTag("", "ProcedureSlice");
    	serializer.attribute("", "FormatterType", "Hamastar.Project.GeneralProcedureSliceFormatter");
    	serializer.attribute("", "IntervalSeconds", "9999");
    	serializer.attribute("", "TotalSeconds", "10044");
    	serializer.attribute("", "CustomNextProcedureSliceIndex", "-1");
    	serializer.attribute("", "PlayBackgroundMusic", "1");
    	serializer.attribute("", "BackgroundMusicVolume", "100");
    	serializer.attribute("", "SliceIdentifier", UUID.randomUUID().toString());
    	serializer.attribute("", "ScreenType", "1");
    	serializer.attribute("", "IsCorrectAllToFeedback", "0");
    	serializer.attribute("", "PDFIdentifier", "00000000-0000-0000-0000-000000000000");
    	serializer.attribute("", "PDFPage", "0");
    	serializer.attribute("", "IsChapter", "1");
    	serializer.attribute("", "OnErrorNextProcedureSliceindex", "00000000-0000-0000-0000-000000000000");
    	serializer.attribute("", "SliceCanShowOnErrorPromptAnswerDialog", "0");
    	serializer.attribute("", "EnableAutoExplainVoice", "0");
    	serializer.attribute("", "ExplainText", "");
    	serializer.attribute("", "ErrorMessageBySelf", "");
    	serializer.attribute("", "CorrectMessageBySelf", "");
        serializer.attribute("", "BackgroundImage", "#Ref-" + emptyImageIdentifier);
    	// Slices built by createProcedureSlice always have this key; for others, the attribute is
    	// omitted when the key is missing.
    	if(gp.procedureSliceDictionary.containsKey("SliceThumbnail")){
    		serializer.attribute("", "SliceThumbnail", gp.procedureSliceDictionary.get("SliceThumbnail").toString());
    	}
    	serializer.attribute("", "CorrectMode", "NoMsg");
    	serializer.attribute("", "ErrorMode", "Default");
    	serializer.attribute("", "Description", "<Section xml:space=\"preserve\" HasTrailingParagraphBreakOnPaste=\"False\" xmlns=\"http://schemas.microsoft.com/winfx/2006/xaml/presentation\"><Paragraph FontFamily=\"PMingLiU\" FontSize=\"12\"><Span xml:lang=\"zh-tw\"><Run>Question</Run></Span></Paragraph></Section>");
    	// The motherboard is nested inside ProcedureSlice, so it must be written before that end
    	// tag.
    	saveMotherboard(serializer, gp);
    	serializer.endTag("", "ProcedureSlice");
    }
    
    /**
     * Writes a fixed 1024 by 768 Motherboard element whose only child list holds the slice's
     * section object.
     */
    private static void saveMotherboard(XmlSerializer serializer, GeneralProcedureSlice gp) throws IllegalArgumentException, IllegalStateException, IOException {
    	Log.d(DEV, "saveMotherboard");
    	serializer.startTag("", "Motherboard");
    	serializer.attribute("", "FormatterType", "Hamastar.Project.ProjectMotherboardFormatter");
    	serializer.attribute("", "Bounds.Location.X", "2");
    	serializer.attribute("", "Bounds.Location.Y", "2");
    	serializer.attribute("", "Bounds.Size.Width", "1024");
    	serializer.attribute("", "Bounds.Size.Height", "768");
    	serializer.attribute("", "InitialTargetSize.Width", "1024");
    	serializer.attribute("", "InitialTargetSize.Height", "768");
    	serializer.attribute("", "Type", "Hamastar.Project.ProjectMotherboard");
        serializer.attribute("", "BackgroundImage", "#Ref-" + emptyImageIdentifier);
        serializer.attribute("", "ThumbnailImage", "#Ref-" + emptyImageIdentifier);
    	serializer.attribute("", "Name", "");
    	serializer.attribute("", "Comment", "");
    	
    	serializer.startTag("", "MotherboardSectionObjectList");
    	saveMotherboardSectionObject(serializer, gp);
    	serializer.endTag("", "MotherboardSectionObjectList");
    	
    	serializer.endTag("", "Motherboard");
    }
    
    private static void saveMotherboardSectionObject(XmlSerializer serializer, GeneralProcedureSlice gp) throws IllegalArgumentException, IllegalStateException, IOException {
    	Log.d(DEV, "saveMotherboardSectionObject");
    	serializer.startTag("", "MotherboardSectionObject");
    	
    	// Keys come in HashMap order, so the attribute order in the file is unspecified; each key
    	// appears once.
    	for (String key : gp.sectionDictionary.keySet()) {
    		serializer.attribute("", key, gp.sectionDictionary.get(key).toString());
    		if(key.equals("ImageFileName")){
    			// Registers the image under its name without the extension, e.g. "InnerPage.jpg"
    			// is stored under "InnerPage". The value must contain a dot: with none,
    			// lastIndexOf gives -1 and substring throws an unchecked exception that
    			// saveIndexXML does not catch.
    			GlobalSetting.resDictionary.put(gp.sectionDictionary.get(key).toString().substring(0, gp.sectionDictionary.get(key).toString().lastIndexOf(".")), gp.sectionDictionary.get(key).toString());
    		}
        }
    	
    	serializer.startTag("", "Whiteboard");
    	serializer.attribute("", "FormatterType", "Hamastar.Project.ProjectWhiteboardFormatter");
    	serializer.attribute("", "BackgroundImage", "#Ref-" + emptyImageIdentifier);
    	serializer.startTag("", "WhiteboardObjectList");
    	if(gp.whiteboardObjectDictionaryArray != null) {
	    	for(int i = 0; i < gp.whiteboardObjectDictionaryArray.size(); ++i) {
	    		HashMap<String, Object> obj = gp.whiteboardObjectDictionaryArray.get(i);
	    	    serializer.startTag("", "WhiteboardObject");
	    	    Log.d(DEV, "WhiteboardObject");
	    	    List<HashMap<String, Object>> list = null;
	    	    
	        	// XFileNameList holds a list of maps rather than a string, so it is kept aside
	        	// instead of becoming an attribute. Empty keys are skipped because an attribute
	        	// needs a name.
	        	for (String key : obj.keySet()) {
	        		// The log calls toString on every value, so values in whiteboard objects must
	        		// be non-null.
	        		Log.d(DEV, key+" : "+obj.get(key).toString());
	        		if(key.equals("XFileNameList")){
	        			list = (List<HashMap<String, Object>>) obj.get(key);
	        		}
	        		else if(!key.equals("")){
	        			serializer.attribute("", key, obj.get(key).toString());
	        			// XFileName, VideoFileName and CharSetImg are registered the same way as
	        			// ImageFileName and have the same need for a dot in the value.
	        			if(key.equals("XFileName")){
	        				GlobalSetting.resDictionary.put(obj.get(key).toString().substring(0, obj.get(key).toString().lastIndexOf(".")), obj.get(key).toString().toString());
	        			}
	        			else if(key.equals("VideoFileName")){
	        				GlobalSetting.resDictionary.put(obj.get(key).toString().substring(0, obj.get(key).toString().lastIndexOf(".")), obj.get(key).toString().toString());
	        			}
	        			else if(key.equals("CharSetImg")){
	        				GlobalSetting.resDictionary.put(obj.get(key).toString().substring(0, obj.get(key).toString().lastIndexOf(".")), obj.get(key).toString().toString());
	        			}
	        		}
	            }
	        	
	        	// The image list goes after all attribute writes, since attributes cannot follow a
	        	// child start tag.
	        	if(list != null) {  // write the XFileNameList entries as ImageList
		        	serializer.startTag("", "ImageList");
		        	for(int j = 0; j < list.size(); ++j) {
		        		serializer.startTag("", "Images");
		        		
		        		HashMap<String, Object> imagesDic = list.get(j);
		            	for (String key : imagesDic.keySet()) {
		            		serializer.attribute("", key, imagesDic.get(key).toString());
		            		// Unlike the registrations above, this one is guarded. "a.png" is
		            		// stored under "a", while "thumb" or ".png" (dot at index 0) are
		            		// stored under the whole value.
		            		if(imagesDic.get(key).toString().lastIndexOf(".") > 0)
		            			GlobalSetting.resDictionary.put(imagesDic.get(key).toString().substring(0, imagesDic.get(key).toString().lastIndexOf(".")), imagesDic.get(key).toString());
		            		else
		            			GlobalSetting.resDictionary.put(imagesDic.get(key).toString(), imagesDic.get(key).toString());
		                }
		            	
		            	serializer.endTag("", "Images");
		        	}
		        	serializer.endTag("", "ImageList");
	        	}
	        	
	    	    serializer.endTag("", "WhiteboardObject");
	    	}
    	}
    	serializer.endTag("", "WhiteboardObjectList");
    	serializer.endTag("", "Whiteboard");

    	serializer.endTag("", "MotherboardSectionObject");
    }


	/**
	 * These static fields are shared across calls. addAllInformation replaces all three parser
	 * objects on each call, and addAllInformationConference replaces only its handler and reuses
	 * SaxParser.
	 */
	static SAXParserFactory SaxFactory;
	static SAXParser SaxParser;
	static SaxXmlParser saxHandler;
	static SaxXmlParserConference saxConferenceHandler;

	@SuppressWarnings("unused")
	public static View createThumbnailView(Context context) {
		RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(new Gallery.LayoutParams(170, 111));
		rl.setBackgroundColor(Color.WHITE);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(80, 40);
		lp.leftMargin = 60;
		lp.topMargin = 10;
		return rl;
	}
	

	/**
	 * Scales the bitmap to 160 by 120, converts it to bytes through FileOperation.Bitmap2Bytes and
	 * stores the Base64 text under a new random identifier. It then points the slice's
	 * SliceThumbnail at that identifier. A null bitmap returns null and leaves the slice
	 * unchanged. Each call adds a new map entry, so earlier thumbnails for the same slice stay in
	 * the map and are still written.
	 */
	public static Bitmap addToThumbnail(GeneralProcedureSlice gp, Bitmap b) {
		String Identifier = UUID.randomUUID().toString();
		Bitmap thumbBitmap = null;
		if(b == null) {
			
		} else {
			// An image that is already 160 by 120 is used as is; any other size is scaled without
			// filtering.
			if(b.getWidth() == 160 && b.getHeight() == 120) {
				thumbBitmap = b;
			} else {
				thumbBitmap = Bitmap.createScaledBitmap(b, 160, 120, false);
			}
			byte[] bmByte = FileOperation.Bitmap2Bytes(thumbBitmap, null, 50);
			Log.d(DEV, "addToThumbnail bmByte size = "+bmByte.length);
			// Requires Main.controller, its adapter and the thumbnail map to be non-null.
			Main.controller.singleRowMenuAdapter.thumbnail.put(Identifier, Base64.encodeToString(bmByte, Base64.DEFAULT));
			gp.procedureSliceDictionary.put("SliceThumbnail", "#Ref-" + Identifier);
		}
		
		return thumbBitmap;
	}
	
	/**
	 * Fills the book's name, author, outline, introduction and bookmark flag from index.dat. A
	 * missing file sets empty strings and false.
	 */
	public static void addAllInformation(String path, BookCache.BookXmlData NewBookInfo) {
		Log.d(DEV, "addAllInformation  book " + NewBookInfo.FilePath + " load info from index.dat");
		File parseFile = new File(path); 
		if (parseFile.exists() ) {
			Log.d(DEV, "parseFile.exists");
			try {
				// The factory and parser are kept in static fields so addAllInformationConference
				// can reuse the parser.
				SaxFactory = SAXParserFactory.newInstance();
				SaxParser = SaxFactory.newSAXParser();
				saxHandler = new SaxXmlParser();
				SaxParser.parse(parseFile, saxHandler);
			} catch (SAXException e) {
				Log.e(DEV, e.toString());
			} catch (IOException e1) {
				Log.e(DEV, e1.toString());
			} catch (ParserConfigurationException e) {
				Log.e(DEV, e.toString());
				e.printStackTrace();
			}
			NewBookInfo.BookName = saxHandler.getBookName();
			NewBookInfo.Author = saxHandler.getBookAuthor();
			NewBookInfo.Outline = saxHandler.getBookPurpose();
			NewBookInfo.Introduction = saxHandler.getBookIntroduction();
			NewBookInfo.IsBookMark = saxHandler.getIsBookMark();
		} else {
			Log.d(DEV, "parseFile null");
			NewBookInfo.BookName = "";
			NewBookInfo.Author = "";
			NewBookInfo.Outline = "";
			NewBookInfo.Introduction = "";
			NewBookInfo.IsBookMark = false;
		}
	}
	
	/**
	 * Fills room, category and attachment names from index2.dat. When the file is missing, those
	 * fields are left as they were on NewBookInfo.
	 */
	public static void addAllInformationConference(String path, BookCache.BookXmlData NewBookInfo) {
		Log.d("BOOKLIST", "book " + NewBookInfo.FilePath + " load info from index2.dat");
		Log.d("BOOKLIST", "path="+path);
		File parseFile = new File(path); 
		if (parseFile.exists() ) {
			try	{
				saxConferenceHandler = new SaxXmlParserConference();
				// Uses the parser created by the last addAllInformation call rather than building
				// a new one.
				SaxParser.parse(parseFile, saxConferenceHandler);

			} catch (Exception e) {
				Log.d("BOOKLIST", "e="+e.getMessage());
			}
			NewBookInfo.RoomName = saxConferenceHandler.getRoomName();
			NewBookInfo.CategoryName = saxConferenceHandler.getCategoryName();
			NewBookInfo.AttachName = saxConferenceHandler.getAttachName();
			Log.d("BOOKLIST", "bookXmlData.RoomName="+NewBookInfo.RoomName+"  bookXmlData.AttachName="+NewBookInfo.AttachName);
			
		} else {
			Log.d("BOOKLIST", "path="+path+"   not exist");
		}
	}
}
