package jalsanor.hamastars.ebook.Web;

import java.net.URLDecoder;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class DownloadingBook
{
	private final String DEV = DownloadingBook.class.getSimpleName();
	
	private String UrlPath  = "";	//the full book file url path
	private String RawUrlPath  = ""; //the url path to get raw file
	
	private String CategoryFolerName = ""; //to judge this book should save in which folder
	
	private Thread DownloadThread = null;
	
	/**
	 * 
	 * The constructor to initialize the instance of this class.
	 * 
	 * @param urlPath 				The url to download the book file
	 * @param categoryFolderName	The folder the book is saved in
	 * @param rawUrlPath			The url path to get the raw file
	 */
	public DownloadingBook(String urlPath, String categoryFolderName, String rawUrlPath)
	{
		String functionName = "DownloadingBook";
		UrlPath = urlPath;
		DebugMessage.informationLog(DEV, functionName, "DownloadingBook created");
		RawUrlPath = rawUrlPath;
		CategoryFolerName = categoryFolderName;
	}
	
	/**
	 * 
	 * Set the thread expression to the url that want to download.
	 * 
	 * @param downloadThread
	 */
	public void setDownloadThread(Thread downloadThread)
	{
		String functionName = "setDownloadThread";
		DebugMessage.functionLog(DEV, functionName);
		DownloadThread = downloadThread;
	}
	
	/**
	 * 
	 * Get the thread expression.
	 * 
	 * @return The thread expression of this url.
	 */
	public Thread getDownloadThread(){
		return DownloadThread;
	}
	
	/**
	 * 
	 * Get the URL path of this book.
	 * 
	 * @return The URL path.
	 */
	public String getUrlPath(){
		return UrlPath;
	}

	/**
	 * 
	 * Get the URL path to get the raw file of this book.
	 * 
	 * @return The raw URL path.
	 */
	public String getRawUrlPath(){
		return RawUrlPath;
	}

	public String getCategoryFolderName(){
		return CategoryFolerName;
	}
	
	/**
	 * 
	 * Get the file name of the current book.
	 * 
	 * @return the file name of the book file.
	 */
	public String getBookFileName()
	{
		String functionName = "getBookFileName";
		String bookFullFileName = UrlPath;
		DebugMessage.informationLog(DEV, functionName, DEV + ".getBookFileName, URL = " + UrlPath);
		
		//The file name lies between the last '/' and the last '.'
		
		if(bookFullFileName.equalsIgnoreCase("")){
			return 	"";
		}else{
			try{
				String decodeURL = URLDecoder.decode(bookFullFileName, "UTF-8");
				DebugMessage.informationLog(DEV, functionName, "decodeURL = " + decodeURL);
				int startIndex = decodeURL.lastIndexOf('/');
				int endIndex = decodeURL.lastIndexOf('.'); 
				
				//startIndex + 1 to skip the '/'
				return	decodeURL.substring(startIndex + 1, endIndex);
			}catch(Exception e){
				return bookFullFileName;
			}
		}
	}//end of getBookFileName
}
