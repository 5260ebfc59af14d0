/*
 * Writes captured JPEG bytes to a timestamped file under the app cache and turns a file's bytes
 * into Base64 text.
 */
package cn.zenmerio.peixun.wspx.camera;

import android.util.Base64;

import cn.zenmerio.peixun.wspx.common.BaseApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    // 照片保存在应用缓存目录下的 photo 文件夹
    private static final String PHOTO_DIR = "photo";

    // 把拍照得到的 JPEG 数据保存为 jpg 文件，返回文件路径
    public static String saveJpeg(byte[] data) throws IOException {
        // The mkdirs result is ignored. If the folder cannot be made, FileOutputStream throws and
        // the IOException reaches the caller.
        File dir = new File(BaseApplication.getInstance().getCacheDir(), PHOTO_DIR);
        dir.mkdirs();
        // The name is IMG_ followed by the epoch milliseconds at save time.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    // 文件内容转为 Base64 编码
    public static String encodeBase64File(File file) throws Exception {
        // The buffer is sized from file.length() cast to int, and readFully must fill it exactly
        // or it throws EOFException.
        byte[] buffer = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(buffer);
        } finally {
            in.close();
        }
        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline.
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }
}
