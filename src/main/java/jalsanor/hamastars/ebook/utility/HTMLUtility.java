/*
 * Turns escaped XML text back into HTML markup by unescaping the five predefined entities, and can
 * wrap the result in a UTF-8 html, head and body shell.
 */
package jalsanor.hamastars.ebook.utility;

public class HTMLUtility {
	// Convert XML to HTML-String.
	public static String getHTMLStringByXML (String inputContent, boolean autoPlusHead) {
		String htmlString;
		
		if (inputContent == null) {
			htmlString = null;
		} else {
			htmlString = inputContent.replaceAll("&lt;", "<");
			htmlString = htmlString.replaceAll("&gt;", ">");
			htmlString = htmlString.replaceAll("&apos;", "'");
			htmlString = htmlString.replaceAll("&quot;", "\"");
			// &amp; is undone last so that "&amp;lt;" ends as the literal text "&lt;" rather than
			// "<".
			htmlString = htmlString.replaceAll("&amp;", "&");
			
			if (autoPlusHead) {
				if (!htmlString.contains("<head>")) {
					htmlString = "<html><head>" + 
							"<meta http-equiv='Content-Type' content='text/html; charset=utf-8' /></head><body>"+
							htmlString+"</body></html>";
				}
			}
		}
		
		return htmlString;
	}
}
