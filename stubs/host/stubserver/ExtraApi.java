// Stand-in for the training platform server: the extra courses ("提升学习"). The trainee's bought
// courses with their state, the courses on offer per person type with the tips, buying, deleting,
// the course info page, playing and progress.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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

    /**
     * The course's state from its charge: none -> awaiting registration; submitted (ch_state 1) ->
     * awaiting confirmation for a bank transfer, awaiting payment for WX/ZFB; confirmed (ch_state 2)
     * -> paid until its end date, then expired.
     */
    int state(JSONObject es) {
        JSONObject charge = Platform.isEmpty(es.getString("ch_id")) ? null : platform.first("charges", "ch_id", es.getString("ch_id"));
        if (charge == null) {
            return AWAITING_REGISTRATION;
        }
        if (charge.getIntValue("ch_state") == 2) {
            String end = es.getString("es_endDate");
            return !Platform.isEmpty(end) && end.substring(0, 10).compareTo(Platform.today()) < 0 ? EXPIRED : PAID;
        }
        return "1".equals(charge.getString("ch_payType")) ? AWAITING_CONFIRMATION : AWAITING_PAYMENT;
    }

    // ---- extraStudyList.do -------------------------------------------------------------------------------

    Reply extraStudyList(Req req) {
        JSONObject trainee = platform.trainee(req.session);
        if (trainee == null) {
            return StubServer.relogin();
        }
        String action = req.p("action");
        if ("list".equals(action)) {
            List<JSONObject> rows = new ArrayList<>(platform.all("extraStudies", "userId", trainee.getString("userId")));
            rows.sort((a, b) -> b.getString("addTime").compareTo(a.getString("addTime")));
            JSONArray list = new JSONArray();
            for (JSONObject es : rows) {
                list.add(fields(es));
            }
            JSONObject body = StubServer.body(1, "");
            body.put("dataList", list);
            return StubServer.json(body);
        } else if ("selectVideo".equals(action)) {
            JSONObject offer = offer(req.p("ov_personType"));
            if (offer == null) {
                return StubServer.result(-1, "人员类型有误");
            }
            JSONArray list = new JSONArray();
            for (Object ovId : offer.getJSONArray("videoIds")) {
                if (platform.first("extraStudies", "userId", trainee.getString("userId"), "es_ov_id", ovId) == null) {
                    list.add(platform.courseFields(platform.video(ovId.toString()), "ov_"));
                }
            }
            if (list.isEmpty()) {
                return StubServer.result(0, "您已购买了该类的全部课程，暂无可购买的课程。");
            }
            JSONObject body = StubServer.body(1, "");
            body.put("dataList", list);
            return StubServer.json(body);
        }
        return StubServer.result(-1, "未知的操作：" + action);
    }

    private JSONObject offer(String personType) {
        return Platform.isEmpty(personType) ? null : platform.data.getJSONObject("extraOffers").getJSONObject(personType);
    }

    /** The ExtraStudy fields of a bought course, with its state and its charge's keys. */
    private JSONObject fields(JSONObject es) {
        JSONObject o = new JSONObject(true);
        o.put("es_id", es.getString("es_id"));
        o.put("es_code", es.getString("es_code"));
        JSONObject course = platform.courseFields(platform.video(es.getString("es_ov_id")), "es_ov_");
        course.remove("es_ov_code");
        o.putAll(course);
        o.put("es_startDate", es.getString("es_startDate"));
        o.put("es_endDate", es.getString("es_endDate"));
        o.put("es_firstWatchTime", es.getString("es_firstWatchTime"));
        o.put("es_lastWatchTime", es.getString("es_lastWatchTime"));
        o.put("es_studyPercent", es.getString("es_studyPercent"));
        o.put("es_lastWatchProgress", es.getString("es_lastWatchProgress"));
        o.put("addTime", es.getString("addTime"));
        int state = state(es);
        o.put("state", state);
        o.put("isOver", state == EXPIRED ? 1 : 0);
        JSONObject charge = Platform.isEmpty(es.getString("ch_id")) ? null : platform.first("charges", "ch_id", es.getString("ch_id"));
        if (charge != null) {
            o.put("ch_id", charge.getString("ch_id"));
            o.put("ch_checkCode", charge.getString("ch_checkCode"));
            o.put("ch_payType", charge.getString("ch_payType"));
            o.put("ch_state", charge.getIntValue("ch_state"));
        }
        return o;
    }

    private JSONObject ownCourse(Req req, JSONObject trainee) {
        return platform.first("extraStudies", "es_id", req.p("es_id"), "es_code", req.p("es_code"),
                "userId", trainee.getString("userId"));
    }

    // ---- extraStudyView.do -------------------------------------------------------------------------------

    Reply extraStudyView(Req req) {
        String action = req.p("action");
        if ("view".equals(action)) {
            return infoPage(req);
        }
        JSONObject trainee = platform.trainee(req.session);
        if (trainee == null) {
            return StubServer.relogin();
        }
        if ("tips".equals(action)) {
            JSONObject offer = offer(req.p("ov_personType"));
            if (offer == null) {
                return StubServer.result(-1, "人员类型有误");
            }
            JSONObject body = StubServer.body(1, "");
            body.put("message", offer.getString("tips") + "每讲课程收费<font color='red'>" + offer.getString("price")
                    + "</font>元，缴费确认后<font color='red'>" + offer.getIntValue("validDays") + "</font>天内有效。");
            return StubServer.json(body);
        } else if ("study_video".equals(action)) {
            JSONObject es = ownCourse(req, trainee);
            if (es == null) {
                return StubServer.result(-1, "该课程不存在或不属于您");
            }
            int state = state(es);
            if (state == EXPIRED) {
                return StubServer.result(-1, "该课程已过期，不能再学习。");
            }
            if (state != PAID) {
                return StubServer.result(-1, "该课程尚未完成缴费，暂不能学习。");
            }
            JSONObject body = StubServer.body(1, "");
            body.put("VIDEO_TOKEN", platform.videoToken(es.getString("es_ov_id"), trainee.getString("userId")));
            body.put("ACCESS_KEY_ID", platform.accessKeyId());
            return StubServer.json(body);
        }
        return StubServer.result(-1, "未知的操作：" + action);
    }

    /** action=view (es_id, es_code): the course info page. */
    private Reply infoPage(Req req) {
        JSONObject es = platform.first("extraStudies", "es_id", req.p("es_id"), "es_code", req.p("es_code"));
        if (es == null) {
            return StubServer.html("提升学习课程信息", "<p>未找到该课程。</p>");
        }
        JSONObject video = platform.video(es.getString("es_ov_id"));
        String[] stateNames = {"待缴费", "待支付", "待确认"};
        int state = state(es);
        String stateName = state == PAID ? "已缴费" : state == EXPIRED ? "已过期" : stateNames[state];
        StringBuilder sb = new StringBuilder("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">");
        row(sb, "课程名称", video.getString("ov_chapter") + " " + video.getString("ov_subject"));
        row(sb, "人员类型", "A".equals(video.getString("ov_personType")) ? "爆破三员" : "爆破工程技术人员");
        row(sb, "分组", platform.groupTypeName(video.getString("ov_groupType")));
        row(sb, "学时", video.getString("ov_period"));
        row(sb, "时长", Platform.hms(video.getIntValue("ov_totalTime")));
        row(sb, "授课老师", platform.speakerName(video.getString("ov_speakerId")));
        row(sb, "购买时间", es.getString("addTime"));
        row(sb, "状态", stateName);
        row(sb, "有效期", Platform.isEmpty(es.getString("es_startDate")) ? "缴费确认后开始计算"
                : es.getString("es_startDate") + " ~ " + es.getString("es_endDate"));
        row(sb, "最后学习时间", Platform.isEmpty(es.getString("es_lastWatchTime")) ? "未学习" : es.getString("es_lastWatchTime"));
        sb.append("</table>");
        return StubServer.html("提升学习课程信息", sb.toString());
    }

    static void row(StringBuilder sb, String name, Object value) {
        sb.append("<tr><th align=\"left\">").append(StubServer.esc(name)).append("</th><td>")
                .append(StubServer.esc(value)).append("</td></tr>");
    }

    // ---- extraStudyHandle.do -----------------------------------------------------------------------------

    Reply extraStudyHandle(Req req) {
        JSONObject trainee = platform.trainee(req.session);
        if (trainee == null) {
            return StubServer.relogin();
        }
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
            if (!Platform.isEmpty(es.getString("ch_id"))) {
                return StubServer.result(-1, "该课程已进行缴费登记，不能删除。");
            }
            platform.remove("extraStudies", es);
            return StubServer.result(1, "删除成功");
        }
        if (state(es) != PAID) {
            return StubServer.result(-1, "该课程不在有效期内，不能记录学习进度。");
        }
        Integer progress = Platform.toInt(req.p("watchProgress"));
        if (progress == null || progress < 0) {
            return StubServer.result(-1, "学习进度有误");
        }
        int total = platform.video(es.getString("es_ov_id")).getIntValue("ov_totalTime");
        int position = Math.min(progress, total);
        String now = Platform.now();
        es.put("es_lastWatchProgress", String.valueOf(position));
        es.put("es_lastWatchTime", now);
        if (Platform.isEmpty(es.getString("es_firstWatchTime"))) {
            es.put("es_firstWatchTime", now);
        }
        Integer oldPercent = Platform.isEmpty(es.getString("es_studyPercent")) ? Integer.valueOf(0) : Platform.toInt(es.getString("es_studyPercent"));
        es.put("es_studyPercent", String.valueOf(Math.max(oldPercent == null ? 0 : oldPercent, position * 100 / total)));
        return StubServer.result(1, "");
    }

    /** ov_personType, selectIdList[i]: the courses bought together, answered with their addTime. */
    private Reply buy(Req req, JSONObject trainee) {
        String personType = req.p("ov_personType");
        JSONObject offer = offer(personType);
        if (offer == null) {
            return StubServer.result(-1, "人员类型有误");
        }
        Set<String> ids = new LinkedHashSet<>();
        for (int i = 0; req.params.containsKey("selectIdList[" + i + "]"); i++) {
            ids.add(req.p("selectIdList[" + i + "]"));
        }
        if (ids.isEmpty()) {
            return StubServer.result(-1, "请先选择课程！");
        }
        String userId = trainee.getString("userId");
        for (String id : ids) {
            if (!offer.getJSONArray("videoIds").contains(id)) {
                return StubServer.result(-1, "所选课程不在可购买的课程中，请重新选择！");
            }
            if (platform.first("extraStudies", "userId", userId, "es_ov_id", id) != null) {
                return StubServer.result(-1, "您已购买过课程“" + platform.video(id).getString("ov_subject") + "”，请重新选择！");
            }
        }
        String addTime = Platform.now();
        for (String id : ids) {
            JSONObject es = new JSONObject(true);
            es.put("es_id", platform.newId());
            es.put("es_code", platform.newCode());
            es.put("userId", userId);
            es.put("es_ov_id", id);
            es.put("addTime", addTime);
            es.put("ch_id", null);
            platform.insert("extraStudies", es);
        }
        JSONObject body = StubServer.body(1, "购买成功");
        body.put("addTime", addTime);
        return StubServer.json(body);
    }
}
