/*
 * Flips the hide-navigation, fullscreen and sticky-immersive flags on the activity's decor view
 * with XOR, leaving other flags unchanged, so two calls restore the starting flags.
 */
package cn.zenmerio.peixun.wspx.bdplayer;

import android.app.Activity;
import android.view.View;

/**
 * 全屏（沉浸模式）切换
 */
public class FullScreenUtils {

	/**
	 * 切换沉浸式全屏：隐藏/显示状态栏和导航栏。每调用一次切换一次。
	 */
	public static void toggleHideyBar(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		int uiOptions = decorView.getSystemUiVisibility();
		uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(uiOptions);
	}
}
