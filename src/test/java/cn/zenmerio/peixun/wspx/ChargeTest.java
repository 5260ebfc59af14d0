/*
 * Drives charge registration end to end in Robolectric. Each test logs in through Welcome, walks
 * Main, Settings and the extra-course list, opens ChargeActivity from a row and steps through its
 * three ViewPager pages: details, invoice and pay type. The click helpers drain the main looper
 * after every click, so dialogs, toasts and started activities are in place before the assertions
 * read them. The online-pay tests open the Alipay or WeChat screen and poll with waitFor, because
 * those screens finish their requests on background threads. Every test relies on the accounts and
 * orders the server started in AppTestBase already holds.
 */
package cn.zenmerio.peixun.wspx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zenmerio.peixun.wspx.activity.ChargeActivity;
import cn.zenmerio.peixun.wspx.activity.ChargeOnlinePayActivity;
import cn.zenmerio.peixun.wspx.activity.ExtraStudyListActivity;
import cn.zenmerio.peixun.wspx.activity.MainActivity;
import cn.zenmerio.peixun.wspx.activity.SetActivity;
import cn.zenmerio.peixun.wspx.wxapi.WXPayEntryActivity;

/** Registering a charge, paying by Alipay and WeChat, and choosing a picture. */
public class ChargeTest extends AppTestBase {

    /**
     * Both are login names used with the shared password 123456, and each account's course and
     * order data on the server decides what the tests below find.
     */
    private static final String ZHU_LIN = "130102199510267764";   // charge registration from the list
    private static final String XU_LI = "350102199109146672";     // online payment
    /**
     * The picture bytes that picture() serves through the content resolver. The app's local copy
     * and the server's copy are both compared against them byte for byte.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Fills all three pages with a paper invoice and a bank transfer, then proves the server kept
     * the entries by opening the next registration form, which comes prefilled from what was
     * stored.
     */
    @Test
    public void bankTransferWithPaperInvoiceAndPicturesIsStored() throws Exception {
        ExtraStudyListActivity list = list(ZHU_LIN);
        // The subject is read from the row before submitting, so the same course can be found
        // again after the list reloads with a changed state.
        View row = row(list, "缴费登记");
        String subject = text(row, R.id.id_subject);
        click(row.findViewById(R.id.btn_wsxx));
        ChargeActivity charge = open(ChargeActivity.class);
        ViewPager pager = charge.findViewById(R.id.viewPager);
        Fragment details = charge.getPayDetails(), invoice = charge.getPayInvoice(), payType = charge.getPayType();
        // One lecture bought at 30 each, so the total starts at 30 before any invoice postage.
        assertEquals("30元/讲", text(details, R.id.et_ch_tch_personPrice));
        assertEquals("1", text(details, R.id.et_ch_buyNum));
        assertEquals("30元", text(details, R.id.et_ch_totalPrice));

        click(details, R.id.et_ch_payDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month passed to updateDate is zero-based: 2 is shown as 03. Taking last year keeps
        // the chosen date in the past whenever the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        picker.updateDate(year, 2, 9);
        // The date field is only written by the dialog's positive-button listener, so the button
        // has to be pressed.
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(year + "-03-09", text(details, R.id.et_ch_payDate));
        // Next moves the pager to the invoice page.
        click(details, R.id.btn_next);
        assertEquals(1, pager.getCurrentItem());

        // paper invoice: its tips, the postage in the total, the last invoice's values offered again
        click(invoice, R.id.rb_zyfp);
        // Choosing a paper invoice shows a tips dialog and adds the postage to the details page's
        // total: 30 + 10 gives the 40 checked next.
        assertTrue(dialogMessage().contains("邮寄费10元"));
        assertEquals("40元（含发票邮寄费10元）", text(details, R.id.et_ch_totalPrice));
        assertEquals("某爆破工程有限公司", text(invoice, R.id.et_chi_unitName2));
        // pick returns the path shown in tv_nsrzm. The app has copied the content uri's stream
        // into a local file at that path, so that file must hold the PNG bytes.
        String certificatePath = pick(charge, invoice, R.id.btn_nsrzm, picture("nsrzm.png"), R.id.iv_nsrzm, R.id.tv_nsrzm);
        assertArrayEquals(PNG, read(new File(certificatePath).toURI().toURL()));
        // Clearing the phone and pressing the activity's submit shows the error and keeps the
        // pager on the invoice page. Validation thus sends the user back to the page that fails.
        setText(invoice, R.id.et_chi_receiveTel, "");
        click(charge.findViewById(R.id.btn_submit));
        assertEquals("收件人电话不能为空！", lastToast());
        assertEquals(1, pager.getCurrentItem());
        setText(invoice, R.id.et_chi_receiveTel, "13900000014");
        click(invoice, R.id.btn_next);
        assertEquals(2, pager.getCurrentItem());

        // bank transfer: the training centre's account, the outgoing bank and account, a receipt picture
        click(payType, R.id.rb_yhzz);
        // Choosing bank transfer reveals the receipt layout together with the account fields,
        // which the server data prefills.
        assertEquals(View.VISIBLE, payType.getView().findViewById(R.id.layout_jfdj).getVisibility());
        assertEquals("中国工商银行市分行营业部", text(payType, R.id.et_ch_tch_bank));
        assertEquals("中国银行", text(payType, R.id.et_ch_outBank1));
        setText(payType, R.id.et_ch_outAccount1, "6216610010009990001");
        // Without a receipt picture the submit is refused before any confirmation dialog appears.
        click(payType, R.id.btn_submit);
        assertEquals("请上传缴费登记凭证！", lastToast());
        String receiptPath = pick(charge, payType, R.id.btn_jfdj, picture("receipt.png"), R.id.iv_jfdj, R.id.tv_jfdj);
        assertArrayEquals(PNG, read(new File(receiptPath).toURI().toURL()));
        click(payType, R.id.btn_submit);
        // Submitting asks for confirmation first. Only after the positive answer is the form sent,
        // and the success dialog follows.
        assertEquals("您确定提交吗？", dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("操作成功！请耐心等待系统后台进行缴费确认。", dialogMessage());
        // The success dialog's neutral button closes the form and starts a new list activity,
        // which open checks for.
        answer(DialogInterface.BUTTON_NEUTRAL);
        list = open(ExtraStudyListActivity.class);
        // The course just registered now shows as awaiting confirmation.
        assertEquals("待确认", text(rowOf(list, subject), R.id.id_state));

        // the next course's form offers what the server stored, the new certificate among it
        click(row(list, "缴费登记").findViewById(R.id.btn_wsxx));
        charge = open(ChargeActivity.class);
        assertEquals("6216610010009990001", text(charge.getPayType(), R.id.et_ch_outAccount1));
        assertEquals("13900000014", text(charge.getPayInvoice(), R.id.et_chi_receiveTel));
        assertNotEquals("CHA1401", text(charge.getPayInvoice(), R.id.tv_chaId));
        // The certificate image's tag holds its URL on the server. Its bytes must equal PNG, so
        // the upload reached the server unchanged.
        Object certificateUrl = charge.getPayInvoice().getView().findViewById(R.id.iv_nsrzm).getTag();
        assertArrayEquals(PNG, read(new URL((String) certificateUrl)));
    }

    /**
     * Presses submit with one requirement missing at a time. Each stop checks the toast and the
     * page the pager moved to, working from the details page to the pay-type page.
     */
    @Test
    public void invoiceKindsAndPayTypesShowAndRequireTheirFields() {
        click(row(list(ZHU_LIN), "缴费登记").findViewById(R.id.btn_wsxx));
        ChargeActivity charge = open(ChargeActivity.class);
        ViewPager pager = charge.findViewById(R.id.viewPager);
        View submit = charge.findViewById(R.id.btn_submit);
        Fragment details = charge.getPayDetails(), invoice = charge.getPayInvoice(), payType = charge.getPayType();
        // With nothing filled in, the empty pay date stops the submit first, on page 0.
        stops(submit, "预计付款日不能为空！", pager, 0);
        setText(details, R.id.et_ch_payDate, "2025-10-20");
        stops(submit, "请选择是否需要发票！", pager, 1);

        // Choosing no invoice hides every invoice layout, so the next stop moves on to the pay
        // type on page 2.
        click(invoice, R.id.rb_bxy);
        shown(invoice, false, R.id.layout_invoice_type, R.id.layout_unit01, R.id.layout_nsrzm, R.id.layout_receive01);
        stops(submit, "请选择支付方式！", pager, 2);
        // An electronic invoice opens the invoice-type choice, which then becomes required.
        click(invoice, R.id.rb_dzfp);
        shown(invoice, true, R.id.layout_invoice_type);
        stops(submit, "请选择发票类型！", pager, 1);
        // The first taxpayer option shows the name field, prefilled with the account holder's
        // name, and an email field that is then required.
        click(invoice, R.id.rb_chi_isTaxpayer0);
        shown(invoice, true, R.id.layout_chi_unitName1, R.id.layout_chi_receiveEmail1);
        shown(invoice, false, R.id.layout_unit01, R.id.layout_postageTips);
        assertEquals("朱琳", text(invoice, R.id.et_chi_unitName1));
        stops(submit, "接收邮箱不能为空！", pager, 1);
        setText(invoice, R.id.et_chi_receiveEmail1, "zhulin@example.com");
        // The second option swaps the name field for the unit fields. Address, phone, bank and
        // account must be either all filled or all empty, so clearing one address field is enough
        // to stop the submit.
        click(invoice, R.id.rb_chi_isTaxpayer1);
        shown(invoice, false, R.id.layout_chi_unitName1, R.id.layout_nsrzm);
        shown(invoice, true, R.id.layout_chi_receiveEmail1, R.id.layout_unit01, R.id.layout_unit02, R.id.layout_unit03);
        setText(invoice, R.id.et_chi_address2, "");
        stops(submit, "单位地址、单位电话、开户银行及银行账号，请全部填写或者全部为空！", pager, 1);
        // With the count empty the total is not recomputed, so switching to a paper invoice leaves
        // it at 30 without the postage.
        setText(details, R.id.et_ch_buyNum, "");   // no purchase count: the total waits for one
        click(invoice, R.id.rb_zyfp);
        assertEquals("30元", text(details, R.id.et_ch_totalPrice));
        setText(details, R.id.et_ch_buyNum, "1");
        shown(invoice, false, R.id.layout_invoice_type, R.id.layout_chi_receiveEmail1);
        shown(invoice, true, R.id.layout_unit01, R.id.layout_nsrzm, R.id.layout_receive01, R.id.layout_receive02, R.id.layout_postageTips);
        stops(submit, "单位地址不能为空！", pager, 1);
        setText(invoice, R.id.et_chi_address2, "某市建设路1号");
        // Only the path text is checked at submit. A path whose file cannot be read stops with a
        // request to upload again.
        setText(invoice, R.id.tv_nsrzm, "/gone/nsrzm.png");   // a picked file that can no longer be read
        stops(submit, "读取纳税人证明失败，请重新上传！", pager, 1);
        // Going back to no invoice removes the postage, and the total returns to 30.
        click(invoice, R.id.rb_bxy);
        assertEquals("30元", text(details, R.id.et_ch_totalPrice));

        click(payType, R.id.rb_yhzz);
        shown(payType, true, R.id.layout_account01, R.id.layout_account02, R.id.layout_account03, R.id.layout_jfdj);
        // An emptied outgoing bank stops the submit on page 2.
        setText(payType, R.id.et_ch_outBank1, "");
        stops(submit, "转出开户行不能为空！", pager, 2);
        setText(payType, R.id.et_ch_outBank1, "中国银行");
        setText(payType, R.id.et_ch_outAccount1, "6216610010009990001");
        // As with the certificate, an unreadable receipt path stops the submit.
        setText(payType, R.id.tv_jfdj, "/gone/receipt.png");
        stops(submit, "读取缴费登记凭证失败，请重新上传！", pager, 2);
        // WeChat pay hides the bank-transfer and receipt layouts again.
        click(payType, R.id.rb_wx);
        shown(payType, false, R.id.layout_account01, R.id.layout_jfdj);
    }

    /**
     * recreate() destroys the activity and builds it again, as a rotation does. The rebuilt
     * fragments must still be checked by submit, which stops on the empty pay date.
     */
    @Test
    public void rotatedFormStillChecksItsFields() {
        click(row(list(ZHU_LIN), "缴费登记").findViewById(R.id.btn_wsxx));
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, nextStarted()).setup().recreate().get();
        click(charge.findViewById(R.id.btn_submit));
        assertEquals("预计付款日不能为空！", lastToast());
    }

    /**
     * An Alipay order whose payment the server reports as failed stays unpaid. Pressing the row's
     * button again goes straight to the pay screen, which fails the same way and returns to the
     * list.
     */
    @Test
    public void alipayOrderOfANewChargeStaysUnpaid() throws Exception {
        // register leaves a submitted order in the list and returns its course subject.
        String subject = register(list(XU_LI), R.id.rb_zfb);
        payEndsWith(ChargeOnlinePayActivity.class, "支付失败，请稍后再试！");
        View row = rowOf(open(ExtraStudyListActivity.class), subject);
        assertEquals("待支付", text(row, R.id.id_state));
        click(row.findViewById(R.id.btn_wsxx));
        payEndsWith(ChargeOnlinePayActivity.class, "支付失败，请稍后再试！");
        open(ExtraStudyListActivity.class);
    }

    /**
     * The WeChat pay request fails and the order stays unpaid. A later pay response is not trusted
     * on its own: the screen asks the server, which reports no payment.
     */
    @Test
    public void wechatRefusesThePayRequestAndAPayResponseIsConfirmedUnpaid() throws Exception {
        String subject = register(list(XU_LI), R.id.rb_wx);
        payEndsWith(WXPayEntryActivity.class, "调用微信支付失败！");
        View row = rowOf(open(ExtraStudyListActivity.class), subject);
        assertEquals("待支付", text(row, R.id.id_state));
        click(row.findViewById(R.id.btn_wsxx));
        WXPayEntryActivity wx = (WXPayEntryActivity) payEndsWith(WXPayEntryActivity.class, "调用微信支付失败！");
        open(ExtraStudyListActivity.class);
        PayResp resp = new PayResp();   // WeChat's answer "paid"; the server has no payment for it
        resp.errCode = 0;
        wx.onResp(resp);
        // The success response still ends with the failure toast, because the server's answer
        // decides.
        assertEquals("支付失败，请稍后再试！", lastToast());
        open(ExtraStudyListActivity.class);
    }

    /** An order paid since the list was loaded (e.g. on the website): its "支付" finds it paid and stops. */
    @Test
    public void paidOrderOpenedFromTheListIsNotPaidAgain() throws Exception {
        // Only Main has to be reached; paidFromList builds the pay screens' intents itself.
        startApp(XU_LI, "123456");
        open(MainActivity.class);
        // Each call names an order the server already holds as paid, with its check code and pay
        // type.
        paidFromList(WXPayEntryActivity.class, "CH1103", "j2k4l6", "WX");
        paidFromList(ChargeOnlinePayActivity.class, "CH1104", "z8x0c2", "ZFB");
    }

    // ---- helpers -----------------------------------------------------------------------------------------

    /** Welcome -> Main -> Settings -> the extra-course list. */
    private ExtraStudyListActivity list(String user) {
        // All accounts share this password.
        startApp(user, "123456");
        // right_btn on Main opens Settings, whose tv_tsxx entry opens the extra-course list.
        click(open(MainActivity.class).findViewById(R.id.right_btn));
        click(open(SetActivity.class).findViewById(R.id.tv_tsxx));
        return open(ExtraStudyListActivity.class);
    }

    /** The first row whose button reads buttonText. */
    private View row(ExtraStudyListActivity list, String buttonText) {
        // getView builds a fresh row from the adapter, even for positions scrolled out of view.
        // Clicks on that row's button reach whatever listener the adapter set there.
        ListView listView = list.findViewById(R.id.id_video_listView);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            if (buttonText.equals(text(row, R.id.btn_wsxx))) {
                return row;
            }
        }
        // Failing with the text searched for makes a missing row easy to tell apart from a changed
        // label.
        throw new AssertionError("no row with " + buttonText);
    }

    /**
     * Matches rows by course subject rather than by button text, because a row's button and state
     * change after each submission.
     */
    private View rowOf(ExtraStudyListActivity list, String subject) {
        ListView listView = list.findViewById(R.id.id_video_listView);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            if (subject.equals(text(row, R.id.id_subject))) {
                return row;
            }
        }
        throw new AssertionError("no row of " + subject);
    }

    /** From the list's first "缴费登记": the least the form needs, the given pay type, submitted; the course. */
    private String register(ExtraStudyListActivity list, int payTypeButton) {
        // Fills only what the form requires: a pay date, no invoice, and the given pay type. The
        // positive answer confirms the submit dialog.
        View row = row(list, "缴费登记");
        click(row.findViewById(R.id.btn_wsxx));
        ChargeActivity charge = open(ChargeActivity.class);
        setText(charge.getPayDetails(), R.id.et_ch_payDate, "2025-10-20");
        click(charge.getPayInvoice(), R.id.rb_bxy);
        click(charge.getPayType(), payTypeButton);
        click(charge.findViewById(R.id.btn_submit));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The row view was built before the submission and is not refreshed, so it still shows the
        // subject it was built with.
        return text(row, R.id.id_subject);
    }

    /** Opens the pay screen just started and waits for its closing toast. */
    private Activity payEndsWith(Class<? extends Activity> screen, String toast) throws InterruptedException {
        // Clearing old toasts keeps an earlier toast with the same text from ending the wait at
        // once.
        ShadowToast.reset();
        Activity pay = open(screen);
        // The pay request runs on a background thread, so the main looper is pumped until the
        // expected toast arrives, for at most 15 s.
        waitFor(() -> toast.equals(lastToast()));
        return pay;
    }

    private void paidFromList(Class<? extends Activity> screen, String chId, String checkCode, String payType)
            throws InterruptedException {
        // The same extras the list puts on the intent when its row starts a payment for an
        // existing order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("isFromList", true)
                .putExtra("ch_id", chId).putExtra("ch_checkCode", checkCode).putExtra("ch_payType", payType);
        Robolectric.buildActivity(screen, intent).setup();
        assertEquals("订单已支付完成！", lastToast());
        open(ExtraStudyListActivity.class);
        // Waits in real time for any late background reply, then drains it. The toast must be
        // unchanged afterwards.
        Thread.sleep(1000);
        idle(0);
        assertEquals("订单已支付完成！", lastToast());
        // Drains every started intent. Only intents without a component, such as system requests,
        // may remain, so no pay screen or app activity was started again.
        for (Intent next; (next = nextStarted()) != null; ) {
            assertNull("started again: " + next, next.getComponent());
        }
    }

    /**
     * Presses submit and checks both the error toast and the page the pager moved to.
     */
    private void stops(View submit, String toast, ViewPager pager, int page) {
        click(submit);
        assertEquals(toast, lastToast());
        assertEquals(page, pager.getCurrentItem());
    }

    private static void shown(Fragment page, boolean shown, int... ids) {
        for (int id : ids) {
            // The resource entry name is the failure message, so a wrong visibility names the view
            // it concerns.
            assertEquals(page.getResources().getResourceEntryName(id), shown,
                    page.getView().findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    /** A picture as a picker hands it over: a content uri of the PNG. */
    private static Uri picture(String name) {
        // The shadow content resolver opens a new stream for each read of this uri. Reading the
        // picture several times therefore always yields the full PNG.
        Uri uri = Uri.parse("content://media.example/picked/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(PNG));
        return uri;
    }

    /** Clicks the picture button, checks the picker request and answers it with uri; the shown path. */
    private String pick(Activity activity, Fragment page, int button, Uri uri, int image, int path) {
        click(page, button);
        // The picker request is taken from the activity, because the fragment's request is started
        // through it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // The support library puts the fragment's index into the upper 16 bits of a fragment's
        // request code. Only the low 16 bits carry the fragment's own code, 8.
        assertEquals(8, request.requestCode & 0xffff);
        // The result reaches the activity, which hands it to the fragment that asked for it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Drains what the result handling posted before the image and path are checked.
        idle(0);
        ImageView picture = page.getView().findViewById(image);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());
        return text(page, path);
    }

    private void click(View view) {
        view.performClick();
        // Drains the main looper so the click's posted work, dialogs and started activities are in
        // place before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(Fragment page, int id) {
        click(page.getView().findViewById(id));
    }

    private static String text(Fragment page, int id) {
        return text(page.getView(), id);
    }

    /**
     * The text is set without draining the looper. The next click drains whatever the change
     * posted.
     */
    private static void setText(Fragment page, int id, String text) {
        ((TextView) page.getView().findViewById(id)).setText(text);
    }

    private static String dialogMessage() {
        // Reads the latest alert dialog, so it must be called before another dialog opens.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void answer(int button) {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    /**
     * Reads the stream to its end in 4 KiB chunks. The same method serves both a local file URL
     * and the server's http URL.
     */
    private static byte[] read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
