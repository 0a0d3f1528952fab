/*
 * Builds timestamped PNG paths in a kiplePay folder under the app's cache directory and writes
 * bitmaps there. saveBitmap calls newImagePath, which asks resolveCacheDir for the external or
 * internal cache, creates the folder and names the file by the current time; the bitmap is then
 * compressed into that file and recycled.
 */
package com.example.flutter_auth.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class BitmapSaver {
    public static final BitmapSaver INSTANCE = new BitmapSaver();

    /**
     * 这里 定义你自己的缓存文件夹
     */
    static {
        String dataDir = Environment.getDataDirectory().getPath() + "/kiplePay/";
    }

    private BitmapSaver() {
    }

    /**
     * 解析缓存目录 sdcard / apk /getCacheDir()
     */
    private String resolveCacheDir(Context context) {

        // 判断sd卡是否挂载
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()
        ) {// SDCard已挂载或不可移除
            // 返回外部缓存目录
            return context.getExternalCacheDir().getPath();
        } else {
            // 获取apk包下的缓存文件夹
            return context.getCacheDir().getPath();
        }
    }

    /**
     * 在缓存目录下的kiplePay文件夹中生成图片路径，文件夹不存在时创建
     *
     * @return 返回 图片文件路径
     */
    public final String newImagePath(Context context) {
        File dir = new File(resolveCacheDir(context) + "/kiplePay");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        //以时间戳命名图片文件
        SimpleDateFormat PHOTO_DATE_FORMAT = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS",
                Locale.getDefault()
        );
        // The pattern gives a 17-digit name down to the millisecond, so two calls within the same
        // millisecond return the same path.
        String photoTime = PHOTO_DATE_FORMAT.format(new Date(System.currentTimeMillis()));
        String photoPath = "/" + photoTime + ".png";
        return dir.toString() + photoPath;
    }

    public final String saveBitmap(Bitmap bitmap, Context context) {
        String path = newImagePath(context);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // PNG is lossless, so the quality of 100 has no effect; the finally block still runs
            // before the caller receives the path.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                //主动回收图片
                if (bitmap != null) {
                    // The bitmap is recycled on success and on failure alike, so callers must not
                    // draw or reuse it after this call.
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when opening the stream or compressing threw, so the caller gets null
        // instead of a path.
        return null;
    }
}
