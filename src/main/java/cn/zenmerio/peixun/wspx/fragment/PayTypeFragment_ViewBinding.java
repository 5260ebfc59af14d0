/*
 * Binds views from an inflated layout into the payment-type fragment's fields, and routes clicks
 * on two buttons and three radio buttons to the fragment's single onViewClicked handler. The
 * constructor fills every field, and unbind later clears them and detaches the listeners. The five
 * clickable views are also kept in this object's own fields, so their listeners can still be
 * removed after the fragment's fields are nulled. unbind may run only once after construction; a
 * second call throws IllegalStateException.
 */
package cn.zenmerio.peixun.wspx.fragment;

import android.support.design.widget.TextInputEditText;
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

public class PayTypeFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; a null value marks the bindings as already cleared.
   */
  private PayTypeFragment target;

  /**
   * Keeps the exact view each click listener was attached to, because unbind nulls the target's
   * fields before it detaches the listeners.
   */
  private View btnJfdjClickView;
  private View btnSubmitClickView;
  private View rbWxClickView;
  private View rbZfbClickView;
  private View rbYhzzClickView;

  public PayTypeFragment_ViewBinding(final PayTypeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception that includes the description string if the
    // id is missing from the layout or the view has another type.
    target.etChOutBank1 = Utils.findRequiredViewAsType(source, R.id.et_ch_outBank1, "field 'etChOutBank1'", TextInputEditText.class);
    target.etChOutAccount1 = Utils.findRequiredViewAsType(source, R.id.et_ch_outAccount1, "field 'etChOutAccount1'", TextInputEditText.class);
    View view;
    // The view is looked up once and then cast, so the same raw view can become the field, be
    // stored for unbind and receive the listener.
    view = Utils.findRequiredView(source, R.id.btn_jfdj, "field 'btnJfdj' and method 'onViewClicked'");
    target.btnJfdj = Utils.castView(view, R.id.btn_jfdj, "field 'btnJfdj'", Button.class);
    btnJfdjClickView = view;
    // ButterKnife's debouncing listener drops extra clicks that arrive before the previous click
    // has been processed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All five listeners call the same method and pass the tapped view, so the handler must
        // tell the sources apart by that view.
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onViewClicked'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    btnSubmitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.ivJfdj = Utils.findRequiredViewAsType(source, R.id.iv_jfdj, "field 'ivJfdj'", ImageView.class);
    target.tvJfdj = Utils.findRequiredViewAsType(source, R.id.tv_jfdj, "field 'tvJfdj'", TextView.class);
    // The three radio buttons get click listeners of their own, as well as belonging to rgPayType
    // bound below.
    view = Utils.findRequiredView(source, R.id.rb_wx, "field 'rbWx' and method 'onViewClicked'");
    target.rbWx = Utils.castView(view, R.id.rb_wx, "field 'rbWx'", MyRadioButton.class);
    rbWxClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_zfb, "field 'rbZfb' and method 'onViewClicked'");
    target.rbZfb = Utils.castView(view, R.id.rb_zfb, "field 'rbZfb'", MyRadioButton.class);
    rbZfbClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_yhzz, "field 'rbYhzz' and method 'onViewClicked'");
    target.rbYhzz = Utils.castView(view, R.id.rb_yhzz, "field 'rbYhzz'", MyRadioButton.class);
    rbYhzzClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.etChTchUnitName = Utils.findRequiredViewAsType(source, R.id.et_ch_tch_unitName, "field 'etChTchUnitName'", TextInputEditText.class);
    target.etChTchPhone = Utils.findRequiredViewAsType(source, R.id.et_ch_tch_phone, "field 'etChTchPhone'", TextInputEditText.class);
    target.etChTchBank = Utils.findRequiredViewAsType(source, R.id.et_ch_tch_bank, "field 'etChTchBank'", TextInputEditText.class);
    target.etChTchNumber = Utils.findRequiredViewAsType(source, R.id.et_ch_tch_number, "field 'etChTchNumber'", TextInputEditText.class);
    target.rgPayType = Utils.findRequiredViewAsType(source, R.id.rg_pay_type, "field 'rgPayType'", RadioGroup.class);
    target.layoutAccount01 = Utils.findRequiredViewAsType(source, R.id.layout_account01, "field 'layoutAccount01'", LinearLayout.class);
    target.layoutAccount02 = Utils.findRequiredViewAsType(source, R.id.layout_account02, "field 'layoutAccount02'", LinearLayout.class);
    target.layoutAccount03 = Utils.findRequiredViewAsType(source, R.id.layout_account03, "field 'layoutAccount03'", LinearLayout.class);
    target.layoutJfdj = Utils.findRequiredViewAsType(source, R.id.layout_jfdj, "field 'layoutJfdj'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PayTypeFragment target = this.target;
    // A repeated unbind is rejected rather than silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from holding views after the bindings are released.
    target.etChOutBank1 = null;
    target.etChOutAccount1 = null;
    target.btnJfdj = null;
    target.btnSubmit = null;
    target.ivJfdj = null;
    target.tvJfdj = null;
    target.rbWx = null;
    target.rbZfb = null;
    target.rbYhzz = null;
    target.etChTchUnitName = null;
    target.etChTchPhone = null;
    target.etChTchBank = null;
    target.etChTchNumber = null;
    target.rgPayType = null;
    target.layoutAccount01 = null;
    target.layoutAccount02 = null;
    target.layoutAccount03 = null;
    target.layoutJfdj = null;

    // Removing each listener breaks the link from the view back to the fragment through the
    // anonymous listener classes.
    btnJfdjClickView.setOnClickListener(null);
    btnJfdjClickView = null;
    btnSubmitClickView.setOnClickListener(null);
    btnSubmitClickView = null;
    rbWxClickView.setOnClickListener(null);
    rbWxClickView = null;
    rbZfbClickView.setOnClickListener(null);
    rbZfbClickView = null;
    rbYhzzClickView.setOnClickListener(null);
    rbYhzzClickView = null;
  }
}
