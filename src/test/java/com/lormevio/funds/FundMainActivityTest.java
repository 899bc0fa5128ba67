/*
 * Drives the home screen through Robolectric against the backend that the base class starts. Most
 * tests sign in or stay signed out, wait for the pull-to-refresh spinner to stop, and then tap
 * views, send local broadcasts or post bus events. They then check the balance, the news list, the
 * title and the screen that was opened. The balance text serves as the visible state: a ¥ amount
 * when an account is bound, **** when masked, and the query prompt after sign-out. A few tests use
 * reflection on private members to control the two loads that a refresh waits for.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormevio.event.AccountChangeEvent;
import com.lormevio.nets.PendingResult;
import com.lormevio.utils.ApiUrls;
import com.lormevio.utils.DimenUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

public class FundMainActivityTest extends AppTestBase {

    /**
     * Runs the screen through resume and returns only once its first refresh has stopped, so
     * callers start from settled data.
     */
    static FundMainActivity loaded() throws InterruptedException {
        FundMainActivity activity = Robolectric.buildActivity(FundMainActivity.class).setup().get();
        waitUntil(() -> !activity.refreshLayout.isRefreshing());
        return activity;
    }

    static String balance(FundMainActivity activity) {
        return activity.balanceView.getText().toString();
    }

    /**
     * Sends the action through the app-local broadcast manager, which is where the tests expect
     * the screen to listen.
     */
    static void send(FundMainActivity activity, String action) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(action));
    }

    /** Job 1; the cached balance comes back only when signed in. */
    @Test
    public void startShowsCachedBalanceThenLoadsFundAndNews() throws Exception {
        // The cached balance is written before sign-in. The first build, without a token, leaves
        // userInfo null. The second build, after binding, shows the cache as ¥1.00元 until the load
        // replaces it with the backend's 8800.00.
        DimenUtil.putString(org.robolectric.RuntimeEnvironment.getApplication(), "GJJ_USER_DATA_BALANCE_LOCAL_KEY", "1.00");
        assertNull(Robolectric.buildActivity(FundMainActivity.class).create().get().userInfo);
        bindAccount(signIn());
        // Only create is run, not resume, yet the refresh is already on, so the load starts from
        // create.
        FundMainActivity activity = Robolectric.buildActivity(FundMainActivity.class).create().get();
        assertEquals("¥1.00元", balance(activity));
        assertTrue(activity.refreshLayout.isRefreshing());
        waitUntil(() -> !activity.refreshLayout.isRefreshing());
        assertEquals("¥8800.00元", balance(activity));
        LinearLayout news = activity.findViewById(R.id.gjj_location_list);
        // The footer is child 4, so four article rows come before it.
        assertEquals(5, news.getChildCount());
        assertEquals("公积金缴存基数调整通知", ((TextView) news.getChildAt(0).findViewById(R.id.notice_subtitle)).getText());
        assertEquals("更多资讯", ((TextView) news.getChildAt(4).findViewById(R.id.load_more_footer_desc)).getText());
        // The title is 杭州 although the bound account is 宁波's, so the title does not follow the
        // bound account.
        assertEquals("杭州", text(activity, R.id.home_title));
    }

    /** The refresh ends only once both loads have ended: here the news load is still waiting. */
    @Test
    public void refreshEndsOnlyOnceBothLoadsHaveEnded() throws Exception {
        bindAccount(signIn());
        FundMainActivity activity = loaded();
        // Swapping in a fresh PendingResult that nothing answers keeps the news side of the
        // refresh waiting.
        Field news = FundMainActivity.class.getDeclaredField("newsRequest");
        news.setAccessible(true);
        news.set(activity, new PendingResult<Integer>());
        // loadData is called with 0 and later with 3. The first call refills the balance, but the
        // spinner stops only after the second, which shows that the refresh needs both.
        Method loadData = FundMainActivity.class.getDeclaredMethod("loadData", int.class, boolean.class);
        loadData.setAccessible(true);
        loadData.invoke(activity, 0, true);
        activity.balanceView.setText("");
        waitUntil(() -> balance(activity).length() > 0);
        // The sleep and the idle give any late callback time to run, so a spinner that is still on
        // is not a matter of timing.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.refreshLayout.isRefreshing());
        loadData.invoke(activity, 3, true);
        waitUntil(() -> !activity.refreshLayout.isRefreshing());
    }

    /** An answer that comes at once still wakes the load's thread, which then ends. */
    @Test
    public void anEarlyAnswerStillEndsTheLoad() throws Exception {
        // Holding the request's lock while the thread starts and the main looper runs lets the
        // result arrive before the load thread can begin waiting. The final wait checks that the
        // thread still ends.
        FundMainActivity activity = loaded();
        Method waitForResult = FundMainActivity.class.getDeclaredMethod("waitForResult", int.class, PendingResult.class);
        waitForResult.setAccessible(true);
        PendingResult<Integer> request = new PendingResult<>();
        Thread load = new Thread(() -> {
            try {
                waitForResult.invoke(activity, 0, request);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        synchronized (request) {
            load.start();
            long end = System.currentTimeMillis() + 2000;
            while (request.getResult() == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        waitUntil(() -> !load.isAlive());
    }

    /** A pull from the top refreshes, and only while the app bar is fully out. */
    @Test
    public void pullFromTheTopRefreshes() throws Exception {
        FundMainActivity activity = loaded();
        // The scroll view is the refresh layout's first child. Scrolled 100 px down, the app bar
        // is not fully out, so the pull does nothing; at 0 the same pull starts a refresh.
        ScrollView content = (ScrollView) activity.refreshLayout.getChildAt(0);
        content.scrollTo(0, 100);
        pull(activity);
        assertFalse(activity.refreshLayout.isRefreshing());
        content.scrollTo(0, 0);
        pull(activity);
        assertTrue(activity.refreshLayout.isRefreshing());
    }

    /**
     * Sends down, two moves and up, all stamped with the same time, at x 100 with y going 100,
     * 200, 300 and 400. That is a 300 px drag downwards.
     */
    static void pull(FundMainActivity activity) {
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            activity.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, actions[i], 100, 100 + 100 * i, 0));
        }
    }

    /** Job 2, with the flag that it stores. */
    @Test
    public void eyeHidesAndShowsBalance() throws Exception {
        bindAccount(signIn());
        FundMainActivity activity = loaded();
        // Each tap flips the mask and stores the new state as the string true or false. The first
        // tap, from the shown state, masks the balance and stores false.
        activity.findViewById(R.id.gjj_eye).performClick();
        assertEquals("****", balance(activity));
        assertEquals("false", DimenUtil.getString(activity, "PARAMS_EYE_CONTROL"));
        activity.findViewById(R.id.gjj_eye).performClick();
        assertEquals("¥8800.00元", balance(activity));
        assertEquals("true", DimenUtil.getString(activity, "PARAMS_EYE_CONTROL"));
    }

    /** Job 3; a second tap while the fund load is pending only toasts; job 9's refresh broadcast. */
    @Test
    public void balanceTapFollowsSignInAndAccount() throws Exception {
        FundMainActivity activity = loaded();
        // Signed out, the tap opens sign-in and shows a toast. After signIn only a token is
        // stored, so neither of the next two taps opens anything, and the second one toasts that
        // data is still loading.
        assertOpens(LoginActivity.class, tap(activity, R.id.gjj_home_querygjj));
        assertEquals("请先登录后再进行查询!", ShadowToast.getTextOfLatestToast());
        String token = signIn();
        assertNull(tap(activity, R.id.gjj_home_querygjj));
        assertNull(tap(activity, R.id.gjj_home_querygjj));
        assertEquals("数据加载中，请稍候", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> activity.userInfo != null);
        // Once userInfo has loaded with no account bound, the tap opens the add-account form.
        // After binding and the refresh broadcast, it opens the query screen.
        assertOpens(GjjAddAccountActivity.class, tap(activity, R.id.gjj_home_querygjj));
        bindAccount(token);
        send(activity, "HOME_REFRESH_BCAST");
        waitUntil(() -> balance(activity).startsWith("¥"));
        assertOpens(GjjQueryActivity.class, tap(activity, R.id.gjj_home_querygjj));
    }

    /** Job 5. */
    @Test
    public void headPhotoOpensLoginOrUserScreen() throws Exception {
        FundMainActivity activity = loaded();
        assertOpens(LoginActivity.class, tap(activity, R.id.home_head_photo));
        signIn();
        assertOpens(UserInfoActivity.class, tap(activity, R.id.home_head_photo));
    }

    /** Job 6. */
    @Test
    public void entriesOpenTheirScreens() throws Exception {
        FundMainActivity activity = loaded();
        // The ids do not match the screen names: gjj_news opens the branch list and gjj_plocies
        // opens the policy news.
        assertEquals("http://gjj.app.example/app/material/changjianwenti.html",
                tap(activity, R.id.gjj_questions).getStringExtra("url"));
        assertOpens(LoanCalculatorActivity.class, tap(activity, R.id.gjj_calculator));
        assertOpens(PolicyNewsActivity.class, tap(activity, R.id.gjj_plocies));
        assertOpens(GjjCityBranchActivity.class, tap(activity, R.id.gjj_news));
        assertOpens(LoanGuideActivity.class, tap(activity, R.id.gjj_in));
        assertOpens(ExtractGuideActivity.class, tap(activity, R.id.gjj_out_lay));
    }

    /** Job 7. */
    @Test
    public void newsRowOpensArticleAndFooterOpensNewsList() throws Exception {
        FundMainActivity activity = loaded();
        LinearLayout news = activity.findViewById(R.id.gjj_location_list);
        // The second row opens article id 1. The footer opens the news list with articleType 0.
        news.getChildAt(1).performClick();
        assertEquals(ApiUrls.BASE + "news/article?id=1", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        news.getChildAt(4).performClick();
        assertEquals("0", shadowOf(activity).getNextStartedActivity().getStringExtra("articleType"));
    }

    /** Job 8: the backend's newer version prompts; confirm opens the download, cancel closes. */
    @Test
    public void newerVersionPromptsForDownload() throws Exception {
        FundMainActivity activity = loaded();
        // The dialog comes from the backend's version answer some time after loading, so the test
        // waits for it. The message is the release notes with their lines joined by a newline.
        waitUntil(() -> activity.updateDialog != null);
        assertEquals("新增网点查询\n修复已知问题", shadowOf(activity.updateDialog).getMessage());
        activity.updateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !activity.updateDialog.isShowing());
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(ApiUrls.BASE + "download/funds-1.2.0.apk", download.getDataString());
        // The same dialog is shown again to try cancel, which starts no screen.
        activity.updateDialog.show();
        activity.updateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !activity.updateDialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The update check: a newer version only, once a day, unless its type is "1". */
    @Test
    public void updatePromptShowsOnlyForNewerVersionOnceADayUnlessType1() {
        // Version 1.0.0 gives no dialog and 1.0.1 does. The check right after dismiss falls on the
        // same day, so it shows nothing; storing UPGREADE_TYPE 1 bypasses that rule.
        FundMainActivity activity = Robolectric.buildActivity(FundMainActivity.class).create().get();
        DimenUtil.putString(activity, "UPGREADE_URL", "http://example/app.apk");
        DimenUtil.putString(activity, "UPGRADE_CONTENT", "notes");
        DimenUtil.putString(activity, "UPGRADE_VERSION", "1.0.0");
        activity.checkAppUpdate();
        assertNull(activity.updateDialog);
        DimenUtil.putString(activity, "UPGRADE_VERSION", "1.0.1");
        activity.checkAppUpdate();
        assertTrue(activity.updateDialog.isShowing());
        activity.updateDialog.dismiss();
        activity.checkAppUpdate();
        assertFalse(activity.updateDialog.isShowing());
        DimenUtil.putString(activity, "UPGREADE_TYPE", "1");
        activity.checkAppUpdate();
        assertTrue(activity.updateDialog.isShowing());
    }

    /** Job 9: a sign-in reloads the home data; a sign-out clears the cached data. */
    @Test
    public void signInReloadsAndSignOutClearsUserData() throws Exception {
        FundMainActivity activity = loaded();
        bindAccount(signIn());
        send(activity, "MSG_LOGIN_SUCCESS");
        waitUntil(() -> balance(activity).equals("¥8800.00元"));
        // Sign-out puts the 查询公积金 prompt back and empties the cached balance, so a later start has
        // no amount to show.
        send(activity, "MSG_LOGOUT_SUCCESS");
        waitUntil(() -> balance(activity).equals("查询公积金"));
        assertEquals("", DimenUtil.getString(activity, "GJJ_USER_DATA_BALANCE_LOCAL_KEY"));
    }

    /** Job 10. */
    @Test
    public void accountChangeEventReloadsTwoSecondsLater() throws Exception {
        FundMainActivity activity = loaded();
        // Idling 1990 ms leaves the delayed reload unrun; 10 ms more reaches the 2000 ms mark and
        // the refresh starts.
        LormevioFund.getBus().post(new AccountChangeEvent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1990));
        assertFalse(activity.refreshLayout.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(activity.refreshLayout.isRefreshing());
    }
}
