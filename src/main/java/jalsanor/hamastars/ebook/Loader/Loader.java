/*
 * Wraps ImageLoader and XmlReader and maps resource names to the names they read. For images,
 * ".dat" replaces the extension unless the cipher flag is set, or resources form a single book
 * without expansion files. LoadXML decides on resourceIsSingleBook alone. LoadMedia and
 * getFilePath build full paths under the target and resource directories.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;

import org.w3c.dom.Document;

public class Loader {
	String DEV = "Loader";
	private ImageLoader imageLoader;
	private XmlReader xmlReader;
	
	public Loader(Context context){
		imageLoader = new ImageLoader(context);
		xmlReader = new XmlReader(context);
	}
	
	public Bitmap LoadTitlePage(String path){
		return imageLoader.LoadTitlePage(path);
	}
	
	public Bitmap LoadImage(String name){
		Bitmap bitmap;
		if(Config.isTellaraCipher){
			bitmap = imageLoader.LoadImage(name);
		}else{
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
				bitmap = imageLoader.LoadImage(name);
			}else{
				// Replaces only the last extension: "page1.jpg" becomes "page1.dat". A name
				// without a dot makes lastIndexOf return -1, and substring then throws
				// StringIndexOutOfBoundsException.
				name = name.substring(0,name.lastIndexOf('.')) + ".dat";
				bitmap = imageLoader.LoadImage(name);
			}
		}
		return bitmap;
	}
	/**
	 * Applies the same name mapping as LoadImage; the empty branches leave the name unchanged.
	 */
	public int[] getImageSize(String name){
		if(Config.isTellaraCipher){
		}else{
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
			}else{
				name = name.substring(0,name.lastIndexOf('.')) + ".dat";
			}
		}
		return imageLoader.getBitmapSize(name);
	}
	
	/**
	 * Every branch makes the same call, so the name is passed unchanged whatever the flags are.
	 */
	public Bitmap LoadImageExtendsionNameNoEncode(String name){
		return Config.isTellaraCipher ? imageLoader.LoadImage(name) : (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) ? imageLoader.LoadImage(name) : imageLoader.LoadImage(name);
	}
	
	public Bitmap LoadImage(String name , int Width , int Height){
		Bitmap bitmap;
		if(Config.isTellaraCipher){
			bitmap = imageLoader.LoadImage(name , Width , Height);
		}else{
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
				bitmap = imageLoader.LoadImage(name , Width , Height);
			}else{
				name = name.substring(0,name.lastIndexOf('.')) + ".dat";
				bitmap = imageLoader.LoadImage(name , Width , Height);	
			}
		}
		return bitmap;
	}
	
	public Bitmap loadImageScaleByHeight(String name , int height){
		Bitmap bitmap;
		if(Config.isTellaraCipher){
			bitmap = imageLoader.LoadImageScaleByHeight(name , height);
		}else{
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
				bitmap = imageLoader.LoadImageScaleByHeight(name , height);
			}else{
				name = name.substring(0,name.lastIndexOf('.')) + ".dat";
				bitmap = imageLoader.LoadImageScaleByHeight(name , height);	
			}
		}
		return bitmap;
	}
	
	public Bitmap loadImageScaleByWidth(String name , int width){
		Bitmap bitmap;
		if(Config.isTellaraCipher){
			bitmap = imageLoader.LoadImageScaleByWidth(name , width);
		}else{
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
				bitmap = imageLoader.LoadImageScaleByWidth(name, width);
			}else{
				name = name.substring(0,name.lastIndexOf('.')) + ".dat";
				bitmap = imageLoader.LoadImageScaleByWidth(name, width);	
			}
		}
		return bitmap;
	}
	
	/**
	 * Unlike the image methods, this ignores apkExpansionFilesEnable: a single book reads the name
	 * as given even with expansion files enabled.
	 */
	public Document LoadXML(String name){
		Document document;
		if(Config.isTellaraCipher){
			document = xmlReader.parseXMLDom(name);
		}else{
			
			if(Config.resourceIsSingleBook){
				document = xmlReader.parseXMLDom(name);
			}else{
				name = name.substring(0 , name.lastIndexOf('.')) + ".dat";
				document = xmlReader.parseXMLDom(name);
			}
		}
		return document;
	}
	
	public Document LoadXML(File fp){
		return xmlReader.parseXMLDom(fp);
	}
	
	/**
	 * In single-book mode without expansion files, returns the plain path. Otherwise it prefers
	 * the ".dat" file if it exists and falls back to the original extension. For "clip.mp4" it
	 * checks .../clip.dat and otherwise returns .../clip.mp4. The cipher flag plays no part here.
	 */
	public String LoadMedia(String name){
		String mediaPath;
		if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
			mediaPath = Config.getTargetDirectoryPath() + java.io.File.separator + Config.ResourceDirectoryPath + java.io.File.separator + name;
		} else {
			String oldextension = name.substring(name.lastIndexOf(".") + 1, name.length());
			name = name.substring(0, name.lastIndexOf('.')) + ".dat";
			//check file exist
			Log.d(DEV, "LoadMedia check file " + Config.getTargetDirectoryPath() + java.io.File.separator + Config.ResourceDirectoryPath + java.io.File.separator + name);
			if(new File(Config.getTargetDirectoryPath() + java.io.File.separator + Config.ResourceDirectoryPath + java.io.File.separator + name).exists()){
				Log.d(DEV, "LoadMedia return 1 " + Config.getTargetDirectoryPath() + java.io.File.separator + Config.ResourceDirectoryPath + java.io.File.separator + name);
				mediaPath = Config.getTargetDirectoryPath() + java.io.File.separator + Config.ResourceDirectoryPath + java.io.File.separator + name;
			}else{
				// Undoes the ".dat" swap: for "a.b.mp4", name is "a.b.dat" here and becomes
				// "a.b.mp4" again.
				name = name.substring(0, name.lastIndexOf('.')) + "." + oldextension;
				Log.d(DEV, "LoadMedia return 2 " + Config.getTargetDirectoryPath() + java.io.File.separator + Config.ResourceDirectoryPath + java.io.File.separator + name);
				mediaPath = Config.getTargetDirectoryPath() + java.io.File.separator + Config.ResourceDirectoryPath + java.io.File.separator + name;
			}
			
		}
		return mediaPath;
	}
	
	/**
	 * In single-book mode without expansion files, returns the bare name, not a full path.
	 * Otherwise it returns a full path, with ".dat" unless the cipher flag is set.
	 */
	public String getFilePath(String name){
		String filePath;
		if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
			filePath= name;
		}else{
			if(Config.isTellaraCipher){
				filePath= Config.getTargetDirectoryPath() + java.io.File.separator + Config.ResourceDirectoryPath + java.io.File.separator + name;
			}else{
				name = name.substring(0 , name.lastIndexOf('.')) + ".dat";
				filePath= Config.getTargetDirectoryPath() + java.io.File.separator + Config.ResourceDirectoryPath + java.io.File.separator + name;
			}
		}
		return filePath;
	}
	
		
}
