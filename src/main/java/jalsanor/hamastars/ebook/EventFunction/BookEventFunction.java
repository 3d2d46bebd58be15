/*
 * Builds the long-press menus for book items on the bookcase screen and carries out the chosen
 * action: delete, move to another bookcase, add or remove a bookmark, or edit. There are two
 * listeners, one for ordinary book views and one for book views in the progress area; each follows
 * the same flow. A long press records the book's path from the view tag and picks menu items from
 * the Config flags. The choice then goes to a nested click listener, which may open a second
 * dialog for confirmation or category choice. Every handler uses the static activity context,
 * which the constructor must set to a FliperBookCase before any long press, because the handlers
 * cast it to call loadBookList, reFreshAllBook and the name lookups. The static delete helpers at
 * the end remove folders recursively and report success by checking that the path no longer
 * exists.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Holds static listeners and helpers, so every bookcase view shares the same Context and the same
 * per-press target fields.
 */
public class BookEventFunction {
	static final String DEV = "BookEventFunction";
	/**
	 * Set only by the constructor and cast to FliperBookCase throughout; a long press before
	 * construction, or with another Context type, will fail at the cast.
	 */
	static Context activity;
	/**
	 * Long-press handler for book views in the main bookcase; the switch in onSelected depends on
	 * the exact order of the item labels built here.
	 */
	public static View.OnLongClickListener BookLongClickOption = new View.OnLongClickListener(){
		// Filled on every long press and read later by the dialog callbacks, so they always act on
		// the most recently pressed book.
		String TargetFilePath;
		String TargetName;
		// Builds and shows the action menu; the menu's meaning depends on the book's bookmark
		// state and the active Config mode flags.
		public boolean onLongClick(View VIEW) {
			// LongClick Book itemView
			Log.d("BookLongClickOption", "onLongClick");
			boolean isBookMark = false;
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			
			// Stores a 1-based position, so the view with id 0 becomes position 1.
			Config.CurrentBookPosition = VIEW.getId() + 1;

			// Get the selete file path or name
			TargetFilePath = VIEW.getTag().toString();
			// A missing cache entry leaves isBookMark false, and the book is then treated as not
			// bookmarked.
			BookCache.BookXmlData data = FliperBookCase.bookList.getBookByPath(TargetFilePath);
			if(data != null) {
				if(data.IsBookMark) {
					isBookMark = true;
				}else {
					isBookMark = false;
				}
			}
			// Not cancelable, so only the neutral cancel button or an item choice closes the menu.
			alert.setCancelable(false);
			// Cancel button listener
			alert.setNeutralButton(Config.StringsDic.get("cancelMsg"), null);

			// In eBag mode the labels are delete, move, edit, add bookmark, so onSelected's case 2
			// is edit and case 3 is bookmark; the single remove-bookmark entry sits at index 0 and
			// goes to case 0's bookmark branch.
			String ListStr[] = null;
			if(Config.isEBag && !Config.isEBagInBookMark && (!isBookMark)) {
				ListStr = new String[] {
						Utility.getString("deleteMsg", "刪除"),
						Utility.getString("moveMsg", "搬移"),
						Utility.getString("edit", "編輯"),
						"加入書籤"
				};
			} else if(Config.isEBag && Config.isEBagInBookMark) {
				ListStr = new String[] {
						"移除書籤"
				};
			} else if(Config.isExecutiveYuan) {
				ListStr = new String[] {
						Utility.getString("deleteMsg", "刪除")
				};
			} else if(Config.conferenceBookcase) {
				ListStr = new String[] {
						Utility.getString("deleteMsg", "刪除")
				};
			} else if(Config.isGChina) {
				ListStr = new String[] {
						Utility.getString("deleteMsg", "刪除")
				};
			} else if(FliperBookCase.IsGoEzB_BookCase) {
				ListStr = new String[] {
						Utility.getString("deleteMsg", "刪除")
				};
			} else {
				ListStr = new String[] {
						Utility.getString("deleteMsg", "刪除"),
						Utility.getString("moveMsg", "搬移")
				};
			}
			
			// The chosen index goes to onSelected, which checks the same Config flags to tell a
			// bookmark removal from a normal delete at index 0.
			alert.setItems(ListStr,onSelected);

			// Getting selected book name
			if(Config.isExecutiveYuan || Config.conferenceBookcase) {
				// The name is only used in the delete confirmation text; attachment names are used
				// for the ExecutiveYuan and conference bookcases.
				TargetName = ((FliperBookCase)activity).findAttachNameByFilePath(TargetFilePath);
			} else {
				TargetName = ((FliperBookCase)activity).findBookNameByFilePath(TargetFilePath);
			}
			
			// With offset downloading and no temp directory, the menu is shown only when the queue
			// is null, or when nothing is downloading and the queue is empty; otherwise the press
			// is consumed and nothing appears.
			if((Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading)) {
				if(DownloadQueue.downloadURLQueue == null) {
					alert.show();
				} else {
					if(!DownloadQueue.isHaveBookDownloading() && DownloadQueue.downloadURLQueue.size() == 0) {
						alert.show();
					}
				}
			} else {
				alert.show();
			}
			
			// Returning true marks the long press as handled, so the view gets no ordinary click
			// after it.
			return true;
		}
		// Handles the top menu choice; its ListStr field holds the category labels built by case 1
		// and read by onSelectedCategory by index.
		DialogInterface.OnClickListener onSelected = new DialogInterface.OnClickListener()
		{
			String[] ListStr;
			AlertDialog.Builder alert;
			AlertDialog.Builder showCategory;
			
			// Maps the menu index to an action; indexes must match the label arrays built in
			// onLongClick.
			public void onClick(DialogInterface dialog, int which) {
				int i;
				// Long click book item
				switch(which) {
				// Index 0 is either remove bookmark (eBag bookmark view) or delete behind a
				// confirmation dialog.
				case 0:
					// Delete
					if(Config.isEBag && Config.isEBagInBookMark) {
						// User long click my bookmark in eBag
						BookCache.BookXmlData data = FliperBookCase.bookList.getBookByPath(TargetFilePath);
						// Read before the removal below, since the book's original bookcase name
						// is needed to find its booklist.dat.
						String orgParentBookCase = data.ParentBookCase;
						
						// Remove book at current associated bookcase (right side)
						FliperBookCase.bookList.RemoveBookByFilePath(TargetFilePath);
						
						// Remove book at original bookcase (left side)
						String strBookListPath = Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath.toString() + "/" + orgParentBookCase + "/booklist.dat";
						// Builds the path of the original bookcase's booklist.dat from the SD card
						// root, the modify root directory and the saved parent folder name.
						Log.d("eBagBookList", "更新Parent: booklist=" + strBookListPath);
						BookListXml orgBookListXml = new BookListXml(strBookListPath);
						if(orgBookListXml != null) {
							// Clears the bookmark flag for this file path in the original
							// bookcase's list, so the book no longer shows as bookmarked there.
							orgBookListXml.updateBookMarkByFilePath(TargetFilePath, false);
						}
						// Sets the refresh flag before relaunching, so the new FliperBookCase
						// instance rebuilds its shelves.
						Config.BookCaseRefresh = 1;
					
						// Restarts the bookcase activity and finishes this one, instead of
						// refreshing in place.
						Intent intent = new Intent();
						intent.setClass(activity, FliperBookCase.class);
						activity.startActivity(intent);
						((FliperBookCase)activity).finish();
					} else {
						// Uses the builder field, not a local, so the positive-button callback
						// below can build its own separate result dialog.
						alert = new AlertDialog.Builder(activity);
						
						// The prompt is the localized confirm text followed by the book name, for
						// example "<confirm> My Book ?".
						alert.setMessage(Config.StringsDic.get("confirmDeleteMsg") + " "+ TargetName + " ?");
						
						alert.setPositiveButton(Config.StringsDic.get("okMsg") , new DialogInterface.OnClickListener() {
							// onCilck
							public void onClick(DialogInterface dialog, int whichButton) {
								// A second dialog reports success or failure after the deletion
								// attempt.
								AlertDialog.Builder alert = new AlertDialog.Builder(activity);
								alert.setPositiveButton(Config.StringsDic.get("okMsg"), null);

								// deleteBook returns true only when the path no longer exists, so
								// the follow-up cleanup runs only after a confirmed removal.
								if(BookEventFunction.deleteBook(TargetFilePath)){

									// Also removes the matching archive under the zip root; its
									// result is not checked.
									BookEventFunction.deleteAPA(TargetFilePath);
									// clear book download URL
									ArrayList<SellingBookData> books = SellingDataOperator.Books.lookupData(
							  				GlobalSetting.dataOpenHelper);
									// The last path segment serves as the book folder name when
									// matching database records that belong to this book.
									String bookFolderName = TargetFilePath.substring(TargetFilePath.lastIndexOf(File.separator)+1);
									if(books != null){
										// Records at exactly this path are dropped from the local
										// list; the i-- keeps the next record from being skipped
										// after the shift.
										for(int i = 0;i < books.size();i++){
											// Compared with equals, so the path must match
											// exactly, including any trailing separator.
											if(books.get(i).getFilePath().equals(TargetFilePath)){
												books.remove(i);
												i--;
											}
											else if(ImportingBookOperation.isFileOfBook(books.get(i).getFilePath(), bookFolderName)
													&& books.get(i).getCategoryType().equals("AssignRead")){
												// AssignRead records for this book are kept in the
												// database but marked not downloaded, so they can be
												// fetched again.
												books.get(i).setIsDownloaded("N");
												SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper,
														books.get(i));
											}
										}
									}
									// The download key is the last segment with its extension
									// removed: "/a/b/book.zip" gives "book", and "/a/b/book" gives
									// "book".
									String deleteURLKey = null;
									// The extension is cut only when the last dot comes after the
									// last slash, so a dot in a folder name like "/a.b/book" is
									// ignored.
									if(TargetFilePath.lastIndexOf(".") > TargetFilePath.lastIndexOf("/")){
										deleteURLKey = TargetFilePath.substring(TargetFilePath.lastIndexOf("/")+1,
																				TargetFilePath.lastIndexOf("."));
									}else{
										deleteURLKey = TargetFilePath.substring(TargetFilePath.lastIndexOf("/")+1,TargetFilePath.length());
									}

									// Removes the entry under this key from the download queue.
									DownloadQueue.deleteFileName(deleteURLKey);
									alert.setMessage(Config.StringsDic.get("deleteSuccessMsg"));
									((FliperBookCase)activity).loadBookList();
									((FliperBookCase)activity).reFreshAllBook();
								}
				                else{
				                	// On failure nothing is reloaded, and the shelves keep their
				                	// current state.
				                	alert.setMessage(Config.StringsDic.get("deleteFailMsg"));
				                }
								alert.show();
							}
						} );
						
						alert.setNegativeButton(Config.StringsDic.get("cancelMsg"), null);
						alert.show();
					}
			        break;
				// Index 1 is move: lists target bookcases, and the chosen label is resolved in
				// onSelectedCategory.
				case 1:
					showCategory = new AlertDialog.Builder(activity);
					showCategory.setTitle(Config.StringsDic.get("chooseCategoryMsg"));

					showCategory.setNeutralButton(Config.StringsDic.get("cancelMsg"), null);
			        
			        // Categories come from the database, and each one is checked against its
			        // folder on the SD card.
			        ArrayList<SellingCategoryData> categoryDatas = SellingDataOperator.Category.cateListData(GlobalSetting.dataOpenHelper);
					List<String> allBookCaseNames = new ArrayList<String>();
					// Category folders sit directly under this root, which ends with a separator
					// so folder names can be appended.
					String bookcaseRootPath = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator;
					for(i = 0; i < categoryDatas.size(); i++) {
						// 不顯示自身書櫃
						String cateName = categoryDatas.get(i).getName();
						File folderFile = new File(bookcaseRootPath + categoryDatas.get(i).getFoldName());
						
						Log.e("folderFile.getAbsolutePath()", folderFile.getAbsolutePath());
						Log.e("categoryName", cateName);
						
						// Skips the bookcase now on screen, then keeps only categories whose
						// folder is a book folder and that isCategoryCanBeShown allows.
						if(!cateName.equals(GlobalSetting.bookCaseTitleName)) {
							if(Utility.isBookFolder(folderFile)) {
								if(Utility.isCategoryCanBeShown(bookcaseRootPath, categoryDatas.get(i))) {
									allBookCaseNames.add(cateName);
								}
							}
						}
					}
					// The shared field holds the labels in display order, so the index passed to
					// onSelectedCategory maps straight back to a category name.
					ListStr = new String[allBookCaseNames.size()];
					for(i = 0; i < allBookCaseNames.size(); i++) {
						ListStr[i] = allBookCaseNames.get(i);
					}
					allBookCaseNames.clear();
					
					// If no other bookcase qualifies, the array is empty and the dialog shows only
					// its title and cancel button.
					showCategory.setItems(ListStr,onSelectedCategory);
					showCategory.show();
					break;
		        // Index 2 is edit in this menu; the flag is set before StartBookEdit runs.
		        case 2:
		        	Config.BookEdit=1;
		    		((FliperBookCase)activity).StartBookEdit();
		        	break;
		        // Index 3 is add bookmark; it is only offered in eBag mode when the book is not
		        // already bookmarked.
		        case 3:
		        {
		        	BookCache.BookXmlData data = FliperBookCase.bookList.getBookByPath(TargetFilePath);
		        	// A book missing from the cache is ignored with no message.
		        	if(data == null) break;
		        	Log.d("eBagBookMark", "Config.CurrentBookPosition=" + Config.CurrentBookPosition);
		        	Log.d("eBagBookMark", "TargetFilePath=" + TargetFilePath);
		        	data.IsBookMark = true;
		        	// Records the current bookcase as the parent, which bookmark removal later
		        	// uses to find the original booklist.dat.
		        	data.ParentBookCase = Config.TargetBookcase;
		        	FliperBookCase.bookList.RefreshBookData(data);
		        	Log.d("eBagBookList", "加入標籤Parent: data.ParentBookCase=" + data.ParentBookCase);
		        	// Updates the book in the current list first, then appends it to the bookmark
		        	// list, so both hold the bookmarked state.
		        	FliperBookCase.MarkbookList.AppendBookMark(data);
		        	Config.BookCaseRefresh = 1;
		        	((FliperBookCase)activity).reFreshAllBook();
		        	break;
		        }
		        default:
		        	break;
				}
				
			}
			// Moves the book into the category whose name equals the chosen label, updates its
			// database record, then reloads the shelves.
			DialogInterface.OnClickListener onSelectedCategory = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					// The final path segment is both the fallback lookup key and the default
					// folder name at the destination.
					String sourceFolderName = TargetFilePath.substring(TargetFilePath.lastIndexOf(File.separator) + 1, TargetFilePath.length());
					SellingBookData book = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, TargetFilePath);
					// Falls back to lookup by folder name when no record matches the full path; if
					// both fail the files are still moved but no record is updated.
					if(book == null){
					book = SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper, sourceFolderName);
					}
					// Matches by category name, not index, because the dialog list left out some
					// categories.
					ArrayList<SellingCategoryData> allCategoryDatas = SellingDataOperator.Category.cateListData(GlobalSetting.dataOpenHelper);
				
					String fileAbsoulePath = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator;
					// 搬移書本
					int i;
					for(i = 0; i < allCategoryDatas.size(); i++) {
						String categoryName = allCategoryDatas.get(i).getName();
						// Stops at the first category with this name, so duplicate names resolve
						// to the earliest in the list.
						if(categoryName.equals(ListStr[which])) {
							// 搬移
							DebugMessage.informationLog(DEV, "BookLongClickOption.onSelectedCategory", "搬移書本: " + GlobalSetting.bookCaseTitleName + " --> " + categoryName);
							
							// The destination is the category folder plus the source folder name,
							// for example root/catFolder/book123.
							String toFolderPathRoot = fileAbsoulePath + allCategoryDatas.get(i).getFoldName();
							String toFolderName = sourceFolderName;
				            File toFolder = new File(toFolderPathRoot + File.separator + toFolderName);
				            // While the name is taken, a numeric name is tried from the current
				            // time in milliseconds modulo 100000000; 123456789012 gives 56789012.
				            while(toFolder.exists()){
				            	Date date = new Date();
				            	int fileNameInt = (int)(date.getTime() % 100000000);
				            	toFolderName = Integer.toString(fileNameInt);
				            	toFolder = new File(toFolderPathRoot + File.separator + toFolderName);
				            }		
				            // Creates the destination directory, with any missing parents, before
				            // the record and the files point at it.
				            toFolder.mkdirs();
				            // The category ID always follows the move, but an AssignRead type is
				            // kept so assigned books keep their status.
				            if(book != null) {
				            book.setCategoryID(allCategoryDatas.get(i).getCategoryID());
							if(!book.getCategoryType().equals("AssignRead")){
								book.setCategoryType(allCategoryDatas.get(i).getCateType());
							}
							book.setFilePath(toFolder.getAbsolutePath());
							SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, book);
				            }
							// The record is updated before the files move, so the database already
							// holds the new path when the shelves reload.
							FliperBookCase.move(TargetFilePath, toFolder.getAbsolutePath());
							// Ends the search after the first match; reloading below runs whether
							// or not a category matched.
							break;
						}
					}
					
					// Reload book list in flipper
					((FliperBookCase)activity).loadBookList();
					((FliperBookCase)activity).reFreshAllBook();
				}
			};
		};
	};
	
	
	/**
	 * Long-press handler for book views in the progress area; its eBag menu order differs from the
	 * main one, so its cases 2 and 3 are swapped.
	 */
	public static View.OnLongClickListener ProgressBookLongClickOption = new View.OnLongClickListener(){
		String TargetFilePath;
		String TargetName;
		File SDCardRoot = Config.SDCardRoot;
		public boolean onLongClick(View VIEW) {
			// Long click Book item in progressBar
			boolean isBookMark = false;
			Log.d("ProgressBookLongClickOption", "onLongClick");
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);

			// Same 1-based position rule as the main handler: view id 0 becomes position 1.
			Config.CurrentBookPosition = VIEW.getId() + 1;

			TargetFilePath = VIEW.getTag().toString();
			BookCache.BookXmlData data = FliperBookCase.bookList.getBookByPath(TargetFilePath);
			if(data != null) {
				if(data.IsBookMark) {
					isBookMark = true;
				} else {
					isBookMark = false;
				}
			}
			alert.setCancelable(false);
			
			// Cancel button listener
			alert.setNeutralButton(Config.StringsDic.get("cancelMsg"), null);
			
			String ListStr[] = null;
			// eBag labels here are delete, move, add bookmark, edit, so case 2 is bookmark and
			// case 3 is edit; there is no separate conference or GoEzB branch.
			if(Config.isEBag && (!Config.isEBagInBookMark) && (!isBookMark)) {
				ListStr = new String[] {
						Utility.getString("deleteMsg", "刪除"),
						Utility.getString("moveMsg", "搬移"),
						"加入書籤",
						"修改"
				};
			} else if(Config.isEBag && (Config.isEBagInBookMark)) {
				ListStr = new String[] {
						"移除書籤"
				};
			} else if(Config.isExecutiveYuan) {
				ListStr = new String[] {
						Utility.getString("deleteMsg", "刪除")
				};
			} else if(Config.isGChina) {
				ListStr = new String[] {
						Utility.getString("deleteMsg", "刪除")
				};
			} else {
				ListStr = new String[] {
						Utility.getString("deleteMsg", "刪除"),
						Utility.getString("moveMsg", "搬移")
				};
			}
			// Shares no fields with the main handler; TargetFilePath and TargetName here are set
			// only by presses in the progress area.
			alert.setItems(ListStr,onSelected);
			
			// Get the selected book name
			if(Config.isExecutiveYuan || Config.conferenceBookcase) {
				TargetName = ((FliperBookCase)activity).findAttachNameByFilePath(TargetFilePath);
			} else {
				TargetName = ((FliperBookCase)activity).findBookNameByFilePath(TargetFilePath);
			}

			// Same download gate as the main handler: with offset downloading and no temp
			// directory, the menu is hidden while anything is queued or downloading.
			if((Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading)) {
				if(DownloadQueue.downloadURLQueue == null) {
					alert.show();
				} else {
					if(!DownloadQueue.isHaveBookDownloading() && DownloadQueue.downloadURLQueue.size() == 0) {
						alert.show();
					}
				}
			} else {
				alert.show();
			}
			
			return true;
		}
		// Same flow as the main onSelected, with indexes 2 and 3 matching this handler's label
		// order.
		DialogInterface.OnClickListener onSelected = new DialogInterface.OnClickListener()
		{
			String[] ListStr;
			AlertDialog.Builder alert;
			AlertDialog.Builder showCategory;
			// The index must match the label array built in this handler's onLongClick.
			public void onClick(DialogInterface dialog, int which) {
				// 長按progressbottom中單本書的話之選項
				switch(which) {
				// Index 0 either removes a bookmark in the eBag bookmark view or deletes after
				// confirmation.
				case 0:
					// Delete
					if(Config.isEBag && Config.isEBagInBookMark) {
						// User long click my bookmark in eBag
						BookCache.BookXmlData data = FliperBookCase.bookList.getBookByPath(TargetFilePath);
						// The original bookcase name must be read before the entry is removed from
						// the current list.
						String orgParentBookCase = data.ParentBookCase;
						
						// Remove book at current associated bookcase (right side)
						FliperBookCase.bookList.RemoveBookByFilePath(TargetFilePath);
						
						// Remove book at original bookcase (left side)
						String strBookListPath = Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath.toString() + "/" + orgParentBookCase + "/booklist.dat";
						Log.d("eBagBookList", "更新Parent: booklist=" + strBookListPath);
						BookListXml orgBookListXml = new BookListXml(strBookListPath);
						if(orgBookListXml != null) {
							orgBookListXml.updateBookMarkByFilePath(TargetFilePath, false);
						}
						// Sets the refresh flag, then relaunches the activity so the rebuilt
						// shelves reflect the removed bookmark.
						Config.BookCaseRefresh = 1;
					
						Intent intent = new Intent();
						intent.setClass(activity, FliperBookCase.class);
						activity.startActivity(intent);
						((FliperBookCase)activity).finish();
					} else {
						// Confirmation dialog; deletion and cleanup happen only after the positive
						// button.
						alert = new AlertDialog.Builder(activity);
						
						alert.setMessage(Config.StringsDic.get("confirmDeleteMsg") + " "+TargetName+" ?");
						
						alert.setPositiveButton(Config.StringsDic.get("okMsg") , new DialogInterface.OnClickListener() {
							// onCilck
							public void onClick(DialogInterface dialog, int whichButton) {
								AlertDialog.Builder alert = new AlertDialog.Builder(activity);
								alert.setPositiveButton(Config.StringsDic.get("okMsg"), null);
								// Cleanup follows only a confirmed deletion, checked by the path
								// no longer existing.
								if(BookEventFunction.deleteBook(TargetFilePath)){
									BookEventFunction.deleteAPA(TargetFilePath);
									// clear book download URL
									ArrayList<SellingBookData> books = SellingDataOperator.Books.lookupData(
											GlobalSetting.dataOpenHelper);
									String bookFolderName = TargetFilePath.substring(TargetFilePath.lastIndexOf(File.separator)+1);
									if(books != null){
										// The i-- after removal keeps the element shifted into
										// slot i from being skipped.
										for(int i = 0;i < books.size();i++){
											if(books.get(i).getFilePath().equals(TargetFilePath)){
												books.remove(i);
												i--;
											}
											else if(ImportingBookOperation.isFileOfBook(books.get(i).getFilePath(), bookFolderName)
													&& books.get(i).getCategoryType().equals("AssignRead")){
												books.get(i).setIsDownloaded("N");
												SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper,
														books.get(i));
											}
										}
									}
									// Same key rule: the last segment, with the extension removed
									// only when a dot follows the last slash.
									String deleteURLKey = null;
									if(TargetFilePath.lastIndexOf(".") > TargetFilePath.lastIndexOf("/")){
										deleteURLKey = TargetFilePath.substring(TargetFilePath.lastIndexOf("/")+1,
																				TargetFilePath.lastIndexOf("."));
									}else{
										deleteURLKey = TargetFilePath.substring(TargetFilePath.lastIndexOf("/")+1,TargetFilePath.length());
									}
									
									// Clears this book's key from the download queue, then reports
									// success and reloads the shelves.
									DownloadQueue.deleteFileName(deleteURLKey);
									alert.setMessage(Config.StringsDic.get("deleteSuccessMsg"));
									((FliperBookCase)activity).loadBookList();
									((FliperBookCase)activity).reFreshAllBook();
								}
				                else{
				                	alert.setMessage(Config.StringsDic.get("deleteFailMsg"));
				                }
								alert.show();
							}
						} );
						
						alert.setNegativeButton(Config.StringsDic.get("cancelMsg"), null);
						alert.show();
					}
			        break;
				// Index 1 lists target bookcases; unlike the main handler, there is no
				// isCategoryCanBeShown filter.
				case 1:
					showCategory = new AlertDialog.Builder(activity);
					showCategory.setTitle(Config.StringsDic.get("chooseCategoryMsg"));

					showCategory.setNeutralButton(Config.StringsDic.get("cancelMsg"), null);
			        
			        ArrayList<SellingCategoryData> categoryDatas = SellingDataOperator.Category.cateListData(GlobalSetting.dataOpenHelper);
					List<String> allBookCaseNames = new ArrayList<String>();
					String bookcaseRootPath = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator;
					// Each category is kept if it is not the current bookcase and its folder
					// passes isBookFolder.
					for(int i = 0; i < categoryDatas.size(); i++) {
						// 不顯示自身書櫃
						String cateName = categoryDatas.get(i).getName();
						File folderFile = new File(bookcaseRootPath + categoryDatas.get(i).getFoldName());
						// Compares by display name, so a different category with the same name as
						// the current bookcase is also hidden.
						if(!cateName.equals(GlobalSetting.bookCaseTitleName)) {
							if(Utility.isBookFolder(folderFile)) {
								allBookCaseNames.add(cateName);
							}
						}
					}
					ListStr = new String[allBookCaseNames.size()];
					for(int i = 0; i < allBookCaseNames.size(); i++) {
						ListStr[i] = allBookCaseNames.get(i);
					}
					allBookCaseNames.clear();
					
					// The index chosen here is resolved through the shared ListStr field in
					// onSelectedCategory.
					showCategory.setItems(ListStr,onSelectedCategory);
					showCategory.show();
					break;
		        // Index 2 is add bookmark in this menu; the book is marked, given the current
		        // bookcase as parent and appended to the bookmark list.
		        case 2:
		        {
		        	BookCache.BookXmlData data = FliperBookCase.bookList.getBookByPath(TargetFilePath);
		        	if(data == null) break;
		        	Log.d("eBagBookMark", "Config.CurrentBookPosition=" + Config.CurrentBookPosition);
		        	Log.d("eBagBookMark", "TargetFilePath=" + TargetFilePath);
		        	data.IsBookMark = true;
		        	data.ParentBookCase = Config.TargetBookcase;
		        	FliperBookCase.bookList.RefreshBookData(data);
		        	Log.d("eBagBookList", "加入標籤Parent: data.ParentBookCase=" + data.ParentBookCase);
		        	FliperBookCase.MarkbookList.AppendBookMark(data);
		        	Config.BookCaseRefresh = 1;
		        	((FliperBookCase)activity).reFreshAllBook();
		        	break;
		        }
		        // Index 3 is edit, matching the fourth eBag label in this handler.
		        case 3:
		    		Config.BookEdit=1;
		    		((FliperBookCase)activity).StartBookEdit();
		    		break;
				default:
		        	break;
				}
			}
			
			// Same move logic as the main handler, with an extra step that records the source
			// category ID in eBag combined mode.
			DialogInterface.OnClickListener onSelectedCategory = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					// The label is taken from the array built in case 1, so this runs only after
					// that dialog filled it.
					Log.d("cateName",  "ListStr[i]=" + ListStr[which]);
					
					// In eBag combined mode the current bookcase folder is looked up as a category
					// and its ID stored as the latest selected one, before the move.
					if(Config.isEBag && Config.isEBagCombineEBook) {
						SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper, Config.TargetBookcase);
						GlobalSetting.latestSelectedBookCaseCategoryID = categoryData.getCategoryID();
					}
					
					// The final path segment serves both as the fallback lookup key and as the
					// default destination folder name.
					String sourceFolderName = TargetFilePath.substring(TargetFilePath.lastIndexOf(File.separator) + 1, TargetFilePath.length());
					SellingBookData book = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, TargetFilePath);
					if(book == null){
					book = SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper, sourceFolderName);
					}
					ArrayList<SellingCategoryData> allCategoryDatas = SellingDataOperator.Category.cateListData(GlobalSetting.dataOpenHelper);
					
					String fileAbsoulePath = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator;
					
					for(int i = 0; i < allCategoryDatas.size(); i++) {
						String categoryName = allCategoryDatas.get(i).getName();
						
						if(categoryName.equals(ListStr[which])) {
							// 搬移
							DebugMessage.informationLog(DEV, "BookLongClickOption.onSelectedCategory", "搬移書本: " + GlobalSetting.bookCaseTitleName + " --> " + categoryName);
					
							String toFolderPathRoot = fileAbsoulePath + allCategoryDatas.get(i).getFoldName();
							String toFolderName = sourceFolderName;	
				            File toFolder = new File(toFolderPathRoot + File.separator + toFolderName);
				            // Tries time-based numeric names until one is free; 123456789012 ms
				            // gives folder name 56789012.
				            while(toFolder.exists()){
				            	Date date = new Date();
				            	int fileNameInt = (int)(date.getTime() % 100000000);
				            	toFolderName = Integer.toString(fileNameInt);
				            	toFolder = new File(toFolderPathRoot + File.separator + toFolderName);
				            }		
				            toFolder.mkdirs();
				            if(book != null) {
				            book.setCategoryID(allCategoryDatas.get(i).getCategoryID());
							// A book of type AssignRead keeps its type; other books take the
							// destination category's type.
							if(!book.getCategoryType().equals("AssignRead")){
								book.setCategoryType(allCategoryDatas.get(i).getCateType());
							}
							book.setFilePath(toFolder.getAbsolutePath());
							SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, book);
				            }
							// Moves the files after the database record points at the new folder,
							// then the loop stops at this first match.
							FliperBookCase.move(TargetFilePath, toFolder.getAbsolutePath());
							break;
						}
					}
					// Reload book list in flipper
					
					((FliperBookCase)activity).loadBookList();
					((FliperBookCase)activity).reFreshAllBook();
				}
			};
		};
	};
	/**
	 * Must run before any long press, since every handler reads the static context set here; each
	 * new instance replaces it for all views.
	 */
	public BookEventFunction(Context context){
		activity = context;
		
	}
	/**
	 *To change bookcase category name
	 *@param categoryID
	 *@param categoryName
	 */
    
    public static void modifyBookCaseCategoryName(int categoryID, String categoryName){
    	// Loads the category by ID, changes only its name and writes the whole record back.
    	SellingCategoryData cate = SellingDataOperator.Category.getCategoryByCategoryID
    			(GlobalSetting.dataOpenHelper, categoryID);
    	cate.setName(categoryName);
     	SellingDataOperator.Category.updateCategory(GlobalSetting.dataOpenHelper, cate);
    } 
    /**
     * To delete book
     * @param filePath
     */
    
    public static boolean deleteBook(String filePath){

    	// Stays false for a null path, so a null input reports failure without touching the file
    	// system.
    	boolean isDeleteSuccess = false;
    	Log.d("DeleteFile", "Delete File Path: "+filePath);
        // Deletes contents first, then the folder; a plain file path is deleted directly by
        // delFolder.
        if( filePath != null ){

        	delFolder(filePath);
        	// Success means the path is gone afterwards, not that every delete call returned true.
        	File checkobj = new File(filePath);
        	if(!checkobj.exists()){
        		isDeleteSuccess = true;
        	}		      
    }
        
        return isDeleteSuccess;
    }
    
    /**
     * Removes the book's archive file under the zip root and reports whether it no longer exists;
     * the result is ignored by the callers here.
     */
    public static boolean deleteAPA(String filePath){
    	boolean isDeleteSuccess = false;
    	String fileName;
    	Log.d("DeleteFile", "Delete File Path: "+filePath);
        // The last segment after "/" names the archive, so "/x/books/abc" gives "abc".
        fileName = filePath.substring(filePath.lastIndexOf("/")+1);    	
        // Builds the archive path from the zip root, that name and the configured extension, for
        // example zipRoot/abc.ext.
        filePath = Config.ZipRootDirectoryPath+"/"+fileName +"."+Config.FileExtension;
        // delFolder also works for a single file, because emptying is skipped when the path is not
        // a directory.
        delFolder(filePath);
        File checkobj = new File(filePath);
    	if(!checkobj.exists()){
    		isDeleteSuccess = true;
    	}		      
     
        return isDeleteSuccess;
    }
    
	/**
	 * delFolder:(刪除資料夾). <br/>
	 *
	 * @param filePath
	 */
    public static void delFolder(String filePath) {
        //刪除完裡面所有內容
    	try {
             // Empties the directory first, because File.delete removes a directory only when it
             // is empty.
             delAllFileFromFolder(filePath); 
             filePath = filePath.toString();
             java.io.File myFilePath = new java.io.File(filePath);
             // Any exception from either step is caught and ignored, so callers must check
             // existence afterwards to learn the result.
             if(myFilePath.exists()) {
                 myFilePath.delete(); //刪除空資料夾
             }
         }
         catch (Exception taskE) {
         }
    }
     
    /**
     * delAllFileFromFolder:(刪除資料夾下內容). <br/>
     *
     * @param path
     */
    public static void delAllFileFromFolder(String path) {
    	// Deletes everything inside a directory but not the directory itself; a missing path or a
    	// plain file is left untouched.
    	File file = null;
    	try {
    		file = new File(path);
    		// Only existing directories are walked, so list() is only called on a directory.
    		if(file.exists()  && file.isDirectory()) { //判斷資料夾是否存在
    			String[] tempList = file.list(); //如果File物件代表的是一個資料夾，返回file物件中的檔名
    			File temp = null;
    			// Files are deleted directly, and subdirectories are emptied and removed
    			// recursively, depth first.
    			for (int i = 0; i < tempList.length; i++) {
    				// Avoids a doubled separator when the given path already ends with one.
    				if (path.endsWith(File.separator)) {
    					temp = new File(path + tempList[i]);
    				}
    				else{
    					temp = new File(path + File.separator + tempList[i]);
    				}
    				// A failed file delete is not reported; the entry simply stays.
    				if(temp.isFile()) { //判斷temp是否為檔案
    					temp.delete(); //刪除
    				}
    				// Checked after the file branch, so each entry takes at most one of the two
    				// paths.
    				if(temp.isDirectory()) { //如果temp是一個資料夾
    					// The recursion joins with "/" rather than File.separator, and delFolder
    					// then removes the emptied subfolder.
    					delAllFileFromFolder(path + "/" + tempList[i]); //刪除資料夾裡面的所有檔案
    					delFolder(path + "/" + tempList[i]); //刪除資料夾
    				}
    			}
    		}
    	} catch(Exception taskE) {
    	}
    }

}
