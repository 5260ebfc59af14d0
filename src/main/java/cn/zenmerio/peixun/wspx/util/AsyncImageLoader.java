/*
 * loadImage checks the memory cache on the calling thread and, on a miss, moves disk and network
 * work onto AsyncTask's thread pool. The result is posted back through a main-looper Handler. The
 * LruCache is shared between the UI thread and the workers, and the disk files live in
 * cache/images under hashed names.
 */
package cn.zenmerio.peixun.wspx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 异步加载图片：先查内存缓存，再查硬盘缓存，最后从网络下载；
 * 加载完成时，若 ImageView 的 tag 仍是该图片网址，才显示该图片
 */
public class AsyncImageLoader {

    //内存缓存
    private LruCache<String, Bitmap> memCache;
    //硬盘缓存目录
    private File cacheDir;
    private Handler handler = new Handler(Looper.getMainLooper());

    public AsyncImageLoader(Context context) {
        // The cache limit is in kilobytes, matching sizeOf. Example: a 256 MB heap gives 262144 KB
        // / 8 = 32768 KB.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Integer division: a 100x100 ARGB_8888 bitmap is 40000 bytes, counted as 39 KB,
                // and bitmaps under 1 KB count as 0.
                return bitmap.getByteCount() / 1024;
            }
        };
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    /**
     * 加载图片到 imageView（调用前 imageView 的 tag 已设为 url）
     */
    public void loadImage(final ImageView imageView, final String url) {
        // An empty url does nothing, so the view keeps whatever it already shows.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A memory hit is shown synchronously without a tag check, so the caller must be on the
        // main thread.
        Bitmap bitmap = getBitmapFromMem(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A disk hit is already put into memory inside getBitmapFromDisk, so only the
                // network path stores the bitmap here.
                Bitmap bitmap = getBitmapFromDisk(url);
                if (bitmap == null) {
                    bitmap = HttpUtil.downloadImage(url);
                    if (bitmap == null) {
                        // A failed download posts nothing, so the view keeps its current image.
                        return;
                    }
                    memCache.put(url, bitmap);
                    saveToDisk(url, bitmap);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 列表项可能已被复用到别的图片
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    //从内存缓存读取
    public Bitmap getBitmapFromMem(String url) {
        return memCache.get(url);
    }

    //从硬盘缓存读取，读到后放入内存缓存
    public Bitmap getBitmapFromDisk(String url) {
        File file = getCacheFile(url);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            memCache.put(url, bitmap);
        }
        return bitmap;
    }

    private void saveToDisk(String url, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getCacheFile(url));
            // Always PNG whatever the source format; the quality value 100 is ignored for lossless
            // PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //缓存文件名取自网址的哈希值
    private File getCacheFile(String url) {
        // Integer.toHexString treats negative hashes as unsigned, so names are 1 to 8 hex digits
        // with no extension.
        return new File(cacheDir, Integer.toHexString(url.hashCode()));
    }
}
