package jalsanor.hamastars.ebook.Record;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.RandomQuestion.LocalRecordOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class RecordOperation{

    /**
     * Log tag for the Log.d and Log.e calls in this class; some calls use their own literal tags
     * instead.
     */
    String DEV="RecordOperation";
    /**
     * Points at the Record A map built or serialized most recently. saveRecord and
     * updateJalsaNorDic write into whatever map it holds at the time.
     */
    public HashMap<String, Object> Record_A_Dictionary;//存放紀錄A的值
    public HashMap<String, Object> Record_B_Dictionary;//存放紀錄B的值
    public HashMap<String, Object> Record_C_Dictionary;//存放紀錄C的值
    public HashMap<String, Object> Record_CONF_Dictionary;//存放紀錄CONF的值
    
    /**
     * Rebuilt as a new wrapper for each entry. It holds the inner map under a key such as
     * "Record_B_Dictionary", and for A and CONF entries it also holds "OperationID".
     */
    public HashMap<String, Object> JalsaNorDictionary;//存放Record_A, Record_B, Record_C的dictionary    
    public List<HashMap<String, Object>> Record_A_array;//存放所有模擬紀錄,Record_A和一個A_Dictionary
    public List<HashMap<String, Object>> Record_B_array;//存放所有模擬紀錄,Record_B和多個B_Dictionary
    public List<HashMap<String, Object>> Record_C_array;//存放所有模擬紀錄,Record_C和多個C_Dictionary
    public List<HashMap<String, Object>> Record_CONF_array;//存放所有模擬紀錄,Record_CONF和多個Dictionary 
    /**
     * Re-pointed at a slice's own list by the end-of-session loops, so it is the same list the
     * slice holds. Clearing it in release() therefore empties that slice's list.
     */
    private List<HashMap<String, Object>> interactionObjectDictionaryArray;
    /**
     * Maps an interaction object's Identifier to its RecordData for one slice. The end-of-session
     * loops re-point it at each slice's map in turn, and verifyCorrect and removeRecordIDinGroup
     * read it through this field.
     */
    public HashMap<String, RecordData> recordDictionary; 
    /**
     * recordAtFianl replaces this with a new empty map, and saveRecord and release clear it.
     */
    public  HashMap<String, RecordData> nonOpRecordDictionary;//存放繪圖未操作的圖形
    
    public String OperationID = "not use";// the only value the Controller gives it; Record A and CONF entries keep it for setJalsaNorTag
    /**
     * Only read and written by getType and setType.
     */
    private String type;  
    /**
     * Null unless Config.opRecordShowWrongQuestion was true when the object was built. Each entry
     * names one wrongly answered group and its sort number.
     */
    public List<WrongData> wrongAnswerArray;//存放答題錯誤的資料
    
    /**
     * The last values passed to resetRecordScale.
     */
    public double scaleX, scaleY, scaleW, scaleH;
    /**
     * total and correctCount build up through the Record B calls to setJalsaNorDic and go back to
     * zero in saveRecord. recordAtFinalNewOP and recordAtFianl also reset or raise them.
     */
    public int correctCount = 0, total = 0;
    /**
     * errorCount is taken from the size of wrongAnswerArray at the end of a session;
     * noReponseCount is only ever reset to zero.
     */
    public int errorCount, noReponseCount;
    /**
     * correctRate is correctCount divided by total, computed in recordAtFianl. score is the sum of
     * the Point values of correct groups.
     */
    public double correctRate = 0, score = 0;//模擬得分
    public boolean recordC_Enable;
    public boolean recordSinglePageEnable;
    
    /**
     * Rebuilt from empty on each saveRecord and still null before the first one, so getXmlString
     * needs a save to have run.
     */
    private StringBuffer xmlString;//存放XMLString  
    /**
     * An entry's position picks its XML section in setStartTag, setJalsaNorTag and setEndTag: 0 is
     * A, 1 is B, 2 is C and 3 is CONF.
     */
    public List<Object> recordList = new ArrayList<Object>();//存放所有模擬紀錄
    Context context;
    public int top, left, height, width;
    /**
     * Builds only wrongAnswerArray; the record lists stay null until initial() runs, and
     * setJalsaNorDic would fail before then.
     */
    public RecordOperation(Context context){
        if(Config.opRecordShowWrongQuestion) 
            wrongAnswerArray = new ArrayList<WrongData>();      
    }

    /**
     * 初始化recordSinglePageEnable設定,和record Array
     */
    public void initial( ){
        recordC_Enable=Config.recordSinglePageEnable;//只紀錄當頁則C失效
        // Single-page recording and Record C rule each other out. With
        // Config.recordSinglePageEnable true, only B entries for the current slice are kept and C
        // is left out of recordList.
        if(Config.recordSinglePageEnable){
            recordC_Enable=false;
            recordSinglePageEnable=true;
        }
        else{
            recordC_Enable=true;
            recordSinglePageEnable=false;
        }
        // Each call makes new lists, but recordList is not cleared first. A second call to
        // initial() appends the new lists after the old ones, which then take positions 3 and up.
        Record_A_array = new ArrayList<HashMap<String, Object>>();//存放所有模擬紀錄,Record_A和一個A_Dictionary
        Record_B_array = new ArrayList<HashMap<String, Object>>();//存放所有模擬紀錄,Record_B和多個B_Dictionary
        Record_C_array = new ArrayList<HashMap<String, Object>>();//存放所有模擬紀錄,Record_C和多個C_Dictionary
        Record_CONF_array = new ArrayList<HashMap<String, Object>>();//存放所有模擬紀錄,Record_CONF和多個Dictionary
        // The order of adding fixes the section indexes: A is 0, B is 1 and C, if present, is 2.
        // Record_CONF_array is created here but not placed in recordList, so CONF is written only
        // if setRecordList supplies a list with a fourth entry.
        recordList.add(Record_A_array);
        recordList.add(Record_B_array); 
        if(recordC_Enable) 
            recordList.add(Record_C_array);
    }
    public List<Object> getRecordList() {
    	return recordList;
    }

	/**
	 * The replacement list decides what saveRecord writes, and each element's position, not its
	 * content, picks the section it is written as.
	 */
	public void setRecordList(List<Object> recordList) {
		this.recordList = recordList;
	}

	/**
	 * Only swaps the field reference; the map is not added to any record list.
	 */
	public void setJalsaNorDic(HashMap<String, Object> JalsaNorDic) {
		JalsaNorDictionary = JalsaNorDic;
	}

	/**
	 * resetRecordScale reads the map set here. recordAtFianl and recordAtFinalNewOP overwrite the
	 * field with each slice's map.
	 */
	public void setRecordDictionary(HashMap<String, RecordData> recordDictionary) {
		this.recordDictionary = recordDictionary;
	}

	public void setID(){
    }
    
    /**
     * Rebuilds the score and Record B from each slice's recordDictionary instead of from the
     * running totals. Groups whose "Record" is "0" are taken out of the record. For the other
     * groups, touch rectangles or connectors the user never operated get placeholder RecordData so
     * they still appear. Each recorded object then becomes one Record B entry, and when
     * wrong-question tracking and examinesRecord are both on, the groups answered wrongly are
     * collected, deduplicated and sorted.
     */
    public void recordAtFinalNewOP(){
    	Log.d(DEV, "recordAtFinalNewOP start");
    	Calendar now = Calendar.getInstance();
        SimpleDateFormat nowdate = new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss");
        nowdate.format(now.getTime());  
        // The counters start from zero. total is never raised on this path, so it stays at zero.
        correctCount = 0;
        errorCount = 0;
        noReponseCount = 0;
        total=0;
        score = 0;
        // The index in wrongAnswerArray where the dedup and sort pass starts for the next slice.
        // It moves forward after each slice that has groups.
        int start = 0;
        for( int i = 0; i < Main.controller.ProcedureSliceList.size(); i++ ){
            GeneralProcedureSlice gps= Main.controller.ProcedureSliceList.get( i );
            Log.d(DEV, "page:"+gps.sliceIndex );
            ArrayList<Object> interactionObjectGroupList = gps.getInteractionObjectGroupList( );           
            // verifyCorrect and removeRecordIDinGroup read the field, so it has to point at this
            // slice's map before the group loop starts.
            recordDictionary = gps.recordDictionary; 
            interactionObjectDictionaryArray = gps.interactionObjectDictionaryArray;
            // A slice with no group list is skipped completely, so its records are neither scored
            // nor written to Record B.
            if( interactionObjectGroupList != null ){
                for( int j = 0; j < interactionObjectGroupList.size( ); j++ ){//依群組count score-by page
                    HashMap<String, Object> groupDictionary = (HashMap<String, Object>) interactionObjectGroupList.get( j );
                    // Each element of groupList is a map that needs at least an "Identifier"
                    // entry.
                    List<Object> groupList = (List<Object>) groupDictionary.get( "groupList" );
                    Log.d(DEV, "GroupList "+j+" id="+groupDictionary.get("Identifier") );
                    // "Record" must be present in every group. A value of "0" leaves the group out
                    // of scoring, and its members are also dropped from recordDictionary, so they
                    // never reach Record B either.
                    if(groupDictionary.get("Record").equals("0")){//由select判斷是否計分                   	
                    	Log.d(DEV, "page:"+gps.sliceIndex+" group Name:"+groupDictionary.get("Name")+" not record");
                    	removeRecordIDinGroup(groupList);
                    }
                     else{
                        //未操作的圖形放進record
                        if(interactionObjectDictionaryArray!=null)
                        for( int k = 0; k < interactionObjectDictionaryArray.size( ); k++ ){  
                            // Every interaction object needs a FormatterType; toString on a
                            // missing value throws a NullPointerException.
                            String type = interactionObjectDictionaryArray.get( k ).get( "FormatterType" ).toString( );
                            
                            
                            // In a general slice, a touch rectangle with no record gets a
                            // placeholder with StepID set to this slice's index. The loop runs
                            // again for each scored group, but the containsKey check gives each
                            // object at most one placeholder.
                            if(gps.FormatterType.equals( "Hamastar.Project.GeneralProcedureSliceFormatter" )){
                                if(type.equals( "Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")){                                     
                                    // The check is made on the object's Identifier, the same key
                                    // under which the placeholder is stored.
                                    if( !recordDictionary.containsKey(interactionObjectDictionaryArray.get( k ).get( "Identifier" ).toString( )
                                            ) ){
                                        RecordData rd = new RecordData( );
                                        // Name is optional here, and KeyName stays at its
                                        // RecordData default when it is missing.
                                        if(interactionObjectDictionaryArray.get( k ).containsKey("Name"))
                                            rd.KeyName = interactionObjectDictionaryArray.get( k ).get( "Name" ).toString( );
                                        rd.StepID = String.valueOf( i );
                                        rd.Identifier = interactionObjectDictionaryArray.get( k ).get( "Identifier" ).toString( );                                      
                                        Log.d(DEV, "recordAtFinalNewOP add unexist id="+rd.Identifier);
                                        recordDictionary.put( interactionObjectDictionaryArray.get( k ).get( "Identifier" ).toString( ), rd );
                                        
                                    }                                     
                                }
                            }
                            else if( gps.FormatterType.equals( "Hamastar.Project.MouseDragDropProcedureSliceFormatter" ) ){
                                // In a drag-and-drop slice, a connector counts as already recorded
                                // if its Identifier is a key or if any record's
                                // ConnectorIdentifier equals it. The second test covers a
                                // connector recorded under a different key.
                                if( type.equals( "Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter" ) ){
                                    boolean contain=false;                                
                                    String idStr = interactionObjectDictionaryArray.get( k ).get( "Identifier" ).toString( );
                                    // These nmnm logs trace the connector lookup.
                                    Log.e("nmnm", "idStr="+idStr );
                                    if( recordDictionary.containsKey(idStr) )
                                        contain=true;
                                    else{
                                    for(String key:recordDictionary.keySet( ) ) {
                                        RecordData rdc = recordDictionary.get( key );
                                        Log.i("nmnm", "key="+key+"  "+rdc.FromIdentifier+"  "+rdc.ToIdentifier+"  "+rdc.ConnectorIdentifier);
                                        if(rdc.ConnectorIdentifier!=null&&rdc.ConnectorIdentifier.equals( idStr ))
                                            contain=true;
                                        }
                                    }
                                    // Unlike the touch-rectangle branch, Name is read with no
                                    // containsKey check, so every connector object must have one.
                                    if( !contain ){
                                        RecordData rd = new RecordData( );
                                        rd.KeyName = interactionObjectDictionaryArray.get( k ).get( "Name" ).toString( );
                                        rd.StepID = String.valueOf( i );
                                        rd.Identifier = interactionObjectDictionaryArray.get( k ).get( "Identifier" ).toString( );                                      
                                        recordDictionary.put( interactionObjectDictionaryArray.get( k ).get( "Identifier" ).toString( ), rd );
                                    }
                                
                                }
                            }
                        }
                        
                        // verifyCorrect reads the recordDictionary that now includes the
                        // placeholders, so a group is judged on what was operated and what was
                        // left alone.
                        if( verifyCorrect(gps, groupList, interactionObjectDictionaryArray) ){//确定答对
                            correctCount++;           
                           
                            // Point must parse as a double, or a NumberFormatException stops the
                            // method. Example: two correct groups with Point "2" and "3.5" give
                            // score 5.5.
                            score += Double.parseDouble( groupDictionary.get( "Point" ).toString( ) );
                            
                        }
                        Log.d(DEV, "current score:"+score);
                    }
                }
                
                // Record B is built from the whole map after all groups of the slice are judged.
                // The entries come out in HashMap order, not StepID order.
                Log.d(DEV, "recordDictionary數量: " + recordDictionary.size());
                for( String key:recordDictionary.keySet( ) ){
                    RecordData rd = recordDictionary.get( key );
                    Log.d(DEV, "StepID="+rd.StepID+"  Input="+rd.InputAns+"   KeyName="+rd.KeyName+"  Identifier="+key+"  Answer="+rd.Answer);
                    // A new wrapper and inner map are made for each record, so the list never
                    // holds two references to the same map.
                    JalsaNorDictionary = new HashMap<String, Object>( );
                    Record_B_Dictionary = new HashMap<String, Object>( );
                    // InputAns must not be null. An entry whose InputAns ends in "NoRecord" gets
                    // only StepID, InputAns, Identifier and KeyName. Any other entry also gets the
                    // timing, answer and drawing fields, some of which may be null; setJalsaNorTag
                    // skips null values for B.
                    if(rd.InputAns.endsWith( "NoRecord" )){//未操作
                    	 Record_B_Dictionary.put( "StepID", rd.StepID );
                         Record_B_Dictionary.put( "InputAns", rd.InputAns );                         
                         Record_B_Dictionary.put( "Identifier", rd.Identifier );
                         Record_B_Dictionary.put( "KeyName", rd.KeyName);
                    }
                    else {
                    Record_B_Dictionary.put( "StepID", rd.StepID );
                    Record_B_Dictionary.put( "StepName", rd.StepName );
                    Record_B_Dictionary.put( "KeyName", rd.KeyName );
                    Record_B_Dictionary.put( "InputAns", rd.InputAns );                   
                    Record_B_Dictionary.put( "Answer", rd.Answer );  
                    Record_B_Dictionary.put( "StepTime",rd.StepTime );
                    Record_B_Dictionary.put( "RecordTime", rd.RecordTime );
	                //drawn record json
	                Record_B_Dictionary.put( "ConnectorIdentifier", rd.ConnectorIdentifier);
	                Record_B_Dictionary.put( "FromIdentifier", rd.FromIdentifier );
	                Record_B_Dictionary.put( "ToIdentifier", rd.ToIdentifier );
	                Record_B_Dictionary.put( "Identifier", rd.Identifier );
	                Record_B_Dictionary.put( "Direction", rd.Direction );
                    }
                    JalsaNorDictionary.put( "Record_B_Dictionary", Record_B_Dictionary );   
                    // In single-page mode, an entry is kept only when its StepID parses to the
                    // current slice index. A non-numeric StepID throws a NumberFormatException
                    // from Integer.valueOf.
                    if( recordSinglePageEnable ){
                        if( Main.controller.CurrentSlice == Integer.valueOf(rd.StepID) )
                            Record_B_array.add( JalsaNorDictionary );
                    }
                    else
                    	Record_B_array.add( JalsaNorDictionary );
                    // rd.Answer must not be null once both flags are set. The slice index i is
                    // passed as the page, and the WrongData names the group that contains
                    // rd.Identifier.
                    if( Config.opRecordShowWrongQuestion&&Config.examinesRecord&&rd.Answer.equals( "N" ) ){
                    		WrongData wrongData=getGroupDescriptionByChoiceID(i, gps, rd.Identifier);
                           wrongAnswerArray.add( wrongData );
                       }
                }
                
                // Only the entries from start onward are compared, so one slice's new entries are
                // deduplicated against the last entry kept from before, but not against earlier
                // ones.
                if( Config.opRecordShowWrongQuestion&&Config.examinesRecord ){
                    //去除重複題號並依題號排序
                    for( int m = start; m < wrongAnswerArray.size( ); m++ ){
                        // Each entry from start on is compared with every later one. A later entry
                        // with the same serialNum is removed, and o-- keeps the index on the
                        // element that shifted into its place. Where the later serialNum is
                        // smaller the two entries are exchanged, so position m ends up with the
                        // smallest serialNum seen.
                        for( int o = m + 1; o < wrongAnswerArray.size( ); o++ ){                           
                            if( wrongAnswerArray.get( m ).serialNum == wrongAnswerArray.get( o ).serialNum ){
                                wrongAnswerArray.remove( o );
                                o--;
                            }
                            else{
                                if( wrongAnswerArray.get( m ).serialNum > wrongAnswerArray.get( o ).serialNum ){
                                    WrongData temp;
                                    temp = wrongAnswerArray.get( m );
                                    wrongAnswerArray.set( m, wrongAnswerArray.get( o ) );
                                    wrongAnswerArray.set( o, temp );
                                }
                            }
                        }
                    }
                    // The next slice's pass starts at the last entry kept. Example: three entries
                    // after slice 0 give start 2; if slice 1 adds two more, its pass covers
                    // indexes 2 to 4.
                    start=wrongAnswerArray.size( )-1;
                    // With an empty list, size()-1 is -1, which would make the next pass start
                    // below zero, so it is set to 0.
                    if(start<0) start=0;
                }
            }
        }
        // After dedup, the number of wrong groups becomes the error count. wrongAnswerArray exists
        // whenever this flag was on at construction.
        if( Config.opRecordShowWrongQuestion )
        	  errorCount = wrongAnswerArray.size( );
        Log.d(DEV, "總分:"+score);
    }
    
    /**
     * Decides whether one group is fully right, with a rule that depends on the slice's
     * FormatterType. Any recorded "N" among the pieces it checks returns false at once. Otherwise
     * it counts the "Y" pieces and returns true only when the count equals the number of answer
     * objects found. Any other FormatterType is always false.
     */
    private boolean verifyCorrect(GeneralProcedureSlice gps, List<Object> groupList, List<HashMap<String,Object>> interactionObjectDictionaryArray ){
    	int count=0;int all;
        // General slice: the answer objects are the touch rectangles that belong to this group,
        // and only members recorded as "Selected" are judged.
        if( gps.FormatterType.equals( "Hamastar.Project.GeneralProcedureSliceFormatter" ) ){
            List<HashMap<String, Object>> InteractiveTouchCorrectList = new ArrayList<HashMap<String, Object>>( );
            // No interaction objects means no answers to compare, so the group counts as wrong.
            if( interactionObjectDictionaryArray==null )
                return false;
            for( int k = 0; k < gps.interactionObjectDictionaryArray.size( ); k++ ){
                HashMap<String, Object> interObj = gps.interactionObjectDictionaryArray.get( k );
                if( interObj.get( "FormatterType" ).equals( "Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter" ) ){
                    for( int j = 0; j < groupList.size( ); j++ ){
                        // Membership is tested by Identifier. The break stops a rectangle from
                        // being added twice if the group lists it twice.
                        if( interObj.get( "Identifier" ).equals( ((HashMap<String, Object>) groupList.get( j )).get( "Identifier" ).toString( ) ) ){ //正確答案
                            InteractiveTouchCorrectList.add( interObj );
                            break;
                        }
                    }
                }
            }
            // all is the number of touch rectangles in the group. An empty group gives 0 == 0 and
            // counts as correct.
            all = InteractiveTouchCorrectList.size( );
            for( int i = 0; i < groupList.size( ); i++ ){
                String groupObjectID = ((HashMap<String, Object>) groupList.get( i )).get( "Identifier" ).toString( );
                    // Example: a group with rectangles P and Q where P is Selected with "Y" and Q
                    // has no record gives count 1 and all 2, so the result is false.
                    if( recordDictionary.containsKey( groupObjectID ) ){
                        // An unselected member is ignored even if its Answer is "N", so only what
                        // the user picked can fail the group.
                        if( recordDictionary.get( groupObjectID ).InputAns.equals( "Selected" )){
                            if(recordDictionary.get( groupObjectID ).Answer.equals( "Y" ))
                                count++;   
                            else if(recordDictionary.get( groupObjectID ).Answer.equals( "N" )){
                                return false;
                            }   
                        }
                    }
            }
            if(count==all)
                return true;            
        }
        else if( gps.FormatterType.equals( "Hamastar.Project.MouseDragDropProcedureSliceFormatter" ) ){
            Log.d(DEV, "calculateScore Hamastar.Project.MouseDragDropProcedureSliceFormatter");
            List<HashMap<String, Object>> InteractiveTouchCorrectList = new ArrayList<HashMap<String, Object>>( );
            for( int k = 0; k < gps.interactionObjectDictionaryArray.size( ); k++ ){
                HashMap<String, Object> interObj = gps.interactionObjectDictionaryArray.get( k );
                if( interObj.get( "FormatterType" ).equals( "Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter" ) ){
                    InteractiveTouchCorrectList.add( interObj );
                }
            }
            all = InteractiveTouchCorrectList.size( );
            // For each group member that is a connector, the record is looked up under the
            // connector's From identifier, not under the connector's own Identifier.
            for( int i = 0; i < groupList.size( ); i++ ){
                String groupObjectID = ((HashMap<String, Object>) groupList.get( i )).get( "Identifier" ).toString( ); 
                //Compare to answer
                for( int j = 0; j < InteractiveTouchCorrectList.size( ); j++ ){
                    if( InteractiveTouchCorrectList.get( j ).get( "Identifier" ).equals( groupObjectID ) ){
                        // Each connector object needs a "From" value.
                        String From = InteractiveTouchCorrectList.get( j ).get( "From" ).toString( );
                        if( recordDictionary.containsKey( From ) ){
                            if(recordDictionary.get( From ).Answer.equals( "Y" ))
                                count++;   
                            else if(recordDictionary.get( From ).Answer.equals( "N" )){
                                return false;
                            }   
                        }
                    }
                }
            }            
            // Example: a slice with two connectors, both listed in the group and both with a From
            // record of "Y", gives count 2 and all 2, so the group is correct.
            Log.d(DEV, "連連看 count="+count+"  all="+all);
            if(count==all)
                return true;
            
        }
        else if( gps.FormatterType.equals( "Hamastar.Project.InteractiveProcedureSliceFormatter" ) ){
            Log.d(DEV, "calculateScore Hamastar.Project.InteractiveProcedureSliceFormatter");
            List<HashMap<String, Object>> InteractiveTouchCorrectList = new ArrayList<HashMap<String, Object>>( );
            for( int k = 0; k < gps.interactionObjectDictionaryArray.size( ); k++ ){
                HashMap<String, Object> interObj = gps.interactionObjectDictionaryArray.get( k );
                if( interObj.get( "FormatterType" ).equals( "Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter" ) ){
                    InteractiveTouchCorrectList.add( interObj );
                }
            }
            all = InteractiveTouchCorrectList.size( );
            for( int i = 0; i < groupList.size( ); i++ ){
                HashMap<String, Object> groupObject=(HashMap<String, Object>) groupList.get( i );                
                String groupObjectID = groupObject.get( "Identifier" ).toString( );
                Log.d(DEV, "compare start: groupObjectID="+groupObjectID );
                // Members with no record add nothing, so the group can only reach all when every
                // rectangle has a "Y" record.
                if( recordDictionary.containsKey( groupObjectID ) ){
                    Log.d(DEV, "recordDictionary contains groupObjectID.   Answer="+recordDictionary.get( groupObject.get( "Identifier" ).toString( ) ).Answer);
                    if(recordDictionary.get( groupObjectID ).Answer.equals( "Y" ))
                        count++;   
                    else if(recordDictionary.get( groupObjectID ).Answer.equals( "N" )){
                        return false;
                    }   
                }
            }            
            Log.d(DEV, "輸入框 count="+count+"  all="+all);
            if(count==all)
                return true;
        }
        // Reached when the count falls short or the FormatterType matches no branch.
        return false;
    }
    /**
     * Removes the record of each member of a group that is not scored. The break right after the
     * remove ends the iteration over keySet, which would otherwise go on over a map that has just
     * changed and throw a ConcurrentModificationException.
     */
    private void removeRecordIDinGroup(List<Object> groupList){
    	 for( int j = 0; j < groupList.size( ); j++ ){
             HashMap<String, Object> groupObject = (HashMap<String, Object>) groupList.get( j );
             for( String key:recordDictionary.keySet( ) ){
                 // The member's Identifier has to equal the key exactly; a member with no
                 // Identifier throws here.
                 if(groupObject.get("Identifier").equals(key)){
                     recordDictionary.remove( key );
                     break;
                 }
             }
         }
    }
    /**
     * Totals the score over every slice at the end of a session. total, and correctCount outside
     * the leader-exam branch, come from the Record B calls to setJalsaNorDic made before this one.
     */
    public void recordAtFianl(){
        Log.d(DEV, "recordAtFianl");
        // The first pass only decides whether any slice still has an object with no record. If one
        // is found, Record A's Status is set to "N".
        boolean hasNonOpearate = false;                    
        Calendar now = Calendar.getInstance();
        SimpleDateFormat nowdate = new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss");
        // Error count, non-response count and score start from zero. correctCount and total keep
        // the values built by the Record B calls.
        nowdate.format(now.getTime());        
        errorCount = 0;
        noReponseCount=0;
        score = 0;
        // A new empty map replaces the old one before the passes below.
        nonOpRecordDictionary = new HashMap<String, RecordData>( );
        
        for( int i = 0; i < Main.controller.ProcedureSliceList.size( ); i++ ){
            GeneralProcedureSlice gps = Main.controller.ProcedureSliceList.get( i );
            // Re-pointed for each slice, because the checks below and verifyCorrect read the
            // field.
            recordDictionary = gps.recordDictionary;
            interactionObjectDictionaryArray = gps.interactionObjectDictionaryArray;          
            if( interactionObjectDictionaryArray!=null){
                for( int k = 0; k < interactionObjectDictionaryArray.size( ); k++ ){         
                    String type = interactionObjectDictionaryArray.get( k ).get( "FormatterType" ).toString( );                    
                    // Range-limit and jump rectangles are not answered by the user, so they never
                    // count as missing.
                    if(type.equals( "Hamastar.AddIns.Whiteboard.LimitedRangeObjectFormatter" )) continue;
                    //跳過切換範圍圖形(自動操作)
                    if(type.equals( "Hamastar.AddIns.Whiteboard.JumpRectangleObjectFormatter" )) continue;
                    
                    // Finding any recorded connector clears the flag and ends this slice's scan. A
                    // true set earlier in the same slice is undone, and objects later in the list
                    // are not looked at.
                    if(type.equals( "Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter" )){                       
                       
                    	 if( recordDictionary.containsKey( interactionObjectDictionaryArray.get( k ).get( "Identifier" ).toString( ) ))
                         {
                    		 Log.d(DEV, "contain Connector key: "+interactionObjectDictionaryArray.get( k ).get( "Identifier" ).toString( ));
                    		 hasNonOpearate = false;
                    		 break;
                         }
                    	 else
                    		 Log.d(DEV, "not contain Connector key: "+interactionObjectDictionaryArray.get( k ).get( "Identifier" ).toString( ));
                    }
                    else if( !recordDictionary.containsKey( interactionObjectDictionaryArray.get( k ).get( "Identifier" ).toString( ) ))
                    {
                    	Log.d(DEV, "not contain key: "+interactionObjectDictionaryArray.get( k ).get( "Identifier" ).toString( ));
                        hasNonOpearate = true;                           
                    }
                }
                // Once a slice is found with a missing object, later slices are not checked.
                if(hasNonOpearate){
                	break;
                }
            }
            
        }
        // updateJalsaNorDic needs Record_A_Dictionary from the login overload of setJalsaNorDic.
        if(hasNonOpearate){ 
        	updateJalsaNorDic("N");//繪圖未操作-尚未答完
        }
        // The second pass scores every slice. Unlike recordAtFinalNewOP, it does not skip groups
        // whose "Record" is "0".
        for( int i = 0; i < Main.controller.ProcedureSliceList.size( ); i++ ){
            GeneralProcedureSlice gps = Main.controller.ProcedureSliceList.get( i );
            recordDictionary = gps.recordDictionary;
            ArrayList<Object> interactionObjectGroupList = gps.getInteractionObjectGroupList( );
            interactionObjectDictionaryArray = gps.interactionObjectDictionaryArray;
            if( interactionObjectGroupList != null ){
                for( int j = 0; j < interactionObjectGroupList.size( ); j++ ){//依群組count score-by page                    
                    HashMap<String, Object> groupDictionary = (HashMap<String, Object>) interactionObjectGroupList.get( j );
                    List<Object> groupList = (List<Object>) groupDictionary.get( "groupList" );                  
                    if(verifyCorrect(gps, groupList, interactionObjectDictionaryArray)){//确定答对
                    	// correctCount rises here only outside examines mode when isLeaderExam is
                    	// set. Otherwise it keeps the count built up by setJalsaNorDic.
                    	if(!Config.examinesRecord&&Config.isLeaderExam){
                    		correctCount++;                		
                    	}                    	
                        // Example: correct groups with Point "1" and "4" give score 5.0; a Point
                        // that does not parse throws a NumberFormatException.
                        score += Double.parseDouble( groupDictionary.get( "Point" ).toString( ) );
                        Log.d(DEV, "score="+score);
                    }
                }
            }
            
        }
        // Here wrongAnswerArray may be null, and then errorCount stays at zero.
        if(wrongAnswerArray!=null)
        errorCount=wrongAnswerArray.size( );
        
        // total is turned into a double, so the division never throws. Example: 6 correct out of 8
        // gives 0.75, while total 0 gives NaN with no correct answers or Infinity with some.
        correctRate = correctCount / ((double) total);
        Log.d(DEV, "總操作次數:"+total+"  答對題數:"+correctCount+"  答對率:"+correctRate);
        
    }
    
    /**
     * Builds one Record A entry from the login and session fields and appends it.
     * Record_A_Dictionary is left pointing at this newest entry, which saveRecord and
     * updateJalsaNorDic then edit. RoomID is written as an empty string, not left out, when no
     * meeting room is set. Record_A_array must already exist from initial().
     */
    public void setJalsaNorDic(String LoginID, String LoginName, String MaterialID, String StartTime, String EndTime, String Status, String CourseID,  String Password){      
        JalsaNorDictionary = new HashMap<String, Object>( );
        Record_A_Dictionary = new HashMap<String, Object>( );
        Record_A_Dictionary.put( "LoginID", LoginID );
        Record_A_Dictionary.put( "LoginName", LoginName );
        Record_A_Dictionary.put( "MaterialID", MaterialID );
        Record_A_Dictionary.put( "StartTime", StartTime );
        Record_A_Dictionary.put( "EndTime", EndTime );
        Record_A_Dictionary.put( "Status", Status );
        Record_A_Dictionary.put( "CourseID", CourseID );       
        Record_A_Dictionary.put( "PassWord", Password );     
                
        //同步房號紀錄
        if(GlobalSetting.meetingRoomID==null)
        	Record_A_Dictionary.put( "RoomID", "" );
        else
            Record_A_Dictionary.put( "RoomID", GlobalSetting.meetingRoomID );
        // OperationID is stored in the wrapper rather than in the A map, so setJalsaNorTag writes
        // it as an attribute and not as a child element.
        JalsaNorDictionary.put( "Record_A_Dictionary", Record_A_Dictionary );
        JalsaNorDictionary.put( "OperationID", OperationID );
        Record_A_array.add( JalsaNorDictionary );
        Log.d(DEV, "JalsaNorDictionary add to Record_A_array");
    }
    
    /**
     * Needs Record_A_Dictionary from the login overload of setJalsaNorDic; until that runs the
     * field is null.
     */
    public void updateJalsaNorDic( String Status ){
        
        Record_A_Dictionary.put( "Status", Status );
    }
    /**
     * recordDictionary must already hold the identifier, since the RecordData is used without a
     * null check. The same scale is also kept in this object's fields.
     */
    public void resetRecordScale( String identifier, double scaleX, double scaleY, double scaleW, double scaleH ){
    	this.scaleX=scaleX;this.scaleY=scaleY;this.scaleW=scaleW;this.scaleH=scaleH;
        RecordData data = recordDictionary.get( identifier );
        data.setRecordScale( scaleX, scaleY, scaleW, scaleH );
    }
    
    /**
     * Adds one Record B or C entry for a single user operation, with type "B" or "C"; any other
     * type only makes an empty wrapper. The B map holds the step, key, input, answer, times,
     * LoginID and Direction. For B the method also raises total and then either raises
     * correctCount or, in random-question leader exams, adds or removes the group in
     * wrongAnswerArray.
     */
    public void setJalsaNorDic(String identifier, String StepID, String StepName, String KeyName, String InputAns, String Answer, String StepTime, String LoginID,  String RecordTime, String type, int totalOperationCount,
                                String FromIdentifier, String ToIdentifier, String ConnectorIdentifier, String Direction){
        JalsaNorDictionary = new HashMap<String, Object>( );
        // type must not be null, because equals is called on it.
        if( type.equals( "B" ) ){
        	 Record_B_Dictionary = new HashMap<String, Object>( );
            Record_B_Dictionary.put( "StepID", StepID );
            Record_B_Dictionary.put( "StepName", StepName );
            Record_B_Dictionary.put( "KeyName", KeyName );
            Record_B_Dictionary.put( "InputAns", InputAns );
            Record_B_Dictionary.put( "Answer", Answer );
            Record_B_Dictionary.put( "StepTime", StepTime );
            Record_B_Dictionary.put( "LoginID", LoginID );
            Record_B_Dictionary.put( "RecordTime", RecordTime );
            Record_B_Dictionary.put( "Direction", Direction );
            JalsaNorDictionary.put( "Record_B_Dictionary", Record_B_Dictionary );  
            // The single-page filter decides only whether the entry is stored. total still goes up
            // for a filtered-out entry, which lowers correctRate.
            if( recordSinglePageEnable ){
                if( Main.controller.CurrentSlice == Integer.valueOf(StepID) )
                    Record_B_array.add( JalsaNorDictionary );
            }
            else
            	Record_B_array.add( JalsaNorDictionary );
           
            //同时计算答对题目数
            total++;
            
            // In random-question leader exams, correctCount is not raised here; recordAtFianl
            // raises it when isLeaderExam is set outside examines mode. A wrong answer adds the
            // group once, and any other answer removes it, so wrongAnswerArray ends up with only
            // the groups whose latest answer was "N".
            if(GlobalSetting.isRandomQuestion&&Config.isLeaderExam){
       	         //隨機測驗
               	  GeneralProcedureSlice gps=Main.controller.ProcedureSliceList.get( Main.controller.CurrentSlice );
               	  WrongData wrongData=Main.controller.recordOperation.getGroupDescriptionByChoiceID(Integer.parseInt(StepID), gps, identifier);
               	  // Answer must not be null here.
               	  if(Answer.equals("N")){
               		  if( wrongData!= null ){
               			  boolean has=false;
               			  // Entries are matched by group Identifier, so answering several objects
               			  // of one group wrongly still gives one entry.
               			  for(int m=0;m<Main.controller.recordOperation.wrongAnswerArray.size() ;m++){
            				  WrongData wrongData2=Main.controller.recordOperation.wrongAnswerArray.get( m );
            				  if( wrongData2.Identifier.equals( wrongData.Identifier ) ){
            					  has=true;
            					  break;
            				  }
            			  }
            			  if(!has){
            				  // The group is added once, then moved toward the front by swapping
            				  // serialNum, page and Identifier with each earlier entry while its value is
            				  // smaller, following the moved value down. Example: serialNums 2, 5
            				  // plus a new 3 give 2, 5, 3; at z=1, 3 < 5 swaps them to 2, 3, 5; at
            				  // z=0, 3 < 2 fails, so the list stays 2, 3, 5.
            				  Main.controller.recordOperation.wrongAnswerArray.add( wrongData );
               				  //依題號將新加入的錯題往前移
               				  for(int z=Main.controller.recordOperation.wrongAnswerArray.size( )-2;z>-1;z--){
               					 // Only field values are swapped; the two WrongData objects keep
               					 // their places in the list.
               					 WrongData wrongData2=Main.controller.recordOperation.wrongAnswerArray.get( z );
               					 if(wrongData.serialNum<wrongData2.serialNum){
               						 int temp;
           	                         temp = wrongData2.serialNum;
           	                         wrongData2.serialNum = wrongData.serialNum;
           	                         wrongData.serialNum = temp;
           	                         String tempID = wrongData2.Identifier;
           	                         wrongData2.Identifier = wrongData.Identifier;
           	                         wrongData.Identifier = tempID;
           	                         temp = wrongData2.page;
           	                         wrongData2.page = wrongData.page;
           	                         wrongData.page = temp;           	                         
           	                         // After a swap, wrongData points at the earlier slot, which
           	                         // now holds the new values. Later comparisons carry on with
           	                         // that slot, and once the list is in order they make no more
           	                         // swaps.
           	                         wrongData = wrongData2;
               					 }
               				 }
            				  
            			  }
            		  }else  {
                    			Log.d("saveRecordToRQXML", "wrongData==null");
                    		}
               	  }
               	  else{
               		  // A correct answer removes the first entry for the group, so a group fixed
               		  // on a later try no longer counts as an error.
               		  if( wrongData!= null ){
               			  for(int m=0;m<Main.controller.recordOperation.wrongAnswerArray.size() ;m++){
            				  WrongData wrongData2=Main.controller.recordOperation.wrongAnswerArray.get( m );
            				  if( wrongData2.Identifier.equals( wrongData.Identifier ) ){
            					  Main.controller.recordOperation.wrongAnswerArray.remove( m );
            					  break;
            				  }
            			  }              			  
               		  }else  {
                    			Log.d("saveRecordToRQXML", "wrongData==null");
                    	}
               	  }
                }
            else{
            	// Outside random leader exams, only an Answer of exactly "Y" counts as correct.
            	if(Answer.equals("Y"))
                    correctCount++;
            }
            
            Log.d(DEV, "JalsaNorDictionary add to Record_B_array 目前操作次數="+total+"  正確數="+correctCount);
        }
        else if( type.equals( "C" ) ){
        	 Record_C_Dictionary = new HashMap<String, Object>( );
            Record_C_Dictionary.put( "StepID", StepID );
            Record_C_Dictionary.put( "StepName", StepName );
            Record_C_Dictionary.put( "KeyName", KeyName );
            Record_C_Dictionary.put( "InputAns", InputAns );
            Record_C_Dictionary.put( "Answer", Answer );
            Record_C_Dictionary.put( "StepTime", StepTime );
            Record_C_Dictionary.put( "LoginID", LoginID );
            Record_C_Dictionary.put( "RecordTime", RecordTime );
            JalsaNorDictionary.put( "Record_C_Dictionary", Record_C_Dictionary );
            Record_C_array.add( JalsaNorDictionary );
            Log.d(DEV, "JalsaNorDictionary add to Record_C_array");
        }
            
        
    }
    /**
     * Adds one CONF entry. Its OperationID sits in the wrapper and becomes the attribute of its
     * JalsaNor element.
     */
    public void setJalsaNorDic(String ArticleName, String AName, String APwd  ){      
        JalsaNorDictionary = new HashMap<String, Object>( );
        Record_CONF_Dictionary = new HashMap<String, Object>( );
        Record_CONF_Dictionary.put( "ArticleName", ArticleName );
        Record_CONF_Dictionary.put( "AName", AName );
        Record_CONF_Dictionary.put( "APwd", APwd );
        JalsaNorDictionary.put( "Record_CONF_Dictionary", Record_CONF_Dictionary );
        JalsaNorDictionary.put( "OperationID", OperationID );
        Record_CONF_array.add( JalsaNorDictionary );
        Log.d(DEV, "JalsaNorDictionary add to Record_CONF_array");
    }

    public String getType( ){
        return type;
    }

    public void setType( String type ){
        this.type = type;
    }

    /**
     * Builds the record document in one of two modes picked by Config.OpRecordSaveToXML. Each mode
     * writes the sections of recordList in order and then the group list. Record_A_Dictionary must
     * be non-null, which needs the login overload of setJalsaNorDic to have run.
     */
    public void saveRecord(){
        // The counters restart for the next round of setJalsaNorDic calls. They are zeroed before
        // the document is built, which does not read them.
        total=0;correctCount=0;
        if( nonOpRecordDictionary!=null )
            nonOpRecordDictionary.clear( );           
        
         // ExamUID is written as an empty string when none is set, so serializing never calls
         // toString on null. It goes into the latest A map only.
         if( Main.controller.examUID==null  ){
        	 Record_A_Dictionary.put( "ExamUID", "" );
         }
         else{
        	 Record_A_Dictionary.put( "ExamUID", Main.controller.examUID );
         }

        // File mode drives an XmlSerializer and the xmlString copy side by side, then writes the
        // serializer's output to record.xml, replacing any earlier file.
        if(Config.OpRecordSaveToXML){
	        File path=new File(Config.getTargetDirectoryPath() + File.separator + "record.xml");
	        // A new buffer for each save, so getXmlString returns only this save's document.
	        xmlString = new StringBuffer();//清空一次record.xml
	        XmlSerializer serializer =Xml.newSerializer();//用於製造xml    		
			StringWriter stringWriter = new StringWriter();// XML內容更動為文字格式
			try{
				serializer.setOutput(stringWriter);//將文字轉換成XML
				serializer.startTag("", "AllRecord" );    				
				xmlString.append("<?xml version=\"1.0\"?><AllRecord>");    				
				// With the lists from initial(), this writes two sections, or three when C is
				// enabled.
				for( int i=0 ; i<recordList.size( ) ; i++){
					setStartTag(serializer,i);
					setJalsaNorTag( serializer, i);
					setEndTag(serializer,i);
				}
				// The group list is the last child of AllRecord, after every record section.
				setInterGroup(serializer);    				
				serializer.endTag("", "AllRecord");
				xmlString.append("</AllRecord>");    				
				serializer.endDocument();		
				
				Log.d(DEV, "Xml="+this.getXmlString());
				// The file gets the serializer's text, not xmlString; the two differ in details
				// such as the A element's OperationID attribute.
				Writer writer=new FileWriter(path);
				writer.write(stringWriter.toString());
				writer.close();
				
			}catch(IOException e){
				Log.e(DEV, e.toString( ));
			}
        }
        else{
        	 
             // A null serializer is passed on in this mode. setStartTag, setJalsaNorTag, setEndTag
             // and setInterGroup each check Config.OpRecordSaveToXML before touching it.
             XmlSerializer serializer=null;                      
             xmlString = new StringBuffer();//清空一次record.xml
            // In this mode the root carries a Type attribute and there is no XML declaration.
            xmlString.append("<AllRecord Type=\"JalsaNor ACRecFiles\">");
             for( int i=0 ; i<recordList.size( ) ; i++){
                 setStartTag(serializer,i);
                 setJalsaNorTag( serializer, i);
                 setEndTag(serializer,i);
             }
             setInterGroup(serializer);                         
             xmlString.append("</AllRecord>");                          
             Log.d(DEV, "Xml="+this.getXmlString());
        }
    }
    /**
     * Writes InteractionObjectGroupList with the scored groups of the current slice only: each
     * group's attributes, its member objects and the objects that make up the right answer. In the
     * string-only mode, drag-and-drop answers use From and To attributes with no Direction, and
     * interactive answers add an Answer attribute.
     */
    private void setInterGroup(XmlSerializer serializer){
        
            if(Config.OpRecordSaveToXML){
            try {
                xmlString.append("<InteractionObjectGroupList>");
                serializer.startTag("", "InteractionObjectGroupList");
                for( int i = 0; i < Main.controller.ProcedureSliceList.size( ); i++ ){
                	 GeneralProcedureSlice gps= Main.controller.ProcedureSliceList.get( i );            	 
                     ArrayList<Object> interactionObjectGroupList = gps.getInteractionObjectGroupList( );                   
                     // All slices are visited, but only the one at Main.controller.CurrentSlice is
                     // written.
                     if( interactionObjectGroupList != null&&i == Main.controller.CurrentSlice){//只記錄當前頁的group                      
                         Log.i("rrrecod", "size = " + interactionObjectGroupList.size( ));
                         for( int j = 0; j < interactionObjectGroupList.size( ); j++ ){
                             HashMap<String, Object> groupDictionary = (HashMap<String, Object>) interactionObjectGroupList.get( j );
                             Log.i("rrrecod", " " + groupDictionary.toString( ));
                             // Groups whose "Record" is "0" are left out here as well.
                             if(groupDictionary.get("Record").equals("0")) continue;//由select判斷是否計分
                             Log.i("rrrecod", Main.controller.CurrentSlice+" vs "+ i);
                             List<Object> groupList = (List<Object>) groupDictionary.get( "groupList" );
                             serializer.startTag( "", "Group" );
                             serializer.attribute( "", "FormatterType", gps.FormatterType );
                             xmlString.append( "<Group FormatterType=\""+gps.FormatterType+"\" " );
                             // Every group key except groupList becomes an attribute, in HashMap
                             // order, and each value must be non-null.
                             for( String key:groupDictionary.keySet( ) ){
                                 if(!key.equals( "groupList" )){
                                     if(key.equals( "GroupType" ))
                                         Log.d("lllll", "GroupType="+groupDictionary.get( key ));
                                     serializer.attribute( "", key, groupDictionary.get( key ).toString( ) );
                                     xmlString.append( key+"=\""+groupDictionary.get( key ).toString( )+"\" " );
                                 }
                             }
                             // StepID is the slice's index in ProcedureSliceList.
                             serializer.attribute( "", "StepID", String.valueOf( i ) );
                             xmlString.append( "StepID=\""+String.valueOf( i )+"\">" );
                             
                             // Each member of the group becomes an empty GroupObject element that
                             // carries all its keys as attributes.
                             for( int k = 0; k < groupList.size( ); k++ ){
                                 
                                 xmlString.append( "<GroupObject " );
                                 serializer.startTag( "", "GroupObject" );
                                 HashMap<String, Object> groupObject = (HashMap<String, Object>) groupList.get( k );
                                 for( String key2:groupObject.keySet( ) ){
                                     serializer.attribute( "", key2, groupObject.get( key2 ).toString( ) );
                                     xmlString.append( key2+"=\""+groupObject.get( key2 ).toString( )+"\" " );
                                 }
                                 
                                 xmlString.append( "/>" );
                                 serializer.endTag( "", "GroupObject" );
                                 
                             }
                             
                             // GroupAnswer lists the expected answer objects, picked by the same
                             // type tests that verifyCorrect uses, but only those that are members
                             // of the group.
                             serializer.startTag( "", "GroupAnswer" );
                             xmlString.append( "<GroupAnswer>" );
                             
                             // General slices list the touch rectangles of the group.
                             if( gps.FormatterType.equals( "Hamastar.Project.GeneralProcedureSliceFormatter" ) ){
                                 if( gps.interactionObjectDictionaryArray!=null )
                                 for( int k = 0; k < gps.interactionObjectDictionaryArray.size( ); k++ ){
                                     HashMap<String, Object> interObj = gps.interactionObjectDictionaryArray.get( k );
                                     if( interObj.get( "FormatterType" ).equals( "Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter" ) ){
                                         for( int t = 0; t < groupList.size( ); t++ ){
                                             if( interObj.get( "Identifier" ).toString( ).equals( ((HashMap<String, Object>) groupList.get( t )).get( "Identifier" ).toString( ) ) ){ //正確答案
                                                 serializer.startTag( "", "Answer" );
                                                 serializer.attribute( "", "Identifier", interObj.get( "Identifier" ).toString( ) );
                                                 xmlString.append( "<Answer Identifier=\""+interObj.get( "Identifier" ).toString( )+"\"/>" );
                                                 serializer.endTag( "", "Answer" );
                                             }
                                         }
                                     }
                                 }
                                 
                             }
                             else if( gps.FormatterType.equals( "Hamastar.Project.MouseDragDropProcedureSliceFormatter" ) ){
                                 if( gps.interactionObjectDictionaryArray!=null )
                                 for( int k = 0; k < gps.interactionObjectDictionaryArray.size( ); k++ ){
                                     HashMap<String, Object> interObj = gps.interactionObjectDictionaryArray.get( k );
                                     if( interObj.get( "FormatterType" ).equals( "Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter" ) ){
                                         
                                         for( int t = 0; t < groupList.size( ); t++ ){
                                             if( interObj.get( "Identifier" ).toString( ).equals( ((HashMap<String, Object>) groupList.get( t )).get( "Identifier" ).toString( ) ) ){ //正確答案                                                 
                                                 serializer.startTag( "", "Answer" );
                                                 serializer.attribute( "", "Identifier", interObj.get( "Identifier" ).toString( ) );
                                                 serializer.attribute( "", "FromIdentifier", interObj.get( "From" ).toString( ) );
                                                 serializer.attribute( "", "Direction", "Unidirectional" );
                                                 serializer.attribute( "", "ToIdentifier", interObj.get( "To" ).toString( ) ); 
                                                 xmlString.append( "<Answer Identifier=\""+interObj.get( "Identifier" ).toString( )+"\" FromIdentifier=\""+interObj.get( "From" ).toString( )+"\" ToIdentifier=\""+interObj.get( "To" ).toString( )+"\" Direction=\"Unidirectional\"  />" );
                                                 serializer.endTag( "", "Answer" );
                                             }
                                         }
                                     }
                                 }
                                 
                             }
                             else if( gps.FormatterType.equals( "Hamastar.Project.InteractiveProcedureSliceFormatter" ) ){
                                 if( gps.interactionObjectDictionaryArray!=null )
                                 for( int k = 0; k < gps.interactionObjectDictionaryArray.size( ); k++ ){
                                     HashMap<String, Object> interObj = gps.interactionObjectDictionaryArray.get( k );
                                     if( interObj.get( "FormatterType" ).equals( "Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter" ) ){
                                         for( int t = 0; t < groupList.size( ); t++ ){
                                             if( interObj.get( "Identifier" ).toString( ).equals( ((HashMap<String, Object>) groupList.get( t )).get( "Identifier" ).toString( ) ) ){ //正確答案
                                                 serializer.startTag( "", "Answer" );
                                                 serializer.attribute( "", "Identifier", interObj.get( "Identifier" ).toString( ) );
                                                 xmlString.append( "<Answer Identifier=\""+interObj.get( "Identifier" ).toString( )+"\"   />" );
                                                 serializer.endTag( "", "Answer" );
                                             }
                                         }
                                     }
                                 }
                             }
                             serializer.endTag( "", "GroupAnswer" );
                             xmlString.append( "</GroupAnswer>" );
                             
                             xmlString.append( "</Group>" );

                             serializer.endTag( "", "Group" );
                         }
                        
                     }                   
                     
                 }
                serializer.endTag( "", "InteractionObjectGroupList" );
                xmlString.append( "</InteractionObjectGroupList>" );
            }catch( IllegalArgumentException e ){
            	Log.e(DEV, e.toString( ));
            }catch( IllegalStateException e ){
            	Log.e(DEV, e.toString( ));
            }catch( IOException e ){
            	 Log.e(DEV, e.toString( ));
            }
            }
            else{
            	 // String-only copy of the same group list.
            	 xmlString.append( "<InteractionObjectGroupList>" );
                 for( int i = 0; i < Main.controller.ProcedureSliceList.size( ); i++ ){
                 	 GeneralProcedureSlice gps= Main.controller.ProcedureSliceList.get( i );            	 
                      ArrayList<Object> interactionObjectGroupList = gps.getInteractionObjectGroupList( );                   
                      if( interactionObjectGroupList != null&&i == Main.controller.CurrentSlice){//只記錄當前頁的group                      
                          for( int j = 0; j < interactionObjectGroupList.size( ); j++ ){
                              HashMap<String, Object> groupDictionary = (HashMap<String, Object>) interactionObjectGroupList.get( j );
                              if(groupDictionary.get("Record").equals("0")) continue;//由select判斷是否計分
                              Log.i("rrrecod", Main.controller.CurrentSlice+" vs "+ i);
                              List<Object> groupList = (List<Object>) groupDictionary.get( "groupList" );
                              
                              xmlString.append( "<Group FormatterType=\""+gps.FormatterType+"\" " );
                              for( String key:groupDictionary.keySet( ) ){
                                  if(!key.equals( "groupList" )){
                                      
                                      xmlString.append( key+"=\""+groupDictionary.get( key ).toString( )+"\" " );
                                  }
                              }
                             
                              xmlString.append( "StepID=\""+String.valueOf( i )+"\">" );
                              
                              for( int k = 0; k < groupList.size( ); k++ ){
                                  
                                  xmlString.append( "<GroupObject " );
                                  
                                  HashMap<String, Object> groupObject = (HashMap<String, Object>) groupList.get( k );
                                  for( String key2:groupObject.keySet( ) ){
                                      xmlString.append( key2+"=\""+groupObject.get( key2 ).toString( )+"\" " );
                                  }
                                  
                                  xmlString.append( "/>" );                                 
                                  
                              }
                              
                              
                              xmlString.append( "<GroupAnswer>" );
                              
                              if( gps.FormatterType.equals( "Hamastar.Project.GeneralProcedureSliceFormatter" ) ){
                                  if( gps.interactionObjectDictionaryArray!=null )
                                  for( int k = 0; k < gps.interactionObjectDictionaryArray.size( ); k++ ){
                                      HashMap<String, Object> interObj = gps.interactionObjectDictionaryArray.get( k );
                                      if( interObj.get( "FormatterType" ).equals( "Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter" ) ){
                                          for( int t = 0; t < groupList.size( ); t++ ){
                                              if( interObj.get( "Identifier" ).toString( ).equals( ((HashMap<String, Object>) groupList.get( t )).get( "Identifier" ).toString( ) ) ){ //正確答案
                                                  xmlString.append( "<Answer Identifier=\""+interObj.get( "Identifier" ).toString( )+"\"/>" );
                                              }
                                          }
                                      }
                                  }
                                  
                              }
                              else if( gps.FormatterType.equals( "Hamastar.Project.MouseDragDropProcedureSliceFormatter" ) ){
                                  if( gps.interactionObjectDictionaryArray!=null )
                                  for( int k = 0; k < gps.interactionObjectDictionaryArray.size( ); k++ ){
                                      HashMap<String, Object> interObj = gps.interactionObjectDictionaryArray.get( k );
                                      if( interObj.get( "FormatterType" ).equals( "Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter" ) ){
                                          
                                          for( int t = 0; t < groupList.size( ); t++ ){
                                              if( interObj.get( "Identifier" ).toString( ).equals( ((HashMap<String, Object>) groupList.get( t )).get( "Identifier" ).toString( ) ) ){ //正確答案                                                 
                                                  // Here the ends are written as From and To, not
                                                  // FromIdentifier and ToIdentifier.
                                                  xmlString.append( "<Answer Identifier=\""+interObj.get( "Identifier" ).toString( )+"\" From=\""+interObj.get( "From" ).toString( )+"\" To=\""+interObj.get( "To" ).toString( )+"\" />" );
                                              }
                                          }
                                      }
                                  }
                                  
                              }
                              else if( gps.FormatterType.equals( "Hamastar.Project.InteractiveProcedureSliceFormatter" ) ){
                                  if( gps.interactionObjectDictionaryArray!=null )
                                  for( int k = 0; k < gps.interactionObjectDictionaryArray.size( ); k++ ){
                                      HashMap<String, Object> interObj = gps.interactionObjectDictionaryArray.get( k );
                                      if( interObj.get( "FormatterType" ).equals( "Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter" ) ){
                                          for( int t = 0; t < groupList.size( ); t++ ){
                                              if( interObj.get( "Identifier" ).toString( ).equals( ((HashMap<String, Object>) groupList.get( t )).get( "Identifier" ).toString( ) ) ){ //正確答案
                                                	  // When the object has no "answer" value, the Answer
                                                	  // attribute is written as empty.
                                                	  if(interObj.containsKey( "answer" ))
                                                		  xmlString.append( "<Answer Identifier=\""+interObj.get( "Identifier" ).toString( )+"\" Answer=\""+interObj.get( "answer" ).toString( )+"\"  />" );
                                                	  else//無繪製答案
                                                		  xmlString.append( "<Answer Identifier=\""+interObj.get( "Identifier" ).toString( )+"\" Answer=\"\"  />" );
                                              }
                                          }
                                      }
                                  }
                              }
                              xmlString.append( "</GroupAnswer>" );
                              xmlString.append( "</Group>" );
                              
                             
                          }
                         
                      }                   
                      
                  }
                 
                 xmlString.append( "</InteractionObjectGroupList>" );
            }
    }
    
    /**
     * Writes the entries for record index i: 0 is A, 1 is B, 2 is C (only when recordC_Enable is
     * true) and 3 is CONF. It overwrites the JalsaNorDictionary and Record_*_Dictionary fields as
     * it goes and leaves them at the last entry written.
     */
    public void setJalsaNorTag( XmlSerializer serializer, int i){
        
        //**********紀錄A**********
        if(Config.OpRecordSaveToXML){
	        // Each Record A entry becomes its own JalsaNor element. The serializer puts
	        // OperationID on it as an attribute, but the xmlString copy writes a bare JalsaNor
	        // tag.
	        if( i == 0 ){
	            try{
	                for( int j = 0; j < Record_A_array.size( ); j++ ){
	                    serializer.startTag( "", "JalsaNor" );
	                    JalsaNorDictionary = Record_A_array.get( j );
	                    serializer.attribute( "", "OperationID", JalsaNorDictionary.get( "OperationID" ).toString( ) );
	                    xmlString.append( "<JalsaNor>" );
	                    Record_A_Dictionary = (HashMap<String, Object>) JalsaNorDictionary.get( "Record_A_Dictionary" );
	                    // Each key of the map becomes a child element, in HashMap order.
	                    for( String key:Record_A_Dictionary.keySet( ) ){
	                        serializer.startTag( "", key );
	                        // PassWord is written through CipherUtility.getEncodePassword whether
	                        // examinesRecord is set or not.
	                        if(key.equals("PassWord")){
	                        	if(Config.examinesRecord){
		                        	serializer.text(CipherUtility.getEncodePassword(Record_A_Dictionary.get(key).toString()));
		                        	xmlString.append( "<"+key+">"+CipherUtility.getEncodePassword(Record_A_Dictionary.get(key).toString())+"</"+key+">" );
	                        	}else{
            	                      serializer.text(CipherUtility.getEncodePassword(Record_A_Dictionary.get(key).toString()));
            	                      xmlString.append( "<"+key+">"+CipherUtility.getEncodePassword(Record_A_Dictionary.get(key).toString())+"</"+key+">" );
	                        	}
	                        }else{
	                        	// Every other A value must be non-null. setJalsaNorDic and
	                        	// saveRecord store RoomID and ExamUID as empty strings when they
	                        	// have no value.
	                        	serializer.text(Record_A_Dictionary.get(key).toString());
	                        	xmlString.append("<"+key+">"+Record_A_Dictionary.get(key).toString()+"</"+key+">");
	                        }
	                        
	                        serializer.endTag( "", key );
	                    }
	                    
	                    serializer.endTag( "", "JalsaNor" );
	                    xmlString.append( "</JalsaNor>" );
	                }
	            }catch( IllegalArgumentException e ){
	                e.printStackTrace( );
	            }catch( IllegalStateException e ){
	                e.printStackTrace( );
	            }catch( IOException e ){
	                e.printStackTrace( );
	            }
	            
	        }
	        //**********紀錄B**********
	        else if( i == 1 ){
	            try{
	                for( int j = 0; j < Record_B_array.size( ); j++ ){
	                    serializer.startTag( "", "JalsaNor" );
	                    JalsaNorDictionary = Record_B_array.get( j );
	                    xmlString.append( "<JalsaNor>" );
	                    Record_B_Dictionary = (HashMap<String, Object>) JalsaNorDictionary.get( "Record_B_Dictionary" );
	                    for( String key:Record_B_Dictionary.keySet( ) ){
	                        // Null B values are skipped, because entries may lack drawing, timing
	                        // or answer fields.
	                        if( Record_B_Dictionary.get(key)==null ) continue;
	                        serializer.startTag( "", key );
	                        serializer.text(Record_B_Dictionary.get(key).toString());
	                        serializer.endTag( "", key );
	                        // htmlEncode escapes the string copy; the serializer escapes its text
	                        // itself.
	                        xmlString.append( "<"+key+">"+TextUtils.htmlEncode(Record_B_Dictionary.get(key).toString())+"</"+key+">" );
	                        
	                    }
	                    serializer.endTag( "", "JalsaNor" );
	                    xmlString.append( "</JalsaNor>" );
	                }
	            }catch( IllegalArgumentException e ){
	                e.printStackTrace( );
	            }catch( IllegalStateException e ){
	                e.printStackTrace( );
	            }catch( IOException e ){
	                e.printStackTrace( );
	            }
	        }
	        //**********紀錄C**********
	        else if ( i == 2 ){
	        	// When C is disabled nothing is written, but setStartTag and setEndTag still wrap
	        	// index 2 in an empty Record_C section.
	        	if( recordC_Enable ){
		            try{
		                for ( int j = 0; j < Record_C_array.size( ); j++ ){
		                serializer.startTag( "", "JalsaNor" );
		                JalsaNorDictionary = Record_C_array.get( j );
		                xmlString.append( "<JalsaNor>" );
		                Record_C_Dictionary = (HashMap<String, Object>) JalsaNorDictionary
		                        .get( "Record_C_Dictionary" );
		                for ( String key:Record_C_Dictionary.keySet( ) ){
		                    serializer.startTag( "", key );
		                    // C values are not checked for null, so every field stored by
		                    // setJalsaNorDic must be set.
		                    serializer.text(Record_C_Dictionary.get(key).toString());
		                    serializer.endTag( "", key );
		                    xmlString.append( "<"+key+">"+TextUtils.htmlEncode(Record_C_Dictionary.get(key).toString())+"</"+key+">" );
		                }
		                serializer.endTag( "", "JalsaNor" );
		                xmlString.append( "</JalsaNor>" );
		                }
		            }catch ( IllegalArgumentException e ){
		                e.printStackTrace( );
		            }catch ( IllegalStateException e ){
		                e.printStackTrace( );
		            }catch ( IOException e ){
		                e.printStackTrace( );
		            }
	        	}
	        }
	        //**********CONF**********
	        else if ( i == 3 ){
	            try{
	                for ( int j = 0; j < Record_CONF_array.size( ); j++ ){
	                    serializer.startTag( "", "JalsaNor" );
	                    JalsaNorDictionary = Record_CONF_array.get( j );
	                    // CONF elements carry OperationID as an attribute in both the serializer
	                    // and the string.
	                    serializer.attribute( "", "OperationID", JalsaNorDictionary.get( "OperationID" ).toString( ) );
	                    xmlString.append( "<JalsaNor OperationID=\""+JalsaNorDictionary.get( "OperationID" ).toString( )+"\">" );
	                    Record_CONF_Dictionary = (HashMap<String, Object>) JalsaNorDictionary.get( "Record_CONF_Dictionary" );
	                    for( String key:Record_CONF_Dictionary.keySet( ) ){
	                        serializer.startTag( "", key );
	                        serializer.text(Record_CONF_Dictionary.get(key).toString());
	                        serializer.endTag( "", key );
	                        // CONF values go into the string without encoding.
	                        xmlString.append( "<"+key+">"+Record_CONF_Dictionary.get(key).toString()+"</"+key+">" );
	                    }
	                    serializer.endTag( "", "JalsaNor" );
	                    xmlString.append( "</JalsaNor>" );
	                    
	                }
	            }catch ( IllegalArgumentException e ){
	                e.printStackTrace( );
	            }catch ( IllegalStateException e ){
	                e.printStackTrace( );
	            }catch ( IOException e ){
	                e.printStackTrace( );
	            }
	        }
        }
        else{
        	//*****無XML無ExamUID,RoomID*****
        	if( i == 0 ){
        		// These removals edit the stored Record A map itself, not a copy. RoomID stays
        		// gone for later saves, while ExamUID returns because saveRecord puts it back
        		// first. In this mode all Record A entries share one JalsaNor element, whereas
        		// file mode wraps each entry in its own.
        		Record_A_Dictionary.remove( "ExamUID" );
        		Record_A_Dictionary.remove( "RoomID" );
        		// All Record A entries share one JalsaNor element in this mode.
        		xmlString.append( "<JalsaNor >" );
	        	  for (int j = 0; j < Record_A_array.size( ); j++) {
	                  JalsaNorDictionary = Record_A_array.get( j );
	                  Record_A_Dictionary = (HashMap<String, Object>) JalsaNorDictionary
	                          .get( "Record_A_Dictionary" );
	                  for (String key : Record_A_Dictionary.keySet( )){
	                	   
	                	  if(key.equals("PassWord")){
	                		  if(Config.examinesRecord){
	                      	    	
	                      	    	// The password is encoded the same way whether examinesRecord
	                      	    	// is set or not.
	                      	    	xmlString.append( "<"+key+">"+CipherUtility.getEncodePassword(Record_A_Dictionary.get(key).toString())+"</"+key+">" );
	                      	    	}else{
	                      	    	      
	                      	    	      xmlString.append( "<"+key+">"+CipherUtility.getEncodePassword(Record_A_Dictionary.get(key).toString())+"</"+key+">" );
	                      	    	}
	                	  }
	                	  else
	                		  xmlString.append( "<"+key+">"+Record_A_Dictionary.get(key).toString()+"</"+key+">" );
	                  }
	              }
	        	  xmlString.append( "</JalsaNor>" );
	          }
	        //********紀錄B********
	        else if( i == 1 ){
	              for( int j = 0; j < Record_B_array.size( ); j++ ){
	                  JalsaNorDictionary = Record_B_array.get( j );
	                  xmlString.append( "<JalsaNor>" );
	                  Record_B_Dictionary = (HashMap<String, Object>) JalsaNorDictionary
	                          .get( "Record_B_Dictionary" );
	                  for ( String key:Record_B_Dictionary.keySet( ) ){
	                	  // Null values are skipped here as in file mode.
	                	  if( Record_B_Dictionary.get(key)==null ) continue;
	                	  xmlString.append( "<"+key+">"+TextUtils.htmlEncode(Record_B_Dictionary.get(key).toString())+"</"+key+">" );
	                      
	                  }
	                  xmlString.append( "</JalsaNor>" );
	              }
	              
	        }
	        //********紀錄C********
	        else if ( i == 2 ){
	        	if( recordC_Enable ){
	        		  // C entries are written only when recordC_Enable is on.
	        		  for ( int j = 0; j < Record_C_array.size( ); j++ ){                
		                    JalsaNorDictionary = Record_C_array.get( j );
		                    xmlString.append( "<JalsaNor>" );
		                    Record_C_Dictionary = (HashMap<String, Object>) JalsaNorDictionary
		                            .get( "Record_C_Dictionary" );
		                    for ( String key:Record_C_Dictionary.keySet( ) ){
		                    	 xmlString.append( "<"+key+">"+TextUtils.htmlEncode(Record_C_Dictionary.get(key).toString())+"</"+key+">" );
		                    	}
		                    xmlString.append( "</JalsaNor>" );
	              }
	        	}
	              
	        }
	        //********CONF********
	        else if ( i == 3 ){
                // Each CONF entry gets its own JalsaNor element carrying OperationID.
                for (int j = 0; j < Record_CONF_array.size( ); j++) {
                    JalsaNorDictionary = Record_CONF_array.get( j );
                    xmlString.append( "<JalsaNor OperationID=\""+JalsaNorDictionary.get( "OperationID" ).toString( )+"\">" );
                    Record_CONF_Dictionary = (HashMap<String, Object>) JalsaNorDictionary
                            .get( "Record_CONF_Dictionary" );
                    for( String key:Record_CONF_Dictionary.keySet( ) ){
                    	xmlString.append( "<"+key+">"+Record_CONF_Dictionary.get(key).toString()+"</"+key+">" );
                    }
                   
                    xmlString.append( "</JalsaNor>" );
                }
            }
        }
    }
    /**
     * Opens the wrapper for record index i: Record_X with a DocumentElement inside it. An index
     * above 3 opens nothing, and setJalsaNorTag and setEndTag also write nothing for it, so the
     * calls stay balanced.
     */
    public void setStartTag(XmlSerializer serializer,int i){
        if(Config.OpRecordSaveToXML){
            if(i == 0) {
    			try {
    				// The serializer needs the same names closed in reverse order, which setEndTag
    				// does.
    				serializer.startTag("", "Record_A");
    				serializer.startTag("", "DocumentElement");
    				xmlString.append("<Record_A><DocumentElement>");
    			} catch (IllegalArgumentException e) {
    				e.printStackTrace();
    			} catch (IllegalStateException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
       		}
    		else if(i == 1) {
    			try {
    				serializer.startTag("", "Record_B");
    				serializer.startTag("", "DocumentElement");
    				xmlString.append("<Record_B><DocumentElement>");
    			} catch (IllegalArgumentException e) {
    				e.printStackTrace();
    			} catch (IllegalStateException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		else if(i == 2) {
    			try {
    				serializer.startTag("", "Record_C");
    				serializer.startTag("", "DocumentElement");
    				xmlString.append("<Record_C><DocumentElement>");
    			} catch (IllegalArgumentException e) {
    				e.printStackTrace();
    			} catch (IllegalStateException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		else if(i == 3) {
    			try {
    				serializer.startTag("", "Record_CONF");
    				serializer.startTag("", "DocumentElement");
    				xmlString.append("<Record_CONF><DocumentElement>");
    			} catch (IllegalArgumentException e) {
    				e.printStackTrace();
    			} catch (IllegalStateException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
        }
        else{
        	// String-only mode writes the same wrappers without the serializer.
        	if(i == 0) 
    			xmlString.append("<Record_A><DocumentElement>");
    		else if(i == 1) 
    			xmlString.append("<Record_B><DocumentElement>");
    		else if(i == 2) 
    			xmlString.append("<Record_C><DocumentElement>");
    		else if(i == 3) 
    			xmlString.append("<Record_CONF><DocumentElement>");
        }
    	
    }
    /**
     * Closes DocumentElement before Record_X, the reverse of setStartTag. The serializer throws if
     * an end tag does not match the open one.
     */
    public void setEndTag(XmlSerializer serializer,int i){
    	if(Config.OpRecordSaveToXML){
	        if(i == 0) {
	        	try {
					serializer.endTag("", "DocumentElement");
					serializer.endTag("", "Record_A");
					xmlString.append("</DocumentElement></Record_A>");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
			else if(i == 1) {
				try {
					serializer.endTag("", "DocumentElement");
					serializer.endTag("", "Record_B");
					xmlString.append("</DocumentElement></Record_B>");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
			else if(i == 2) {
				try {
					serializer.endTag("", "DocumentElement");
					serializer.endTag("", "Record_C");
					xmlString.append("</DocumentElement></Record_C>");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
			else if(i == 3) {
				try {
					serializer.endTag("", "DocumentElement");
					serializer.endTag("", "Record_CONF");
					xmlString.append("</DocumentElement></Record_CONF>");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
    	}
    	else{
    		if(i == 0) 
    			xmlString.append("</DocumentElement></Record_A>");
    		else if(i == 1) 
    			xmlString.append("</DocumentElement></Record_B>");
    		else if(i == 2) 
    			xmlString.append("</DocumentElement></Record_C>");
    		else if(i == 3) 
    			xmlString.append("</DocumentElement></Record_CONF>");
    	}
    }
    /**
     * Throws a NullPointerException if saveRecord has not run yet, because xmlString is still
     * null.
     */
    public String getXmlString( ){       
        return xmlString.toString( );
    }
    /**
     * Clears every slice's record map through cleanRecordDictionary, then the B and C lists.
     * Record A, CONF and the counters are kept, so a new round of operations can start under the
     * same login.
     */
    public void clean(){
        Log.d(DEV, "clean Record_B_array & Record_C_array & recordDictionary");
        for( int i = 0; i < Main.controller.ProcedureSliceList.size( ); i++ ){
            GeneralProcedureSlice gps= Main.controller.ProcedureSliceList.get( i );       
            gps.cleanRecordDictionary( );
        }
        Record_B_array.clear( );
        Record_C_array.clear( );
        
    }
    /**
     * Empties the lists and maps but keeps the objects, and leaves Record_CONF_array and
     * recordList as they are. recordDictionary and interactionObjectDictionaryArray point at a
     * slice's own collections, so that slice's data is emptied too.
     */
    public void release(){
    	 if(Record_A_array!=null)
    		 Record_A_array.clear( );
         if(Record_B_array!=null)
    		 Record_B_array.clear( );
         if(Record_C_array!=null)
    		 Record_C_array.clear( );
         if(JalsaNorDictionary!=null)
    		 JalsaNorDictionary.clear( );
         if(Record_A_Dictionary!=null)
    		 Record_A_Dictionary.clear( );
         if(Record_B_Dictionary!=null)
    		 Record_B_Dictionary.clear( );
         if(Record_C_Dictionary!=null)
    		 Record_C_Dictionary.clear( );
         if(wrongAnswerArray!=null)
        	 wrongAnswerArray.clear( );//紀錄錯誤題
         if(recordDictionary!=null)
    		 recordDictionary.clear( );
         if(nonOpRecordDictionary!=null)
    		 nonOpRecordDictionary.clear( );
         if(interactionObjectDictionaryArray!=null)
    		 interactionObjectDictionaryArray.clear( );
    }
    /**
     * Returns a WrongData for the first group whose groupList holds identifier, or null if none
     * does. Every group needs an Identifier and a groupList.
     */
    public WrongData getGroupDescriptionByChoiceID( int page, GeneralProcedureSlice gps, String identifier){
        // serialNum is updated only for groups that have a Name while serialNumList exists. Other
        // groups keep the number from the group before them, starting from 0. Example: group one
        // has a Name and number 4, group two has no Name, so a match in group two reports 4.
        int serialNum=0;
        for( int i = 0; i < gps.interactionObjectGroupList.size( ); i++ ){
            HashMap<String, Object> groupDictionary = (HashMap<String, Object>) gps.interactionObjectGroupList.get( i );
            if(groupDictionary.containsKey( "Name" )){
            	groupDictionary.get( "Name" ).toString( );
                // Every named group's Identifier must be a key in serialNumList, since a missing
                // key gives null, which cannot be unboxed to int.
                if (groupDictionary.containsKey( "Identifier" )&&Main.controller.serialNumList!=null){
                    serialNum = Main.controller.serialNumList.get( groupDictionary.get( "Identifier" ).toString( ) );
                }
            }
            
                String groupID = groupDictionary.get( "Identifier" ).toString( );
                List<HashMap<String,Object>> groupObjectList=(List<HashMap<String, Object>>) groupDictionary.get( "groupList" );
                for( int j = 0; j < groupObjectList.size( ); j++ ){
                    String idInGroup = groupObjectList.get( j ).get( "Identifier" ).toString( );
                    // Matching is exact string equality on the member's Identifier.
                    if(idInGroup.equals( identifier )){
                        // page is whatever the caller passed in, which is a slice index in both
                        // callers.
                        return new WrongData( page, serialNum, groupID );
                    }
                }
        }
        return null;
    }
   /**
    * An inner class, so each instance is tied to a RecordOperation. Its fields are
    * package-private, and setJalsaNorDic swaps them directly when it reorders the list.
    */
   public class WrongData{
        /**
         * The group's number taken from Main.controller.serialNumList; both sorting passes order
         * wrongAnswerArray by it.
         */
        int serialNum;// 排序題號
        int page;
        String Identifier;
        WrongData(int page,int serialNum,String Identifier){
            this.serialNum=serialNum;
            this.page=page;
            this.Identifier=Identifier;
        }
    }
/**
 * Adds one to WrongCount of every question in LocalRecordOperation.questionList whose Identifier
 * matches a wrong group. It only updates those shared maps; nothing is written here.
 * wrongAnswerArray must be non-null.
 */
public void saveRecordToRQXML() {
				
				List<Object> questionList = LocalRecordOperation.questionList;
				
				for(int i=0; i<wrongAnswerArray.size(); i++) {
					for(int j=0; j< questionList.size(); j++) {
						HashMap<String, Object> singleCQ = (HashMap<String, Object>) questionList.get(j);
						// These null checks only log; the comparison below still needs both
						// Identifiers to be non-null.
						if(singleCQ.get("Identifier")==null) {
							Log.d("saveRecordToRQXML", "singleCQ.get(Identifier)==null");
						}
						if(wrongAnswerArray.get(i)==null) {
							Log.d("saveRecordToRQXML", "wrongAnswerArray.get(i)==null");
						}
						if(wrongAnswerArray.get(i).Identifier == null) {
							Log.d("saveRecordToRQXML", "wrongAnswerArray.get(i).Identifier==null");
						}
						
						if(singleCQ.get("Identifier").toString().equals(wrongAnswerArray.get(i).Identifier)){
							// WrongCount must parse as an int, and the new value goes back as an
							// Integer. Example: "2" becomes 3, which toString reads back as "3" on
							// the next call.
							singleCQ.put("WrongCount", (Integer.parseInt(singleCQ.get("WrongCount").toString())+1));
						}
					}
				}
	}


}
