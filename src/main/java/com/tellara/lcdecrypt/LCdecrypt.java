package com.tellara.lcdecrypt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class LCdecrypt {
	Context context;

	private static final String TAG = "LC";
	private String abs_exe;
	public String mycp_data_dir;
	
	private void dbg(String s) {
	}
	
	public LCdecrypt(Context incontext, int exe_id, int exe_id_x86) {
		dbg("LCdecrypt");
		context = incontext;
		CopyFiles copyfile;
		copyfile = new CopyFiles(incontext);
		copyfile.copy_files(exe_id, exe_id_x86);
		// get absolute path of exe
		String exe = copyfile.lcmedia_exe();
		abs_exe = incontext.getFileStreamPath(exe).getPath();
		dbg("abs_exe " + abs_exe);
	}
 
	private static String base_url = "http://localhost:28317/";
	private String get_url_content_string(String urlstr) {
		try {
			dbg("getStream " + urlstr);
			URL url = new URL(urlstr);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(1000);
			Object content = urlConnection.getContent();
			String out = "";
			InputStream instream = (InputStream) content;
			try {
				byte[] buf = new byte[16384];
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int n = 0;
				while ((n = instream.read(buf)) > 0) {
					bytes.write(buf, 0, n);
				}
				out = bytes.toString("UTF-8");
			} finally {
				instream.close();
			}
			return out;
		} catch (Exception ex) {
			dbg("get_url_content catch error %s" + ex.toString());
			return null;
		}
	}
	
	private boolean scan_mycp_data_dir() {
		String esd_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		List<String> esd_list = new ArrayList<String>();
		esd_list.clear();
		esd_list.add(esd_path);
		File file_esd = new File(esd_path);
		File[] files = file_esd.listFiles();
		if (files != null) {
			for (File file : files) {
				esd_list.add(file.getAbsolutePath());
			}
		}
		try {
			FileInputStream fstream = new FileInputStream("/proc/mounts");
	        DataInputStream in=new DataInputStream(fstream);
	        BufferedReader br=new BufferedReader(new InputStreamReader(in));
	        String strLine;
	        while ((strLine=br.readLine())!=null)
	        {
            	StringTokenizer st = new StringTokenizer(strLine);
            	String dev = st.nextToken();
            	String dir = st.nextToken();
            	String type = st.nextToken();
            	dbg(dev + " " + dir + " '" + type + "':" + type.length());
            	if (type.equals("vfat") || type.equals("fuse") || type.equals("sdcardfs")) {
            		esd_list.add(dir);
            	}
	        }
	        in.close();	        
	    } catch(Exception ex){
	    	dbg("Error: " + ex.getMessage());
	    }
		boolean found = false;
		mycp_data_dir = "";
		for (int i = 0;i <esd_list.size(); i++) {
			String sd_path = esd_list.get(i);
			mycp_data_dir = sd_path + "/mycp-data";
    		File myfile = new File(mycp_data_dir);
    		if (myfile.exists()) {
    			dbg("found");
    			found = true;
    			break;
    		}
		}
		if (!found) {
			dbg("sdcard/mycp-data Not found!!!!!!!!!!!!!!!!!!!!!!");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("(Error 0001) 找不到多媒體電子書卡片，請插入正確的電子書卡片再重新開啟程式")
			.setCancelable(false)
			.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					System.exit(1);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return false;
		}
		dbg("mycp_data: " + mycp_data_dir);
		return true;
	}
	
	public boolean login(String password) {
		path_insert = "xxxx";
		dbg("login");
		if (!scan_mycp_data_dir()) {
			return false;
		}
        WifiManager wifi;
		wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			dbg("WifiManager Not found!!!!!!!!!!!!!!!!!!!!!!");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("請開啟無線網路 Wifi(不需要連線)然後再執行一次")
			.setCancelable(false)
			.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					System.exit(1);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return false;
		}
		wifi.setWifiEnabled(true);
		WifiInfo wifiInf = wifi.getConnectionInfo();
		String macAddr;
		macAddr = wifiInf.getMacAddress();
		if (macAddr == null) {
			dbg("macAddr null");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("請開啟無線網路 Wifi(不需要連線)然後再執行一次")
			.setCancelable(false)
			.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					System.exit(1);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return false;
		} else {
			dbg("mac addr " + macAddr);
		}
		boolean httpd_started = false;
		String url;
		url = base_url + "_LOGIN_/" + password;
		// start the local daemon once if it does not answer, then retry
		while ((path_insert = get_url_content_string(url)) == null) {
			if (!httpd_started) {
				httpd_started = true;
				dbg("httpd not running");
				dbg("before ");
				try {
					Runtime.getRuntime().exec(new String[] { abs_exe, mycp_data_dir, macAddr });
					SystemClock.sleep(3000);
				} catch (IOException e) {
					e.printStackTrace();
				}
				dbg("after");
			} else {
				dbg("httpd started and die");
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("連線授權失敗，請檢查網路是否有連線 20131016 14:02")
				.setCancelable(false)
				.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						System.exit(1);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				return false;
			}
		}
		if (path_insert.indexOf("ERROR:") >= 0) {
			dbg("Error found");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("錯誤：" + path_insert)
			.setCancelable(false)
			.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					System.exit(1);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return false;
		}
		dbg("path_insert " + path_insert);
		return true;
	}
	
	private static String path_insert;
	
    public String get_uri(String path) {
    	path = path.replace('\\', '/');
    	if (!path.substring(0, 1).equals("/")) {
    		path = "/" + path;
    	}
    	return base_url + path_insert + URLEncoder.encode(path);
    }

	public String get_path_content_text(String path) {
		return get_url_content_string(get_uri(path));
	}
	
	public InputStream get_path_content_inputstream(String path) {
		String urlstr = get_uri(path);
		try {
			dbg("getStream " + urlstr);
			URL url = new URL(urlstr);
			dbg("url " + url);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(1000);
			Object content = urlConnection.getContent();
			return (InputStream) content;
		} catch (Exception ex) {
			dbg("get_url_content catch error %s" + ex.toString());
			return null;
		}
	}
}
