/*
 * Shared constants: integer status flags, a base server URL that the wspx.baseUrl system property
 * can override, the package name, payment-type codes, a test-mode switch and a request code.
 */
package cn.zenmerio.peixun.wspx.util;

public class Constant {
    //未知错误
    public static final int flag_fail = -1;

    //成功
    public static final int flag_success = 1;

    //提示重新登录
    public static final int flag_relogin = -88;

    //未查询到数据
    public static final int flag_nodata = 0;

    //远端服务器地址与根目录（系统属性 wspx.baseUrl 可指向其他服务器）
    public static final String BASE_URL = System.getProperty("wspx.baseUrl", "https://www.training.example/wspx/");

    //本应用包名
    public static final String MY_PACKAGE = "cn.zenmerio.peixun.wspx";
    public static final String ZFB_PAY = "ZFB";

    public static final String WX_PAY = "WX";

    /**
     * Unlike the two letter codes above, this payment code is the digit string "1".
     */
    public static final String YHZZ_PAY = "1";

    /**
     * Type code ES, named as extra study.
     */
    public static final String type_extraStudy = "ES";
    //测试模式开关
    public static final boolean isTestMode = false;

    public static final int REQUEST_CODE_CHOOSE = 8;
}
