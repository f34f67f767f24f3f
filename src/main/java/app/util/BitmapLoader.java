/*
 * Loads bitmaps on a thread pool and shows them in ImageViews, backed by an in-memory LRU cache
 * and, when storage allows, a disk cache. Both caches are keyed by an MD5 hex digest of the
 * request's text. display and displayScaled build an ImageRequest for applyRequest, which records
 * it as the view's latest request, then either sets a memory hit at once or queues a LoadTask. The
 * task loads from the disk cache, a local file or an SVG asset, caches the bitmap and posts it to
 * ResultHandler on the main looper. The handler sets the bitmap only if that exact request is
 * still the view's latest.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.torvivo.drawapp.baselibrary.BaseItemImageView;
import com.torvivo.drawapp.learn_to_draw.MyApplication;
import com.torvivo.princessdraw.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapLoader {

    public static class BackgroundThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            // Each new thread inherits the creating thread's priority and daemon status and gets a
            // default name.
            return new Thread(r);
        }
    }

    public class BitmapCache extends LruCache<String, Bitmap> {

        public BitmapCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public int sizeOf(String key, Bitmap value) {
            // Sizes are counted in KiB to match the KiB budget set in the constructor. For
            // example, a 1000x1000 ARGB_8888 bitmap has 4000 row bytes, so 4000*1000/1024 = 3906.
            return value.getRowBytes() * value.getHeight() / 1024;
        }
    }

    /**
     * Carries the decode size separately from the request, because display leaves the request's
     * own width and height at zero.
     */
    public class LoadTask implements Runnable {

        public final ImageView imageView;
        public final ImageRequest request;
        public final int width;
        public final int height;

        public LoadTask(ImageRequest request, int width, int height, ImageView imageView) {
            this.request = request;
            this.width = width;
            this.height = height;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            // The key hashes request.toString(), which leaves out color; displayScaled puts the
            // decode width and height in the request, so each rendered size has its own entry.
            String key = hashKey(request);
            Bitmap bitmap;
            // remote wins over local; with neither flag set the url is treated as an SVG asset
            // rendered in request.color.
            if (request.remote) {
                bitmap = loadBitmap(request.url, width, height, key);
            } else if (request.local) {
                bitmap = loadFromFile(request.url, width, height, key);
            } else {
                bitmap = loadSvgBitmap(request.url, width, height, request.color, key);
            }
            // A failed load posts nothing, so the view keeps whatever it showed before.
            if (bitmap != null) {
                // Only msg.obj is read by ResultHandler; the what code of 0 is not checked.
                handler.obtainMessage(0, new LoadResult(imageView, request, bitmap)).sendToTarget();
            }
        }
    }

    /**
     * download image
     *
     * @param outputStream kept output to disk cache
     * @return operator is over,success or not
     */
    public boolean downloadTo(String url, OutputStream outputStream) {
        return false;
    }
    
    public static class ImageRequest {
        public String url;
        public boolean remote;
        public boolean local;
        public int scaleType;
        public int color;
        public int width, height;

        public ImageRequest(String url, boolean remote, boolean local, int scaleType) {
            this.url = url;
            this.remote = remote;
            this.local = local;
            this.scaleType = scaleType;
        }

        @Override
        public String toString() {
            // hashKey hashes this text, so two distinct requests with equal fields share one cache
            // entry. ResultHandler, by contrast, compares requests by identity.
            return url + " " + remote + " " + local + " " + scaleType + " " + width + " " + height;
        }
    }

    public static BitmapLoader instance;
    public static String TAG = "C1987ib";
    public static final ThreadFactory THREAD_FACTORY = new BackgroundThreadFactory();
    /**
     * The queue is unbounded, so ThreadPoolExecutor never starts threads beyond CORE_POOL_SIZE.
     * For example, with 4 CPUs at most 5 threads run, not 9.
     */
    public static final BlockingDeque<Runnable> WORK_QUEUE = new LinkedBlockingDeque<>();
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAX_POOL_SIZE = (CPU_COUNT * 2) + 1;
    public static Executor EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 10, TimeUnit.SECONDS, WORK_QUEUE, THREAD_FACTORY);

    public LruCache<String, Bitmap> memoryCache;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread creates
     * the loader.
     */
    public Handler handler = new ResultHandler(Looper.getMainLooper());
    /**
     * The latest request per view, one map for each of BaseItemImageView's two layers; a result
     * that arrives for an older request is dropped. Used on the main thread only.
     */
    public final Map<ImageView, ImageRequest> imageRequests = new WeakHashMap<>();
    /**
     * Weak keys let a discarded view fall out of either map without explicit removal.
     */
    public final Map<ImageView, ImageRequest> svgRequests = new WeakHashMap<>();
    public Context appContext;
    public DiskLruCache diskCache;
    /**
     * True only once DiskLruCache.open has succeeded in the constructor.
     */
    public boolean diskCacheReady;

    public static BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader(MyApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Must run on the main thread, since it touches views and the request maps. On the SVG path
     * (not remote, not local, scaleType 0) the view must be a BaseItemImageView, or the cast
     * throws ClassCastException.
     */
    public final void applyRequest(ImageRequest request,
                              ImageView imageView,
                              int width,
                              int height) {
        // The request is recorded before the cache lookup, so a result still pending for an older
        // request is rejected even when this one hits memory.
        latestRequests(request).put(imageView, request);
        Bitmap bitmap = getCachedBitmap(request);
        if (bitmap != null) {
            if (request.remote || request.scaleType == 0x01) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // This test matches latestRequests and ResultHandler, so each bitmap lands on the same
            // layer its request was tracked under; all three places must change together.
            if (request.remote || request.local || request.scaleType != 0) {
                imageView.setImageBitmap(bitmap);
            } else {
                ((BaseItemImageView) imageView).setSvgImageBitmap(bitmap);
            }
        } else {
            // On a miss, the width and height passed here become the decode size, not the
            // request's fields.
            EXECUTOR.execute(new LoadTask(request, width, height, imageView));
        }
    }

    public final Map<ImageView, ImageRequest> latestRequests(ImageRequest request) {
        return request.remote || request.local || request.scaleType != 0 ? imageRequests : svgRequests;
    }

    /**
     * fileName is the hashed request key. It names both the disk entry and the memory entry, and
     * an MD5 hex string fits DiskLruCache's key rules.
     */
    public final Bitmap loadBitmap(String url,
                              int width,
                              int height,
                              String fileName) {
        Bitmap result = loadFromDisk(url, width, height, fileName);
        if (result != null) {
            return result;
        } else {
            result = downloadAndLoad(url, width, height, fileName);
            // When the disk cache is open, a null after downloading is final. The direct network
            // path is tried only when no disk cache exists.
            if (result != null || diskCacheReady) {
                return result;
            } else {
                result = loadFromNetwork(url);
            }
            return result;
        }
    }

    /**
     * Logs a warning on the main thread but still runs there.
     */
    public final Bitmap loadFromDisk(String url, int width, int height, String fileName) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w(TAG, "load bitmap from UI Thread, it's not recommended!");
        }
        if (diskCache == null) {
            return null;
        }
        Bitmap result = null;
        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(fileName);
            if (snapshot != null) {
                // Index 0 is the entry's only value, because the cache is opened with one value
                // per entry. The cast gives a descriptor for BitmapDecoder.
                FileInputStream fileInputStream = (FileInputStream) snapshot.getInputStream(0);
                FileDescriptor fileDescriptor = fileInputStream.getFD();
                result = BitmapDecoder.decodeSampled(fileDescriptor, width, height);
                if (result != null) {
                    // Stored under the same key that applyRequest hashes, so the next request for
                    // this view hits memory.
                    putBitmap(fileName, result);
                }
                snapshot.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public final Bitmap downloadAndLoad(String url, int width, int height, String fileName) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Unlike the other loaders, this one refuses the main thread outright.
            throw new RuntimeException("can not visit network from UI Thread.");
        }
        if (diskCache == null) {
            return null;
        }
        try {
            // DiskLruCache returns null here when another edit of this key is in progress. The
            // method then skips writing and only reads back what is already stored.
            DiskLruCache.Editor edit = diskCache.edit(fileName);
            if (edit != null) {
                OutputStream outputStream = edit.newOutputStream(0);
                if (downloadTo(url, outputStream)) {
                    // Committing only on success keeps partial downloads out of the cache; abort
                    // discards the written data.
                    edit.commit();
                } else {
                    edit.abort();
                }
                outputStream.close();
                diskCache.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Always rereads through loadFromDisk, so an entry committed earlier can still load even
        // when this download failed.
        return loadFromDisk(url, width, height, fileName);
    }

    public final Bitmap loadFromFile(String url, int width, int height, String fileName) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w(">>>", "load bitmap from UI Thread, it's not recommended!");
        }
        Bitmap result = null;
        FileInputStream fileInputStream;
        try {
            // url is a file system path here. A missing or unreadable file returns null without
            // logging.
            fileInputStream = new FileInputStream(url);
        } catch (Exception e) {
            return null;
        }
        try {
            FileDescriptor fileDescriptor = fileInputStream.getFD();
            result = BitmapDecoder.decodeSampled(fileDescriptor, width, height);
            if (result != null) {
                putBitmap(fileName, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final Bitmap loadSvgBitmap(String url,
                                 int width,
                                 int height,
                                 int color,
                                 String fileName) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w(TAG, "load bitmap from UI Thread, it's not recommended!");
        }
        // SvgRenderer gets the requested size and the request's color. The result is cached under
        // the key whose text leaves color out.
        Bitmap result = SvgRenderer.renderAsset(appContext, url, width, height, true, color);
        Log.i(TAG, "loadSvgBitmap: " + (result == null) + " " + fileName);
        // putBitmap skips a null, so a failed render is not cached and is tried again next time.
        putBitmap(fileName, result);
        return result;
    }

    public final Bitmap loadFromNetwork(String url) {
        return null;
    }

    /**
     * get key to load bitmap from cache.
     *
     * @param object uniquely identifies the bitmap in cache.
     * @return bitmap cached or not
     */
    public final Bitmap getCachedBitmap(Object object) {
        // Looks only in memory; disk and other sources are reached only through a LoadTask.
        String key = hashKey(object);
        return getMemoryBitmap(key);
    }

    public final Bitmap getMemoryBitmap(String key) {
        return memoryCache.get(key);
    }

    public final void putBitmap(String key, Bitmap value) {
        if (key != null && value != null) {
            // The first bitmap stored for a key wins and is never replaced. The get also moves
            // that entry to the most recently used end.
            if (getMemoryBitmap(key) == null) {
                memoryCache.put(key, value);
            }
        }
    }

    public void display(String url, ImageView imageView, int width, int height) {
        // scaleType holds width + height: for 200x200 it is 400. This gives each size its own
        // cache key, since the request's width and height stay 0. A non-zero sum also picks the
        // normal image layer.
        ImageRequest request = new ImageRequest(url, false, true, width + height);
        applyRequest(request, imageView, width, height);
    }

    public void displayScaled(String url, ImageView imageView, int width, int height, int type, int color) {
        // Neither remote nor local, so the task renders an SVG asset. Type 0 goes to the SVG
        // layer, type 1 adds FIT_XY, and other types use the normal layer.
        ImageRequest request = new ImageRequest(url, false, false, type);
        request.color = color;
        request.width = width;
        request.height = height;
        applyRequest(request, imageView, width, height);
    }

    /**
     * Hands the view, request and bitmap from a pool thread to the main-thread handler.
     */
    public class LoadResult {

        public Bitmap bitmap;
        public ImageView imageView;
        public ImageRequest request;

        public LoadResult(ImageView imageView, ImageRequest request, Bitmap bitmap) {
            this.imageView = imageView;
            this.request = request;
            this.bitmap = bitmap;
        }

    }

    /**
     * Only memory entries are removed, and the disk cache is untouched. Only two keys go: a local
     * request with scaleType 0, and one whose display width and height both equal the width
     * computed below.
     */
    public void evictFromCache(Activity context, String url) {
        memoryCache.remove(hashKey(new ImageRequest(url, false, true, 0)));
        Point point = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(point);
        // Half the screen width minus two dimension resources. For example, 1080 px with dimens of
        // 36 and 12 px gives 540-36-12 = 492, so the key uses scaleType 984.
        int width = (point.x) / 2 - (int) context.getResources().getDimension(R.dimen.dimen_12dp) - (int) context.getResources().getDimension(R.dimen.dimen_4dp);
        memoryCache.remove(hashKey(new ImageRequest(url, false, true, width + width)));
    }

    public class ResultHandler extends Handler {

        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LoadResult result = (LoadResult) msg.obj;
            if (result != null && result.imageView != null) {
                // Compares by reference, so an equal but newer request object for the same view
                // still rejects this result.
                if (result.bitmap != null && latestRequests(result.request).get(result.imageView) == result.request) {
                    android.util.Log.i(TAG, "handleMessage: " + result.imageView.toString() + " " + result.request.url);
                    if (result.request.remote || result.request.scaleType == 0x01) {
                        result.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    if (result.request.remote || result.request.local || result.request.scaleType != 0) {
                        result.imageView.setImageBitmap(result.bitmap);
                    } else {
                        ((BaseItemImageView) result.imageView).setSvgImageBitmap(result.bitmap);
                    }
                } else {
                    // A newer request for this view and layer has replaced this one.
                    Log.w(TAG, "set image bitmap,but url has changed, ignored!");
                }
            }
        }
    }

    public BitmapLoader(Context context) {
        appContext = context.getApplicationContext();
        diskCacheReady = false;
        // One eighth of the maximum heap, in KiB. A 256 MiB heap gives 262144/8 = 32768 KiB.
        memoryCache = new BitmapCache((int) ((Runtime.getRuntime().maxMemory() / 1024))/8);
        File dir = getDiskCacheDir(appContext, "bitmap");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        long freeSpace = getFreeSpace(dir);
        // The disk cache is opened only with more than 50 MiB free, capped at 50 MiB, version 1,
        // one value per entry. If it stays closed, diskCache is null and loadBitmap goes straight
        // to loadFromNetwork.
        if (freeSpace > 50 * 1024 * 1024) {
            try {
                diskCache = DiskLruCache.open(dir, 1, 1, 50 * 1024 * 1024);
                diskCacheReady = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final long getFreeSpace(File path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return path.getUsableSpace();
        }
        // Before GINGERBREAD, free space is the available block count times the block size. Both
        // are held in longs, so the product does not overflow int.
        StatFs statFs = new StatFs(path.getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * change byte array to hex string
     */
    public final String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte aData : bytes) {
            // Masking maps a signed byte to 0-255, and a single digit gets a leading 0. So 0x0A
            // gives "0a" and -1 gives "ff", and 16 MD5 bytes give 32 characters.
            String hex = Integer.toHexString(0x0000ff & aData);
            if (hex.length() == 1) {
                // must add 0 to string that length less 1
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 用 MD5 生成缓存 key
     */
    public final String hashKey(Object object) {
        String cacheKey;
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text yields the same key
            // only under the same charset. A null object throws here.
            md.update(object.toString().getBytes());
            cacheKey = bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Without MD5, the key falls back to the object's decimal hashCode.
            cacheKey = String.valueOf(object.hashCode());
        }
        return cacheKey;
    }

    /**
     * 获取磁盘缓存目录
     */
    public File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can return null even while storage reports mounted, hence the
            // internal fallback.
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }
            cachePath = cacheDir.getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath, uniqueName);
    }
}
