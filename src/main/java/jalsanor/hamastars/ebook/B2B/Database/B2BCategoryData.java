/*
 * Holds one row of the eBookCate category table and turns it into ContentValues whose keys are the
 * table's column names. B2BDataOperator builds instances from cursor columns 1 to 17, in the order
 * of the constructor's parameters. It hands toContentValues() to insert and
 * toContentValuesForUpdate() to update.
 */
package jalsanor.hamastars.ebook.B2B.Database;

import android.content.ContentValues;
import android.util.Log;

public class B2BCategoryData {
	
	private String    Account;         
	private String    BookCaseValue;   
	/**
	 * CategoryID is the key B2BDataOperator uses to look up, skip duplicate inserts and pick the
	 * row to update; _ID is never held here.
	 */
	private int    	  CategoryID;      
	private String    CategoryValue;   
	private String    ModifyDate;      
	private String    CoverURL;        
	/**
	 * Left, Height, Top and Width are stored as INTEGER columns and read back with getInt.
	 */
	private int    	  Left;          
	private int    	  Height;          
	private String    Name;            
	/**
	 * getSubCategoryList selects rows whose ParentID equals the id it is given. isCategoryEqual
	 * compares this field as an int, with no null skip.
	 */
	private int    	  ParentID;        
	/**
	 * Rows are listed by getB2BCategoryData and getSubCategoryList only when this is exactly "Y",
	 * case included.
	 */
	private String    Show;            
	/**
	 * Children are listed by this value in descending order: sorts 3, 1, 2 come back as 3, 2, 1.
	 */
	private int   	  Sort;            
	private int    	  Top;             
	private String    WebSiteUrl;      
	private int    	  Width;           
	private String    Enter;           
	private String    DefaultEnter;      
	
	/**
	 * The parameter order matches the table's column order after _ID. lookupData and getCategory
	 * pass cursor columns by position, so reordering either one silently shifts values into the
	 * wrong fields.
	 */
	public B2BCategoryData(String account, String bookCaseValue, int categoryID,
			String categoryValue, String modifyDate, String coverURL, int left,
			int height, String name, int parentID, String show, int sort, int top,
			String webSiteUrl, int width, String enter, String defaultEnter) {
		Account = account;
		BookCaseValue = bookCaseValue;
		CategoryID = categoryID;
		CategoryValue = categoryValue;
		ModifyDate = modifyDate;
		CoverURL = coverURL;
		Left = left;
		Height = height;
		Name = name;
		ParentID = parentID;
		Show = show;
		Sort = sort;
		Top = top;
		WebSiteUrl = webSiteUrl;
		Width = width;
		Enter = enter;
		DefaultEnter = defaultEnter;
	}

	public String getAccount() {
		return Account;
	}

	public void setAccount(String account) {
		Account = account;
	}

	public String getBookCaseValue() {
		return BookCaseValue;
	}

	public void setBookCaseValue(String bookCaseValue) {
		BookCaseValue = bookCaseValue;
	}

	public int getCategoryID() {
		return CategoryID;
	}

	public void setCategoryID(int categoryID) {
		CategoryID = categoryID;
	}

	public String getCategoryValue() {
		return CategoryValue;
	}

	public void setCategoryValue(String categoryValue) {
		CategoryValue = categoryValue;
	}

	public String getModifyDate() {
		return ModifyDate;
	}

	public void setModifyDate(String modifyDate) {
		ModifyDate = modifyDate;
	}

	public String getCoverURL() {
		return CoverURL;
	}

	public void setCoverURL(String coverURL) {
		CoverURL = coverURL;
	}

	public int getLeft() {
		return Left;
	}

	public void setLeft(int left) {
		Left = left;
	}

	public int getHeight() {
		return Height;
	}

	public void setHeight(int height) {
		Height = height;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getParentID() {
		return ParentID;
	}

	public void setParentID(int parentID) {
		ParentID = parentID;
	}

	public String getShow() {
		return Show;
	}

	public void setShow(String show) {
		Show = show;
	}

	public int getSort() {
		return Sort;
	}

	public void setSort(int sort) {
		Sort = sort;
	}

	public int getTop() {
		return Top;
	}

	public void setTop(int top) {
		Top = top;
	}

	public String getWebSiteUrl() {
		return WebSiteUrl;
	}

	public void setWebSiteUrl(String webSiteUrl) {
		WebSiteUrl = webSiteUrl;
	}

	public int getWidth() {
		return Width;
	}

	public void setWidth(int width) {
		Width = width;
	}

	public String getEnter() {
		return Enter;
	}

	public void setEnter(String enter) {
		Enter = enter;
	}

	public String getDefaultEnter() {
		return DefaultEnter;
	}

	public void setDefaultEnter(String defaultEnter) {
		DefaultEnter = defaultEnter;
	}
	
	/**
	 * _ID is left out, so SQLite assigns it on insert. Every other column is written, and null
	 * String fields go in as SQL NULL.
	 */
	public ContentValues toContentValues() {
    	ContentValues iRetValue = new ContentValues();
    	iRetValue.put("Account", this.Account);
    	iRetValue.put("BookCaseValue", this.BookCaseValue);
    	iRetValue.put("CategoryID", this.CategoryID);
    	iRetValue.put("CategoryValue", this.CategoryValue);
    	iRetValue.put("ModifyDate", this.ModifyDate);
    	iRetValue.put("CoverURL", this.CoverURL);
    	iRetValue.put("Left", this.Left);
    	iRetValue.put("Height", this.Height);
    	iRetValue.put("Name", this.Name);
    	iRetValue.put("ParentID", this.ParentID);
    	iRetValue.put("Show", this.Show);
    	iRetValue.put("Sort", this.Sort);
    	iRetValue.put("Top", this.Top);
    	iRetValue.put("WebSiteUrl", this.WebSiteUrl);
    	iRetValue.put("Width", this.Width);
    	iRetValue.put("Enter", this.Enter);
    	iRetValue.put("DefaultEnter", this.DefaultEnter);
    	return iRetValue;
    }	
	

	/**
	 * Puts the same keys and values as toContentValues, including CategoryID. updateCategory
	 * selects the row by that same id, so rewriting it leaves the key unchanged.
	 */
	public ContentValues toContentValuesForUpdate() {
    	ContentValues iRetValue = new ContentValues();
    	iRetValue.put("Account", this.Account);
    	iRetValue.put("BookCaseValue", this.BookCaseValue);
    	iRetValue.put("CategoryID", this.CategoryID);
    	iRetValue.put("CategoryValue", this.CategoryValue);
    	iRetValue.put("ModifyDate", this.ModifyDate);
    	iRetValue.put("CoverURL", this.CoverURL);
    	iRetValue.put("Left", this.Left);
    	iRetValue.put("Height", this.Height);
    	iRetValue.put("Name", this.Name);
    	iRetValue.put("ParentID", this.ParentID);
    	iRetValue.put("Show", this.Show);
    	iRetValue.put("Sort", this.Sort);
    	iRetValue.put("Top", this.Top);
    	iRetValue.put("WebSiteUrl", this.WebSiteUrl);
    	iRetValue.put("Width", this.Width);
    	iRetValue.put("Enter", this.Enter);
    	iRetValue.put("DefaultEnter", this.DefaultEnter);
    	return iRetValue;
    }	
	
	// 列印出本類別所有成員欄位值
	public void outValues() {
    	 
    	 // Writes all fields on one info-level log line under the class name tag.
    	 Log.i("B2BCategoryData", 
    	 	"Account:" + this.Account + 
    	 	" BookCaseValue:" + this.BookCaseValue + 
    	 	" CategoryID:" + this.CategoryID + 
    	 	" CategoryValue:" + this.CategoryValue + 
    	 	" ModifyDate:" + this.ModifyDate + 
    	 	" CoverURL:" + this.CoverURL + 
    	 	" Height:" + this.Height + 
    	 	" Name:" + this.Name + 
    	 	" Show:" + this.Show + 
    	 	" Sort:" + this.Sort + 
    	 	" Top:" + this.Top + 
    	 	" WebSiteUrl:" + this.WebSiteUrl + 
    	 	" Width:" + this.Width + 
    	 	" Enter:" + this.Enter + 
    	 	" DefaultEnter:" + this.DefaultEnter); 
    	 return;
     }
	
}
