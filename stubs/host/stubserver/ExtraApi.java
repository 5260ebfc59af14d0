// Stand-in for the training platform server: the extra courses ("提升学习"). The trainee's bought
// courses with their state, the courses on offer per person type with the tips, buying, deleting,
// the course info page, playing and progress.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class ExtraApi {

    /** States as ExtraStudyAdapter reads them. */
    static final int AWAITING_REGISTRATION = 0;
    static final int AWAITING_PAYMENT = 1;
    static final int AWAITING_CONFIRMATION = 2;
    static final int PAID = 10;
    static final int EXPIRED = 20;

    private final Platform platform;

    ExtraApi(Platform platform) {
        this.platform = platform;
    }

    /** The course's charge, null while it is not registered. */
    private JSONObject charge(JSONObject es) {
        return Platform.isEmpty(es.getString("ch_id")) ? null : platform.first("charges", "ch_id", es.getString("ch_id"));
    }

    /**
     * The course's state from its charge: none -> awaiting registration; submitted (ch_state 1) ->
     * awaiting confirmation for a bank transfer, awaiting payment for WX/ZFB; confirmed (ch_state 2)
     * -> paid until its end date, then expired.
     */
    private int state(JSONObject es) {
        JSONObject charge = charge(es);
        if (charge == null) {
            return AWAITING_REGISTRATION;
        }
        if (charge.getIntValue("ch_state") == 2) {
            return es.getString("es_endDate").compareTo(Platform.today()) < 0 ? EXPIRED : PAID;
        }
        return "1".equals(charge.getString("ch_payType")) ? AWAITING_CONFIRMATION : AWAITING_PAYMENT;
    }

    private JSONObject offer(String personType) {
        return platform.data.getJSONObject("extraOffers").getJSONObject(personType);
    }

    // ---- extraStudyList.do -------------------------------------------------------------------------------

    Reply extraStudyList(Req req, JSONObject trainee) {
        String userId = trainee.getString("userId");
        String action = req.p("action");
        List<JSONObject> list = new ArrayList<>();
        if ("list".equals(action)) {
            List<JSONObject> rows = platform.all("extraStudies", "userId", userId);
            rows.sort((a, b) -> b.getString("addTime").compareTo(a.getString("addTime")));
            for (JSONObject es : rows) {
                list.add(fields(es));
            }
        } else if ("selectVideo".equals(action)) {
            for (Object ovId : offer(req.p("ov_personType")).getJSONArray("videoIds")) {
                if (platform.first("extraStudies", "userId", userId, "es_ov_id", ovId) == null) {
                    list.add(platform.courseFields(platform.video(ovId.toString()), "ov_"));
                }
            }
            if (list.isEmpty()) {
                return StubServer.result(0, "您已购买了该类的全部课程，暂无可购买的课程。");
            }
        } else {
            return StubServer.result(-1, "未知的操作：" + action);
        }
        return StubServer.dataList(list);
    }

    /** The ExtraStudy fields of a bought course, with its state and its charge's keys. */
    private JSONObject fields(JSONObject es) {
        JSONObject o = new JSONObject(true);
        o.put("es_id", es.getString("es_id"));
        o.put("es_code", es.getString("es_code"));
        JSONObject course = platform.courseFields(platform.video(es.getString("es_ov_id")), "es_ov_");
        course.remove("es_ov_code");
        o.putAll(course);
        o.put("es_endDate", es.getString("es_endDate"));
        o.put("es_lastWatchTime", es.getString("es_lastWatchTime"));
        o.put("es_lastWatchProgress", es.getString("es_lastWatchProgress"));
        o.put("addTime", es.getString("addTime"));
        o.put("state", state(es));
        JSONObject charge = charge(es);
        if (charge != null) {
            o.put("ch_id", charge.getString("ch_id"));
            o.put("ch_checkCode", charge.getString("ch_checkCode"));
            o.put("ch_payType", charge.getString("ch_payType"));
        }
        return o;
    }

    private JSONObject ownCourse(Req req, JSONObject trainee) {
        return platform.first("extraStudies", "es_id", req.p("es_id"), "es_code", req.p("es_code"),
                "userId", trainee.getString("userId"));
    }

    // ---- extraStudyView.do -------------------------------------------------------------------------------

    /** action=tips (ov_personType), action=study_video (es_id, es_code); action=view is infoPage. */
    Reply extraStudyView(Req req, JSONObject trainee) {
        String action = req.p("action");
        if ("tips".equals(action)) {
            JSONObject offer = offer(req.p("ov_personType"));
            JSONObject body = StubServer.body(1, "");
            body.put("message", offer.getString("tips") + "每讲课程收费<font color='red'>" + offer.getString("price")
                    + "</font>元，缴费确认后<font color='red'>" + offer.getIntValue("validDays") + "</font>天内有效。");
            return StubServer.json(body);
        } else if ("study_video".equals(action)) {
            JSONObject es = ownCourse(req, trainee);
            if (es == null) {
                return StubServer.result(-1, "该课程不存在或不属于您");
            }
            return StubServer.json(platform.play(es.getString("es_ov_id"), trainee.getString("userId")));
        }
        return StubServer.result(-1, "未知的操作：" + action);
    }

    /** action=view (es_id, es_code): the course info page. */
    Reply infoPage(Req req) {
        String title = "提升学习课程信息";
        JSONObject es = platform.first("extraStudies", "es_id", req.p("es_id"), "es_code", req.p("es_code"));
        if (es == null) {
            return StubServer.html(title, "<p>未找到该课程。</p>");
        }
        JSONObject video = platform.video(es.getString("es_ov_id"));
        String[] stateNames = {"待缴费", "待支付", "待确认"};
        int state = state(es);
        return StubServer.html(title, StubServer.table(
                "课程名称", video.getString("ov_chapter") + " " + video.getString("ov_subject"),
                "人员类型", "A".equals(video.getString("ov_personType")) ? "爆破三员" : "爆破工程技术人员",
                "分组", platform.groupTypeName(video.getString("ov_groupType")),
                "学时", video.getString("ov_period"),
                "时长", Platform.hms(video.getIntValue("ov_totalTime")),
                "授课老师", platform.speakerName(video.getString("ov_speakerId")),
                "购买时间", es.getString("addTime"),
                "状态", state == PAID ? "已缴费" : state == EXPIRED ? "已过期" : stateNames[state],
                "有效期", Platform.isEmpty(es.getString("es_startDate")) ? "缴费确认后开始计算"
                        : es.getString("es_startDate") + " ~ " + es.getString("es_endDate"),
                "最后学习时间", Platform.isEmpty(es.getString("es_lastWatchTime")) ? "未学习" : es.getString("es_lastWatchTime")));
    }

    // ---- extraStudyHandle.do -----------------------------------------------------------------------------

    Reply extraStudyHandle(Req req, JSONObject trainee) {
        String action = req.p("action");
        if ("selectVideo".equals(action)) {
            return buy(req, trainee);
        }
        if (!"delete".equals(action) && !"saveProgress".equals(action)) {
            return StubServer.result(-1, "未知的操作：" + action);
        }
        JSONObject es = ownCourse(req, trainee);
        if (es == null) {
            return StubServer.result(-1, "该课程不存在或不属于您");
        }
        if ("delete".equals(action)) {
            platform.remove("extraStudies", es);
            return StubServer.result(1, "删除成功");
        }
        int total = platform.video(es.getString("es_ov_id")).getIntValue("ov_totalTime");
        es.put("es_lastWatchProgress", String.valueOf(Math.min(Integer.parseInt(req.p("watchProgress")), total)));
        es.put("es_lastWatchTime", Platform.now());
        return StubServer.result(1, "");
    }

    /** ov_personType, selectIdList[i]: the courses bought together, answered with their addTime. */
    private Reply buy(Req req, JSONObject trainee) {
        String userId = trainee.getString("userId");
        List<String> ids = req.list("selectIdList");
        for (String id : ids) {
            if (platform.first("extraStudies", "userId", userId, "es_ov_id", id) != null) {
                return StubServer.result(-1, "您已购买过课程“" + platform.video(id).getString("ov_subject") + "”，请重新选择！");
            }
        }
        String addTime = Platform.now();
        for (String id : ids) {
            platform.insert("extraStudies", "es_id", platform.newId(), "es_code", platform.newCode(), "userId", userId,
                    "es_ov_id", id, "addTime", addTime, "ch_id", null);
        }
        JSONObject body = StubServer.body(1, "购买成功");
        body.put("addTime", addTime);
        return StubServer.json(body);
    }
}
