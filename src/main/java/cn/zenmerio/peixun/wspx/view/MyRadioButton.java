/*
 * A radio button that carries a value separate from its shown text. The value is read once from
 * the layout's textValue attribute at inflation, and getTextValue returns it, or null when the
 * layout sets none.
 */
package cn.zenmerio.peixun.wspx.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import cn.zenmerio.peixun.wspx.R;

/**
 * 带取值的单选按钮：布局中用 app:textValue 给出提交到服务器的值（显示文字与取值分开）
 */
public class MyRadioButton extends AppCompatRadioButton {

    private String textValue;

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyRadioButton);
        textValue = a.getString(R.styleable.MyRadioButton_textValue);
        // The TypedArray must be recycled after the read, and never read again afterwards.
        a.recycle();
    }

    /**
     * 获取该选项的取值
     */
    public String getTextValue() {
        return textValue;
    }
}
