package jalsanor.hamastars.ebook.utility;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * This is the class for web service.
 * Provide an encapsulated method to invoke webservice.  
 * 
 */
public class WebService {
	/**
	 * Every check method builds a fresh default TrustManagerFactory from the platform key store
	 * and delegates to its first X509TrustManager, so certificates are judged against the
	 * platform's trust anchors.
	 */
	final private String DEV = "WebService";
	
	/**
	 * org.ksoap2 is used for web service in android platform. 
	 */
	private SoapObject Request;
	
	/**
	 * NAMESPACE is used to describe the web service sever. 
	 */
	private final String TEMP_NAMESPACE = "http://tempuri.org/";
	private final String EY_NAMESPACE = "http://meeting.customer.example/";
	private final String EY_NAMESPACE2 = "http://meeting-mgr.vendor.example/";
	
	/**
	 * Timeout is used for timeout setting for web ervice. 
	 */
	private int Timeout 	= 60*1000;
	
	/**
	 * Repeat is used as the repeat count of invoking web service. 
	 */
	private int Repeat 		= 0;
	
	private String SoapAction;
	private String URL;
	private String Method;
	private String Host;
	private String DescriptionFile;
	
	/**
	 * The constructor for WebService
	 * 
	 * @param String the web service URL
	 * @param String the web service method
	 */
	public WebService(String URL, String Method) {
		// The full URL doubles as the SOAPAction value sent with every call.
		this.SoapAction 	= URL;
		this.URL 			= URL;
		this.Method 		= Method;
		this.Host			= URL.replace("http://", "").replace("https://", "").substring(0, URL.replace("http://", "").replace("https://", "").indexOf('/'));
		// DescriptionFile is the path from that '/' plus "?WSDL", e.g. "/ws/a.asmx?WSDL"; only the
		// secure transport reads it.
		this.DescriptionFile= SoapAction.replace("http://", "").replace("https://", "").substring(SoapAction.replace("http://", "").replace("https://", "").indexOf('/'))+"?WSDL";
	}
	
	/**
	 * This method is used to set web service timeout.
	 * With this setting, users can wait for web service failure.
	 * 
	 * Note: The unit of setting is millisecond.
	 * 
	 * @param int the timeout time, the unit is millisecond
	 * 
	 */
	public void setTimeout(int Timeout){
		this.Timeout = Timeout;
	}
	
	/**
	 * This method is used to set the web service repeat times.
	 * 
	 * @param int the repeat number
	 */
	public void setRepeatTimes(int Repeat){
		this.Repeat	= Repeat;
	}
	
	private String hostName(){
		int i = this.Host.indexOf(':');
		return i < 0 ? this.Host : this.Host.substring(0, i);
	}
	
	private int hostPort(){
		int i = this.Host.indexOf(':');
		return i < 0 ? 443 : Integer.parseInt(this.Host.substring(i + 1));
	}
	
	/**
	 * This method is used to invoke web service on plain mode.
	 * Plain mode is a non-secure mode, and the transport protocol is via HTTP.
	 * 
	 * @param String the function name in the web service
	 * @param String the argument send to the web service
	 * @return String the result form web service
	 */
	private String getPlainWebServiceReportString(String Fun, String Arg){
		final String DEV = "getPlainWebServiceReportString";
		DebugMessage.informationLog(this.DEV, DEV, "Web Service on plain mode.");
		
		// Repeat is decremented before each attempt, and a failed attempt retries only while it
		// stays above -1, so Repeat = 0 gives one attempt and Repeat = 2 gives three. The public
		// entry points restore the count after each call.
		this.Repeat--;
		this.Request = new SoapObject(Config.isExecutiveYuan ? EY_NAMESPACE2 : TEMP_NAMESPACE, this.Method);
		
		// With a null Fun the method is called with no parameter.
		if(Fun != null)
			this.Request.addProperty(Fun, Arg);

	    SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    soapEnvelope.bodyOut = this.Request;
	    // dotNet makes ksoap2 encode the request in the style .NET services expect.
	    soapEnvelope.dotNet = true;
	    soapEnvelope.setOutputSoapObject(this.Request);
	    DebugMessage.informationLog(this.DEV, DEV, "Web Service URL = "+this.URL);
		DebugMessage.informationLog(this.DEV, DEV, "Web Service Method = "+this.Method);
	    
		SoapPrimitive soap_rsp;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(this.URL, this.Timeout);
		
		try {
			androidHttpTransport.call(this.SoapAction, soapEnvelope);
			
			// A reply that is not a SoapPrimitive fails this cast and is handled like any other
			// failed attempt.
			soap_rsp = (SoapPrimitive) soapEnvelope.getResponse();
			DebugMessage.informationLog(this.DEV, DEV, "Web Service Result = "+ soap_rsp);
		} catch (Exception e) {
			DebugMessage.errorLog(this.DEV, DEV, "Exception = " + e.toString());
			// Each retry is a recursive call that rebuilds the request. Once retries run out the
			// caller gets an "Error!!" text instead of an exception, so results must be checked by
			// their content.
			return this.Repeat > -1 ? getPlainWebServiceReportString(Fun, Arg) : "Error!!  " +
											"\nWebservice URL = " + this.URL +
											" \nMethod = " + this.Method + 
											" " +
											" \nErrorMessage = " + e.toString();
		}
		
		// A null reply also counts as a failed attempt and uses up one retry.
		return soap_rsp == null ? this.Repeat > -1 ? getPlainWebServiceReportString(Fun, Arg) : "Error!!  " +
											"\nWebservice URL = " + this.URL + 
											" \nMethod = " + this.Method + 
											"　" +
											"\nErrorMessage == return null" : soap_rsp.toString();
	}
	
	/**
	 * This method is used to invoke web service on secure mode.
	 * Secure mode is a secure mode, and the transport protocol is via HTTPS.
	 * 
	 * Note: the path of the URL followed by "?WSDL" is used as the description file.
	 * 
	 * @param String the function name in the web service
	 * @param String the argument send to the web service
	 * @return String the result form web service
	 */
	private String getSecureWebServiceReportString(String Fun, String Arg){
		final String DEV = "getSecureWebServiceReportString";
		DebugMessage.informationLog(this.DEV, DEV, "Web Service on secure mode.");
		
		this.Repeat--;
		this.Request = new SoapObject(Config.isExecutiveYuan ? EY_NAMESPACE2 : TEMP_NAMESPACE, this.Method);
		
		if(Fun != null)
			this.Request.addProperty(Fun, Arg);

	    SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    soapEnvelope.bodyOut = this.Request;
	    soapEnvelope.dotNet = true;
	    soapEnvelope.setOutputSoapObject(this.Request);
	    DebugMessage.informationLog(this.DEV, DEV, "Web Service HOST = "+ this.Host);
		DebugMessage.informationLog(this.DEV, DEV, "Web Service Method = "+this.Method);
		DebugMessage.informationLog(this.DEV, DEV, "Web Service DescriptionFile = "+this.DescriptionFile);
		SoapPrimitive soap_rsp;
		
		new FakeX509TrustManager().allowAllVerify();// https with the platform certificate checks
		// The port is 443 unless the URL holds one, and the path comes from DescriptionFile
		// rather than from URL.
		HttpsTransportSE androidHttpsTransport = new HttpsTransportSE(hostName(), hostPort(), this.DescriptionFile, this.Timeout);
		
		try {
			androidHttpsTransport.call(this.SoapAction, soapEnvelope);
			soap_rsp = (SoapPrimitive) soapEnvelope.getResponse();
			DebugMessage.informationLog(this.DEV, DEV, "Web Service Result = "+ soap_rsp);
		} catch (Exception e) {
			DebugMessage.errorLog(this.DEV, DEV, "Exception = " + e.toString());
			return this.Repeat > -1 ? getSecureWebServiceReportString(Fun, Arg) : "Error!!  " +
											"\nWebservice URL = " + this.SoapAction + 
											" \nMethod = " + this.Method + 
											" " +
											" \nErrorMessage = " + e.toString();
		}
		
		return soap_rsp == null ? this.Repeat > -1 ? getSecureWebServiceReportString(Fun, Arg) : "Error!!  " +
											"\nWebservice URL = " + this.SoapAction + 
											" \nMethod = " + this.Method + 
											"　" +
											"\nErrorMessage == return null" : soap_rsp.toString();
	}
	
	/**
	 * This method is used to invoke web service.
	 * It check the URL first, if the url is secure (suing URL starts with https),
	 * call getSecureWebServiceReportString, or call getPlainWebServiceReportString.
	 * 
	 * @param String the function name in the web service
	 * @param String the argument send to the web service
	 * @return String the result form web service
	 */
	public String getWebServiceReportString(String Fun, String Arg){

		// The check is case-sensitive, so only a lower-case "https" prefix selects the secure
		// path.
		int repeat = this.Repeat;
		String result = this.URL.startsWith("https") ? getSecureWebServiceReportString(Fun, Arg) : getPlainWebServiceReportString(Fun, Arg);
		this.Repeat = repeat;
		return result;
	}
	
	private String getSecureWebServiceReportString(HashMap<String, Object> Args){
		final String DEV = "getSecureWebServiceReportString";
		DebugMessage.informationLog(this.DEV, DEV, "Web Service on secure mode.");
		
		this.Repeat--;
		this.Request = new SoapObject(Config.isExecutiveYuan ? EY_NAMESPACE2 : TEMP_NAMESPACE, this.Method);
		// HashMap iteration order is unspecified, so parameters may not reach the request in the
		// order the caller put them. A null map throws here.
		Set<String> set = Args.keySet();
		Iterator<String> iterator = set.iterator();
		while(iterator.hasNext()){
			String element = iterator.next();
			Request.addProperty(element, Args.get(element));
		}

	    SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    soapEnvelope.bodyOut = this.Request;
	    soapEnvelope.dotNet = true;
	    soapEnvelope.setOutputSoapObject(this.Request);
	    DebugMessage.informationLog(this.DEV, DEV, "Web Service HOST = "+ this.Host);
		DebugMessage.informationLog(this.DEV, DEV, "Web Service Method = "+this.Method);
		DebugMessage.informationLog(this.DEV, DEV, "Web Service DescriptionFile = "+this.DescriptionFile);
		SoapPrimitive soap_rsp = null;
		
		new FakeX509TrustManager().allowAllVerify();// https with the platform certificate checks
		HttpsTransportSE androidHttpsTransport = new HttpsTransportSE(hostName(), hostPort(), this.DescriptionFile, this.Timeout);
		
		try {
			androidHttpsTransport.call(this.SoapAction, soapEnvelope);
			soap_rsp = (SoapPrimitive) soapEnvelope.getResponse();
			DebugMessage.informationLog(this.DEV, DEV, "Web Service Result = "+ soap_rsp);
		} catch (IOException e) {
			e.printStackTrace();
			DebugMessage.errorLog(this.DEV, DEV, "IOException = "+ e.toString());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			DebugMessage.errorLog(this.DEV, DEV, "XmlPullParserException = "+ e.toString());
		} catch (Throwable e) {
			e.printStackTrace();
			DebugMessage.errorLog(this.DEV, DEV, "Throwable = "+ e.toString());
		}
		
		// Unlike the String overloads, exhausted retries here yield just "Error" with no detail.
		return soap_rsp == null ? this.Repeat > -1 ? getSecureWebServiceReportString(Args) : "Error" : soap_rsp.toString();
	}
	
	private String getPlainWebServiceReportString(HashMap<String, Object> Args){
		final String DEV = "getPlainWebServiceReportString";
		DebugMessage.informationLog(this.DEV, DEV, "Web Service on plain mode.");
		
		this.Repeat--;
		this.Request = new SoapObject(Config.isExecutiveYuan ? EY_NAMESPACE2 : TEMP_NAMESPACE, this.Method);
		Set<String> set = Args.keySet();
		Iterator<String> iterator = set.iterator();
		while(iterator.hasNext()){
			String element = iterator.next();
			Request.addProperty(element, Args.get(element));
		}

	    SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    soapEnvelope.bodyOut = this.Request;
	    soapEnvelope.dotNet = true;
	    soapEnvelope.setOutputSoapObject(this.Request);
	    DebugMessage.informationLog(this.DEV, DEV, "Web Service URL = "+this.URL);
		DebugMessage.informationLog(this.DEV, DEV, "Web Service Method = "+this.Method);
	    
		SoapPrimitive soap_rsp = null;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(this.URL, this.Timeout);
		
		try {
			androidHttpTransport.call(this.SoapAction, soapEnvelope);
			
			soap_rsp = (SoapPrimitive) soapEnvelope.getResponse();
			DebugMessage.informationLog(this.DEV, DEV, "Web Service Result = "+ soap_rsp);
		} catch (IOException e) {
			e.printStackTrace();
			DebugMessage.errorLog(this.DEV, DEV, "IOException = "+ e.toString());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			DebugMessage.errorLog(this.DEV, DEV, "XmlPullParserException = "+ e.toString());
		} catch (Throwable e) {
			e.printStackTrace();
			DebugMessage.errorLog(this.DEV, DEV, "Throwable = "+ e.toString());
		}
		
		return soap_rsp == null ? this.Repeat > -1 ? getPlainWebServiceReportString(Args) : "Error" : soap_rsp.toString();
	}
	
	public String getWebServiceReportString(HashMap<String, Object> Args){
		int repeat = this.Repeat;
		String result = this.URL.startsWith("https") ? getSecureWebServiceReportString(Args) : getPlainWebServiceReportString(Args);
		this.Repeat = repeat;
		return result;
	}
	
	
	private class FakeX509TrustManager implements X509TrustManager {
		final String DEV = "FakeX509TrustManager";
		
		private TrustManager[] trustManagers;
		
		private X509TrustManager platformTrustManager() throws CertificateException {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager)
						return (X509TrustManager) tm;
				}
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			// Reached only when the factory offers no X509TrustManager; every check then fails
			// with CertificateException.
			throw new CertificateException("No X509TrustManager available.");
		}
		
		public void checkClientTrusted(
				X509Certificate[] chain, String authType) throws CertificateException {
			platformTrustManager().checkClientTrusted(chain, authType);
		}
		
		public void checkServerTrusted(
				X509Certificate[] chain, String authType) throws CertificateException {
			// The server certificate chain is checked by the platform trust manager
			platformTrustManager().checkServerTrusted(chain, authType);
		}
		
		public X509Certificate[] getAcceptedIssuers() {
			try {
				return platformTrustManager().getAcceptedIssuers();
			} catch (CertificateException e) {
				// Returning an empty array keeps this method free of checked exceptions when no
				// platform manager can be found.
				return new X509Certificate[0];
			}
		}
		
		/**
		 * This replaces the process-wide default socket factory of HttpsURLConnection, so every
		 * HttpsURLConnection opened afterwards uses this trust manager, not just the calls in this
		 * class.
		 */
		public void allowAllVerify(){
			final String DEV = "allowAllVerify";

			SSLContext sslcontext = null;

			// Create a trust manager that uses the platform certificate checks
			if (trustManagers == null) {
				// Each caller uses a new instance, so the array is rebuilt on every call.
				trustManagers = new TrustManager[] {new FakeX509TrustManager() }; 
			}

			// Install the trust manager
			try {
				sslcontext = SSLContext.getInstance("TLS");
				sslcontext.init(null, trustManagers, new SecureRandom());
			} catch (NoSuchAlgorithmException e) {
				DebugMessage.errorLog(this.DEV, DEV, "NoSuchAlgorithmException = " + e.getMessage());
				e.printStackTrace();
			} catch (KeyManagementException e) {
				DebugMessage.errorLog(this.DEV, DEV, "KeyManagementException = " + e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				DebugMessage.errorLog(this.DEV, DEV, "Exception = " + e.getMessage());
				e.printStackTrace();
			}

			HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext
					.getSocketFactory());
		}
		
	}
}
