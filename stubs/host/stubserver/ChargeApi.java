// Stand-in for the training platform server: charges for extra courses. The charge form's data
// (templet, price, count, saved values, last invoice), storing a charge with its invoice and
// uploaded files, removing an unpaid online charge, the Alipay order and WeChat pay request of a
// charge, its pay state (payment never completes here) and the stored certificate image.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class ChargeApi {

    private static final String[] CHARGE_FIELDS = {"ch_payDate", "ch_person", "ch_personTel", "ch_detail",
            "ch_needBill", "ch_outBank", "ch_outAccount"};
    private static final String[] INVOICE_FIELDS = {"chi_isTaxpayer", "chi_unitName", "chi_taxpayersNum", "chi_address",
            "chi_tel", "chi_bank", "chi_account", "chi_receiveEmail", "chi_receivePerson", "chi_receiveAddress",
            "chi_receiveTel", "chi_receiveZip"};

    private final Platform platform;

    ChargeApi(Platform platform) {
        this.platform = platform;
    }

    /**
     * The courses a charge is for, all still unregistered: those bought at addTime, or else the one
     * of fk_id/fk_code.
     */
    private List<JSONObject> courses(Req req, String userId) {
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> found = !req.p("addTime").isEmpty()
                ? platform.all("extraStudies", "userId", userId, "addTime", req.p("addTime"))
                : platform.all("extraStudies", "userId", userId, "es_id", req.p("fk_id"), "es_code", req.p("fk_code"));
        for (JSONObject es : found) {
            if (Platform.isEmpty(es.getString("ch_id"))) {
                out.add(es);
            }
        }
        return out;
    }

    private String price(List<JSONObject> courses) {
        String personType = platform.video(courses.get(0).getString("es_ov_id")).getString("ov_personType");
        return platform.data.getJSONObject("extraOffers").getJSONObject(personType).getString("price");
    }

    /** The trainee's latest charge, for the values the form offers again. */
    private JSONObject latestCharge(String userId) {
        JSONObject latest = null;
        for (JSONObject charge : platform.all("charges", "userId", userId)) {
            if (latest == null || charge.getString("ch_addTime").compareTo(latest.getString("ch_addTime")) > 0) {
                latest = charge;
            }
        }
        return latest;
    }

    // ---- chargeView.do -----------------------------------------------------------------------------------

    /** action=add (type ES; addTime or fk_id/fk_code): charge, chargeInvoice, invoice_tips. */
    Reply chargeView(Req req, JSONObject trainee) {
        String userId = trainee.getString("userId");
        List<JSONObject> courses = courses(req, userId);
        if (courses.isEmpty()) {
            return StubServer.result(0, "没有需要缴费登记的课程");
        }
        JSONObject templet = platform.data.getJSONObject("templet");
        JSONObject latest = latestCharge(userId);
        JSONObject charge = new JSONObject(true);
        charge.put("ch_tch_personPrice", price(courses));
        charge.put("ch_tch_postage", templet.getString("tch_postage"));
        charge.put("ch_tch_unitName", templet.getString("tch_unitName"));
        charge.put("ch_tch_linkPhone", templet.getString("tch_linkPhone"));
        charge.put("ch_tch_bank", templet.getString("tch_bank"));
        charge.put("ch_tch_number", templet.getString("tch_number"));
        charge.put("ch_buyNum", courses.size());
        charge.put("ch_person", latest == null ? trainee.getString("realityName") : latest.getString("ch_person"));
        charge.put("ch_personTel", latest == null ? trainee.getString("phone") : latest.getString("ch_personTel"));
        charge.put("ch_outBank", latest == null ? null : latest.getString("ch_outBank"));
        charge.put("ch_outAccount", latest == null ? null : latest.getString("ch_outAccount"));

        JSONObject invoice = new JSONObject(true);
        JSONObject lastInvoice = null;
        JSONObject lastInvoiceCharge = null;
        for (JSONObject chi : platform.all("chargeInvoices")) {
            JSONObject owner = platform.first("charges", "ch_id", chi.getString("ch_id"), "userId", userId);
            if (owner != null && (lastInvoiceCharge == null
                    || owner.getString("ch_addTime").compareTo(lastInvoiceCharge.getString("ch_addTime")) > 0)) {
                lastInvoice = chi;
                lastInvoiceCharge = owner;
            }
        }
        if (lastInvoice != null) {
            for (String field : INVOICE_FIELDS) {
                invoice.put(field, lastInvoice.getString(field));
            }
            invoice.put("cha_id", lastInvoice.getString("cha_id"));
            invoice.put("ch_checkCode", lastInvoiceCharge.getString("ch_checkCode"));
        }
        JSONObject body = StubServer.body(1, "");
        body.put("charge", charge);
        body.put("chargeInvoice", invoice);
        body.put("invoice_tips", templet.getString("invoice_tips").replace("{postage}", templet.getString("tch_postage")));
        return StubServer.json(body);
    }

    // ---- chargeHandle.do ---------------------------------------------------------------------------------

    Reply chargeHandle(Req req, JSONObject trainee) {
        String action = req.p("action");
        if ("add".equals(action)) {
            return add(req, trainee);
        } else if ("deleteOnlinePay".equals(action)) {
            JSONObject charge = ownCharge(req, trainee);
            if (charge == null) {
                return StubServer.result(-1, "缴费信息不存在");
            }
            String chId = charge.getString("ch_id");
            for (JSONObject es : platform.all("extraStudies", "ch_id", chId)) {
                es.put("ch_id", null);
            }
            for (JSONObject chi : platform.all("chargeInvoices", "ch_id", chId)) {
                platform.remove("chargeInvoices", chi);
            }
            for (JSONObject adjunct : platform.all("adjuncts", "ch_id", chId)) {
                if (platform.first("chargeInvoices", "cha_id", adjunct.getString("cha_id")) == null) {
                    platform.remove("adjuncts", adjunct);
                }
            }
            platform.remove("charges", charge);
            return StubServer.result(1, "删除成功");
        }
        return StubServer.result(-1, "未知的操作：" + action);
    }

    /**
     * action=add: charge.*, chargeInvoice.* and adjunct.* as the charge form sends them. The total is
     * the server's: price x count, plus the postage of a paper invoice (charge.ch_needBill "2").
     */
    private Reply add(Req req, JSONObject trainee) {
        String userId = trainee.getString("userId");
        List<JSONObject> courses = courses(req, userId);
        if (courses.isEmpty()) {
            return StubServer.result(-1, "没有需要缴费登记的课程，请勿重复提交。");
        }
        BigDecimal total = new BigDecimal(price(courses)).multiply(new BigDecimal(courses.size()));
        if ("2".equals(req.p("charge.ch_needBill"))) {
            total = total.add(new BigDecimal(platform.data.getJSONObject("templet").getString("tch_postage")));
        }
        String chId = platform.newId();
        JSONObject charge = platform.insert("charges", "ch_id", chId, "ch_checkCode", platform.newCode(), "userId", userId,
                "ch_state", 1, "ch_payType", req.p("charge.ch_payType"), "ch_buyNum", courses.size(),
                "ch_totalPrice", total.stripTrailingZeros().toPlainString(), "ch_addTime", Platform.now());
        for (String field : CHARGE_FIELDS) {
            charge.put(field, req.p("charge." + field));
        }
        // the bank transfer's receipt
        if (!req.p("adjunct.fileBase64Code").isEmpty()) {
            addAdjunct(chId, userId, req.p("adjunct.cha_fileName"), req.p("adjunct.fileBase64Code"));
        }
        // an invoice (chi_isTaxpayer comes with every kind) with its certificate, new or sent before (cha_id)
        if (!req.p("chargeInvoice.chi_isTaxpayer").isEmpty()) {
            String certificateId = req.p("chargeInvoice.fileBase64Code").isEmpty() ? req.p("chargeInvoice.cha_id")
                    : addAdjunct(chId, userId, req.p("chargeInvoice.cha_fileName"), req.p("chargeInvoice.fileBase64Code"));
            JSONObject invoice = platform.insert("chargeInvoices", "ch_id", chId, "cha_id", certificateId);
            for (String field : INVOICE_FIELDS) {
                invoice.put(field, req.p("chargeInvoice." + field));
            }
        }
        for (JSONObject es : courses) {
            es.put("ch_id", chId);
        }
        JSONObject body = StubServer.body(1, "提交成功");
        body.put("ch_id", chId);
        body.put("ch_checkCode", charge.getString("ch_checkCode"));
        body.put("ch_payType", charge.getString("ch_payType"));
        return StubServer.json(body);
    }

    /** An uploaded file of the charge (base64 as the app sends it); its id. */
    private String addAdjunct(String chId, String userId, String fileName, String base64) {
        String id = platform.newId();
        platform.insert("adjuncts", "cha_id", id, "ch_id", chId, "userId", userId, "cha_fileName", fileName,
                "fileBase64Code", base64);
        return id;
    }

    private JSONObject ownCharge(Req req, JSONObject trainee) {
        return platform.first("charges", "ch_id", req.p("ch_id"), "ch_checkCode", req.p("ch_checkCode"),
                "userId", trainee.getString("userId"));
    }

    // ---- online payment ----------------------------------------------------------------------------------

    /**
     * chargeView_queryAliPayHtml.do, chargeView_queryWXPayHtml.do, chargeView_checkOnlinePayState.do
     * (ch_id, ch_checkCode): the Alipay order, the WeChat payReq, the pay state of the trainee's charge.
     */
    Reply onlinePay(Req req, JSONObject trainee) throws Exception {
        JSONObject charge = ownCharge(req, trainee);
        if (charge == null) {
            return StubServer.result(-1, "订单不存在");
        }
        if ("chargeView_queryAliPayHtml.do".equals(req.path)) {
            return aliPayOrder(charge);
        } else if ("chargeView_queryWXPayHtml.do".equals(req.path)) {
            return wxPayReq(charge);
        }
        boolean paid = charge.getIntValue("ch_state") == 2;
        JSONObject body = StubServer.body(1, paid ? "订单已支付" : "订单未支付");
        body.put("isPay", paid ? 1 : 0);
        return StubServer.json(body);
    }

    /** The signed order string of the charge. */
    private Reply aliPayOrder(JSONObject charge) throws Exception {
        JSONObject config = platform.data.getJSONObject("config");
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", charge.getString("ch_id"));
        biz.put("total_amount", charge.getString("ch_totalPrice"));
        biz.put("subject", "提升学习课程缴费（" + charge.getIntValue("ch_buyNum") + "讲）");
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", config.getString("aliAppId"));
        params.put("biz_content", biz.toJSONString());
        params.put("charset", "utf-8");
        params.put("format", "json");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        params.put("timestamp", Platform.now());
        params.put("version", "1.0");
        StringBuilder unsigned = new StringBuilder();
        StringBuilder order = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            unsigned.append(unsigned.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            order.append(order.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // Although sign_type says RSA2, which for Alipay means an RSA signature over SHA-256 with
        // the merchant's private key, this signs with Base64 of a SHA-256 hex digest of the sorted
        // unencoded pairs followed by aliSignKey, so the value is no RSA2 signature.
        String sign = Base64.getEncoder().encodeToString(
                Platform.sha256Hex(unsigned + config.getString("aliSignKey")).getBytes("UTF-8"));
        order.append("&sign=").append(URLEncoder.encode(sign, "UTF-8"));
        JSONObject body = StubServer.body(1, "");
        body.put("order", order.toString());
        return StubServer.json(body);
    }

    /** The payReq object of the charge. */
    private Reply wxPayReq(JSONObject charge) {
        JSONObject config = platform.data.getJSONObject("config");
        Map<String, String> params = new TreeMap<>();
        params.put("appid", config.getString("wxAppId"));
        params.put("partnerid", config.getString("wxPartnerId"));
        // The prepayid is made here from the digits of the current time and the first 18 hex
        // digits of the MD5 of ch_id, whereas a WeChat prepay id comes from WeChat's own order
        // service.
        params.put("prepayid", "wx" + Platform.now().replaceAll("[^0-9]", "")
                + Platform.md5Hex(charge.getString("ch_id")).substring(0, 18));
        params.put("package", "Sign=WXPay");
        params.put("noncestr", platform.newId());
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder unsigned = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            unsigned.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        unsigned.append("key=").append(config.getString("wxApiKey"));
        JSONObject payReq = new JSONObject(true);
        payReq.putAll(params);
        payReq.put("sign", Platform.md5Hex(unsigned.toString()).toUpperCase());
        JSONObject body = StubServer.body(1, "");
        body.put("payReq", payReq);
        return StubServer.json(body);
    }

    /**
     * chargeView_imgDown.do (cha_id, ch_checkCode): a stored certificate image, as the invoice of the
     * charge with that check code uses it.
     */
    Reply imgDown(Req req) {
        JSONObject charge = platform.first("charges", "ch_checkCode", req.p("ch_checkCode"));
        JSONObject adjunct = platform.first("adjuncts", "cha_id", req.p("cha_id"));
        if (charge == null || adjunct == null
                || platform.first("chargeInvoices", "ch_id", charge.getString("ch_id"), "cha_id", req.p("cha_id")) == null) {
            return StubServer.notFound("no such image");
        }
        String name = adjunct.getString("cha_fileName").toLowerCase();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        return new Reply(200, type, Base64.getMimeDecoder().decode(adjunct.getString("fileBase64Code")));
    }
}
