/*
 * Collects a fee-payment form across three tabbed pages (payment details, invoice choice, payment
 * method) and loads the charge's existing data from chargeView.do when it opens. Submitting checks
 * each page in order, asks for confirmation, merges the three pages' field maps with the
 * identifying extras and posts them to chargeHandle.do. The server's returned payment type then
 * decides the next step: a wait-for-confirmation dialog, the WeChat pay screen, or the online pay
 * screen. initView must run before initData because the progress dialog that initData shows is
 * created there. submitSuccess is shared with myGoBack so that leaving after a successful submit
 * skips the unsaved-data warning.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.adapter.FmPagerAdapter;
import cn.zenmerio.peixun.wspx.bean.Charge;
import cn.zenmerio.peixun.wspx.bean.ChargeInvoice;
import cn.zenmerio.peixun.wspx.common.BaseApplication;
import cn.zenmerio.peixun.wspx.fragment.PayDetailsFragment;
import cn.zenmerio.peixun.wspx.fragment.PayInvoiceFragment;
import cn.zenmerio.peixun.wspx.fragment.PayTypeFragment;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.HttpUtil;
import cn.zenmerio.peixun.wspx.util.NetUtil;
import cn.zenmerio.peixun.wspx.util.ToastUtil;
import cn.zenmerio.peixun.wspx.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChargeActivity extends AppCompatActivity {
    @BindView(R.id.btn_back)
    Button btnBack;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.id_main_layout)
    RelativeLayout idMainLayout;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    private ProgressDialog progressDlg;
    private NetUtil net;
    private String type;
    private String fk_id;
    private String fk_code;
    private String addTime;
    private FmPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private PayDetailsFragment payDetails = new PayDetailsFragment();
    private PayInvoiceFragment payInvoice = new PayInvoiceFragment();
    private PayTypeFragment payType = new PayTypeFragment();
    private String[] titles = {"缴费说明", "是否需要发票", "支付方式"};
    private Fragment[] fragmentArr = {payDetails, payInvoice, payType};
    private Charge charge;
    private ChargeInvoice chargeInvoice;
    private String invoice_tips;
    private boolean isShowTips;     //是否显示了填写缴费单时的返回提示
    private boolean submitSuccess = false;      //缴费是否成功了

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are this instance's fields, so none are restored from an earlier instance.
        super.onCreate(null);
        // Registers this screen with the application-wide list; onDestroy removes it again, so the
        // two calls must stay paired.
        BaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_charge);
        ButterKnife.bind(this);
        net = new NetUtil(this);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        fk_id = intent.getStringExtra("fk_id");
        fk_code = intent.getStringExtra("fk_code");
        addTime = intent.getStringExtra("addTime");
        initView();
        initData();
    }

    private void initView() {
        progressDlg = new ProgressDialog(this);// 进度条
        progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDlg.setTitle("");
        progressDlg.setMessage("数据加载中...");
        progressDlg.setCanceledOnTouchOutside(false);

        // titles bounds the loop but indexes fragmentArr, so the two arrays must stay the same
        // length; fragments keeps the pages in tab order, which checkData relies on through
        // indexOf.
        for(int i = 0; i < titles.length; i ++){
            fragments.add(fragmentArr[i]);
            tabLayout.addTab(tabLayout.newTab());
        }
        // With three pages, a limit of 2 keeps every page attached whichever tab is showing.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager, false);
        pagerAdapter = new FmPagerAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Tab texts are set only after the adapter is attached; getTabAt(i) assumes at least
        // titles.length tabs exist by then.
        for(int i = 0; i < titles.length; i ++){
            tabLayout.getTabAt(i).setText(titles[i]);
        }
    }

    /**
     * Loads the charge by either fk_id/fk_code or addTime. On a positive flag it fills charge,
     * chargeInvoice and invoice_tips; on any other outcome they keep their earlier values, null on
     * first load, and only a toast is shown.
     */
    private void initData(){
        if(!net.checkNetwork()) return;
        progressDlg.show();
        Map<String, String> map = new HashMap<>();
        map.put("action", "add");
        map.put("isFromApp", "2");
        map.put("type", type);
        // Example: with addTime "" the request carries fk_id and fk_code; with any non-empty
        // addTime only addTime is sent.
        if(TextUtils.isEmpty(addTime)){
            map.put("fk_id", fk_id);
            map.put("fk_code", fk_code);
        } else {
            map.put("addTime", addTime);
        }
        try{
            String report = HttpUtil.postRequest(Constant.BASE_URL + "chargeView.do", map);
            if(TextUtils.isEmpty(report) || "null".equals(report)){
                ToastUtil.showLong(ChargeActivity.this,"服务器上没有相关数据。");
            } else {
                JSONObject json = new JSONObject(report);
                int flag = json.getInt("flag");
                String tips = json.getString("tips");
                // The relogin code is tested before the flag <= 0 branch, so it gets its own
                // handling even if its value falls in that range.
                if (flag == Constant.flag_relogin) {
                    ToastUtil.showReloginTips(ChargeActivity.this, tips);
                } else if (flag <= 0) {
                    ToastUtil.showLong(ChargeActivity.this, tips);
                } else {
                    // optString yields an empty string when the key is missing, which makes
                    // showInvoiceTips show nothing.
                    invoice_tips = json.optString("invoice_tips");

                    charge = com.alibaba.fastjson.JSONObject.parseObject(json.getString("charge"), Charge.class);
                    chargeInvoice = com.alibaba.fastjson.JSONObject.parseObject(json.getString("chargeInvoice"), ChargeInvoice.class);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            ToastUtil.showLong(ChargeActivity.this,"加载数据失败，请稍后再试！");
        } finally {
            // Runs on every path, including parse errors, so the spinner never stays open after
            // loading.
            progressDlg.dismiss();
        }
    }

    public void showInvoiceTips(){
        if(!TextUtils.isEmpty(invoice_tips)) ToastUtil.showAlertMessage(ChargeActivity.this, invoice_tips);
    }

    /**
     * Advances one tab at most. Example: on tab 1 it moves to tab 2; on tab 2, nextItem is 3,
     * which is not below 3, so the pager stays put.
     */
    public void goNextPage(){
        int currentItem = viewPager.getCurrentItem();
        int nextItem = currentItem + 1;
        if(nextItem < fragmentArr.length) {
            viewPager.setCurrentItem(nextItem);
        }
    }

    @Override
    public void onBackPressed() {
        // While the leave-confirmation dialog is up, isShowTips is true and the back key is
        // ignored here.
        if(!isShowTips){
            myGoBack();
        }
    }

    @OnClick({R.id.btn_back, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                myGoBack();
                break;
            case R.id.btn_submit:
                submitData();
                break;
        }
    }

    /**
     * After a successful submit it jumps straight to the study list. Otherwise it asks before
     * leaving and sets isShowTips until the user cancels.
     */
    private void myGoBack(){
        if(submitSuccess){
            Intent intent = new Intent(this, ExtraStudyListActivity.class);
            intent.putExtra("isFromMain", false);
            startActivity(intent);
            finish();
        } else {
            isShowTips = true;
            Dialog dlg = new AlertDialog.Builder(ChargeActivity.this)
                    .setTitle("提示")
                    .setMessage("缴费信息未提交，您确定要返回吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // isShowTips is not reset here because the activity is closing.
                            finsh();
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isShowTips = false;
                            dialog.dismiss();
                        }
                    }).create();
            // The dialog cannot be closed by an outside touch or by back, so only its two buttons
            // end it and only the cancel button clears isShowTips.
            dlg.setCanceledOnTouchOutside(false);
            dlg.setCancelable(false);
            dlg.show();
        }
    }

    private void finsh(){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().removeActivity(this);
    }

    public PayDetailsFragment getPayDetails() {
        return payDetails;
    }

    public PayInvoiceFragment getPayInvoice() {
        return payInvoice;
    }

    public PayTypeFragment getPayType() {
        return payType;
    }

    public Charge getCharge() {
        return charge;
    }

    public ChargeInvoice getChargeInvoice() {
        return chargeInvoice;
    }

    /**
     * Checks the pages in tab order and stops at the first failing one, then shows that page.
     * Example: details pass and invoice fails, so page is 1 and payType.checkData is not called.
     */
    private boolean checkData(){
        boolean isOk = true;
        int page = 0;	// 有消息提示的页
        if(!payDetails.checkData()){
            isOk = false;
            page = fragments.indexOf(payDetails);
        } else if(!payInvoice.checkData()){
            isOk = false;
            page = fragments.indexOf(payInvoice);
        } else if(!payType.checkData()){
            isOk = false;
            page = fragments.indexOf(payType);
        }

        if(!isOk){
            viewPager.setCurrentItem(page);
        }

        return isOk;
    }

    /**
     * Nothing is sent unless every page passes and the user confirms; cancel just closes the
     * dialog.
     */
    public void submitData(){
        if(!checkData()) return;
        Dialog dlg = new AlertDialog.Builder(ChargeActivity.this)
                .setTitle("提示")
                .setMessage("您确定提交吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadData();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * Unlike initData, this sends fk_id, fk_code and addTime all together, with ch_state fixed to
     * "1".
     */
    private void uploadData(){
        if(!net.checkNetwork()) return;
        progressDlg.setMessage("提交中...");
        progressDlg.show();
        Map<String, String> map = new HashMap<>();
        map.put("action", "add");
        map.put("isFromApp", "2");
        map.put("type", type);
        map.put("fk_id", fk_id);
        map.put("fk_code", fk_code);
        map.put("addTime", addTime);
        map.put("charge.ch_state", "1");

        Map<String, String> paramMap;
        // 获取缴费信息
        paramMap = payDetails.getDataMap();
        // Maps are merged in details, invoice, method order, so a key that appears in more than
        // one map takes the later page's value.
        map.putAll(paramMap);

        // 获取发票信息
        paramMap = payInvoice.getDataMap();
        map.putAll(paramMap);

        // 获取支付方式信息
        paramMap = payType.getDataMap();
        map.putAll(paramMap);

        boolean isSuccess = false;
        // From here on, payType names the server's returned method string, not the page field; the
        // page's map has already been read above.
        String payType = null;      //返回的支付方式
        String ch_id = null;
        String ch_checkCode = null;
        try{
            String report = HttpUtil.postRequest(Constant.BASE_URL + "chargeHandle.do", map);
            if(TextUtils.isEmpty(report) || "null".equals(report)){
                ToastUtil.showLong(ChargeActivity.this,"操作失败，请稍后再试！");
            } else {
                JSONObject json = new JSONObject(report);
                int flag = json.getInt("flag");
                String tips = json.getString("tips");
                if (flag == Constant.flag_relogin) {
                    ToastUtil.showReloginTips(ChargeActivity.this, tips);
                } else if (flag <= 0) {
                    ToastUtil.showLong(ChargeActivity.this, tips);
                } else {
                    ch_id = json.optString("ch_id");
                    ch_checkCode = json.optString("ch_checkCode");
                    payType = json.optString("ch_payType");

                    isSuccess = true;
                    // Lets a later myGoBack skip the unsaved-data warning and go to the list.
                    submitSuccess = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            ToastUtil.showLong(ChargeActivity.this,"操作失败，请稍后再试！");
        } finally {
            progressDlg.dismiss();
        }

        if(isSuccess){
            // A "1" type shows a notice whose button calls myGoBack; because submitSuccess is now
            // true, that opens the study list.
            if("1".equals(payType)) {
                Dialog dlg = new AlertDialog.Builder(ChargeActivity.this)
                        .setMessage("操作成功！请耐心等待系统后台进行缴费确认。")
                        .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                myGoBack();
                            }
                        }).create();
                dlg.setCanceledOnTouchOutside(false);
                dlg.setCancelable(false);
                dlg.show();
            } else {
                Intent intent;
                // "WX" opens the WeChat pay screen and any other type opens
                // ChargeOnlinePayActivity; both receive the new charge id, check code and type,
                // and this screen finishes.
                if("WX".equals(payType)){
                    intent = new Intent(this, WXPayEntryActivity.class);
                } else {
                    intent = new Intent(this, ChargeOnlinePayActivity.class);
                }
                intent.putExtra("ch_id", ch_id);
                intent.putExtra("ch_checkCode", ch_checkCode);
                intent.putExtra("ch_payType", payType);
                startActivity(intent);
                finish();
            }
        }
    }
}
