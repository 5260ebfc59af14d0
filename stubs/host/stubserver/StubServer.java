// Stand-in for the training platform server (the real one cannot be had): a small working
// replacement on the JDK's com.sun.net.httpserver that answers the requests the app makes.
//
// How it works
//   - Address: the app's setting, system property "wspx.baseUrl" (default
//     http://127.0.0.1:18080/wspx/, ending in "/"). It listens on 127.0.0.1 at that port and serves
//     under that path. Media and image URLs it hands out are made absolute with the same base.
//   - Data: stubs/data/platform.json, loaded once at start; everything the app writes is kept in
//     memory only (a restart goes back to the file).
//   - Protocol: form posts (and query strings) in GBK, JSON replies in GBK with "flag" and "tips"
//     (1 ok, 0 no data, -1 refused, -88 not logged in). Sessions by the JSESSIONID cookie: a
//     response to a request without one sets it; appCommon.do?action=login binds the trainee, and
//     every request of a trainee's job without one is answered -88.
//   - Requests are handled one at a time, on the server's dispatcher thread.
//   - Start alone: main() (blocks). In tests: ensureStarted(), at most once per JVM.
//
// Trainees in the data file (password 123456 unless said otherwise; each test should use its own):
//   110101199003071516 张伟 (A)  log in, auto-login, back twice: one plan TP001, study allowed.
//   110101198805122037 李娜 (A)  plan list and notice ("don't show again"): TP001, ended TP007,
//                               TP002 with chosen courses.
//   320102199107253318 王强 (B)  change password; password 654321.
//   440106198912086642 刘洋 (A)  plan row actions, one plan per state: TP008 study allowed,
//                               TP001 needs a face photo, TP002 needs course selection, TP004 charge
//                               awaiting confirmation, TP005 not registered (sign-up open),
//                               TP006 not registered (sign-up closed).
//   510104199206154421 陈静 (B)  face photo: TP003 needs a face photo.
//   330106199402287713 杨帆 (A)  studying a course: TP001 (2 study photos per course,
//                               questions): A01 done, A02 at 40% with one question open, rest not
//                               started (A03, A05 have questions).
//   420111199508194435 赵敏 (A)  course videos, viewing a finished course, study log: TP001 A01/A02 done, A03
//                               at 50%; ended plan TP007 with records.
//   210102199311301258 黄磊 (A)  course selection: TP002 (rules: 法律法规 >= 2, 爆破理论 >= 2,
//                               6 hours in all), nothing chosen yet.
//   370102199012245526 周婷 (A)  extra-course list, one course per state: 2 awaiting charge
//                               registration (deletable), paid, expired, awaiting confirmation,
//                               awaiting WX payment, awaiting ZFB payment.
//   610103199607083347 吴昊 (B)  buying extra courses and registering the charge: no extra course.
//   350102199109146672 徐丽 (A)  online payment: one order awaiting ZFB, one awaiting WX, two courses
//                               awaiting registration (A11, A12), one WX and one ZFB order paid (B07, B08).
//   230102198708219951 孙鹏 (B)  studying an extra course: B07 paid, last progress 60 s; B08 paid.
//   120101199304055538 马超 (A)  settings and version check.
//   130102199510267764 朱琳 (B)  charge registration from the list: three courses awaiting
//                               registration (two bought together), an earlier paper invoice with
//                               a taxpayer certificate (pre-filled, image via chargeView_imgDown.do).
//   140105199208123318 胡军 (A)  no plan at all; has dismissed the notice.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    static final Charset GBK = Charset.forName("GBK");
    private static final String STARTED_PROPERTY = "stubserver.started";
    private static final String DATA = "stubs/data/platform.json";

    /** One request: its parameters (query string and form), its session and the path under the prefix. */
    static final class Req {
        final String path;
        final Map<String, String> params;
        final Session session;

        Req(String path, Map<String, String> params, Session session) {
            this.path = path;
            this.params = params;
            this.session = session;
        }

        /** The parameter's value; "" when it is absent or sent without a value. */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The values of a list parameter, sent as name[0], name[1], ... */
        List<String> list(String name) {
            List<String> values = new ArrayList<>();
            for (int i = 0; params.containsKey(name + "[" + i + "]"); i++) {
                values.add(p(name + "[" + i + "]"));
            }
            return values;
        }
    }

    /** A session of the JSESSIONID cookie; a login binds the trainee to it. */
    static final class Session {
        String userId;
    }

    /** What goes back: status, content type and body. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    interface Endpoint {
        Reply handle(Req req) throws Exception;
    }

    /** A request of a trainee's job: it gets the session's trainee. */
    interface TraineeEndpoint {
        Reply handle(Req req, JSONObject trainee) throws Exception;
    }

    private final Platform platform;
    private final String prefix;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();

    StubServer(Platform platform, String prefix) {
        this.platform = platform;
        this.prefix = prefix;
        AccountApi account = new AccountApi(platform);
        StudyApi study = new StudyApi(platform);
        ExtraApi extra = new ExtraApi(platform);
        ChargeApi charge = new ChargeApi(platform);
        MediaPages pages = new MediaPages(platform);
        endpoints.put("appCommon.do", account::appCommon);
        endpoints.put("appCommon_changePass.do", trainee(account::changePass));
        endpoints.put("noticeView.do", trainee(account::noticeView));
        endpoints.put("appOnlineStudyList.do", trainee(study::onlineStudyList));
        endpoints.put("appOnlineStudyView.do", trainee(study::onlineStudyView));
        endpoints.put("onlineStudyView.do", trainee(study::viewVideo));
        endpoints.put("appOnlineStudyHandle.do", trainee(study::onlineStudyHandle));
        endpoints.put("onlineVideoList.do", trainee(study::selectableVideos));
        endpoints.put("onlineVideoHandle_select.do", trainee(study::selectVideos));
        endpoints.put("trainPlanView.do", pages::trainPlanPage);
        endpoints.put("studyTeacherView.do", pages::teacherPage);
        endpoints.put("extraStudyList.do", trainee(extra::extraStudyList));
        // action=view is the info page the app opens in a web view, without the session
        Endpoint extraView = trainee(extra::extraStudyView);
        endpoints.put("extraStudyView.do", req -> "view".equals(req.p("action")) ? extra.infoPage(req) : extraView.handle(req));
        endpoints.put("extraStudyHandle.do", trainee(extra::extraStudyHandle));
        endpoints.put("chargeView.do", trainee(charge::chargeView));
        endpoints.put("chargeHandle.do", trainee(charge::chargeHandle));
        endpoints.put("chargeView_queryAliPayHtml.do", trainee(charge::onlinePay));
        endpoints.put("chargeView_queryWXPayHtml.do", trainee(charge::onlinePay));
        endpoints.put("chargeView_checkOnlinePayState.do", trainee(charge::onlinePay));
        endpoints.put("chargeView_imgDown.do", charge::imgDown);
        endpoints.put("media/", pages::media);
        endpoints.put("image/", pages::image);
    }

    /** The endpoint with the session's trainee; without one the answer is -88 (log in again). */
    private Endpoint trainee(TraineeEndpoint endpoint) {
        return req -> {
            JSONObject trainee = req.session.userId == null ? null
                    : platform.first("trainees", "userId", req.session.userId);
            return trainee == null ? result(-88, "登录超时，请重新登录") : endpoint.handle(req, trainee);
        };
    }

    /** Starts the server alone and blocks. */
    public static void main(String[] args) throws Exception {
        StubServer s = start();
        System.out.println("Training platform stand-in serving " + s.platform.baseUrl + " (data: " + DATA + ")");
        Thread.currentThread().join();
    }

    /**
     * Starts the server once per JVM (Robolectric loads this class in several class loaders, so the
     * guard is a system property). Its threads are daemons, so they do not keep the JVM alive.
     */
    public static void ensureStarted() {
        if (System.getProperty(STARTED_PROPERTY) != null) {
            return;
        }
        final Exception[] failure = new Exception[1];
        // The HTTP dispatcher thread takes its daemon state from the thread that starts it.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    start();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        }, "stubserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) {
            throw new IllegalStateException("stand-in server did not start", failure[0]);
        }
        System.setProperty(STARTED_PROPERTY, "true");
    }

    private static StubServer start() throws Exception {
        String baseUrl = System.getProperty("wspx.baseUrl", "http://127.0.0.1:18080/wspx/");
        URI uri = new URI(baseUrl);
        StubServer stub = new StubServer(new Platform(DATA, baseUrl), uri.getPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 50);
        server.createContext(stub.prefix, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.exchange(exchange);
            }
        });
        server.start();
        return stub;
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        String setCookie = null;
        try {
            String path = ex.getRequestURI().getPath().substring(prefix.length());
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseForm(new String(readAll(ex.getRequestBody()), "ISO-8859-1"), params);
            }
            String sid = cookieSessionId(ex.getRequestHeaders().get("Cookie"));
            if (sid == null) {
                sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                setCookie = "JSESSIONID=" + sid + "; Path=/";
            }
            Session session = sessions.get(sid);
            if (session == null) {
                session = new Session();
                sessions.put(sid, session);
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                int slash = path.indexOf('/');
                endpoint = slash > 0 ? endpoints.get(path.substring(0, slash + 1)) : null;
            }
            reply = endpoint == null ? notFound("no such page: " + path) : endpoint.handle(new Req(path, params, session));
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain;charset=GBK", ("server error: " + e).getBytes(GBK));
        }
        if (setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", setCookie);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    /** The first JSESSIONID among the Cookie headers (the app may send it twice). */
    private static String cookieSessionId(List<String> cookieHeaders) {
        if (cookieHeaders == null) {
            return null;
        }
        for (String header : cookieHeaders) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && "JSESSIONID".equals(kv[0].trim()) && !kv[1].trim().isEmpty()) {
                    return kv[1].trim();
                }
            }
        }
        return null;
    }

    /** Form or query string in GBK; a name without "=" counts as an empty value. */
    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "GBK");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "GBK");
            into.put(name, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    // ---- replies -------------------------------------------------------------------------------

    static Reply json(JSONObject body) {
        String text = JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect);
        return new Reply(200, "application/json;charset=GBK", text.getBytes(GBK));
    }

    /** A reply with only flag and tips. */
    static Reply result(int flag, String tips) {
        return json(body(flag, tips));
    }

    /** A reply body with flag and tips, to add more keys to. */
    static JSONObject body(int flag, String tips) {
        JSONObject o = new JSONObject(true);
        o.put("flag", flag);
        o.put("tips", tips);
        return o;
    }

    /** Flag 1 with the rows as dataList. */
    static Reply dataList(List<?> rows) {
        JSONObject body = body(1, "");
        body.put("dataList", rows);
        return json(body);
    }

    static Reply html(String title, String content) {
        String page = "<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + content + "</body></html>";
        return new Reply(200, "text/html;charset=GBK", page.getBytes(GBK));
    }

    /** A two-column table of the name/value pairs. */
    static String table(Object... nameValues) {
        StringBuilder sb = new StringBuilder("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">");
        for (int i = 0; i < nameValues.length; i += 2) {
            sb.append("<tr><th align=\"left\">").append(esc(nameValues[i])).append("</th><td>")
                    .append(esc(nameValues[i + 1])).append("</td></tr>");
        }
        return sb.append("</table>").toString();
    }

    static Reply notFound(String what) {
        return new Reply(404, "text/plain;charset=GBK", what.getBytes(GBK));
    }

    static String esc(Object text) {
        String s = text == null ? "" : text.toString();
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
