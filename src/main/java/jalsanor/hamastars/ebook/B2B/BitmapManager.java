/*
 * Loads images into ImageViews through three tiers: a memory map of soft references, PNG-encoded
 * .dat files under InfoPath.imagecachePath, and downloads run on a five-thread pool. loadBitmap
 * records which URL each ImageView last asked for. It then tries memory and then disk, and
 * otherwise shows the placeholder and queues a job. The job's result comes back through a Handler
 * that sets it only if the view still wants that URL. Downloaded and disk-read bitmaps are scaled
 * to fit the requested box and stored in memory, and downloads are also written to disk. Static
 * helpers separately load and cache scaled book covers and delete cover files.
 */
package jalsanor.hamastars.ebook.B2B;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jalsanor.hamastars.ebook.B2B.Information.InfoPath;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * A single-value enum, so the placeholder, both maps and the thread pool are shared by every
 * caller through INSTANCE.
 */
public enum BitmapManager {
    INSTANCE;
    public static final String TAG = "BitmapManager";
    private final String DEV = "BitmapManager";
    /**
     * Shown while a job runs and when a job yields null; it stays null until setPlaceholder is
     * called.
     */
    private Bitmap placeholder;
    /**
     * Last URL requested per ImageView, checked when a job finishes so that a view since asked for
     * another URL is not overwritten. Weak keys let views that are no longer referenced elsewhere
     * drop out of the map.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Memory tier keyed by URL with its last segment URL-encoded. The garbage collector may clear
     * a SoftReference under memory pressure, after which get returns null and the lookup counts as
     * a miss. Pool threads write to it while callers read, so access goes through a synchronized
     * wrapper.
     */
    private final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    /**
     * At most five downloads run at once; further jobs wait in the executor's queue.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(5);

    /**
     * Empties only the memory tier; disk files and pending jobs are untouched.
     */
    public void clear() {
        cache.clear();
    }

    public void setPlaceholder(Bitmap bmp) {
        placeholder = bmp;
    }

    /**
     * Rebuilds the key form that downloadBitmap stores under: the text after the last occurrence
     * of char 47 is URL-encoded as UTF-8 and rejoined with File.separator, so a last segment "b
     * c.jpg" becomes "b+c.jpg". Returns null when there is no entry or its reference was cleared.
     */
    public Bitmap getBitmapFromCache(String url) {
        String encodeFileName = "";
        try {
            encodeFileName = URLEncoder.encode(url.substring(url.lastIndexOf(47) + 1), "utf-8");
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
        }
        // If encoding failed, or the URL ends with that char so the segment is empty, the URL is
        // used as given.
        if (encodeFileName.length() > 0) {
            url = url.substring(0, url.lastIndexOf(47)) + File.separator + encodeFileName;
        }

        SoftReference<Bitmap> ref = cache.get(url);
        if (ref != null)
            return ref.get();
        else
            return null;
    }

    /**
     * Downloads on the pool and delivers the result through a Handler tied to the calling thread's
     * Looper, so the view is only touched on that thread. Width and height bound the downloaded
     * size, and isFitXY adds a further resize to the exact box on delivery.
     */
    private void queueJob(final String url, final ImageView imageView, final int width, final int height, final Context context, final boolean isFitXY) {
        /* Create handler in UI thread. */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // If the view has since been given a different URL, the result is dropped so a
                // stale image cannot replace the newer one.
                String tag = imageViews.get(imageView);
                if (tag != null && tag.equals(url)) {
                    if (msg.obj != null) {
                        Bitmap bitmap = null;

                        // Downloaded bitmaps already fit inside the box with aspect ratio kept;
                        // with FitXY they are passed to BitmapOperation.createScaledBitmap with
                        // the exact box.
                        if (isFitXY)
                            bitmap = BitmapOperation.createScaledBitmap((Bitmap) msg.obj, width, height, true);
                        else
                            bitmap = (Bitmap) msg.obj;

                        imageView.setImageBitmap(bitmap);
                    } else {
                        // A null result means the download or disk read inside downloadBitmap
                        // produced no bitmap.
                        imageView.setImageBitmap(placeholder);
                        Log.d(DEV, "fail " + url);
                    }
                }
            }
        };

        // Message.obtain reuses a pooled message. A null bitmap is still sent, so the handler can
        // fall back to the placeholder.
        pool.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = downloadBitmap(url, width, height, context);
                Message message = Message.obtain();
                message.obj = bmp;
                Log.d(DEV, "Item downloaded: " + url);

                handler.sendMessage(message);
            }
        });
    }

    /**
     * Must run on a thread with a Looper, normally the UI thread, because queueJob creates its
     * Handler there. With isLoadFromNet the memory and disk tiers are skipped and a download is
     * always queued. Otherwise a memory or disk hit is scaled and shown synchronously, and only a
     * miss shows the placeholder and queues a job.
     */
    public void loadBitmap(final String url, final ImageView imageView, final int width, final int height, final Context context, final boolean isFitXY, boolean isLoadFromNet) {
        String encodeFileName = "";
        try {
            // Encoded last segment, used below both in the disk file name and in the memory key.
            encodeFileName = URLEncoder.encode(url.substring(url.lastIndexOf(java.io.File.separator) + 1), "utf-8");
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
        }
        // Recorded before any work so that a job queued earlier for this view sees the new URL and
        // discards its result.
        imageViews.put(imageView, url);

        if (isLoadFromNet) {
            imageView.setImageBitmap(placeholder);
            queueJob(url, imageView, width, height, context, isFitXY);
        } else {
            Bitmap bitmap = getBitmapFromCache(url);
            float scaledRatio;

            if (bitmap != null) {
                Log.d(DEV, "Item loaded from cache: " + url);

                if (isFitXY)
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                else {
                    // Fits inside the box keeping aspect ratio, so the smaller ratio wins: a
                    // 400x200 bitmap in a 100x100 box gets ratios 0.25 and 0.5, and 0.25 yields
                    // 100x50.
                    scaledRatio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scaledRatio), (int) (bitmap.getHeight() * scaledRatio), true);
                }

                imageView.setImageBitmap(bitmap);
            } else {
                // Builds the disk path by stripping HostURL, turning the directory part's "/" into
                // "-", appending the encoded name, swapping the extension for .dat and prefixing
                // the cache directory. HostURL + "a/b/c d.jpg" gives imagecachePath +
                // "a-b-c+d.dat". The URL must start with HostURL and the name must contain a "."
                // or the substring calls throw.
                String filePath = url.substring(InfoPath.HostURL.length(), url.length());
                filePath = filePath.substring(0, filePath.lastIndexOf(java.io.File.separator) + 1).replaceAll("/", "-");
                filePath += encodeFileName;
                filePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".dat";
                filePath = InfoPath.imagecachePath + filePath;
                File f = new File(filePath);

                if (f.exists()) {
                    bitmap = BitmapOperation.getBitMap(filePath);

                    if (bitmap != null) {
                        if (isFitXY)
                            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        else {
                            scaledRatio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scaledRatio), (int) (bitmap.getHeight() * scaledRatio), true);
                        }

                        // Puts the scaled disk copy into the memory tier, keyed by the URL's
                        // directory part plus the encoded name.
                        cache.put(url.substring(0, url.lastIndexOf(java.io.File.separator) + 1) + encodeFileName, new SoftReference<Bitmap>(bitmap));
                        imageView.setImageBitmap(bitmap);
                    } else {
                        // The file exists but did not decode, so it is treated as a miss and
                        // fetched again.
                        imageView.setImageBitmap(placeholder);
                        queueJob(url, imageView, width, height, context, isFitXY);
                    }
                } else {
                    imageView.setImageBitmap(placeholder);
                    queueJob(url, imageView, width, height, context, isFitXY);
                }
            }
        }
    }

    /**
     * Runs on a pool thread and normalizes the URL as getBitmapFromCache does. With a network
     * connection it always downloads. Without one it tries the disk file first and still attempts
     * a download if that file is absent. A MalformedURLException or IOException is logged and the
     * method returns null.
     */
    private Bitmap downloadBitmap(String url, int width, int height, Context context) {

        Log.i(TAG, "url :" + url);
        String encodeFileName = "";
        try {
            encodeFileName = URLEncoder.encode(url.substring(url.lastIndexOf(47) + 1), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if (encodeFileName.length() > 0) {
            url = url.substring(0, url.lastIndexOf(47)) + File.separator + encodeFileName;
        }

        Bitmap bitmap;
        float scaledRatio;

        if (Utility.isConnectingToNetwork(context)) {
            try {
                Log.d(DEV, "133 下載圖片 " + url);
                // toRequestUrl turns the encoder's "+" back into "%20" for the request, while the
                // "+" form stays in the cache key and file name.
                bitmap = decodeUrl(toRequestUrl(url));
                scaledRatio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scaledRatio), (int) (bitmap.getHeight() * scaledRatio), true);

                // The disk copy is the scaled bitmap, not the original download, so later disk
                // reads come back at this size.
                saveSDCardBitmap(url, bitmap);
                cache.put(url, new SoftReference<Bitmap>(bitmap));
                return bitmap;
            } catch (MalformedURLException e) {
                Log.e(DEV, " MalformedURLException " + e.toString());
            } catch (IOException e) {
                Log.e(DEV, " IOException " + e.toString());
            }
        } else {
            // Offline, a disk copy written by an earlier download is preferred.
            bitmap = getSDCardBitmap(url);

            if (bitmap != null) {
                scaledRatio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scaledRatio), (int) (bitmap.getHeight() * scaledRatio), true);
                cache.put(url, new SoftReference<Bitmap>(bitmap));
                return bitmap;
            } else {
                try {
                    Log.d(DEV, "161 下載圖片 " + url);
                    bitmap = decodeUrl(toRequestUrl(url));
                    scaledRatio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scaledRatio), (int) (bitmap.getHeight() * scaledRatio), true);

                    saveSDCardBitmap(url, bitmap);
                    cache.put(url, new SoftReference<Bitmap>(bitmap));
                    return bitmap;
                } catch (MalformedURLException e) {
                    Log.e(DEV, " MalformedURLException " + e.toString());
                } catch (IOException e) {
                    Log.e(DEV, " IOException " + e.toString());
                }
            }
        }

        return null;
    }

    /**
     * 把webbitmap存到sdcard中
     */
    private void saveSDCardBitmap(String url, Bitmap bm) {
        // Every "/" in the path after HostURL becomes "-" and the extension becomes .dat; HostURL
        // + "a/b/c+d.jpg" gives "a-b-c+d.dat".
        String fileName = url.substring(InfoPath.HostURL.length(), url.length()).replaceAll("/", "-");

        fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".dat";

        String filePath = InfoPath.imagecachePath + fileName;

        Log.d(DEV, "saveSDCardBitmap filePath = " + filePath);
        File f = new File(filePath);

        // Nothing is written unless external storage is mounted. Write failures are only printed,
        // so the caller still caches the bitmap in memory. PNG is lossless, so the quality of 100
        // has no effect.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                FileOutputStream out = new FileOutputStream(f);
                try {
                    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } finally {
                    // Closed in finally so the stream is released even if compress or flush
                    // throws.
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 從sdcard中取得bitmap
     *
     * @param url
     * @return
     */
    private Bitmap getSDCardBitmap(String url) {
        // Uses the same name derivation as saveSDCardBitmap. Returns null when storage is not
        // mounted or the file is missing, and decodeFile also returns null for an undecodable
        // file.
        String fileName = url.substring(InfoPath.HostURL.length(), url.length()).replaceAll("/", "-");

        fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".dat";

        String filePath = InfoPath.imagecachePath + fileName;

        Log.d(DEV, "getSDCardBitmap filePath = " + filePath);

        File f = new File(filePath);

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && f.exists())
            return BitmapFactory.decodeFile(filePath);
        else
            return null;
    }

    /**
     * Factor mapping sourceLength onto targetLength; 800 onto 200 gives 0.25.
     */
    private static double getScaleRatio(double sourceLength, double targetLength) {
        return targetLength / sourceLength;
    }

    private static URL toRequestUrl(String url) throws MalformedURLException {
        // The last segment is form-encoded, so a '+' there stands for a space.
        int slash = url.lastIndexOf(47);
        // Only the last segment is rewritten; a "+" elsewhere in the URL is kept.
        return new URL(url.substring(0, slash + 1) + url.substring(slash + 1).replace("+", "%20"));
    }

    private static Bitmap decodeUrl(URL url) throws IOException {
        // decodeStream returns null if the data is not an image, and the stream is closed either
        // way.
        InputStream in = (InputStream) url.getContent();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Returns a cover scaled so its longer side equals targetLength, reading a cached .dat file
     * unless forceReload is set. On reload it deletes that file, reads coverUrl as a local path or
     * over http/https, scales it and writes it back as PNG. A failure while reloading yields a
     * white bitmap instead. An empty or single-space coverUrl returns null.
     */
    public static Bitmap loadCoverBitmap(String coverUrl, int targetLength, boolean forceReload) {
        Bitmap coverBitMap = null;

        if ((!coverUrl.equals("")) && (!coverUrl.equals(" "))) {
            String coverFileName = coverUrl.replace("http://", "").replace("https://", "");
            coverFileName = coverFileName.substring(coverFileName.indexOf('/') + 1).replace('/', '-');
            coverFileName = coverFileName.substring(0, coverFileName.lastIndexOf(".")) + ".dat";

            String coverFilePath = InfoPath.imagecachePath + coverFileName;

            Log.d(TAG, "BitmapManager.getCoverBitmap begin -> url = " + coverUrl + ", targetLength = " + targetLength + ", forceReload = " + forceReload + ", coverFilePath = " + coverFilePath);

            File bitmapCache = new File(coverFilePath);
            Log.d(TAG, "BitmapManager.getCoverBitmap is login.");

            // The cached file is used unscaled because it was saved after scaling.
            if (bitmapCache.exists() && !forceReload) {
                Log.d(TAG, "BitmapManager.getCoverBitmap.bitmapCache is exist.");
                coverBitMap = BitmapFactory.decodeFile(coverFilePath);
            } else {
                try {
                    if (bitmapCache.exists())
                        bitmapCache.delete();

                    if ((coverUrl.indexOf("http://") == -1) && (coverUrl.indexOf("https://") == -1)) {
                        // Load cover from local directory
                        coverBitMap = BitmapFactory.decodeFile(coverUrl);
                    } else {
                        // Download from web
                        coverBitMap = decodeUrl(new URL(coverUrl));
                    }

                    double scaleRatio;

                    // The longer side sets the ratio: a 600x900 cover with targetLength 300 gets
                    // 300/900, giving 200x300.
                    if (coverBitMap.getWidth() > coverBitMap.getHeight())
                        scaleRatio = getScaleRatio(coverBitMap.getWidth(), targetLength);
                    else
                        scaleRatio = getScaleRatio(coverBitMap.getHeight(), targetLength);

                    coverBitMap = Bitmap.createScaledBitmap(coverBitMap, (int) (coverBitMap.getWidth() * scaleRatio), (int) (coverBitMap.getHeight() * scaleRatio), true);
                    Log.d(TAG, "BitmapManager.getCoverBitmap scaled -> width = " + coverBitMap.getWidth() + ", height = " + coverBitMap.getHeight());

                    // Save the scaled cover
                    FileOutputStream outputCache = new FileOutputStream(bitmapCache);
                    try {
                        coverBitMap.compress(Bitmap.CompressFormat.PNG, 100, outputCache);
                        outputCache.flush();
                    } finally {
                        outputCache.close();
                    }

                    Log.d(TAG, "BitmapManager.getCoverBitmap new cover is saved.");
                } catch (MalformedURLException e) {
                    Log.d(TAG, "BitmapManager.getCoverBitmap MalformedURLException occur.");
                    coverBitMap = null;
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.d(TAG, "BitmapManager.getCoverBitmap IOException occur.");
                    coverBitMap = null;
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.d(TAG, "BitmapManager.getCoverBitmap Exception occur.");
                    coverBitMap = null;
                    e.printStackTrace();
                }

                // Any file left is deleted and a white placeholder is drawn pixel by pixel;
                // targetLength 200 gives 200x150.
                if (coverBitMap == null) {
                    Log.d(TAG, "BitmapManager.getCoverBitmap coverBitMap is null, create new Bitmap.");
                    bitmapCache.delete();
                    coverBitMap = Bitmap.createBitmap(targetLength, (int) (targetLength * 0.75), Bitmap.Config.ARGB_8888);

                    for (int x = 0; x < coverBitMap.getWidth(); x++)
                        for (int y = 0; y < coverBitMap.getHeight(); y++)
                            coverBitMap.setPixel(x, y, Color.WHITE);
                }
            }
        }

        return coverBitMap;
    }

    /**
     * Removes from the image cache only files that start with "Upload-EBook-Other-" and end in
     * .jpg, .png or .dat. Names are collected first and deleted in a second pass, and a missing
     * directory makes this a no-op.
     */
    public static void deleteBookCoverCache() {
        ArrayList<String> deletingFileList = new ArrayList<String>();
        File cachePath = new File(InfoPath.imagecachePath);
        File[] cacheFileList = cachePath.listFiles();

        // listFiles() returns null when the cache directory does not exist
        if (cacheFileList == null)
            return;

        for (File deletingFile : cacheFileList)
            if (deletingFile.getName().startsWith("Upload-EBook-Other-") && (deletingFile.getName().endsWith(".jpg") || deletingFile.getName().endsWith(".png") || deletingFile.getName().endsWith(".dat")))
                deletingFileList.add(deletingFile.getName());

        for (String deletingFileName : deletingFileList) {
            File deletingFile = new File(InfoPath.imagecachePath + deletingFileName);

            if (deletingFile.exists())
                deletingFile.delete();
        }
    }

    public static void deleteBookCoverCache(int bookID) {
        // Deletes only the .dat file named by this fixed pattern; bookID 12 gives
        // "Upload-EBook-Other-12-UploadImage-uploadimage.dat".
        String filePath = InfoPath.imagecachePath + "Upload-EBook-Other-" + bookID + "-UploadImage-uploadimage.dat";

        File deletingCache = new File(filePath);

        if (deletingCache.exists())
            deletingCache.delete();
    }
}
