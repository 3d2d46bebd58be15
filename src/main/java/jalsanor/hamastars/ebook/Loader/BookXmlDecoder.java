/*
 * Reads an e-book project from a parsed XML DOM and exposes its attributes through getters. The
 * constructor caches the Project element, every ProcedureSlice and Image element, and the
 * ProjectMetadata element. After that, a three-level cursor is moved by setProcedureSlice, then
 * setSection, then setWhiteboardObject, and each later getter reads whichever element the matching
 * set call last chose. Numeric getters parse attribute text, so a missing or non-numeric attribute
 * throws NumberFormatException unless that getter checks or catches it. The Point lists of
 * whiteboard objects become android Path objects, scaled from the object's initial target size to
 * the motherboard size.
 */
package jalsanor.hamastars.ebook.Loader;

import android.graphics.Path;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jalsanor.hamastars.ebook.Main;

/**
 * One instance holds one document, and every getter reads the shared cursor fields below, so the
 * result of a call depends on which set methods ran before it.
 */
public class BookXmlDecoder {
	private Element root;
	private NodeList ImageList;
	/**
	 * All ProcedureSlice descendants in document order; every slice index passed to
	 * getProcedureSlice, setProcedureSlice or getAudioFileName indexes into this list.
	 */
	private NodeList silceList;
	/**
	 * Assigned only by setSection for image sections and null until then; getWhiteBoardObjectCount
	 * and setWhiteboardObject dereference it.
	 */
	private Element WhiteboardObjectList;

	/**
	 * Project is fixed by the constructor, the next five change as the set methods run, and Point
	 * is scratch that the point-reading methods overwrite.
	 */
	private Element Project;
	private Element ProcedureSlice;
	private Element MotherBoard;
	private Element Section;
	private Element WhiteboardObject;
	private Element Point;
	private Element ProjectMetadata;

	/**
	 * Scratch fields rewritten by every path builder and min scan; the Path a builder returns is
	 * the same object it stores here.
	 */
	private Path path;
	private Integer minx, miny;

	public BookXmlDecoder(Document doc) {

		root = doc.getDocumentElement();

		// item(0) is null when the document has no Project descendant, and the Project getters
		// other than getOSVersion then throw NullPointerException.
		Project = (Element) root.getElementsByTagName("Project").item(0);

		silceList = root.getElementsByTagName("ProcedureSlice");
		ImageList = root.getElementsByTagName("Image");

		NodeList projectMetaList = root.getElementsByTagName("ProjectMetadata");
		// Metadata is kept only when exactly one such element exists; with zero or several, all
		// four book-info getters return an empty string.
		if (projectMetaList.getLength() == 1) {
			ProjectMetadata = (Element) projectMetaList.item(0);
		}

	}

	/**
	 * Drops the first five characters of the current slice's SliceThumbnail attribute and returns
	 * the Value of the first Image whose Identifier equals the rest. Returns an empty string when
	 * no slice with a Motherboard child has been selected or nothing matches.
	 */
	public String getImageValue() {
		if (ImageList == null || MotherBoard == null) {
			return "";
		}
		// substring(5) throws StringIndexOutOfBoundsException when the attribute has fewer than
		// five characters, including when it is absent and reads as empty.
		String BKid = ProcedureSlice.getAttribute("SliceThumbnail").substring(
				5);
		for (int i = 0; i < ImageList.getLength(); i++) {
			Element e = (Element) ImageList.item(i);
			if (e.getAttribute("Identifier").compareTo(BKid) == 0) {
				return ((Element) ImageList.item(i)).getAttribute("Value");
			}
		}
		return "";
	}

	public String getBookName() {
		if (ProjectMetadata == null) {
			return "";
		}
		return ProjectMetadata.getAttribute("Name");
	}

	public String getBookAuthor() {
		if (ProjectMetadata == null) {
			return "";
		}
		return ProjectMetadata.getAttribute("Author");
	}

	public String getBookPurpose() {
		if (ProjectMetadata == null) {
			return "";
		}
		return ProjectMetadata.getAttribute("Purpose");
	}

	public String getBookIntroduction() {
		if (ProjectMetadata == null) {
			return "";
		}
		return ProjectMetadata.getAttribute("Introduction");
	}

	/**
	 * Searches only direct children, not deeper descendants, and returns the first with an exactly
	 * matching node name, or null; callers that chain on the result throw NullPointerException
	 * when that child is missing.
	 */
	public Element getElement(Element ele, String nodename) {
		Element e = null;

		NodeList list = ele.getChildNodes();
		for (int i = 0; i < list.getLength(); i++)
		{
			if (list.item(i).getNodeName().equals(nodename)) {
				e = (Element) list.item(i);
				return e;
			}
		}
		return e;
	}

	/**
	 * 換頁方式
	 * 
	 * @return
	 */
	public String getPageTurnMode() {
		return Project.getAttribute("PageTurnMode");
	}

	/**
	 * 背景音樂檔名
	 * 
	 * @return
	 */
	public String getBackgroundMusicFileName() {
		return Project.getAttribute("BackgroundMusicFileName");
	}

	/**
	 * 背景音樂音量大小
	 * 
	 * @return
	 */
	public float getBackgroundMusicVolume() {
		// An absent attribute reads as an empty string under DOM getAttribute, so parseFloat
		// throws NumberFormatException.
		return Float.parseFloat(Project.getAttribute("BackgroundMusicVolume"));
	}

	public String getEndTrail() {
		String endtrail = Project.getAttribute("EndTrail").toString();
		// Returns "0" when EndTrail is absent or empty, otherwise its text.
		if (endtrail != null && endtrail.length() != 0) {
			return Project.getAttribute("EndTrail").toString();
		} else {
			return "0";
		}
	}

	public String getOSVersion() {
		String version = "";
		try {
			version = Project.getAttribute("OSVersion");
		} catch (Exception ex) {
			version = "";
		}
		return version;
	}

	public Element getProcedureSlice(int i) {

		Element e;

		// NodeList.item returns null for an index outside 0 to count minus 1, so this returns null
		// rather than throwing.
		e = (Element) silceList.item(i);
		return e;
	}

	/**
	 * 產生一個代表ProcedureSlice 結點的物件
	 * 
	 * @param i
	 */
	public void setProcedureSlice(int i) {
		// Must run before any slice, motherboard or section getter. MotherBoard is null when the
		// slice has no direct Motherboard child, which also makes getImageValue return an empty
		// string.
		ProcedureSlice = getProcedureSlice(i);
		MotherBoard = getElement(ProcedureSlice, "Motherboard");
	}

	/**
	 * 取得該ProceduerSlice 的型式
	 * 
	 * @return
	 */
	public String getProcedureSliceType() {
		return ProcedureSlice.getAttribute("FormatterType");
	}

	public int getNextProcedureSliceIndex() {

		// Throws NumberFormatException when the attribute is missing or is not an integer.
		return Integer.parseInt(ProcedureSlice
				.getAttribute("CustomNextProcedureSliceIndex"));
	}

	public String getCorrectMode() {
		return ProcedureSlice.getAttribute("CorrectMode");
	}

	public String getErrorMode() {
		return ProcedureSlice.getAttribute("ErrorMode");
	}

	public String getCustomCorrectMessage() {
		return ProcedureSlice.getAttribute("CorrectMessageBySelf");
	}

	public String getCustomErrorMessage() {
		return ProcedureSlice.getAttribute("ErrorMessageBySelf");
	}

	public int getProcedureSliceCount() {
		return silceList.getLength();
	}

	/*** GET mothorboard ***/
	public int getMothorBoardX() {
		return Integer.parseInt(MotherBoard.getAttribute("Bounds.Location.X"));
	}

	public int getMothorBoardY() {
		return Integer.parseInt(MotherBoard.getAttribute("Bounds.Location.Y"));
	}

	public int getMothorBoardWidth() {
		return Integer.parseInt(MotherBoard.getAttribute("Bounds.Size.Width"));
	}

	public int getMothorBoardHeight() {
		return Integer.parseInt(MotherBoard.getAttribute("Bounds.Size.Height"));
	}

	/*** END GET mothorboard ***/

	/*** GET section ***/
	/**
	 * 取得子物件數
	 */
	public int getSectionCount() {

		int count = 0;
		// Counts only MotherboardSectionObject children and skips whitespace text nodes, so the
		// result bounds the index range that setSection can reach.
		NodeList list = getElement(MotherBoard, "MotherboardSectionObjectList")
				.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) // child nodes of
													// MotherboardSectionObjectList
		{
			if (list.item(i).getNodeName().equals("MotherboardSectionObject")) {
				count++;
			}
		}

		return count;
	}

	/**
	 * 產生一個代表Section 結點的物件
	 * 
	 * @param index
	 */
	public void setSection(int index) {
		// The counter starts at -1 and rises only on a MotherboardSectionObject child, so it
		// equals the zero-based position of the latest section seen.
		int sectionCount = -1;

		NodeList list = getElement(MotherBoard, "MotherboardSectionObjectList")
				.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) // child nodes of
													// MotherboardSectionObjectList
		{
			if (list.item(i).getNodeName().equals("MotherboardSectionObject")) {
				sectionCount++;
			}
			// The check runs on every child, but the counter first equals index right after the
			// wanted section is counted. Example: children [text, S, text, S] with index 1 move
			// the counter through -1, 0, 0, 1, choosing the S at i 3. An index at or past the
			// count leaves Section unchanged.
			if (sectionCount == index) {
				Section = (Element) list.item(i);
				// WhiteboardObjectList is replaced only for image sections; for any other type it
				// keeps the list from an earlier section.
				if (getSectionFormatterType().equals(
						"Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")) {
					WhiteboardObjectList = getElement(getElement(Section,
							"Whiteboard"), "WhiteboardObjectList");
				}

				break;
			}
		}

	}

	/**
	 * 背景圖片檔名
	 * 
	 * @return
	 */
	public String getSectionImage() {
		return Section.getAttribute("ImageFileName");
	}

	/**
	 * 物件的X座標
	 */
	public int getSectionBoundX() {

		return Integer.parseInt(Section
				.getAttribute("InitialBoundaryPoint.Bounds.Location.X"));

	}

	/**
	 * 物件的Y座標
	 * 
	 * @return
	 */
	public int getSectionBoundY() {
		return Integer.parseInt(Section
				.getAttribute("InitialBoundaryPoint.Bounds.Location.Y"));

	}

	/**
	 * 物件的寬度
	 * 
	 * @return
	 */
	public int getSectionBoundWidth() {
		return Integer.parseInt(Section
				.getAttribute("InitialBoundaryPoint.Bounds.Size.Width"));

	}

	/**
	 * 物件的高度
	 * 
	 * @return
	 */
	public int getSectionBoundHeight() {
		return Integer.parseInt(Section
				.getAttribute("InitialBoundaryPoint.Bounds.Size.Height"));

	}

	/**
	 * Moves the slice and section cursors of the shared Main.bookXmlDecoder to slice index and
	 * then through its sections in order, stopping at the first image section. Returns that
	 * section's AudioFileName, or null when the slice has none. The cursors stay where the search
	 * left them, so callers must select their slice and section again.
	 */
	public String getAudioFileName(int index) {
		String name = null;
		Main.bookXmlDecoder.setProcedureSlice(index);

		for (int count = Main.bookXmlDecoder.getSectionCount(), i = 0; i < count; i++) {
			Main.bookXmlDecoder.setSection(i);
			if (Main.bookXmlDecoder
					.getSectionFormatterType()
					.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")) {
				// Reads this object's Section field, which holds the section just chosen only when
				// this is the same object as Main.bookXmlDecoder.
				name = Section.getAttribute("AudioFileName");
				break;
			}
		}

		return name;
	}

	/**
	 * 換頁時間
	 * 
	 * @return
	 */
	public int getIntervalSeconds() {
		return Integer.parseInt(ProcedureSlice.getAttribute("IntervalSeconds"));
	}

	/**
	 * 背景音樂設定
	 * 
	 * @return
	 */
	public int getPlayBackgroundMusic() {
		return Integer.parseInt(ProcedureSlice
				.getAttribute("PlayBackgroundMusic"));
	}

	/**
	 * 取得該Section 的型式
	 * 
	 * @return
	 */
	public String getSectionFormatterType() {
		return Section.getAttribute("FormatterType");
	}

	/**
	 * 播放影片名稱
	 * 
	 * @return
	 */
	public String getSectionVideoFileName() {
		return Section.getAttribute("VideoFileName");
	}

	/**
	 * 播放SWF檔名稱
	 * 
	 * @return
	 */
	public String getSectionSwfFileName() {
		return Section.getAttribute("SwfFileName");
	}

	/*** end GET section **/

	/**
	 * 取得該Whiteboard 內的物件數 List(WhiteboardObject)*
	 */
	public int getWhiteBoardObjectCount() {

		int count = 0;
		NodeList list = WhiteboardObjectList.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) // child nodes of
													// WhiteboardObjectList
		{
			if (list.item(i).getNodeName().equals("WhiteboardObject")) {
				count++;
			}
		}

		return count;
	}

	/**
	 * 產生一個代表WhiteboardObject 結點的物件
	 * 
	 * @param index
	 */
	public void setWhiteboardObject(int index) {
		// Same counting as setSection, over WhiteboardObject children; an index past the count
		// leaves the previous WhiteboardObject.
		int whiteboardObjSectonCount = -1;

		NodeList list = WhiteboardObjectList.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) // child nodes of
													// WhiteboardObjectList
		{
			if (list.item(i).getNodeName().equals("WhiteboardObject")) {
				whiteboardObjSectonCount++;
			}
			if (whiteboardObjSectonCount == index) {
				WhiteboardObject = (Element) list.item(i);
				break;
			}
		}
	}

	public int getWhiteboardObjectX() {
		return Integer.parseInt(WhiteboardObject
				.getAttribute("BoundaryPoint.Bounds.Location.X"));
	}

	public int getWhiteboardObjectY() {
		return Integer.parseInt(WhiteboardObject
				.getAttribute("BoundaryPoint.Bounds.Location.Y"));
	}

	public int getWhiteboardObjectWidth() {
		int width = Integer.parseInt(WhiteboardObject
				.getAttribute("BoundaryPoint.Bounds.Size.Width"));

		// Clamps to at least 5: a stored width of 3 gives 5, and 12 stays 12.
		return (width > 5) ? width : 5;
	}

	public int getWhiteboardObjectHeight() {
		int width = Integer.parseInt(WhiteboardObject
				.getAttribute("BoundaryPoint.Bounds.Size.Height"));
		// Same floor of 5 for height.
		return (width > 5) ? width : 5;
	}

	public int getWhiteboardObjectInitialTargetWidth() {

		return Integer.parseInt(WhiteboardObject
				.getAttribute("InitialTargetSize.Width"));
	}

	public int getWhiteboardObjectInitialTargetHeight() {
		return Integer.parseInt(WhiteboardObject
				.getAttribute("InitialTargetSize.Height"));
	}

	public double getWhiteboardObjectStrokeWidth() {
		return Double.parseDouble(WhiteboardObject.getAttribute("PixelSize"));
	}

	public String getWhiteboardObjectFormatterType() {
		return WhiteboardObject.getAttribute("FormatterType");
	}

	public int getWhiteboardObjectJumpTarget() {
		return Integer.parseInt(WhiteboardObject
				.getAttribute("JumpToProcedureSliceIndex"));
	}

	public int getWhiteboardObjectBorderColor() {
		return Integer.parseInt(WhiteboardObject.getAttribute("BorderColor"));
	}

	public String getWhiteboardObjectPathFileName() {
		return WhiteboardObject.getAttribute("PathFileName");
	}

	public int getWhiteboardObjectForeColor() {
		return Integer.parseInt(WhiteboardObject.getAttribute("ForeColor"));
	}

	public int getWhiteboardObjectRectangleOrderIndex() {
		int OrderIndex = -1;
		try {
			// Returns -1 when the attribute is missing or not an integer, because the parse
			// failure is caught.
			OrderIndex = Integer.parseInt(WhiteboardObject
					.getAttribute("RectangleOrderIndex"));
		} catch (Exception e) {
			OrderIndex = -1;
		}

		return OrderIndex;
	}

	public String getWhiteboardObjectIdentifier() {
		return WhiteboardObject.getAttribute("Identifier");
	}

	public String getWhiteboardObjectXFileName() {
		return WhiteboardObject.getAttribute("XFileName");
	}

	public String getWhiteoboardObejctCharSetImg() {
		return WhiteboardObject.getAttribute("CharSetImg");
	}

	public String getWhiteboardObjectAnswer() {
		return WhiteboardObject.getAttribute("Answer");
	}

	public String getConnectorObjectFrom() {
		return WhiteboardObject.getAttribute("From");
	}

	public String getConnectorObjectTo() {
		return WhiteboardObject.getAttribute("To");
	}

	public int getConnectorObjectOrderIndex() {
		return Integer.parseInt(WhiteboardObject.getAttribute("ConnectOrderIndex"));
	}

	public String getConnectorObjectDirectional() {
		return WhiteboardObject.getAttribute("Interactivedirec");
	}

	public String getWhiteboardObjectVideoName() {
		return WhiteboardObject.getAttribute("VideoFileName");
	}

	public String getWhiteboardObjectFlashFileName() {
		return WhiteboardObject.getAttribute("FlashFileName");
	}

	public int getWhiteboardObjectAutoPlay() {
		String autoplay = WhiteboardObject.getAttribute("AutoPlay");
		// A missing AutoPlay reads as empty and counts as 0; any other text must be an integer.
		if (autoplay == null || autoplay.equals("")) {
			return 0;
		} else {
			return Integer.parseInt(autoplay);
		}
	}

	public Path getBrushObject() {
		return new Path();
	}

	/**
	 * Builds a polyline from the object's Point children. Each point is shifted so that the
	 * smallest X and Y become 0, then scaled by motherboard size over initial target size.
	 * Example: motherboard width 800, target width 400, minX 10 and X 50 give (50 - 10) * 2 = 80.
	 * The float cast keeps the ratio fractional, since 800 / 300 in integers would be 2.
	 */
	public Path getBrushObjectPoint() {
		NodeList brushlist = getElement(WhiteboardObject, "Points")
				.getChildNodes();// 索引PointS
		path = new Path();
		for (int i = 0; i < brushlist.getLength(); i++) {
			if (brushlist.item(i).getNodeName().equals("Point")) {
				Point = (Element) brushlist.item(i);// 轉成Element物件

				// X and Y go into locals before minX() and minY() run, because those methods
				// reassign the shared Point field.
				int pointX = Integer.parseInt((Point.getAttribute("X")));// 索引Point的X座標
				int pointY = Integer.parseInt((Point.getAttribute("Y")));// 索引Point的Y座標
				// i counts raw child nodes, not Points. moveTo is used only for the node at index
				// 1, which is the first Point when a whitespace text node precedes it; every other
				// Point is joined with lineTo. minX() and minY() rescan all points for each point,
				// so cost grows with the square of the point count.
				if (i == 1) {
					path.moveTo(
							(pointX - minX()) * ((float) getMothorBoardWidth() / getWhiteboardObjectInitialTargetWidth()),
							(pointY - minY()) * ((float) getMothorBoardHeight() / getWhiteboardObjectInitialTargetHeight()));
				} else {
					path.lineTo(
							(pointX - minX()) * ((float) getMothorBoardWidth() / getWhiteboardObjectInitialTargetWidth()),
							(pointY - minY()) * ((float) getMothorBoardHeight() / getWhiteboardObjectInitialTargetHeight()));
				}
			}
		}
		path.addPath(getBrushObject());
		return path;
	}

	/**
	 * Same shifting, scaling and index-1 moveTo rule as getBrushObjectPoint, without appending the
	 * extra empty path.
	 */
	public Path getLineObjectPoint() {
		NodeList linelist = getElement(WhiteboardObject, "Points")
				.getChildNodes();// 索引PointS
		path = new Path();
		for (int i = 0; i < linelist.getLength(); i++) {
			if (linelist.item(i).getNodeName().equals("Point")) {
				Point = (Element) linelist.item(i);// 轉成Element物件

				int pointX = Integer.parseInt((Point.getAttribute("X")));// 索引Point的X座標
				int pointY = Integer.parseInt((Point.getAttribute("Y")));// 索引Point的Y座標
				if (i == 1) {
					path.moveTo(
							(pointX - this.minX()) * ((float) getMothorBoardWidth() / getWhiteboardObjectInitialTargetWidth()),
							(pointY - this.minY()) * ((float) getMothorBoardHeight() / getWhiteboardObjectInitialTargetHeight()));
				} else {
					path.lineTo(
							(pointX - this.minX()) * ((float) getMothorBoardWidth() / getWhiteboardObjectInitialTargetWidth()),
							(pointY - this.minY()) * ((float) getMothorBoardHeight() / getWhiteboardObjectInitialTargetHeight()));
				}
			}
		}
		return path;
	}

	/**
	 * Starts from the initial target width, so the result never exceeds it. With target width 400
	 * and X values 50, 20 and 300 it returns 20; with no points it returns 400.
	 */
	public int minX() {
		NodeList minlist = getElement(WhiteboardObject, "Points")
				.getChildNodes();// 索引PointS
		minx = getWhiteboardObjectInitialTargetWidth();
		for (int i = 0; i < minlist.getLength(); i++) {
			if (minlist.item(i).getNodeName().equals("Point")) {
				Point = (Element) minlist.item(i);// 轉成Element物件
				int pointX = Integer.parseInt((Point.getAttribute("X")));// 索引Point的X座標
				if (minx > pointX) {
					minx = pointX;
				}
			}
		}
		return minx;
	}

	/**
	 * Mirror of minX on Y, starting from the initial target height.
	 */
	public int minY() {
		NodeList minlist = getElement(WhiteboardObject, "Points")
				.getChildNodes();// 索引PointS
		miny = getWhiteboardObjectInitialTargetHeight();
		for (int i = 0; i < minlist.getLength(); i++) {

			if (minlist.item(i).getNodeName().equals("Point")) {
				Point = (Element) minlist.item(i);// 轉成Element物件
				int pointY = Integer.parseInt((Point.getAttribute("Y")));// 索引Point的Y座標
				if (miny > pointY) {
					miny = pointY;
				}
			}
		}
		return miny;
	}

	public String getWhiteboardObjectRtf() {
		return WhiteboardObject.getAttribute("Rtf");
	}

	public String getWhiteboardObjectDashStyle() {
		return WhiteboardObject.getAttribute("DashStyle");
	}

	public String getWhiteboardObjectBorderStyle() {
		return WhiteboardObject.getAttribute("BorderStyle");
	}

	/**
	 * Scales points as getBrushObjectPoint does. The node at raw index 1 sets the first point and
	 * every other Point overwrites the final one, so final ends as the last Point. With a single
	 * Point at index 1, final stays at (0, 0).
	 */
	public Path ArrowPath() {
		float firstx = 0, firsty = 0, finalx = 0, finaly = 0;
		NodeList pointList = getElement(WhiteboardObject, "Points").getChildNodes();
		path = new Path();
		for (int i = 0; i < pointList.getLength(); i++) {
			if (pointList.item(i).getNodeName().equals("Point")) {
				Point = (Element) pointList.item(i);
				int pointx = Integer.parseInt((Point.getAttribute("X")));// 索引Point的X座標
				int pointy = Integer.parseInt((Point.getAttribute("Y")));// 索引Point的Y座標
				if (i == 1) {
					firstx = (pointx - this.minX()) * ((float) getMothorBoardWidth() / getWhiteboardObjectInitialTargetWidth());
					firsty = (pointy - this.minY()) * ((float) getMothorBoardHeight() / getWhiteboardObjectInitialTargetHeight());
				} else {
					finalx = (pointx - this.minX()) * ((float) getMothorBoardWidth() / getWhiteboardObjectInitialTargetWidth());
					finaly = (pointy - this.minY()) * ((float) getMothorBoardHeight() / getWhiteboardObjectInitialTargetHeight());
				}
			}
		}
		// the arrow runs from the last point back to the first one
		path.moveTo(finalx, finaly);
		path.lineTo(firstx, firsty);
		return path;
	}

}
