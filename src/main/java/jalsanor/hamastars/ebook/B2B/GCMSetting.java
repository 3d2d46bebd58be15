package jalsanor.hamastars.ebook.B2B;

/**
 * Constant settings for GCM.
 */
public class GCMSetting {
	/**
	 * GCM project number, which GCM registration takes as the sender ID.
	 */
	public static final String PROJECT_NUM = "YOUR_GCM_PROJECT_NUMBER";
}
