/*
 * Runs a WeChat Pay checkout for one order, then always returns the user to the extra-study list.
 * onCreate reads the order id, check code and pay type from the launching intent. When launched
 * from the list, it first asks the server whether the order is already paid. For WX orders,
 * openWXPay fetches signed payment fields on a background thread, registers the app id and hands a
 * PayReq to the WeChat SDK; any failure is posted to mHandler, which shows a toast on the main
 * thread and leaves. The SDK later delivers the outcome to onResp, which rechecks the state with
 * the server before leaving.
 */
package cn.zenmerio.peixun.wspx.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.activity.ExtraStudyListActivity;
import cn.zenmerio.peixun.wspx.common.BaseActivity;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.HttpUtil;
import cn.zenmerio.peixun.wspx.util.ToastUtil;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /*****************************************************控件*******************************************************/
    Button btnBack;
    TextView tvTitle;
    /***************************************************变量*********************************************************/
    private static final int MY_UI_EVENT_SHOW = 0;
    /**
     * Kept as fields so onResp can recheck the same order after the SDK calls back.
     */
    private String ch_id;               //数据ID
    private String ch_checkCode;        //校验码
    /**************************************************特殊变量**********************************************************/
    private IWXAPI api;

    /***********************************************初始化********************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //设置布局
		setContentView(R.layout.activity_charge_online_pay);
        //绑定布局
        ButterKnife.bind(this);
		//接收参数
        Intent intent = getIntent();
        // Only a true isFromList extra triggers the already-paid check; a missing extra counts as
        // false.
        boolean isFromApp = intent.getBooleanExtra("isFromList", false);
        String ch_payType = intent.getStringExtra("ch_payType");
        ch_id = intent.getStringExtra("ch_id");
        ch_checkCode = intent.getStringExtra("ch_checkCode");
        //判断是否已支付完成
        if(isFromApp && checkOnlinePayState(ch_id, ch_checkCode, false)){
            ToastUtil.showLong(this, "订单已支付完成！");
            myGoBack();
            // Returning here skips creating the SDK api, so nothing is sent to WeChat for a paid
            // order.
            return;
        }
        //启动微信支付
        api = WXAPIFactory.createWXAPI(this, null);
        // Lets the SDK pass a result carried by the launching intent to onResp.
        api.handleIntent(getIntent(), this);
        // The comparison is case-sensitive, and a null pay type falls to the unsupported branch.
        if("WX".equals(ch_payType)){
            openWXPay(ch_id, ch_checkCode);
        }else{
            ToastUtil.showLong(this, "当前订单不支持在手机端支付！");
            myGoBack();
        }
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent makes later getIntent calls see the one carrying the WeChat
		// result.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

    /*******************************************************微信支付******************************************************/

    //微信支付
    private void openWXPay(final String ch_id, final String ch_checkCode){
        // Network and JSON work run off the main thread; only mHandler touches the UI.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                //调用网络请求
                boolean isSuccess = false;
                String resStr = "";
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("isFromApp", "2");
                paramMap.put("ch_id", ch_id);
                paramMap.put("ch_checkCode", ch_checkCode);
                try {
                    resStr = HttpUtil.postRequest(Constant.BASE_URL + "chargeView_queryWXPayHtml.do", paramMap);
                    // An empty body or the literal text null is treated as no result.
                    if(TextUtils.isEmpty(resStr) || "null".equals(resStr)){
                        resStr = "服务器返回结果为空。";
                    }else{
                        JSONObject responseObj = new JSONObject(resStr);
                        int flag = responseObj.getInt("flag");
                        String tips = responseObj.getString("tips");
                        // Negative flags show the server tips, flag 1 starts payment, and any
                        // other flag sets isSuccess so nothing is shown.
                        if(flag <= -1){
                            resStr = tips;
                        }else if(flag == 1){
                            // payReq arrives as a nested JSON string and is parsed again; if it is
                            // missing, optString gives an empty string, which JSONObject rejects,
                            // so control goes to the catch.
                            JSONObject payReqObj = new JSONObject(responseObj.optString("payReq"));
                            PayReq req = new PayReq();
                            req.appId			= payReqObj.optString("appid");
                            req.partnerId		= payReqObj.optString("partnerid");
                            req.prepayId		= payReqObj.optString("prepayid");
                            req.packageValue	= payReqObj.optString("package");
                            req.nonceStr		= payReqObj.optString("noncestr");
                            req.timeStamp		= payReqObj.optString("timestamp");
                            req.sign			= payReqObj.optString("sign");
                            // The app id must be registered before sendReq; resStr is preset to
                            // the failure text so a false from either call shows it.
                            isSuccess = api.registerApp(payReqObj.optString("appid"));
                            resStr = "调用微信支付失败！";
                            if(isSuccess){
                                // True only means the request was handed to WeChat; the payment
                                // outcome arrives later in onResp.
                                isSuccess = api.sendReq(req);
                                resStr = "调用微信支付失败！";
                            }
                        }else{
                            //其它状态不提示
                            isSuccess = true;
                        }
                    }
                } catch (Exception e) {
                    // Network errors, bad JSON and missing flag or tips keys all end here with a
                    // generic message.
                    resStr = "操作失败，请稍后再试！";
                    e.printStackTrace();
                }
                // On success nothing is posted, and the activity stays open waiting for onResp.
                if(!isSuccess){
                    // obtainMessage ties the message to mHandler, so sendToTarget delivers it on
                    // that handler's thread.
                    Message message = mHandler.obtainMessage();
                    message.what = MY_UI_EVENT_SHOW;
                    Bundle bundle = new Bundle();
                    bundle.putString("tips", resStr);
                    message.setData(bundle);
                    message.sendToTarget();
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onReq(BaseReq baseReq) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
        // Only pay responses are handled; other response types are ignored.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            // Zero is the SDK's success code, but it is confirmed with the server rather than
            // taken as final.
            if(resp.errCode == 0){
                //再次查询支付状态
                checkOnlinePayState(ch_id, ch_checkCode, true);
            }else{
                ToastUtil.showLong(this, "支付失败，请稍后再试！");
                myGoBack();
            }
        }
	}

    /*****************************************************支付完成后*****************************************************/

    //再次查询微信支付状态
    private boolean checkOnlinePayState(String ch_id, String ch_checkCode, boolean showTips){
        boolean isPaySuccess = false;
        // This default is also what an exception leaves in place.
        String resStr = "操作失败，请稍后再试！";
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("isFromApp", "2");
        paramMap.put("ch_id", ch_id);
        paramMap.put("ch_checkCode", ch_checkCode);
        try {
            String jsonStr = HttpUtil.postRequest(Constant.BASE_URL + "chargeView_checkOnlinePayState.do", paramMap);
            if(TextUtils.isEmpty(jsonStr) || "null".equals(jsonStr)){
                resStr = "操作失败，请稍后再试！";
            }else{
                JSONObject resultObj = new JSONObject(jsonStr);
                int flag = resultObj.getInt("flag");
                String tips = resultObj.getString("tips");
                if(flag <= -1){
                    resStr = tips;
                }else if(flag == 1){
                    int isPay = resultObj.optInt("isPay");
                    if(isPay == 1){
                        resStr = "支付成功！";
                        isPaySuccess = true;
                    }else{
                        resStr = "支付失败，请稍后再试！";
                    }
                }else{
                    // Other flag values leave no message and return false.
                    resStr = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(showTips){
            ToastUtil.showLong(this, resStr);
            myGoBack();
        }
        return isPaySuccess;
    }

	/*
     * ==================================================================================================
     * 内部定义
     * ==================================================================================================
     */
    private Handler mHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MY_UI_EVENT_SHOW:
                    Bundle resultBundle = msg.getData();
                    String tips = resultBundle.getString("tips");
                    // Appending an empty string turns a null tip into visible text instead of
                    // passing null.
                    ToastUtil.showLong(WXPayEntryActivity.this, tips+"");
                    myGoBack();
                    break;
                default:
                    break;
            }
        }
    };
    
    /*
     * ==================================================================================================
     * 布局界面
     * ==================================================================================================
     */
    //返回
    private void myGoBack() {
        // Every exit opens the list screen explicitly with isFromMain false and finishes this one,
        // rather than relying on the back stack.
        Intent intent = new Intent(WXPayEntryActivity.this, ExtraStudyListActivity.class);
        intent.putExtra("isFromMain", false);
        startActivity(intent);
        WXPayEntryActivity.this.finish();
    }
    @Override
    public void onBackPressed() {
        // The back key takes the same exit path as the back button.
        myGoBack();
    }
    //按钮点击
    @OnClick(R.id.btn_back)
    public void onViewClicked() {
        myGoBack();
    }
}
