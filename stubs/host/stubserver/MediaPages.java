// Stand-in for the training platform server: the pages and files the app opens by URL. The plan
// info page (trainPlanView.do?action=query) and the speaker page (studyTeacherView.do?action=show)
// made from the data; the course media, a plain stand-in file "duration=<seconds>" that the player
// stand-in reads; the course images, a small PNG generated per course.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class MediaPages {

    private final Platform platform;

    MediaPages(Platform platform) {
        this.platform = platform;
    }

    /** trainPlanView.do?action=query&tp_id&tp_code: the plan's info. */
    Reply trainPlanPage(Req req) {
        String title = "培训计划信息";
        JSONObject plan = platform.plan(req.p("tp_id"), req.p("tp_code"));
        if (plan == null) {
            return StubServer.html(title, "<p>未找到该培训计划。</p>");
        }
        StringBuilder sb = new StringBuilder(StubServer.table(
                "培训名称", "A".equals(plan.getString("tp_type")) ? "爆破三员培训" : "爆破工程技术人员培训",
                "培训类型", "X".equals(plan.getString("tp_trainType")) ? "首次培训" : "继续教育培训",
                "期数", "第" + plan.getString("tp_periods") + "期",
                "培训单位", plan.getString("tp_unitName"),
                "培训地点", plan.getString("tp_address"),
                "培训时间", plan.getString("tp_startDate") + " ~ " + plan.getString("tp_endDate"),
                "计划人数", plan.getIntValue("tp_planNumber"),
                "报名人数", platform.all("registrations", "tp_id", plan.getString("tp_id")).size(),
                "是否需要选课", plan.getIntValue("tp_needSelectVideo") == 1 ? "是" : "否",
                "学习时是否拍照", plan.getIntValue("tp_needTakePhoto") == 1
                        ? "是（每讲" + plan.getIntValue("tp_photoNum") + "张）" : "否"));
        sb.append("<h4>课程</h4><ol>");
        for (Object ovId : plan.getJSONArray("videoIds")) {
            JSONObject video = platform.video(ovId.toString());
            sb.append("<li>").append(StubServer.esc(video.getString("ov_chapter") + " " + video.getString("ov_subject")))
                    .append("（").append(StubServer.esc(platform.groupTypeName(video.getString("ov_groupType"))))
                    .append("，").append(StubServer.esc(video.getString("ov_period"))).append("学时）</li>");
        }
        sb.append("</ol>");
        return StubServer.html(title, sb.toString());
    }

    /** studyTeacherView.do?action=show&t_id: the speaker and the courses they teach. */
    Reply teacherPage(Req req) {
        String title = "专家信息";
        JSONObject speaker = platform.first("speakers", "t_id", req.p("t_id"));
        if (speaker == null) {
            return StubServer.html(title, "<p>未找到该专家。</p>");
        }
        StringBuilder sb = new StringBuilder(StubServer.table("姓名", speaker.getString("t_name"),
                "职称", speaker.getString("t_title"), "单位", speaker.getString("t_unit"), "简介", speaker.getString("t_intro")));
        sb.append("<h4>主讲课程</h4><ul>");
        for (JSONObject video : platform.all("videos", "ov_speakerId", speaker.getString("t_id"))) {
            sb.append("<li>").append(StubServer.esc(video.getString("ov_chapter") + " " + video.getString("ov_subject")))
                    .append("</li>");
        }
        sb.append("</ul>");
        return StubServer.html(title, sb.toString());
    }

    /** media/<ov_id>.mp4: the stand-in media file, "duration=<seconds>" of the course. */
    Reply media(Req req) {
        String name = req.path.substring("media/".length());
        JSONObject video = name.endsWith(".mp4") ? platform.video(name.substring(0, name.length() - 4)) : null;
        if (video == null) {
            return StubServer.notFound("no such media: " + name);
        }
        return new Reply(200, "text/plain;charset=GBK",
                ("duration=" + video.getIntValue("ov_totalTime")).getBytes(StubServer.GBK));
    }

    /** image/<ov_id>.png, any "@w_<width>" suffix ignored: a small plain picture per course. */
    Reply image(Req req) throws Exception {
        String name = req.path.substring("image/".length());
        int at = name.indexOf('@');
        if (at >= 0) {
            name = name.substring(0, at);
        }
        JSONObject video = name.endsWith(".png") ? platform.video(name.substring(0, name.length() - 4)) : null;
        if (video == null) {
            return StubServer.notFound("no such image: " + name);
        }
        return new Reply(200, "image/png", picture(video.getString("ov_id"), "A".equals(video.getString("ov_personType"))));
    }

    /** 160x90: a colour per course (blue for type A, green for B) with a light "play" triangle. */
    private static byte[] picture(String id, boolean typeA) throws Exception {
        int shade = Math.abs(id.hashCode()) % 80;
        Color background = typeA ? new Color(40 + shade, 90 + shade / 2, 170) : new Color(40 + shade / 2, 140, 80 + shade);
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, 160, 90);
        g.setColor(new Color(240, 240, 240));
        g.fillPolygon(new int[] {66, 66, 100}, new int[] {27, 63, 45}, 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
