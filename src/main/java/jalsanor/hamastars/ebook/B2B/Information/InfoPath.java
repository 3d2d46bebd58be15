/*
 * Builds the app's storage paths from Config values into static fields and creates the base, image
 * cache, download and imported-file folders when missing, so other code can read those paths once
 * an instance has been constructed.
 */
package jalsanor.hamastars.ebook.B2B.Information;

import android.util.Log;

import java.io.File;

import jalsanor.hamastars.ebook.Loader.Config;

public class InfoPath {
    final private String DEV = "InfoPath" ;
    /**
     * These static fields stay unset until the constructor runs, and each new instance reassigns
     * them from the current Config values.
     */
    public static String HostURL ;
    public static String BaseRoot ;
    public static String CategoryXML1;
    public static String imagecachePath ;
    public static String DownloadFolderPath;
    public static String TargetFliperBookCasePath ;
    public static String importedFileRootPath= "" ;
    public InfoPath() {

        File baseRoot = new File(Config.SDCardRoot + File.separator +Config.ModifyRootDirectoryPath) ;
        // mkdirs also creates any missing parent directories; its boolean result is ignored here.
        if (!baseRoot.exists()){baseRoot.mkdirs() ;}
        HostURL = Config.HOST_URL ;
        CategoryXML1 = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + "/leve1category.xml";
        imagecachePath = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath+ "/imagecache/" ;
        BaseRoot = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath ;
        // Unlike the other paths, the download folder comes straight from Config rather than being
        // placed under BaseRoot.
        DownloadFolderPath = Config.ZipRootDirectoryPath;
        importedFileRootPath = BaseRoot + File.separator +"ImportedFile";

        File imagecachePathF = new File(imagecachePath) ;
        if (!imagecachePathF.exists()){ imagecachePathF.mkdirs() ;}

        File DownloadFolderPathF = new File(DownloadFolderPath) ;
        if (!DownloadFolderPathF.exists()){ DownloadFolderPathF.mkdirs() ;}

        File importedFileRootPathFolder = new File(importedFileRootPath) ;
        if (!importedFileRootPathFolder.exists()){ importedFileRootPathFolder.mkdirs() ;}
        Log.d(DEV, "CategoryXML1 = " + CategoryXML1);
        Log.d(DEV, "imagecachePathF = " + imagecachePath );
        Log.d(DEV, "BaseRoot = " + BaseRoot);
        Log.d(DEV, "DownloadFolderPath = " + DownloadFolderPath);

    }

}
