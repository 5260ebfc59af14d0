/*
 * Connects PayDetailsFragment to its inflated layout. The constructor looks up each view by id,
 * casts it and stores it in the fragment's fields, and puts debouncing click listeners on the
 * pay-date field and the next button that forward to onViewClicked. unbind undoes this by nulling
 * the fields and detaching both listeners, and it may run only once.
 */
package cn.zenmerio.peixun.wspx.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenmerio.peixun.wspx.R;

public class PayDetailsFragment_ViewBinding implements Unbinder {
  private PayDetailsFragment target;

  /**
   * Kept here so unbind can detach the listeners after the fragment's own fields are nulled.
   */
  private View etChPayDateView;
  private View btnNextView;

  @UiThread
  public PayDetailsFragment_ViewBinding(final PayDetailsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is missing or the view has
    // another type, so the layout and the fields must match.
    target.etChTchPersonPrice = Utils.findRequiredViewAsType(source, R.id.et_ch_tch_personPrice, "field 'etChTchPersonPrice'", TextInputEditText.class);
    target.etChBuyNum = Utils.findRequiredViewAsType(source, R.id.et_ch_buyNum, "field 'etChBuyNum'", TextInputEditText.class);
    target.etChTotalPrice = Utils.findRequiredViewAsType(source, R.id.et_ch_totalPrice, "field 'etChTotalPrice'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.et_ch_payDate, "field 'etChPayDate' and method 'onViewClicked'");
    target.etChPayDate = Utils.castView(view, R.id.et_ch_payDate, "field 'etChPayDate'", TextInputEditText.class);
    etChPayDateView = view;
    // The debouncing listener ignores further clicks until the current one has been handled on the
    // main thread, which limits double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.etChPerson = Utils.findRequiredViewAsType(source, R.id.et_ch_person, "field 'etChPerson'", TextInputEditText.class);
    target.etChPersonTel = Utils.findRequiredViewAsType(source, R.id.et_ch_personTel, "field 'etChPersonTel'", TextInputEditText.class);
    target.etChDetail = Utils.findRequiredViewAsType(source, R.id.et_ch_detail, "field 'etChDetail'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onViewClicked'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PayDetailsFragment target = this.target;
    // A null target means unbind already ran, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are cleared, so this binding no longer holds the
    // fragment.
    this.target = null;

    target.etChTchPersonPrice = null;
    target.etChBuyNum = null;
    target.etChTotalPrice = null;
    target.etChPayDate = null;
    target.etChPerson = null;
    target.etChPersonTel = null;
    target.etChDetail = null;
    target.btnNext = null;

    etChPayDateView.setOnClickListener(null);
    etChPayDateView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
