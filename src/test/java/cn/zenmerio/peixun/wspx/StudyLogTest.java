/*
 * Logs in, opens the study log from the TP001 row of the plan list and checks the adapter's three
 * records with their formatted texts. Row 0 is the latest record (A03 at 50%) and row 2 the
 * earliest (100%).
 */
package cn.zenmerio.peixun.wspx;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import cn.zenmerio.peixun.wspx.activity.MainActivity;
import cn.zenmerio.peixun.wspx.activity.StudyLogActivity;

/** The study log of a plan (赵敏, TP001: A03 at 50%, A02 and A01 done). */
public class StudyLogTest extends AppTestBase {

    @Test
    public void listsTheTraineesRecordsOfThePlan() {
        // Camera and storage are granted before MainActivity starts, as in TrainPlanRowTest.
        TrainPlanRowTest.grantCameraAndStorage();
        startApp("420111199508194435", "123456");
        MainActivity main = open(MainActivity.class);
        TrainPlanRowTest.row(main, "TP001").findViewById(R.id.btn_xxrz).performClick();
        StudyLogActivity log = open(StudyLogActivity.class);

        ListView list = log.findViewById(R.id.lv_study_log);
        assertEquals(3, list.getAdapter().getCount());
        // getView with a null convertView builds a new row view from the adapter's data,
        // independent of what is on screen.
        View latest = list.getAdapter().getView(0, null, list);
        assertEquals("爆破器材基础知识", text(latest, R.id.tv_subject));
        assertEquals("学习时长：2分0秒", text(latest, R.id.tv_watch_time));
        assertEquals("学习进度：50%", text(latest, R.id.tv_study_percent));
        assertEquals("拍照次数：1", text(latest, R.id.tv_photo_num));
        assertEquals("最后学习时间：2025-08-12 14:02:10", text(latest, R.id.tv_last_time));
        // Position 2 is the last of the three records, the earliest study.
        View first = list.getAdapter().getView(2, null, list);
        assertEquals("民用爆炸物品安全管理条例解读", text(first, R.id.tv_subject));
        assertEquals("学习时长：5分0秒", text(first, R.id.tv_watch_time));
        assertEquals("学习进度：100%", text(first, R.id.tv_study_percent));
    }
}
