/*
 * Shows one subtitle string as white text in a scrolling view, on a translucent black overlay
 * pinned to the bottom centre of its parent. loadSubtitleFile runs a SubtitleXmlPaser over an XML
 * file in the configured target directory, which yields a map from page number to text, and then
 * shows the entry for the controller's current slice. setSubtitle calls setSize every time the
 * text changes, because the overlay height is worked out by measuring the new text. Tapping the
 * text loads the subtitle file of the other language.
 */
package jalsanor.hamastars.ebook.SubTitle;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class SubtitleView extends RelativeLayout {
	
	private static final String TAG = "SubTitleView";
	
	private Context context = null;
	private ScrollView textScrollView = null;
	
	/**
	 * Text size passed to TextView.setTextSize, which reads a plain float as scaled pixels.
	 */
	private float textSize = 20;
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Fraction of the screen width the text may use before it wraps.
	 */
	private float maxWidthRatioOfScreen = 0.8f;
	
	private TextView subtitleTextView = null;
	private HashMap<Integer, String> subtitleDictionary = null;
	/**
	 * Compared in lower case by the click listener to choose which file to load next; it changes
	 * only after a load that produced entries.
	 */
	private String language = "tw";
	
	public SubtitleView(Context context, int width, int height){
		
		super(context);
		this.context = context;
		setScreenSize(width, height);
		build();
	}
	public void setScreenSize(int width, int height){
		
		screenWidth = width;
		screenHeight = height;
	}	
	public void build(){

		// ARGB value: alpha 0xA0 (160 of 255) over black, so the page behind stays partly visible.
		this.setBackgroundColor(0xA0000000);
		
		textScrollView = new ScrollView(context);
		this.addView(textScrollView);
		
		subtitleTextView = new TextView(context);
		subtitleTextView.setTextSize(textSize);
		subtitleTextView.setTextColor(Color.WHITE);
		textScrollView.addView(subtitleTextView);

		// Tapping the subtitle toggles between the Chinese and English subtitle files
		subtitleTextView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Any other value, such as an empty language read from a file without a lang
				// attribute, falls through to loading the "tw" file.
				if(language.toLowerCase().equals("tw"))
					loadSubtitleFile("Subtitle.en.xml");
				else
					loadSubtitleFile("Subtitle.tw.xml");
			}
		});
	}
	public void setSubtitle(String subtiltle){
		
		subtitleTextView.setText(subtiltle);
		setSize();
	}
	/**
	 * Wraps the text at 80% of the screen width and caps the overlay height at three lines in
	 * landscape or four in portrait; the scroll view handles the rest.
	 */
	public void setSize(){
		
		int l = (int)(screenWidth * maxWidthRatioOfScreen);
		int h;
		if (screenWidth > screenHeight) {
			h = 3;
		}
		else{
			h = 4;
		}
		
		subtitleTextView.setMaxWidth(l);
		LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
														 LayoutParams.WRAP_CONTENT);	
		// A (0, 0) spec is UNSPECIFIED in both directions, so this gives the text's natural
		// wrapped height under the max width set just above.
		subtitleTextView.measure(0, 0);
		// Example: width 1000 by height 600 gives a max width of 800 and h = 3; with a 30 px line
		// height, a five-line text measuring 150 px gets height min(150, 90) = 90.
		p.height = Math.min(subtitleTextView.getMeasuredHeight(), (subtitleTextView.getLineHeight() * h));
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// A 20-unit gap scaled by the CheckDeviceLayout ratio.
		p.bottomMargin = (int)(20 * CheckDeviceLayout.scaledRatioByDpi());
		
		this.setLayoutParams(p);
		// Returns to the top so that new text starts at its first line and not at the old scroll
		// offset.
		textScrollView.setScrollY(0);
	}
	public void loadSubtitleFile(String subtitleFileName){
		
		SubtitleXmlPaser xmlPaser = null;		
		
		try {
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			SAXParser xmlParser = saxFactory.newSAXParser();
			xmlPaser = new SubtitleXmlPaser(context);
			// The file is looked up by name in Config's target directory.
			File xmlFile = new File(Config.getTargetDirectoryPath() + File.separator + subtitleFileName);
			InputStream is = new FileInputStream(xmlFile);
			try {
				// A parse failure is only logged, and any entries the handler stored before the
				// failure stay in its map.
				xmlParser.parse(is, xmlPaser);
			} catch (Exception e) {

				DebugMessage.errorLog(TAG, "loadSubtitleFile", "subtitle parse error: " + e.toString());
			} finally {
				// Closes the stream whether or not parsing threw.
				is.close();
			}
		} catch (Exception e) {
			
			DebugMessage.errorLog(TAG, "loadSubtitleFile", e.toString());
		}
		
		HashMap<Integer, String> loadedDictionary = xmlPaser.getSubtitleDictionary();
		// The new map replaces the old one only when none exists yet or the new one has entries,
		// so an empty load keeps the subtitles already shown.
		if(subtitleDictionary == null || loadedDictionary.size() > 0){
			// The old map is cleared in place, so any caller still holding it from
			// getSubtitleDictionary sees it emptied.
			if(subtitleDictionary != null)
				subtitleDictionary.clear();
			
			subtitleDictionary = loadedDictionary;
		}
		if(loadedDictionary.size() > 0){
			setSubtitle(subtitleDictionary.get(Main.controller.CurrentSlice));
			// The language is updated only after a load with entries, so a failed switch leaves
			// the toggle aimed at the same file.
			setLanguage(xmlPaser.getLanguage());
		}
	}
	public void setLanguage(String language)
	{
		this.language = language;
	}
	public HashMap<Integer, String> getSubtitleDictionary(){
		
		return subtitleDictionary;
	}
}
