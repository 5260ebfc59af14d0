/*
 * Binds the activity's back button and title text into the target's fields and sends debounced
 * back-button clicks to the target's onViewClicked. unbind reverses this by nulling both fields
 * and detaching the click listener.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenmerio.peixun.wspx.R;

public class ChargeOnlinePayActivity_ViewBinding implements Unbinder {
  private ChargeOnlinePayActivity target;

  /**
   * Keeps the back-button view after binding so unbind can remove its click listener once the
   * target's btnBack field has been cleared.
   */
  private View view2131230762;

  public ChargeOnlinePayActivity_ViewBinding(ChargeOnlinePayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChargeOnlinePayActivity_ViewBinding(final ChargeOnlinePayActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", Button.class);
    view2131230762 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ChargeOnlinePayActivity target = this.target;
    // The target reference is the one-shot guard: a second unbind finds it null and throws, so the
    // bindings are released at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.tvTitle = null;

    view2131230762.setOnClickListener(null);
    view2131230762 = null;
  }
}
