/*
 * Shows a captured face photo and, once the user confirms, uploads it as a Base64 string with the
 * plan's tp_id and tp_code to the online-study handler. onCreate reads the three intent extras.
 * initView decodes and scales the bitmap from filePath and prepares the progress dialog, and
 * initEvent wires the two buttons. submitPhoto sends the request from inside the dialog's click
 * callback and shows a toast for each server outcome. On success, and on cancel, myGoBack returns
 * to MainActivity.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.camera.DisplayUtil;
import cn.zenmerio.peixun.wspx.camera.FileUtil;
import cn.zenmerio.peixun.wspx.camera.ImageUtil;
import cn.zenmerio.peixun.wspx.common.BaseActivity;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.HttpUtil;
import cn.zenmerio.peixun.wspx.util.NetUtil;
import cn.zenmerio.peixun.wspx.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FacePhotoSaveActivity extends BaseActivity {

    private Button btn_tj;
    private Button btn_qx;
    private ImageView photoView;

    private NetUtil net;
    private ProgressDialog progressDlg;

    /**
     * Filled from the extras FacePhotoTakeActivity sends under the same keys; filePath must name a
     * decodable image because initView uses the decoded bitmap straight away.
     */
    private String tp_id, tp_code, filePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_photo_save);

        Intent intent = getIntent();
        tp_id = intent.getStringExtra("tp_id");
        tp_code = intent.getStringExtra("tp_code");
        filePath = intent.getStringExtra("filePath");

        net = new NetUtil(this);

        initView();
        initEvent();
    }

    private void initView() {
        btn_tj = findViewById(R.id.btn_tj);
        btn_qx = findViewById(R.id.btn_qx);
        photoView = findViewById(R.id.imageView1);

        Bitmap localBitmap = ImageUtil.getLoacalBitmap(filePath);
        // Example: if dip2px returns 1440 for a 480-pixel-wide bitmap and the screen x is 1080,
        // the smaller value 1080 becomes the target width.
        int width = Math.min(DisplayUtil.getScreenMetrics(this).x, DisplayUtil.dip2px(this, localBitmap.getWidth()));
        // The height keeps the aspect ratio, and multiplying before dividing keeps integer
        // precision: a 480x640 bitmap scaled to width 1080 gets 640*1080/480 = 1440.
        Bitmap pBitmap = Bitmap.createScaledBitmap(localBitmap, width, localBitmap.getHeight() * width / localBitmap.getWidth(), true);

        photoView.setImageBitmap(pBitmap);

        // Built once here and reused by every submitPhoto call, which shows it before the request
        // and dismisses it in finally.
        progressDlg = new ProgressDialog(this);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDlg.setTitle("");
        progressDlg.setMessage("正在提交数据...");
        progressDlg.setCanceledOnTouchOutside(false);
    }

    private void initEvent() {
        btn_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent until the positive button is pressed; the negative listener is
                // empty, so that button only closes the dialog.
                new AlertDialog.Builder(FacePhotoSaveActivity.this)
                        .setTitle("提示")
                        .setMessage("您确定提交人脸识别基础照片吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitPhoto();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
            }
        });

        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myGoBack();
            }
        });
    }

    private void submitPhoto() {
        // The progress dialog is not shown yet, so this early return needs no cleanup.
        if (!net.checkNetwork()) {
            return;
        }

        // 显示加载框
        progressDlg.show();

        Map<String, String> map = new HashMap<>();
        map.put("action", "facePhoto");
        map.put("tp_id", tp_id);
        // String concatenation turns a null tp_code into the text "null" rather than putting null
        // in the map.
        map.put("tp_code", tp_code + "");

        try {
            File file = new File(filePath);
            String fileName = file.getName();
            // The whole file is read into memory and sent inline in the form map, next to its bare
            // file name.
            String fileBase64Code = FileUtil.encodeBase64File(file);
            map.put("fileName", fileName);
            map.put("fileBase64Code", fileBase64Code);

            String respMsg = HttpUtil.postRequest(Constant.BASE_URL + "appOnlineStudyHandle.do", map);
            // An empty body or the literal text null counts as no result; the return still passes
            // through finally, which hides the dialog.
            if(TextUtils.isEmpty(respMsg) || "null".equals(respMsg)){
                ToastUtil.showLong(FacePhotoSaveActivity.this, "返回结果为空。");
                return;
            }

            JSONObject jsonObject = new JSONObject(respMsg);
            int flag = jsonObject.getInt("flag");
            String tips = jsonObject.getString("tips");

            // flag_relogin is tested before the generic flag <= 0 branch so it gets its own
            // prompt; a positive flag other than flag_success shows nothing and leaves this screen
            // open.
            if (flag == Constant.flag_relogin) {
                ToastUtil.showReloginTips(FacePhotoSaveActivity.this, tips);
            } else if (flag <= 0) {
                ToastUtil.showLong(FacePhotoSaveActivity.this, tips);
            } else if (flag == Constant.flag_success) {
                ToastUtil.showShort(FacePhotoSaveActivity.this, "提交照片成功！");
                myGoBack();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showLong(FacePhotoSaveActivity.this, "提交数据失败，请稍后再试！");
        } finally {
            // 隐藏加载框
            progressDlg.dismiss();
        }
    }

    /**
     * Opens MainActivity and finishes this screen; both the cancel button and a successful upload
     * end here.
     */
    private void myGoBack() {
        startActivity(new Intent(FacePhotoSaveActivity.this, MainActivity.class));
        finish();
    }
}
