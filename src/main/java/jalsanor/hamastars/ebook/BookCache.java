/*
 * Builds and caches the cover bitmaps shown for books, keyed by each book's folder path in
 * fastMap. The constructor sets two target sizes from the platform and screen density: a portrait
 * size (bookWidth x bookHeight) and a landscape size (bookWidth2 x bookHeight2). The image's
 * orientation decides which size is used. getImage and throwImage resolve a cover in this order: a
 * downloaded cover in the SD-card imagecache for books in the "AssignRead" category (getImage
 * only), then the cached entry, then LoadGraph on the book's icon image, then LoadTitlePage on the
 * book's TitlePage.dat. LoadTitlePage first calls checkCoverFile so that a placeholder cover
 * exists on disk. The update methods only replace entries whose key is already in fastMap.
 */
package jalsanor.hamastars.ebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.CipherInputStream;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherInit;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.DownloadingBook;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class BookCache
{
    /**
     * Used as the log tag and as a prefix inside log messages, including those written by
     * BookXmlData.
     */
    static String           DEV           = "BookCache";

    /**
     * Portrait cover size. The constructor always overwrites these defaults, as it does for every
     * size field.
     */
    public int              bookWidth     = 100;
    public int              bookHeight    = 141;

    /**
     * Landscape cover size, used when a source image is wider than it is tall.
     */
    public int              bookWidth2    = 182;
    public int              bookHeight2   = 138;

    /**
     * Not read in this class. It is scaled by the same rate as the covers and forced to 0 for
     * meetingVersion 1.1 and 1.2.
     */
    public int              imageGap      = 25;

    /**
     * Maps a book folder path to its scaled cover. A null value can be stored, so containsKey is
     * true for it while get still returns null.
     */
    public Map<String, Bitmap> fastMap;

    public BookCache()
    {
        fastMap = new HashMap<String, Bitmap>();

        if(Config.isMarqueeEnable == true)
        {
            double rate = 1.0;
            if(Config.platForm == GlobalSetting.PlatForm.Phone)
                rate = 1.4;

            bookWidth = (int)(rate*121);
            bookHeight = (int)(rate*166);

            imageGap = (int)(rate*35);

            Log.d(DEV, "bookWidth="+bookWidth+"  bookHeight="+bookHeight);
        }

        // Phones get rate 1.8. Other platforms get 2.0 at 320 dpi or more, 1.5 at 240 to 319, and
        // 1.0 below that. For example, a tablet at 240 dpi gives 181x249 portrait, 273x207
        // landscape and a gap of 52, because each product is truncated by the int cast.
        double rate = 1.0;
        if(Config.platForm == GlobalSetting.PlatForm.Phone)
        {
            rate = 1.8;
        }
        else
        {
            if(Config.device_screenLayoutDpi >= 320)
            {
                rate = 2.0;
            }
            else if(Config.device_screenLayoutDpi >= 240)
            {
                rate = 1.5;
            }
        }
        bookWidth  = (int)(rate*121);
        bookHeight = (int)(rate*166);

        bookWidth2  = (int)(rate*182);
        bookHeight2 = (int)(rate*138);

        imageGap   = (int)(rate*35);

        // Phones use fixed cover sizes per density
        if(Config.platForm == GlobalSetting.PlatForm.Phone)
        {
            // Only the portrait size is fixed here, and the test reads device_screenLayoutDpiType
            // rather than device_screenLayoutDpi. The landscape size and the gap keep the 1.8 rate
            // (327x248, gap 63). A phone below 240 keeps 217x298 from the rate.
            if(Config.device_screenLayoutDpiType >= 480) {
                bookWidth  = 242;
                bookHeight = 332;
            }
            else if(Config.device_screenLayoutDpiType >= 320) {
                bookWidth  = 181;
                bookHeight = 249;
            }
            else if(Config.device_screenLayoutDpiType >= 240) {
                bookWidth  = 121;
                bookHeight = 166;
            }
        }
        // This runs after all other sizing, so the zero gap wins on every platform.
        if(Config.meetingVersion.equals("1.1") || Config.meetingVersion.equals("1.2"))
        {
            imageGap = 0;
        }
    }

    /**
     * Returns the scaled cover for one book, or null. A cover found in imagecache is returned
     * without being stored in fastMap, so it is re-read from the SD card on each call.
     */
    public Bitmap getImage(BookXmlData xmlData)
    {
        Bitmap result = null;

        ArrayList<SellingBookData> sellingBookList = null;
        SellingBookData selectedBook = null;
        boolean isDownloadingBook = false;
        // In edit mode the category lookup is skipped, and every book goes straight to fastMap and
        // the disk loaders.
        if(!GlobalSetting.isEditBook)
        {
            // A missing "AssignRead" category leaves sellingBookList null, so no book is treated
            // as a listed download.
            SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryType(GlobalSetting.dataOpenHelper, "AssignRead");
            if(categoryData != null)
            {
                sellingBookList = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper, categoryData.getCategoryID());
            }
        }

        if(sellingBookList != null)
        {
            // This is the last path segment, for example "abc" from ".../books/abc". It is the
            // whole path when no separator is present, since lastIndexOf then returns -1.
            String fileName = xmlData.FilePath.substring(xmlData.FilePath.lastIndexOf(File.separator)+1);

            for (int i = 0 ; i < sellingBookList.size() ; i++)
            {
                SellingBookData sellingBookData = sellingBookList.get(i);

                // Matching is by the file name, with or without the listed file's extension, and
                // the first listed book with that name wins.
                if(ImportingBookOperation.isFileOfBook(sellingBookData.getFilePath(), fileName))
                {
                    selectedBook = sellingBookData;
                    isDownloadingBook = true;
                    break;
                }
            }
        }

        // isDownloadingBook is set only together with selectedBook, so selectedBook is non-null
        // here.
        if(isDownloadingBook)
        {
            // Cover is cached under imagecache, named after the URL path with '/' replaced by '-'
            String imageStr = selectedBook.getCover();
            imageStr = imageStr.replace("http://", "");
            imageStr = imageStr.substring(imageStr.indexOf('/')+1);
            imageStr = imageStr.replace('/', '-');

            Bitmap bitmap = BitmapOperation.getBitMap(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator+"imagecache" + File.separator + imageStr);
            if(bitmap != null)
            {
                // Images wider than tall take the landscape size. Square and taller images take
                // the portrait size.
                if(bitmap.getWidth() > bitmap.getHeight())
                    bitmap = BitmapOperation.createScaledBitmap(bitmap, bookWidth2, bookHeight2, true);
                else
                    bitmap = BitmapOperation.createScaledBitmap(bitmap, bookWidth, bookHeight, true);
            }
            // When the imagecache file cannot be read, result is null and the generic loaders
            // below take over. Their result is then cached.
            result = bitmap;
        }
        else
        {
            result = fastMap.get(xmlData.FilePath);
        }

        if(result == null)
        {
            // A non-empty ImageIconPath makes LoadGraph read that image, which is always forced to
            // the portrait size. Otherwise LoadTitlePage reads the folder's TitlePage.dat, which
            // can still return the landscape size for a wide image.
            if(xmlData.ImageIconPath != null && xmlData.ImageIconPath.length() != 0)
                result = LoadGraph(xmlData.ImageIconPath, bookWidth, bookHeight);
            else
                result = LoadTitlePage(xmlData.FilePath, bookWidth, bookHeight);

            // A null result is stored as well. The key then counts as present for the update
            // methods, but the next getImage call tries loading again.
            fastMap.put(xmlData.FilePath, result);
        }
        return result;
    }

    /**
     * Preloads the fastMap entry for a book without the "AssignRead" lookup and returns nothing.
     * An entry already holding a bitmap is left as it is, while a key mapped to null is loaded
     * again.
     */
    public void throwImage(BookXmlData xmlData)
    {
        Log.d(DEV, DEV+".throwImage path = "+xmlData.FilePath);
        Bitmap result;

        result = fastMap.get(xmlData.FilePath);
        if(result == null)
        {
            if(xmlData.ImageIconPath != null && xmlData.ImageIconPath.length() != 0)
                result = LoadGraph(xmlData.ImageIconPath, bookWidth, bookHeight);
            else
                result = LoadTitlePage(xmlData.FilePath, bookWidth, bookHeight);

            fastMap.put(xmlData.FilePath, result);
        }
    }

    /**
     * After clearing, every later getImage or throwImage call decodes its cover from disk again.
     */
    public void Clear()
    {
        fastMap.clear();
    }

    /**
     * Fetches a cover uploaded next to the book's download URL and makes it the book's cover, but
     * only for books already in fastMap.
     */
    public void updateTitleImageByUrl(FliperBookCase.ImgObjPackage imgObj)
    {
        if(fastMap == null)
            return;

        Bitmap result = null;
        if(fastMap.containsKey(imgObj.data.FilePath))
        {
            String downloadingPath = imgObj.downloadingPath;
            if(downloadingPath.contains("?"))
            {
                downloadingPath = imgObj.downloadingPath.substring(0, imgObj.downloadingPath.indexOf("?"));
            }
            String downloadingImagePath = downloadingPath.substring(0, downloadingPath.lastIndexOf(File.separator)+1)+"UploadImage/uploadimage.jpg";
            result = BitmapOperation.getUrlBitMap(downloadingImagePath);

            // When the remote image cannot be read, the cover is reloaded from the local
            // TitlePage.dat instead.
            if(result == null)
            {
                updateTitleImage(imgObj.data);
            }
            else
            {
                // The tie rule differs from getImage: here only strictly taller images take the
                // portrait size, so a square image gets the landscape size.
                if(result.getWidth() < result.getHeight())
                {
                    result = BitmapOperation.createScaledBitmap(result, bookWidth, bookHeight, true);
                }
                else
                {
                    result = BitmapOperation.createScaledBitmap(result, bookWidth2, bookHeight2, true);
                }
                // The scaled image is written as the book's TitlePage.dat, so later LoadTitlePage
                // calls read this cover. checkCoverFile never overwrites a file that already
                // exists.
                BitmapOperation.saveBitmapToFile(result, imgObj.data.FilePath+File.separator+Config.ResourceDirectoryPath+File.separator, "TitlePage.dat");
                fastMap.put(imgObj.data.FilePath, result);
            }
        }
    }

    /**
     * Reloads the cover from TitlePage.dat for a book already in fastMap, ignoring ImageIconPath
     * even if one is set. Books with no key are left uncached.
     */
    public void updateTitleImage(BookXmlData xmlData)
    {
        if(fastMap == null)
            return;

        Bitmap result = null;
        if(fastMap.containsKey(xmlData.FilePath))
        {
            Log.e(DEV, "update Title Image :"+xmlData.FilePath);
            result = LoadTitlePage(xmlData.FilePath, bookWidth, bookHeight);
            fastMap.put(xmlData.FilePath, result);
        }
    }

    // Writes a placeholder cover by file type unless the book is still downloading
    private void checkCoverFile(String coverFolderPath)
    {
        File resourceFolder = new File(coverFolderPath+File.separator+Config.ResourceDirectoryPath);
        File coverFile = new File(coverFolderPath+File.separator+Config.ResourceDirectoryPath+ File.separator + "TitlePage.dat");
        boolean isDownloading = false;

        Log.d(DEV, DEV+".checkCoverFile start, path = "+coverFolderPath);
        Log.d(DEV, DEV+".checkCoverFile start, Resource path = "+resourceFolder.getAbsolutePath());

        if(DownloadQueue.downloadURLQueue != null)
        {
            // Character 47 is '/', so this takes the folder's last segment. A queued book whose
            // file name matches it, ignoring case, counts as still downloading.
            String filename_folder = coverFolderPath.substring(coverFolderPath.lastIndexOf(47)+1);
            for (DownloadingBook book : DownloadQueue.downloadURLQueue)
            {
                if (book.getBookFileName().equalsIgnoreCase(filename_folder))
                {
                    isDownloading = true;
                    break;
                }
            }
        }

        if(!isDownloading)
        {
            if(!resourceFolder.exists())
            {
                resourceFolder.mkdirs();
            }

            Bitmap bookCover = null;
            File[] fileList = new File(coverFolderPath).listFiles();
            // The first regular file with a known extension picks the placeholder. listFiles gives
            // no guaranteed order, and the tests are case-sensitive, so "A.PDF" matches nothing.
            for(File file : fileList)
            {
                if(!file.isDirectory())
                {
                    Log.d(DEV, DEV+".checkCoverFile AbsolutePath = "+file.getAbsolutePath());
                    if (file.getAbsolutePath().endsWith(".pdf"))
                    {
                        bookCover = LoadAssetsImage.loadBitmap("titlepage_pdf.png");
                        break;
                    }
                    else if (file.getAbsolutePath().endsWith(".doc") || file.getAbsolutePath().endsWith(".docx"))
                    {
                        bookCover = LoadAssetsImage.loadBitmap("titlepage_word.png");
                        break;
                    }
                    else if (file.getAbsolutePath().endsWith(".xls") || file.getAbsolutePath().endsWith(".xlsx"))
                    {
                        bookCover = LoadAssetsImage.loadBitmap("titlepage_xls.png");
                        break;
                    }
                    else if (file.getAbsolutePath().endsWith(".ppt") || file.getAbsolutePath().endsWith(".pptx"))
                    {
                        bookCover = LoadAssetsImage.loadBitmap("titlepage_ppt.png");
                        break;
                    }
                    else if (file.getAbsolutePath().endsWith(".mp4")
                            || file.getAbsolutePath().endsWith(".mpg")
                            || file.getAbsolutePath().endsWith(".wmv"))
                    {
                        bookCover = LoadAssetsImage.loadBitmap("titlepage_video.png");
                        break;
                    }
                }
            }

            // The waiting placeholder is written only when no TitlePage.dat exists. A type
            // placeholder found above is likewise written only when no cover file exists.
            if(!coverFile.exists() && bookCover == null)
            {
                bookCover = LoadAssetsImage.loadBitmap("titlepage_waiting.png");
            }

            // The placeholder is compressed as JPEG at quality 100 into TitlePage.dat, whatever
            // the format of the asset it came from.
            if(bookCover != null && !coverFile.exists())
            {
                FileOutputStream fileStream = null;
                try
                {
                    fileStream = new FileOutputStream(coverFile);
                    bookCover.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);
                    fileStream.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    Log.d(DEV, DEV+".checkCoverFile save cover error "+e.getMessage());
                }
                finally
                {
                    try
                    {
                        fileStream.close();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                Log.d(DEV, DEV+".checkCoverFile cover = null");
            }
        }
        else
        {
            Log.d(DEV, DEV+".checkCoverFile "+coverFolderPath+" downloading");
        }
    }

    /**
     * Returns a new stream positioned at the start of the cover image. It is needed because a
     * bounds decode or a failed decode attempt has already consumed the previous stream.
     */
    private InputStream reopenTitlePage(File Image, String realpath) throws IOException
    {
        if(Config.isTellaraCipher)
            return Config.lcde.get_path_content_inputstream(realpath);
        return new BufferedInputStream(new FileInputStream(Image));
    }

    /**
     * Decodes the folder's TitlePage.dat in two passes, first reading only its size and then
     * reading its pixels with a sample size. It then scales the result: wide images go to the
     * landscape size, all others to sendWidth x sendHeight. It returns null on an IOException or a
     * failed decode.
     */
    public Bitmap LoadTitlePage(String folderPath, final int sendWidth, final int sendHeight)
    {
        Bitmap result = null;

        // checkCoverFile runs first so that TitlePage.dat exists before it is opened below. While
        // the book is queued for download nothing is
        // written, and opening a missing file ends in an IOException and a null result.
        checkCoverFile(folderPath);

        File Image = new File(folderPath + File.separator + Config.ResourceDirectoryPath+ File.separator + "TitlePage.dat");

        try
        {
            InputStream buf;
            String realpath = null;
            if(Config.isTellaraCipher)
            {
                // With the Tellara cipher, the content path is the part after "mycp-data/" up to
                // ".dat", followed by ".jpg". For example, ".../mycp-data/x/R/TitlePage.dat" gives
                // "x/R/TitlePage.jpg".
                realpath =  Image.getAbsolutePath().substring(Image.getAbsolutePath().indexOf("mycp-data/")+"mycp-data/".length(), Image.getAbsolutePath().indexOf(".dat"));
                realpath+=".jpg";
                buf = Config.lcde.get_path_content_inputstream(realpath);
            }
            else
            {
                buf = new BufferedInputStream(new FileInputStream(Image));
            }
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;

            // Bounds-only decode, yields no bitmap
            Bitmap bmp = BitmapFactory.decodeStream(buf, null, op);
            // The bounds pass consumed the stream and left bmp null. That null is why each later
            // "bmp == null" fallback runs straight away when cipherEnable is off.
            buf.close();
            buf = reopenTitlePage(Image, realpath);
            Log.d(DEV, "outHeight "+op.outWidth+", "+op.outHeight+" send value:"+sendWidth+" , "+sendHeight+" dif book2:"+bookWidth2+" , "+bookHeight2);

            // When enabled, wide images take their sample size from the landscape size and other
            // images from the requested size. When disabled, the requested size is always used.
            if(Config.scaledTitlePageEnable)
            {
                Log.i(DEV, "圖片縮放橫式直式 ");

                if(op.outWidth > op.outHeight)
                {
                    if(op.outHeight > bookHeight2 && op.outWidth > bookWidth2)
                    {
                        // Sampling happens only when both sides exceed the target, so be is at
                        // least 1. For example, an 800x600 image against 273x207 gives be_h 2 and
                        // be_w 2, so be is 2.
                        int be_h = (int)(op.outHeight / (double)(bookHeight2));
                        int be_w = (int)(op.outWidth / (double)(bookWidth2));
                        int be = Math.min(be_h, be_w);
                        // Turning bounds-only off is what makes the next decode return pixels. The
                        // branches without sampling pass no options and decode at full size.
                        op.inJustDecodeBounds = false;
                        op.inSampleSize = be;

                        // The first attempt decrypts through a CipherInputStream. If it yields no
                        // bitmap, the stream is reopened and the file is decoded as a plain image.
                        if(Config.cipherEnable)
                            bmp = BitmapFactory.decodeStream(new CipherInputStream(buf, CipherInit.getDeCipher()), null, op);
                        if(bmp == null)
                        {
                            if(Config.cipherEnable)
                            {
                                buf.close();
                                buf = reopenTitlePage(Image, realpath);
                            }
                            bmp = BitmapFactory.decodeStream(buf, null, op);
                        }
                    }
                    else
                    {
                        if(Config.cipherEnable)
                            bmp = BitmapFactory.decodeStream(new CipherInputStream(buf, CipherInit.getDeCipher()));
                        if(bmp == null)
                        {
                            if(Config.cipherEnable)
                            {
                                buf.close();
                                buf = reopenTitlePage(Image, realpath);
                            }
                            bmp = BitmapFactory.decodeStream(buf);
                        }
                    }
                }
                else
                {
                    if(op.outHeight > sendHeight && op.outWidth > sendWidth)
                    {
                        int be_h = (int)(op.outHeight / (double)(sendHeight));
                        int be_w = (int)(op.outWidth / (double)(sendWidth));
                        int be = Math.min(be_h, be_w);
                        op.inJustDecodeBounds = false;
                        op.inSampleSize = be;

                        if(Config.cipherEnable)
                            bmp = BitmapFactory.decodeStream(new CipherInputStream(buf, CipherInit.getDeCipher()), null, op);
                        if(bmp == null)
                        {
                            if(Config.cipherEnable)
                            {
                                buf.close();
                                buf = reopenTitlePage(Image, realpath);
                            }
                            bmp = BitmapFactory.decodeStream(buf, null, op);
                        }
                    }
                    else
                    {
                        if(Config.cipherEnable)
                            bmp = BitmapFactory.decodeStream(new CipherInputStream(buf, CipherInit.getDeCipher()));
                        if(bmp == null)
                        {
                            if(Config.cipherEnable)
                            {
                                buf.close();
                                buf = reopenTitlePage(Image, realpath);
                            }
                            bmp = BitmapFactory.decodeStream(buf);
                        }
                    }
                }
            }
            else
            {
                // In this branch the cipher attempt passes no options, so it decodes at full size.
                // The stream is then always reopened before the plain decode, even when no cipher
                // attempt used it.
                if(op.outHeight > sendHeight && op.outWidth > sendWidth)
                {
                    int be_h = (int)(op.outHeight / (double)(sendHeight));
                    int be_w = (int)(op.outWidth / (double)(sendWidth));
                    int be = Math.min(be_h, be_w);
                    op.inJustDecodeBounds = false;
                    op.inSampleSize = be;

                    if(Config.cipherEnable)
                    {
                        bmp = BitmapFactory.decodeStream(new CipherInputStream(buf, CipherInit.getDeCipher()));
                        buf.close();
                    }

                    if(bmp == null)
                    {
                        buf.close();
                        buf = reopenTitlePage(Image, realpath);
                        bmp = BitmapFactory.decodeStream(buf, null, op);
                    }
                }
                else
                {
                    if(Config.cipherEnable)
                    {
                        bmp = BitmapFactory.decodeStream(new CipherInputStream(buf, CipherInit.getDeCipher()));
                        buf.close();
                    }

                    if(bmp == null)
                    {
                        buf.close();
                        buf = reopenTitlePage(Image, realpath);
                        bmp = BitmapFactory.decodeStream(buf);
                    }
                }
            }
            buf.close();

            result = bmp;

        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        if(result == null)
        {
            Log.d(DEV, "bitmap is null");
            result = null;
        }
        else
        {

            Log.d(DEV, "圖片原始size "+result.getWidth()+", "+result.getHeight());
            Log.d(DEV, "翻轉目標size "+sendWidth+", "+sendHeight);
            // The final size ignores the aspect ratio. For example, a sampled 400x300 image
            // becomes exactly bookWidth2 x bookHeight2, such as 273x207 on a 240 dpi tablet, with
            // filtering off.
            if(result.getWidth() > result.getHeight())
            {
                result = Bitmap.createScaledBitmap(result, bookWidth2, bookHeight2, false);
            }
            else
            {
                result = Bitmap.createScaledBitmap(result, sendWidth, sendHeight, false);
            }
            Log.d(DEV, "轉換後size "+result.getWidth()+", "+result.getHeight());
        }

        return result;
    }

    /**
     * Loads any image file and scales it to exactly sendWidth x sendHeight with filtering, in both
     * orientations. It uses the same bounds-then-decode passes as LoadTitlePage but has no
     * cipherEnable attempt.
     */
    public static Bitmap LoadGraph(String path, final int sendWidth, final int sendHeight)
    {
        Bitmap result = null;

        File Image=new File(path);

        try {
            BufferedInputStream buf = null;
            String realpath="";
            // The content path is derived exactly as in LoadTitlePage.
            if(Config .isTellaraCipher){
                realpath =  Image.getAbsolutePath().substring(Image.getAbsolutePath().indexOf("mycp-data/")+"mycp-data/".length(), Image.getAbsolutePath().indexOf(".dat"));
                realpath+=".jpg";
                buf = (BufferedInputStream) Config.lcde.get_path_content_inputstream(realpath);
            }else {
                buf = new BufferedInputStream(new FileInputStream(Image));
            }

            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;

            Bitmap bmp = BitmapFactory.decodeStream(buf, null, op);
            buf.close();

            // The stream is reopened because the bounds decode consumed it.
            if(Config .isTellaraCipher){
                buf = (BufferedInputStream) Config.lcde.get_path_content_inputstream(realpath);
            }else {
                buf = new BufferedInputStream(new FileInputStream(Image));
            }

            if(op.outHeight > sendHeight && op.outWidth > sendWidth)
            {
                // For example, a 1000x1400 image against 181x249 gives be_h 5 and be_w 5, so the
                // decode uses a sample size of 5.
                int be_h = (int)(op.outHeight / (double)(sendHeight));
                int be_w = (int)(op.outWidth / (double)(sendWidth));
                int be = Math.min(be_h, be_w);
                op.inJustDecodeBounds = false;
                op.inSampleSize = be;

                bmp = BitmapFactory.decodeStream(buf, null, op );
            }
            else
            {
                bmp = BitmapFactory.decodeStream(buf);
            }
            buf.close();
            result = bmp;

        } catch (IOException e) {
            e.printStackTrace();
        }

        if(result != null)
        {
            Log.d(DEV, "LoadGraph 圖片原始size "+result.getWidth()+", "+result.getHeight());
            result = Bitmap.createScaledBitmap(result, sendWidth, sendHeight, true);
            Log.d(DEV, "LoadGraph 轉換後size "+result.getWidth()+", "+result.getHeight());
        }
        return result;
    }

    /**
     * Holds one book's metadata. FilePath is the book folder, used as the fastMap key and as the
     * root for TitlePage.dat, and its last segment is matched against listed books and the
     * download queue.
     */
    public static class BookXmlData
    {
        void BookCache()
        {
            IsBookMark = true;
        }

        public String FilePath = "";
        public String BookName = "";
        public String Author = "";
        public String Outline = "";
        public String RoomName = "";
        public String CategoryName = "";
        public String AttachName = "";
        public String Introduction = "";
        /**
         * When non-empty, the cover comes from this image through LoadGraph instead of
         * TitlePage.dat.
         */
        public String ImageIconPath = "";
        public String Date = "0";
        public String Cover = "";
        public boolean IsBookMark;
        public int Position = 0;
        public String ParentBookCase = "";

        public boolean isDownloading = false;

        /**
         * Logs the text fields through DebugMessage under the tag "BookCache.BookXmlData".
         * IsBookMark, Position, ParentBookCase and isDownloading are not logged.
         */
        public void showBookDetailsByLog()
        {
            String TAG = DEV+".BookXmlData";
            String functionName = "showBookDetailsByLog";
            DebugMessage.functionLog(TAG, functionName);
            DebugMessage.informationLog(TAG, functionName, "FilePath: "+this.FilePath);
            DebugMessage.informationLog(TAG, functionName, "BookName: "+this.BookName);
            DebugMessage.informationLog(TAG, functionName, "Author: "+this.Author);
            DebugMessage.informationLog(TAG, functionName, "Outline: "+this.Outline);
            DebugMessage.informationLog(TAG, functionName, "RoomName: "+this.RoomName);
            DebugMessage.informationLog(TAG, functionName, "CategoryName: "+this.CategoryName);
            DebugMessage.informationLog(TAG, functionName, "AttachName: "+this.AttachName);
            DebugMessage.informationLog(TAG, functionName, "Introduction: "+this.Introduction);
            DebugMessage.informationLog(TAG, functionName, "ImageIconPath: "+this.ImageIconPath);
            DebugMessage.informationLog(TAG, functionName, "Date: "+this.Date);
            DebugMessage.informationLog(TAG, functionName, "Cover: "+this.Cover);
        }
    }
}
