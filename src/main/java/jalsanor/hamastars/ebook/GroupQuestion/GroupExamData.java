package jalsanor.hamastars.ebook.GroupQuestion;

import java.util.ArrayList;
import java.util.HashMap;

/** The live state of one question group of a page: its score and which answers are right or wrong so far. */
public class GroupExamData {
	public String name;
	public String identifier;
	public int score;
	public boolean allCorrect;
	/** Whether the correct answers must be given in the order of correctRectIDList. */
	public boolean isOrderEnabled;
	public ArrayList<String> correctObjectList;
	public ArrayList<String> wrongObjectList;
	public ArrayList<String> correctRectIDList;
	/** Source object ID to {connector ID, target ID} of a drag-and-drop link. */
	public HashMap<String, String[]> objectConnectionHashMap;
}
