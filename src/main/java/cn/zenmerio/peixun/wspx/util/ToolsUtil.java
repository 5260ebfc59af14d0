/*
 * Reads the app's version code, handles runtime permissions and opens an image picker. The runtime
 * permissions are camera, write storage and read storage. checkPermissions returns true at once
 * when all three are granted. Otherwise it goes through requestPermissions, which recomputes the
 * denied list and asks only for those, with the answer arriving in the activity's
 * onRequestPermissionsResult under the given requestCode. choosePicture starts Matisse for a
 * single image whose result returns to the fragment.
 */
package cn.zenmerio.peixun.wspx.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.util.ArrayList;
import java.util.List;

public class ToolsUtil {

    //拍照和读写照片所需的权限
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * 获取本应用的版本号
     */
    public static int getVersionCode(Context context) {
        try {
            // 0 when the package cannot be found, which compares as older than any positive server
            // version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 申请尚未授予的拍照和存储权限
     */
    public static void requestPermissions(Activity activity, int requestCode) {
        List<String> denied = getDeniedPermissions(activity);
        if (!denied.isEmpty()) {
            // Only denied permissions are requested. If all are granted, nothing is requested and
            // no result callback follows.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    /**
     * 检查拍照和存储权限
     *
     * @return true:已全部授予；false:尚未全部授予，已发起申请
     */
    public static boolean checkPermissions(Activity activity, int requestCode) {
        // Example: camera granted and both storage permissions denied gives a list of 2, so those
        // 2 are requested and false is returned.
        if (getDeniedPermissions(activity).isEmpty()) {
            return true;
        }
        requestPermissions(activity, requestCode);
        // false tells the caller to wait for onRequestPermissionsResult with this requestCode
        // before using the camera or storage.
        return false;
    }

    private static List<String> getDeniedPermissions(Activity activity) {
        List<String> denied = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * 选择一张图片，结果回到 fragment 的 onActivityResult（requestCode = Constant.REQUEST_CODE_CHOOSE）
     */
    public static void choosePicture(Fragment fragment) {
        // maxSelectable(1) limits the picker to a single image, and MimeType.ofImage() restricts
        // it to image types.
        Matisse.from(fragment)
                .choose(MimeType.ofImage())
                .maxSelectable(1)
                .imageEngine(new GlideLoadEngine())
                .forResult(Constant.REQUEST_CODE_CHOOSE);
    }
}
