package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.utils.DimenUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FundMainActivityTest extends AppTestBase {

    static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Job 1; the refresh ends only once both loads have ended, and not before. */
    @Test
    public void startShowsCachedBalanceThenLoadsFundAndNews() throws Exception {
        bindAccount(signIn());
        DimenUtil.putString(RuntimeEnvironment.getApplication(), "GJJ_USER_DATA_BALANCE_LOCAL_KEY", "1.00");
        FundMainActivity activity = Robolectric.buildActivity(FundMainActivity.class).create().get();
        assertEquals("¥1.00元", activity.balanceView.getText().toString());
        assertTrue(activity.refreshLayout.isRefreshing());
        LinearLayout news = activity.findViewById(R.id.gjj_location_list);
        long t0 = System.currentTimeMillis();
        waitUntil(() -> !activity.refreshLayout.isRefreshing());
        System.out.println("WAIT " + (System.currentTimeMillis() - t0));
        assertEquals("¥8800.00元", activity.balanceView.getText().toString());
        assertEquals(5, news.getChildCount());
        assertEquals("公积金缴存基数调整通知", text(news.getChildAt(0), R.id.notice_subtitle));
        assertEquals("更多资讯", text(news.getChildAt(4), R.id.load_more_footer_desc));
        assertEquals("杭州", text(activity.findViewById(android.R.id.content), R.id.home_title));
    }
}
