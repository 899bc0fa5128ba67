/*
 * Drives the fund home screen. A cached balance is drawn at once, then a pull-to-refresh starts
 * two loads: the account's fund data and a 15-item news list. Each load runs on its own worker
 * thread. The thread posts an HTTP form and blocks on a PendingResult until the response callback
 * stores a status in it and notifies it, and follow-up work is then posted to the UI thread
 * through a Handler. The fields fundRequest and newsRequest hold the current request of each kind.
 * A load that finishes while the other kind is absent or cancelled stops the refresh spinner.
 * Local broadcasts, the city picker result and the app config answer trigger redraws, reloads or
 * an upgrade dialog.
 */
package com.lormevio.funds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.data.GjjUserInfo;
import com.lormevio.data.NewsItem;
import com.lormevio.data.UpgradeInfo;
import com.lormevio.data.city.CityEntity;
import com.lormevio.event.AccountChangeEvent;
import com.lormevio.nets.ConfigApi;
import com.lormevio.nets.HttpCallback;
import com.lormevio.nets.HttpClient;
import com.lormevio.nets.PendingResult;
import com.lormevio.ui.LoadingProgress;
import com.lormevio.ui.NestedLinearManager;
import com.lormevio.ui.PullZoomRefreshLayout;
import com.lormevio.utils.ApiUrls;
import com.lormevio.utils.DimenUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FundMainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * DEBUG follows LormevioFund.DEBUG and only gates log output here.
	 */
	static final boolean DEBUG = LormevioFund.DEBUG & true;

	/**
	 * Latest request of each kind. loadData replaces them. finishRequest, which runs on worker
	 * threads, and loadData read the opposite field to decide whether the spinner may stop or the
	 * layout be reset.
	 */
	private PendingResult<Integer> fundRequest, newsRequest;
	PullZoomRefreshLayout refreshLayout;
	private TextView titleView;
	SimpleDraweeView headPhoto;
	private LinearLayout newsListLayout;
	private ImageView eyeIcon;
	TextView balanceView;

	/**
	 * Created while the activity object is constructed on the main thread, so it uses the main
	 * looper and every Runnable posted to it from a worker runs on the UI thread.
	 */
	private WeakContextHandler handler = new WeakContextHandler(this);

	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Registered in onCreate for four local actions and unregistered in onDestroy.
	 */
	private BroadcastReceiver accountReceiver = new AccountReceiver(this);
	/**
	 * Server timestamp from the last successful fund answer, cached alongside the balance and
	 * icon.
	 */
	String updateTime;
	GjjUserInfo userInfo;
	/**
	 * Built once by showUpdateDialog and then reused, so its buttons and cancelability follow the
	 * first UpgradeInfo it was built from; later calls only replace title and message.
	 */
	AlertDialog updateDialog;
	CollapsingToolbarLayout collapsingToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_main);
		initViews();

		// Views must exist first, since restoreUserData draws the cached balance into balanceView.
		restoreUserData();
		// Refreshes reach RefreshListener, which launches both the fund and the news load.
		refreshLayout.autoRefresh();

		fetchConfig();
		// AccountReceiver decides per action: logout clears cached user data, the other three
		// actions redraw the avatar and refresh.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("MSG_LOGIN_SUCCESS");
		filter.addAction("HOME_REFRESH_BCAST");
		filter.addAction("MSG_LOGOUT_SUCCESS");
		filter.addAction("ACTION_GJJ_LOGIN_SUCCESS");
		localBroadcastManager.registerReceiver(accountReceiver, filter);
	}

	/**
	 * Type 3 loads news and any other type loads fund data; 0 comes from refresh and retry, 2 from
	 * tapping the balance without user data. A news call always cancels the previous news request.
	 * A fund refresh cancels the previous fund request, while a non-refresh fund call is refused
	 * with a toast as long as the current one is neither null nor cancelled. The layout state is
	 * reset only when the opposite load is absent or cancelled.
	 */
	private void loadData(int type, boolean isRefresh) {
		if (type == 3) {// 新闻数据
			if (newsRequest != null) {
				newsRequest.cancel();
				newsRequest = null;
			}
			if (isRefresh && (fundRequest == null || fundRequest.isCancelled())
					&& refreshLayout != null) {
				refreshLayout.resetState(null);
			}
			if (!refreshLayout.isRefreshing())
				refreshLayout.setRefreshing(true);
			newsRequest = new PendingResult<Integer>();
			// The worker keeps this local copy, because the field may be replaced by a later call
			// while this thread still waits on its own request.
			PendingResult<Integer> mNewsRequest = newsRequest;
			new Thread(
					new NewsRequestTask(this, type, mNewsRequest)).start();
		} else {
			if (isRefresh) {
				if (fundRequest != null) {
					fundRequest.cancel();
					fundRequest = null;
				}
				if (newsRequest == null || newsRequest.isCancelled()) {
					if (refreshLayout != null)
						refreshLayout.resetState(null);
				}
			} else {// 是否重新发送异步请求由调用方决定
				if (fundRequest != null && !fundRequest.isCancelled()) { // 是否已有正在等待结果
					showToast(getString(R.string.gjj_data_loading));
					return;
				}
			}
			if (!refreshLayout.isRefreshing())
				refreshLayout.setRefreshing(true);
			fundRequest = new PendingResult<Integer>();
			PendingResult<Integer> mFundRequest = fundRequest;
			new Thread(
					new FundRequestTask(this, type, mFundRequest))
					.start();
		}
	}

	/**
	 * Runs on the worker thread and blocks until the HTTP callback notifies the request. For fund
	 * loads the status picks the follow-up: type 0 just finishes, type 2 finishes and posts a news
	 * reload, and any other type posts an error toast on success. For news every outcome simply
	 * finishes.
	 */
	private void waitForResult(int type, PendingResult<Integer> request) {
		if (request == null)
			return;

		if (type != 3) {
			synchronized (request) {
				requestFundData(request);
				try {
					// The post is issued while this thread holds the request, so the callback's
					// notify on this same request object comes only once the wait has started. A
					// cancelled request is finished without any success handling.
					request.wait();
				} catch (InterruptedException e) {
					finishRequest(request, type);
					return;
				}
			}
			if (request.isCancelled()) {
				finishRequest(request, type);
			} else if (request.getResult().intValue() == 1) { // 成功
				if (type == 0) {
					finishRequest(request, type);
				} else if (type == 2) {
					finishRequest(request, type);
					handler.post(new NewsSuccessRunnable(
							FundMainActivity.this));
				} else {
					// complete is called directly instead of through finishRequest, so this path
					// posts no spinner stop.
					request.complete();
					handler.post(new FundErrorRunnable(
							FundMainActivity.this));
				}
			} else { // 失败
				// For example, a type 1 answer with status 0 is retried as a type 0 load, whose
				// own failure then just finishes. Status -1, or any failing type other than 1,
				// ends the load here.
				if (type == 1 && request.getResult().intValue() != -1) {
					request.complete();
					handler.post(new FundRetryRunnable(
							FundMainActivity.this));
				} else {
					finishRequest(request, type);
				}
			}
		} else {
			// Same handshake as the fund branch, with NewsResponseCallback waking the thread.
			synchronized (request) {
				loadNewsData(request);
				try {
					request.wait();
				} catch (InterruptedException e) {
					finishRequest(request, type);
					return;
				}
			}
			if (request.isCancelled()) {
				finishRequest(request, type);
			} else if (request.getResult() == 1) { // 成功
				finishRequest(request, type);
			} else { // 失败
				finishRequest(request, type);
			}
		}
	}

	/**
	 * Marks the request complete, then stops the spinner only if the opposite kind is not live: a
	 * finished fund load checks newsRequest, and a finished news load checks fundRequest. For
	 * example, a type 0 load ending while newsRequest is null posts the stop.
	 */
	private void finishRequest(PendingResult<Integer> request, int type) {
		request.complete();
		if (type != 3) {
			if (newsRequest == null || newsRequest.isCancelled()) {
				handler.post(new NewsLoadFailRunnable(
						FundMainActivity.this));
			}
		} else {
			if (fundRequest == null || fundRequest.isCancelled()) {
				handler.post(new FundLoadFailRunnable(
						FundMainActivity.this));
			}
		}
	}

	/**
	 * Posts the fund query with flush set to 0; FundResponseCallback fills the user data and wakes
	 * the waiting worker.
	 */
	private void requestFundData(PendingResult<Integer> request) {
		String url = ApiUrls.FUND_DATA;
		FormEncodingBuilder params = new FormEncodingBuilder();
		params.add("flush", "0");
		HttpClient.post(this, url, params,
				new FundResponseCallback(this, request));
	}


	/**
	 * Nothing is written while userInfo is null. FundResponseCallback calls this before
	 * updateBalanceView, so the cached balance is the server's text, without the 元 suffix the
	 * redraw may add.
	 */
	final void saveUserData() {
		if (userInfo != null) {
			DimenUtil.putString(FundMainActivity.this, "GJJ_USER_DATA_ICON_LOCAL_KEY", userInfo.getIcon());
			DimenUtil.putString(FundMainActivity.this, "GJJ_USER_DATA_BALANCE_LOCAL_KEY", userInfo.getBalance());
			DimenUtil.putString(FundMainActivity.this, "GJJ_USER_UPDATETIME_LOCAL_KEY", updateTime);
		}
	}

	/**
	 * userInfo is rebuilt only for a logged-in user with a non-empty cached balance; otherwise
	 * userInfo and the view are left as they were.
	 */
	private void restoreUserData() {
		if (DimenUtil.isLoggedIn(FundMainActivity.this)) {
			String balance = DimenUtil.getString(FundMainActivity.this, "GJJ_USER_DATA_BALANCE_LOCAL_KEY");
			if (!TextUtils.isEmpty(balance)) {
				userInfo = new GjjUserInfo();
				userInfo.setBalance(DimenUtil.getString(FundMainActivity.this,
						"GJJ_USER_DATA_BALANCE_LOCAL_KEY"));
				userInfo.setIcon(DimenUtil.getString(FundMainActivity.this,
						"GJJ_USER_DATA_ICON_LOCAL_KEY"));
				updateTime = DimenUtil.getString(FundMainActivity.this,
						"GJJ_USER_UPDATETIME_LOCAL_KEY");
				updateBalanceView();
			}
		}
	}

	/**
	 * The cached values are blanked rather than removed; restoreUserData treats an empty balance
	 * as no cache. The redraw shows the query prompt because userInfo is now null.
	 */
	final void clearUserData() {
		userInfo = null;
		DimenUtil.putString(FundMainActivity.this, "GJJ_USER_DATA_ICON_LOCAL_KEY", "");
		DimenUtil.putString(FundMainActivity.this, "GJJ_USER_DATA_BALANCE_LOCAL_KEY", "");
		DimenUtil.putString(FundMainActivity.this, "GJJ_USER_UPDATETIME_LOCAL_KEY", "");
		updateBalanceView();
	}

	/**
	 * Requests page 1 of article type 0 at 15 items per page; the worker waits until
	 * NewsResponseCallback notifies.
	 */
	private void loadNewsData(PendingResult<Integer> request) {
		if (DEBUG)
			Log.i("FundMainActivity", "loadNewsData");
		FormEncodingBuilder params = new FormEncodingBuilder();
		params.add("articleType", "0");
		params.add("pn", "1");
		params.add("ps", String.valueOf(15));
		HttpClient.post(this, ApiUrls.NEWS_LIST,
				params, new NewsResponseCallback(this, request));
	}

	/**
	 * Replaces the rows with one row per item plus a trailing footer. A null list leaves the
	 * current rows untouched, while an empty list leaves only the footer.
	 */
	private void populateNewsList(ArrayList<NewsItem> news) {
		if (news == null)
			return;
		newsListLayout.removeAllViews();
		View view = null;
		for (NewsItem item : news) {
			view = LayoutInflater.from(this).inflate(
					R.layout.list_policy_news_home_item, null);
			RelativeLayout contentLayout = (RelativeLayout) view
					.findViewById(R.id.notice_list_content);
			SimpleDraweeView imageView = (SimpleDraweeView) view
					.findViewById(R.id.notice_thumbnails_img);
			TextView subTitle = (TextView) view
					.findViewById(R.id.notice_subtitle);
			TextView dateView = (TextView) view.findViewById(R.id.notice_date);
			// Rows without an image path clear and hide the thumbnail; a non-empty path is
			// appended to a fixed host.
			if (!TextUtils.isEmpty(item.getImageUrl())) {
				imageView.setImageURI(Uri.parse("http://cms.app.example"
						+ item.getImageUrl()));
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setImageURI(null);
				imageView.setVisibility(View.GONE);
			}
			subTitle.setText(item.getTitle());
			dateView.setText(item.getDate());
			contentLayout.setOnClickListener(new NewsItemClickListener(FundMainActivity.this, item));
			newsListLayout.addView(view);
		}
		view = LayoutInflater.from(this).inflate(R.layout.load_more_footer,
				null);
		LoadingProgress loadingProgress = (LoadingProgress) view
				.findViewById(R.id.load_more_footer_progress);
		TextView loadText = (TextView) view
				.findViewById(R.id.load_more_footer_desc);
		// The footer's spinner is hidden and its text set, so it serves only as a tap target that
		// opens the full news list.
		loadingProgress.setVisibility(View.GONE);
		loadText.setText("更多资讯");
		view.setOnClickListener(new LoadMoreClickListener(FundMainActivity.this));
		newsListLayout.addView(view);
	}

	/**
	 * The old rows are removed first, so the list stays empty until the new news answer arrives.
	 */
	private void onCityChanged() {
		titleView.setText(DimenUtil.getCityName(this));
		newsListLayout.removeAllViews();
		loadData(3, true);
	}

	/**
	 * Only message code 0 acts, calling onCityChanged while the referenced context is still
	 * reachable. Posted Runnables are dispatched directly and do not pass through handleMessage.
	 */
	private class WeakContextHandler extends Handler {

		WeakReference<Context> contextRef;

		public WeakContextHandler(Context context) {
			contextRef = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (contextRef.get() != null) {
				switch (msg.what) {
					case 0:
						onCityChanged();
						break;
					default:
						break;
				}
			}

		}
	}

	private void initViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.gjj_user);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.gjj_top_txt));
		refreshLayout = (PullZoomRefreshLayout) findViewById(R.id.refresh_layout_main);
		refreshLayout.setOnRefreshListener(new RefreshListener(this));
		titleView = (TextView) findViewById(R.id.home_title);
		titleView.setOnClickListener(this);
		titleView.setText(DimenUtil.getCityName(this));
		toolbar.setTitle("");
		titleView.setOnClickListener(this);
		headPhoto = (SimpleDraweeView) findViewById(R.id.home_head_photo);
		UserInfoActivity.showHeadPhoto(this, headPhoto);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		headPhoto.setOnClickListener(this);
		findViewById(R.id.gjj_news).setOnClickListener(this);
		findViewById(R.id.gjj_questions).setOnClickListener(this);
		findViewById(R.id.gjj_plocies).setOnClickListener(this);
		findViewById(R.id.gjj_calculator).setOnClickListener(this);
		newsListLayout = (LinearLayout) findViewById(R.id.gjj_location_list);
		eyeIcon = (ImageView) findViewById(R.id.gjj_eye);
		balanceView = (TextView) findViewById(R.id.gjj_home_querygjj);
		balanceView.setOnClickListener(this);
		eyeIcon.setOnClickListener(this);
		NestedLinearManager linearLayoutManager = new NestedLinearManager(this);
		linearLayoutManager.setSmoothScrollbarEnabled(false);
		linearLayoutManager.setOrientation(LinearLayout.VERTICAL);
		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(this));
		RelativeLayout gjjTopBg = (RelativeLayout) findViewById(R.id.gjj_top_bg);
		refreshLayout.setZoomView(gjjTopBg);
		TextView textIn = (TextView) findViewById(R.id.gjj_in_txt);
		findViewById(R.id.gjj_in).setOnClickListener(this);
		TextView textOut = (TextView) findViewById(R.id.gjj_out);
		findViewById(R.id.gjj_out_lay).setOnClickListener(this);
		// Both guide labels are styled alike. Characters 0 to 6 get an accent color at 15sp, and
		// everything from index 7 gets the secondary color. The size drops to 12sp only from index
		// 8, so index 7 keeps the view's own size. The string resources must be at least 8
		// characters long or setSpan throws.
		SpannableString spannableStringIn = new SpannableString(
				getString(R.string.gjj_in_txt));
		spannableStringIn.setSpan(new ForegroundColorSpan(
						ContextCompat.getColor(this, R.color.gjj_text_brown)), 0, 7,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringIn.setSpan(new ForegroundColorSpan(
						ContextCompat.getColor(this, R.color.gjj_user_center_second_color)), 7,
				spannableStringIn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringIn.setSpan(
				new AbsoluteSizeSpan(15, true), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringIn.setSpan(
				new AbsoluteSizeSpan(12, true), 8, spannableStringIn.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textIn.setText(spannableStringIn);
		SpannableString spannableStringOut = new SpannableString(
				getString(R.string.gjj_out_txt));
		spannableStringOut.setSpan(new ForegroundColorSpan(
						ContextCompat.getColor(this, R.color.gjj_text_cyanblue)), 0, 7,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringOut.setSpan(new ForegroundColorSpan(
						ContextCompat.getColor(this, R.color.gjj_user_center_second_color)), 7,
				spannableStringOut.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringOut.setSpan(
				new AbsoluteSizeSpan(15, true), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringOut.setSpan(
				new AbsoluteSizeSpan(12, true), 8, spannableStringOut.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textOut.setText(spannableStringOut);
	}

	/**
	 * Only the exact text "false" means hidden, so an unset flag counts as visible and the first
	 * tap hides the balance.
	 */
	private void toggleEyeControl() {
		String result = DimenUtil.getString(FundMainActivity.this,
				"PARAMS_EYE_CONTROL", "");
		if (result.equals("false")) {// 表示当前不可见
			DimenUtil.putString(FundMainActivity.this, "PARAMS_EYE_CONTROL", "true");// 设置可见
		} else {
			DimenUtil.putString(FundMainActivity.this, "PARAMS_EYE_CONTROL", "false");// 设置不可见
		}
		updateBalanceView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gjj_home_querygjj:
				// Without an access token the tap goes to login. With user data, an empty balance
				// routes to adding an account and a non-empty one to the detail query. With no
				// user data, a type 2 fund load starts, which also reloads news on success.
				if (TextUtils.isEmpty(DimenUtil.getString(FundMainActivity.this,
						"accessToken"))) {
					showToast("请先登录后再进行查询!");
					Intent intent = new Intent(this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return;
				}
				if (userInfo != null) {
					if (TextUtils.isEmpty(userInfo.getBalance())) {
						startActivity(GjjAddAccountActivity.createIntent(this));
					} else {
						startActivity(GjjQueryActivity.createIntent(this));
					}
				} else {
					loadData(2, false);
				}
				break;
			case R.id.gjj_eye:
				toggleEyeControl();
				break;
			case R.id.home_title:
				// Request code 0 is matched in onActivityResult to apply the chosen city.
				startActivityForResult(
						GjjCitiesActivity.createIntent(this), 0);
				break;
			case R.id.home_head_photo:
				if (TextUtils.isEmpty(DimenUtil.getString(FundMainActivity.this,
						"accessToken"))) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, UserInfoActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.gjj_out_lay:
				// An empty balance is passed when no user data is loaded; the same holds for the
				// loan guide below.
				startActivity(ExtractGuideActivity.newIntent(this,
						DimenUtil.getCityId(this), userInfo != null ? userInfo.getBalance()
								: ""));
				break;
			case R.id.gjj_in:
				startActivity(LoanGuideActivity.newIntent(this,
						DimenUtil.getCityId(this), userInfo != null ? userInfo.getBalance()
								: ""));
				break;
			case R.id.gjj_questions:
				WebActivity.start(this, "常见问题",
						"http://gjj.app.example/app/material/changjianwenti.html");
				break;
			case R.id.gjj_calculator:
				LoanCalculatorActivity.start(this);
				break;
			case R.id.gjj_plocies:
				startActivity(PolicyNewsActivity.newIntent(this, "1", DimenUtil.getCityId(this)));
				break;
			case R.id.gjj_news:
				GjjCityBranchActivity.start(this);
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned entity is only checked and logged; onCityChanged reads the city name from
		// DimenUtil.
		if (requestCode == 0 && data != null) {
			CityEntity cityEntity = (CityEntity) data
					.getSerializableExtra("entity");
			if (cityEntity != null) {
				if (DEBUG)
					Log.i("FundMainActivity", cityEntity.toString());
				onCityChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; checkAppUpdate limits optional prompts to one per formatted date.
		checkAppUpdate();
	}

	/**
	 * A non-empty balance is drawn at 32sp with no icon. It shows as four stars when the eye flag
	 * is "false", otherwise with a yen sign in front and 元 after it. No user data or an empty
	 * balance shows the query prompt with its icon at 18sp and hides the eye.
	 */
	final void updateBalanceView() {
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getBalance())) {
			balanceView.setVisibility(View.VISIBLE);
			balanceView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, 0);
			balanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			String result = DimenUtil.getString(FundMainActivity.this,
					"PARAMS_EYE_CONTROL", "");
			if (result.equals("false")) {
				eyeIcon.setImageResource(R.drawable.gjj_eye_close);
				balanceView.setText("****");
			} else {
				// Mutates userInfo's balance; the contains check keeps repeated redraws from
				// appending the suffix again.
				if (!TextUtils.isEmpty(userInfo.getBalance()) && !userInfo.getBalance().contains("元")) {
					userInfo.setBalance(userInfo.getBalance() + "元");
				}
				// For balance "1234.5" the text becomes "¥1234.5元" of length 8: index 0 at 18sp,
				// indexes 1 to 6 at 32sp and the final 元 at index 7 at 18sp.
				SpannableString spannableString = new SpannableString("¥" + userInfo.getBalance());
				spannableString.setSpan(
						new AbsoluteSizeSpan(18, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (userInfo.getBalance().contains("元")) {
					spannableString.setSpan(new AbsoluteSizeSpan(32, true), 1,
							spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableString.setSpan(new AbsoluteSizeSpan(18, true), spannableString.length() - 1,
							spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					spannableString.setSpan(new AbsoluteSizeSpan(32, true), 1,
							spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				eyeIcon.setImageResource(R.drawable.gjj_eye);
				balanceView.setText(spannableString);
			}
			eyeIcon.setVisibility(View.VISIBLE);
		} else {
			balanceView.setVisibility(View.VISIBLE);
			eyeIcon.setVisibility(View.GONE);
			balanceView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.gjj_query_img, 0, 0, 0);
			balanceView.setText(getString(R.string.gjj_query));
			balanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
		// The avatar follows the user data's icon whenever user data exists, even when the balance
		// is empty.
		if (userInfo != null) {
			UserInfoActivity.showHeadPhoto(this, headPhoto, userInfo.getIcon());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling makes a worker that wakes later take the cancelled branch of waitForResult
		// instead of the success or retry follow-ups.
		if (fundRequest != null) {
			fundRequest.cancel();
			fundRequest = null;
		}
		if (newsRequest != null) {
			newsRequest.cancel();
			newsRequest = null;
		}
		localBroadcastManager.unregisterReceiver(accountReceiver);
	}

	private void fetchConfig() {
		ConfigApi.load(this, new ConfigCallback(this));
	}

	/**
	 * Compares the version cached by ConfigCallback with the installed versionName. The dialog
	 * appears when the cached version is newer and both URL and content are present. Type "1"
	 * prompts on every call. Other types prompt only when the stored check date differs from the
	 * current time formatted with the date resource; that date is then saved.
	 */
	final void checkAppUpdate() {
		final String time = DimenUtil.getString(
				FundMainActivity.this, "CHECK_UPDATE_TIME");
		final String currentTime = DimenUtil
				.getCurrentTime(getString(R.string.time_fortmat_nyr));
		String upgradeVersion = DimenUtil.getString(FundMainActivity.this,
				"UPGRADE_VERSION");
		if (!TextUtils.isEmpty(upgradeVersion)) {
			// Versions are compared as numbers of four three-digit segments. For example, "2.1"
			// becomes 2001000000 and is newer than "2.0.10", which becomes 2000010000.
			long upgradeVersionValue = versionValue(upgradeVersion);
			String version = "";
			PackageInfo packageInfo;
			try {
				packageInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				version = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("FundMainActivity", e.toString());
			}
			long versionCode = versionValue(version);
			String upgradeUrl = DimenUtil.getString(FundMainActivity.this,
					"UPGREADE_URL");
			String upgradeContent = DimenUtil.getString(FundMainActivity.this,
					"UPGRADE_CONTENT");
			String upgradeType = DimenUtil.getString(FundMainActivity.this,
					"UPGREADE_TYPE");
			// A missing type falls back to the cancelable kind, so Integer.parseInt below gets a
			// number.
			if (TextUtils.isEmpty(upgradeType)) {
				upgradeType = "0";
			}
			if (upgradeVersionValue > versionCode
					&& !TextUtils.isEmpty(upgradeUrl)
					&& !TextUtils.isEmpty(upgradeContent)
					&& !TextUtils.isEmpty(upgradeType)) { // 版本大于当前版本发出提示
				if (!currentTime.equals(time) || "1".equals(upgradeType)) {
					UpgradeInfo upgradeInfo = new UpgradeInfo();
					upgradeInfo.setUrl(upgradeUrl);
					upgradeInfo.setContent(upgradeContent);
					upgradeInfo.setType(Integer.parseInt(upgradeType));
					upgradeInfo.setVersion(upgradeVersion);
					showUpdateDialog(upgradeInfo);
					DimenUtil.putString(FundMainActivity.this, "CHECK_UPDATE_TIME", currentTime);
				}
			}
		}
	}

	/**
	 * Packs up to four dot-separated numeric segments, three decimal digits each. Extra segments
	 * are ignored and missing ones count as 0, so "3" gives 3000000000, beyond the int range,
	 * hence the long.
	 */
	private static long versionValue(String version) {
		String[] parts = version.trim().split("\\.");
		long value = 0;
		for (int i = 0; i < 4; i++)
			value = value * 1000 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
		return value;
	}

	/**
	 * Does nothing once the activity is destroyed or when no info is given. Semicolons in the
	 * content become line breaks, so "Fix A;Fix B" shows as two lines.
	 */
	protected void showUpdateDialog(UpgradeInfo upgradeInfo) {
		if (!isActivityDestroyed() && upgradeInfo != null) {
			if (updateDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setPositiveButton(R.string.confirm,
								new UpdateConfirmListener(this, upgradeInfo));
				if (upgradeInfo.getType() == 0) { // 0:可取消 其他：不可取消
					builder.setNegativeButton(R.string.cancel,
							new UpdateCancelListener(this));
					builder.setCancelable(true);
				} else {
					builder.setCancelable(false);
				}
				updateDialog = builder.create();
			}
			String upgradeContent = upgradeInfo.getContent();
			String[] array = upgradeContent.split(";");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < array.length; i++) {
				sb.append(array[i]);
				if (i != array.length - 1) {
					sb.append("\n");
				}
			}
			updateDialog.setTitle("版本升级");
			updateDialog.setMessage(sb.toString());
			updateDialog.show();
		}
	}

	/**
	 * Delivered by the Otto bus; the refresh runs on the UI thread through handler after 2000 ms.
	 */
	@Subscribe
	public void onChangeAccountEvent(AccountChangeEvent event) {
		if (DEBUG)
			Log.i("FundMainActivity", "onChangeAccountEvent");
		handler.postDelayed(new AccountChangeRunnable(this), 2000);
	}

	/**
	 * NEW_TASK lets callers pass a context that is not an activity.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, FundMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	static class RefreshListener implements PullZoomRefreshLayout.OnRefreshListener {
		private final FundMainActivity activity;

		RefreshListener(FundMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			// Each pull starts both a type 0 fund refresh and a type 3 news refresh.
			activity.loadData(0, true);
			activity.loadData(3, true);
		}
	}

	/**
	 * Worker body. waitForResult blocks its thread, so every load gets a thread of its own.
	 */
	static class NewsRequestTask implements Runnable {
		private final FundMainActivity activity;
		private final int type;
		private final PendingResult<Integer> request;

		NewsRequestTask(FundMainActivity activity, int type, PendingResult<Integer> request) {
			this.activity = activity;
			this.type = type;
			this.request = request;
		}

		@Override
		public void run() {
			activity.waitForResult(type, request);
		}
	}

	/**
	 * Behaves exactly like NewsRequestTask; loadData uses it for fund loads.
	 */
	static class FundRequestTask extends NewsRequestTask {

		FundRequestTask(FundMainActivity activity, int type, PendingResult<Integer> request) {
			super(activity, type, request);
		}
	}

	/** Sets the request's result from the fund data answer, then wakes the waiting thread. */
	static class FundResponseCallback implements HttpCallback {
		private final FundMainActivity activity;
		private final PendingResult<Integer> request;

		FundResponseCallback(FundMainActivity activity, PendingResult<Integer> request) {
			this.activity = activity;
			this.request = request;
		}

		@Override
		public void onResponse(JsonObject body) {
			int status = HttpClient.status(body);
			// On status 1 the data is parsed into userInfo and updateTime, cached and drawn before
			// the waiter wakes. A status-1 body must carry updateTime.
			if (status == 1) {
				activity.userInfo = HttpClient.GSON.fromJson(body.get("data"), GjjUserInfo.class);
				activity.updateTime = body.get("updateTime").getAsString();
				activity.saveUserData();
				activity.updateBalanceView();
			}
			// The status is stored before notify, so waitForResult can read it as soon as it
			// wakes.
			request.setResult(status);
			synchronized (request) {
				request.notify();
			}
		}
	}

	/**
	 * Fills the news rows on status 1, then stores the status and wakes the worker waiting in
	 * waitForResult.
	 */
	static class NewsResponseCallback implements HttpCallback {
		private final FundMainActivity activity;
		private final PendingResult<Integer> request;

		NewsResponseCallback(FundMainActivity activity, PendingResult<Integer> request) {
			this.activity = activity;
			this.request = request;
		}

		@Override
		public void onResponse(JsonObject body) {
			int status = HttpClient.status(body);
			if (status == 1) {
				activity.populateNewsList(HttpClient.GSON.<ArrayList<NewsItem>>fromJson(body.get("data"),
						new TypeToken<ArrayList<NewsItem>>() {}.getType()));
			}
			request.setResult(status);
			synchronized (request) {
				request.notify();
			}
		}
	}

	/** Posted when the last of the two loads has ended: the refresh ends. */
	static class NewsLoadFailRunnable implements Runnable {
		private final FundMainActivity activity;

		NewsLoadFailRunnable(FundMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Same action as its parent; finishRequest posts it when a news load ends while the fund load
	 * is not live.
	 */
	static class FundLoadFailRunnable extends NewsLoadFailRunnable {

		FundLoadFailRunnable(FundMainActivity activity) {
			super(activity);
		}
	}

	/**
	 * Posted after a type 2 fund load succeeds. The reload cancels any news request still running.
	 */
	static class NewsSuccessRunnable implements Runnable {
		private final FundMainActivity activity;

		NewsSuccessRunnable(FundMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.loadData(3, false);
		}
	}

	/**
	 * Posted when a fund load of a type other than 0 or 2 succeeds.
	 */
	static class FundErrorRunnable implements Runnable {
		private final FundMainActivity activity;

		FundErrorRunnable(FundMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.showToast(activity.getString(R.string.gjj_friendly_error_toast));
		}
	}

	/**
	 * Posted when a type 1 load fails with a status other than -1. It retries as a non-refresh
	 * type 0 load, which loadData turns into a toast while a fund request is still pending.
	 */
	static class FundRetryRunnable implements Runnable {
		private final FundMainActivity activity;

		FundRetryRunnable(FundMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.loadData(0, false);
		}
	}

	static class NewsItemClickListener implements View.OnClickListener {
		private final FundMainActivity activity;
		private final NewsItem item;

		NewsItemClickListener(FundMainActivity activity, NewsItem item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			WebActivity.start(activity, item.getTitle(), item.getUrl());
		}
	}

	/**
	 * Opens the full news list as type "0" for the stored city; the home policies entry passes "1"
	 * instead.
	 */
	static class LoadMoreClickListener implements View.OnClickListener {
		private final FundMainActivity activity;

		LoadMoreClickListener(FundMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(PolicyNewsActivity.newIntent(activity, "0", DimenUtil.getCityId(activity)));
		}
	}

	/** Pull-to-refresh is on only while the app bar is fully out. */
	static class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
		private final FundMainActivity activity;

		AppBarOffsetListener(FundMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
			activity.refreshLayout.setEnabled(verticalOffset == 0);
		}
	}

	/**
	 * Logout clears cached user data; every other registered action redraws the avatar and starts
	 * a refresh.
	 */
	static class AccountReceiver extends BroadcastReceiver {
		private final FundMainActivity activity;

		AccountReceiver(FundMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("MSG_LOGOUT_SUCCESS".equals(intent.getAction())) {
				activity.clearUserData();
			} else {
				UserInfoActivity.showHeadPhoto(activity, activity.headPhoto);
				activity.refreshLayout.autoRefresh();
			}
		}
	}

	/** Saves the app config under the keys that checkAppUpdate reads, then checks. */
	static class ConfigCallback implements HttpCallback {
		private final FundMainActivity activity;

		ConfigCallback(FundMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JsonObject body) {
			// Non-success answers store nothing and skip the check, leaving earlier cached values
			// in place.
			if (HttpClient.status(body) == 1) {
				UpgradeInfo info = HttpClient.GSON.fromJson(body.get("data"), UpgradeInfo.class);
				DimenUtil.putString(activity, "UPGRADE_VERSION", info.getVersion());
				DimenUtil.putString(activity, "UPGREADE_URL", info.getUrl());
				DimenUtil.putString(activity, "UPGRADE_CONTENT", info.getContent());
				DimenUtil.putString(activity, "UPGREADE_TYPE", String.valueOf(info.getType()));
				activity.checkAppUpdate();
			}
		}
	}

	static class UpdateConfirmListener implements DialogInterface.OnClickListener {
		private final FundMainActivity activity;
		private final UpgradeInfo upgradeInfo;

		UpdateConfirmListener(FundMainActivity activity, UpgradeInfo upgradeInfo) {
			this.activity = activity;
			this.upgradeInfo = upgradeInfo;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// AlertDialog dismisses itself after a button click, so a type 1 prompt returns on the
			// next resume.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeInfo.getUrl())));
		}
	}

	/**
	 * Only attached to dialogs built for type 0.
	 */
	static class UpdateCancelListener implements DialogInterface.OnClickListener {
		private final FundMainActivity activity;

		UpdateCancelListener(FundMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.updateDialog.dismiss();
		}
	}

	/**
	 * Posted with a 2000 ms delay by onChangeAccountEvent.
	 */
	static class AccountChangeRunnable implements Runnable {
		private final FundMainActivity activity;

		AccountChangeRunnable(FundMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.refreshLayout.autoRefresh();
		}
	}
}
