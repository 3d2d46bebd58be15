/*
 * Reports book activity to the server's BookStatistics endpoint: type "1" for a download and "2"
 * for an opening. Each report carries the global account, the book and category ids and the public
 * IP. A null book sends nothing.
 */
package jalsanor.hamastars.ebook.utility;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.JSONOperation;
import jalsanor.hamastars.ebook.database.SellingBookData;

public class BookOperationRecord
{
	public static void downloadRecord(SellingBookData sellingBookData)
	{
		sendRecord("1", sellingBookData);
	}

	public static void openRecord(SellingBookData sellingBookData)
	{
		sendRecord("2", sellingBookData);
	}

	private static void sendRecord(String type, SellingBookData sellingBookData)
	{
		if (sellingBookData != null)
		{
			HashMap<String, Object> p = new HashMap<String, Object>();
			p.put("UserId", GlobalSetting.Account);
			p.put("FileId", sellingBookData.getBookID());
			p.put("CategoryId", sellingBookData.getCategoryID());
			p.put("IP", NetUtility.getPublicIP(true));
			p.put("Type", type);
			
			JSONOperation.post(Config.HOST_URL + "api/app/BookStatistics.ashx", p);
		}
	}
}
