// Stand-in for the training platform server: its data. The tables of stubs/data/platform.json,
// held in memory as fastjson rows (a tiny database); everything the app writes changes them here and
// is never written back to the file (uploaded files stay in their rows as the app sent them, base64).
// Also the helpers the endpoints share (lookups, ids, times, course fields, media and image URLs).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

final class Platform {

    final String baseUrl;
    final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    private int nextQuestionId = 1;

    Platform(String dataPath, String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        String text = new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8);
        this.data = JSON.parseObject(text, Feature.OrderedField);
        prepare();
    }

    /** Builds the rows the file only implies: chosen courses and study questions. */
    private void prepare() {
        for (JSONObject reg : all("registrations")) {
            JSONObject plan = first("plans", "tp_id", reg.getString("tp_id"));
            JSONArray ids = plan.getIntValue("tp_needSelectVideo") == 1
                    ? reg.getJSONArray("chosenVideoIds") : plan.getJSONArray("videoIds");
            if (ids != null) {
                for (Object ovId : ids) {
                    addSelectVideo(reg.getString("userId"), plan.getString("tp_id"), ovId.toString());
                }
            }
        }
        for (JSONObject log : all("studyLogs")) {
            JSONObject answers = log.getJSONObject("answers");
            assignQuestions(log);
            for (JSONObject sq : all("studyQuestions", "sq_sl_id", log.getString("sl_id"))) {
                if (answers != null && answers.containsKey(sq.getString("sq_q_id"))) {
                    sq.put("sq_q_answer", answers.getString(sq.getString("sq_q_id")));
                }
            }
            log.remove("answers");
        }
    }

    // ---- tables ----------------------------------------------------------------------------------

    JSONArray table(String name) {
        JSONArray t = data.getJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            data.put(name, t);
        }
        return t;
    }

    /** Rows whose fields equal the given name/value pairs (compared as text). */
    List<JSONObject> all(String table, Object... nameValues) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray t = table(table);
        for (int i = 0; i < t.size(); i++) {
            JSONObject row = t.getJSONObject(i);
            boolean match = true;
            for (int k = 0; k < nameValues.length; k += 2) {
                Object v = row.get((String) nameValues[k]);
                if (v == null || !v.toString().equals(String.valueOf(nameValues[k + 1]))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                out.add(row);
            }
        }
        return out;
    }

    JSONObject first(String table, Object... nameValues) {
        List<JSONObject> rows = all(table, nameValues);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row of the name/value pairs to the table; the row. */
    JSONObject insert(String table, Object... nameValues) {
        JSONObject row = new JSONObject(true);
        for (int k = 0; k < nameValues.length; k += 2) {
            row.put((String) nameValues[k], nameValues[k + 1]);
        }
        table(table).add(row);
        return row;
    }

    void remove(String table, JSONObject row) {
        table(table).remove(row);
    }

    // ---- lookups -----------------------------------------------------------------------------------

    JSONObject video(String ovId) {
        return first("videos", "ov_id", ovId);
    }

    /** The plan with this id whose code matches too. */
    JSONObject plan(String tpId, String tpCode) {
        return first("plans", "tp_id", tpId, "tp_code", tpCode);
    }

    JSONObject registration(String userId, String tpId) {
        return first("registrations", "userId", userId, "tp_id", tpId);
    }

    String groupTypeName(String groupType) {
        if ("all".equals(groupType)) {
            return "合计";
        }
        String name = data.getJSONObject("groupTypes").getString(groupType);
        return name == null ? "" : name;
    }

    String speakerName(String tId) {
        JSONObject speaker = isEmpty(tId) ? null : first("speakers", "t_id", tId);
        return speaker == null ? "" : speaker.getString("t_name");
    }

    /** The trainee's chosen courses of the plan, in the plan's order. */
    List<JSONObject> selectVideos(String userId, JSONObject plan) {
        List<JSONObject> out = new ArrayList<>();
        for (Object ovId : plan.getJSONArray("videoIds")) {
            JSONObject sv = first("selectVideos", "userId", userId, "tp_id", plan.getString("tp_id"), "ov_id", ovId);
            if (sv != null) {
                out.add(sv);
            }
        }
        return out;
    }

    void addSelectVideo(String userId, String tpId, String ovId) {
        insert("selectVideos", "sv_id", newId(), "sv_code", newCode(), "userId", userId, "tp_id", tpId, "ov_id", ovId);
    }

    /** Gives a study record the questions of its course, unanswered. */
    void assignQuestions(JSONObject studyLog) {
        for (JSONObject q : all("questions", "q_ov_id", studyLog.getString("ov_id"))) {
            insert("studyQuestions", "sq_id", nextQuestionId++, "sq_sl_id", studyLog.getString("sl_id"),
                    "sq_q_id", q.getString("q_id"), "sq_q_answer", null);
        }
    }

    boolean planEnded(JSONObject plan) {
        return plan.getString("tp_endDate").substring(0, 10).compareTo(today()) < 0;
    }

    /** Percent of the course watched: watch time over total time, 0..100. */
    int studyPercent(JSONObject studyLog) {
        int total = video(studyLog.getString("ov_id")).getIntValue("ov_totalTime");
        return Math.min(100, studyLog.getIntValue("sl_watchTime") * 100 / total);
    }

    /** The course fields the list screens read (ov_ prefix), media and image as absolute URLs. */
    JSONObject courseFields(JSONObject video, String prefix) {
        JSONObject o = new JSONObject(true);
        String id = video.getString("ov_id");
        o.put(prefix + "id", id);
        o.put(prefix + "code", video.getString("ov_code"));
        o.put(prefix + "personType", video.getString("ov_personType"));
        o.put(prefix + "subject", video.getString("ov_subject"));
        o.put(prefix + "groupType", video.getString("ov_groupType"));
        o.put("groupTypeName", groupTypeName(video.getString("ov_groupType")));
        o.put(prefix + "period", video.getString("ov_period"));
        o.put(prefix + "chapterId", video.getString("ov_chapterId"));
        o.put(prefix + "chapter", video.getString("ov_chapter"));
        o.put(prefix + "speakerId", video.getString("ov_speakerId"));
        o.put(prefix + "speaker", speakerName(video.getString("ov_speakerId")));
        o.put(prefix + "totalTime", video.getString("ov_totalTime"));
        o.put("totalTimeStr", hms(video.getIntValue("ov_totalTime")));
        o.put(prefix + "file_url", baseUrl + "media/" + id + ".mp4");
        o.put(prefix + "image_url", baseUrl + "image/" + id + ".png");
        return o;
    }

    /**
     * The reply body that lets the player play a course: VIDEO_TOKEN, the play token bound to
     * course, trainee and an expiry an hour on, and ACCESS_KEY_ID.
     */
    JSONObject play(String ovId, String userId) {
        long expires = System.currentTimeMillis() / 1000 + 3600;
        JSONObject config = data.getJSONObject("config");
        String sign = sha256Hex(config.getString("videoSecret") + "|" + ovId + "|" + userId + "|" + expires);
        JSONObject body = StubServer.body(1, "");
        body.put("VIDEO_TOKEN", ovId + "." + expires + "." + sign.substring(0, 32));
        body.put("ACCESS_KEY_ID", config.getString("accessKeyId"));
        return body;
    }

    // ---- values ----------------------------------------------------------------------------------------

    String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A short check code (6 letters and digits). */
    String newCode() {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Seconds as HH:mm:ss. */
    static String hms(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String sha256Hex(String text) {
        return digestHex("SHA-256", text);
    }

    static String md5Hex(String text) {
        return digestHex("MD5", text);
    }

    private static String digestHex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
