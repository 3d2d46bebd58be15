package jalsanor.hamastars.ebook.Web;

/** One file of a multi-file upload, with its own upload URL and type label. */
public class UpLoaderInfo {
	public String uploadURL;
	public String filePath;
	public String type;

	public UpLoaderInfo(String uploadURL, String filePath, String type) {
		this.uploadURL = uploadURL;
		this.filePath = filePath;
		this.type = type;
	}
}
