/*
 * Runs a connect-the-pair exercise on one page. The learner drags from a source touch rectangle to
 * a target, and the slice looks in interactionObjectList for a connector whose two ends match that
 * pair in either order. The pair is kept in the shared fields fromObject and toObject, which
 * starDrag and endDrag fill, or startSync fills when a "VERIFY:from;to" message arrives, so both
 * must be set before a verify method runs. Outside exams the verify methods report through
 * correct, correct2 or errorVersion14, which either record the operation or update counters,
 * messages and hints; exam paths update GroupExamData lists and recompute the connect score. Most
 * verify paths also broadcast the same "VERIFY:from;to" message, and picture sources are snapped
 * onto the target or moved back to their start.
 */
package jalsanor.hamastars.ebook.MotherBoard;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.GroupQuestion.GroupExamData;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Builds on GeneralProcedureSlice, whose counters, mode strings, record helpers and collections
 * are used throughout but are not declared in this class.
 */
public class MouseDragDropProcedureSlice extends GeneralProcedureSlice  {
	/**
	 * Log tag for messages this class writes under its own name; several other logs use tags such
	 * as "RecordOperation".
	 */
	final String DEV = "MouseDragDropProcedureSlice";
	/**
	 * Source end of the current drag. The verify methods compare its identifier with each
	 * connector's endpoints and then mark, move or restore it. startSync sets it to null when the
	 * incoming ID matches no object.
	 */
	public InteractiveTouchRectangleObject fromObject;
	/**
	 * Target end of the current drag. It is typed as the general interface because endDrag accepts
	 * rectangles, limited ranges or any object, while the group paths cast it back to
	 * InteractiveTouchRectangleObject. verifyGroupOperation sets it to null on some of its paths.
	 */
	public InteractionObject toObject;

	Paint paint;
	/**
	 * Connector line that drawConnectorLine builds from the two centers; path is a second Path
	 * initialised from it.
	 */
	Path originPath;
	Path path;
	
	String objIdentifier;
	
	Context context;

	/**
	 * Keeps the context and allocates the drag bookkeeping collections, which are declared outside
	 * this class, so the later put and add calls in the verify methods find them non-null.
	 */
	public MouseDragDropProcedureSlice(Context c, int index) {
		super(c, index);
		context = c;
		
		draggedObjectInformation = new HashMap<>();
		draggedObjectLocation = new HashMap<>();
		drawLineRelativeHashMap = new HashMap<>();
		objectIDListWithWrongAnswer = new ArrayList<>();
	}
	
	@Override
	public void initial(int pageID) {
		super.initial(pageID);
		correctCount = 0;
	}

	@Override
	public void syncWhiteBoradObject(String sliceIdentifier, String syncMessage) {
		super.startSync(sliceIdentifier, syncMessage);
		startSync(sliceIdentifier, syncMessage);
		this.motherboard.syncWhiteBoradObject(sliceIdentifier, syncMessage);
	}

	@Override
	public void startSync(String sliceIdentifier, String params) {
		Log.d(DEV, "params=" + params);
		if (sliceIdentifier.equals(this.sliceIdentifier)) {
			// indexOf returning 0 means the prefix must open the message; a prefix found later in
			// the string does not count.
			if (params.indexOf("VERIFY:") == 0) {
				// Strips the seven-character prefix and splits on ';', so "VERIFY:A;B" gives ["A",
				// "B"]. The payload must contain the separator, since str[1] is read
				// unconditionally.
				String str[] = params.substring(7, params.length()).split(";");
				String fromObjectID = str[0]; // 拉線的起始物件
				String toObjectID = str[1]; // 拉線的終點物件
				// The source must be an InteractiveTouchRectangleObject or the cast throws; an
				// unknown ID yields null and lands in the logging branch.
				fromObject = (InteractiveTouchRectangleObject) getTouchRectangleObjectByIdentifier(fromObjectID);
				toObject = getTouchRectangleObjectByIdentifier(toObjectID);
				// With recording on, picture sources go to the Version14 check with recording
				// enabled, and plain sources go to verifyOperationNewOP, which can add a connector
				// for a pair that has none.
				if (fromObject != null && Main.controller.recordState == GlobalSetting.RecordState.on) {
					if (fromObject.hasPicture) {
						verifyOperationByPicInterObjVersion14(true);
					} else {
						verifyOperationNewOP();
					}
				} else if (fromObject == null) {
					// With the source unknown, the message is only logged.
					Log.d(DEV, "To==null && From==null");
				} else {
						// With recording off, picture sources are checked with snapping and plain
						// sources go through verifyOperation.
						if(fromObject.hasPicture){
							verifyOperationByPicInterObj("1");
						}
						else {
							verifyOperation();
						}
				}
			}
		}
	};

	/**
	 * Linear search that returns the first object, of any type, whose identifier equals id; it
	 * returns null when the list is null or nothing matches.
	 */
	public InteractionObject getTouchRectangleObjectByIdentifier(String id) {
		if (this.interactionObjectList != null) {
			for (int i = 0; i < this.interactionObjectList.size(); i++) {
				InteractionObject temp = this.interactionObjectList.get(i);

				if (temp.getIdentifier().equals(id)) {
					return temp;
				}
			}
		}
		return null;
	}

	/**
	 * Hit-tests (x, y) against objects of the three touch formatter types and returns the first
	 * one in list order whose isInSide accepts the point. Only InteractiveTouchRectangleObject and
	 * LimitedRangeObject instances are tested, so other classes carrying those formatter names
	 * never match.
	 */
	public InteractionObject getTouchRectangleObject(float x, float y,
			String tag) {
		if (this.interactionObjectList != null) {
			for (int i = 0; i < this.interactionObjectList.size(); i++) {// 略過另一端已選取的物件，避免自己連到自己
				InteractionObject temp = this.interactionObjectList.get(i);

				// The formatter type strings select the touchable kinds; connector objects have a
				// different formatter type and never pass this filter.
				if ((temp.getFormatterType().equals(
						"Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")
						|| temp.getFormatterType()
								.equals(
										"Hamastar.AddIns.Whiteboard.TouchRectangleObjectFormatter") || temp
						.getFormatterType()
						.equals(
								"Hamastar.AddIns.Whiteboard.LimitedRangeObjectFormatter"))) {
					// For the "To" end the current source is skipped; a null fromObject means
					// nothing is skipped.
					if (tag.equals("To")
							&& (fromObject == null || !temp.getIdentifier()
									.equals(fromObject.getIdentifier()))) {
						if(temp instanceof InteractiveTouchRectangleObject){
							if (((InteractiveTouchRectangleObject) temp).isInSide(x, y)) {
								return temp;
							}
						}else if(temp instanceof LimitedRangeObject
								){
							if (((LimitedRangeObject) temp).isInSide(x, y)) {
								return (LimitedRangeObject) temp;
							}
						}
					} else if (!tag.equals("To")
							&& (toObject == null || !temp.getIdentifier()
									.equals(toObject.getIdentifier()))) {
						if(temp instanceof InteractiveTouchRectangleObject){
							if (((InteractiveTouchRectangleObject) temp).isInSide(x, y)) {
								return temp;
							}
						}else if(temp instanceof LimitedRangeObject
								){
							if (((LimitedRangeObject) temp).isInSide(x, y)) {
								return (LimitedRangeObject) temp;
							}
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public void setInteractionObjectInteraction() {
		if (interactionObjectList != null) {
			for (int i = 0; i < interactionObjectList.size(); i++) {
				InteractionObject temp = interactionObjectList.get(i);
				if (temp
						.getFormatterType()
						.equals(
								"Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter")) {
					ConnectorObject obj = (ConnectorObject) interactionObjectList
							.get(i);
					obj.fromObject = (InteractiveTouchRectangleObject) getInteractionObject(obj.From);
					obj.toObject = (InteractiveTouchRectangleObject) getInteractionObject(obj.To);
				}
				// Runs for every object, connectors included, after any endpoint resolution.
				temp.initialInteraction();
			}
			// One redraw, after the whole list is prepared.
			motherboard.invalidate();
		}
	}

	@Override
	public void normalLayout() {
		showColor();
		hideHand();
	}

	@Override
	public void examLayout() {
		hideColor();
		hideHand();
	}

	@Override
	public void examAndPlayLayout() {
		hideColor();
		hideHand();
	}

	/**
	 * Only stores the source; verification waits for a later verify call.
	 */
	public void starDrag(InteractiveTouchRectangleObject obj) {
		fromObject = obj;
	}

	/**
	 * All three endDrag overloads store the target. The compiler picks one by the argument's
	 * static type, and each has the same effect.
	 */
	public void endDrag(InteractiveTouchRectangleObject obj) {
		toObject = obj;
	}

	public void endDrag(LimitedRangeObject obj) {
		toObject = obj;
	}
	public void endDrag(InteractionObject obj) {
		toObject = obj;
	}
	
	/**
	 * Checks the current pair against one connector's resolved ends. A unidirectional connector
	 * A→B accepts only a drag from A to B; any other connector also accepts B→A. fromObject,
	 * toObject and both of the connector's ends must be non-null.
	 */
	public boolean isCorrect(ConnectorObject obj) {
		boolean isCorrect = false;
		if (obj.unidirectional) {
			if(obj.fromObject.identifier.equals(fromObject.identifier)&&
					obj.toObject.identifier.equals(toObject.getIdentifier())){
				isCorrect = true;
			}else isCorrect = false;
		} else {
			if((obj.fromObject.identifier.equals(fromObject.identifier)&&obj.toObject.identifier.equals(toObject
					.getIdentifier()))
					||(obj.fromObject.identifier.equals(toObject
							.getIdentifier())&&obj.toObject.identifier.equals(fromObject.identifier))){
				isCorrect = true;
			}
		}
		return isCorrect;
	}

	

	/**
	 * Non-exam check for plain sources. It finds a connector that links the pair in either order,
	 * then applies the direction and ordering rules before reporting success or an error. In exam
	 * mode the work goes to verifyGroupOperation instead.
	 */
	public boolean verifyOperation() {
		Log.d(DEV, "MouseDragDropProcedureSlice verifyOperation");
		if (GroupExamHandle.getIsExam()) {
			return verifyGroupOperation();
		} 
		else {
			String fromObjectID = "";
			String toObjectID = "";
			if (fromObject != null)
				fromObjectID = fromObject.getIdentifier();
			if (toObject != null)
				toObjectID = toObject.getIdentifier();

			// The broadcast happens before any matching and uses an empty ID for a missing end.
			sendBookSyncMessage("VERIFY:" + fromObjectID + ";" + toObjectID);

			boolean isCorrect = false;
			hideHint();
			String connectorIdentifier = null;
			ConnectorObject connectorObject = null;

			if (this.interactionObjectList != null) {
				for (InteractionObject tempObj : this.interactionObjectList) {
					if (tempObj.getFormatterType()
							.equals("Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter")) {
						ConnectorObject temp = (ConnectorObject) tempObj;

						// 紀錄用的連線ID
						connectorIdentifier = temp.getIdentifier();

						Log.d("InteractiveTouchRectangleObject", "---->"
								+ temp.identifier);
						if (fromObject != null && toObject != null) 
						{
							
							// Either order matches here; direction is enforced later by isCorrect.
							if ((temp.fromObject.identifier.equals(fromObject.identifier) 
									&& temp.toObject.identifier.equals(toObject.getIdentifier())) 
									|| (temp.fromObject.identifier.equals(toObject.getIdentifier()) 
											&& temp.toObject.identifier.equals(fromObject.identifier)))
							{
								Log.d("InteractiveTouchRectangleObject", temp.identifier+"符合");
								connectorObject = temp;
								setKeyName(connectorObject.getName());
								Log.d("RecordOperation", "Correct MouseDrag: Name="+temp.fromObject.getName());
								break;
							}
							else 
							{
								// Each mismatch overwrites the key name, so without a match it
								// ends as the last connector's name.
								setKeyName(temp.getName());
								Log.d("RecordOperation", "Error MouseDrag: Name="+temp.getName());
							}
						}
					}
				}
			}
			if (connectorObject != null) 
			{
				Log.d(DEV, " correct");
				// An ordered connector is accepted only when it is the next one expected. With
				// orderCorrectCount at 0 it must equal getObjectAtOrder(0), and each accepted
				// ordered connector moves the count on by one.
				if (connectorObject.getOrderIndex() > 0) 
				{
					if (getObjectAtOrder(orderCorrectCount).equals(connectorObject)&&isCorrect(connectorObject)) 
					{
						Log.d(DEV, " 2");
						isCorrect = true;
					}
				} 
				else if (isCorrect(connectorObject)) 
				{
					isCorrect = true;
				}
			}
			
			if (isCorrect)// correct
			{
				// A connector already marked correct adds nothing: no counter moves and nothing is
				// reported, yet the method still returns true.
				if (!connectorObject.getCorrect())
				{
					Log.d(DEV, " correct");
					// correctCount, and orderCorrectCount for ordered connectors, rise before both
					// ends and the connector are marked correct, so the next ordered connector
					// becomes the expected one.
					correctCount++;

					if (connectorObject.getOrderIndex() > 0) 
					{
						orderCorrectCount++;
					}

					fromObject.setCorrect(true);
					toObject.setCorrect(true);
					connectorObject.setCorrect(true);
					correct(connectorObject.identifier, 2);

				}

			} 
			else 
			{
				Log.d(DEV, " error");
				// Any failure reports an error with the tracked connector ID and returns false.
				// Failures include a missing end, an unmatched pair, a wrong direction or an
				// out-of-order connector.
				error(connectorIdentifier, null);
				return false;
			}

			return true;
		}
		
		
	}

	/**
	 * Exam check for picture sources. It finds the connector for the pair, then records the
	 * outcome in the group's GroupExamData, keyed by the source ID. A correct drop is stored in
	 * objectConnectionHashMap as {connectorID, targetID}; dropping the same source correctly again
	 * removes the entry, and wrong drops toggle the source in wrongObjectList. fromObject must be
	 * non-null, since its position is read at the end.
	 */
	public boolean verifyGroupOperationByPicInterObj() 
	{
		Log.d(DEV, "MouseDragDropProcedureSlice verifyGroupOperation");
		String fromObjectID = "";
		String toObjectID = "";
		if (fromObject != null)
			fromObjectID = fromObject.getIdentifier();
		if (toObject != null)
			toObjectID = toObject.getIdentifier();

		sendBookSyncMessage("VERIFY:" + fromObjectID + ";" + toObjectID);

		hideHint();
		String connectorIdentifier = null;
		ConnectorObject connectorObject = null;

		if (this.interactionObjectList != null) {
			for (InteractionObject tempObj : this.interactionObjectList) {
				if (tempObj.getFormatterType().equals(
						"Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter")) {
					ConnectorObject temp = (ConnectorObject) tempObj;

					// 紀錄用的連線ID
					connectorIdentifier = temp.getIdentifier();

					Log.d("InteractiveTouchRectangleObject", "---->"
							+ temp.identifier);
					if (fromObject != null && toObject != null) 
					{

						if ((temp.fromObject.identifier.equals(fromObject.identifier)
								&& temp.toObject.identifier.equals(toObject.getIdentifier()))
								||
								(temp.fromObject.identifier.equals(toObject.getIdentifier())
										&& temp.toObject.identifier.equals(fromObject.identifier))) 
						{
							Log.d("InteractiveTouchRectangleObject", temp.identifier + "符合");
							connectorObject = temp;
							setKeyName(connectorObject.getName());
							Log.d("RecordOperation", "Correct MouseDrag: Name="+temp.fromObject.getName());
							break;
						}
						else {
							setKeyName(temp.getName());
							Log.d("RecordOperation", "Error MouseDrag: Name="+temp.getName());
						}
					}

					
				}
			}
		}

		// Returns the exam data of the group that holds the tracked connector, or null. On null,
		// the page-level record from generateGroupExamDataForNotGroup is used with the same rules.
		GroupExamData groupExamData = GroupExamHandle.bindGroupList(Main.controller.CurrentSlice, interactionObjectGroupList, connectorIdentifier);
		if (groupExamData != null) 
		{
			if (connectorObject != null) 
			{

				// A match counts only when isObjectCross accepts the source and target; otherwise
				// the source is toggled in the wrong list.
				if (GroupExamHandle.isObjectCross(fromObject, (InteractiveTouchRectangleObject) toObject)) 
				{
					if (connectorObject.getOrderIndex() > 0)
					{
						groupExamData.isOrderEnabled = true;
						// isOrderEnabled only notes whether the connector is ordered; both
						// branches apply the same toggle.
						if (!groupExamData.objectConnectionHashMap.containsKey(fromObjectID)) 
						{
							groupExamData.correctObjectList.add(fromObjectID);

							String values[] = new String[2];
							values[0] = connectorIdentifier;
							values[1] = toObjectID;

							groupExamData.objectConnectionHashMap.put(fromObjectID, values);

							fromObject.setCorrect(true);
							toObject.setCorrect(true);
							connectorObject.setCorrect(true, true);
						
							if (groupExamData.wrongObjectList.contains(fromObjectID)) 
							{
								groupExamData.wrongObjectList.remove(fromObjectID);
							}
							fromObject.putToTargetPosition(toObject, false);
						} 
						else 
						{
							// A second correct drop of a source that is already stored clears its
							// entry and marks all three objects incorrect.
							groupExamData.correctObjectList.remove(fromObjectID);
							groupExamData.objectConnectionHashMap.remove(fromObjectID);

							fromObject.setCorrect(false);
							toObject.setCorrect(false);
							connectorObject.setCorrect(false, true);
						}
					} 
					else 
					{
						groupExamData.isOrderEnabled = false;
						if (!groupExamData.objectConnectionHashMap.containsKey(fromObjectID))
						{
							groupExamData.correctObjectList.add(fromObjectID);

							String values[] = new String[2];
							values[0] = connectorIdentifier;
							values[1] = toObjectID;

							groupExamData.objectConnectionHashMap.put(fromObjectID, values);

							fromObject.setCorrect(true);
							toObject.setCorrect(true);
							connectorObject.setCorrect(true, true);
							fromObject.putToTargetPosition(toObject, false);

							if (groupExamData.wrongObjectList.contains(fromObjectID)) 
							{
								groupExamData.wrongObjectList.remove(fromObjectID);
							}
						} 
						else 
						{
							groupExamData.correctObjectList.remove(fromObjectID);
							groupExamData.objectConnectionHashMap.remove(fromObjectID);

							fromObject.setCorrect(false);
							toObject.setCorrect(false);
							connectorObject.setCorrect(false, true);
						}
					}
				} 
				else 
				{
					// Toggle: a first wrong drop adds the source ID and a second one removes it.
					if (!groupExamData.wrongObjectList.contains(fromObjectID)) 
					{
						groupExamData.wrongObjectList.add(fromObjectID);
					} 
					else 
					{
						groupExamData.wrongObjectList.remove(fromObjectID);
						
					}
				}
			} 
			else 
			{
				// No connector matched, so any connection stored earlier for this source is
				// undone. Its connector and old target are marked incorrect through the IDs saved
				// in values.
				fromObject.setCorrect(false);

				if (groupExamData.objectConnectionHashMap.containsKey(fromObjectID)) 
				{

					String values[] = groupExamData.objectConnectionHashMap.get(fromObjectID);
					InteractionObject tempConnectorObject = getInteractionObject(values[0]);
					((ConnectorObject) tempConnectorObject).setCorrect(false);

					InteractionObject temptoObject = getInteractionObject(values[1]);
					temptoObject.setCorrect(false);

					groupExamData.correctObjectList.remove(fromObjectID);
					groupExamData.objectConnectionHashMap.remove(fromObjectID);
				}
				if (!groupExamData.wrongObjectList.contains(fromObjectID)) 
				{
					groupExamData.wrongObjectList.add(fromObjectID);
				} 
				else 
				{
					groupExamData.wrongObjectList.remove(fromObjectID);
				}
				// The source still snaps onto the target it was dropped on, even when the pairing
				// is wrong.
				if (toObject != null)
					fromObject.putToTargetPosition(toObject, false);
			}

			// Filled only once, while still null, with the IDs of the ConnectorObject members of
			// the tracked connector's group.
			if (groupExamData.correctRectIDList == null) {
				groupExamData.correctRectIDList = new ArrayList<String>();

				ArrayList<String> targetGroupList = GroupExamHandle
						.findGroupArrayList(interactionObjectGroupList,
								connectorIdentifier);
				for (int i = 0; i < targetGroupList.size(); i++) {
					InteractionObject tempObject = getInteractionObject(targetGroupList
							.get(i));
					if (tempObject instanceof ConnectorObject) {
						groupExamData.correctRectIDList.add(tempObject
								.getIdentifier());
					}
				}
			}

			// Recomputes the group score from the whole object list and the matched connector,
			// which may be null.
			GroupExamHandle.calculateConnectScore(interactionObjectList,
					groupExamData, connectorObject);

		} 
		else 
		{
			// Applies the same rules to the page-level record.
			groupExamData = GroupExamHandle
					.generateGroupExamDataForNotGroup(Main.controller.CurrentSlice);
			
			
			if (connectorObject != null) 
			{

				if (GroupExamHandle.isObjectCross(fromObject,
						(InteractiveTouchRectangleObject) toObject)) 
				{
					if (connectorObject.getOrderIndex() > 0) 
					{
						groupExamData.isOrderEnabled = true;
						if (!groupExamData.objectConnectionHashMap.containsKey(fromObjectID)) 
						{
							groupExamData.correctObjectList.add(fromObjectID);

							String values[] = new String[2];
							values[0] = connectorIdentifier;
							values[1] = toObjectID;

							groupExamData.objectConnectionHashMap.put(fromObjectID,values);

							fromObject.setCorrect(true);
							toObject.setCorrect(true);
							connectorObject.setCorrect(true,true);

							if (groupExamData.wrongObjectList
									.contains(fromObjectID)) {
								groupExamData.wrongObjectList
										.remove(fromObjectID);
							}
							
							fromObject
							.putToTargetPosition(
									toObject,
									false);
							
						} else {
							groupExamData.correctObjectList
									.remove(fromObjectID);
							groupExamData.objectConnectionHashMap
									.remove(fromObjectID);

							fromObject.setCorrect(false);
							toObject.setCorrect(false);
							connectorObject.setCorrect(false,true);
						}
					} else {
						groupExamData.isOrderEnabled = false;
						if (!groupExamData.objectConnectionHashMap
								.containsKey(fromObjectID)) {
							groupExamData.correctObjectList.add(fromObjectID);

							String values[] = new String[2];
							values[0] = connectorIdentifier;
							values[1] = toObjectID;

							groupExamData.objectConnectionHashMap.put(
									fromObjectID, values);

							fromObject.setCorrect(true);
							toObject.setCorrect(true);
							connectorObject.setCorrect(true,true);
							
							fromObject
									.putToTargetPosition(
											toObject,
											false);

							if (groupExamData.wrongObjectList
									.contains(fromObjectID)) {
								groupExamData.wrongObjectList
										.remove(fromObjectID);
							}
						} else {
							groupExamData.correctObjectList
									.remove(fromObjectID);
							groupExamData.objectConnectionHashMap
									.remove(fromObjectID);

							fromObject.setCorrect(false);
							toObject.setCorrect(false);
							connectorObject.setCorrect(false,true);
						}
					}
				}
				else {
					if (!groupExamData.wrongObjectList.contains(fromObjectID)) {
						groupExamData.wrongObjectList.add(fromObjectID);
					} else {
						groupExamData.wrongObjectList.remove(fromObjectID);
						
					}
				}
			} else {
				fromObject.setCorrect(false);
				if (groupExamData.objectConnectionHashMap
						.containsKey(fromObjectID)) {

					String values[] = groupExamData.objectConnectionHashMap
							.get(fromObjectID);
					InteractionObject tempConnectorObject = getInteractionObject(values[0]);
					((ConnectorObject) tempConnectorObject)
							.setCorrect(false);

					InteractionObject temptoObject = getInteractionObject(values[1]);
					temptoObject.setCorrect(false);

					groupExamData.correctObjectList.remove(fromObjectID);
					groupExamData.objectConnectionHashMap.remove(fromObjectID);
				}
				if (!groupExamData.wrongObjectList.contains(fromObjectID)) {
					groupExamData.wrongObjectList.add(fromObjectID);
				} else {
					groupExamData.wrongObjectList.remove(fromObjectID);
				}
				if (toObject != null)
					fromObject
							.putToTargetPosition(
									toObject,
									false);
			}
		}
		// Saves the source's position as a fraction of its parent: a leftMargin of 150 in a parent
		// 600 wide gives scaleX 0.25. The double cast keeps the division from truncating to 0.
		double scaleX = (double)(fromObject.layoutParams.leftMargin)/fromObject.parentWidth;
		double scaleY = (double)(fromObject.layoutParams.topMargin)/fromObject.parentHeight;
		double width = fromObject.layoutParams.width;
		double height = fromObject.layoutParams.height;
		
		fromObject.scaleX = scaleX;
		fromObject.scaleY = scaleY;
		// Stored under the source ID as "scaleX scaleY width height", separated by spaces.
		draggedObjectInformation.put(fromObject.getIdentifier(),scaleX+" "+scaleY+" "+width+" "+height);
		return true;
	}
	/**
	 * Exam check for plain sources; nothing happens unless toObject is set. It draws the line,
	 * matches a connector, then toggles the connector ID in correctObjectList. A pair with no
	 * connector is toggled in wrongObjectList under an order-independent key, and both of its ends
	 * are tracked in objectIDListWithWrongAnswer. Always returns true.
	 */
	public boolean verifyGroupOperation() 
	{
		Log.d(DEV, "MouseDragDropProcedureSlice verifyGroupOperation");
		if (toObject != null) 
		{
			// The line is drawn before any check, so right and wrong pairs are both shown; the
			// cast requires a rectangle target.
			motherboard.drawLine(this.drawLineRelativeHashMap, fromObject, (InteractiveTouchRectangleObject) toObject);
			String fromObjectID = "";
			String toObjectID = "";
			if (fromObject != null)
				fromObjectID = fromObject.getIdentifier();
			if (toObject != null)
				toObjectID = toObject.getIdentifier();

			sendBookSyncMessage("VERIFY:" + fromObjectID + ";" + toObjectID);

			hideHint();
			String connectorIdentifier = null;
			ConnectorObject connectorObject = null;

			if (this.interactionObjectList != null) 
			{
				for (InteractionObject tempObj : this.interactionObjectList) 
				{
					if (tempObj.getFormatterType().equals("Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter")) 
					{
						ConnectorObject temp = (ConnectorObject) tempObj;

						// 紀錄用的連線ID
						connectorIdentifier = temp.getIdentifier();

						Log.d("InteractiveTouchRectangleObject", "---->"+ temp.identifier);
						if (fromObject != null && toObject != null)
						{

							if ((temp.fromObject.identifier.equals(fromObject.identifier) 
									&& temp.toObject.identifier.equals(toObject.getIdentifier()))
									|| 
									(temp.fromObject.identifier.equals(toObject.getIdentifier()) 
											&& temp.toObject.identifier.equals(fromObject.identifier))) 
							{
								Log.d("InteractiveTouchRectangleObject", temp.identifier + "符合");
								connectorObject = temp;
								setKeyName(connectorObject.getName());
								Log.d("RecordOperation", "Correct MouseDrag: Name="+temp.fromObject.getName());
								break;
							}
							else {
								setKeyName(temp.getName());
								Log.d("RecordOperation", "Error MouseDrag: Name="+temp.getName());
							}
						}

						
					}
				}
			}

			GroupExamData groupExamData = GroupExamHandle.bindGroupList(Main.controller.CurrentSlice,interactionObjectGroupList, connectorIdentifier);
			if (groupExamData != null) 
			{
				// Here the lists hold connector IDs, not the source IDs used by the picture
				// variant, so dragging the same pair twice adds the ID and then removes it.
				if (connectorObject != null) 
				{
					if (connectorObject.getOrderIndex() > 0) 
					{
						groupExamData.isOrderEnabled = true;
						if (!groupExamData.correctObjectList
								.contains(connectorIdentifier)) {
							groupExamData.correctObjectList
									.add(connectorIdentifier);
							fromObject.setCorrect(true);
							toObject.setCorrect(true);
							connectorObject.setCorrect(true,true);
						} else {
							groupExamData.correctObjectList
									.remove(connectorIdentifier);
							fromObject.setCorrect(false);
							toObject.setCorrect(false);
							connectorObject.setCorrect(false,true);
						}
					} else {
						groupExamData.isOrderEnabled = false;
						if (!groupExamData.correctObjectList
								.contains(connectorIdentifier)) {
							groupExamData.correctObjectList
									.add(connectorIdentifier);
							fromObject.setCorrect(true);
							toObject.setCorrect(true);
							connectorObject.setCorrect(true,true);
						} else {
							groupExamData.correctObjectList
									.remove(connectorIdentifier);
							fromObject.setCorrect(false);
							toObject.setCorrect(false);
							connectorObject.setCorrect(false,true);
						}
					}
				} 
				else 
				{
					
					if (toObject != null) 
					{
						String temp;
						// Builds the same key for both drag directions. From "B" to "A",
						// "B".compareToIgnoreCase("A") is positive and the reverse is negative, so
						// the key is "BA". From "A" to "B" the test fails and the key is again "B"
						// + "A".
						if ((fromObjectID.compareToIgnoreCase(toObjectID) > toObjectID.compareToIgnoreCase(fromObjectID))) 
						{
							temp = fromObjectID + toObjectID;
						} 
						else {
							temp = toObjectID + fromObjectID;
						}
						if (!groupExamData.wrongObjectList.contains(temp)) 
						{
							groupExamData.wrongObjectList.add(temp);
							// IDs are added only when absent, so each appears at most once; both
							// ends are then marked incorrect.
							if (!objectIDListWithWrongAnswer
									.contains(fromObjectID)) {
								objectIDListWithWrongAnswer
										.add(fromObjectID);
							}
							if (!objectIDListWithWrongAnswer
									.contains(toObjectID)) {
								objectIDListWithWrongAnswer.add(toObjectID);
							}
							if (objectIDListWithWrongAnswer
									.contains(fromObjectID)) {
								fromObject.setCorrect(false);
							}
							if (objectIDListWithWrongAnswer
									.contains(toObjectID)) {
								toObject.setCorrect(false);
							}

						} 
						else 
						{
							// A second identical wrong drop clears the key and both IDs, so both
							// ends are marked correct again.
							groupExamData.wrongObjectList.remove(temp);
							if (objectIDListWithWrongAnswer
									.contains(fromObjectID)) {
								objectIDListWithWrongAnswer
										.remove(fromObjectID);
							}
							if (objectIDListWithWrongAnswer
									.contains(toObjectID)) {
								objectIDListWithWrongAnswer.remove(toObjectID);
							}
							if (!objectIDListWithWrongAnswer
									.contains(fromObjectID)) {
								fromObject.setCorrect(true);
							}
							if (!objectIDListWithWrongAnswer
									.contains(toObjectID)) {
								toObject.setCorrect(true);
							}
						}
					}
				}
				if (groupExamData.correctRectIDList == null) {
					groupExamData.correctRectIDList = new ArrayList<String>();

					ArrayList<String> targetGroupList = GroupExamHandle
							.findGroupArrayList(interactionObjectGroupList,
									connectorIdentifier);
					for (int i = 0; i < targetGroupList.size(); i++) {
						InteractionObject tempObject = getInteractionObject(targetGroupList
								.get(i));
						if (tempObject instanceof ConnectorObject) {
							groupExamData.correctRectIDList.add(tempObject
									.getIdentifier());
						}
					}
				}

				// The score is recomputed after the lists change; toObject is then cleared so the
				// next drag starts without a target.
				GroupExamHandle.calculateConnectScore(interactionObjectList,
						groupExamData, connectorObject);
				toObject = null;
			} 
			else
			{
				// Applies the same rules to the page-level record.
				GroupExamData groupExamData1 = GroupExamHandle
						.generateGroupExamDataForNotGroup(Main.controller.CurrentSlice);
				if (connectorObject != null) {
					if (connectorObject.getOrderIndex() > 0) {
						groupExamData1.isOrderEnabled = true;
						if (!groupExamData1.correctObjectList
								.contains(connectorIdentifier)) {
							groupExamData1.correctObjectList
									.add(connectorIdentifier);
							fromObject.setCorrect(true);
							toObject.setCorrect(true);
							connectorObject.setCorrect(true,true);
						} else {
							groupExamData1.correctObjectList
									.remove(connectorIdentifier);
							fromObject.setCorrect(false);
							toObject.setCorrect(false);
							connectorObject.setCorrect(false,true);
						}
					} else {
						groupExamData1.isOrderEnabled = false;
						if (!groupExamData1.correctObjectList
								.contains(connectorIdentifier)) {
							groupExamData1.correctObjectList
									.add(connectorIdentifier);
							fromObject.setCorrect(true);
							toObject.setCorrect(true);
							connectorObject.setCorrect(true,true);
						} else {
							groupExamData1.correctObjectList
									.remove(connectorIdentifier);
							fromObject.setCorrect(false);
							toObject.setCorrect(false);
							connectorObject.setCorrect(false,true);
						}
					}
				} 
				else 
				{
					
					if (toObject != null) 
					{
						String temp;
						if ((fromObjectID.compareToIgnoreCase(toObjectID) > toObjectID.compareToIgnoreCase(fromObjectID))) {
							temp = fromObjectID + toObjectID;
						} else {
							temp = toObjectID + fromObjectID;
						}
						if (!groupExamData1.wrongObjectList.contains(temp)) 
						{
							groupExamData1.wrongObjectList.add(temp);
							if (!objectIDListWithWrongAnswer.contains(fromObjectID)) 
							{
								objectIDListWithWrongAnswer.add(fromObjectID);
							}
							if (!objectIDListWithWrongAnswer.contains(toObjectID)) 
							{
								objectIDListWithWrongAnswer.add(toObjectID);
							}
							if (objectIDListWithWrongAnswer.contains(fromObjectID)) 
							{
								fromObject.setCorrect(false);
							}
							if (objectIDListWithWrongAnswer.contains(toObjectID)) 
							{
								toObject.setCorrect(false);
							}
							
						} 
						else 
						{
							groupExamData1.wrongObjectList.remove(temp);
							if (objectIDListWithWrongAnswer.contains(fromObjectID)) 
							{
								objectIDListWithWrongAnswer.remove(fromObjectID);
							}
							if (objectIDListWithWrongAnswer.contains(toObjectID)) 
							{
								objectIDListWithWrongAnswer.remove(toObjectID);
							}
							if (!objectIDListWithWrongAnswer
									.contains(fromObjectID)) {
								fromObject.setCorrect(true);
							}
							if (!objectIDListWithWrongAnswer
									.contains(toObjectID)) {
								toObject.setCorrect(true);
							}
						}
					}
					// On this path toObject is cleared only after a wrong pair.
					toObject = null;
				}
			}
		}

		return true;
	}

	/**
	 * Non-exam check for picture sources. It matches by the connectors' From and To identifier
	 * strings rather than by resolved objects. Success counts, marks the three objects and snaps
	 * the source onto the target; failure reports an error and moves the source back. In exam mode
	 * verifyGroupOperationByPicInterObj runs instead.
	 */
	public boolean verifyOperationByPicInterObj(String Record) {
		Log.d(DEV, "verifyOperationByPicInterObj");
		if (GroupExamHandle.getIsExam()) {
			return verifyGroupOperationByPicInterObj();
		} else {
			hideHint();
			boolean isCorrect = false;
			ConnectorObject connectorObject = null;
			String fromObjectID = "";
			String toObjectID = "";
			if (fromObject != null)
				fromObjectID = fromObject.getIdentifier();
			if (toObject != null)
				toObjectID = toObject.getIdentifier();

			sendBookSyncMessage("VERIFY:" + fromObjectID + ";" + toObjectID);
			// Without both ends nothing can match, and the method falls through to the error path.
			if (this.fromObject != null && toObject != null
					&& this.interactionObjectList != null) {
				for (InteractionObject tempObj : this.interactionObjectList) {
					if (tempObj
							.getFormatterType()
							.equals(
									"Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter")) {
						ConnectorObject temp = (ConnectorObject) tempObj;

						if ((temp.getFrom().equals(fromObject.identifier) && temp
								.getTo().equals(toObject.getIdentifier()))
								|| (temp.getFrom().equals(
										toObject.getIdentifier()) && temp
										.getTo().equals(fromObject.identifier))) {
							connectorObject = temp;
							setKeyName(connectorObject.getName());
							Log.d("RecordOperation", "MouseDrag: if Name="+temp.fromObject.getName());
							break;
						}
						else {
							// A mismatch blanks the key name instead of using the connector's
							// name.
							setKeyName("");
							Log.d("RecordOperation", "MouseDrag: else Name="+temp.getName());
						}
					}
				}
			}
			if (connectorObject != null) {
				if (connectorObject.getOrderIndex() > 0) {
					if (getObjectAtOrder(orderCorrectCount).equals(
							connectorObject)
							&& isCorrect(connectorObject)) {
						isCorrect = true;
					}
				} else if (isCorrect(connectorObject)) {
					isCorrect = true;
				}
			}

			if (isCorrect)// correct
			{
				correctCount++;
				if (connectorObject.getOrderIndex() > 0) {
					orderCorrectCount++;
				}
				
				fromObject.setCorrect(true);
				toObject.setCorrect(true);
				connectorObject.setCorrect(true,true);
				correct(connectorObject.identifier, 2);
				fromObject.putToTargetPosition(
						toObject, true);
			} else {
				// The error is reported with an empty connector ID.
				error("", null);
				fromObject.restorePosition();
				return false;
			}

			return true;
		}
	}

	/**
	 * Picture-source check with a recording and a non-recording mode. With a missing end it
	 * restores the source and returns false. When recording, the outcome goes to correct2 or
	 * errorVersion14, while the return value and the snapping depend only on whether the target
	 * ends some connector; a wrong pair dropped on a valid endpoint therefore returns true and
	 * stays in place.
	 */
	public boolean verifyOperationByPicInterObjVersion14(boolean needRecord) {
		boolean isCorrect = false;
		
		if (GroupExamHandle.getIsExam()) {
			return verifyGroupOperationByPicInterObj();
		} else {
			hideHint();
			ConnectorObject connectorObject = null;
			String fromObjectID = "";
			String toObjectID = "";
			if (fromObject != null)
				fromObjectID = fromObject.getIdentifier();
			if (toObject != null)
				toObjectID = toObject.getIdentifier();

			sendBookSyncMessage("VERIFY:" + fromObjectID + ";" + toObjectID);

			// The early exit puts the source back, so the code after it sees both ends set.
			if (fromObject == null || toObject == null) {
				if(fromObject!=null){
					fromObject.restorePosition();
				}
				return false;
			}

			if (this.fromObject != null && toObject != null
					&& this.interactionObjectList != null) {
				for (InteractionObject tempObj : this.interactionObjectList) {
					if (tempObj
							.getFormatterType()
							.equals(
									"Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter")) {
						ConnectorObject temp = (ConnectorObject) tempObj;

						if ((temp.getFrom().equals(fromObject.identifier) && temp
								.getTo().equals(toObject.getIdentifier()))
								|| (temp.getFrom().equals(
										toObject.getIdentifier()) && temp
										.getTo().equals(fromObject.identifier))) {
							connectorObject = temp;
							
							// When recording, the key name is the source object's name; otherwise
							// it is the connector's name.
							if(needRecord){
								setKeyName(temp.fromObject.getName());
							}
							else {
								setKeyName(temp.getName());
							}
							
							Log.d("RecordOperation", "MouseDrag: if Name="+temp.fromObject.getName());
							break;
						}
						else {
							if(temp.getName()!=null){
								setKeyName(temp.getName());
							}
							else 
							{
								setKeyName("");
							}
							Log.d("RecordOperation", "MouseDrag: else Name="+temp.getName());
						}
					}
				}
			}
			if (connectorObject != null) {
				if (connectorObject.getOrderIndex() > 0) {
					if (getObjectAtOrder(orderCorrectCount).equals(
							connectorObject)) {
						if(isCorrect(connectorObject)){
							isCorrect = true;
						}
					
					}
				} 
				
				else {
					if (isCorrect(connectorObject)) {
						isCorrect = true;
					}
				}
			}
			
			// Recording mode reports the result without touching correctCount or
			// orderCorrectCount.
			if(needRecord){
				Log.d(DEV, "verifyOperationByPicInterObjVersion14 record");
				if (isCorrect)// correct
				{
					fromObject.setCorrect(true);
					toObject.setCorrect(true);
					connectorObject.setCorrect(true,true);
					correct2(connectorObject.identifier, connectorObject.From, connectorObject.To, connectorObject.Interactivedirec);
				} 
				else {
					
					if (fromObject != null && toObject != null)
						errorVersion14("",fromObject.identifier, toObject.getIdentifier());
					else if( fromObject == null && toObject!= null)
						errorVersion14("","", toObject.getIdentifier());
					else if ( fromObject != null && toObject == null ) 
						errorVersion14("",fromObject.identifier, "");
				}
			
				// Reuses the variable for a second scan, which finds the first connector whose
				// resolved end object has the target's ID.
				connectorObject = null;
				// 確認目標物件是否為某條連線的終點
				if(toObject !=null){
					for (InteractionObject tempObj : this.interactionObjectList) {
						if (tempObj
								.getFormatterType()
								.equals("Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter")) {
							ConnectorObject temp = (ConnectorObject) tempObj;
							if (temp.toObject.identifier.equals(toObject.getIdentifier())) {
								connectorObject = temp;
								break;
							}
						}
					}
				}
			
				// The source snaps onto the target when the target ends some connector and is
				// restored otherwise; this also decides the return value.
				if (connectorObject != null) {
					Log.d("record", "return true");
					fromObject.putToTargetPosition(
							toObject, true);
					return true;
				} else {
					Log.d("record", "return false");
					fromObject.restorePosition();
					return false;
				}
			}
			else {
				// Non-recording mode behaves like verifyOperationByPicInterObj.
				Log.d(DEV, "verifyOperationByPicInterObjVersion14 need not record");
				if (isCorrect)// correct
				{
					correctCount++;
					if (connectorObject.getOrderIndex() > 0) {
						orderCorrectCount++;
					}
					fromObject.setCorrect(true);
					toObject.setCorrect(true);
					connectorObject.setCorrect(true,true);
					
					correct(connectorObject.identifier, 2);
					fromObject.putToTargetPosition(
							toObject, true);
				} else {
					error("", null);
					fromObject.restorePosition();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Recording check for plain sources, reached from startSync. Unlike the other verify methods
	 * it sends no sync message and returns nothing. A matched connector is judged by direction and
	 * order and reported through correct2 or errorVersion14, and a pair with no connector gets a
	 * new connector added on the motherboard.
	 */
	public void verifyOperationNewOP() {
		Log.d("RecordOperation", "MouseDrag: verifyOperationNewOP");
		{
			hideHint();
			boolean isCorrect = false;
			ConnectorObject connectorObject = null;

			// Both ends and the list are required; if any is missing, connectorObject stays null
			// and the method falls to the error report at the end.
			if (this.fromObject != null && toObject != null
					&& this.interactionObjectList != null) {
				for (InteractionObject tempObj : this.interactionObjectList) {
					if (tempObj
							.getFormatterType()
							.equals(
									"Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter")) {
						ConnectorObject tempConObj = (ConnectorObject) tempObj;

						if ((tempConObj.getFrom().equals(fromObject.identifier) && tempConObj
								.getTo().equals(toObject.getIdentifier()))
								|| (tempConObj.getFrom().equals(toObject.getIdentifier()) && tempConObj
										.getTo().equals(fromObject.identifier))) {
							connectorObject = tempConObj;
							setKeyName(connectorObject.fromObject.getName());
							Log.d("RecordOperation", "MouseDrag: if Name="+tempConObj.fromObject.getName());
							break;
						}
						else {
							setKeyName(tempConObj.getName());
							Log.d("RecordOperation", "MouseDrag: else Name="+tempConObj.getName());
						}
					}
				}
			}

			if (connectorObject != null) {
				if (connectorObject.getOrderIndex() > 0) {
					if (getObjectAtOrder(orderCorrectCount).equals(
							connectorObject)
							&& isCorrect(connectorObject)) {
						isCorrect = true;
					}
				} else if (isCorrect(connectorObject)) {
					isCorrect = true;
				}

			} else if (this.fromObject != null && toObject != null) {
				Log.d(DEV, "一個新的connectorObject 加上去");
				// The new connector is flagged isPlusConnector and marked with setCorrect(true,
				// false), yet the drag is reported as an error and the method returns at once.
				connectorObject = motherboard.addConnectorObject(fromObject, toObject);
				connectorObject.isPlusConnector = true;
				setKeyName(connectorObject.fromObject.getName());
				connectorObject.setCorrect(true, false);
				errorVersion14("",fromObject.identifier, toObject.getIdentifier());
				return;
			}

			// A connector flagged isPlusConnector is again reported as an error, whatever the
			// direction and order checks found.
			if(connectorObject!= null&&connectorObject.isPlusConnector){
				
				setKeyName(connectorObject.fromObject.getName());
				connectorObject.setCorrect(true, false);
				errorVersion14("",fromObject.identifier, toObject.getIdentifier());
				
			}else if (isCorrect)// correct
			{
				fromObject.setCorrect(true);
				toObject.setCorrect(true);
				connectorObject.setCorrect(true, false);
				connectorObject.invalidate();
				correct2(connectorObject.identifier, connectorObject.From, connectorObject.To, connectorObject.Interactivedirec);
			} else {
				
				if(fromObject != null && toObject != null && connectorObject == null){
				}
				
				// Reports whichever IDs are present, with an empty string for a missing end; with
				// both ends missing nothing is reported.
				if (fromObject != null && toObject != null)
					errorVersion14("",fromObject.identifier, toObject.getIdentifier());
				else if( fromObject == null && toObject!= null)
					errorVersion14("","", toObject.getIdentifier());
				else if ( fromObject != null && toObject == null ) 
					errorVersion14("",fromObject.identifier, "");
			
			}
		}

	}

	/**
	 * Builds a straight line between the centers of source and target, shifted so that the smaller
	 * x and y become 0. fromObject and toObject must both be set.
	 */
	public void drawConnectorLine() {

		// 以兩物件中心點建立連線路徑
		Point p1 = fromObject.getCenter();
		Point p2 = toObject.getCenter();

		int minx = Math.min(p1.x, p2.x);
		int miny = Math.min(p1.y, p2.y);

		// Example: centers (100, 50) and (40, 80) give a minimum of (40, 50), so the line runs
		// from (60, 0) to (0, 30).
		p1.x -= minx;
		p2.x -= minx;
		p1.y -= miny;
		p2.y -= miny;

		originPath = new Path();
		originPath.moveTo(p1.x, p1.y);
		originPath.lineTo(p2.x, p2.y);

		// path starts as a separate copy of originPath, so later changes to one do not alter the
		// other.
		path = new Path();
		path.set(originPath);
	}

	/**
	 * Passes the scale values straight to setRecordScale.
	 */
	public void setInteractiveObjScale(String identifier, double scaleX,
			double scaleY, double scaleW, double scaleH) {
		setRecordScale(identifier, scaleX, scaleY, scaleW, scaleH);
	}

	public void setRecordID(String identifier) {
		this.objIdentifier = identifier;
	}
	
	/**
	 * Reports a correct drag. It records the operation when Record is "1", the record button is
	 * enabled and recording is on; then in every case it adds one to correctCount and either
	 * finishes the page or shows the correct message.
	 */
	public void correct(String connectorIdentifier, String Record) {

		boolean isLeftPage = true;
		// The page-side split applies only when Config.doubleCanExam is set and a double-page mode
		// is active; otherwise the single recordState decides.
		if(Config.doubleCanExam){
			if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage||Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
				// Odd slice indexes are the left page and even ones the right: sliceIndex 3 uses
				// recordStateLeft and 4 uses recordStateRight.
				if (sliceIndex % 2 == 1) {
					isLeftPage = true;
				} else {
					isLeftPage = false;
				}
				// record
				if (isLeftPage) {
					if (Record.equals("1") && Config.isOperationRecordBtnEnabled
							&& Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {

						recordOperation(answer, "Y", connectorIdentifier, null, null, null, "Unidirectional");
						correctCount++;
						// In "NoMsg" mode the page completes silently: once every connector is
						// correct and recording is off, interaction stops and the next-page timer
						// starts. Any other mode shows the correct message on every success.
						if (correctMode.equals("NoMsg") && isAllCorrect()
								&& Main.controller.recordStateLeft == GlobalSetting.RecordState.off) {
							disableInteraction();

							
							CommonThread.SetNextPageTimer(sliceIndex);
						} else if (!correctMode.equals("NoMsg")) {
							correctMessage();
						}
					} else {

						correctCount++;
						if (correctMode.equals("NoMsg") && isAllCorrect()
								&& Main.controller.recordStateLeft == GlobalSetting.RecordState.off) {
							disableInteraction();

							CommonThread.SetNextPageTimer(sliceIndex);
						} else if (!correctMode.equals("NoMsg")) {
							correctMessage();
						}
					}
				} else {
					if (Record.equals("1") && Config.isOperationRecordBtnEnabled
							&& Main.controller.recordStateRight == GlobalSetting.RecordState.on) {

						recordOperation(answer, "Y", connectorIdentifier, null, null, null, "Unidirectional");
						correctCount++;
						if (correctMode.equals("NoMsg") && isAllCorrect()
								&& Main.controller.recordStateRight == GlobalSetting.RecordState.off) {
							disableInteraction();

							CommonThread.SetNextPageTimer(sliceIndex);
						} else if (!correctMode.equals("NoMsg")) {
							correctMessage();
						}
					} else {

						correctCount++;
						if (correctMode.equals("NoMsg") && isAllCorrect()
								&& Main.controller.recordStateRight == GlobalSetting.RecordState.off) {
							disableInteraction();

							CommonThread.SetNextPageTimer(sliceIndex);
						} else if (!correctMode.equals("NoMsg")) {
							correctMessage();
						}
					}
				}
			}
			else {
				if (Record.equals("1") && Config.isOperationRecordBtnEnabled
						&& Main.controller.recordState == GlobalSetting.RecordState.on) {

					recordOperation(answer, "Y", connectorIdentifier, null, null, null, "Unidirectional");
					correctCount++;
					if (correctMode.equals("NoMsg") && isAllCorrect()
							&& Main.controller.recordState == GlobalSetting.RecordState.off) {
						disableInteraction();

						CommonThread.SetNextPageTimer(sliceIndex);
					} else if (!correctMode.equals("NoMsg")) {
						correctMessage();
					}
				} else {

					correctCount++;
					if (correctMode.equals("NoMsg") && isAllCorrect()
							&& Main.controller.recordState == GlobalSetting.RecordState.off) {
						disableInteraction();

						CommonThread.SetNextPageTimer(sliceIndex);
					} else if (!correctMode.equals("NoMsg")) {
						correctMessage();
					}
				}
			}
		}
		else {
			if (Record.equals("1") && Config.isOperationRecordBtnEnabled
					&& Main.controller.recordState == GlobalSetting.RecordState.on) {
				
				recordOperation(answer, "Y", connectorIdentifier, null, null, null, "Unidirectional");
				correctCount++;
				if (correctMode.equals("NoMsg") && isAllCorrect()
						&& Main.controller.recordState == GlobalSetting.RecordState.off) {
					disableInteraction();
					
					CommonThread.SetNextPageTimer(sliceIndex);
				} else if (!correctMode.equals("NoMsg")) {
					correctMessage();
				}
			} else {
				
				correctCount++;
				if (correctMode.equals("NoMsg") && isAllCorrect()
						&& Main.controller.recordState == GlobalSetting.RecordState.off) {
					disableInteraction();
					
					CommonThread.SetNextPageTimer(sliceIndex);
				} else if (!correctMode.equals("NoMsg")) {
					correctMessage();
				}
			}
		}
		
	}
	/**
	 * Reports a correct drag together with its endpoints. When recording is on for the page side,
	 * it only records the operation and leaves correctCount and the messages alone; otherwise it
	 * counts and applies the same completion rules as correct. The page side is chosen as in
	 * correct.
	 */
	public void correct2(String ConnectorIdentifier,String FromIdentifier, String ToIdentifier ,String Interactivedirec) {
		
		boolean isLeftPage = true;
		if(Config.doubleCanExam){
			if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage||Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
				if (sliceIndex % 2 == 1) {
					isLeftPage = true;
				} else {
					isLeftPage = false;
				}
				// record
				if (isLeftPage) {
					if (Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {

						// The source ID is passed twice, once as the key and once as the from end.
						recordOperation(answer, "Y", FromIdentifier, FromIdentifier, ToIdentifier, ConnectorIdentifier, Interactivedirec);
					} else {

						correctCount++;
						if (correctMode.equals("NoMsg") && isAllCorrect()
								&& Main.controller.recordStateLeft == GlobalSetting.RecordState.off) {
							disableInteraction();

							CommonThread.SetNextPageTimer(sliceIndex);
						} else if (!correctMode.equals("NoMsg")) {
							correctMessage();
						}
					}
				} else {
					if (Main.controller.recordStateRight == GlobalSetting.RecordState.on) {

						recordOperation(answer, "Y", FromIdentifier, FromIdentifier, ToIdentifier, ConnectorIdentifier, Interactivedirec);
					} else {

						correctCount++;
						if (correctMode.equals("NoMsg") && isAllCorrect()
								&& Main.controller.recordStateRight == GlobalSetting.RecordState.off) {
							disableInteraction();

							CommonThread.SetNextPageTimer(sliceIndex);
						} else if (!correctMode.equals("NoMsg")) {
							correctMessage();
						}
					}
				}
			}
			else {
				if (Main.controller.recordState == GlobalSetting.RecordState.on) {
					Log.d("0710", "correct2 記錄 F="+FromIdentifier+"  T="+ToIdentifier+" C="+ConnectorIdentifier);
					recordOperation(answer, "Y", FromIdentifier, FromIdentifier, ToIdentifier, ConnectorIdentifier, Interactivedirec);
				} else {
					
					correctCount++;
					if (correctMode.equals("NoMsg") && isAllCorrect()
							&& Main.controller.recordState == GlobalSetting.RecordState.off) {
						disableInteraction();
						
						CommonThread.SetNextPageTimer(sliceIndex);
					} else if (!correctMode.equals("NoMsg")) {
						correctMessage();
					}
				}
			}
		}
		else {
		
		
				if (Main.controller.recordState == GlobalSetting.RecordState.on) {
					Log.d("0710", "correct2 記錄 F="+FromIdentifier+"  T="+ToIdentifier+" C="+ConnectorIdentifier);
					recordOperation(answer, "Y", FromIdentifier, FromIdentifier, ToIdentifier, ConnectorIdentifier, Interactivedirec);
				} else {
	
					correctCount++;
					if (correctMode.equals("NoMsg") && isAllCorrect()
							&& Main.controller.recordState == GlobalSetting.RecordState.off) {
						disableInteraction();
	
						CommonThread.SetNextPageTimer(sliceIndex);
					} else if (!correctMode.equals("NoMsg")) {
						correctMessage();
					}
				}
			
		}
	}
	/**
	 * Reports a wrong drag. When recording is on for the page side, it records the drag as "N"
	 * with direction "*"; otherwise it counts the error, gives feedback and updates the hint. The
	 * page side is chosen as in correct.
	 */
	public void errorVersion14(String connectorIdentifier, String FromIdentifier, String ToIdentifier) {
		Log.d("0710", "errorVersion14 "+Main.controller.recordState );
		{
			boolean isLeftPage = true;
			if(Config.doubleCanExam){
				if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage||Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
					if (sliceIndex % 2 == 1) {
						isLeftPage = true;
					} else {
						isLeftPage = false;
					}
					// record
					if (isLeftPage) {
						if (Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {
							
							recordOperation(this.answer, "N", FromIdentifier, FromIdentifier, ToIdentifier, connectorIdentifier, "*");
						} else {
				
							errorCount++;
							// The error dialog opens only when errorMode is not "NoMsg" and no
							// dialog is already showing. The jump branch is reached only with
							// "NoMsg", so in practice it depends only on
							// Config.isOnErrorNextProcedureSliceindex.
							if (!errorMode.equals("NoMsg")) {
								if (Main.controller.errorMessageDialog == null) {
									errorMessage(null);
								}
							} else if (!errorMode.equals("NoErrorMsg")
									&& Config.isOnErrorNextProcedureSliceindex) {
							
								Log.d("LimitedRangeObject", "錯誤範圍 進入OnErrorNextProcedureSliceindex");
								Main.controller
										.jumpPageBySliceIdentifier(errorNextProcedureSliceIndex);
							}
							Log.d("Hint", "errorCount="+errorCount);
							// The hint appears on errors 1, 4, 7 and so on (errorCount % 3 == 1)
							// and is hidden on the others, such as 2, 3 and 5.
							if(errorCount%3==1){
								Log.d("Hint", "error count%3=1 show hint");
								showHint(null);
						
							}
							else {
							
							Log.d("Hint", "error count%3!=1 hide hint");
							hideHint();
							}
						}
					} else {
						if (Main.controller.recordStateRight == GlobalSetting.RecordState.on) {
							
							recordOperation(this.answer, "N", FromIdentifier, FromIdentifier, ToIdentifier, connectorIdentifier, "*");
						} else {
			
							errorCount++;
							if (!errorMode.equals("NoMsg")) {
								if (Main.controller.errorMessageDialog == null) {
									errorMessage(null);
								}
							} else if (!errorMode.equals("NoErrorMsg")
									&& Config.isOnErrorNextProcedureSliceindex) {
							
								Log.d("LimitedRangeObject", "錯誤範圍 進入OnErrorNextProcedureSliceindex");
								Main.controller
										.jumpPageBySliceIdentifier(errorNextProcedureSliceIndex);
							}
							Log.d("Hint", "errorCount="+errorCount);
							if(errorCount%3==1){
								Log.d("Hint", "error count%3=1 show hint");
								showHint(null);
						
							}
							else {
							
							Log.d("Hint", "error count%3!=1 hide hint");
							hideHint();
							}
						}
					}
				}
				else {
					if (Main.controller.recordState == GlobalSetting.RecordState.on) {
						Log.d("0710", "errorVersion14 記錄 F="+FromIdentifier+"  T="+ToIdentifier+" C="+connectorIdentifier);
						recordOperation(this.answer, "N", FromIdentifier, FromIdentifier, ToIdentifier, connectorIdentifier, "*");
					} else {
		
						errorCount++;
						if (!errorMode.equals("NoMsg")) {
							if (Main.controller.errorMessageDialog == null) {
								errorMessage(null);
							}
						} else if (!errorMode.equals("NoErrorMsg")
								&& Config.isOnErrorNextProcedureSliceindex) {
						
							Log.d("LimitedRangeObject", "錯誤範圍 進入OnErrorNextProcedureSliceindex");
							Main.controller
									.jumpPageBySliceIdentifier(errorNextProcedureSliceIndex);
						}
						Log.d("Hint", "errorCount="+errorCount);
						if(errorCount%3==1){
							Log.d("Hint", "error count%3=1 show hint");
							showHint(null);
					
						}
						else {
						
						Log.d("Hint", "error count%3!=1 hide hint");
						hideHint();
						}
					}
				}
			}
				else {
				if (Main.controller.recordState == GlobalSetting.RecordState.on) {
					Log.d("0710", "errorVersion14 記錄 F="+FromIdentifier+"  T="+ToIdentifier+" C="+connectorIdentifier);
					recordOperation(this.answer, "N", FromIdentifier, FromIdentifier, ToIdentifier, connectorIdentifier, "*");
				} else {
	
					errorCount++;
					if (!errorMode.equals("NoMsg")) {
						if (Main.controller.errorMessageDialog == null) {
							errorMessage(null);
						}
					} else if (!errorMode.equals("NoErrorMsg")
							&& Config.isOnErrorNextProcedureSliceindex) {
					
						Log.d("LimitedRangeObject", "錯誤範圍 進入OnErrorNextProcedureSliceindex");
						Main.controller
								.jumpPageBySliceIdentifier(errorNextProcedureSliceIndex);
					}
					Log.d("Hint", "errorCount="+errorCount);
					if(errorCount%3==1){
						Log.d("Hint", "error count%3=1 show hint");
						showHint(null);
				
					}
					else {
					
					Log.d("Hint", "error count%3!=1 hide hint");
					hideHint();
					}
				}
			}
		}

	}

	@Override
	public boolean isAllCorrect() {
		if (this.interactionObjectList != null) {
			for (int i = 0; i < this.interactionObjectList.size(); i++) {
				InteractionObject temp = this.interactionObjectList.get(i);
				if (temp
						.getFormatterType()
						.equals(
								"Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter")) {
					if (this.interactionObjectList.get(i).getCorrect() == false) {
						return false;
					}
				}
			}
		}
		return true;
	}
}
