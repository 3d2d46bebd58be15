/*
 * Holds one category row, including its parent and root category IDs, display names, visibility
 * and account, and converts it to ContentValues for the eBookCate table. Inserts use a full
 * conversion, while updates use a narrower one that leaves the category ID and foldName untouched.
 * An access flag is kept only in memory.
 */
package jalsanor.hamastars.ebook.database;

import android.content.ContentValues;
import android.util.Log;

public class SellingCategoryData {
	private int CategoryID;

	private String Name;

	private String Cover;

	private String ModifyDate;

	private String CateType;

	private int Sequence;

	private String NeedLogin;

	private String Url;

	private String depCode;

	private String cateMode;

	private int parentID;

	private int rootCateID;

	private String foldName;

	private String showName;

	private String visible = "Y";
	
	/**
	 * The constructor does not set this and neither conversion writes it, so it stays false until
	 * setAccessible is called and is not kept when the row is stored.
	 */
	private boolean isAccessible;
	
	private String account;

	/**
	 * Every argument is stored as given with no null replacement, unlike SellingBookData, so
	 * getters can return null.
	 */
	public SellingCategoryData(int categoryID, String name, String cover, String modifyDate, String CateType,
			int Sequence, String NeedLogin, String Url, String DepCode, String CateMode, int ParentID, int RootCateID,
			String foldName, String showName, String visible, String account) {
		this.CategoryID = categoryID;
		this.Name = name;
		this.Cover = cover;
		this.ModifyDate = modifyDate;
		this.CateType = CateType;
		this.Sequence = Sequence;
		this.NeedLogin = NeedLogin;
		this.Url = Url;
		this.depCode = DepCode;
		this.cateMode = CateMode;
		this.parentID = ParentID;
		this.rootCateID = RootCateID;
		this.foldName = foldName;
		this.showName = showName;
		this.visible = visible;
		this.account = account;
	}

	public int getCategoryID() {
		return this.CategoryID;
	}

	public String getName() {
		return this.Name;
	}

	public String getCover() {
		return this.Cover;
	}

	public String getModifyDate() {
		return this.ModifyDate;
	}

	public String getCateType() {
		return this.CateType;
	}

	public int getSequence() {
		return this.Sequence;
	}

	public void setSequence(int sequence) {
		this.Sequence = sequence;
	}

	public String getNeedLogin() {
		return this.NeedLogin;
	}

	public String getUrl() {
		return this.Url;
	}

	public void setUrl(String url) {
		this.Url = url;
	}

	public String getDepCode() {
		return this.depCode;
	}

	public String getCateMode() {
		return this.cateMode;
	}

	public int getParentID() {
		return this.parentID;
	}

	public int getRootCateID() {
		return this.rootCateID;
	}

	public String getFoldName() {
		return this.foldName;
	}

	public void setFoldName(String foldName) {
		this.foldName = foldName;
	}

	/**
	 * A null name set here makes both ContentValues methods throw when they call toString on it.
	 */
	public void setName(String Name) {
		this.Name = Name;
	}

	public String getShowName() {
		return this.showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getVisible() {
		return this.visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	/**
	 * The account is written by both conversions, so a change here is persisted by an update as
	 * well as an insert.
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount() {
		return this.account;
	}

	public void setAccessible(boolean isAccessible) {
		this.isAccessible = isAccessible;
	}

	public boolean getAccessible() {
		return this.isAccessible;
	}

	/**
	 * Keys match the eBookCate columns except _ID, which SQLite assigns. Name must be non-null,
	 * since calling toString on null throws NullPointerException.
	 */
	public ContentValues toContentValues() {
		ContentValues ret = new ContentValues();
		ret.put("CategoryID", this.CategoryID);
		ret.put("Name", this.Name.toString());
		ret.put("Cover", this.Cover);
		ret.put("ModifyDate", this.ModifyDate);
		ret.put("CateType", this.CateType);
		ret.put("Sequence", this.Sequence);
		ret.put("NeedLogin", this.NeedLogin);
		ret.put("Url", this.Url);
		ret.put("DepCode", this.depCode);
		ret.put("CateMode", this.cateMode);
		ret.put("ParentID", this.parentID);
		ret.put("RootCateID", this.rootCateID);
		ret.put("foldName", this.foldName);
		ret.put("showName", this.showName);
		ret.put("visible", this.visible);
		ret.put("Account", this.account);

		return ret;
	}

	/**
	 * Omits CategoryID and foldName, so an update keeps the stored key and folder name; a foldName
	 * set through setFoldName reaches the database only through the full insert values.
	 */
	public ContentValues toContentValuesForUpdate() {
		ContentValues ret = new ContentValues();
		ret.put("Name", this.Name.toString());
		ret.put("Cover", this.Cover);
		ret.put("ModifyDate", this.ModifyDate);
		ret.put("CateType", this.CateType);
		ret.put("Sequence", this.Sequence);
		ret.put("NeedLogin", this.NeedLogin);
		ret.put("Url", this.Url);
		ret.put("DepCode", this.depCode);
		ret.put("CateMode", this.cateMode);
		ret.put("ParentID", this.parentID);
		ret.put("RootCateID", this.rootCateID);
		ret.put("showName", this.showName);
		ret.put("visible", this.visible);
		ret.put("Account", this.account);

		return ret;
	}

	// 輸出此資料物件
	public void outValues() {
		// Builds one string so the whole record appears in a single log entry tagged
		// SellingCategoryData.
		String logValuesString = "CategoryID:" + this.CategoryID + " Name:" + this.Name + " Cover:" + this.Cover
				+ " ModifyDate:" + this.ModifyDate + " CateType:" + this.CateType + " Sequence:" + this.Sequence
				+ " NeedLogin:" + this.NeedLogin + " Url:" + this.Url + " depCode:" + this.depCode + " cateMode:"
				+ this.cateMode + " parentID:" + this.parentID + " rootCateID:" + this.rootCateID + " foldName:"
				+ this.foldName + " showName:" + this.showName + " visible:" + this.visible + " account:" + this.account;
		Log.i("SellingCategoryData", logValuesString);
	}
}
