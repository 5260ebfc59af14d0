// Stand-in for the training platform server: the study requests. Plans with the notice, the courses
// of a plan and their study records, studying (progress, study photos, questions and answers), the
// face photo, viewing a finished course, the study log and course selection.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class StudyApi {

    private final Platform platform;

    StudyApi(Platform platform) {
        this.platform = platform;
    }

    // ---- appOnlineStudyList.do -------------------------------------------------------------------------

    Reply onlineStudyList(Req req, JSONObject trainee) {
        String action = req.p("action");
        if ("plan_list".equals(action)) {
            return planList(trainee);
        } else if ("video_list".equals(action)) {
            return videoList(req, trainee);
        } else if ("study_log".equals(action)) {
            return studyLog(req, trainee);
        }
        return StubServer.result(-1, "未知的操作：" + action);
    }

    /** The trainee's plans (the fields MainActivity reads) and the notice not yet dismissed. */
    private Reply planList(JSONObject trainee) {
        String userId = trainee.getString("userId");
        List<JSONObject> regs = platform.all("registrations", "userId", userId);
        if (regs.isEmpty()) {
            return StubServer.result(0, "您暂无培训计划");
        }
        JSONArray list = new JSONArray();
        for (JSONObject reg : regs) {
            JSONObject plan = platform.first("plans", "tp_id", reg.getString("tp_id"));
            List<JSONObject> chosen = platform.selectVideos(userId, plan);
            List<JSONObject> planRegs = platform.all("registrations", "tp_id", plan.getString("tp_id"));
            int finishNum = 0;
            for (JSONObject other : planRegs) {
                if (!platform.selectVideos(other.getString("userId"), plan).isEmpty()) {
                    finishNum++;
                }
            }
            JSONObject row = new JSONObject(true);
            row.put("tp_id", plan.getString("tp_id"));
            row.put("tp_code", plan.getString("tp_code"));
            row.put("tp_type", plan.getString("tp_type"));
            row.put("tp_trainType", plan.getString("tp_trainType"));
            row.put("tp_address", plan.getString("tp_address"));
            row.put("tp_periods", plan.getString("tp_periods"));
            row.put("tp_unitName", plan.getString("tp_unitName"));
            row.put("tp_startDate", plan.getString("tp_startDate"));
            row.put("tp_endDate", plan.getString("tp_endDate"));
            row.put("tp_planNumber", plan.getIntValue("tp_planNumber"));
            row.put("tp_totalHours", totalHours(plan));
            row.put("trc_state", reg.getIntValue("trc_state"));
            row.put("trc_type", reg.getString("trc_type"));
            row.put("needTakePhoto", plan.getIntValue("tp_needTakePhoto") == 1 && !reg.getBooleanValue("facePhoto") ? 1 : 0);
            row.put("tpo_openSignup", plan.getString("tpo_openSignup"));
            row.put("totalNum", planRegs.size());
            row.put("finishNum", finishNum);
            row.put("studyPercent", String.valueOf(planPercent(userId, plan, chosen)));
            row.put("needSelectVideo", plan.getIntValue("tp_needSelectVideo") == 1 && chosen.isEmpty() ? 1 : 0);
            list.add(row);
        }
        JSONObject body = StubServer.body(1, "");
        body.put("dataList", list);
        for (JSONObject notice : platform.all("notices")) {
            if (platform.first("noticeNoShow", "userId", userId, "nsf_type", notice.getString("nsf_type"),
                    "nsf_n_id", notice.getString("nsf_n_id")) == null) {
                body.put("notice_content", notice.getString("n_title") + "\n" + notice.getString("n_content"));
                body.put("nsf_type", notice.getString("nsf_type"));
                body.put("nsf_n_id", notice.getString("nsf_n_id"));
                break;
            }
        }
        return StubServer.json(body);
    }

    /** Hours to study: the selection total for a plan with course selection, else all its courses. */
    private int totalHours(JSONObject plan) {
        if (plan.getIntValue("tp_needSelectVideo") == 1) {
            for (JSONObject rule : rules(plan)) {
                if ("all".equals(rule.getString("sr_selectGroup"))) {
                    return (int) Float.parseFloat(rule.getString("sr_selectHour"));
                }
            }
        }
        float hours = 0;
        for (Object ovId : plan.getJSONArray("videoIds")) {
            hours += Float.parseFloat(platform.video(ovId.toString()).getString("ov_period"));
        }
        return (int) hours;
    }

    /** The plan's percent for the trainee: the course percents weighted by their hours. */
    private int planPercent(String userId, JSONObject plan, List<JSONObject> chosen) {
        float hours = 0;
        float done = 0;
        for (JSONObject sv : chosen) {
            float period = Float.parseFloat(platform.video(sv.getString("ov_id")).getString("ov_period"));
            JSONObject log = studyLog(sv);
            hours += period;
            if (log != null) {
                done += period * platform.studyPercent(log);
            }
        }
        return hours == 0 ? 0 : (int) (done / hours);
    }

    private List<JSONObject> rules(JSONObject plan) {
        return platform.all("selectRules", "sr_personType", plan.getString("tp_type"),
                "sr_trainType", plan.getString("tp_trainType"), "sr_state", 1);
    }

    /** The study record of a chosen course, null before the first study. */
    private JSONObject studyLog(JSONObject sv) {
        return platform.first("studyLogs", "userId", sv.getString("userId"), "tp_id", sv.getString("tp_id"),
                "ov_id", sv.getString("ov_id"));
    }

    /** tp_id, tp_code: the trainee's chosen courses of the plan with their study state. */
    private Reply videoList(Req req, JSONObject trainee) {
        JSONObject plan = platform.plan(req.p("tp_id"), req.p("tp_code"));
        if (plan == null) {
            return StubServer.result(-1, "培训计划不存在");
        }
        int isOver = platform.planEnded(plan) ? 1 : 0;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject sv : platform.selectVideos(trainee.getString("userId"), plan)) {
            JSONObject row = platform.courseFields(platform.video(sv.getString("ov_id")), "sv_ov_");
            row.remove("sv_ov_id");
            row.remove("sv_ov_code");
            row.put("sv_id", sv.getString("sv_id"));
            row.put("sv_code", sv.getString("sv_code"));
            JSONObject log = studyLog(sv);
            if (log != null) {
                row.put("sl_watchProgress", String.valueOf(log.getIntValue("sl_watchProgress")));
                row.put("sl_watchTime", Platform.hms(log.getIntValue("sl_watchTime")));
                row.put("sl_studyPercent", String.valueOf(platform.studyPercent(log)));
            }
            row.put("isOver", isOver);
            list.add(row);
        }
        return StubServer.dataList(list);
    }

    /** tp_id, tp_code: the trainee's study records of the plan, the latest first. */
    private Reply studyLog(Req req, JSONObject trainee) {
        JSONObject plan = platform.plan(req.p("tp_id"), req.p("tp_code"));
        if (plan == null) {
            return StubServer.result(-1, "培训计划不存在");
        }
        List<JSONObject> logs = platform.all("studyLogs", "userId", trainee.getString("userId"),
                "tp_id", plan.getString("tp_id"));
        if (logs.isEmpty()) {
            return StubServer.result(0, "暂无学习记录");
        }
        logs.sort((a, b) -> b.getString("sl_lastTime").compareTo(a.getString("sl_lastTime")));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject log : logs) {
            JSONObject row = new JSONObject(true);
            row.put("sv_ov_subject", platform.video(log.getString("ov_id")).getString("ov_subject"));
            row.put("sl_watchTime", String.valueOf(log.getIntValue("sl_watchTime")));
            row.put("sl_studyPercent", String.valueOf(platform.studyPercent(log)));
            row.put("sl_photoNum", log.getIntValue("sl_photoNum"));
            row.put("sl_lastTime", log.getString("sl_lastTime"));
            list.add(row);
        }
        return StubServer.dataList(list);
    }

    // ---- appOnlineStudyView.do and onlineStudyView.do ---------------------------------------------------

    Reply onlineStudyView(Req req, JSONObject trainee) {
        String action = req.p("action");
        if ("study_video".equals(action)) {
            return studyVideo(req, trainee);
        } else if ("question_list".equals(action)) {
            return questionList(req, trainee);
        }
        return StubServer.result(-1, "未知的操作：" + action);
    }

    /** The trainee's chosen course of sv_id, sv_code. */
    private JSONObject selectVideo(Req req, JSONObject trainee) {
        return platform.first("selectVideos", "sv_id", req.p("sv_id"), "sv_code", req.p("sv_code"),
                "userId", trainee.getString("userId"));
    }

    /** sv_id, sv_code: play permission and the study record (created on the first study). */
    private Reply studyVideo(Req req, JSONObject trainee) {
        JSONObject sv = selectVideo(req, trainee);
        if (sv == null) {
            return StubServer.result(-1, "该课程不存在或不属于您");
        }
        JSONObject plan = platform.first("plans", "tp_id", sv.getString("tp_id"));
        JSONObject log = studyLog(sv);
        if (log == null) {
            log = platform.insert("studyLogs", "sl_id", platform.newId(), "sl_code", platform.newCode(),
                    "userId", sv.getString("userId"), "tp_id", sv.getString("tp_id"), "ov_id", sv.getString("ov_id"),
                    "sl_watchProgress", 0, "sl_watchTime", 0, "sl_photoNum", 0, "sl_lastTime", Platform.now());
            platform.assignQuestions(log);
        }
        JSONObject body = platform.play(sv.getString("ov_id"), trainee.getString("userId"));
        body.put("needPhotoNum", plan.getIntValue("tp_needTakePhoto") == 1 ? plan.getIntValue("tp_photoNum") : 0);
        body.put("photoNum", log.getIntValue("sl_photoNum"));
        body.put("unansweredNum", unanswered(log).size());
        body.put("sl_id", log.getString("sl_id"));
        body.put("sl_code", log.getString("sl_code"));
        body.put("sl_watchProgress", String.valueOf(log.getIntValue("sl_watchProgress")));
        return StubServer.json(body);
    }

    private List<JSONObject> unanswered(JSONObject log) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject sq : platform.all("studyQuestions", "sq_sl_id", log.getString("sl_id"))) {
            if (sq.getString("sq_q_answer") == null) {
                out.add(sq);
            }
        }
        return out;
    }

    /** sl_id, sl_code: the record's unanswered questions with their answer options. */
    private Reply questionList(Req req, JSONObject trainee) {
        JSONObject log = ownStudyLog(req, trainee);
        if (log == null) {
            return StubServer.result(-1, "学习记录不存在");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject sq : unanswered(log)) {
            JSONObject q = platform.first("questions", "q_id", sq.getString("sq_q_id"));
            JSONObject row = new JSONObject(true);
            row.put("sq_id", sq.getIntValue("sq_id"));
            row.put("sq_q_content", q.getString("q_content"));
            JSONArray answers = new JSONArray();
            for (int i = 0; i < q.getJSONArray("answers").size(); i++) {
                JSONObject a = q.getJSONArray("answers").getJSONObject(i);
                JSONObject option = new JSONObject(true);
                option.put("sqa_code", a.getString("code"));
                option.put("sqa_content", a.getString("content"));
                answers.add(option);
            }
            row.put("answerList", answers);
            list.add(row);
        }
        return StubServer.dataList(list);
    }

    private JSONObject ownStudyLog(Req req, JSONObject trainee) {
        return platform.first("studyLogs", "sl_id", req.p("sl_id"), "sl_code", req.p("sl_code"),
                "userId", trainee.getString("userId"));
    }

    /** onlineStudyView.do action=view_video (sv_id, sv_code): play permission for a finished course. */
    Reply viewVideo(Req req, JSONObject trainee) {
        JSONObject sv = selectVideo(req, trainee);
        if (sv == null) {
            return StubServer.result(-1, "该课程不存在或不属于您");
        }
        return StubServer.json(platform.play(sv.getString("ov_id"), trainee.getString("userId")));
    }

    // ---- appOnlineStudyHandle.do -----------------------------------------------------------------------

    Reply onlineStudyHandle(Req req, JSONObject trainee) {
        String action = req.p("action");
        if ("facePhoto".equals(action)) {
            return facePhoto(req, trainee);
        }
        if (!"saveProgress".equals(action) && !"studyPhoto".equals(action) && !"answer".equals(action)) {
            return StubServer.result(-1, "未知的操作：" + action);
        }
        JSONObject log = ownStudyLog(req, trainee);
        if (log == null) {
            return StubServer.result(-1, "学习记录不存在");
        }
        if ("saveProgress".equals(action)) {
            return saveProgress(req, log);
        } else if ("studyPhoto".equals(action)) {
            return studyPhoto(req, log);
        }
        return answer(req, log);
    }

    /** tp_id, tp_code, fileName, fileBase64Code: the trainee's base photo for the plan. */
    private Reply facePhoto(Req req, JSONObject trainee) {
        JSONObject plan = platform.plan(req.p("tp_id"), req.p("tp_code"));
        JSONObject reg = plan == null ? null : platform.registration(trainee.getString("userId"), plan.getString("tp_id"));
        if (reg == null) {
            return StubServer.result(-1, "您未报名该培训计划");
        }
        platform.insert("facePhotos", "userId", trainee.getString("userId"), "tp_id", plan.getString("tp_id"),
                "fileName", req.p("fileName"), "fileBase64Code", req.p("fileBase64Code"));
        reg.put("facePhoto", true);
        return StubServer.result(1, "照片提交成功");
    }

    /** watchProgress (seconds): the position; watch time only grows; percent follows watch time. */
    private Reply saveProgress(Req req, JSONObject log) {
        int total = platform.video(log.getString("ov_id")).getIntValue("ov_totalTime");
        int position = Math.min(Integer.parseInt(req.p("watchProgress")), total);
        log.put("sl_watchProgress", position);
        log.put("sl_watchTime", Math.max(log.getIntValue("sl_watchTime"), position));
        log.put("sl_lastTime", Platform.now());
        JSONObject body = StubServer.body(1, "");
        body.put("sl_studyPercent", String.valueOf(platform.studyPercent(log)));
        return StubServer.json(body);
    }

    /** fileName, fileBase64Code: a photo taken while studying; photoNum rises by one. */
    private Reply studyPhoto(Req req, JSONObject log) {
        platform.insert("studyPhotos", "sl_id", log.getString("sl_id"), "fileName", req.p("fileName"),
                "fileBase64Code", req.p("fileBase64Code"));
        log.put("sl_photoNum", log.getIntValue("sl_photoNum") + 1);
        log.put("sl_lastTime", Platform.now());
        JSONObject body = StubServer.body(1, "");
        body.put("photoNum", log.getIntValue("sl_photoNum"));
        return StubServer.json(body);
    }

    /** sq_id, sq_q_answer: stores the answer; right or wrong by the question's right answer. */
    private Reply answer(Req req, JSONObject log) {
        JSONObject sq = platform.first("studyQuestions", "sq_id", req.p("sq_id"), "sq_sl_id", log.getString("sl_id"));
        if (sq == null) {
            return StubServer.result(-1, "该问题不存在");
        }
        String answer = req.p("sq_q_answer");
        sq.put("sq_q_answer", answer);
        String right = platform.first("questions", "q_id", sq.getString("sq_q_id")).getString("q_rightAnswer");
        return StubServer.result(1, right.equals(answer) ? "回答正确" : "回答错误，正确答案：" + right);
    }

    // ---- course selection ------------------------------------------------------------------------------

    /** onlineVideoList.do action=selectVideo (tp_id, tp_code): the plan's courses and its rules. */
    Reply selectableVideos(Req req, JSONObject trainee) {
        JSONObject plan = platform.plan(req.p("tp_id"), req.p("tp_code"));
        Reply refused = selectionRefused(plan);
        if (refused != null) {
            return refused;
        }
        JSONArray videos = new JSONArray();
        for (Object ovId : plan.getJSONArray("videoIds")) {
            videos.add(platform.courseFields(platform.video(ovId.toString()), "ov_"));
        }
        JSONArray rules = new JSONArray();
        for (JSONObject rule : rules(plan)) {
            JSONObject row = new JSONObject(true);
            row.putAll(rule);
            row.put("groupTypeName", platform.groupTypeName(rule.getString("sr_selectGroup")));
            rules.add(row);
        }
        JSONObject body = StubServer.body(1, "");
        body.put("dataList", videos);
        body.put("selectRuleList", rules);
        return StubServer.json(body);
    }

    /**
     * onlineVideoHandle_select.do action=selectVideo (tp_id, tp_code, selectIdList[i]): stores the
     * choice, in place of an earlier one.
     */
    Reply selectVideos(Req req, JSONObject trainee) {
        JSONObject plan = platform.plan(req.p("tp_id"), req.p("tp_code"));
        Reply refused = selectionRefused(plan);
        if (refused != null) {
            return refused;
        }
        Set<String> ids = new LinkedHashSet<>(req.list("selectIdList"));
        String userId = trainee.getString("userId");
        for (JSONObject sv : platform.selectVideos(userId, plan)) {
            if (!ids.remove(sv.getString("ov_id"))) {
                platform.remove("selectVideos", sv);
            }
        }
        for (String id : ids) {
            platform.addSelectVideo(userId, plan.getString("tp_id"), id);
        }
        return StubServer.result(1, "选课成功");
    }

    private Reply selectionRefused(JSONObject plan) {
        if (plan == null) {
            return StubServer.result(-1, "培训计划不存在");
        }
        if (platform.planEnded(plan)) {
            return StubServer.result(-1, "培训已结束，不能再选课。");
        }
        return null;
    }
}
