package jalsanor.hamastars.ebook;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.TextLocationXmlPaser;
import jalsanor.hamastars.ebook.Loader.UserCreateObjectXmlParser;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.TeachingCloud.TeachingCloudController;
import jalsanor.hamastars.ebook.Text.PDFTextDecoder;
import jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;
import jalsanor.hamastars.ebook.view.SearchEngineView;

/**
 * Holds the book's page slices and touch state, and converts note XML between stored reference
 * sizes and the current motherboard size.
 */
public class Controller {
	private Context activity;
	private Handler handler;
	public SearchEngineView searchEngine;
	public RelativeLayout searchEngineContainer;

	public List<GeneralProcedureSlice> ProcedureSliceList;

	public PlayMode playMode;

	public CurrentTouchState currentTouchState;

	public MotherBoardContainer motherBoardContainer;

	public ImageSection groupDiscussImageSection;

	public TeachingCloudController teachingCloudController = null;

	String DEV = "Controller";

	public boolean textlocationAlreadyReadDown = false;
	Thread TextLocationDownloadThread;
	ProgressDialog progressDialog;

	private void noteDoScale(
			HashMap<String, List<HashMap<String, Object>>> singlePageNoteHashtable) {
		for (String key : singlePageNoteHashtable.keySet()) {
			// Keys are page numbers. A non-numeric key throws NumberFormatException here, and this
			// method does not catch it.
			Log.d(DEV, "" + Integer.valueOf(key));
			List<HashMap<String, Object>> singlePageNoteList = singlePageNoteHashtable
					.get(key);
			if (singlePageNoteList != null) {
				for (HashMap<String, Object> UserCreateObjectMap : singlePageNoteList) {
					// Only notes with all six size and bound keys are scaled. Others pass through
					// unchanged.
					if (UserCreateObjectMap
							.containsKey("InitialTargetSize.Width")
							&& UserCreateObjectMap
									.containsKey("InitialTargetSize.Height")
							&& UserCreateObjectMap
									.containsKey("BoundaryPoint.Bounds.Location.X")
							&& UserCreateObjectMap
									.containsKey("BoundaryPoint.Bounds.Location.Y")
							&& UserCreateObjectMap
									.containsKey("BoundaryPoint.Bounds.Size.Width")
							&& UserCreateObjectMap
									.containsKey("BoundaryPoint.Bounds.Size.Height")) {
						int initWidth = Integer
								.parseInt(UserCreateObjectMap.get(
										"InitialTargetSize.Width").toString());
						int initHeight = Integer
								.parseInt(UserCreateObjectMap.get(
										"InitialTargetSize.Height").toString());
						// Scales every coordinate by one ratio taken from height alone, so the
						// note keeps its aspect ratio. A note saved at height 768, shown on a
						// motherboard 1536 high, gets ratio 2.0, so width 1024 becomes 2048 and
						// Location.X 10.5 becomes 21.0.
						float ratio = (float) Main.controller.motherBoardContainer
								.getMotherboardHeight()
								/ initHeight;
						Log.i("StickyDraw.IntegerPathList", DEV
								+ " ratio = " + ratio);

						double locationX = Double
								.parseDouble(UserCreateObjectMap
										.get("BoundaryPoint.Bounds.Location.X")
										.toString());
						double locationY = Double
								.parseDouble(UserCreateObjectMap
										.get("BoundaryPoint.Bounds.Location.Y")
										.toString());
						double sizeWidth = Double
								.parseDouble(UserCreateObjectMap.get(
										"BoundaryPoint.Bounds.Size.Width")
										.toString());
						double sizeHeight = Double
								.parseDouble(UserCreateObjectMap.get(
										"BoundaryPoint.Bounds.Size.Height")
										.toString());

						{
							UserCreateObjectMap
									.remove("InitialTargetSize.Width");
							// Sizes are cut to int after scaling, while the four bounds below stay
							// doubles.
							UserCreateObjectMap.put(
									"InitialTargetSize.Width",
									(int) (initWidth * ratio));

							UserCreateObjectMap
									.remove("InitialTargetSize.Height");
							UserCreateObjectMap.put(
									"InitialTargetSize.Height",
									(int) (initHeight * ratio));
							UserCreateObjectMap
									.remove("BoundaryPoint.Bounds.Location.X");
							UserCreateObjectMap.put(
									"BoundaryPoint.Bounds.Location.X", locationX
											* ratio);

							UserCreateObjectMap
									.remove("BoundaryPoint.Bounds.Location.Y");
							UserCreateObjectMap.put(
									"BoundaryPoint.Bounds.Location.Y", locationY
											* ratio);

							UserCreateObjectMap
									.remove("BoundaryPoint.Bounds.Size.Width");
							UserCreateObjectMap.put(
									"BoundaryPoint.Bounds.Size.Width", sizeWidth
											* ratio);

							UserCreateObjectMap
									.remove("BoundaryPoint.Bounds.Size.Height");
							UserCreateObjectMap.put(
									"BoundaryPoint.Bounds.Size.Height",
									sizeHeight * ratio);

							if (UserCreateObjectMap.containsKey("Points")) {
								// Scales the stored int array in place, so every other holder of
								// that array sees the new values. The path list below is replaced
								// by a new list instead.
								int[] point = (int[]) UserCreateObjectMap
										.get("Points");
								for (int m = 0; m < point.length; m++) {
									point[m] = (int) (point[m] * ratio);
								}

							}
							if (UserCreateObjectMap.containsKey("StickyDraw.IntegerPathList")) {
								ArrayList<int[]> integerPathList = (ArrayList<int[]>) UserCreateObjectMap
										.get("StickyDraw.IntegerPathList");
								ArrayList<int[]> scaledPathList = new ArrayList<int[]>();
								for (int[] pathPairValue : integerPathList) {
									int[] scaledPairValue = new int[pathPairValue.length];
									for (int pairIndex = 0; pairIndex < pathPairValue.length; pairIndex++) {
										scaledPairValue[pairIndex] = (int) (pathPairValue[pairIndex] * ratio);
									}
									scaledPathList.add(scaledPairValue);
								}
								UserCreateObjectMap
										.remove("StickyDraw.IntegerPathList");
								UserCreateObjectMap.put(
										"StickyDraw.IntegerPathList",
										scaledPathList);

							}
						}

					}// end of if
				}
			}// end of if
		}
	}

	public void changeSinglePageNoteByString(String xml) {
		Log.i("StickyDraw.IntegerPathList", DEV + " "
				+ "aaaa");
		File downloadXML = new File(Config.getTargetDirectoryPath() + "/"
				+ "screenSyncSinglePageNote.xml");
		// Any older copy is deleted before writing. If the write fails, the error is only printed
		// and parsing below still runs, ending in the IOException branch when no file is there.
		downloadXML.delete();
		// Converts with the platform default charset, which must match what the XML parser reads
		// back.
		byte[] buf = xml.getBytes();
		try {
			FileOutputStream fos = new FileOutputStream(
					downloadXML.getAbsolutePath());
			fos.write(buf);
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			UserCreateObjectXmlParser userCreateObjectXmlParser = new UserCreateObjectXmlParser(
					activity);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// the note xml comes from outside, so external entities are not resolved
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = spf.newSAXParser();
			saxParser.parse(downloadXML, userCreateObjectXmlParser);
			HashMap<String, List<HashMap<String, Object>>> singlePageNoteHashtable = userCreateObjectXmlParser
					.getHashTable();
			Log.d(DEV, "changeSinglePageNoteByString = "
					+ singlePageNoteHashtable.toString());
			for (String key : singlePageNoteHashtable.keySet()) {
				Log.d(DEV, "" + Integer.valueOf(key));
				List<HashMap<String, Object>> singlePageNoteList = singlePageNoteHashtable
						.get(key);
				if (singlePageNoteList != null) {
					for (HashMap<String, Object> UserCreateObjectMap : singlePageNoteList) {
						if (UserCreateObjectMap
								.containsKey("InitialTargetSize.Width")
								&& UserCreateObjectMap
										.containsKey("InitialTargetSize.Height")
								&& UserCreateObjectMap
										.containsKey("BoundaryPoint.Bounds.Location.X")
								&& UserCreateObjectMap
										.containsKey("BoundaryPoint.Bounds.Location.Y")
								&& UserCreateObjectMap
										.containsKey("BoundaryPoint.Bounds.Size.Width")
								&& UserCreateObjectMap
										.containsKey("BoundaryPoint.Bounds.Size.Height")) {
							int initWidth = Integer
									.parseInt(UserCreateObjectMap.get(
											"InitialTargetSize.Width")
											.toString());
							int initHeight = Integer
									.parseInt(UserCreateObjectMap.get(
											"InitialTargetSize.Height")
											.toString());
							float ratio = (float) Main.controller.motherBoardContainer
									.getMotherboardHeight()
									/ initHeight;
							Log.i("StickyDraw.IntegerPathList", "ratio = "
									+ ratio);

							double locationX = Double
									.parseDouble(UserCreateObjectMap
											.get("BoundaryPoint.Bounds.Location.X")
											.toString());
							double locationY = Double
									.parseDouble(UserCreateObjectMap
											.get("BoundaryPoint.Bounds.Location.Y")
											.toString());
							double sizeWidth = Double
									.parseDouble(UserCreateObjectMap
											.get("BoundaryPoint.Bounds.Size.Width")
											.toString());
							double sizeHeight = Double
									.parseDouble(UserCreateObjectMap
											.get("BoundaryPoint.Bounds.Size.Height")
											.toString());

							{
								UserCreateObjectMap
										.remove("InitialTargetSize.Width");
								UserCreateObjectMap.put(
										"InitialTargetSize.Width",
										(int) (initWidth * ratio));

								UserCreateObjectMap
										.remove("InitialTargetSize.Height");
								UserCreateObjectMap.put(
										"InitialTargetSize.Height",
										(int) (initHeight * ratio));
								UserCreateObjectMap
										.remove("BoundaryPoint.Bounds.Location.X");
								UserCreateObjectMap.put(
										"BoundaryPoint.Bounds.Location.X",
										locationX * ratio);

								UserCreateObjectMap
										.remove("BoundaryPoint.Bounds.Location.Y");
								UserCreateObjectMap.put(
										"BoundaryPoint.Bounds.Location.Y",
										locationY * ratio);

								UserCreateObjectMap
										.remove("BoundaryPoint.Bounds.Size.Width");
								UserCreateObjectMap.put(
										"BoundaryPoint.Bounds.Size.Width",
										sizeWidth * ratio);

								UserCreateObjectMap
										.remove("BoundaryPoint.Bounds.Size.Height");
								UserCreateObjectMap.put(
										"BoundaryPoint.Bounds.Size.Height",
										sizeHeight * ratio);

								if (UserCreateObjectMap.containsKey("Points")) {
									int[] point = (int[]) UserCreateObjectMap
											.get("Points");
									for (int m = 0; m < point.length; m++) {
										point[m] = (int) (point[m] * ratio);
									}

								}
								if (UserCreateObjectMap.containsKey("StickyDraw.IntegerPathList")) {
									ArrayList<int[]> integerPathList = (ArrayList<int[]>) UserCreateObjectMap
											.get("StickyDraw.IntegerPathList");
									ArrayList<int[]> scaledPathList = new ArrayList<int[]>();
									for (int[] pathPairValue : integerPathList) {
										int[] scaledPairValue = new int[pathPairValue.length];
										for (int pairIndex = 0; pairIndex < pathPairValue.length; pairIndex++) {
											scaledPairValue[pairIndex] = (int) (pathPairValue[pairIndex] * ratio);
										}
										scaledPathList.add(scaledPairValue);
									}
									UserCreateObjectMap
											.remove("StickyDraw.IntegerPathList");
									UserCreateObjectMap.put(
											"StickyDraw.IntegerPathList",
											scaledPathList);

								}
							}

						}// end of if
					}
				}// end of if
				// Replaces the page's note list by the page number in the key, even when that list
				// is null. A key outside ProcedureSliceList throws and is caught below, but pages
				// already handled stay replaced.
				ProcedureSliceList.get(Integer.valueOf(key)).userCreateObjectDictionaryArray = singlePageNoteList;
				ProcedureSliceList.get(Integer.valueOf(key))
						.resetMotherboardUserCreateObjectDictionaryArray();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Log.e(DEV, "ParserConfigurationException " + e.toString());
		} catch (SAXException e) {
			e.printStackTrace();
			Log.e(DEV, "SAXException " + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(DEV, "IOException " + e.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Log.e(DEV, "NumberFormatException " + e.toString());
		} catch (Exception ex){
			ex.printStackTrace();
			Log.e(DEV, "Exception " + ex.toString());
		}
	}

	public String getSinglePageNoteStringbyList(
			List<HashMap<String, Object>> temp, int page) {
		try {
			StringBuffer xmlBuffer = new StringBuffer();
			xmlBuffer.append("<?xml version=\"1.0\"?>");
			xmlBuffer.append("<ProcedureSliceList>");
			xmlBuffer.append("<" + "ProcedureSlice" + " page=\"" + page + "\""
					+ ">");

			xmlBuffer.append("<" + "UserCreateObjectList" + ">");
			// A null list gives an empty UserCreateObjectList, and a null entry gives an empty
			// UserCreateObject element.
			if (temp != null)
				for (int i = 0; i < temp.size(); i++) {
					xmlBuffer.append("<" + "UserCreateObject" + " ");
					HashMap<String, Object> temp2 = temp.get(i);
					if (temp2 != null) {
						float ratioWidth = 0;
						float ratioHeight = 0;
						// First pass gathers both ratios before any bound is converted, because
						// HashMap iteration order is unspecified and a bound key may come before
						// the size keys.
						for (String key : temp2.keySet()) {

							Object obj = temp2.get(key);
							if (key.equalsIgnoreCase("InitialTargetSize.Width")) {
								// Reference sizes are 525 x 740 in double page mode and 1024 x 768
								// otherwise. Each ratio is the stored size over its reference
								// size, the inverse of the scaling applied on load.
								if (playMode == PlayMode.doublePage) {
									ratioWidth = Float
											.parseFloat(obj.toString()) / 525;
								} else {
									ratioWidth = Float
											.parseFloat(obj.toString()) / 1024;
								}
							} else if (key
									.equalsIgnoreCase("InitialTargetSize.Height")) {
								if (playMode == PlayMode.doublePage) {
									ratioHeight = Float.parseFloat(obj
											.toString()) / 740;
								} else {
									ratioHeight = Float.parseFloat(obj
											.toString()) / 768;
								}
							}
						}

						for (String key : temp2.keySet()) {
							// Points and the path list are written as child elements below. State
							// and Save are never written.
							if (key.equals("Points")
									|| key.equals("StickyDraw.IntegerPathList")
									|| key.equals("State")
									|| key.equals("Save"))
								continue;
							Object obj = temp2.get(key);
							// The written size is always the reference size, so a reader can
							// rebuild the ratio from it on load.
							if (key.equalsIgnoreCase("InitialTargetSize.Width")) {
								if (playMode == PlayMode.doublePage) {
									obj = 525;
								} else {
									obj = 1024;
								}
							} else if (key
									.equalsIgnoreCase("InitialTargetSize.Height")) {
								if (playMode == PlayMode.doublePage) {
									obj = 740;
								} else {
									obj = 768;
								}
							} else if (key
									.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Width")
									|| key.equalsIgnoreCase("BoundaryPoint.Bounds.Location.X")) {
								// Divides by ratios taken from the first pass. With a stored width
								// of 2048 in single page mode, ratioWidth is 2.0, so a Location.X
								// of 100 is written as 50.
								obj = (int) (Float.parseFloat(obj.toString()) / ratioWidth);
							} else if (key
									.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Height")
									|| key.equalsIgnoreCase("BoundaryPoint.Bounds.Location.Y")) {
								obj = (int) (Float.parseFloat(obj.toString()) / ratioHeight);
							}

							xmlBuffer.append(key + "=\"" + obj.toString()
									+ "\" ");
						}
						xmlBuffer.append(">");
						for (String key : temp2.keySet()) {
							Object obj = temp2.get(key);
							if (key.equals("Points")) {
								int[] point = (int[]) obj;
								float x = 0;
								float y = 0;
								xmlBuffer.append("<Points>");
								// Values are read as X,Y pairs. With an odd length, the last value
								// is dropped.
								for (int m = 0; m < point.length / 2; m++) {
									x = point[m * 2] / ratioWidth;
									y = point[m * 2 + 1] / ratioHeight;
									xmlBuffer.append("<Point X=\""
											+ String.valueOf(x) + "\"");
									xmlBuffer.append(" Y=\""
											+ String.valueOf(y) + "\" />");
								}
								xmlBuffer.append("</Points>");
							} else if (key
									.equals("StickyDraw.IntegerPathList")) {

								List<int[]> integerPathList = (List<int[]>) obj;
								xmlBuffer
										.append("<"
												+ "StickyDraw.IntegerPathList"
												+ ">");
								for (int n = 0; n < integerPathList.size(); n++) {
									xmlBuffer.append("<" + "IntegerPath" + ">");
									int[] integerPath = integerPathList.get(n);
									float x = 0;
									float y = 0;
									for (int k = 0; k < integerPath.length / 2; k++) {

										x = integerPath[k * 2] / ratioWidth;
										y = integerPath[k * 2 + 1] / ratioHeight;
										xmlBuffer.append("<Point X=\""
												+ String.valueOf(x) + "\"");
										xmlBuffer.append(" Y=\""
												+ String.valueOf(y) + "\" />");
									}
									xmlBuffer.append("</" + "IntegerPath" + ">");
								}
								xmlBuffer
										.append("</"
												+ "StickyDraw.IntegerPathList"
												+ ">");
							}
						}

					} else {
						xmlBuffer.append(">");
					}
					xmlBuffer.append("</" + "UserCreateObject" + ">");
				}
			xmlBuffer.append("</" + "UserCreateObjectList" + ">");

			xmlBuffer.append("</" + "ProcedureSlice" + ">");
			xmlBuffer.append("</" + "ProcedureSliceList" + ">");
			Log.d(DEV, "getSinglePageNoteString = " + xmlBuffer.toString());
			return xmlBuffer.toString();
		} catch (Exception e) {
			Log.e(DEV, e.toString());
			return "";
		}
	}

	public List<PDFTextDecoder.Result> startSearch(String searchText) {
		Log.d("search", "searchText = " + searchText);
		// Null or empty text returns null, not an empty list, so callers must check for null.
		if (searchText == null || searchText.equals("")) {
			return null;
		} else {
			PDFTextDecoder pdfTextDecoder = new PDFTextDecoder();
			// Order is fixed: initial, then clean, then start. Results are read only after start
			// returns.
			pdfTextDecoder.initial(ProcedureSliceList, searchText);
			pdfTextDecoder.clean();
			pdfTextDecoder.start();
			return pdfTextDecoder.getResultGroup();
		}

	}

	public void loadTextLocationXML() {
		// Parses textlocation.dat only until the flag is set, and this method never sets it. After
		// that, each call toggles the search view: it is attached when detached and removed when
		// attached.
		if (!textlocationAlreadyReadDown) {
			createUI();
			// Parsing runs on a worker thread. Success is reported only through the handler
			// message, and parse failures send no message.
			TextLocationDownloadThread = new Thread() {
				public void run() {
					try {
						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser saxParser = spf.newSAXParser();
						TextLocationXmlPaser indexXmlPaser = new TextLocationXmlPaser(
								activity, ProcedureSliceList);
						saxParser
								.parse(new File(Config.getTargetDirectoryPath()
										+ File.separator + "textlocation.dat"),
										indexXmlPaser);
						// Each slice rebuilds its text locations only after the whole file is
						// parsed, because the parser fills all slices in one pass.
						for (int i = 0; i < ProcedureSliceList.size(); i++) {
							ProcedureSliceList.get(i)
									.updateTextLocationList();
						}
						sendMessage("loadTextLocationXML Success");
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			TextLocationDownloadThread.start();
		} else {
			if (searchEngine.getParent() == null) {
				searchEngineContainer.addView(searchEngine);
				searchEngineContainer.bringToFront();
			} else {
				searchEngineContainer.removeView(searchEngine);
			}
		}
	}

	public void createUI() {
		// The dialog is built once and reused. Only its message is refreshed on each call.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(android.R.attr.progressBarStyleLargeInverse);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(Config.StringsDic.get("firstTimeParse"));
	}

	private void sendMessage(String text) {
		// The receiving handler reads the text under the key "type".
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("type", text);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * Each tool sets the state first, because adjustTouchState reads it to decide between drawing
	 * and scrolling.
	 */
	public void paste() {
		this.currentTouchState = CurrentTouchState.stickyDraw;
		this.adjustTouchState();
	}

	public void textbox() {
		this.currentTouchState = CurrentTouchState.stickyText;
		this.adjustTouchState();
	}

	public void editText() {
		this.currentTouchState = CurrentTouchState.editText;
		this.adjustTouchState();
	}

	public void addHyperlink() {
		this.currentTouchState = CurrentTouchState.addHyperlink;
		this.adjustTouchState();
	}

	public void adjustTouchState() {
		Log.i(DEV, "adjustTouchState's currentTouchState is "
				+ currentTouchState);
		// none turns drawing off and scrolling on. Every other state does the opposite, so drawing
		// and page scrolling are never on at the same time.
		if (currentTouchState == CurrentTouchState.none) {

			// Only visible sections are switched. A section that becomes visible later keeps its
			// old draw state until the next call.
			if (this.groupDiscussImageSection != null
					&& this.groupDiscussImageSection.getVisibility() == View.VISIBLE) {
				this.groupDiscussImageSection.disableDraw();
			}

			if (this.teachingCloudController != null
					&& this.teachingCloudController.screenShotAnswerImageSection != null
					&& this.teachingCloudController.screenShotAnswerImageSection
							.getVisibility() == View.VISIBLE) {
				this.teachingCloudController.screenShotAnswerImageSection
						.disableDraw();
			}

			if (this.teachingCloudController != null
					&& this.teachingCloudController.whiteBoardView != null
					&& this.teachingCloudController.whiteBoardView
							.getVisibility() == View.VISIBLE) {
				this.teachingCloudController.whiteBoardView.disableDraw();
			}
			// Slices that are not loaded are skipped.
			for (GeneralProcedureSlice GPS : ProcedureSliceList) {
				if (GPS.isLoaded)
					GPS.disableDraw();
			}
			Main.ScrollView.setScrollEnable(true);
		} else {
			if (this.groupDiscussImageSection != null
					&& this.groupDiscussImageSection.getVisibility() == View.VISIBLE) {
				this.groupDiscussImageSection.enableDraw();
			}

			if (this.teachingCloudController != null
					&& this.teachingCloudController.screenShotAnswerImageSection != null
					&& this.teachingCloudController.screenShotAnswerImageSection
							.getVisibility() == View.VISIBLE) {
				this.teachingCloudController.screenShotAnswerImageSection
						.enableDraw();
			}

			if (this.teachingCloudController != null
					&& this.teachingCloudController.whiteBoardView != null
					&& this.teachingCloudController.whiteBoardView
							.getVisibility() == View.VISIBLE) {
				this.teachingCloudController.whiteBoardView.enableDraw();
			}

			for (GeneralProcedureSlice GPS : ProcedureSliceList) {
				if (GPS.isLoaded)
					GPS.enableDraw();
			}
			Main.ScrollView.setScrollEnable(false);
		}

		// The container is updated only when cross-page notes are enabled.
		if (Config.TwoPageCorssNoteEnable)
			this.motherBoardContainer.adjustTouchState();

	}

}
