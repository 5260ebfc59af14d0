/*
 * Subclasses that override onCreate or onDestroy must call super. Otherwise BaseApplication's list
 * either misses them, so exit() cannot finish them, or keeps holding them after destruction.
 */
package cn.zenmerio.peixun.wspx.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * 界面基类：创建时向 BaseApplication 登记，销毁时移除，以便退出时统一关闭
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().removeActivity(this);
    }
}
