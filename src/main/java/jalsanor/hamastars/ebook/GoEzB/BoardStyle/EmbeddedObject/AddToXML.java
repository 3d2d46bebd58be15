/*
 * Builds the attribute map for a picture object embedded in an interactive board and registers the
 * object in the image section's user-created list. It then writes the picture's new identifier
 * into the parent board's comma-separated EmbeddedObjectIDList. getSelf creates one shared
 * instance lazily and reuses it.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject;

import java.util.HashMap;
import java.util.UUID;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyleObject;
import jalsanor.hamastars.ebook.Main;

public class AddToXML {
	public static AddToXML addToXML = null;
	
	/**
	 * Creates the shared instance on the first call; later calls return that same object.
	 */
	public static AddToXML getSelf(){
		if(addToXML == null)
			addToXML = new AddToXML();
			
		return addToXML;
	}
	
	public void addPicture(String fileName, EmbeddedObject embeddedObject, InteractiveBoardStyleObject parentInteractiveBoardStyleObject){
		HashMap<String,Object> attributeDictionary = new HashMap<String,Object>();
		
		attributeDictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.InteractiveBoardStyle.PictureObjectFormatter");
		attributeDictionary.put("Identifier", UUID.randomUUID().toString());
		// Links the picture to its board; the board's attribute map must already hold an
		// Identifier, or toString on the missing value throws.
		attributeDictionary.put("BoardIdentifier", parentInteractiveBoardStyleObject.getAttribute().get("Identifier").toString());
		attributeDictionary.put("FileNameList", fileName);
		attributeDictionary.put("Rotation", 0);
		attributeDictionary.put("InBoardX", 0);
		attributeDictionary.put("InBoardY", 0);
		attributeDictionary.put("WidthRatioToBoard", 0);
		attributeDictionary.put("HeightRatioToBoard", 0);
		
		embeddedObject.setAttributeDictionary(attributeDictionary);
		
		Main.controller.imageSection.userCreateObjectList.add(embeddedObject);
		
		// For example, the list "a,b,c" with indexOfParentBoard 1 becomes "a,<new id>,c"; an index
		// outside 0..2 leaves every entry unchanged, and the list keeps its length either way.
		String[] embeddedObjectIDList = parentInteractiveBoardStyleObject.getAttribute().get("EmbeddedObjectIDList").toString().split(",");
		
		String embeddedObjectIDListString = "";
		
		// replace the slot of this object in the board's ID list with the new identifier
		for(int i=0 ; i<embeddedObjectIDList.length ; i++){
			if(i > 0)
				embeddedObjectIDListString += ",";
			
			if(i == embeddedObject.indexOfParentBoard)
				embeddedObjectIDListString += attributeDictionary.get("Identifier").toString();
			else
				embeddedObjectIDListString += embeddedObjectIDList[i];
		}
		
		parentInteractiveBoardStyleObject.getAttribute().put("EmbeddedObjectIDList",  embeddedObjectIDListString);
	}
}
