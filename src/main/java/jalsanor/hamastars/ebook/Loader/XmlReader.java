/*
 * Parses an XML file into a DOM Document with a default DocumentBuilder. One overload resolves a
 * name against Config.getTargetDirectoryPath(), and the other takes a File directly. Both close
 * the stream and return null when opening, reading or parsing fails.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XmlReader {
	
	public XmlReader(Context mContext){
		
		
	}

	public Document parseXMLDom(String targetFile){
		
		Document document =  null;
	
		
				try {
			
					// targetFile is joined to the target directory with the platform separator, so
					// it is read as a relative path.
					File XML = new File(Config.getTargetDirectoryPath()+File.separator+targetFile);
					
					
					// A missing file throws FileNotFoundException while the resource is opened,
					// and the inner catch handles it as an IOException.
					try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(XML))) {
						
						DocumentBuilderFactory factory =null;
						DocumentBuilder builder =null;
						
						
						
						factory = DocumentBuilderFactory.newInstance();
				  
				    
					builder = factory.newDocumentBuilder();
					
					  /* 解析這個XML檔案，取得Document物件 */
				  document = builder.parse(inputStream);
					} catch (IOException e) {
						Log.d("", "XmlReader parseXMLDom IOException error: " + e.toString());
						e.printStackTrace();
					}
					
				
				}catch (Exception e) {
					// Parser configuration errors and SAX parse errors land here and leave
					// document null.
					Log.d("", "XmlReader parseXMLDom Exception error: " + e.toString());
					e.printStackTrace();
				}	
				

		
		return document;

	}
	
	public Document parseXMLDom(File XML) {
		
		Document document =  null;
		
		
	try {
		
				try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(XML))) {
					
					DocumentBuilderFactory factory =null;
					DocumentBuilder builder =null;
					
					
					
					factory = DocumentBuilderFactory.newInstance();
			  
			    
				builder = factory.newDocumentBuilder();
				
				  /* 解析這個XML檔案，取得Document物件 */
			  document = builder.parse(inputStream);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		
		return document;

	
	}

}
