/*
 * Fetches question-and-answer entries from a web service on a background thread and hands the
 * parsed list to the caller through a Handler. startGetQnA and startGetSearchResult each start a
 * new worker thread. The worker first posts message 1 so progressHandler shows a spinner dialog.
 * It then calls the matching private fetch method, which sends a request and feeds the returned
 * XML string through QnAParser into a list of string maps. If outterHandler is set, the list goes
 * to it as Message.obj and the dialog stays open until closeProgressView is called. Otherwise the
 * worker closes the dialog itself.
 */
package jalsanor.hamastars.ebook.B2B.WebService;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.B2B.Loader.QnAParser;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

public class QnAService
{
	/**
	 * Used only to build the progress dialog inside progressHandler.
	 */
	private Context 			context 		= null;
	private final String 		TAG 			= QnAService.class.getSimpleName();
	private static final String WEBSERVICE_URL 	= "webservice/BlessingWallService.asmx";
	/**
	 * Stays null until progressHandler handles message 1; messages 2 and 3 use it, so they only
	 * work after a message 1 has been handled.
	 */
	private ProgressDialog 		progressDialog  = null;
	
	public QnAService( Context context )
	{
		this.context = context;
	}
  
	// 執行getQnA
	private ArrayList<HashMap<String, String>> getQnA()
	{
		final String functionName = "getQnA";
		ArrayList<HashMap<String, String>> qnaList = new ArrayList<HashMap<String, String>>();
		
		try
		{
			HashMap<String, Object> dataCollection  = new HashMap<String, Object>();
			dataCollection.put( "UID", GlobalSetting.Account );
			dataCollection.put( "PWD", GlobalSetting.PassWord );
			
			WebService service = new WebService( Config.HOST_URL + WEBSERVICE_URL, "GetBlessingWallWithString" );
			
			String resultString = service.getWebServiceReportString( dataCollection );
						
			// 解析
			QnAParser qnaParser = new QnAParser();
			// getBytes uses the platform default charset to turn the reply back into bytes for the
			// SAX parser.
			SAXParserFactory.newInstance().newSAXParser().parse( new ByteArrayInputStream(resultString.getBytes()), qnaParser );
			
			qnaList = qnaParser.getQnAList();
		}
		catch(SAXException e)
		{
			DebugMessage.errorLog( TAG, functionName,  "SAXException: " + e.toString() );
		}
		catch(ParserConfigurationException e)
		{
			DebugMessage.errorLog( TAG, functionName,  "ParserConfigurationException: " + e.toString() );
		}
		catch(IOException e)
		{
			DebugMessage.errorLog( TAG, functionName,  "IOException: " + e.toString() );
		}

		// The parser may hand back null, so this keeps the never-null return promise.
		if( qnaList == null )
			qnaList = new ArrayList<HashMap<String, String>>();

		return qnaList;
	}
	
	// 執行GetSearchResult
	private ArrayList<HashMap<String, String>> getSearchResult( int currentSearchChoiceIndex, String searchValue )
	{
		final String functionName = "getSearchResult";
		ArrayList<HashMap<String, String>> qnaList = new ArrayList<HashMap<String, String>>();
		
		try
		{
			HashMap<String, Object> dataCollection  = new HashMap<String, Object>();
			dataCollection.put( "UID", GlobalSetting.Account );
			// The int is autoboxed to Integer, because the map holds Object values.
			dataCollection.put( "Type",  currentSearchChoiceIndex );
			dataCollection.put( "Value", searchValue );
			
			WebService service = new WebService( Config.HOST_URL + WEBSERVICE_URL, "GetSearchResultWithString" );
			
			String resultString = service.getWebServiceReportString( dataCollection );
						
			// 解析
			QnAParser qnaParser = new QnAParser();
			SAXParserFactory.newInstance().newSAXParser().parse( new ByteArrayInputStream(resultString.getBytes()), qnaParser );
			
			qnaList = qnaParser.getQnAList();
		}
		catch(SAXException e)
		{
			DebugMessage.errorLog( TAG, functionName,  "SAXException: " + e.toString() );
		}
		catch(ParserConfigurationException e)
		{
			DebugMessage.errorLog( TAG, functionName,  "ParserConfigurationException: " + e.toString() );
		}
		catch(IOException e)
		{
			DebugMessage.errorLog( TAG, functionName,  "IOException: " + e.toString() );
		}

		if( qnaList == null )
			qnaList = new ArrayList<HashMap<String, String>>();

		return qnaList;
	}
	
    public void startGetQnA()
    {
    	// Every call starts a fresh thread and keeps no reference to it, so concurrent calls can
    	// run and each one builds its own dialog.
    	new Thread( new Runnable()
		{
    		@Override
			public void run()
    		{
    			// The dialog is built on progressHandler's thread, not on this worker thread.
    			progressHandler.sendEmptyMessage(1);
    						
    			// 取得QnA列表
    			ArrayList<HashMap<String, String>> qnaPosts = getQnA();
    			
    			// Read at the end of the fetch, so outterHandler must be assigned before the start
    			// method is called. When it is set, the receiver is responsible for calling
    			// closeProgressView.
    			if( outterHandler != null )
    			{				
        			Message message = new Message();
        			// what is left at 0; obj holds the list, which may be empty but is never null.
        			message.obj = qnaPosts;
        			outterHandler.sendMessage(message);
        		}
        		else
        			closeProgressView();// 關閉讀取畫面
    		}
		}).start();			
    }
    
    public void startGetSearchResult( final int currentSearchChoiceIndex, final String searchValue )
    {
    	new Thread( new Runnable()
		{
    		@Override
			public void run()
    		{
    			progressHandler.sendEmptyMessage(1);
    						
    			// 取得QnA列表
    			ArrayList<HashMap<String, String>> qnaPosts = getSearchResult( currentSearchChoiceIndex, searchValue );
    			
    			if( outterHandler != null )
    			{				
        			Message message = new Message();
        			message.obj = qnaPosts;
        			outterHandler.sendMessage(message);
        		}
        		else
        			closeProgressView();// 關閉讀取畫面
    		}
		}).start();			
    }
	
	public Handler outterHandler = null; 
	
	/**
	 * The Handler(Callback) constructor binds to the Looper of the thread that constructs
	 * QnAService. Codes: 1 shows the spinner, 2 dismisses it, 3 shows a failure text and then
	 * dismisses.
	 */
	private Handler progressHandler = new Handler( new Handler.Callback()
  	{
  		@Override
  		public boolean handleMessage( Message message )
  		{
  			switch( message.what )
  			{
	  			case 1:
	  				// 顯示讀取畫面
	  				progressDialog = new ProgressDialog(context);
	  				progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
	  				progressDialog.setMessage( Utility.getString( "loadingpleasewait", "載入中，請稍候！..." ));
	  				progressDialog.setCancelable( false );
	  				progressDialog.show();
	  				break;
	  			case 2:

	  				progressDialog.dismiss();
	  				break;
	  			case 3:
	  				progressDialog.setMessage( Utility.getString( "fileUpdatingFailed", "檔案更新失敗" ));
	  				try
					{
						// Pauses the handler's thread for two seconds so the failure text stays
						// visible before dismiss. An interrupt only ends the pause early.
						Thread.sleep(2000);
					} catch (InterruptedException e)
					{
					}
	  				progressDialog.dismiss();
	  				break;
  			}
  			// Returning true marks every message as handled, including unknown codes.
  			return true;
  		}
  	});
	
	/**
	 * 關閉讀取畫面
	 */
	public void closeProgressView()
	{
		// Posting message 2 instead of dismissing directly lets this be called from any thread;
		// the dismiss runs on progressHandler's thread.
		progressHandler.sendEmptyMessage(2);
	}
	
}
