/*
 * Exercises dialogs, list adapters and chart views directly, each hosted by a bare Activity under
 * Robolectric with native graphics so drawn pixels can be read. Dialog tests find the shown dialog
 * through ShadowDialog.getLatestDialog, click its buttons and check text, visibility and
 * dismissal. Chart tests pass views to draw(), which lays them out in 700 px columns on one black
 * bitmap and also saves it as a PNG. They then use topOf() to find the top edge of red or green
 * bars in chosen pixel columns, comparing that edge with an expected y within a small tolerance.
 */
package com.talvefen.gamingchair;

import static com.talvefen.gamingchair.AppRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talvefen.gamingchair.adapter.HealthCountAdapter;
import com.talvefen.gamingchair.adapter.TodayStatusAdapter;
import com.talvefen.gamingchair.bean.HealthData;
import com.talvefen.gamingchair.bean.SitTime;
import com.talvefen.gamingchair.utils.Globals;
import com.talvefen.gamingchair.utils.UIHelper;
import com.talvefen.gamingchair.view.CustomerBarView;
import com.talvefen.gamingchair.view.CustomerBarView2;
import com.talvefen.gamingchair.view.CustomerBarView3;
import com.talvefen.gamingchair.views.BarChart;
import com.talvefen.gamingchair.views.ChartView;
import com.talvefen.gamingchair.views.CommonDialog;
import com.talvefen.gamingchair.views.GameView;
import com.talvefen.gamingchair.views.MyAlertDialog;
import com.talvefen.gamingchair.views.NormalDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The parts no screen calls, each called as its caller would call it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryPartsTest {

    /**
     * An empty activity taken through setup(); it serves as the context and window owner for
     * dialogs and views.
     */
    private Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the views out side by side, 700 px each, draws them onto a dark canvas and saves it as tmpdir/name.png. */
    private static Bitmap draw(String name, View... views) throws Exception {
        // ARGB_8888 keeps full colour channels, so topOf can compare red, green and blue
        // separately.
        Bitmap shot = Bitmap.createBitmap(700 * views.length, 700, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // A black background matches neither colour test in topOf, so only drawn pixels are found.
        canvas.drawColor(Color.BLACK);
        for (int i = 0; i < views.length; i++) {
            // Views built without a parent have no layout params, so each one gets WRAP_CONTENT
            // params before it is measured.
            views[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // AT_MOST 700 lets each view choose its own size up to its 700 px column in both
            // directions.
            int spec = View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.AT_MOST);
            views[i].measure(spec, spec);
            views[i].layout(0, 0, views[i].getMeasuredWidth(), views[i].getMeasuredHeight());
            canvas.save();
            // Shifts view i into its own column, so its pixel x lands at 700 * i + x; this is why
            // the assertions add 700 or 1400.
            canvas.translate(700 * i, 0);
            views[i].draw(canvas);
            canvas.restore();
        }
        // The PNG in the temp directory is only for viewing; the assertions use the returned
        // bitmap.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("java.io.tmpdir") + "/" + name + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return shot;
    }

    /** The first y from the top in column x whose pixel is mostly of the given colour (Color.RED / GREEN). */
    private static int topOf(Bitmap shot, int x, int colour) {
        // The scan goes from the top down, so the first match is a bar's top edge; -1 means the
        // column has no such pixel.
        for (int y = 0; y < shot.getHeight(); y++) {
            int p = shot.getPixel(x, y);
            // Any colour other than Color.RED is treated as green.
            int main = colour == Color.RED ? Color.red(p) : Color.green(p);
            int other = colour == Color.RED ? Color.green(p) : Color.red(p);
            // Example: a pixel (200, 30, 20) matches red, while (200, 180, 20) does not, because
            // its green channel is 60 or more.
            if (main > 100 && other < 60 && Color.blue(p) < 60) {
                return y;
            }
        }
        return -1;
    }

    @Test
    public void myAlertDialogShowsTitleMessageButtons() {
        final List<String> clicked = new ArrayList<>();
        // builder() is called before the setters; the negative button gets a null listener and
        // must still be shown with its text.
        MyAlertDialog alert = new MyAlertDialog(screen()).builder().setTitle("提示").setMsg("确定删除该设备吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked.add("删除");
                    }
                });
        alert.show();
        // show() returns nothing, so the shown dialog is taken from ShadowDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Title, message and buttons are looked up under this background layout of the dialog.
        View root = dialog.findViewById(R.id.lLayout_bg);
        assertEquals("提示", text(root, R.id.txt_title));
        assertEquals("确定删除该设备吗？", text(root, R.id.txt_msg));
        Button neg = (Button) root.findViewById(R.id.btn_neg);
        Button pos = (Button) root.findViewById(R.id.btn_pos);
        assertEquals(View.VISIBLE, neg.getVisibility());
        assertEquals("取消", neg.getText().toString());
        assertEquals("删除", pos.getText().toString());
        pos.performClick();
        // Runs anything the click posted, so both the listener call and the dismissal can be
        // checked.
        idle();
        assertEquals(Arrays.asList("删除"), clicked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void commonDialogShowsTextAndButtonsReachListener() {
        final List<String> clicks = new ArrayList<>();
        CommonDialog dialog = new CommonDialog(screen());
        dialog.setCenterTv("您已久坐60分钟");
        dialog.setIBtnListener(new CommonDialog.IBtnListener() {
            @Override
            public void leftBtnClick(Dialog d) {
                clicks.add("left");
            }

            @Override
            public void rightBtnClick(Dialog d) {
                // The dialog closes only because this listener dismisses it; the final isShowing
                // check depends on that.
                clicks.add("right");
                ((CommonDialog) d).dialogDismiss();
            }
        });
        // Both button handlers are switched on before the dialog is shown.
        dialog.openLeftButClick();
        dialog.openRightButClick();
        dialog.dialogShow();
        assertTrue(dialog.isShowing());
        // mView holds the inflated content, where the centre text is set.
        assertEquals("您已久坐60分钟", text(dialog.mView, R.id.id_alert_dialog_text));
        // The expected order "left", "right" shows that id_alarm_setting reaches leftBtnClick and
        // id_cancel reaches rightBtnClick.
        dialog.findViewById(R.id.id_alarm_setting).performClick();
        dialog.findViewById(R.id.id_cancel).performClick();
        idle();
        assertEquals(Arrays.asList("left", "right"), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void healthCountAdapterBindsRows() {
        Activity screen = screen();
        List<HealthData> days = Arrays.asList(new HealthData("10/08", 3, 95), new HealthData("10/09", 5, 140));
        ListView list = new ListView(screen);
        // The third argument selects the shown value: 1 shows the count of day 1 as "5 次".
        View counts = new HealthCountAdapter(screen, days, 1).getView(1, null, list);
        assertEquals("10/09", text(counts, R.id.id_tv_date));
        assertEquals("5 次", text(counts, R.id.id_tv_counts));
        // With 2, row 0 shows its minutes instead, 95 as "95 分钟".
        View minutes = new HealthCountAdapter(screen, days, 2).getView(0, null, list);
        assertEquals("95 分钟", text(minutes, R.id.id_tv_counts));
    }

    @Test
    public void todayStatusAdapterBindsRows() {
        Activity screen = screen();
        List<SitTime> sittings = Arrays.asList(new SitTime(7, 5, 9, 30, 145), new SitTime(14, 0, 14, 42, 42));
        // SitTime(7, 5, 9, 30, 145) binds as "07:05" to "09:30" with "145分钟", with hours and
        // minutes padded to two digits.
        View row = new TodayStatusAdapter(screen, sittings).getView(0, null, new ListView(screen));
        assertEquals("07:05", text(row, R.id.id_tv_start_time));
        assertEquals("09:30", text(row, R.id.id_tv_end_time));
        assertEquals("145分钟", text(row, R.id.id_tv_sit_time));
    }

    @Test
    public void customerBarViewsDrawTheirBars() throws Exception {
        // The three fed views fill columns 0 to 2; the four views that get default data fill
        // columns 3 to 6, and they only need to draw without failing.
        Activity screen = screen();
        CustomerBarView sessions = new CustomerBarView(screen);
        sessions.setXvalues(new float[] {2, 9});
        sessions.setValues(new float[] {30, 90});
        CustomerBarView2 counts = new CustomerBarView2(screen);
        counts.setXvalues(new float[] {1, 4});
        counts.setValues(new float[] {3, 7});
        CustomerBarView3 hours = new CustomerBarView3(screen);
        hours.setXvalues(new float[] {2, 5});
        hours.setValues(new float[] {2.5f, 8});
        // 三参、四参构造的也能画（默认数据）
        Bitmap shot = draw("customer-bar-views", sessions, counts, hours, new CustomerBarView(screen, null, 0),
                new CustomerBarView(screen, null, 0, 0), new CustomerBarView2(screen, null, 0),
                new CustomerBarView2(screen, null, 0, 0));
        // 24 小时图：30 分钟的一段为绿色，90 分钟的一段为红色，高度按 20 分钟一格
        assertEquals(555, topOf(shot, 155, Color.GREEN), 2);
        assertEquals(427, topOf(shot, 328, Color.RED), 2);
        // x = 250 lies between the two bars of the first view, so it has no red.
        assertEquals(-1, topOf(shot, 250, Color.RED));
        // 次数图：每格一次
        assertEquals(470, topOf(shot, 700 + 147, Color.RED), 2);
        assertEquals(270, topOf(shot, 700 + 347, Color.RED), 2);
        // 小时图：每格一小时
        assertEquals(562, topOf(shot, 1400 + 213, Color.RED), 2);
        assertEquals(435, topOf(shot, 1400 + 413, Color.RED), 2);

        // 另设 y 轴最大值：柱高跟着刻度走，超出的柱截在轴顶
        sessions = new CustomerBarView(screen);
        // Fresh views are used so the first round's data does not carry over. A larger axis
        // maximum pushes the 90-minute bar's top down, from about 427 to about 523.
        sessions.setTotalvalue(720);
        sessions.setXvalues(new float[] {9});
        sessions.setValues(new float[] {90});
        counts = new CustomerBarView2(screen);
        // A value of 30 on a 20-count axis is cut off at the axis top, about 40, instead of
        // running past it.
        counts.setTotalvalue(20);
        counts.setXvalues(new float[] {1, 4});
        counts.setValues(new float[] {7, 30});
        hours = new CustomerBarView3(screen);
        // With 48 hours as the axis maximum, the 8-hour bar's top drops from about 435 to about
        // 527.
        hours.setTotalvalue(48);
        hours.setXvalues(new float[] {5});
        hours.setValues(new float[] {8});
        shot = draw("customer-bar-views-scaled", sessions, counts, hours);
        assertEquals(523, topOf(shot, 328, Color.RED), 2);
        assertEquals(445, topOf(shot, 700 + 147, Color.RED), 2);
        assertEquals(40, topOf(shot, 700 + 347, Color.RED), 2);
        assertEquals(527, topOf(shot, 1400 + 413, Color.RED), 2);
    }

    @Test
    public void loadingDialogComesUpOnTheScreenThatShowsIt() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        UIHelper.showDialogForLoading(first.get(), null, true);
        Dialog cancelled = ShadowDialog.getLatestDialog();
        // The first dialog is cancelled and its activity destroyed, so the next show must build a
        // new dialog for the new screen.
        cancelled.cancel(); // the user backs out of it, then leaves
        first.pause().stop().destroy();
        UIHelper.showDialogForLoading(screen(), null, false);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotSame("not the left screen's dialog", cancelled, loading);
        assertTrue(loading.isShowing());
        // The hide call takes no argument, so UIHelper itself keeps hold of the dialog it last
        // showed.
        UIHelper.hideDialogForLoading();
        assertFalse(loading.isShowing());
    }

    @Test
    public void chartViewDrawsBarCharts() throws Exception {
        BarChart chart = new BarChart();
        // The axis has its origin at (60, 300), a height of 240 and three labels for three bars.
        chart.initAxis(new Point(60, 300), 300, new String[] {"一", "二", "三"}, 240, 4, "久坐");
        chart.setData(new double[] {2, 4, 1});
        ChartView view = new ChartView(screen());
        view.ShowCharts(new BarChart[] {chart});
        // Trace with maximum 4: the values 2, 4 and 1 give heights 120, 240 and 60, so the tops
        // are 300 − 120 = 180, 60 and 240, read at x = 110, 210 and 310, one inside each bar.
        Bitmap shot = draw("chart-view", view);
        // 柱高 = 240 * 值 / 最大值，柱宽 100，只画轮廓
        assertEquals(180, topOf(shot, 110, Color.GREEN), 1);
        assertEquals(60, topOf(shot, 210, Color.GREEN), 1);
        assertEquals(240, topOf(shot, 310, Color.GREEN), 1);
    }

    @Test
    public void gameViewDrawsSittingBar() throws Exception {
        Activity screen = screen();
        // Each asserted top equals the second constructor argument, read at an x between the first
        // and third; the 50-minute bar draws red.
        GameView longSit = new GameView(screen, 100, 300, 200, 600, 50, "久坐", "50分钟");
        // The 30-minute bar draws green. It is checked in the second column with empty labels, so
        // empty strings must draw too.
        GameView shortSit = new GameView(screen, 300, 400, 400, 600, 30, "", "");
        Bitmap shot = draw("game-view", longSit, shortSit);
        assertEquals(300, topOf(shot, 150, Color.RED));
        assertEquals(400, topOf(shot, 700 + 350, Color.GREEN));
    }

    @Test
    public void myCenterInfoDialogsOpen() {
        Activity screen = screen();
        // Window sizes are set up from the screen before any dialog opens, as a real caller would
        // do.
        Globals.initWH(screen);
        NormalDialog dialogs = new NormalDialog(screen);
        int[] types = {-1, 0, 1, 2, 3, 4};
        // Types 2, 3 and 4 share a first item text; type -1 alone opens at the bottom, and all the
        // others open at the top.
        String[] firstTexts = {"拍照", "修改手机号", "修改昵称", "修改昵称", "修改昵称", "健康管理"};
        for (int i = 0; i < types.length; i++) {
            ViewGroup view = (ViewGroup) dialogs.showMyCenterInfoDialog(types[i]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(firstTexts[i], ((TextView) view.getChildAt(0)).getText().toString());
            int gravity = dialog.getWindow().getAttributes().gravity;
            assertEquals(types[i] == -1 ? Gravity.BOTTOM : Gravity.TOP, gravity);
            // Each dialog is dismissed before the next type opens, so getLatestDialog returns the
            // new one.
            dialogs.dismissMyCenterDialog();
            assertFalse(dialog.isShowing());
        }
    }
}
