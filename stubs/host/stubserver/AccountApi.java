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
            if (!apk.isFile()) {
                return StubServer.notFound("no package file: " + apk);
            }
            return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
        }
        return StubServer.result(-1, "未知的操作：" + action);
    }

    /** username = ID number, password, versionCode. Binds the trainee to the session. */
    private Reply login(Req req) {
        String username = req.p("username").trim();
        if (username.isEmpty()) {
            return StubServer.result(-1, "证件号码不能为空");
        }
        JSONObject trainee = platform.first("trainees", "username", username);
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
    Reply changePass(Req req) {
        JSONObject trainee = platform.trainee(req.session);
        if (trainee == null) {
            return StubServer.relogin();
        }
        String password = req.p("password");
        if (password.isEmpty()) {
            return StubServer.result(-1, "新密码不能为空");
        }
        if (!trainee.getString("password").equals(req.p("old_pass"))) {
            return StubServer.result(-1, "旧密码不正确，请重新输入");
        }
        trainee.put("password", password);
        return StubServer.result(1, "密码修改成功");
    }

    /** action=no_show_again (nsf_type, nsf_n_id): the notice is not shown to this trainee again. */
    Reply noticeView(Req req) {
        JSONObject trainee = platform.trainee(req.session);
        if (trainee == null) {
            return StubServer.relogin();
        }
        if (!"no_show_again".equals(req.p("action"))) {
            return StubServer.result(-1, "未知的操作：" + req.p("action"));
        }
        String type = req.p("nsf_type");
        String noticeId = req.p("nsf_n_id");
        if (platform.first("notices", "nsf_type", type, "nsf_n_id", noticeId) == null) {
            return StubServer.result(-1, "该公告不存在");
        }
        String userId = trainee.getString("userId");
        if (platform.first("noticeNoShow", "userId", userId, "nsf_type", type, "nsf_n_id", noticeId) == null) {
            JSONObject row = new JSONObject(true);
            row.put("userId", userId);
            row.put("nsf_type", type);
            row.put("nsf_n_id", noticeId);
            platform.insert("noticeNoShow", row);
        }
        return StubServer.result(1, "设置成功");
    }
}
