/*
 * Tracks which items a reader has clicked on each page and checks those clicks against groups of
 * expected answers read from a nested dictionary. Clicks are recorded in two forms: a flat list of
 * "page;identifier" keys, which checkCorrect reads, and a per-page map of identifiers, which
 * checkAllCorrect2 reads and clears. A group that is fully matched is removed from
 * AffectGroupList, so solved groups are used up and are not checked again. The constructor sets
 * the group list and the page counts only when the dictionary is non-null, and both check methods
 * and getThisPageAffectCount rely on them.
 */
package jalsanor.hamastars.ebook;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class AffectTable 
{	
	final String DEV="Affect";	
	/**
	 * Groups not yet solved; both check methods remove matched groups from it, so it only shrinks.
	 */
	ArrayList<HashMap<String, Object>> AffectGroupList;
    public HashMap<String, Object> AffectGroupDictionary;
    
    public ArrayList<String> alreadyClickAffectList;    
    /**
     * Per-page click lists; checkAllCorrect2 empties a page's list after any check that does not
     * end with every group solved.
     */
    public HashMap<String, ArrayList<String>> alreadyClickAffectDic; 
    
    public boolean _isInAffectedGroup;
    public boolean _isCorrect;	
    
    /**
     * Set to true by checkCorrect once any alternative has as many entries as the input; nothing
     * in this class resets it.
     */
    public boolean needShowMsg=false;    
    public HashMap<String, Integer> pageCountDic;
    
    public String correctImageXFileName;
    public String errorImageXFileName;
	
	@SuppressWarnings("unchecked")
	public AffectTable(HashMap<String, Object> AffectGroupDictionary) 
	{
		    this.AffectGroupDictionary=AffectGroupDictionary;
		    if(AffectGroupDictionary!=null)
		    {		    	
		    	AffectGroupList=(ArrayList<HashMap<String, Object>>)AffectGroupDictionary.get("AffectGroupList");
		    	// Both image file name keys must be present, because calling toString on a missing
		    	// value throws NullPointerException.
		    	correctImageXFileName=AffectGroupDictionary.get("CorrectImageXFileName").toString();
		    	errorImageXFileName=AffectGroupDictionary.get("ErrorImageXFileName").toString();
		    	
		    	initialPageCountDic();
		    }
		    
		    alreadyClickAffectList=new ArrayList<String>();
		    alreadyClickAffectDic=new HashMap<String, ArrayList<String>>();
			
	}
	
	 private void initialPageCountDic()
	 {
		pageCountDic=new HashMap<String, Integer>();
		int count;
		for (HashMap<String, Object> hash : AffectGroupList) 
		{
			// AffectedCount must parse as an int, or a NumberFormatException escapes from the
			// constructor.
			count=Integer.parseInt(hash.get("AffectedCount").toString());
			// If two groups name the same AffectedPage, the later group's count replaces the
			// earlier one.
			pageCountDic.put(hash.get("AffectedPage").toString(), count);
		}
		
		for (String key : pageCountDic.keySet()) 
		{
			Log.i(DEV, key+" "+pageCountDic.get(key));
		}
	 }

	public void addToClickAffectList(String page,String identifierString)
	{
		// Duplicates are kept, so clicking the same item twice stores it twice.
		alreadyClickAffectList.add(page + ";" + identifierString);
		
		if (!alreadyClickAffectDic.containsKey(page)) 
		{			
			ArrayList<String> list = new ArrayList<String>();
			list.add(identifierString);
			alreadyClickAffectDic.put(page, list);
		}
		else
		{
			ArrayList<String> list=alreadyClickAffectDic.get(page);
			list.add(identifierString);
		}
	}
	
	public void removeFromClickAffectList(String page,String identifierString)
	{
		String pageAndIdentifier=page + ";" + identifierString;
		// ArrayList.remove(Object) drops only the first equal entry.
		alreadyClickAffectList.remove(pageAndIdentifier);
		
		 if(alreadyClickAffectDic.containsKey(page))
		 {
			 ArrayList<String> list=alreadyClickAffectDic.get(page);
			 list.remove(identifierString);
		 }
	}
	
	public int getThisPageAffectCount(String affectPage)
	{
		if (pageCountDic.containsKey(affectPage)) 
		{
			return pageCountDic.get(affectPage);
		}
		else 
		{
			// Pages that no group names count as having no items.
			return 0;
		}

	}
	   
    // Removes every group fully matched by the clicks on the page; true once no group is left
    @SuppressWarnings("unchecked")
    public boolean checkAllCorrect2(String page)
    {
    	     ArrayList<String> list = alreadyClickAffectDic.get(page);
    	     if(list!=null)
			  {
    	    	 ArrayList<HashMap<String, Object>> deleteList = new ArrayList<HashMap<String, Object>>();
    	    	 for (HashMap<String, Object> affectGroup : AffectGroupList)
    	         {
    	             ArrayList<String> AffectDataList =(ArrayList<String> )affectGroup.get("AffectDataList");
    	             
    	             // Sizes must match and every expected item must be among the clicks; for
    	             // example, clicks [x, y] match the group [y, x] with okNum 2.
    	             if (list.size() == AffectDataList.size())
    	             {
    	            	 int okNum=0;
    	            	 for (String affectData : AffectDataList)
    	            	 {
    	            		 if (list.contains(affectData))
    	                     {
    	            			 okNum++;
    	                     }
    	            	 }
    	            	 
    	            	if (okNum == AffectDataList.size())
					    {
    	            		   // Not reset to false at the start, so a value from an earlier call
    	            		   // remains.
    	            		   _isCorrect = true;
    	            		   deleteList.add(affectGroup);		
    	            	}
    	             }
    	         }	  
    	    	 
    	    	 // Removal is done after the scan because removing inside the for-each loop would
    	    	 // throw ConcurrentModificationException.
    	    	 for (HashMap<String, Object> affectGroup : deleteList) 
    	    	 {
    	    		 AffectGroupList.remove(affectGroup);
				}
    	         if (AffectGroupList.size() == 0) 
		         {
				    return true;
		         }
                
			  }
    	     // Reached whenever some group remains, so the page's clicks start empty for the next
    	     // attempt.
    	     if (list != null)
    	     {
    	    	 list.clear();
    	     }
            return false;
     }
	
    public void checkCorrect(String affectPage,String affectedDatStr)
    {      
			  // Both flags are reset on each call, so they only describe this check.
			  _isInAffectedGroup = false;
			  _isCorrect = false;

			  boolean inAffectedGroup;
			  
			  for (HashMap<String, Object> affectGroup : AffectGroupList) 
			  {
				    inAffectedGroup=false;
				  
					// The input "a;b" splits into ["a", "b"], and that is compared with each
					// alternative list.
					String[] affectDatStringList=affectedDatStr.split(";");
					
					@SuppressWarnings("unchecked")
					ArrayList<ArrayList<String>> AffectedDataList = (ArrayList<ArrayList<String>> ) affectGroup.get("AffectedDataList");
					Log.d(DEV, "checkCorrect AffectedDataList="+AffectedDataList.toString());
					for (ArrayList<String> AffectDataList : AffectedDataList)
					{
						    Log.d(DEV, "bbb AffectDataList size="+AffectDataList.size());
						    if(affectDatStringList.length == AffectDataList.size())
						    {
						    	needShowMsg=true;
						    	
						        int correctNum=0;
						    	// Each expected item is counted once, at its first equal input
						    	// entry; for example, expected [a, b] with input "b;a" gives
						    	// correctNum 2, which equals the length of 2.
						    	for (int i = 0; i < AffectDataList.size(); i++) 
						    	{   
						    		for (int j = 0; j < affectDatStringList.length; j++) 
						    		{
						    			Log.d(DEV, "ccc "+AffectDataList.get(i)+"  "+affectDatStringList[j]);
						    			if (AffectDataList.get(i).equals(affectDatStringList[j]))
										{	
						    				correctNum++;
											break;
										}
									}	
						    	}
						    	
						    	Log.d(DEV, "checkCorrect correctNum="+correctNum+"  affectDatStringList.length="+affectDatStringList.length);
						    	if (correctNum == affectDatStringList.length)
						        {
                                     _isInAffectedGroup=true;
                                     inAffectedGroup=true;
						        }
						     }
					}
					
				    if (true == inAffectedGroup)
					{
				    	@SuppressWarnings("unchecked")
				    	ArrayList<String> AffectDataList =(ArrayList<String> )affectGroup.get("AffectDataList");
				    	int okNum=0;
				    	for(String affectData:AffectDataList)
				    	{				    		
				    		// The key is built from the group's own AffectPage entry, not the
				    		// affectPage argument, and must match the form written by
				    		// addToClickAffectList.
				    		String pageAndIdentifier=affectGroup.get("AffectPage").toString()+";"+affectData;
						  if (alreadyClickAffectList.contains(pageAndIdentifier))
						  {
							  okNum++;
						  }
				    	}
						
						// Leave the loop right after removing, so the iteration is not continued
						if (okNum == AffectDataList.size())
						{
							 _isCorrect = true;
							    
							    AffectGroupList.remove(affectGroup);	
							    
							  break;
						}
					}
			  }         	  
	}

}
