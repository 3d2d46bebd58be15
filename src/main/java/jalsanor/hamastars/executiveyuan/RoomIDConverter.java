/*
 * Maintains a static two-way mapping between room IDs and encoded IDs, persisted as XML in
 * IDTable.dat under rootXMLPath. The constructor must run before any static method, since it sets
 * the path and creates or loads the table they all use. saveID encodes an ID that is not yet
 * mapped according to Config.roomIDEncode and rewrites the whole file after each addition.
 */
package jalsanor.hamastars.executiveyuan;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import jalsanor.hamastars.ebook.EnAndDecryption.MD5;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.executiveyuan.xmlparser.IDTableParser;

public class RoomIDConverter {

	private static final String DEV = "RoomIDConverter";
	public static HashMap<String, String> RoomIDTable;
	public static String rootXMLPath;
	/**
	 * Lower bound for serial numbers; getMax never returns a value below Max + 1.
	 */
	public static int Max = 0;
	public RoomIDConverter(String rootXMLPath){
		RoomIDConverter.rootXMLPath = rootXMLPath;
		RoomIDTable = new HashMap<String, String>();
		File f = new File(RoomIDConverter.rootXMLPath+File.separator+"IDTable.dat");
		if(f.exists()){
			loadFile();
		}else{
			RoomIDTable = new HashMap<String,String>();
		}
	}
	
	/**
	 * Reverse lookup by linear scan over all entries; returns "" when no entry matches, and if
	 * several IDs share the encoded value, whichever one the map iterates to first.
	 */
	public static String getRoomID(String encodeID){
		
		for(String s : RoomIDTable.keySet())
		{
			if(RoomIDTable.get(s).equals(encodeID)==true)
			{
				return s;
			}
		}
		return "";
	}
	
	public static String getEncodeID(String ID){
		// Returns null for an ID that was never saved.
		return RoomIDTable.get(ID);
	}
	
	public static void saveID(String ID){
		
			// "Default" and any unrecognised setting store the ID unchanged, "MD5" stores its
			// hash, and "SerialNum" stores the next serial from getMax; an ID that is already
			// present keeps its first encoding.
			if(Config.roomIDEncode.equals("Default"))
			{
				if(RoomIDTable.containsKey(ID)==false)
					{
						RoomIDTable.put(ID, ID);
					    saveFile();
					}
					
			}
			else if(Config.roomIDEncode.equals("MD5"))
			{
				if(RoomIDTable.containsKey(ID)==false)
				{
					RoomIDTable.put(ID, MD5.md5(ID));  
					saveFile();
				}
			}
			else if(Config.roomIDEncode.equals("SerialNum"))
			{
				if(RoomIDTable.containsKey(ID)==false)
				{
					RoomIDTable.put(ID,getMax()+"" );  
					saveFile();
				}
			}
			else
			{
				if(RoomIDTable.containsKey(ID)==false)
				{
					RoomIDTable.put(ID, ID);
				    saveFile();
				}	
			}
			
		
	}
	
	private static void saveFile(){
		final String functionName = "saveFile";
		
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<Root>");
		
		for(String s : RoomIDTable.keySet())
		{
			// Each entry becomes one element carrying the room ID and encoded ID as escaped
			// attributes.
			stringBuffer.append("<ID RoomID=\""+escapeXml(s)+"\"  EncodedID=\""+escapeXml(RoomIDTable.get(s))+"\" />");
		}
		
		stringBuffer.append("</Root>");
		
		byte[] buf = stringBuffer.toString().getBytes(Charset.forName("UTF-8"));
		// Overwrites the file with the full table; failures are only logged, so the in-memory
		// table can be ahead of the file.
		try (FileOutputStream fos = new FileOutputStream(rootXMLPath + File.separator + "IDTable.dat"))
        {
			fos.write(buf);
        }
        catch(Exception e)
        {
        	DebugMessage.errorLog(DEV, functionName, "Exception = "+e.toString());
        }
		
	}
	
	// Escapes a value for use inside a double-quoted XML attribute
	private static String escapeXml(String value){
		if(value == null)
		{
			// A null value is written as the literal text "null".
			return "null";
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	private static void loadFile(){
		final String functionName = "loadFile";
		File f = new File(rootXMLPath+File.separator+"IDTable.dat");
		
		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		try
		{
			// External entities are switched off before parsing where the parser supports it.
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(Exception e)
		{
			// Parser does not support these features; parse with its defaults
		}
    	IDTableParser iDTableParser = new IDTableParser();
		
		try
        {
			saxFactory.newSAXParser().parse( f, iDTableParser);		
			
        }
        catch(Exception e)
        {
        	DebugMessage.errorLog(DEV, functionName, "Exception = "+e.toString());
        }
		// On a parse error the entries read before it are kept, so the next save does not lose them.
		RoomIDTable = iDTableParser.RoomIDTable;
		
		// Guarantees a non-null table even if the parser produced none.
		if(RoomIDTable == null)
		{
			RoomIDTable = new HashMap<String, String>();
		}
		
	}
	
	private static int getMax()
	{
		// Counts the entries, takes the larger of that and Max, and adds one, e.g. 3 entries with
		// Max 0 gives 4.
		int sum=0;
		for(String s : RoomIDTable.keySet())
		{
			sum++;
		}
		sum=Math.max(sum, Max)+1;
		return sum;
		
	}
}
