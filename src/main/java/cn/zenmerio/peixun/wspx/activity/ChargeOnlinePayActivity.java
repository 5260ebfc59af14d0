/*
 * Carries out online payment for a submitted charge whose id, check code and payment type come
 * from the launching intent. When opened from the list it first asks the server whether the charge
 * is already paid. Only the "ZFB" type goes on to Alipay: a worker thread fetches the order
 * string, runs PayTask.payV2 and posts the result to mHandler. Back on the main thread, the
 * handler either shows a message and returns to the study list, or re-checks the payment state
 * with the server.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.common.BaseActivity;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.HttpUtil;
import cn.zenmerio.peixun.wspx.util.ToastUtil;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChargeOnlinePayActivity extends BaseActivity {
    /**
     * what codes for mHandler: 0 carries a "tips" string in the message data, 1 carries the Alipay
     * result map in obj.
     */
    private static final int MY_UI_EVENT_SHOW               = 0;
    private static final int MY_UI_EVENT_ALIPAY_PAY         = 1;

    @BindView(R.id.btn_back)
    Button btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * payment thread are handled on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MY_UI_EVENT_SHOW:
                    String tips = msg.getData().getString("tips");
                    ToastUtil.showLong(ChargeOnlinePayActivity.this, "" + tips);
                    myGoBack();
                    break;
                case MY_UI_EVENT_ALIPAY_PAY:
                    // The map is payV2's result plus the ch_id and ch_checkCode added in
                    // openAliPay.
                    Map<String, String> payResult = (Map<String, String>) msg.obj;
                    String resultStatus = payResult.get("resultStatus");
                    String result = payResult.get("result");
                    String memo = payResult.get("memo");

                    String ch_id = payResult.get("ch_id");
                    String ch_checkCode = payResult.get("ch_checkCode");
                    // Only a resultStatus of exactly "9000" leads to the server check; any other
                    // value, including null, is reported as failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        checkOnlinePayState(ch_id, ch_checkCode, true);
                    } else {
                        ToastUtil.showLong(ChargeOnlinePayActivity.this, "支付失败，请稍后再试！");
                        myGoBack();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_online_pay);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Defaults to false, so the already-paid check runs only when the caller sets the flag.
        boolean isFromList = intent.getBooleanExtra("isFromList", false);
        String ch_payType = intent.getStringExtra("ch_payType");
        final String ch_id = intent.getStringExtra("ch_id");
        final String ch_checkCode = intent.getStringExtra("ch_checkCode");

        // The && short-circuits, so the server is queried only for list launches; with showResult
        // false the check itself shows nothing and does not navigate.
        if(isFromList && checkOnlinePayState(ch_id, ch_checkCode, false)){
            ToastUtil.showLong(this, "订单已支付完成！");
            myGoBack();
            return;
        }
        // Any type other than "ZFB", including null, is told it cannot be paid here and returns to
        // the list.
        if("ZFB".equals(ch_payType)) {
            openAliPay(ch_id, ch_checkCode);
        } else {
            ToastUtil.showLong(this, "当前订单不支持在手机端支付！");
            myGoBack();
        }
    }

    private void myGoBack(){
        Intent intent = new Intent(ChargeOnlinePayActivity.this, ExtraStudyListActivity.class);
        intent.putExtra("isFromMain", false);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        myGoBack();
    }

    @OnClick(R.id.btn_back)
    public void onViewClicked() {
        myGoBack();
    }

    //支付宝支付
    private void openAliPay(final String ch_id, final String ch_checkCode) {
        // payV2 waits for the payment to finish, so this work runs on its own thread and reports
        // only through mHandler messages.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("isFromApp", "2");
                map.put("ch_id", ch_id);
                map.put("ch_checkCode", ch_checkCode);
                try{
                    String report = HttpUtil.postRequest(Constant.BASE_URL + "chargeView_queryAliPayHtml.do", map);
                    if(TextUtils.isEmpty(report) || "null".equals(report)){
                        Message msg = mHandler.obtainMessage();
                        msg.what = MY_UI_EVENT_SHOW;
                        Bundle bundle = new Bundle();
                        bundle.putString("tips", "服务器返回结果为空。");
                        msg.setData(bundle);
                        msg.sendToTarget();
                    } else {
                        JSONObject json = new JSONObject(report);
                        int flag = json.getInt("flag");
                        String tips = json.getString("tips");
                        // flag <= -1 shows the server's tips, and 1 starts the payment; a flag of
                        // 0 or above 1 posts no message, so the screen stays as it is.
                        if (flag <= -1) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MY_UI_EVENT_SHOW;
                            Bundle bundle = new Bundle();
                            bundle.putString("tips", tips);
                            msg.setData(bundle);
                            msg.sendToTarget();
                        } else if (flag == 1) {
                            String order = json.optString("order");
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(ChargeOnlinePayActivity.this);
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(order, true);
                            // The ids go into the result map so the handler can run the server
                            // check without reading fields.
                            result.put("ch_id", ch_id);
                            result.put("ch_checkCode", ch_checkCode);
                            Message msg = new Message();
                            msg.what = MY_UI_EVENT_ALIPAY_PAY;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Message msg = mHandler.obtainMessage();
                    msg.what = MY_UI_EVENT_SHOW;
                    Bundle bundle = new Bundle();
                    bundle.putString("tips", "操作失败，请稍后再试！");
                    msg.setData(bundle);
                    msg.sendToTarget();
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 检测学生是否完成在线支付
     * @param showResult    是否提示检测结果
     */
    private boolean checkOnlinePayState(String ch_id, String ch_checkCode, boolean showResult){
        String tipMsg = "操作失败，请稍后再试！";
        Map<String, String> map = new HashMap<>();
        map.put("isFromApp", "2");
        map.put("ch_id", ch_id);
        map.put("ch_checkCode", ch_checkCode);

        boolean isPaySuccess = false;
        try{
            String report = HttpUtil.postRequest(Constant.BASE_URL + "chargeView_checkOnlinePayState.do", map);
            if(!TextUtils.isEmpty(report) && !"null".equals(report)){
                JSONObject json = new JSONObject(report);
                int flag = json.getInt("flag");
                String tips = json.getString("tips");
                if (flag <= -1) {
                    tipMsg = tips;
                } else if (flag == 1) {
                    int isPay = json.optInt("isPay");
                    if(isPay == 1){
                        // 已支付
                        isPaySuccess = true;
                        tipMsg = "支付成功！";
                    } else {
                        tipMsg = "支付失败，请稍后再试！";
                    }
                } else {
                    tipMsg = null;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // When asked, it shows the message and leaves for the study list whatever the outcome.
        if(showResult){
            ToastUtil.showLong(ChargeOnlinePayActivity.this, tipMsg);
            myGoBack();
        }

        return isPaySuccess;
    }
}
