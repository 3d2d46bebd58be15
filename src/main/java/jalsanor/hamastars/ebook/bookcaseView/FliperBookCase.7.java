package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.SaxXmlParser;
import jalsanor.hamastars.ebook.Loader.SaxXmlParserConference;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class FliperBookCase extends Activity {

	public Handler loadingThread;
	/**
	 * Handler messages use these ordinals as their what value, so the order matters.
	 * SET_PROGRESS_DIALOG_MESSAGE is 5 and SET_PROGRESS_DIALOG_TITLE is 6, the raw numbers sent
	 * from reloadAllBook. Inserting or moving a constant shifts them.
	 */
	private enum loadingThreadAction {
		DO_NOTHING,
		BUILD_BOOK_CASE,
		SHOW_PROGRESS_DIALOG,
		HIDE_PROGRESS_DIALOG,
		REBUILD_BOOK_CASE_WITH_KEYWORD,
		SET_PROGRESS_DIALOG_MESSAGE,
		SET_PROGRESS_DIALOG_TITLE,
		START_INITIAL_DETAIL_THREAD,
		INITIAL_BOOK,
		CLEAN_ALL_BOOK,
		REQUEST_FLIPPER_DETAIL_LAYOUT,
		REBUILD_BOOK_CASE_WITHOUT_KEYWORD;
	}

	public static BookListXml bookList;
	public ArrayList<BookCache.BookXmlData> XmlList;// 書架本風格
	public ArrayList<BookCache.BookXmlData> XmlListBack;//copy

	private ArrayList<BookCaseLayer> Layrlist;
    ProgressDialog pd;
	private ViewFlipper	   				 flipperDetail;

	public int categoryState;
	private boolean isNewtonCase;
	public static BookCache bookCache;
	private int layerBookNum;

	private boolean bookMovable;
	private boolean bookLongClickable;

	/**
	 * Adds books from RootDirectory subfolders to XmlList, skipping any folder whose path is
	 * already listed (exact, case-sensitive match). The result is then copied into XmlListBack.
	 */
	private void reloadAllBook()
	{
		if ( !Config.usesimpleBookListXML )
		{
	    	preLoadBookList();
            Log.d("BOOKLIST", "usesimpleBookListXML is false." );
			Log.d("BOOKLIST","======= reloadAllBook =======");
            Log.d( "FliperBookCase", "RootDirectory: " + RootDirectory.getAbsolutePath() );

            if( RootDirectory.exists() )
			{
				String path;
				file = RootDirectory.listFiles();

				// index sorting
				HashMap<Integer, BookCache.BookXmlData> mStringHashMap_Book = new HashMap<Integer, BookCache.BookXmlData>();
				int index = 0;

                if( file != null )
                {
					for( int i = 0; i < file.length; ++i )
					{
						path = file[i].getAbsolutePath();

						if( file[i].isDirectory() )
						{

							// 檢查XmlList內是否已經存在path的元素
							boolean bBookExist = false;
							for( int x = 0; x < XmlList.size(); x++ )
							{
								if( XmlList.get(x).FilePath.compareTo(path) == 0 )
								{
									bBookExist = true;
									break;
								}
							}
							
							if( bBookExist == false )
							{
								BookCache.BookXmlData bookXmlData = new BookCache.BookXmlData();
								bookXmlData.FilePath = path;
								addAllInformation( path + File.separator + "index.dat",bookXmlData );

								addAllInformationConference( path + File.separator + "index2.dat", bookXmlData);

								bookList.AppendBook( bookXmlData );

								if( Config.downloadPutFirst )
								{
									// Each new book goes to the front, so scanned folders end up
									// in reverse listFiles order, ahead of books already listed.
									XmlList.add(0,bookXmlData);
								}
								else
								{
									// 依照書的位置，將所有檔案排入mStringHashMap_Book中
									if(Config.bookCasePositionByIndex) {
										// Books are ordered by the Position read from index2.dat.
										// A later book with the same Position replaces the earlier
										// one, and missing positions are skipped. Positions 2, 0,
										// 2 leave map keys {0, 2}, so the loop below adds two
										// books and drops one.
										mStringHashMap_Book.put(bookXmlData.Position, bookXmlData);
										index = Math.max(bookXmlData.Position, index);
										Log.d( "FliperBookCase", "bookXmlData.Position = " + bookXmlData.Position +"   max = " + index );
									}else{
										XmlList.add(bookXmlData);
									}
								}
							}
						}
					}
					
					// 依照位置順序，將mStringHashMap_Book中的書加入XmlList
					if (Config.bookCasePositionByIndex){
						for (int i = 0; i <= index; i++) {
							try {
								if (mStringHashMap_Book.containsKey(i)) {
									XmlList.add(mStringHashMap_Book.get(i));
									Log.d( "FliperBookCase", "add to XmlList " + i + " " + mStringHashMap_Book.get(i).AttachName);
								} else {
									Log.d( "FliperBookCase", "no " + i);
								}
							} catch (Exception e) {
								Log.e("FliperBookCase", e.toString());
							}
						}
					}
				}
				else
				{
					Log.d("FliperBookCase","RootDirectory.listFiles() = null");
				}
			}


		}
		else
		{
			int rootDirsNumber = 0;

			if( RootDirectory.exists() )
			{
				File[] childs = RootDirectory.listFiles();

				if( childs != null )
				{
					for( int i=0; i<childs.length; ++i )
					{
						if( childs[i].isDirectory() )
						{
							rootDirsNumber ++;
						}

					}
				}
			}

            Log.d( "FliperBookCase", "reloadAllBook " + "usesimpleBookListXML bookList.BookNumber = " + bookList.BookNumber() + "  rootDirsNumber = " + rootDirsNumber );

            // 書單與目錄中的書數量不同時，重新掃描目錄
            if( ( bookList.BookNumber() != rootDirsNumber ) && Config.isWriteBackBookListXML == true )
			{
				Message notifyMsg;
				notifyMsg = new Message();
				// 6 is the ordinal of SET_PROGRESS_DIALOG_TITLE.
				notifyMsg.what = 6;
				notifyMsg.obj = "首次開啟分類或檔案異動" ;
				loadingThread.sendMessage(notifyMsg);

                if( RootDirectory.exists() )
				{
					String path;
					file = RootDirectory.listFiles();

					// index sorting
					HashMap<Integer, BookCache.BookXmlData> mStringHashMap_Book = new HashMap<Integer, BookCache.BookXmlData>();
					int index = 0;

					if( file != null )
					{
						for( int i = 0; i < file.length; ++i )
						{
							path = file[i].getAbsolutePath();

							// Anything that is not a regular file counts as a book folder here.
							if( !file[i].isFile() )
							{

								// 檢查XmlList內是否已經存在path的元素
								boolean bBookExist = false;
								for( int x = 0; x < XmlList.size(); x++ )
								{
									if( XmlList.get(x).FilePath.compareTo(path) == 0 )
									{
										bBookExist = true;
										break;
									}
								}

								if( bBookExist == false )
								{
									BookCache.BookXmlData bookXmlData = new BookCache.BookXmlData();
									bookXmlData.FilePath = path;
									addAllInformation( path + File.separator + "index.dat",bookXmlData );

									// In this branch, conference data from index2.dat is read only
									// when isMeetingHub is set.
									if (Config.isMeetingHub == true)
									{
										addAllInformationConference(path + File.separator + "index2.dat", bookXmlData);
									}

									boolean isChange = bookList.AppendBook( bookXmlData );
									if( isChange == true )
									{
										notifyMsg = new Message();
										// 5 is the ordinal of SET_PROGRESS_DIALOG_MESSAGE.
										notifyMsg.what = 5;
										notifyMsg.obj = "檔案異動，更新資料中："+bookXmlData.BookName ;
										loadingThread.sendMessage(notifyMsg);
									}

									XmlList.add(bookXmlData);
								}
							}
						}

						// 依照位置順序，將mStringHashMap_Book中的書加入XmlList
						if (Config.bookCasePositionByIndex){
							for (int i = 0; i <= index; i++) {
								try {
									if (mStringHashMap_Book.containsKey(i)) {
										XmlList.add(mStringHashMap_Book.get(i));
										Log.d( "FliperBookCase", "add to XmlList " + i + " " + mStringHashMap_Book.get(i).AttachName);
									} else {
										Log.d( "FliperBookCase", "no " + i);
									}
								} catch (Exception e) {
									Log.e("FliperBookCase", e.toString());
								}
							}
						}
					}
					else
					{
						Log.d("FliperBookCase","RootDirectory.listFiles() = null");
					}
				}
			}
			else
			{
				Log.d( "FliperBookCase", "direct append book to XML list" );
				for( int i = 0; i < bookList.BookNumber(); i++ )
				{
					appendBookToXmlList( bookList.getBook(i).FilePath , bookList.getBook(i) );
				}
			}

		}
		XmlListBack.clear();
		// ArrayList.clone is shallow: XmlListBack gets its own list but shares the BookXmlData
		// objects, so edits to a book show in both. The clear above empties the previous backup
		// list object before the reference moves.
		XmlListBack = (ArrayList<BookCache.BookXmlData>) XmlList.clone();
	}

	/**
	 * Returns a new array in reverse order, so [a,b,c] becomes [c,b,a]. The input is left
	 * unchanged, and null throws NullPointerException.
	 */
	private File[] reverseFileList( File[] file )
	{
		File[] newFile = new File[ file.length ];
		for( int i=0; i<file.length; i++ )
		{
			newFile[i] = file[ file.length-1-i ];
		}
		return newFile;
	}

	File[] file;
	File RootDirectory;

	SAXParser SaxParser;

	public String appendBookToXmlList( String path , BookCache.BookXmlData bookXmlData )
	{
		XmlList.add(bookXmlData);
        Log.d("BOOKLIST", "book " + bookXmlData.FilePath + " add to XmlList" );
		return path;
	}
	
	SaxXmlParser saxHandler;

	// add info from index.dat
	public void addAllInformation(String path,BookCache.BookXmlData bookXmlData)
	{
        Log.d("BOOKLIST", "book " + bookXmlData.FilePath + " load info from index.dat" );
		if( Config.isTellaraCipher )
		{
			// Builds the name passed to lcde: the part after "mycp-data/" up to the first ".dat",
			// plus ".xml". "/sdcard/mycp-data/cat/book/index.dat" becomes "cat/book/index.xml".
			path = path.substring( path.indexOf("mycp-data/") + "mycp-data/".length() , path.indexOf(".dat") ) + ".xml";
			Log.d("FliperBookCase","path = " + path );
			try {
				InputStream fstream;
				fstream = Config.lcde.get_path_content_inputstream( path );
				SaxParser.parse( fstream, saxHandler );

				bookXmlData.BookName = saxHandler.getBookName();
				bookXmlData.Author = saxHandler.getBookAuthor();
				bookXmlData.Outline = saxHandler.getBookPurpose();
				bookXmlData.Introduction = saxHandler.getBookIntroduction();
				bookXmlData.IsBookMark = saxHandler.getIsBookMark();


			} catch (Exception e) {
                // On any error the book keeps the fields it already had.
                Log.e("FliperBookCase", "addAllInformation error " + e.toString() + "\npath = " + path);
			}
		}
		else
		{
			File inputxml = new File(path);
			
			if (inputxml.exists()) {
				try {
		            SaxParser.parse(inputxml, saxHandler);
				} catch (SAXException e) {
				} catch (IOException e) {
				}

				// These are copied from the shared handler whether or not the parse above
				// succeeded.
				bookXmlData.BookName = saxHandler.getBookName();
				bookXmlData.Author = saxHandler.getBookAuthor();
				bookXmlData.Outline = saxHandler.getBookPurpose();
				bookXmlData.Introduction = saxHandler.getBookIntroduction();
				bookXmlData.IsBookMark = saxHandler.getIsBookMark();
			} else {
				// Without index.dat the folder name becomes the title, so "/sdcard/books/Intro"
				// gives "Intro".
				String bookName = "";
				bookName = bookXmlData.FilePath.substring(
						bookXmlData.FilePath.lastIndexOf("/")+1,
						bookXmlData.FilePath.length());
	
				bookXmlData.BookName = bookName;
				bookXmlData.Author = "";
				bookXmlData.Outline = "";
				bookXmlData.Introduction = "";
				bookXmlData.IsBookMark = false;
			}
		}
		
	}

    SaxXmlParserConference saxConferenceHandler;

    public void addAllInformationConference(String path, BookCache.BookXmlData bookXmlData)
    {
        Log.d("BOOKLIST", "book " + bookXmlData.FilePath + " load info from index2.dat" );
        Log.d("BOOKLIST", "path = " + path );
        File inputxml = new File(path);

        // When index2.dat is missing, the conference fields, Position included, keep their current
        // values.
        if (inputxml.exists() ) {


            try {
                SaxParser.parse(inputxml, saxConferenceHandler);
            } catch ( Exception e ) {
                Log.d("BOOKLIST", "e = " + e.getMessage() );
            }

            bookXmlData.RoomName = saxConferenceHandler.getRoomName();
            bookXmlData.CategoryName = saxConferenceHandler.getCategoryName();
            bookXmlData.AttachName = saxConferenceHandler.getAttachName();
            bookXmlData.Position = saxConferenceHandler.getPosition();
            Log.d( "BOOKLIST" ,"bookXmlData.RoomName = " + bookXmlData.RoomName + "  bookXmlData.AttachName = " + bookXmlData.AttachName );

        }
        else
        {
            Log.d("BOOKLIST", "path = " + path + "   not exist" );
        }
    }

	/**
	 * Rebuilds the shelf layers and the detail list from XmlList. Queued downloads are added first
	 * unless temporary download folders are used.
	 */
	public void initialBook() {
		String functionName = "initialBook";
		DebugMessage.functionLog("FliperBookCase", functionName);
        int bookCount = 0;
        cleanAllBook(); //清除書架上所有書(book)
		// Books per shelf layer. With ScreenWidth 1080, bookWidth 200 and imageGap 20 this is 1080
		// / 240 = 4. If one slot is wider than the screen it is 0, and the / and % below throw
		// ArithmeticException.
		layerBookNum = Config.ScreenWidth / (bookCache.bookWidth + bookCache.imageGap * 2);

		if (XmlList != null) {
			if (!Config.isCreateTempDirectoryOnDownloading) {//加入正在下載的書
				if (DownloadQueue.downloadURLQueue != null) {
					Log.d("FliperBookCase","download queue size = " + DownloadQueue.downloadURLQueue.size() );
					if( DownloadQueue.downloadURLQueue.size() > 0 ) {
						// Books cannot be moved while any download is queued, even one from
						// another category.
						this.bookMovable = false;
					}

					for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
						BookCache.BookXmlData downloadingBook = new BookCache.BookXmlData();
						SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryFolderName( GlobalSetting.dataOpenHelper, DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName() );
						SellingCategoryData currentCategoryData = SellingDataOperator.Category.getCategoryByCategoryID( GlobalSetting.dataOpenHelper ,GlobalSetting.latestSelectedBookCaseCategoryID );
                        // The selected category must exist in the database, or getFoldName on the
                        // null result throws.
                        final String currentCategoryFolderName = currentCategoryData.getFoldName();
						if( Config.isMeetingHub ) {
							downloadingBook.FilePath = Config.BaseTargetDirectoryPath + File.separator + GlobalSetting.meetingRoomID + File.separator + currentCategoryFolderName + File.separator + DownloadQueue.downloadURLQueue.get(i).getBookFileName();
						} else {

							downloadingBook.FilePath = Config.SDCardRoot + File.separator + Config.RootDirectoryPath.substring( 0 ,Config.RootDirectoryPath.lastIndexOf(File.separator) + 1 ) +
									DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName() + File.separator + DownloadQueue.downloadURLQueue.get(i).getBookFileName();
						}
						try {
							// Turns "%20" and also "+" into spaces in the queued path.
							downloadingBook.FilePath = URLDecoder.decode(downloadingBook.FilePath, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						DebugMessage.informationLog("FliperBookCase", functionName, "downloading queue current url path = " + DownloadQueue.downloadURLQueue.get(i).getUrlPath());
						DebugMessage.informationLog("FliperBookCase", functionName, "downloading book path = " + downloadingBook.FilePath );
						DebugMessage.informationLog("FliperBookCase", functionName, "downloading book category folder = " + DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName() );
						DebugMessage.informationLog("FliperBookCase",functionName, "current category folder = " + categoryData.getFoldName());
						// Only downloads from the current category are added. Folder names and the
						// duplicate check below ignore case, unlike the exact path match in
						// reloadAllBook.
						if (categoryData.getFoldName().equalsIgnoreCase(currentCategoryFolderName)) {
							boolean isContains = false;
							for (BookCache.BookXmlData data : XmlList) {
								if (data.FilePath.equalsIgnoreCase(downloadingBook.FilePath)) {
									isContains = true;
									break;
								}
							}
							if (!isContains) {
                                Log.d("FliperBookCase", "downloadPutFirst = " + Config.downloadPutFirst);
								if (Config.downloadPutFirst) {
									XmlList.add(0, downloadingBook);
								} else {
									XmlList.add(downloadingBook);
								}
							}
						}
					}
				}
			}

			writeBookIntoDataBase();    //將書(book)的檔案資料寫入資料庫中

			// With the account check on, booksCount is incremented before use, so the first
			// permitted book gets 1. Without the check booksCount is i, starting at 0.
			int booksCount = 0;
			for (int i = 0; i < XmlList.size(); i++) {
				BookCache.BookXmlData data = XmlList.get(i);

				SellingBookData book = SellingDataOperator.Books.getBookByBookFilePath( GlobalSetting.dataOpenHelper ,data.FilePath );
				Boolean theBookIsInTheAccount = true;
				/*
				* 如果有開啟帳號登入機制，就要判斷目前的帳號有無使用這本書的權限。
				* */
				if (Config.isOpenBookWithAccountEnabled) {
					if (book != null) {
						theBookIsInTheAccount = false;
						// An empty owners string splits to a single "" entry. So a book with no
						// owners, or with an empty entry as in "a;;b", is shown to every account.
						// A book missing from the database is shown too.
						String[] bookOwners = book.getOwners().split(";");
						for (int j = 0; j < bookOwners.length; j++) {
                            if (bookOwners[j].equals(GlobalSetting.Account) || bookOwners[j].equals("")) {
								theBookIsInTheAccount = true;
								booksCount++;
								break;
							}
						}
					} else {
						theBookIsInTheAccount = true;
						booksCount++;
					}
				}
				else
				{
					booksCount = i;
				}

                if (theBookIsInTheAccount) { // 如果有允許該帳號使用這本書，則將這本書建立在書架上
					final String currentCategoryFolderName = SellingDataOperator.Category.getCategoryByCategoryID( GlobalSetting.dataOpenHelper ,GlobalSetting.latestSelectedBookCaseCategoryID ).getFoldName();
					// bookCount stays 0 in this method, so the slot comes from booksCount alone.
					// With 4 per layer, 9 goes to layer 2, position 1.
					int layer = (bookCount + booksCount) / layerBookNum;
					int pos = (bookCount + booksCount) % layerBookNum;

					// In the Newton case, categoryState 1 fills only the shelf and 0 only the
					// detail list; any other value fills neither. Otherwise both are filled.
					boolean isLoadingCase = true;
					if ((isNewtonCase == true)) {
						if (categoryState == 1) {
							isLoadingCase = true;
						} else {
							isLoadingCase = false;
						}
					}
					if (Config.bookCaseNormalViewEnable == true) {
						if (isLoadingCase == true) {
							if (Config.isCreateTempDirectoryOnDownloading) {
								Layrlist.get(layer).createLink(data, pos, bookMovable, bookLongClickable, null, false);
							} else if (DownloadQueue.downloadURLQueue != null) {
								if (Config.downloadPutFirst) {
									//whether the book is from current category folder
									if (booksCount < DownloadQueue.downloadURLQueue.size() &&
											DownloadQueue.downloadURLQueue.get( DownloadQueue.downloadURLQueue.size() - 1 - booksCount ).getCategoryFolderName().equalsIgnoreCase(currentCategoryFolderName)
											) { //the book is in download queue and queue's category is equal to current category
										Layrlist.get(layer).createLink(data, pos, bookMovable, bookLongClickable, DownloadQueue.downloadURLQueue.get((DownloadQueue.downloadURLQueue.size() - 1 - booksCount)).getDownloadThread(), true);
									} else {
										Layrlist.get(layer).createLink(data, pos, bookMovable, bookLongClickable, null, false);
									}
								} else {
									//whether the book is from download queue
									if (booksCount >= XmlList.size() - DownloadQueue.downloadURLQueue.size() &&
											DownloadQueue.downloadURLQueue.get(booksCount).getCategoryFolderName().equalsIgnoreCase(currentCategoryFolderName)
											) {
										Layrlist.get(layer).createLink(data, pos, bookMovable, bookLongClickable, DownloadQueue.downloadURLQueue.get(booksCount).getDownloadThread(), true);
									} else {
										Layrlist.get(layer).createLink(data, pos, bookMovable, bookLongClickable, null, false);
									}
								}
							} else {
								Layrlist.get(layer).createLink(data, pos, bookMovable, bookLongClickable, null, false);
							}
						}
					}

					boolean isLoadingDetail = true;
					if (isNewtonCase == true) {
						if (categoryState == 0) {
							isLoadingDetail = true;
						} else {
							isLoadingDetail = false;
						}
					}
					if (isLoadingDetail == true) {
						// Expects flipperDetail child 0 to be a RelativeLayout holding a
						// ScrollView holding the LinearLayout of detail views. Any other layout
						// makes these casts throw ClassCastException.
						RelativeLayout flipperDetailLayout = ((RelativeLayout) flipperDetail.getChildAt(0));
						ScrollView sv = (ScrollView) flipperDetailLayout.getChildAt(0);
						LinearLayout linearlayout = (LinearLayout) sv.getChildAt(0);
						for (int x = 0; x < linearlayout.getChildCount(); x++) {
							if (linearlayout.getChildAt(x) instanceof BookCaseDetailView) {
								if (Config.isCreateTempDirectoryOnDownloading) {
									((BookCaseDetailView) linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, null, false);
								} else if (DownloadQueue.downloadURLQueue != null) {
									if (Config.downloadPutFirst) {

										if (booksCount < DownloadQueue.downloadURLQueue.size() &&
												DownloadQueue.downloadURLQueue.get( DownloadQueue.downloadURLQueue.size() - 1 - booksCount ).getCategoryFolderName().equalsIgnoreCase(currentCategoryFolderName)
												) {
											((BookCaseDetailView) linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, DownloadQueue.downloadURLQueue.get((DownloadQueue.downloadURLQueue.size() - 1 - booksCount)).getDownloadThread(), true);
										} else {
											((BookCaseDetailView) linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, null, false);
										}
									} else {
										if (booksCount >= XmlList.size() - DownloadQueue.downloadURLQueue.size() &&
												DownloadQueue.downloadURLQueue.get(booksCount).getCategoryFolderName().equalsIgnoreCase(currentCategoryFolderName)
												) {
											((BookCaseDetailView) linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, DownloadQueue.downloadURLQueue.get(booksCount).getDownloadThread(), true);
										} else {
											((BookCaseDetailView) linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, null, false);
										}
									}
								} else {
									((BookCaseDetailView) linearlayout.getChildAt(x)).appendBook(data, bookLongClickable, null, false);
								}
							}
						}
					} else {
				        Log.d( "FliperBookCase", "isLoadingDetail = false." );
					}
				}
			}
			if( isNewtonCase == true )
			{
				initialBookCaseLayerNumber(Layrlist);
			}


			if ((isNewtonCase == true)
					&& pd.isShowing()) {
				loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
			}
		}
	}

}
