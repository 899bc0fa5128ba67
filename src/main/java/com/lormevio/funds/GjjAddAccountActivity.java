/*
 * Lets a user bind an account for a chosen city: it fetches that city's login configuration,
 * builds the form from it and submits the login. CityInfoCallback feeds handleAccountResult, which
 * stores accountInfo and has refreshForm draw tabs for the login types, while buildInputs fills
 * inputViews, the map that every submit path and input check reads. When the configuration has a
 * web login URL, a hidden InvokeWebView supplies the captcha and takes the typed data. In that
 * case loginRequest runs on a worker thread that waits twice on netTask for the page's script
 * results before posting them; otherwise submitLogin posts the inputs directly. A progress dialog
 * shows a percentage against a 90 000 ms limit, and each end of its pulse animation lets
 * onProgressFinished either close it or, after a success, open the query screen and finish.
 */
package com.lormevio.funds;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.crypto.CryptoUtils;
import com.lormevio.data.AccountInfo;
import com.lormevio.data.AccountInfo.AccountDetail;
import com.lormevio.data.GjjData;
import com.lormevio.data.city.CityEntity;
import com.lormevio.nets.HttpCallback;
import com.lormevio.nets.HttpClient;
import com.lormevio.nets.PendingResult;
import com.lormevio.ui.BorderTextVeiw;
import com.lormevio.ui.LoadingHelper;
import com.lormevio.ui.SparkView;
import com.lormevio.ui.WebView.InvokeWebView;
import com.lormevio.utils.ApiUrls;
import com.lormevio.utils.DimenUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 *公积金添加界面
 */
public class GjjAddAccountActivity extends BaseActivity implements View.OnClickListener {

    private TextView tophintText;
    private LinearLayout typeLayout;
    private LinearLayout inputsLayout;
    private TextView helpButton;
    private TextView submitButton;
    private GjjData gjjData;
    AccountInfo accountInfo;
    RelativeLayout tophintLayout;
    private String cityCode;
    private TextView cityText;
    private ImageView captchaRefresh;
    /**
     * One tab per login type, in configuration order; selectTab walks this list to style the
     * chosen tab apart from the rest.
     */
    private List<BorderTextVeiw> tabViews = new ArrayList<BorderTextVeiw>();
    SimpleDraweeView captchaView;
    /**
     * The login type whose inputs are on screen; its type string is sent as clogintype on submit.
     */
    AccountDetail.LoginType selectedLoginType;
    /**
     * Maps each login item of the selected type to its EditText. buildInputs clears and refills
     * it, and the submit paths, updateSubmitState and CaptchaRefreshRunnable read it. Being a
     * HashMap, its iteration order need not match the form, and that order decides both the order
     * of the posted fields and which empty field is reported first.
     */
    private HashMap<AccountDetail.LoginType.LoginItem, EditText> inputViews;
    /**
     * Built with the activity on the main thread, so every runnable posted here runs on the main
     * thread, including those posted from the login worker thread; onDestroy drops whatever is
     * still queued.
     */
    Handler handler = new Handler();
    private RotateAnimation spinAnimation;
    /**
     * Captcha image URL without the &rn= suffix; refreshCaptcha adds a fresh random value each
     * time.
     */
    String captchaUrl;
    private ImageView hintIcon;
    LoadingHelper helper;
    InvokeWebView captchaWebView;
    /**
     * False from the start of each web page load until its completed callback.
     */
    boolean webLoaded = false;
    /**
     * Handoff between the web page's script results and the worker thread in loginRequest; it is
     * replaced on each web submit and cancelled on dialog cancel or destroy.
     */
    PendingResult<String> netTask;
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any keystroke in any login input re-runs the check that enables or disables submit.
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Milliseconds added to progressElapsed per one-second tick. It starts at 1000 so the
     * percentage follows real time, and it grows eightfold per pulse once the login is DONE.
     */
    int progressDelay = 1000;
    SparkView sparkView;
    private RelativeLayout progressParent;
    TextView progressText;
    private Dialog progressDialog;
    /**
     * Simulated time since the progress dialog opened, compared with the 3 * 30 * 1000 = 90 000 ms
     * limit.
     */
    int progressElapsed;
    int retryCount;
    /**
     * State of the current login request as the progress dialog sees it; LoginCallback and the
     * cancel listener change it.
     */
    LoadState loadState;
    LoadState captchaState;
    /**
     * Set together with DONE on a successful login; the first pulse end past the limit then leaves
     * for the query screen.
     */
    boolean pendingFinish;

    /**
     * ING is in progress; DONE and ERROR are the two outcomes, used both for the login and for the
     * web captcha.
     */
    enum LoadState {ING, DONE, ERROR}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gjj_add_account);
        // The intent is read before initViews, which falls back to a stored city only when none
        // was passed.
        handleIntent(getIntent());
        initViews();
        loadCityInfo();
        // Both timeouts go to 81 000 ms while this screen exists; onDestroy sets them back to 30
        // 000 ms.
        LormevioFund.getHttpClient().setConnectTimeout(81000L, TimeUnit.MILLISECONDS);
        LormevioFund.getHttpClient().setReadTimeout(81000L, TimeUnit.MILLISECONDS);
        showLoadingDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the two fields are replaced; the form and the loaded configuration stay until
        // something reloads them.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            gjjData = (GjjData) intent.getSerializableExtra("PARAM_GJJDATA");
            cityCode = intent.getStringExtra("PARAM_DEFAULT_CITYCODE");
        }
    }

    /**
     * Gets a new captcha after a failed login. In image mode the picture is refetched under a new
     * random rn value and, 200 ms later, the captcha input is emptied. In web mode the refresh
     * icon is clicked, and its listener reloads the page with the captcha shown.
     */
    final void refreshCaptcha() {
        if (captchaView.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(captchaUrl)) {
                captchaView.setImageURI(Uri.parse(captchaUrl + "&rn=" + Math.random()));
                handler.postDelayed(new CaptchaRefreshRunnable(this), 200L);
            }
        } else {
            captchaRefresh.performClick();
        }
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.gjj_query));
        setSupportActionBar(toolbar);
        helper = new LoadingHelper(this);
        helpButton = (TextView) findViewById(R.id.gjj_login_help);
        helpButton.setOnClickListener(this);
        submitButton = (TextView) findViewById(R.id.login_submit);
        submitButton.setOnClickListener(this);
        // Must come after setOnClickListener, which makes a view clickable again;
        // updateSubmitState turns submit on once every input has text.
        submitButton.setClickable(false);
        typeLayout = (LinearLayout) findViewById(R.id.gjj_type_linear);
        inputsLayout = (LinearLayout) findViewById(R.id.gjj_login_inputs);
        // Falls back to DimenUtil.getCityId when the intent gave no city, before loadCityInfo
        // sends cityCode.
        if (TextUtils.isEmpty(cityCode)) {
            cityCode = DimenUtil.getCityId(this);
        }
        findViewById(R.id.gjj_account_loc).setOnClickListener(this);
        cityText = (TextView) findViewById(R.id.gjj_account_locstr);
        hintIcon = (ImageView) findViewById(R.id.lhint);
        hintIcon.setOnClickListener(this);
        // With accountInfo still null at this point, this only empties the form and hides submit
        // and help.
        refreshForm();
    }

    /**
     * Redraws the form from accountInfo. Null clears it. A configuration whose non-support flag is
     * the string "true" shows only the non-support view and the city name. Any other configuration
     * shows the hint, the help button, the login type tabs and the inputs.
     */
    private void refreshForm() {
        if (accountInfo == null) {
            findViewById(R.id.gjj_login_tophint).setVisibility(View.GONE);
            typeLayout.removeAllViewsInLayout();
            inputsLayout.removeAllViewsInLayout();
            submitButton.setVisibility(View.GONE);
            helpButton.setVisibility(View.GONE);
            updateHintVisibility();
            return;
        } else {
            if (TextUtils.isEmpty(accountInfo.getDetail().getNonSupport()) || !"true".equals(accountInfo.getDetail().getNonSupport())) {
                findViewById(R.id.accout_normal).setVisibility(View.VISIBLE);
                findViewById(R.id.non_support).setVisibility(View.GONE);
                if (tophintLayout == null) {
                    tophintLayout = (RelativeLayout) findViewById(R.id.gjj_login_tophint);
                }
                cityText.setText(accountInfo.getDetail().getCityName());
                // The hint bar fades in over 200 ms each time the form is redrawn.
                ObjectAnimator animator = ObjectAnimator.ofFloat(tophintLayout, "alpha", 0.0F, 1.0F);
                animator.setDuration(200L);
                animator.start();
                submitButton.setVisibility(View.VISIBLE);
                AccountDetail detail = accountInfo.getDetail();
                if (TextUtils.isEmpty(detail.getHint())) {
                    tophintLayout.setVisibility(View.GONE);
                } else {
                    tophintLayout.setVisibility(View.VISIBLE);
                    if (tophintText == null) {
                        tophintText = (TextView) findViewById(R.id.gjj_login_tophint_txt);
                        // The close button's listener is bound once, when the first hint is shown,
                        // since tophintText stays set afterwards.
                        findViewById(R.id.gjj_login_right).setOnClickListener(this);
                    }
                    tophintText.setVisibility(View.VISIBLE);
                    tophintText.setText(detail.getHint());
                    if (!TextUtils.isEmpty(detail.getHintUrl())) {
                        // The whole bar opens the hint page only when a hint URL exists; otherwise
                        // any earlier listener is removed.
                        tophintLayout.setOnClickListener(new TopHintClickListener(this, detail));
                    } else {
                        tophintLayout.setOnClickListener(null);
                    }
                }
                updateHintVisibility();
                List<AccountDetail.LoginType> loginTypes = detail.getLoginTypes();
                List<AccountDetail.HelpItem> helpItems = detail.getHelpItems();

                // More than one help item opens a chooser; exactly one opens its page and puts its
                // title on the button; none, or a null list, hides the button.
                if (helpItems != null) {
                    if (helpItems.size() > 1) {
                        helpButton.setVisibility(View.VISIBLE);
                        helpButton.setText(getString(R.string.gjj_account_login_help_text));
                        helpButton.setOnClickListener(new HelpListClickListener(this, helpItems));
                    } else if (helpItems.size() == 1) {
                        helpButton.setVisibility(View.VISIBLE);
                        helpButton.setText(helpItems.get(0).getTitle());
                        helpButton.setOnClickListener(new HelpItemClickListener(this, helpItems));
                    } else {
                        helpButton.setVisibility(View.GONE);
                    }
                } else {
                    helpButton.setVisibility(View.GONE);
                }


                // A single login type needs no tabs, so its inputs are built straight away.
                if (loginTypes.size() == 1) {
                    typeLayout.setVisibility(View.GONE);
                    selectedLoginType = loginTypes.get(0);
                    buildInputs(selectedLoginType);
                } else if (loginTypes.size() > 0) {
                    typeLayout.setVisibility(View.VISIBLE);
                    typeLayout.removeAllViewsInLayout();
                    tabViews.clear();
                    BorderTextVeiw activeView = null;

                    // Tabs share the width equally, and a 1 px separator follows each tab but the
                    // last, so three types give three tabs and two lines.
                    for (int i = 0; i < loginTypes.size(); i++) {
                        BorderTextVeiw textView = (BorderTextVeiw) LayoutInflater.from(this).inflate(R.layout.login_tab_item, null);
                        final AccountDetail.LoginType loginType = loginTypes.get(i);
                        textView.setText(loginTypes.get(i).getName());
                        if (i == 0) {
                            textView.setParams(true, null);
                            activeView = textView;
                        }
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.weight = 1.0F;
                        textView.setLayoutParams(layoutParams);
                        textView.setOnClickListener(new LoginTabClickListener(this, textView, loginType));
                        tabViews.add(textView);
                        typeLayout.addView(textView);
                        if (i < loginTypes.size() - 1) {
                            View line = new View(this);
                            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                            line.setBackgroundResource(R.color.gjj_login_border);
                            line.setLayoutParams(lineParams);
                            typeLayout.addView(line);
                        }
                    }
                    // The first tab starts selected, matching the inputs built for
                    // loginTypes.get(0).
                    selectTab(activeView);
                    selectedLoginType = loginTypes.get(0);
                    buildInputs(selectedLoginType);
                } else {
                    // With no login types, no inputs are built here.
                    helpButton.setVisibility(View.GONE);
                }
            } else {
                // Unsupported city: the normal form is hidden and only the city name is updated.
                findViewById(R.id.accout_normal).setVisibility(View.GONE);
                findViewById(R.id.non_support).setVisibility(View.VISIBLE);
                cityText.setText(accountInfo.getDetail().getCityName());
            }

        }

    }

    /**
     * Shows the web captcha state on captchaRefresh and keeps it in captchaState. ING spins the
     * refresh icon, ERROR shows the static tap icon, and DONE shows the decoded bitmap fitted to
     * the view.
     */
    private void updateCaptchaView(LoadState state, Bitmap bitmap) {
        this.captchaState = state;
        if (spinAnimation == null) {
            // RELATIVE_TO_SELF with 0.5 on both axes puts the pivot at the view's own centre, so
            // the icon spins in place.
            spinAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            spinAnimation.setInterpolator(new LinearInterpolator());
            // The rotation is built once and reused; 1000 repeats of 1500 ms keep it turning until
            // clearAnimation stops it.
            spinAnimation.setRepeatCount(1000);
            spinAnimation.setRepeatMode(-1);
            spinAnimation.setDuration(1500L);
        }

        if (LoadState.ING.equals(state)) {
            captchaRefresh.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            captchaRefresh.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.yzm_refresh));
            captchaRefresh.startAnimation(spinAnimation);
        } else {
            if (LoadState.ERROR.equals(state)) {
                captchaRefresh.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                captchaRefresh.clearAnimation();
                captchaRefresh.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.yzm_click));
            } else {
                captchaRefresh.setScaleType(ImageView.ScaleType.FIT_CENTER);
                captchaRefresh.clearAnimation();
                captchaRefresh.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Reloads the web login page. With show true, a tap on the refresh icon reloads it again, the
     * spinner runs and, once loaded, the page is asked for its captcha. With show false the page
     * only loads, ready for a later submit.
     */
    private void loadWebCaptcha(boolean show) {
        if (show) {
            captchaRefresh.setOnClickListener(new WebCaptchaClickListener(this));
        }

        // The view and its script listener are made once; later calls reuse them.
        if (captchaWebView == null) {
            captchaWebView = new InvokeWebView(this);
            captchaWebView.setOnInvokeWebViewScriptNotifyListener(new WebCaptchaScriptListener(this));
        }

        // Replaced on every call, before loading, so the completion of this load reports this
        // call's show flag.
        captchaWebView.setOnInvokeWebViewCompletedListener(new WebCaptchaCompletedListener(this, show));
        captchaWebView.loadUrl(null);
        webLoaded = false;
        if (show) {
            updateCaptchaView(LoadState.ING, null);
        }
        captchaWebView.loadUrl(accountInfo.getDetail().getWebLoginUrl());
    }

    /**
     * Web login, run on the worker thread from WebLoginRunnable because it blocks. It checks the
     * inputs and hands their JSON to the page. It then waits for a first "result", which opens the
     * progress dialog, and for a second one. It posts the second result, encoded, with the form
     * fields to the login URL. A cancelled holder after either wait, or an interrupt, ends it with
     * the failure toast.
     */
    private void loginRequest(final PendingResult<String> holder) {
        String url = ApiUrls.URL_LOGIN;
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("clogintype", selectedLoginType.getType());
        params.add("city", cityCode);
        for (Map.Entry<AccountDetail.LoginType.LoginItem, EditText> entry : inputViews.entrySet()) {
            EditText editText = entry.getValue();
            // An empty input stops the whole login, with its hint as the message, and nothing is
            // sent to the page.
            if (TextUtils.isEmpty(editText.getText().toString())) {
                showToast(editText.getHint().toString());
                return;
            }
            params.add(entry.getKey().getParamKey(), entry.getValue().getText().toString().trim());
        }
        // the inputs as a JSON object for the web login page
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (Map.Entry<AccountDetail.LoginType.LoginItem, EditText> entry : inputViews.entrySet()) {
            EditText editText = entry.getValue();
            if (TextUtils.isEmpty(editText.getText().toString())) {
                showToast(editText.getHint().toString());
                return;
            }
            String value = entry.getValue().getText().toString().trim();
            // Gson turns each value into a quoted, escaped JSON string, so quotes or backslashes
            // typed by the user cannot break the object.
            sb.append("\"").append(entry.getKey().getJsonKey()).append("\":").append(HttpClient.GSON.toJson(value)).append(",");
        }
        // Drops the trailing comma: inputs x and y under keys a and b give {"a":"x","b":"y"}; with
        // no inputs the result is {}.
        if (inputViews.size() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("}");
        // wait for the web page to hand back its first result
        synchronized (holder) {
            // posted while this thread holds the holder, so the answer cannot notify before the wait
            handler.post(new WebDataSubmitRunnable(this, sb));
            try {
                holder.wait();
            } catch (InterruptedException e) {
                handler.post(new FirstWaitInterruptedRunnable(this));
                return;
            }
        }

        // A holder cancelled by an "error" notify, by a newer submit, by the dialog's cancel or by
        // destroy ends the login here.
        if (holder.isCancelled()) {
            handler.post(new FirstResultFailedRunnable(this));
            return;
        }
        String entrycode = holder.getResult();
        handler.post(new FirstResultReadyRunnable(this));

        // No new call to the page is made; the thread wakes on the page's next "result" notify.
        synchronized (holder) {
            try {
                holder.wait();
            } catch (InterruptedException e) {
                handler.post(new SecondWaitInterruptedRunnable(this));
                return;
            }
        }
        if (holder.isCancelled()) {
            handler.post(new SecondResultFailedRunnable(this));
            return;
        }
        String userData = holder.getResult();
        // The second result goes out encoded by CryptoUtils, with cuserdataflag 1, beside the
        // clogintype, city and input fields built above.
        params.add("cuserdataflag", "1");
        params.add("cuserdata", CryptoUtils.encode(userData));
        HttpClient.post(this, url, params, new WebLoginCallback(this));
    }

    /**
     * The chosen tab gets setParams(false, null) and the help colour; every other tab gets
     * setParams(true, null) and the primary text colour.
     */
    private void selectTab(BorderTextVeiw view) {
        for (BorderTextVeiw active : tabViews) {
            if (active != view) {
                active.setParams(true, null);
                active.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_primary));
            } else {
                active.setParams(false, null);
                active.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_help_color));
            }
        }
    }

    /**
     * True when any item's name equals the localised captcha label, the same test that buildInputs
     * and CaptchaRefreshRunnable use; an empty item list gives false.
     */
    private boolean hasCaptchaField(AccountDetail.LoginType loginType) {
        boolean result = false;
        List<AccountDetail.LoginType.LoginItem> li = loginType.getItems();

        for (int i = 0; i < li.size(); ++i) {
            if (li.get(i).getName().equals(getString(R.string.gjj_account_yzm))) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Rebuilds the inputs for one login type and refills inputViews, so text typed under another
     * tab is lost. An item whose name equals the captcha label gets the layout with a captcha, and
     * loadWebCaptcha then runs with show set by whether such an item exists. The first item's
     * input takes the focus and the soft keyboard.
     */
    private void buildInputs(AccountDetail.LoginType loginType) {
        inputsLayout.removeAllViewsInLayout();
        List<AccountDetail.LoginType.LoginItem> loginItems = loginType.getItems();
        if (inputViews != null) {
            inputViews.clear();
        } else {
            inputViews = new HashMap<>();
        }

        AccountDetail.LoginType.LoginItem autoFocusKey = null;
        boolean hasCaptchaField = false;
        for (int i = 0; i < loginItems.size(); i++) {
            View line = new View(this);
            // A 1 px wide, 10 dp high spacer goes before every item.
            line.setLayoutParams(new ViewGroup.LayoutParams(1, DimenUtil.dip2px(this, 10.0F)));
            line.setBackgroundColor(ContextCompat.getColor(this, R.color.gjj_login_border));
            inputsLayout.addView(line);

            AccountDetail.LoginType.LoginItem item = loginItems.get(i);
            View itemView;
            if (item.getName().equals(getString(R.string.gjj_account_yzm))) {
                hasCaptchaField = true;
                itemView = LayoutInflater.from(this).inflate(R.layout.login_input_itemwithyzm, null);
                captchaView = (SimpleDraweeView) itemView.findViewById(R.id.input_yzm);
                captchaRefresh = (ImageView) itemView.findViewById(R.id.input_yzm_2);
                String loginHintUrl = accountInfo.getDetail().getWebLoginUrl();
                // No web login URL means image mode: the captcha comes straight from the captcha
                // API for this city, with the appId and accessToken kept in storage.
                if (TextUtils.isEmpty(loginHintUrl)) {
                    captchaView.setVisibility(View.VISIBLE);
                    captchaRefresh.setVisibility(View.GONE);
                    StringBuilder currentImgUrl = new StringBuilder();

                    String saveAppId = DimenUtil.getString(getApplicationContext(), "appId");
                    String accessToken = DimenUtil.getString(getApplicationContext(), "accessToken");
                    // A plus sign in a query string reads as a space, so each + in the token is
                    // sent as %2b: a+b becomes a%2bb.
                    currentImgUrl.append(ApiUrls.URL_CAPTCHA).append(cityCode).append("&appId=").append(saveAppId).append("&accessToken=").append(accessToken.replaceAll("\\+", "%2b"));
                    captchaView.setOnClickListener(new CaptchaImageClickListener(this, currentImgUrl));
                    if (LormevioFund.DEBUG) {
                        Log.i("GjjAddAccountActivity", "img url:" + ApiUrls.URL_CAPTCHA + cityCode);
                    }
                    captchaUrl = currentImgUrl.toString();
                    // The random rn value makes each request's URL differ, so the image loader
                    // fetches a new picture rather than reusing a cached one.
                    captchaView.setImageURI(Uri.parse(currentImgUrl.toString() + "&rn=" + Math.random()));
                } else {
                    // Web mode: the refresh icon stands in for the picture, and updateCaptchaView
                    // fills it from the page.
                    captchaView.setVisibility(View.GONE);
                    captchaRefresh.setVisibility(View.VISIBLE);
                }
            } else {
                itemView = LayoutInflater.from(this).inflate(R.layout.login_input_item, null);
            }

            TextView textView = (TextView) itemView.findViewById(R.id.input_name);
            EditText editText = (EditText) itemView.findViewById(R.id.input_edittxt);
            inputViews.put(item, editText);
            textView.setText(item.getName());
            editText.setHint(item.getHint());
            editText.addTextChangedListener(inputWatcher);
            inputsLayout.addView(itemView);
            autoFocusKey = i == 0 ? item : autoFocusKey;
            // A divider indented 60 dp goes between items but not after the last one.
            if (i < loginItems.size() - 1) {
                View v = new View(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                v.setBackgroundResource(R.color.gjj_divider);
                params.setMargins(DimenUtil.dip2px(this, 60.0F), 0, 0, 0);
                v.setPadding(DimenUtil.dip2px(this, 60.0F), 0, 0, 0);
                v.setLayoutParams(params);
                inputsLayout.addView(v);
            }
        }

        // Runs even with no captcha item, with show false, so the page is loaded before a web
        // submit.
        loadWebCaptcha(hasCaptchaField);

        // With no items, autoFocusKey stays null and the map returns null, so focus is skipped.
        if (inputViews.get(autoFocusKey) != null) {
            DimenUtil.showSoftInput(this, inputViews.get(autoFocusKey));
            inputViews.get(autoFocusKey).requestFocus();
        }

    }

    /**
     * Submit becomes clickable and green only when every input has text; an empty map counts as
     * filled.
     */
    final void updateSubmitState() {
        boolean filled = true;
        for (Map.Entry<AccountDetail.LoginType.LoginItem, EditText> entry : inputViews.entrySet()) {
            EditText editText = entry.getValue();
            if (TextUtils.isEmpty(editText.getText().toString())) {
                filled = false;
                break;
            }
        }
        if (filled) {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            submitButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
        } else {
            submitButton.setClickable(false);
            submitButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_submit_disabled_color));
            submitButton.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, GjjAddAccountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Same as createIntent, plus the city code that handleIntent reads.
     */
    public static Intent createIntentWithCity(Context context, String cityCode) {
        Intent intent = new Intent(context, GjjAddAccountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PARAM_DEFAULT_CITYCODE", cityCode);
        return intent;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lhint:
                if (accountInfo != null && accountInfo.getDetail() != null) {
                    // Opens the hint page with the hint as its title; with no configuration loaded
                    // yet, shows the friendly error toast instead.
                    WebActivity.start(this, accountInfo.getDetail().getHint(), accountInfo.getDetail().getHintUrl());
                } else {
                    showToast(getString(R.string.gjj_friendly_error_toast));
                }
                break;
            case R.id.gjj_account_loc:
                // Request code 0 is the city picker; onActivityResult reads its choice.
                startActivityForResult(GjjCitiesActivity.createIntent(this), 0);
                break;
            case R.id.gjj_login_tophint_txt:
                if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getDetail().getHintUrl())) {
                    WebActivity.start(this, "", accountInfo.getDetail().getHintUrl());
                }
                break;
            case R.id.gjj_login_right:
                // Hides the hint bar, and updateHintVisibility then fades in the small hint icon
                // in its place.
                if (tophintLayout.getVisibility() != View.GONE) {
                    tophintLayout.setVisibility(View.GONE);
                    updateHintVisibility();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(tophintLayout, "alpha", 1.0F, 0.0F);
                    animator.setDuration(500L);
                    animator.addListener(new TopHintHideListener(this, animator));
                    animator.start();
                }
                break;
            case R.id.login_submit:
                if (checkNetwork() && accountInfo != null) {
                    if (!TextUtils.isEmpty(accountInfo.getDetail().getWebLoginUrl())) {
                        // A previous web login that is still waiting is cancelled before the new
                        // holder replaces it.
                        if (netTask != null) {
                            netTask.cancel();
                            netTask = null;
                        }
                        netTask = new PendingResult<>();
                        // The web flow blocks on netTask, so it runs on a new thread rather than
                        // the main one.
                        new Thread(new WebLoginRunnable(this)).start();
                    } else {
                        // Without a web login URL, the inputs go straight to the login API.
                        submitLogin();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the city picker's result with data is handled; choosing the current city again
        // changes nothing.
        if (requestCode == 0 && data != null) {
            CityEntity entity = (CityEntity) data.getSerializableExtra("entity");
            if (entity != null) {
                if (LormevioFund.DEBUG) {
                    Log.i("GjjAddAccountActivity", entity.toString());
                }

                if (!cityCode.equals(entity.getCode())) {
                    cityCode = entity.getCode();
                    // Clearing accountInfo first makes refreshForm empty the old city's form while
                    // the new configuration loads.
                    accountInfo = null;
                    cityText.setText(entity.getName());
                    refreshForm();
                    loadCityInfo();
                }
            }
        }

    }

    /**
     * Direct login: posts clogintype, city and every input, trimmed, to the login URL while the
     * progress dialog shows. An empty input shows its hint and stops before any dialog or request.
     */
    final void submitLogin() {
        String url = ApiUrls.URL_LOGIN;
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("clogintype", selectedLoginType.getType());
        params.add("city", cityCode);

        for (Map.Entry<AccountDetail.LoginType.LoginItem, EditText> entry : inputViews.entrySet()) {
            EditText editText = entry.getValue();
            if (TextUtils.isEmpty(editText.getText().toString())) {
                showToast(editText.getHint().toString());
                return;
            }
            params.add(entry.getKey().getParamKey(), entry.getValue().getText().toString().trim());
        }
        loadState = LoadState.ING;
        showProgressDialog();
        HttpClient.post(this, url, params, new LoginCallback(this));
    }

    /**
     * Asks for the login configuration of cityCode under a loading dialog; without network,
     * nothing is sent.
     */
    private void loadCityInfo() {
        if (checkNetwork()) {
            showLoadingDialog();
            String addressUrl = ApiUrls.URL_CITY_LOGIN_CONFIG;
            FormEncodingBuilder params = new FormEncodingBuilder();
            params.add("addressCode", cityCode);
            HttpClient.post(this, addressUrl, params, new CityInfoCallback(this));
        }
    }

    /**
     * A null result, which comes from a null body, is ignored. Any other result is stored, but
     * only status 1 redraws the form; other statuses show the backend's message or the friendly
     * error.
     */
    private void handleAccountResult(AccountInfo info) {
        if (info != null) {
            this.accountInfo = info;
            if (info.getStatus() == 1) {
                refreshForm();
            } else {
                if (TextUtils.isEmpty(info.getMessage())) {
                    showToast(getString(R.string.gjj_friendly_error_toast));
                } else {
                    showToast(info.getMessage());
                }
            }
        }
    }

    /**
     * The small hint icon mirrors the hint bar: it fades out in 50 ms while the bar is visible,
     * and fades in over 500 ms when the bar is hidden and a hint text exists.
     */
    private void updateHintVisibility() {
        if (tophintLayout != null && tophintLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(hintIcon, "alpha", 1.0F, 0.0F);
            anim.setDuration(50L);
            anim.start();
        } else {
            if (accountInfo != null && accountInfo.getDetail() != null && !TextUtils.isEmpty(accountInfo.getDetail().getHint())) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(hintIcon, "alpha", 0.0F, 1.0F);
                anim.setDuration(500L);
                anim.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued ticks, captcha clears and runnables from the login thread, so none of them
        // runs on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (captchaWebView != null) {
            captchaWebView.destroy();
        }
        // A web login still in progress has its holder cancelled.
        if (netTask != null) {
            netTask.cancel();
            netTask = null;
        }
        // Puts back the 30 000 ms timeouts that onCreate replaced.
        LormevioFund.getHttpClient().setConnectTimeout(30000L, TimeUnit.MILLISECONDS);
        LormevioFund.getHttpClient().setReadTimeout(30000L, TimeUnit.MILLISECONDS);
    }


    /**
     * Shows the login progress dialog and starts its two loops: a one-second tick that writes the
     * percentage, and an 800 ms pulse whose end calls onProgressFinished. The dialog and its views
     * are built once; each show resets the counters and sets ING.
     */
    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.gjjProgressDialog);
            progressDialog.setCancelable(true);
            progressDialog.setContentView(R.layout.progress_login_dialog);
            sparkView = (SparkView) progressDialog.findViewById(R.id.spark);
            progressParent = (RelativeLayout) progressDialog.findViewById(R.id.parent);
            progressText = (TextView) progressDialog.findViewById(R.id.progress);
        }

        progressDialog.show();
        progressElapsed = 0;
        progressDelay = 1000;
        loadState = LoadState.ING;
        scheduleProgressTick();
        // Cancelling the dialog, which setCancelable allows, marks the login as failed.
        progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        ObjectAnimator animator = ObjectAnimator.ofFloat(progressText, "scaleY", 1.0F, 0.6F, 1.0F);
        animator.setDuration(800L);
        animator.start();
        // The spark view stays hidden until LoginCallback sees a success.
        sparkView.setVisibility(View.GONE);
        progressText.setText("");
        animator.addListener(new ProgressAnimatorListener(this));
    }

    /**
     * Each tick schedules the next one only while the dialog shows, so dismissing the dialog ends
     * the chain.
     */
    final void scheduleProgressTick() {
        handler.postDelayed(new ProgressTickRunnable(this), 1000L);
    }

    /**
     * Decides at each pulse end. DONE speeds the bar toward the limit and, once past it, finishes
     * the screen; ING waits for the limit; ERROR closes the dialog at once.
     */
    protected void onProgressFinished() {
        switch (loadState) {
            case DONE:
                if (progressElapsed < 3 * 30 * 1000) {
                    // From a delay of 1000, successive pulses give 8000 and then 64000 per tick,
                    // so progressElapsed passes 90 000 within a few seconds and the next pulse end
                    // takes the finishing branch.
                    progressDelay *= 8;
                } else if (pendingFinish) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    startActivity(GjjQueryActivity.createIntent(this));
                    progressElapsed = 0;
                    progressDelay = 1000;
                    pendingFinish = false;
                    if (sparkView != null) {
                        sparkView.stop();
                    }

                    showToast(getString(R.string.gjj_bind_account_success));
                    finish();
                }
                break;
            case ING:
                // Still loading after 90 000 ms falls through to the default branch and closes the
                // dialog, as ERROR does.
                if (progressElapsed < 3 * 30 * 1000) {
                    break;
                }
            default:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                progressElapsed = 0;
                progressDelay = 1000;
                if (sparkView != null) {
                    sparkView.stop();
                }
        }
    }

    static class CityInfoCallback implements HttpCallback {
        private final GjjAddAccountActivity activity;

        CityInfoCallback(GjjAddAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JsonObject body) {
            activity.hideLoadingDialog();
            // A null body passes null on, and handleAccountResult ignores it.
            activity.handleAccountResult(body == null ? null : HttpClient.GSON.fromJson(body, AccountInfo.class));
        }
    }

    /** Status 1 binds the account and tells the home screen; otherwise the backend's message. */
    static class LoginCallback implements HttpCallback {
        private final GjjAddAccountActivity activity;

        LoginCallback(GjjAddAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JsonObject body) {
            // DONE with pendingFinish hands the finish to onProgressFinished, which waits until
            // the bar has passed the limit; the local broadcast reaches receivers in this app
            // only.
            if (HttpClient.status(body) == 1) {
                activity.loadState = LoadState.DONE;
                activity.pendingFinish = true;
                activity.sparkView.setVisibility(View.VISIBLE);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_GJJ_LOGIN_SUCCESS"));
            } else {
                // ERROR makes the next pulse end close the dialog, and a shown captcha is renewed
                // for the next try.
                activity.loadState = LoadState.ERROR;
                String message = HttpClient.message(body);
                activity.showToast(TextUtils.isEmpty(message) ? activity.getString(R.string.gjj_friendly_error_toast) : message);
                if (activity.captchaView != null) {
                    activity.refreshCaptcha();
                }
            }
        }
    }

    /**
     * The web login's response is handled exactly as the direct one.
     */
    static class WebLoginCallback extends LoginCallback {

        WebLoginCallback(GjjAddAccountActivity activity) {
            super(activity);
        }
    }

    /** Every second while the dialog shows: the elapsed share of the 90 000 ms limit. */
    static class ProgressTickRunnable implements Runnable {
        private final GjjAddAccountActivity activity;

        ProgressTickRunnable(GjjAddAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressElapsed += activity.progressDelay;
                // At 45 000 ms elapsed this gives 45 000 * 100 / 90 000 = 50%. While ING it stops
                // at 99%, so only DONE or ERROR can show 100%.
                int percent = Math.min(activity.progressElapsed * 100 / (3 * 30 * 1000), activity.loadState == LoadState.ING ? 99 : 100);
                activity.progressText.setText(percent + "%");
                activity.scheduleProgressTick();
            }
        }
    }

    /** Each end of the pulse lets onProgressFinished decide; while the dialog shows it pulses on. */
    static class ProgressAnimatorListener extends AnimatorListenerAdapter {
        private final GjjAddAccountActivity activity;

        ProgressAnimatorListener(GjjAddAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            activity.onProgressFinished();
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                // Restarting the same animator keeps this listener, so the pulse repeats every 800
                // ms until the dialog closes.
                animation.start();
            }
        }
    }

    /**
     * Runs when the user cancels the dialog: the web holder is cancelled, the state becomes ERROR
     * and the counters reset.
     */
    static class ProgressCancelListener implements DialogInterface.OnCancelListener {
        private final GjjAddAccountActivity activity;

        ProgressCancelListener(GjjAddAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (activity.netTask != null) {
                activity.netTask.cancel();
            }
            activity.loadState = LoadState.ERROR;
            activity.progressElapsed = 0;
            activity.progressDelay = 1000;
        }
    }

    /**
     * Tapping the image refetches it under a new random rn value; the captcha input is left as it
     * is.
     */
    static class CaptchaImageClickListener implements View.OnClickListener {
        private final GjjAddAccountActivity activity;
        private final StringBuilder captchaUrl;

        CaptchaImageClickListener(GjjAddAccountActivity activity, StringBuilder captchaUrl) {
            this.activity = activity;
            this.captchaUrl = captchaUrl;
        }

        @Override
        public void onClick(View v) {
            activity.captchaView.setImageURI(Uri.parse(captchaUrl + "&rn=" + Math.random()));
        }
    }

    /** Empties the captcha input. */
    static class CaptchaRefreshRunnable implements Runnable {
        private final GjjAddAccountActivity activity;

        CaptchaRefreshRunnable(GjjAddAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Matched by the captcha label, as in buildInputs.
            for (Map.Entry<AccountDetail.LoginType.LoginItem, EditText> entry : activity.inputViews.entrySet()) {
                if (entry.getKey().getName().equals(activity.getString(R.string.gjj_account_yzm))) {
                    entry.getValue().setText("");
                }
            }
        }
    }

    /**
     * Tapping the refresh icon reloads the page with the captcha shown.
     */
    static class WebCaptchaClickListener implements View.OnClickListener {
        private final GjjAddAccountActivity activity;

        WebCaptchaClickListener(GjjAddAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.loadWebCaptcha(true);
        }
    }

    /** The page has loaded; with show, its captcha is asked for. */
    static class WebCaptchaCompletedListener implements InvokeWebView.OnInvokeWebViewCompletedListener {
        private final GjjAddAccountActivity activity;
        private final boolean show;

        WebCaptchaCompletedListener(GjjAddAccountActivity activity, boolean show) {
            this.activity = activity;
            this.show = show;
        }

        @Override
        public void onCompleted(String url) {
            activity.webLoaded = true;
            if (show) {
                activity.captchaWebView.invokeScript("getCaptcha", "");
            }
        }
    }

    /**
     * What the page hands back: "captcha" (a PNG in Base64, empty when it failed), "result"
     * (the next result of a submit, for the waiting thread) or "error" (the submit failed).
     */
    static class WebCaptchaScriptListener implements InvokeWebView.OnInvokeWebViewScriptNotifyListener {
        private final GjjAddAccountActivity activity;

        WebCaptchaScriptListener(GjjAddAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScriptNotify(String type, String value) {
            PendingResult<String> task = activity.netTask;
            if ("captcha".equals(type)) {
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(value)) {
                    // A value that does not decode to an image gives a null bitmap and the ERROR
                    // icon.
                    byte[] png = Base64.decode(value, Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
                }
                activity.updateCaptchaView(bitmap != null ? LoadState.DONE : LoadState.ERROR, bitmap);
            } else if (task != null && "result".equals(type)) {
                // The result is stored before notify so the woken worker can read it; notify has
                // to be called while holding the holder's monitor.
                task.setResult(value);
                synchronized (task) {
                    task.notify();
                }
            } else if (task != null && "error".equals(type)) {
                // Cancelling marks the holder, so the worker's isCancelled check ends the login.
                task.cancel();
            }
        }
    }

    /** Hands the inputs' JSON to the page. */
    static class WebDataSubmitRunnable implements Runnable {
        private final GjjAddAccountActivity activity;
        private final StringBuilder json;

        WebDataSubmitRunnable(GjjAddAccountActivity activity, StringBuilder json) {
            this.activity = activity;
            this.json = json;
        }

        @Override
        public void run() {
            // Posted from the worker so that the page is called from the main thread.
            activity.captchaWebView.invokeScript("submit", json.toString());
        }
    }

    /**
     * Reads netTask when the thread starts and passes it to loginRequest, which blocks on it.
     */
    static class WebLoginRunnable implements Runnable {
        private final GjjAddAccountActivity activity;

        WebLoginRunnable(GjjAddAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.loginRequest(activity.netTask);
        }
    }

    /**
     * The page's first result has come back, so the progress dialog opens on the main thread.
     */
    static class FirstResultReadyRunnable implements Runnable {
        private final GjjAddAccountActivity activity;

        FirstResultReadyRunnable(GjjAddAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.showProgressDialog();
        }
    }

    /** The web login stopped: the friendly error toast, and the dialog closes. */
    static class FirstResultFailedRunnable implements Runnable {
        private final GjjAddAccountActivity activity;

        FirstResultFailedRunnable(GjjAddAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.showToast(activity.getString(R.string.gjj_friendly_error_toast));
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        }
    }

    /**
     * Same toast and dismissal as its parent; the name marks an interrupt during the first wait.
     */
    static class FirstWaitInterruptedRunnable extends FirstResultFailedRunnable {

        FirstWaitInterruptedRunnable(GjjAddAccountActivity activity) {
            super(activity);
        }
    }

    /**
     * Same toast and dismissal; the name marks an interrupt during the second wait.
     */
    static class SecondWaitInterruptedRunnable extends FirstResultFailedRunnable {

        SecondWaitInterruptedRunnable(GjjAddAccountActivity activity) {
            super(activity);
        }
    }

    /**
     * Same toast and dismissal; the name marks a cancelled holder after the second wait.
     */
    static class SecondResultFailedRunnable extends FirstResultFailedRunnable {

        SecondResultFailedRunnable(GjjAddAccountActivity activity) {
            super(activity);
        }
    }

    /**
     * Opens the hint URL of the configuration that was current when the form was drawn, titled
     * with its hint.
     */
    static class TopHintClickListener implements View.OnClickListener {
        private final GjjAddAccountActivity activity;
        private final AccountDetail detail;

        TopHintClickListener(GjjAddAccountActivity activity, AccountDetail detail) {
            this.activity = activity;
            this.detail = detail;
        }

        @Override
        public void onClick(View v) {
            WebActivity.start(activity, detail.getHint(), detail.getHintUrl());
        }
    }

    /** A list of the help titles; a pick opens its page. */
    static class HelpListClickListener implements View.OnClickListener {
        private final GjjAddAccountActivity activity;
        private final List<AccountDetail.HelpItem> helpItems;

        HelpListClickListener(GjjAddAccountActivity activity, List<AccountDetail.HelpItem> helpItems) {
            this.activity = activity;
            this.helpItems = helpItems;
        }

        @Override
        public void onClick(View v) {
            String[] titles = new String[helpItems.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = helpItems.get(i).getTitle();
            }
            // The picked index maps straight back to the same help item, since titles were built
            // in list order.
            new AlertDialog.Builder(activity).setItems(titles, (dialog, which) -> WebActivity.start(activity,
                    titles[which], helpItems.get(which).getUrl())).show();
        }
    }

    /**
     * With a single help item, a tap opens its page directly.
     */
    static class HelpItemClickListener implements View.OnClickListener {
        private final GjjAddAccountActivity activity;
        private final List<AccountDetail.HelpItem> helpItems;

        HelpItemClickListener(GjjAddAccountActivity activity, List<AccountDetail.HelpItem> helpItems) {
            this.activity = activity;
            this.helpItems = helpItems;
        }

        @Override
        public void onClick(View v) {
            WebActivity.start(activity, helpItems.get(0).getTitle(), helpItems.get(0).getUrl());
        }
    }

    /**
     * Switching tabs restyles them, makes this the submitted login type and rebuilds the inputs,
     * which also reloads the web page.
     */
    static class LoginTabClickListener implements View.OnClickListener {
        private final GjjAddAccountActivity activity;
        private final BorderTextVeiw tab;
        private final AccountDetail.LoginType loginType;

        LoginTabClickListener(GjjAddAccountActivity activity, BorderTextVeiw tab, AccountDetail.LoginType loginType) {
            this.activity = activity;
            this.tab = tab;
            this.loginType = loginType;
        }

        @Override
        public void onClick(View v) {
            activity.selectTab(tab);
            activity.selectedLoginType = loginType;
            activity.buildInputs(loginType);
        }
    }

    /** At the end of the fade, drops itself from the animator. */
    static class TopHintHideListener extends AnimatorListenerAdapter {
        private final GjjAddAccountActivity activity;
        private final ObjectAnimator animator;

        TopHintHideListener(GjjAddAccountActivity activity, ObjectAnimator animator) {
            this.activity = activity;
            this.animator = animator;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animator.removeListener(this);
        }
    }
}
