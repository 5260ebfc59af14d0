/*
 * Handles the payment-type step of a charge. It inflates its layout, binds views with ButterKnife
 * and fills fields that cannot be typed into from the host ChargeActivity's Charge. onViewClicked
 * dispatches on view id: the three payment radio buttons toggle the bank-transfer sections, the
 * picture button opens a picker, and the submit button runs checkData. The picker result, in
 * onActivityResult, shows the image and puts its file path into tvJfdj. checkData collects the
 * choice into dataMap and then asks the activity to submit; the activity can read those values
 * back through getDataMap.
 */
package cn.zenmerio.peixun.wspx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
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

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.activity.ChargeActivity;
import cn.zenmerio.peixun.wspx.bean.Charge;
import cn.zenmerio.peixun.wspx.camera.FileUtil;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.PathUtils;
import cn.zenmerio.peixun.wspx.util.ToastUtil;
import cn.zenmerio.peixun.wspx.util.ToolsUtil;
import cn.zenmerio.peixun.wspx.view.MyRadioButton;

import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTypeFragment extends Fragment {
    Unbinder unbinder;
    MyRadioButton rbWx;
    MyRadioButton rbZfb;
    MyRadioButton rbYhzz;
    RadioGroup rgPayType;
    TextInputEditText etChTchUnitName;
    TextInputEditText etChTchPhone;
    TextInputEditText etChTchBank;
    TextInputEditText etChTchNumber;
    TextInputEditText etChOutBank1;
    TextInputEditText etChOutAccount1;
    ImageView ivJfdj;
    Button btnJfdj;
    TextView tvJfdj;
    LinearLayout layoutJfdj;
    Button btnSubmit;
    LinearLayout layoutAccount01;
    LinearLayout layoutAccount02;
    LinearLayout layoutAccount03;

    /**
     * Only checkData writes to this map, and it clears the map first. getDataMap returns this same
     * instance, so a caller that holds it sees later checks too.
     */
    private Map<String, String> dataMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_type, container, false);
        unbinder = ButterKnife.bind(this, view);
        // With no key listener these four fields take no typed input, so they only show what
        // initData copies from the Charge.
        etChTchUnitName.setKeyListener(null);
        etChTchPhone.setKeyListener(null);
        etChTchBank.setKeyListener(null);
        etChTchNumber.setKeyListener(null);
        // Must come after bind because initData writes into the bound fields. The cast throws if
        // the host activity is not a ChargeActivity.
        initData(((ChargeActivity)getActivity()).getCharge());
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // picture chosen via ToolsUtil.choosePicture
        if (requestCode == Constant.REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            List<Uri> uriList = Matisse.obtainResult(data);
            if (uriList != null && uriList.size() > 0) {
                // Only the first chosen item is used, even if the result holds more.
                Uri uri = uriList.get(0);
                ivJfdj.setImageURI(uri);
                ivJfdj.setVisibility(View.VISIBLE);
                // The path text in tvJfdj is what checkData later opens and encodes. If the
                // resolved path is null or empty, checkData reports that the upload is missing.
                tvJfdj.setText(PathUtils.getFilePath(getContext(), uri));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields are null until onCreateView binds them again.
        unbinder.unbind();
    }

    /**
     * 选择支付方式
     */
    private void choosePayType() {
        // Only bank transfer shows the account and upload sections. Hiding them keeps the text
        // already entered in those fields, but checkData reads that text only when bank transfer
        // is checked.
        if (rbYhzz.isChecked()) {
            layoutAccount01.setVisibility(View.VISIBLE);
            layoutAccount02.setVisibility(View.VISIBLE);
            layoutAccount03.setVisibility(View.VISIBLE);
            layoutJfdj.setVisibility(View.VISIBLE);
        } else {
            layoutAccount01.setVisibility(View.GONE);
            layoutAccount02.setVisibility(View.GONE);
            layoutAccount03.setVisibility(View.GONE);
            layoutJfdj.setVisibility(View.GONE);
        }
    }

    /**
     * The three payment radio buttons share one action. choosePayType reads rbYhzz's checked state
     * rather than the id of the button that was clicked.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rb_wx:
                choosePayType();
                break;
            case R.id.rb_zfb:
                choosePayType();
                break;
            case R.id.rb_yhzz:
                choosePayType();
                break;
            case R.id.btn_jfdj:
                ToolsUtil.choosePicture(this);
                break;
            case R.id.btn_submit:
                // The activity is asked to submit only after checkData has refilled dataMap, so it
                // reads values from this click.
                if (checkData()) {
                    ((ChargeActivity)getActivity()).submitData();
                }
                break;
        }
    }

    public Map<String, String> getDataMap() {
        return dataMap;
    }

    /**
     * A null charge leaves every field as inflated. Empty values are skipped, so a field keeps its
     * existing text instead of being set to nothing.
     */
    private void initData(Charge charge) {
        if (charge == null) {
            return;
        }
        if (!TextUtils.isEmpty(charge.getCh_tch_unitName())) {
            etChTchUnitName.setText(charge.getCh_tch_unitName());
        }
        if (!TextUtils.isEmpty(charge.getCh_tch_linkPhone())) {
            etChTchPhone.setText(charge.getCh_tch_linkPhone());
        }
        if (!TextUtils.isEmpty(charge.getCh_tch_bank())) {
            etChTchBank.setText(charge.getCh_tch_bank());
        }
        if (!TextUtils.isEmpty(charge.getCh_tch_number())) {
            etChTchNumber.setText(charge.getCh_tch_number());
        }
        if (!TextUtils.isEmpty(charge.getCh_outBank())) {
            etChOutBank1.setText(charge.getCh_outBank());
        }
        if (!TextUtils.isEmpty(charge.getCh_outAccount())) {
            etChOutAccount1.setText(charge.getCh_outAccount());
        }
    }

    /**
     * 检查数据的合法性
     */
    public boolean checkData() {
        // Cleared first so values from an earlier check are not kept. If the check fails, the map
        // holds only what was put in before the failing step.
        dataMap.clear();
        // RadioGroup returns -1 when no button in the group is checked.
        if (rgPayType.getCheckedRadioButtonId() == -1) {
            ToastUtil.showLong(getContext(), "请选择" + getString(R.string.pay_type) + "！");
            return false;
        }
        MyRadioButton checkRadioButton = (MyRadioButton) rgPayType.findViewById(rgPayType.getCheckedRadioButtonId());
        String payType = checkRadioButton.getTextValue();
        dataMap.put("charge.ch_payType", payType);
        //检查（转开户行、银行账号）、缴费登记
        if (rbYhzz.isChecked()) {
            if (TextUtils.isEmpty(etChOutBank1.getText())) {
                ToastUtil.showLong(getContext(), getString(R.string.ch_outBank1) + "不能为空！");
                return false;
            }
            dataMap.put("charge.ch_outBank", etChOutBank1.getText().toString());
            if (TextUtils.isEmpty(etChOutAccount1.getText())) {
                ToastUtil.showLong(getContext(), getString(R.string.ch_outAccount1) + "不能为空！");
                return false;
            }
            dataMap.put("charge.ch_outAccount", etChOutAccount1.getText().toString());
            if (TextUtils.isEmpty(tvJfdj.getText())) {
                ToastUtil.showLong(getContext(), "请上传" + getString(R.string.jfdj) + "！");
                return false;
            }
            //获取文件名和文件Base64编码
            try {
                // Reads the file at the path shown in tvJfdj. Any exception while encoding, such
                // as a missing or unreadable file, becomes a toast asking for a new upload. The
                // method then returns false, with the payment type and bank fields already in
                // dataMap.
                File file = new File(tvJfdj.getText().toString());
                String fileName = file.getName();
                String fileBase64 = FileUtil.encodeBase64File(file);
                dataMap.put("adjunct.cha_fileName", fileName);
                dataMap.put("adjunct.fileBase64Code", fileBase64);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showLong(getContext(), "读取" + getString(R.string.jfdj) + "失败，请重新上传！");
                return false;
            }
        }
        return true;
    }
}
