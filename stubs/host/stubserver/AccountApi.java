// Stand-in for the training platform server: the account requests. appCommon.do (login, newest
// version, package download), appCommon_changePass.do and noticeView.do (notice "don't show again").
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class AccountApi {

    private final Platform platform;

    AccountApi(Platform platform) {
        this.platform = platform;
    }

    Reply appCommon(Req req) throws Exception {
        String action = req.p("action");
        if ("login".equals(action)) {
            return login(req);
        } else if ("newestVersion".equals(action)) {
            JSONObject version = platform.data.getJSONObject("newestVersion");
            JSONObject body = StubServer.body(1, "");
            body.put("versionCode", version.getIntValue("versionCode"));
            body.put("versionName", version.getString("versionName"));
            body.put("apkUrl", "appCommon.do?action=downloadApk");
            return StubServer.json(body);
        } else if ("downloadApk".equals(action)) {
            File apk = new File(platform.data.getJSONObject("newestVersion").getString("apk"));
            return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
        }
        return StubServer.result(-1, "未知的操作：" + action);
    }

    /** username = ID number, password, versionCode. Binds the trainee to the session. */
    private Reply login(Req req) {
        JSONObject trainee = platform.first("trainees", "username", req.p("username").trim());
        if (trainee == null) {
            return StubServer.result(-1, "证件号码不存在，请检查后重新输入");
        }
        if (!trainee.getString("password").equals(req.p("password"))) {
            return StubServer.result(-1, "密码错误，请重新输入");
        }
        req.session.userId = trainee.getString("userId");
        JSONObject body = StubServer.body(1, "登录成功");
        body.put("userId", trainee.getString("userId"));
        body.put("realityName", trainee.getString("realityName"));
        body.put("typeId", trainee.getString("typeId"));
        return StubServer.json(body);
    }

    /** old_pass, password: checks the old password of the session's trainee, stores the new one. */
    Reply changePass(Req req, JSONObject trainee) {
        if (!trainee.getString("password").equals(req.p("old_pass"))) {
            return StubServer.result(-1, "旧密码不正确，请重新输入");
        }
        trainee.put("password", req.p("password"));
        return StubServer.result(1, "密码修改成功");
    }

    /** action=no_show_again (nsf_type, nsf_n_id): the notice is not shown to this trainee again. */
    Reply noticeView(Req req, JSONObject trainee) {
        platform.insert("noticeNoShow", "userId", trainee.getString("userId"), "nsf_type", req.p("nsf_type"),
                "nsf_n_id", req.p("nsf_n_id"));
        return StubServer.result(1, "设置成功");
    }
}
