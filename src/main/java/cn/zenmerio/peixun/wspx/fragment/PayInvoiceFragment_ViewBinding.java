/*
 * Connects the views of an inflated PayInvoiceFragment layout to the fragment's fields and sends
 * clicks on seven of them to the fragment's onViewClicked. The constructor looks up each required
 * view by id under the source view, casts it to the field's type and assigns it to the target. For
 * each clickable view it also keeps its own reference in a view field and attaches a
 * DebouncingOnClickListener. unbind reverses all of this: it clears every target field, then
 * detaches the listeners and drops its own references. It can run only once, after the
 * constructor.
 */
package cn.zenmerio.peixun.wspx.fragment;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.view.MyRadioButton;

/**
 * Each binding instance serves exactly one fragment and one inflated view tree, and it is spent
 * after unbind.
 */
public class PayInvoiceFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in. unbind sets this to null, which is how a second unbind
   * call is detected.
   */
  private PayInvoiceFragment target;

  /**
   * Each of these view fields holds a clickable view so that unbind can remove the listener from
   * that same view. unbind nulls the fragment's own fields before it reaches the listeners, so
   * these separate references are the only way back to the views at that point.
   */
  private View view2131230954;

  private View view2131230958;

  private View view2131230962;

  private View view2131230957;

  private View view2131230956;

  private View view2131230769;

  private View view2131230768;

  /**
   * source must be the root of the inflated fragment layout. Every lookup is required, so a
   * missing id makes Utils throw, and the quoted text names the field and method in the error
   * message.
   */
  public PayInvoiceFragment_ViewBinding(final PayInvoiceFragment target, View source) {
    this.target = target;

    View view;
    // A clickable view is looked up once and used both for the field cast and for the listener, so
    // the field and the listener always refer to the same view object.
    view = Utils.findRequiredView(source, R.id.rb_bxy, "field 'rbBxy' and method 'onViewClicked'");
    target.rbBxy = Utils.castView(view, R.id.rb_bxy, "field 'rbBxy'", MyRadioButton.class);
    view2131230954 = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier one is still being
    // handled, so a quick double tap does not run onViewClicked twice. doClick passes the clicked
    // view on so that onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_dzfp, "field 'rbDzfp' and method 'onViewClicked'");
    target.rbDzfp = Utils.castView(view, R.id.rb_dzfp, "field 'rbDzfp'", MyRadioButton.class);
    view2131230958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_zyfp, "field 'rbZyfp' and method 'onViewClicked'");
    target.rbZyfp = Utils.castView(view, R.id.rb_zyfp, "field 'rbZyfp'", MyRadioButton.class);
    view2131230962 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_chi_isTaxpayer1, "field 'rbChiIsTaxpayer1' and method 'onViewClicked'");
    target.rbChiIsTaxpayer1 = Utils.castView(view, R.id.rb_chi_isTaxpayer1, "field 'rbChiIsTaxpayer1'", MyRadioButton.class);
    view2131230957 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_chi_isTaxpayer0, "field 'rbChiIsTaxpayer0' and method 'onViewClicked'");
    target.rbChiIsTaxpayer0 = Utils.castView(view, R.id.rb_chi_isTaxpayer0, "field 'rbChiIsTaxpayer0'", MyRadioButton.class);
    view2131230956 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Fields that take no clicks need no listener. findRequiredViewAsType does the lookup and the
    // cast in one call, and no extra reference is kept here.
    target.etChiUnitName1 = Utils.findRequiredViewAsType(source, R.id.et_chi_unitName1, "field 'etChiUnitName1'", TextInputEditText.class);
    target.etChiReceiveEmail1 = Utils.findRequiredViewAsType(source, R.id.et_chi_receiveEmail1, "field 'etChiReceiveEmail1'", TextInputEditText.class);
    target.etChiUnitName2 = Utils.findRequiredViewAsType(source, R.id.et_chi_unitName2, "field 'etChiUnitName2'", TextInputEditText.class);
    target.etChiTaxpayersNum2 = Utils.findRequiredViewAsType(source, R.id.et_chi_taxpayersNum2, "field 'etChiTaxpayersNum2'", TextInputEditText.class);
    target.etChiAddress2 = Utils.findRequiredViewAsType(source, R.id.et_chi_address2, "field 'etChiAddress2'", TextInputEditText.class);
    target.etChiTel2 = Utils.findRequiredViewAsType(source, R.id.et_chi_tel2, "field 'etChiTel2'", TextInputEditText.class);
    target.etChiBank2 = Utils.findRequiredViewAsType(source, R.id.et_chi_bank2, "field 'etChiBank2'", TextInputEditText.class);
    target.etChiAccount2 = Utils.findRequiredViewAsType(source, R.id.et_chi_account2, "field 'etChiAccount2'", TextInputEditText.class);
    target.ivNsrzm = Utils.findRequiredViewAsType(source, R.id.iv_nsrzm, "field 'ivNsrzm'", ImageView.class);
    // The two buttons are bound the same way as the radio buttons. All seven clickable views share
    // one handler, so onViewClicked must tell them apart by view id.
    view = Utils.findRequiredView(source, R.id.btn_nsrzm, "field 'btnNsrzm' and method 'onViewClicked'");
    target.btnNsrzm = Utils.castView(view, R.id.btn_nsrzm, "field 'btnNsrzm'", Button.class);
    view2131230769 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etChiReceivePerson = Utils.findRequiredViewAsType(source, R.id.et_chi_receivePerson, "field 'etChiReceivePerson'", TextInputEditText.class);
    target.etChiReceiveAddress = Utils.findRequiredViewAsType(source, R.id.et_chi_receiveAddress, "field 'etChiReceiveAddress'", TextInputEditText.class);
    target.etChiReceiveTel = Utils.findRequiredViewAsType(source, R.id.et_chi_receiveTel, "field 'etChiReceiveTel'", TextInputEditText.class);
    target.etChiReceiveZip = Utils.findRequiredViewAsType(source, R.id.et_chi_receiveZip, "field 'etChiReceiveZip'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onViewClicked'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
    view2131230768 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvNsrzm = Utils.findRequiredViewAsType(source, R.id.tv_nsrzm, "field 'tvNsrzm'", TextView.class);
    target.tvChaId = Utils.findRequiredViewAsType(source, R.id.tv_chaId, "field 'tvChaId'", TextView.class);
    target.rgPayInvoice = Utils.findRequiredViewAsType(source, R.id.rg_pay_invoice, "field 'rgPayInvoice'", RadioGroup.class);
    target.rgInvoiceType = Utils.findRequiredViewAsType(source, R.id.rg_invoice_type, "field 'rgInvoiceType'", RadioGroup.class);
    target.tvPostageTips = Utils.findRequiredViewAsType(source, R.id.tv_postageTips, "field 'tvPostageTips'", TextView.class);
    target.layoutInvoiceType = Utils.findRequiredViewAsType(source, R.id.layout_invoice_type, "field 'layoutInvoiceType'", LinearLayout.class);
    target.layoutPostageTips = Utils.findRequiredViewAsType(source, R.id.layout_postageTips, "field 'layoutPostageTips'", LinearLayout.class);
    // layoutChiUnitName1 is bound as a TextInputLayout, while the other layout fields are
    // LinearLayout. If the class of the view in the layout does not match the field type, the cast
    // fails and binding throws.
    target.layoutChiUnitName1 = Utils.findRequiredViewAsType(source, R.id.layout_chi_unitName1, "field 'layoutChiUnitName1'", TextInputLayout.class);
    target.layoutChiReceiveEmail1 = Utils.findRequiredViewAsType(source, R.id.layout_chi_receiveEmail1, "field 'layoutChiReceiveEmail1'", LinearLayout.class);
    target.layoutUnit01 = Utils.findRequiredViewAsType(source, R.id.layout_unit01, "field 'layoutUnit01'", LinearLayout.class);
    target.layoutUnit02 = Utils.findRequiredViewAsType(source, R.id.layout_unit02, "field 'layoutUnit02'", LinearLayout.class);
    target.layoutUnit03 = Utils.findRequiredViewAsType(source, R.id.layout_unit03, "field 'layoutUnit03'", LinearLayout.class);
    target.layoutNsrzm = Utils.findRequiredViewAsType(source, R.id.layout_nsrzm, "field 'layoutNsrzm'", LinearLayout.class);
    target.layoutReceive01 = Utils.findRequiredViewAsType(source, R.id.layout_receive01, "field 'layoutReceive01'", LinearLayout.class);
    target.layoutReceive02 = Utils.findRequiredViewAsType(source, R.id.layout_receive02, "field 'layoutReceive02'", LinearLayout.class);
  }

  /**
   * A second call throws IllegalStateException because the first call has already set target to
   * null.
   */
  @Override
  public void unbind() {
    PayInvoiceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before any fields are cleared, so the binding counts as spent even if a
    // later step throws.
    this.target = null;

    // Clearing the fields stops the fragment from holding views it no longer shows once its view
    // is destroyed. Fragment code that runs after this and touches these fields will see null.
    target.rbBxy = null;
    target.rbDzfp = null;
    target.rbZyfp = null;
    target.rbChiIsTaxpayer1 = null;
    target.rbChiIsTaxpayer0 = null;
    target.etChiUnitName1 = null;
    target.etChiReceiveEmail1 = null;
    target.etChiUnitName2 = null;
    target.etChiTaxpayersNum2 = null;
    target.etChiAddress2 = null;
    target.etChiTel2 = null;
    target.etChiBank2 = null;
    target.etChiAccount2 = null;
    target.ivNsrzm = null;
    target.btnNsrzm = null;
    target.etChiReceivePerson = null;
    target.etChiReceiveAddress = null;
    target.etChiReceiveTel = null;
    target.etChiReceiveZip = null;
    target.btnNext = null;
    target.tvNsrzm = null;
    target.tvChaId = null;
    target.rgPayInvoice = null;
    target.rgInvoiceType = null;
    target.tvPostageTips = null;
    target.layoutInvoiceType = null;
    target.layoutPostageTips = null;
    target.layoutChiUnitName1 = null;
    target.layoutChiReceiveEmail1 = null;
    target.layoutUnit01 = null;
    target.layoutUnit02 = null;
    target.layoutUnit03 = null;
    target.layoutNsrzm = null;
    target.layoutReceive01 = null;
    target.layoutReceive02 = null;

    // Listeners are removed through the kept references, because the target's fields were already
    // nulled above. Without this, a late click could call onViewClicked on a fragment whose fields
    // are now null.
    view2131230954.setOnClickListener(null);
    view2131230954 = null;
    view2131230958.setOnClickListener(null);
    view2131230958 = null;
    view2131230962.setOnClickListener(null);
    view2131230962 = null;
    view2131230957.setOnClickListener(null);
    view2131230957 = null;
    view2131230956.setOnClickListener(null);
    view2131230956 = null;
    view2131230769.setOnClickListener(null);
    view2131230769 = null;
    view2131230768.setOnClickListener(null);
    view2131230768 = null;
  }
}
