/*
 * Runs the payment step of a charge form. onCreateView inflates the layout, binds the fields
 * through ButterKnife, builds a date picker, then fills the fields from the hosting
 * ChargeActivity's Charge. changeTotalPrice works out the total from the stored unit price, the
 * typed purchase count and, if asked, the postage, and keeps the plain number in totalPrice. A
 * click on the next button runs checkData, which rebuilds dataMap from the fields; only when that
 * succeeds does it ask the activity for the next page, and callers read the result through
 * getDataMap.
 */
package cn.zenmerio.peixun.wspx.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.activity.ChargeActivity;
import cn.zenmerio.peixun.wspx.bean.Charge;
import cn.zenmerio.peixun.wspx.util.ToastUtil;

import com.bigkoo.pickerview.TimePickerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PayDetailsFragment extends Fragment {

	/**
	 * Set in onCreateView and released in onDestroyView; the bound view fields below are null
	 * outside that span.
	 */
	Unbinder unbinder;
	TextInputEditText etChTchPersonPrice;		// 单价
	TextInputEditText etChBuyNum;				// 申购数
	TextInputEditText etChTotalPrice;			// 申购总计
	TextInputEditText etChPayDate;				// 预计付款日
	TextInputEditText etChPerson;				// 开票联系人姓名
	TextInputEditText etChPersonTel;			// 开票联系人电话
	TextInputEditText etChDetail;				// 备注说明

	private TimePickerView pvTime;								// 时间选择器
	/**
	 * Kept as strings and parsed in changeTotalPrice; the "0" defaults stay when the Charge is
	 * null or lacks these values.
	 */
	private String ch_tch_personPrice = "0";					// 课程单价
	private String ch_tch_postage = "0";						// 如果开具发票，需要的邮寄费用
	/**
	 * Plain number without markup, because etChTotalPrice shows HTML-styled text with a unit that
	 * cannot be submitted as-is.
	 */
	private String totalPrice = "0";							// 开票前的总价，供提交时使用

	Button btnNext;

	private Map<String, String> dataMap = new HashMap<>();		// 数据集合，这里只放String类型，应与charge的属性对应

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_pay_details, container, false);

		// Binding has to come before initData, which writes into the bound fields.
		unbinder = ButterKnife.bind(this, view);

		initView(view);

		// The hosting activity must be a ChargeActivity, or this cast throws ClassCastException.
		ChargeActivity chargeActivity = (ChargeActivity) getActivity();
		initData(chargeActivity.getCharge());

		return view;
	}

	/**
	 * 初始化控件及监听器
	 */
	private void initView(View view) {

		Calendar selectDate = Calendar.getInstance();

		// "开票日期"
		// 为人们提供，年月日选择时间，此为时间控制器
		pvTime = new TimePickerView.Builder(getContext(), new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				((TextView) v).setText(getTimes(date));
			}
		}).setType(new boolean[]{true, true, true, false, false, false})
				.setLabel("年", "月", "日", "", "", "")
				.isCenterLabel(true)
				.setDividerColor(Color.DKGRAY)
				.setContentSize(21)
				.setDate(selectDate)
				.setRange(selectDate.get(Calendar.YEAR)-3, selectDate.get(Calendar.YEAR))
				.setDecorView(null)
				.build();
	}

	/**
	 * 格式化时间
	 */
	private String getTimes(Date date) {

		// Gives zero-padded year-month-day text, the same ten-character form that initData cuts
		// from the stored pay date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/**
	 *
	 * @param hasPostage 是否开具发票，true开具；false未开具
	 */
	public void changeTotalPrice(boolean hasPostage) {

		// Parsing throws NumberFormatException if the Charge held a non-numeric price or postage.
		double personPrice = Double.valueOf(ch_tch_personPrice);		// 课程标准单价，单位：元
		double postage = Double.valueOf(ch_tch_postage);				// 邮寄费用

		// With no purchase count yet the total field is left untouched.
		if (!TextUtils.isEmpty(etChBuyNum.getText())) {
			// The pattern has no grouping and at most five decimals; for example, 3 lectures at
			// 100.5 plus postage 10 gives 311.5, and 3 at 100 gives 300 with no decimal point.
			DecimalFormat df = new DecimalFormat("##########.#####");
			// Integer.valueOf throws NumberFormatException on text that is not a whole number.
			int buyNum = Integer.valueOf(etChBuyNum.getText().toString());

			// Postage is added only when an invoice is wanted and the fee is positive; otherwise
			// the else branch shows the bare product.
			if (hasPostage && postage > 0) {			// 需要开发票
				totalPrice = df.format(buyNum * personPrice + postage);
				etChTotalPrice.setText(
						Html.fromHtml("<font color='" + "blue" + "'>" + totalPrice + "</font>元（" +
								"含发票邮寄费<font color='" + "red" + "'>" + ch_tch_postage + "</font>元）"));
			} else {
				totalPrice = df.format(buyNum * personPrice);							// 不需要开发票
				etChTotalPrice.setText(
						Html.fromHtml("<font color='" + "blue" + "'>" + totalPrice + "</font>元"));
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData(Charge charge) {

		// With no Charge every field stays empty and the price defaults remain "0".
		if (charge == null) {

		} else {

			if (!TextUtils.isEmpty(charge.getCh_tch_personPrice())) {
				etChTchPersonPrice.setText(charge.getCh_tch_personPrice() + "元/讲");							// 单价
				ch_tch_personPrice = charge.getCh_tch_personPrice();
			}

			if (!TextUtils.isEmpty(charge.getCh_tch_postage())){
				ch_tch_postage = charge.getCh_tch_postage();
			}

			if (charge.getCh_buyNum() != null)
				etChBuyNum.setText(charge.getCh_buyNum() + "");																// 申购数
			// Only the first ten characters, the yyyy-MM-dd part, are shown; shorter values are
			// skipped so substring cannot throw.
			if (charge.getCh_payDate() != null && charge.getCh_payDate().length() >= 10)
				etChPayDate.setText(charge.getCh_payDate().substring(0, 10));												// 预计付款日

			if (!TextUtils.isEmpty(charge.getCh_person()))
				etChPerson.setText(charge.getCh_person());																	// 开票联系人

			if (!TextUtils.isEmpty(charge.getCh_personTel()))
				etChPersonTel.setText(charge.getCh_personTel());															// 开票联系人电话

			// Called with false, so the first total leaves out postage until a caller passes true.
			changeTotalPrice(false);
		}
	}

	/**
	 * 取出数据
	 */
	public Map<String, String> getDataMap() {
		return dataMap;
	}

	/**
	 * 检查数据是否完整
	 */
	public boolean checkData() {

		// Cleared first so keys from an earlier call do not survive into this result.
		dataMap.clear();

		// The unit price is checked for presence but never put in the map.
		if (TextUtils.isEmpty(etChTchPersonPrice.getText())) {
			ToastUtil.showLong(getContext(), getString(R.string.ch_tch_personPrice) + "不能为空！");
			return false;
		}

		// Checks stop at the first empty field after a toast, leaving the map with only the keys
		// gathered up to that point.
		if (TextUtils.isEmpty(etChBuyNum.getText())) {
			ToastUtil.showLong(getContext(), getString(R.string.ch_buyNum) + "不能为空！");
			return false;
		} else
			dataMap.put("charge.ch_buyNum", etChBuyNum.getText().toString());

		// Emptiness is tested on the displayed text, but the stored value is totalPrice, the
		// unformatted number.
		if (TextUtils.isEmpty(etChTotalPrice.getText())) {
			ToastUtil.showLong(getContext(), getString(R.string.ch_totalPrice) + "不能为空！");
			return false;
		} else
			dataMap.put("charge.ch_totalPrice", totalPrice);

		if (TextUtils.isEmpty(etChPayDate.getText())) {
			ToastUtil.showLong(getContext(), getString(R.string.ch_payDate) + "不能为空！");
			return false;
		} else
			dataMap.put("charge.ch_payDate", etChPayDate.getText().toString());

		if (TextUtils.isEmpty(etChPerson.getText())) {
			ToastUtil.showLong(getContext(), getString(R.string.ch_person) + "不能为空！");
			return false;
		} else
			dataMap.put("charge.ch_person", etChPerson.getText().toString());

		if (TextUtils.isEmpty(etChPersonTel.getText())) {
			ToastUtil.showLong(getContext(), getString(R.string.ch_personTel) + "不能为空！");
			return false;
		} else
			dataMap.put("charge.ch_personTel", etChPersonTel.getText().toString());

		// 非必填
		if (!TextUtils.isEmpty(etChDetail.getText())) {
			dataMap.put("charge.ch_detail", etChDetail.getText().toString());
		}

		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the bound fields and listeners; a second unbind throws IllegalStateException.
		unbinder.unbind();
	}

	/**
	 * Set by the view binding as the click handler of both the pay-date field and the next button.
	 */
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.et_ch_payDate:		// 预计付款时间
				pvTime.show(etChPayDate);
				break;
			// Moves on only after checkData has filled dataMap, so the activity can read the data
			// through getDataMap.
			case R.id.btn_next:				// 下一步
				if (checkData())
					((ChargeActivity) getActivity()).goNextPage();
				break;
			default:
				break;
		}
	}
}
