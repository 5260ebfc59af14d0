/*
 * Drives the invoice-details step of a charge flow hosted by ChargeActivity. After ButterKnife
 * binds the widgets, the fragment prefills them from the activity's Charge and ChargeInvoice. It
 * then shows or hides field groups as the user picks rbBxy, rbDzfp or rbZyfp and one of the two
 * taxpayer options. Click handlers call chooseInvoice and chooseInvoiceType to reset and reveal
 * layouts, and showPostage tells the activity's pay details whether postage joins the total. On
 * the next button, checkData rebuilds dataMap from the current choices, stops with a toast at the
 * first missing field, and lets the activity advance only when it returns true.
 */
package cn.zenmerio.peixun.wspx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.activity.ChargeActivity;
import cn.zenmerio.peixun.wspx.bean.Charge;
import cn.zenmerio.peixun.wspx.bean.ChargeInvoice;
import cn.zenmerio.peixun.wspx.camera.FileUtil;
import cn.zenmerio.peixun.wspx.common.BaseApplication;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.AsyncImageLoader;
import cn.zenmerio.peixun.wspx.util.PathUtils;
import cn.zenmerio.peixun.wspx.util.ToastUtil;
import cn.zenmerio.peixun.wspx.util.ToolsUtil;
import cn.zenmerio.peixun.wspx.view.MyRadioButton;

import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开发票的填写
 */
public class PayInvoiceFragment extends Fragment {

    @BindView(R.id.rb_bxy)
    MyRadioButton rbBxy;
    @BindView(R.id.rb_dzfp)
    MyRadioButton rbDzfp;
    @BindView(R.id.rb_zyfp)
    MyRadioButton rbZyfp;
    @BindView(R.id.rg_pay_invoice)
    RadioGroup rgPayInvoice;
    @BindView(R.id.layout_invoice_type)
    LinearLayout layoutInvoiceType;
    @BindView(R.id.rb_chi_isTaxpayer0)
    MyRadioButton rbChiIsTaxpayer0;
    @BindView(R.id.rb_chi_isTaxpayer1)
    MyRadioButton rbChiIsTaxpayer1;
    @BindView(R.id.rg_invoice_type)
    RadioGroup rgInvoiceType;
    @BindView(R.id.layout_chi_receiveEmail1)
    LinearLayout layoutChiReceiveEmail1;
    @BindView(R.id.et_chi_receiveEmail1)
    TextInputEditText etChiReceiveEmail1;
    @BindView(R.id.et_chi_unitName1)
    TextInputEditText etChiUnitName1;
    @BindView(R.id.et_chi_unitName2)
    TextInputEditText etChiUnitName2;
    @BindView(R.id.et_chi_taxpayersNum2)
    TextInputEditText etChiTaxpayersNum2;
    @BindView(R.id.et_chi_address2)
    TextInputEditText etChiAddress2;
    @BindView(R.id.et_chi_tel2)
    TextInputEditText etChiTel2;
    @BindView(R.id.et_chi_bank2)
    TextInputEditText etChiBank2;
    @BindView(R.id.et_chi_account2)
    TextInputEditText etChiAccount2;
    @BindView(R.id.iv_nsrzm)
    ImageView ivNsrzm;
    @BindView(R.id.btn_nsrzm)
    Button btnNsrzm;
    @BindView(R.id.et_chi_receivePerson)
    TextInputEditText etChiReceivePerson;
    @BindView(R.id.et_chi_receiveAddress)
    TextInputEditText etChiReceiveAddress;
    @BindView(R.id.et_chi_receiveTel)
    TextInputEditText etChiReceiveTel;
    @BindView(R.id.et_chi_receiveZip)
    TextInputEditText etChiReceiveZip;
    @BindView(R.id.layout_unit01)
    LinearLayout layoutUnit01;
    @BindView(R.id.layout_unit02)
    LinearLayout layoutUnit02;
    @BindView(R.id.layout_unit03)
    LinearLayout layoutUnit03;
    @BindView(R.id.layout_nsrzm)
    LinearLayout layoutNsrzm;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.layout_receive01)
    LinearLayout layoutReceive01;
    @BindView(R.id.layout_receive02)
    LinearLayout layoutReceive02;
    @BindView(R.id.tv_nsrzm)
    TextView tvNsrzm;
    @BindView(R.id.layout_postageTips)
    LinearLayout layoutPostageTips;
    @BindView(R.id.tv_postageTips)
    TextView tvPostageTips;
    @BindView(R.id.layout_chi_unitName1)
    TextInputLayout layoutChiUnitName1;
    @BindView(R.id.tv_chaId)
    TextView tvChaId;
    /**
     * Set in onCreateView and released in onDestroyView; the bound view fields may only be touched
     * between those two calls.
     */
    Unbinder unbinder;
    /**
     * Host taken in onCreateView by a plain cast, so the fragment must be attached to a
     * ChargeActivity or the cast throws ClassCastException.
     */
    private ChargeActivity activity;
    /**
     * Form key to value pairs for the request; emptied and refilled on each checkData call, so it
     * holds only the latest validation's result, partially filled if that call returned false.
     */
    private Map<String, String> dataMap = new HashMap<>();
    /**
     * Postage from the Charge, kept so checkData can send it with the rbZyfp choice; stays null
     * when initData returns early on a null charge.
     */
    private String ch_tch_postage;

    public PayInvoiceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pay_invoice, container, false);
        // Binding must come before initData, which writes into the bound text fields.
        unbinder = ButterKnife.bind(this, view);

        activity = ((ChargeActivity) getActivity());
        // Prefill runs each time the view is created, not once per fragment instance.
        initData(activity.getCharge(), activity.getChargeInvoice());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after super clears the ButterKnife view references so the fragment does not
        // keep the destroyed view hierarchy.
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the image chooser result is handled; any other request code does nothing here.
        switch (requestCode){
            // 选择图片
            case Constant.REQUEST_CODE_CHOOSE:
                if (resultCode == Activity.RESULT_OK) {
                    // Matisse returns the picked URIs; only the first is used, so picking several
                    // keeps just one image.
                    List<Uri> uriList = Matisse.obtainResult(data);
                    if (uriList != null && uriList.size() > 0) {
                        Uri imgUri = uriList.get(0);
                        ivNsrzm.setImageURI(imgUri);
                        ivNsrzm.setVisibility(View.VISIBLE);
                        // The resolved path stored in tvNsrzm is what checkData later reads and
                        // encodes for upload, so this text acts as the selected-file state, not
                        // only a label.
                        tvNsrzm.setText(PathUtils.getFilePath(getContext(), imgUri));
                    }
                }
        }
    }

    /**
     * 展示邮费
     * @param show 能否展示
     */
    private void showPostage(boolean show){
        if(show){
            layoutPostageTips.setVisibility(View.VISIBLE);
        }else {
            layoutPostageTips.setVisibility(View.GONE);
        }

        // Besides toggling the tip, the pay-details component recalculates its total with or
        // without postage; in onViewClicked only the rbZyfp case passes true, and rbBxy and rbDzfp
        // pass false to take it off again.
        activity.getPayDetails().changeTotalPrice(show);
    }


    /**
     * 展示发票类型
     * @param show 能否展示
     */
    private void showInvoiceType(boolean show) {
        if(show){
            layoutInvoiceType.setVisibility(View.VISIBLE);
        }else {
            layoutInvoiceType.setVisibility(View.GONE);
        }
    }

    /**
     * 不需要发票
     */
    private void notNeedInvoice() {
        // Hides every optional group; chooseInvoice calls this first for each choice so the later
        // setVisibility calls start from a blank layout instead of the previous choice's.
        layoutInvoiceType.setVisibility(View.GONE);
        layoutChiReceiveEmail1.setVisibility(View.GONE);
        layoutUnit01.setVisibility(View.GONE);
        layoutUnit02.setVisibility(View.GONE);
        layoutUnit03.setVisibility(View.GONE);
        layoutNsrzm.setVisibility(View.GONE);
        layoutReceive01.setVisibility(View.GONE);
        layoutReceive02.setVisibility(View.GONE);
    }

    private void chooseInvoice(){
        // One branch runs for the checked choice; if none of the three is checked, visibility is
        // left as it was.
        if(rbBxy.isChecked()){
            notNeedInvoice();
        }else if(rbDzfp.isChecked()){
            notNeedInvoice();
            layoutInvoiceType.setVisibility(View.VISIBLE);
            chooseInvoiceType();
        }else if(rbZyfp.isChecked()){
            notNeedInvoice();
            // For rbZyfp the taxpayer selector stays hidden, and because onViewClicked has already
            // checked rbChiIsTaxpayer1, chooseInvoiceType takes its else branch and shows the
            // three unit groups.
            layoutInvoiceType.setVisibility(View.GONE);
            chooseInvoiceType();
            // The proof image and receiver groups appear only for this choice, matching the fields
            // checkData requires in its rbZyfp branch.
            layoutNsrzm.setVisibility(View.VISIBLE);
            layoutReceive01.setVisibility(View.VISIBLE);
            layoutReceive02.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选择发票类型会影响展示的布局
     */
    private void chooseInvoiceType(){
        // Email and the single name field depend on rbDzfp as well as the taxpayer option; under
        // rbZyfp only the layoutUnit groups change here.
        if(rbChiIsTaxpayer0.isChecked()){
            if(rbDzfp.isChecked()){
                layoutChiReceiveEmail1.setVisibility(View.VISIBLE);
                layoutChiUnitName1.setVisibility(View.VISIBLE);
            }

            layoutUnit01.setVisibility(View.GONE);
            layoutUnit02.setVisibility(View.GONE);
            layoutUnit03.setVisibility(View.GONE);
        }else {
            if(rbDzfp.isChecked()){
                layoutChiReceiveEmail1.setVisibility(View.VISIBLE);
                layoutChiUnitName1.setVisibility(View.GONE);
            }

            // The unit detail groups follow the taxpayer option alone: rbChiIsTaxpayer0 hides
            // them, the other option shows them.
            layoutUnit01.setVisibility(View.VISIBLE);
            layoutUnit02.setVisibility(View.VISIBLE);
            layoutUnit03.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One handler for radio buttons and buttons; ButterKnife routes each listed id here and the
     * switch picks the action by view id.
     */
    @OnClick({R.id.rb_bxy, R.id.rb_dzfp, R.id.rb_zyfp, R.id.rb_chi_isTaxpayer0, R.id.rb_chi_isTaxpayer1,
        R.id.btn_next, R.id.btn_nsrzm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // checkData shows its own toast on failure, so nothing else happens here when it
                // returns false.
                if(checkData()){
                    activity.goNextPage();
                }
                


                break;
            case R.id.btn_nsrzm:
                // The chosen image's path is recorded in onActivityResult when the chooser returns
                // under Constant.REQUEST_CODE_CHOOSE.
                ToolsUtil.choosePicture(this);
                break;


            case R.id.rb_bxy:
                showPostage(false);
                chooseInvoice();
                break;
            case R.id.rb_chi_isTaxpayer0:
                chooseInvoiceType();
                break;
            case R.id.rb_chi_isTaxpayer1:
                chooseInvoiceType();
                break;

            case R.id.rb_zyfp:
                activity.showInvoiceTips();

                // Checking rbChiIsTaxpayer1 before chooseInvoice makes chooseInvoiceType show the
                // unit groups, even though the taxpayer selector itself stays hidden for this
                // choice.
                rbChiIsTaxpayer1.setChecked(true);
                showPostage(true);
                chooseInvoice();
                break;
            case R.id.rb_dzfp:
                activity.showInvoiceTips();


                // Leaving rbZyfp must take postage out of the total again, which is why both rbBxy
                // and rbDzfp pass false.
                showPostage(false);
                chooseInvoice();
                break;
        }
    }

    /**
     * 初始化数据
     * @param charge
     */
    private void initData(Charge charge, ChargeInvoice chargeInvoice) {
        // With no charge nothing is prefilled and ch_tch_postage stays null, so no postage key is
        // sent later.
        if(charge == null)
            return;

        ch_tch_postage = charge.getCh_tch_postage();
        if(!TextUtils.isEmpty(ch_tch_postage)){
            // Example: a postage of "10" yields the tip text with 10 placed between the prefix and
            // the unit.
            tvPostageTips.setText("发票邮寄费" + ch_tch_postage + "元");
        }

        // The stored real name prefills only etChiUnitName1, the name field read by checkData for
        // rbDzfp with rbChiIsTaxpayer0; the stored invoice name goes to etChiUnitName2 instead.
        String realityName = ((BaseApplication) getActivity().getApplication()).getSpUtil().getRealityName();
        if(!TextUtils.isEmpty(realityName)){
            etChiUnitName1.setText(realityName);
        }
        // Each stored value is copied only when non-empty, so an empty stored field leaves
        // whatever text the view already has.
        if(!TextUtils.isEmpty(chargeInvoice.getChi_receiveEmail())){
            etChiReceiveEmail1.setText(chargeInvoice.getChi_receiveEmail());
        }
        if(!TextUtils.isEmpty(chargeInvoice.getChi_unitName())){
            etChiUnitName2.setText(chargeInvoice.getChi_unitName());
        }
        if(!TextUtils.isEmpty(chargeInvoice.getChi_taxpayersNum())){
            etChiTaxpayersNum2.setText(chargeInvoice.getChi_taxpayersNum());
        }
        if(!TextUtils.isEmpty(chargeInvoice.getChi_address())){
            etChiAddress2.setText(chargeInvoice.getChi_address());
        }
        if(!TextUtils.isEmpty(chargeInvoice.getChi_tel())){
            etChiTel2.setText(chargeInvoice.getChi_tel());
        }
        if(!TextUtils.isEmpty(chargeInvoice.getChi_bank())){
            etChiBank2.setText(chargeInvoice.getChi_bank());
        }
        if(!TextUtils.isEmpty(chargeInvoice.getChi_account())){
            etChiAccount2.setText(chargeInvoice.getChi_account());
        }
        if(!TextUtils.isEmpty(chargeInvoice.getCha_id())){
            // A stored cha_id stands for an earlier proof upload; keeping it in tvChaId lets
            // checkData accept it when no new image is picked, and the image is fetched for
            // display.
            tvChaId.setText(chargeInvoice.getCha_id());
            loadNSRZM(chargeInvoice.getCha_id(), chargeInvoice.getCh_checkCode());
        }
        if(!TextUtils.isEmpty(chargeInvoice.getChi_receivePerson())){
            etChiReceivePerson.setText(chargeInvoice.getChi_receivePerson());
        }
        if(!TextUtils.isEmpty(chargeInvoice.getChi_receiveAddress())){
            etChiReceiveAddress.setText(chargeInvoice.getChi_receiveAddress());
        }
        if(!TextUtils.isEmpty(chargeInvoice.getChi_receiveTel())){
            etChiReceiveTel.setText(chargeInvoice.getChi_receiveTel());
        }
        if(!TextUtils.isEmpty(chargeInvoice.getChi_receiveZip())){
            etChiReceiveZip.setText(chargeInvoice.getChi_receiveZip());
        }
    }

    /**
     * 加载纳税人证明图片
     */
    private void loadNSRZM(String cha_id, String ch_checkCode){
        String imgUrl = Constant.BASE_URL + "chargeView_imgDown.do?cha_id=" + cha_id + "&ch_checkCode=" + ch_checkCode;
        // The image view is made visible at once, before the download has finished.
        ivNsrzm.setVisibility(View.VISIBLE);
        ivNsrzm.setTag(imgUrl);
        //绑定图片和图片网址
        new AsyncImageLoader(getActivity()).loadImage(ivNsrzm, imgUrl);
    }

    /**
     * Returns the live map rather than a copy; its contents are meaningful only after a checkData
     * call that returned true.
     */
    public Map<String, String> getDataMap(){
        return dataMap;
    }

    /**
     * 验证数据，并存入dataMap
     */
    public boolean checkData(){
        // Clearing first keeps keys from an earlier choice out of this request; any later false
        // return leaves the map partly filled.
        dataMap.clear();

        // 是否需要发票
        if(rgPayInvoice.getCheckedRadioButtonId() == -1){        // 该项没有选择
            ToastUtil.showLong(getContext(), "请选择" + getString(R.string.need_invoice) + "！");
            return false;
        }
        // The value sent for this group comes from the checked button's getTextValue.
        MyRadioButton needInvoice = (MyRadioButton) rgPayInvoice.findViewById(rgPayInvoice.getCheckedRadioButtonId());
        String ch_needBill = needInvoice.getTextValue();
        dataMap.put("charge.ch_needBill", ch_needBill);
        // The taxpayer option is required and recorded for both rbDzfp and rbZyfp; with rbBxy it
        // is skipped and none of the branches below match either.
        if(!rbBxy.isChecked()) {
            // 发票类型
            if (rgInvoiceType.getCheckedRadioButtonId() == -1) {
                ToastUtil.showLong(getContext(), "请选择" + getString(R.string.invoice_type) + "！");
                return false;
            }
            MyRadioButton invoiceType = (MyRadioButton) rgInvoiceType.findViewById(rgInvoiceType.getCheckedRadioButtonId());
            String chi_isTaxpayer = invoiceType.getTextValue();
            dataMap.put("chargeInvoice.chi_isTaxpayer", chi_isTaxpayer);
        }

        // Branches test radio state directly, not visibility, so only the fields belonging to the
        // current choice are read.
        if(rbDzfp.isChecked() && rbChiIsTaxpayer0.isChecked()){        // 电子发票、不是企业纳税人
            // chi_unitName1 *
            if(TextUtils.isEmpty(etChiUnitName1.getText())){      // 该项不能为空
                ToastUtil.showLong(getContext(), getString(R.string.chi_unitName1) + "不能为空！");
                return false;
            }
            // In this branch the name comes from etChiUnitName1, while the taxpayer branch and the
            // rbZyfp branch fill the same key from etChiUnitName2.
            dataMap.put("chargeInvoice.chi_unitName", etChiUnitName1.getText().toString());
            // chi_receiveEmail1 *
            if(TextUtils.isEmpty(etChiReceiveEmail1.getText())){      // 该项不能为空
                ToastUtil.showLong(getContext(), getString(R.string.chi_receiveEmail1) + "不能为空！");
                return false;
            }
            dataMap.put("chargeInvoice.chi_receiveEmail", etChiReceiveEmail1.getText().toString());

        }else if(rbDzfp.isChecked() && rbChiIsTaxpayer1.isChecked()){       // 电子发票、是企业纳税人
            // chi_receiveEmail1 *
            if(TextUtils.isEmpty(etChiReceiveEmail1.getText())){        // 该项不能为空
                ToastUtil.showLong(getContext(), getString(R.string.chi_receiveEmail1) + "不能为空！");
                return false;
            }
            dataMap.put("chargeInvoice.chi_receiveEmail", etChiReceiveEmail1.getText().toString());

            // chi_unitName2 *
            if(TextUtils.isEmpty(etChiUnitName2.getText())){        // 该项不能为空
                ToastUtil.showLong(getContext(), getString(R.string.chi_unitName2) + "不能为空！");
                return false;
            }
            dataMap.put("chargeInvoice.chi_unitName", etChiUnitName2.getText().toString());

            // chi_taxpayersNum2 *
            if(TextUtils.isEmpty(etChiTaxpayersNum2.getText())){        // 该项不能为空
                ToastUtil.showLong(getContext(), getString(R.string.chi_taxpayersNum2) + "不能为空！");
                return false;
            }
            dataMap.put("chargeInvoice.chi_taxpayersNum", etChiTaxpayersNum2.getText().toString());

            // 是否有为空的项
            boolean allEmpty = true;
            // 是否有填写的项
            boolean allFill = true;

            // chi_address2
            if(TextUtils.isEmpty(etChiAddress2.getText())){     // 为空
                allEmpty = true;
                allFill = false;
            }else {      // 有值
                allEmpty = false;
                allFill = true;
                dataMap.put("chargeInvoice.chi_address", etChiAddress2.getText().toString());
            }

            // chi_tel2
            if(TextUtils.isEmpty(etChiTel2.getText())) {     // 为空
                allEmpty = true;
            }else {      // 有值
                allFill = true;
                dataMap.put("chargeInvoice.chi_tel", etChiTel2.getText().toString());
            }

            // chi_bank2
            if(TextUtils.isEmpty(etChiBank2.getText())) {     // 为空
                allEmpty = true;
            }else {      // 有值
                allFill = true;
                dataMap.put("chargeInvoice.chi_bank", etChiBank2.getText().toString());
            }

            // chi_account2
            if(TextUtils.isEmpty(etChiAccount2.getText())) {     // 为空
                allEmpty = true;
            }else {      // 有值
                allFill = true;
                dataMap.put("chargeInvoice.chi_account", etChiAccount2.getText().toString());
            }

            if(allEmpty && allFill){        // 有的为空，有的有值
                String msg = getString(R.string.chi_address2) + "、" + getString(R.string.chi_tel2)
                        + "、" + getString(R.string.chi_bank2) + "及" + getString(R.string.chi_account2) + "，请全部填写或者全部为空！";
                ToastUtil.showLong(getContext(), msg);
                return false;
            }

        }else if(rbZyfp.isChecked()){       // 纸印发票
            // ch_postage
            if(!TextUtils.isEmpty(ch_tch_postage)){
                // Postage is sent only with rbZyfp and only when the charge supplied a value; null
                // or empty omits the key.
                dataMap.put("charge.ch_postage", ch_tch_postage);
            }
            // chi_unitName2 *
            if(TextUtils.isEmpty(etChiUnitName2.getText())){        // 该项不能为空
                ToastUtil.showLong(getContext(), getString(R.string.chi_unitName2) + "不能为空！");
                return false;
            }
            dataMap.put("chargeInvoice.chi_unitName", etChiUnitName2.getText().toString());

            // chi_taxpayersNum2 *
            if(TextUtils.isEmpty(etChiTaxpayersNum2.getText())){        // 该项不能为空
                ToastUtil.showLong(getContext(), getString(R.string.chi_taxpayersNum2) + "不能为空！");
                return false;
            }
            dataMap.put("chargeInvoice.chi_taxpayersNum", etChiTaxpayersNum2.getText().toString());


            // chi_address2 *
            if(TextUtils.isEmpty(etChiAddress2.getText())){     // 为空
                // Unlike the rbDzfp taxpayer branch, the address, phone, bank and account fields
                // are each required here, and the first empty one ends validation with its own
                // message.
                ToastUtil.showLong(getContext(), getString(R.string.chi_address2) + "不能为空！");
                return false;
            }else {      // 有值
                dataMap.put("chargeInvoice.chi_address", etChiAddress2.getText().toString());
            }

            // chi_tel2 *
            if(TextUtils.isEmpty(etChiTel2.getText())) {     // 为空
                ToastUtil.showLong(getContext(), getString(R.string.chi_tel2) + "不能为空！");
                return false;
            }else {      // 有值
                dataMap.put("chargeInvoice.chi_tel", etChiTel2.getText().toString());
            }

            // chi_bank2 *
            if(TextUtils.isEmpty(etChiBank2.getText())) {     // 为空
                ToastUtil.showLong(getContext(), getString(R.string.chi_bank2) + "不能为空！");
                return false;
            }else {      // 有值
                dataMap.put("chargeInvoice.chi_bank", etChiBank2.getText().toString());
            }

            // chi_account2 *
            if(TextUtils.isEmpty(etChiAccount2.getText())) {     // 为空
                ToastUtil.showLong(getContext(), getString(R.string.chi_account2) + "不能为空！");
                return false;
            }else {      // 有值
                dataMap.put("chargeInvoice.chi_account", etChiAccount2.getText().toString());
            }

            // A proof is accepted either as a newly picked file path in tvNsrzm or as an earlier
            // upload's id in tvChaId; when both exist the new file wins, so only the file keys or
            // cha_id is sent, never both.
            if(TextUtils.isEmpty(tvNsrzm.getText()) && TextUtils.isEmpty(tvChaId.getText())){     // 纳税人证明 * cha_fileName、fileBase64Code
                ToastUtil.showLong(getContext(), "请上传" + getString(R.string.nsrzm) + "！");
                return false;
            }else {
                if(!TextUtils.isEmpty(tvNsrzm.getText())){      // 新上传的纳税人证明
                    try {
                        // The path text written by onActivityResult is read back as a file; a
                        // missing or unreadable file lands in the catch, which asks the user to
                        // pick again.
                        File file = new File(tvNsrzm.getText().toString());
                        String fileName = file.getName();
                        // Base64 turns every 3 bytes into 4 characters, so a 3 MB image becomes
                        // about 4 MB of text held in dataMap.
                        String fileBase64 = FileUtil.encodeBase64File(file);
                        dataMap.put("chargeInvoice.cha_fileName", fileName);
                        dataMap.put("chargeInvoice.fileBase64Code", fileBase64);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showLong(getContext(), "读取" + getString(R.string.nsrzm) + "失败，请重新上传！");
                        return false;
                    }
                }else if(!TextUtils.isEmpty(tvChaId.getText())){        // 之前上传的纳税人证明
                    dataMap.put("chargeInvoice.cha_id", tvChaId.getText().toString());
                }
            }

            // chi_receivePerson *
            if(TextUtils.isEmpty(etChiReceivePerson.getText())){        // 该项不能为空
                ToastUtil.showLong(getContext(), getString(R.string.chi_receivePerson) + "不能为空！");
                return false;
            }
            dataMap.put("chargeInvoice.chi_receivePerson", etChiReceivePerson.getText().toString());

            // chi_receiveAddress *
            if(TextUtils.isEmpty(etChiReceiveAddress.getText())){        // 该项不能为空
                ToastUtil.showLong(getContext(), getString(R.string.chi_receiveAddress) + "不能为空！");
                return false;
            }
            dataMap.put("chargeInvoice.chi_receiveAddress", etChiReceiveAddress.getText().toString());

            // chi_receiveTel *
            if(TextUtils.isEmpty(etChiReceiveTel.getText())){        // 该项不能为空
                ToastUtil.showLong(getContext(), getString(R.string.chi_receiveTel) + "不能为空！");
                return false;
            }
            dataMap.put("chargeInvoice.chi_receiveTel", etChiReceiveTel.getText().toString());

            // chi_receiveZip
            if(!TextUtils.isEmpty(etChiReceiveZip.getText())){
                // The zip code is the only optional receiver field and is added only when filled.
                dataMap.put("chargeInvoice.chi_receiveZip", etChiReceiveZip.getText().toString());
            }

        }

        // Reaching here means every required field of the chosen branch was present; with rbBxy
        // the map holds only the charge.ch_needBill entry.
        return true;
    }
}
