package com.tellara.lcdecrypt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CopyFiles {
	Context context;
	long ref_date;
	boolean is_x86;
	
	private static void dbg(String s) {
	}
	
	CopyFiles(Context incontext) {
		context = incontext;
		is_x86 = isX86();
		dbg("is_x86 " + is_x86);
		
		PackageManager pm = context.getPackageManager();
    	PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			dbg("getPackageInfo failed");
			e.printStackTrace();
			return ;
		}
    	ref_date = packageInfo.lastUpdateTime;
    	dbg("ref_date " + ref_date);
	}
	 
	public boolean isX86() {
		String arch = System.getProperty("os.arch");
		dbg("cpu arch " + arch);
		if (arch != null && arch.indexOf("86") >= 0) {
			return true;
		}
	    try{
	        // fall back to scanning /proc/cpuinfo
	        FileInputStream fstream = new FileInputStream("/proc/cpuinfo");
            DataInputStream in=new DataInputStream(fstream);
            BufferedReader br=new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine=br.readLine())!=null)
            {
                if (strLine.contains("placeholder"))
                {
                    br.close();
                    dbg("is x86");
                    return true;
                }
            }
            in.close();
	    } catch(Exception ex){
	        dbg("Error: " + ex.getMessage());
	    }
        return false;
	}
	
	int FLAG_EXE = 1;
	public String lcmedia_exe() {
		return is_x86 ? "lcmediad_x86" : "lcmediad";
	}
	
	private void resource_to_file(int id, File out_file) {
        Resources res = context.getResources();
        InputStream inst = res.openRawResource(id);
        FileOutputStream fos = null;

        try {
            byte[] buf = new byte[1024];

            out_file.delete();
            fos = new FileOutputStream(out_file);

            int n;
            while ((n = inst.read(buf, 0, 1024)) > 0) {
                fos.write(buf, 0, n);
            }

            fos.close();
            if (ref_date != 0) {
            	out_file.setLastModified(ref_date);
            }
        } catch (IOException e) {
            dbg("copy failed " + out_file.getPath());
            e.printStackTrace();
            out_file.delete();
        } finally {
            closeQuietly(fos);
            closeQuietly(inst);
        }
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}
	
	long get_resource_size(int id) {
        Resources res = context.getResources();
        InputStream ins = res.openRawResource(id);
        int sz = -1;
        try {
			sz = ins.available();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(ins);
		}
        return sz;
	}

	private void copy_file_if_necessay(String filename, int id, int flags) {
		File file;
		String fullpath;
		file = new File(fullpath = context.getFileStreamPath(filename).getPath());
		// copy again when missing, size differs or not stamped with the package update time
		if (file.exists() && file.length() == get_resource_size(id) && Math.abs(file.lastModified() - ref_date) < 1000) {
		} else {
			resource_to_file(id, file);
			dbg("file copied " + filename);
			try {
				Runtime.getRuntime().exec("/system/bin/chmod 700 " + fullpath);
			} catch (IOException e) {
				dbg("chmod failed" + fullpath);
				e.printStackTrace();
			}
		}
	}

	public void copy_files(int exeid, int exeid_x86) {
		dbg("!! copy_files");
		copy_file_if_necessay(lcmedia_exe(), is_x86 ? exeid_x86 : exeid, FLAG_EXE);
	}
}
