/*
 * Drives the add-account form for several city codes against the backend. Each test signs in,
 * opens the form for a city and waits for that city's config. It then reads the input rows the
 * form built from that config, fills them and submits. A successful bind is checked the same way
 * every time: the form finishes at 100%, opens the query screen, toasts and broadcasts the login
 * success. 320100 logs in through a web page instead, which the test plays by reading the script
 * calls and notifying results.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.data.city.CityEntity;
import com.lormevio.ui.WebView.InvokeWebView;
import com.lormevio.utils.ApiUrls;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GjjAddAccountActivityTest extends AppTestBase {
    /** A 1x1 PNG, as the web login page hands its captcha back. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * The wait also ends for 110100, which the backend lacks, so accountInfo is set even for an
     * unknown city.
     */
    static GjjAddAccountActivity form(String city) throws InterruptedException {
        signIn();
        GjjAddAccountActivity form = Robolectric.buildActivity(GjjAddAccountActivity.class,
                GjjAddAccountActivity.createIntentWithCity(RuntimeEnvironment.getApplication(), city)).setup().get();
        waitUntil(() -> form.accountInfo != null);
        return form;
    }

    /** The input rows, top to bottom: label and field. */
    static List<View> rows(GjjAddAccountActivity form) {
        ViewGroup inputs = form.findViewById(R.id.gjj_login_inputs);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < inputs.getChildCount(); i++) {
            if (inputs.getChildAt(i).findViewById(R.id.input_name) != null) {
                rows.add(inputs.getChildAt(i));
            }
        }
        return rows;
    }

    static List<String> labels(GjjAddAccountActivity form) {
        List<String> labels = new ArrayList<>();
        rows(form).forEach(row -> labels.add(((TextView) row.findViewById(R.id.input_name)).getText().toString()));
        return labels;
    }

    /**
     * Fills rows from the top. Fewer values leave the remaining rows as they are; more values than
     * rows make get throw.
     */
    static void fill(GjjAddAccountActivity form, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) rows(form).get(i).findViewById(R.id.input_edittxt)).setText(values[i]);
        }
    }

    /**
     * Reads the latest broadcast recorded on the application, so the login success must be the
     * last one sent.
     */
    static void assertBound(GjjAddAccountActivity form) throws InterruptedException {
        waitUntil(form::isFinishing);
        assertEquals("100%", form.progressText.getText().toString());
        assertOpens(GjjQueryActivity.class, shadowOf(form).getNextStartedActivity());
        assertEquals("公积金账户绑定成功", ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("ACTION_GJJ_LOGIN_SUCCESS", sent.get(sent.size() - 1).getAction());
    }

    /** Job 12: 杭州's form, with its tabs, hint and help; a tab tap swaps the inputs. */
    @Test
    public void formIsBuiltFromTheCitysConfig() throws Exception {
        GjjAddAccountActivity form = form("330100");
        assertEquals("杭州", text(form, R.id.gjj_account_locstr));
        assertEquals("账号信息可在公积金缴存证明上查看", text(form, R.id.gjj_login_tophint_txt));
        assertEquals("登录帮助", text(form, R.id.gjj_login_help));
        assertEquals(Arrays.asList("身份证号", "密码", "验证码"), labels(form));
        ViewGroup tabs = form.findViewById(R.id.gjj_type_linear);
        // Three tabs; tapping the third one changes the first input from 身份证号 to 公积金账号.
        assertEquals(3, tabs.getChildCount());
        tabs.getChildAt(2).performClick();
        assertEquals(Arrays.asList("公积金账号", "密码", "验证码"), labels(form));
    }

    /** A city that the backend lacks, one not supported, one with a single login type. */
    @Test
    public void formFollowsTheKindOfCity() throws Exception {
        // 110100 gets only a toast. 330300 gets the non-support view in place of the form. 330200
        // has one login type, so its tab bar is hidden and it has no captcha row.
        form("110100");
        assertEquals("暂不支持该城市的公积金查询", ShadowToast.getTextOfLatestToast());
        GjjAddAccountActivity unsupported = form("330300");
        assertEquals(View.VISIBLE, unsupported.findViewById(R.id.non_support).getVisibility());
        assertEquals(View.GONE, unsupported.findViewById(R.id.accout_normal).getVisibility());
        GjjAddAccountActivity single = form("330200");
        assertEquals(View.GONE, single.findViewById(R.id.gjj_type_linear).getVisibility());
        assertEquals(Arrays.asList("身份证号", "密码"), labels(single));
    }

    /** Job 13. */
    @Test
    public void captchaImageComesFromBackendAndReloadsOnTap() throws Exception {
        GjjAddAccountActivity form = form("330100");
        waitUntil(() -> form.captchaView.getDrawable() != null);
        // Clearing the drawable first makes the second wait prove that the tap loaded an image,
        // rather than seeing the old one.
        form.captchaView.setImageDrawable(null);
        form.captchaView.performClick();
        waitUntil(() -> form.captchaView.getDrawable() != null);
    }

    /** Job 14: submit is off while an input is empty, which a submit names; then the account binds. */
    @Test
    public void bindingAnAccountOpensTheQueryScreen() throws Exception {
        GjjAddAccountActivity form = form("330200");
        View submit = form.findViewById(R.id.login_submit);
        fill(form, "330203198505052345");
        // Submit is not clickable with the password empty. performClick still runs its listener,
        // which names the empty field and starts no load, leaving loadState null.
        assertFalse(submit.isClickable());
        submit.performClick();
        assertEquals("请输入查询密码", ShadowToast.getTextOfLatestToast());
        assertNull(form.loadState);
        fill(form, "330203198505052345", "654321");
        assertTrue(submit.isClickable());
        submit.performClick();
        assertBound(form);
    }

    /** Job 14: a wrong captcha shows the backend's message, closes the dialog and empties the captcha. */
    @Test
    public void wrongCaptchaIsRefused() throws Exception {
        GjjAddAccountActivity form = form("330100");
        // The backend refuses captcha 0000. The form stays open and only the captcha field is
        // cleared.
        fill(form, "330102199001011234", "123456", "0000");
        form.findViewById(R.id.login_submit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitUntil(() -> !progress.isShowing());
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> ((EditText) rows(form).get(2).findViewById(R.id.input_edittxt)).length() == 0);
        assertFalse(form.isFinishing());
    }

    /** The progress ends on time-out, below 100 percent. */
    @Test
    public void progressEndsOnTimeOut() throws Exception {
        GjjAddAccountActivity form = form("330200");
        // Shows the dialog with nothing submitted, so it runs to its time-out. waitUntil advances
        // the clock 50 ms per idle pass, so the 90 s shows up as uptime, and the bar stops at 99%.
        form.showProgressDialog();
        Dialog progress = ShadowDialog.getLatestDialog();
        long shown = SystemClock.uptimeMillis();
        waitUntil(() -> !progress.isShowing());
        assertTrue(SystemClock.uptimeMillis() - shown >= 90000);
        assertEquals("99%", form.progressText.getText().toString());
    }

    /** Job 15: the page gets the inputs and hands back two results; the second goes to the login. */
    @Test
    public void webLoginSendsThePagesSecondResult() throws Exception {
        GjjAddAccountActivity form = form("320100");
        InvokeWebView page = form.captchaWebView;
        String url = ApiUrls.BASE + "gjj/web/320100.html";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // Finishing the page makes the form ask it for a captcha with an empty argument. The page
        // answers through scriptNotify with the PNG.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals("getCaptcha(\"\")", shadowOf(page).getLastEvaluatedJavascript());
        page.scriptNotify("captcha", PNG);
        waitUntil(() -> form.captchaState == GjjAddAccountActivity.LoadState.DONE);
        // The password holds a quote and a backslash, so the round trip checks that the form
        // escapes them into the script call.
        fill(form, "320102199202023456", "1\"1\\1", "5678");
        form.findViewById(R.id.login_submit).performClick();
        waitUntil(() -> shadowOf(page).getLastEvaluatedJavascript().startsWith("submit("));
        String js = shadowOf(page).getLastEvaluatedJavascript();
        // The script reads submit(...). Dropping the 7 characters of submit( and the last
        // parenthesis leaves a JSON string literal whose value is itself JSON holding the inputs.
        JSONObject data = new JSONObject((String) new JSONTokener(js.substring(7, js.length() - 1)).nextValue());
        assertEquals("1\"1\\1", data.getString("password"));
        // The first result, entry-1, only starts the progress. The second, the inputs without the
        // captcha, goes to the login and binds the account.
        page.scriptNotify("result", "entry-1");
        waitUntil(() -> form.progressText != null);
        Thread.sleep(200);
        data.remove("captcha");
        page.scriptNotify("result", data.toString());
        assertBound(form);
    }

    /** Job 16. */
    @Test
    public void anotherCityReloadsTheForm() throws Exception {
        GjjAddAccountActivity form = form("330100");
        Intent pick = tap(form, R.id.gjj_account_loc);
        assertOpens(GjjCitiesActivity.class, pick);
        // The result carries 330200. The form changes the city text at once and reloads that
        // city's config, here the two-row form.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("entity", new CityEntity("330200", "宁波")));
        assertEquals("宁波", text(form, R.id.gjj_account_locstr));
        waitUntil(() -> form.accountInfo != null);
        assertEquals(Arrays.asList("身份证号", "密码"), labels(form));
    }
}
