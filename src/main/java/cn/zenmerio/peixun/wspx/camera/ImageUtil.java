/*
 * Decodes a local image path into a full-size Bitmap with BitmapFactory, with no scaling.
 */
package cn.zenmerio.peixun.wspx.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

    // 读取本地图片，文件不存在或无法解码时返回 null
    public static Bitmap getLoacalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
