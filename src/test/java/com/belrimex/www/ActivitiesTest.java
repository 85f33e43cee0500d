/*
 * Drives ActivitysList end to end through AppDriver: each of the three tests logs in from the main
 * screen, starts the list with an explicit intent and waits with eventually for rows, because
 * loading completes on background threads. The helpers shown and titles read the pager's current
 * page and its laid-out rows, so assertions follow what a user sees rather than adapter data.
 */
package com.belrimex.www;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.www.zww.WebViewPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.belrimex.www.AppDriver.ZHANGSAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The activity list (ActivitysList, three tabs of Fragment_Activities) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    /**
     * JUnit builds a new instance per test, and each new AppDriver resets the server to its data
     * file, so no test sees another's changes.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void listShowsItsTabsAndSendReturnsTheActivity() {
        ActivitysList list = open();
        assertEquals(Arrays.asList("全部", "我参加的", "我发起的"), AppDriver.texts(list.findViewById(R.id.mSlidingTabLayout)));
        app.eventually(() -> assertEquals(Arrays.asList("周末市集", "品茶沙龙"), titles(list)));
        View row = AppDriver.row(shown(list).getView().findViewById(R.id.mRecyclerView), "周末市集");
        assertEquals(Arrays.asList("周末市集", "开始时间：2024-06-01 09:00", "结束时间：2024-06-02 18:00", "已有56人参与", "发送"),
                AppDriver.texts(row));

        // Send opens a confirmation dialog; confirming it must finish the list and leave result
        // code 247 with the activity's name, id and pic extras for the caller.
        row.findViewById(R.id.tvSend).performClick();
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog()).contains("是否发送该活动"));
        app.tap(ShadowDialog.getLatestDialog(), "发送");
        assertTrue(list.isFinishing());
        ShadowActivity shadow = shadowOf(list);
        assertEquals(247, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(Arrays.asList("周末市集", "a4001", "activities/a4001.png"),
                Arrays.asList(result.getStringExtra("name"), result.getStringExtra("id"), result.getStringExtra("pic")));
    }

    /** Each tab asks for its own type (recommended, joined, mine); a row opens the activity's page. */
    @Test
    public void eachTabListsItsTypeAndARowOpensItsPage() {
        ActivitysList list = open();
        app.eventually(() -> assertEquals(Arrays.asList("周末市集", "品茶沙龙"), titles(list)));
        // Each tab switch is waited on by its new titles, since the tab's own load replaces the
        // rows asynchronously.
        tab(list, "我参加的");
        app.eventually(() -> assertEquals(Collections.singletonList("品茶沙龙"), titles(list)));
        tab(list, "我发起的");
        app.eventually(() -> assertEquals(Collections.singletonList("周末市集"), titles(list)));

        // tap climbs from the title text to its nearest clickable ancestor; the page opened must
        // be a WebViewPage whose url carries the row's id.
        app.tap(shown(list).getView(), "周末市集");
        Activity page = app.current();
        assertTrue(page instanceof WebViewPage);
        assertEquals("/pages/agent/activityDetail/activityDetail?id=a4001", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void aFailedLoadShowsItsToastAndAnEmptyList() {
        app.login(app.launchMain(), ZHANGSAN);
        // Login happens while the server still runs; the list is started only after it is stopped,
        // so its load fails as with no network.
        AppDriver.serverDown();
        ActivitysList list = app.start(new Intent(RuntimeEnvironment.getApplication(), ActivitysList.class));
        app.eventually(() -> assertEquals("活动获取失败,网络异常", AppDriver.toast()));
        assertEquals(Collections.singletonList("暂无数据"), AppDriver.texts(shown(list).getView()));
    }

    private ActivitysList open() {
        app.login(app.launchMain(), ZHANGSAN);
        return app.start(new Intent(RuntimeEnvironment.getApplication(), ActivitysList.class));
    }

    private void tab(ActivitysList list, String title) {
        app.tap(list.findViewById(R.id.mSlidingTabLayout), title);
    }

    /** The page the pager shows. */
    private static Fragment shown(ActivitysList list) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            // The user-visible hint picks the pager's current page; pages whose view is not yet
            // created are skipped.
            if (f instanceof Fragment_Activities && f.getUserVisibleHint() && f.getView() != null) {
                return f;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static List<String> titles(ActivitysList list) {
        View rows = shown(list).getView().findViewById(R.id.mRecyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) rows).getChildCount(); i++) {
            TextView title = ((ViewGroup) rows).getChildAt(i).findViewById(R.id.tvTitle);
            // Rows without a tvTitle are skipped, and only children the RecyclerView has laid out
            // are read.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
