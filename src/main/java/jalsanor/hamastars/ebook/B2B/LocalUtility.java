/*
 * Translates between the plain Office and PDF extensions and a second set of seven stored
 * extension names, and picks a cover bitmap or a highlight colour for display. getEncodedExtension
 * and getOriginalExtension are inverses for the seven formats, so a round trip returns "pdf",
 * "docx" and the others unchanged. Every method compares with case-sensitive equals, and the three
 * extension methods need a non-null argument.
 */
package jalsanor.hamastars.ebook.B2B;

import android.graphics.Bitmap;
import android.graphics.Color;

import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class LocalUtility {
	// 取得匯入檔案封面圖片
	public static Bitmap importedFileCover(String extension) {
		Bitmap fileImg = null;

		// Both the stored and the plain name are accepted, so the same cover appears before and
		// after encoding.
		if (extension.equals("pddaft") || extension.equals("pdf")) {
			fileImg = LoadAssetsImage.loadBitmap("titlepage_pdf.png");
		} else if (extension.equals("pdpatt") || extension.equals("pdpattx")
				|| extension.equals("ppt") || extension.equals("pptx")) {
			fileImg = LoadAssetsImage.loadBitmap("titlepage_ppt.png");
		} else if (extension.equals("ddoact") || extension.equals("ddoactx")
				|| extension.equals("doc") || extension.equals("docx")) {
			fileImg = LoadAssetsImage.loadBitmap("titlepage_word.png");
		} else if (extension.equals("xdlast") || extension.equals("xdlastx")
				|| extension.equals("xls") || extension.equals("xlsx")) {
			fileImg = LoadAssetsImage.loadBitmap("titlepage_xls.png");
		} else {
			// Unrecognised extensions get a 1×1 grey bitmap rather than null, so callers never
			// receive an empty cover.
			fileImg = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
			fileImg.eraseColor(Color.GRAY);
		}

		return fileImg;
	}

	public static String getEncodedExtension(String originalExtension) {
		// Anything outside the seven listed extensions, including upper-case "PDF", maps to
		// "unknown".
		String encodedExtension = "unknown";

		if (originalExtension.equals("pdf")) {
			encodedExtension = "pddaft";
		} else if (originalExtension.equals("ppt")) {
			encodedExtension = "pdpatt";
		} else if (originalExtension.equals("pptx")) {
			encodedExtension = "pdpattx";
		} else if (originalExtension.equals("doc")) {
			encodedExtension = "ddoact";
		} else if (originalExtension.equals("docx")) {
			encodedExtension = "ddoactx";
		} else if (originalExtension.equals("xls")) {
			encodedExtension = "xdlast";
		} else if (originalExtension.equals("xlsx")) {
			encodedExtension = "xdlastx";
		}

		return encodedExtension;
	}

	public static String getOriginalExtension(String encodedExtension) {
		String originalExtension = "unknown";

		// Plain names are also accepted here, so passing an already-original extension returns it
		// unchanged.
		if (encodedExtension.equals("pddaft") || encodedExtension.equals("pdf")) {
			originalExtension = "pdf";
		} else if (encodedExtension.equals("pdpatt")
				|| encodedExtension.equals("ppt")) {
			originalExtension = "ppt";
		} else if (encodedExtension.equals("pdpattx")
				|| encodedExtension.equals("pptx")) {
			originalExtension = "pptx";
		} else if (encodedExtension.equals("ddoact")
				|| encodedExtension.equals("doc")) {
			originalExtension = "doc";
		} else if (encodedExtension.equals("ddoactx")
				|| encodedExtension.equals("docx")) {
			originalExtension = "docx";
		} else if (encodedExtension.equals("xdlast")
				|| encodedExtension.equals("xls")) {
			originalExtension = "xls";
		} else if (encodedExtension.equals("xdlastx")
				|| encodedExtension.equals("xlsx")) {
			originalExtension = "xlsx";
		}

		return originalExtension;
	}

	public static int getUserTypeColor(String userAccountTypeID) {
		int color = Color.rgb(0x45, 0x54, 0xc5);

		// The null test comes first because calling equals on null would throw; null, like any ID
		// other than "1" to "3", gets the default colour.
		if (userAccountTypeID == null) {
			color = Color.rgb(0x45, 0x54, 0xc5);
		} else {
			if (userAccountTypeID.equals("1")) {
				color = Color.rgb(0x7b, 0x3c, 0x7a);
			} else if (userAccountTypeID.equals("2")) {
				color = Color.rgb(0x25, 0x7e, 0x48);
			} else if (userAccountTypeID.equals("3")) {
				color = Color.rgb(0xed, 0x53, 0x02);
			} else {
				color = Color.rgb(0x45, 0x54, 0xc5);
			}
		}

		return color;
	}
}
