/*
 * Shows a non-cancelable login dialog whose account and password fields are prefilled from
 * GlobalSetting. OK copies the entered values into GlobalSetting and starts a worker thread. That
 * thread sends an XML credential document as the "doc" property of a SOAP 1.1 call and passes the
 * reply, or the sentinel "Error", to a Handler. On failure the Handler shows a login-error alert.
 * On success it sets GlobalSetting.isLogIn, writes the reply to recevied.xml, SAX-parses it with
 * StringXMLParser, hands the note list to Main.controller.showNoteList and deletes the file.
 * createDialog must run before show, getaccEdit, getpassEdit or a not-logged-in getPassString,
 * because all of these use the builder or the edit fields it creates.
 */
package jalsanor.hamastars.ebook.notes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.StringXMLParser;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class NotesAuthentication {

	String DEV = "Authentication";
	private Context activity;
	/**
	 * Holds this same instance, assigned in the constructor.
	 */
	NotesAuthentication authentication;
	RelativeLayout view;

	// get WebSerive
	String webServiceResult;
	private SoapObject request;
	/**
	 * Milliseconds, passed to HttpTransportSE as the connection timeout.
	 */
	private final int timeout = 5000;
	private final String NAMESPACE = "http://tempuri.org/";
	/**
	 * The endpoint defaults come from Config, and both the URL and the SOAP action start as
	 * Config.noteListURL; initialParams can replace them.
	 */
	private String URL = Config.noteListURL;
	private String MemberLogin_SOAP_ACTION = Config.noteListURL;
	private String SetRegistrationExtension_METHOD_NAME = Config.noteListMethod;
	private String passString;

	int labelWidth;
	int labelHeight;
	int editWidth;
	int editHeight;
	int labelTextSize;
	int editTextSize; 
	int lineGap; 

	private CustomEditText passEdit;
	private CustomEditText accEdit;
	private List<Object> noteList;

	public AlertDialog.Builder builder;

	private final int windowWidth = 400;

	public NotesAuthentication(Context parentForm) {
		this.activity = parentForm;

		authentication = this;

		// Build.VERSION.SDK is a string, so it is parsed first. API levels above 10 get edit width
		// 230 and edit height 40; level 10 and below get 150 and 50.
		if (Integer.valueOf(Build.VERSION.SDK) > 10) {
			labelWidth = 60;
			labelHeight = 40;
			editWidth = 230;
			editHeight = 40;
			labelTextSize = 20;
			editTextSize = 15; 
			lineGap = 5; 
		} else {
			labelWidth = 80;
			labelHeight = 40;
			editWidth = 150;
			editHeight = 50;
			labelTextSize = 15;
			editTextSize = 12; 
			lineGap = 5;
		}		
	}
	
	/**
	 * The worker thread reads these fields when it runs, so call this before startAuthentication
	 * for the new endpoint to take effect.
	 */
	public void initialParams(String URL, String MemberLogin_SOAP_ACTION, String SetRegistrationExtension_METHOD_NAME){
		this.URL = URL;
		this.MemberLogin_SOAP_ACTION = MemberLogin_SOAP_ACTION;
		this.SetRegistrationExtension_METHOD_NAME = SetRegistrationExtension_METHOD_NAME;
		Log.d(DEV, "WebService URL = " + this.URL);
		Log.d(DEV, "WebService METHOD = " + this.SetRegistrationExtension_METHOD_NAME);
	}

		

	public void createDialog() {
		builder = new AlertDialog.Builder(activity);
		// With cancel disabled, back or an outside touch does not dismiss the dialog; only the two
		// buttons close it.
		builder.setCancelable(false);
		ViewBuild();

	}

	/**
	 * Needs builder to be non-null, as createDialog sets it, or setView throws a
	 * NullPointerException.
	 */
	public void ViewBuild() {

		LinearLayout view = new LinearLayout(activity);
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				400, LinearLayout.LayoutParams.WRAP_CONTENT);

		view.setOrientation(LinearLayout.VERTICAL);
		view.setLayoutParams(viewParams);

		LinearLayout accountLinearLayout = new LinearLayout(activity);
		LinearLayout passLinearLayout = new LinearLayout(activity);

		accountLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		passLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView accView = new TextView(activity);
		accView.setText("  " + Config.StringsDic.get("account") + "  ");
		accView.setTextSize(20);
		accView.setSingleLine(true);
		accView.setEllipsize(TextUtils.TruncateAt.END);
		accView.setGravity(Gravity.CENTER_VERTICAL);
		accView.setPadding(5, 5, 5, 5);
		LinearLayout.LayoutParams accParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		accEdit = new CustomEditText(activity);
		accEdit.setTextSize(15);
		accEdit.setPadding(5, 5, 5, 5);
		
		// Prefilling from GlobalSetting makes the values from the last OK reappear when the dialog
		// is rebuilt.
		accEdit.setText(GlobalSetting.Account);
		accountLinearLayout.addView(accView, accParams);
		accountLinearLayout
				.addView(
						accEdit,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView passView = new TextView(activity);
		passView.setText("  " + Config.StringsDic.get("password") + "  ");
		passView.setTextSize(20);
		passView.setSingleLine(true);
		passView.setEllipsize(TextUtils.TruncateAt.END);
		passView.setGravity(Gravity.CENTER_VERTICAL);
		passView.setPadding(5, 5, 5, 5);
		LinearLayout.LayoutParams passLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		passEdit = new CustomEditText(activity);
		passEdit.setTextSize(15);
		// Masks the typed characters; getText still returns the plain password.
		passEdit.setTransformationMethod(PasswordTransformationMethod
				.getInstance());		
		
		 passEdit.setText(GlobalSetting.PassWord);
		passEdit.setPadding(5, 5, 5, 5);
						

		passLinearLayout.addView(passView, passLayout);
		passLinearLayout
				.addView(
						passEdit,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));

		view.addView(accountLinearLayout);
		view.addView(passLinearLayout);
		builder.setView(view);
		builder.setPositiveButton(Config.StringsDic.get("okMsg"), OK);
		builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), Cancle);
	}

	public OnClickListener OK = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int id) {
			Log.d(DEV, "click OK");
			// Stores the fields before the request starts; getPassString reads these globals only
			// once isLogIn is true.
			GlobalSetting.Account = accEdit.getText().toString();
			GlobalSetting.PassWord = passEdit.getText().toString();
			parserData();
		}
	};

	public OnClickListener Cancle = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int id) {
			Log.d(DEV, "click Cancle");
			// After Cancel, show needs a fresh createDialog, because builder is now null.
			builder = null;
		}
	};

	/**
	 * A Handler created without a Looper argument binds to the Looper of the thread that builds
	 * this object, so handleMessage runs there rather than on the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// what 0 means the login failed; what 1 means success, with the reply string in obj.
			switch (msg.what) {
			case 0:
				AlertMessage alertMessage = new AlertMessage(activity);
				alertMessage.setTitle(Config.StringsDic.get("loginerror"));
				alertMessage.createAlertDialog();
				alertMessage.getAlertDialog().setPositiveButton(
						Config.StringsDic.get("okMsg"), null);
				alertMessage.getAlertDialog().setCancelable(false);
				alertMessage.getAlertDialog().show();
				break;
			case 1:
				
				
				Log.d("notes", "驗證成功");
				GlobalSetting.isLogIn = true;
				// 解析筆記List Start
				String XMLpath = Config.getTargetDirectoryPath() + "/recevied.xml";
				
				// getBytes uses the platform default charset for the file contents.
				byte[] buf =  ((String) msg.obj).getBytes();;
				boolean written = false;
				try (FileOutputStream fos = new FileOutputStream(XMLpath)) {
		            fos.write(buf);
		            written = true;
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// If the reply could not be saved, the error alert is shown and parsing is
				// skipped.
				if (!written) {
					sendEmptyMessage(0);
					break;
				}

				SAXParserFactory saxFactory = SAXParserFactory.newInstance();
				// keep the server response from pulling in external entities
				try {
					saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// If the parser does not support these features, a warning is logged and
					// parsing still goes ahead.
					Log.w(DEV, "external entity features not supported");
				}
				StringXMLParser stringXMLParser = new StringXMLParser(activity);
				try {

					SAXParser saxParser = saxFactory.newSAXParser();

					// Parse errors are only logged, so the list read below holds whatever the
					// parser gathered before it failed.
					saxParser.parse(new File(XMLpath), stringXMLParser);

				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					Log.e(DEV, "ParserConfigurationException  " + e.toString());
				} catch (SAXException e) {
					e.printStackTrace();
					Log.e(DEV, "SAXException  " + e.toString());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(DEV, "IOException  " + e.toString());
				}
				noteList = stringXMLParser.getNoteList();
				Main.controller.showNoteList(noteList);
								
				// The file is removed after the list is passed on, whether or not parsing
				// succeeded.
				File receviedFile = new File(XMLpath);				
				if(receviedFile.exists())
				{
					receviedFile.delete();
				}
				// 解析筆記List End

				break;
			default:
				break;
			}

		};
	};

	/**
	 * Returns null every time.
	 */
	public List<Object> parserDataAndGetList() {
		return null;

	}

	public void parserData() {
		startAuthentication();

	}

	public void startAuthentication() {
		// The SOAP call runs on a separate thread because Android does not allow network access on
		// the main thread; results return only through handler messages.
		new Thread(new Runnable() {
			public void run() {
				// Network process

				webServiceResult = getWebServiceReport();
				Log.d(DEV, "webServiceResult=" + webServiceResult);

				// getWebServiceReport returns "Error" for every failure, so a server reply that is
				// literally "Error" is also treated as a failed login.
				if (webServiceResult.equals("Error")) {
					handler.sendEmptyMessage(0);
				} else {
					Message msg = new Message();
					msg.what = 1;
					// handleMessage reads the reply from msg.obj, so each message carries its
					// own reply.
					msg.obj = webServiceResult;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private String getWebServiceReport() {
		// Replaces the request field on each call.
		request = new SoapObject(NAMESPACE, SetRegistrationExtension_METHOD_NAME);
		request.addProperty("doc", getPassString());

		// Web Service Call
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope.bodyOut = request;
		// Makes ksoap2 serialize the request in the form .NET web services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, timeout);
		SoapPrimitive Result = null;
		try {
			androidHttpTransport.call(MemberLogin_SOAP_ACTION, envelope);
			// A response that is not a SoapPrimitive throws ClassCastException. The Throwable
			// catch handles it, and Result stays null.
			Result = (SoapPrimitive) envelope.getResponse();
			Log.d(DEV, "Result =" + Result);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(DEV, "IOException:" + e.toString());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.e(DEV, "XmlPullParserException" + e.toString());
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(DEV, "Throwable" + e.toString());
		}

		// A null Result covers every caught failure, so callers see only the string "Error".
		if (Result == null) {
			return "Error";
		} else {
			return Result.toString();
		}
	}

	public void setPassString(String passString) {
		// getPassString rebuilds and overwrites this value on every call.
		this.passString = passString;
	}

	public String getPassString() {
		String FileName;
		
		
		// Takes the last path segment of the target directory; for example, "/sdcard/books/Story"
		// gives "Story", and the next line makes it "Story.apa".
		FileName = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/")+1, Config.getTargetDirectoryPath().length());
		
		FileName += ".apa";
		
		// Once logged in, the credentials come from GlobalSetting; before that they are read
		// straight from the dialog fields.
		if (GlobalSetting.isLogIn) {
			
			// 添加client 端的mac address
			if (Config.isControlYuan) {
				passString = "<Book>"
						+ "<Account>"
						+ TextUtils.htmlEncode(GlobalSetting.Account)
						+ "</Account>"
						+ "<PassWord>"
						+ CipherUtility.getEncodePassword(GlobalSetting.PassWord)
						+ "</PassWord>"
						+ "<Device>apa</Device>"
						+ "<MAC>"
						+ GlobalSetting.MacAddress
						+ "</MAC>"
						+ "<FileName>" + FileName + "</FileName>"
						+ "</Book>";
			} else {
				// The account is escaped with htmlEncode so characters like "<" or "&" keep the
				// document well formed; the password goes through CipherUtility.getEncodePassword.
				passString = "<Book>" + "<Account>" + TextUtils.htmlEncode(GlobalSetting.Account)
						+ "</Account>" + "<PassWord>"
						+ CipherUtility.getEncodePassword(GlobalSetting.PassWord)
						+ "</PassWord>" + "<Device>apa</Device>"
						+ "<FileName>" + FileName + "</FileName>" + "</Book>";
			}

		} else {
			// This branch reads accEdit and passEdit, so ViewBuild must have run first.
			passString = "<Book>"
					+ "<Account>"
					+ TextUtils.htmlEncode(accEdit.getText().toString())
					+ "</Account>"
					+ "<PassWord>"
					+ CipherUtility.getEncodePassword(passEdit.getText()
							.toString()) + "</PassWord>"
					+ "<Device>apa</Device>" + "<FileName>" + FileName
					+ "</FileName>" + "</Book>";

		}
		// Only the file name is logged, which keeps the credentials out of the log.
		Log.d(DEV, "passString built for " + FileName);
		return passString;
	}

	public String getaccEdit() {
		// Throws NullPointerException if ViewBuild has not created the field yet.
		return accEdit.getText().toString();
	}

	public String getpassEdit() {
		return passEdit.getText().toString();
	}

	public void show() {
		// Needs a builder from createDialog; it is null after Cancel.
		builder.show();
	}

}
