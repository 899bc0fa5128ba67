/*
 * Lets the user pick a city in two steps inside one RecyclerView. At creation it posts for the
 * province list and shows it through provinceAdapter. Tapping a province posts for that province's
 * cities, and a successful reply swaps the same RecyclerView over to cityAdapter. Tapping a city
 * stores its code and name, sets it as the activity result and finishes. While cities are shown,
 * back or the home button swaps provinceAdapter back in instead of leaving. Both adapters live in
 * fields for the activity's whole life, and the two static callbacks write their parsed replies
 * into them.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.google.gson.JsonObject;
import com.lormevio.data.city.CityEntity;
import com.lormevio.model.CityData;
import com.lormevio.model.ProvinceData;
import com.lormevio.utils.ApiUrls;
import com.lormevio.utils.DimenUtil;
import com.lormevio.nets.HttpCallback;
import com.lormevio.nets.HttpClient;
import com.lormevio.ui.BorderTextVeiw;
import com.squareup.okhttp.FormEncodingBuilder;

public class GjjCitiesActivity extends BaseActivity {
    /**
     * ANDing with true leaves the value equal to LormevioFund.DEBUG.
     */
    static final boolean DEBUG = LormevioFund.DEBUG & true;
    /**
     * The adapter currently attached to this list tells which level is on screen;
     * onOptionsItemSelected and onBackPressed both test for it.
     */
    RecyclerView cityList;
    ProvinceAdapter provinceAdapter;
    CityAdapter cityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gjj_cities);
        // initViews must run first, because the province callback writes into provinceAdapter and
        // cityList.
        initViews();
        loadProvinces();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.gjj_city_chose));
        setSupportActionBar(toolbar);
        cityList = (RecyclerView) findViewById(R.id.city_list);
        cityList.setLayoutManager(new LinearLayoutManager(this));
        // Starts with null data, so getItemCount gives 0 and the list is empty until the province
        // reply arrives.
        provinceAdapter = new ProvinceAdapter(null);
        cityList.setAdapter(provinceAdapter);
        // Built now but attached only after a successful city reply in LoadCitiesCallback.
        cityAdapter = new CityAdapter(null);
        cityList.setItemAnimator(new DefaultItemAnimator());
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        // Each child starts 0.4 of the animation's duration after the one before it, in the
        // children's natural order.
        controller.setDelay(0.4f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        cityList.setLayoutAnimation(controller);
    }

    private void loadProvinces() {
        // If checkNetwork returns false, nothing is requested and the list stays empty.
        if (checkNetwork()) {
            // LoadProvincesCallback hides this dialog on both its success and failure branches.
            showLoadingDialog();
            // The province list is posted with no form fields.
            HttpClient.post(this, ApiUrls.PROVINCE_LIST_URL, null, new LoadProvincesCallback(this));
        }
    }

    private void loadCities(String provinceId) {
        // A null or empty id sends nothing, so the province list stays on screen; unlike
        // loadProvinces, no loading dialog is shown.
        if (!TextUtils.isEmpty(provinceId)) {
            FormEncodingBuilder params = new FormEncodingBuilder();
            params.add("icityid", provinceId);
            HttpClient.post(this, ApiUrls.CITY_LIST_URL, params, new LoadCitiesCallback(this));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtn;
        // back from the city list to the province list
        if (item.getItemId() == android.R.id.home && cityList.getAdapter() instanceof CityAdapter) {
            // The same provinceAdapter instance still holds the earlier reply, so provinces
            // reappear without a new request; returning true keeps the superclass from handling
            // home as well.
            cityList.setAdapter(provinceAdapter);
            cityList.startLayoutAnimation();
            rtn = true;
        }else{
            rtn = super.onOptionsItemSelected(item);
        }
        return rtn;
    }

    @Override
    public void onBackPressed() {
        // On the city level, back returns to provinces; on the province level it falls through to
        // the normal back behaviour.
        if(cityList.getAdapter() instanceof CityAdapter){
            cityList.setAdapter(provinceAdapter);
            cityList.startLayoutAnimation();
        }else{
            super.onBackPressed();
        }
    }

    class ProvinceAdapter extends RecyclerView.Adapter {
        /**
         * Null until setProvinces runs; getItemCount guards against that.
         */
        ProvinceData provinces;

        public ProvinceAdapter(ProvinceData provinces) {
            if (provinces != null) this.provinces = provinces;
        }

        public void setProvinces(ProvinceData provinces) {
            this.provinces = provinces;
            // Makes the RecyclerView ask for the count again and rebind every row.
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // Passes the superclass default through, which is RecyclerView.NO_ID.
            return super.getItemId(position);
        }

        public ProvinceViewHolder createProvinceHolder(ViewGroup parent, final int viewType) {
            // Both adapters inflate this layout; attachToRoot is false because the RecyclerView
            // adds the row itself.
            View root = LayoutInflater.from(GjjCitiesActivity.this).inflate(R.layout.city_list_item, parent, false);
            ProvinceViewHolder holder = new ProvinceViewHolder(root);
            return holder;
        }

        public void bindProvince(ProvinceViewHolder holder, int position) {
            // position stays inside getProvinces(), because getItemCount returns that list's size.
            holder.provinceText.setText(provinces.getProvinces().get(position).getName());
            // A new listener is made on each bind, capturing this row's position; the province is
            // looked up only when the click happens.
            holder.provinceText.setOnClickListener(new ProvinceClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return provinces == null ? 0 : provinces.getProvinces().size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates ProvinceViewHolder.
            bindProvince((ProvinceViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createProvinceHolder(parent, viewType);
        }

        class ProvinceViewHolder extends RecyclerView.ViewHolder {
            BorderTextVeiw provinceText;

            public ProvinceViewHolder(View itemView) {
                super(itemView);
                // The root view of the row layout must itself be a BorderTextVeiw, or this cast
                // throws ClassCastException.
                provinceText = (BorderTextVeiw) itemView;
                provinceText.setParams(true, null);
                provinceText.setPaddingLeft(DimenUtil.dip2px(GjjCitiesActivity.this, 10.0F), false);
            }
        }
    }

    class CityAdapter extends RecyclerView.Adapter {
        /**
         * Null until setCities runs; getItemCount then reports 0.
         */
        CityData cities;

        public CityAdapter(CityData cities) {
            if (cities != null) this.cities = cities;
        }

        public void setCities(CityData cities) {
            this.cities = cities;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        public CityViewHolder createItemHolder(ViewGroup parent, final int viewType) {
            View root = LayoutInflater.from(GjjCitiesActivity.this).inflate(R.layout.city_list_item, parent, false);
            CityViewHolder holder = new CityViewHolder(root);
            return holder;
        }

        public void bindCity(CityViewHolder holder, int position) {
            // position stays inside getCities(), because getItemCount returns that list's size.
            holder.cityText.setText(cities.getCities().get(position).getName());
            holder.cityText.setOnClickListener(new CityClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return cities == null ? 0 : cities.getCities().size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates CityViewHolder.
            bindCity((CityViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        class CityViewHolder extends RecyclerView.ViewHolder {
            BorderTextVeiw cityText;

            public CityViewHolder(View itemView) {
                super(itemView);
                // As in ProvinceViewHolder, the row root must be a BorderTextVeiw.
                cityText = (BorderTextVeiw) itemView;
                cityText.setParams(true, null);
                cityText.setPaddingLeft(DimenUtil.dip2px(GjjCitiesActivity.this, 10.0F), false);
            }
        }
    }

    /**
     * The chosen city comes back through setResult, so only a start for result lets the caller
     * receive it.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, GjjCitiesActivity.class);
    }

    /**
     * A static nested class that holds the activity explicitly, reaching its adapter, list, dialog
     * and toast through that reference.
     */
    static class LoadProvincesCallback implements HttpCallback {
        private final GjjCitiesActivity activity;

        LoadProvincesCallback(GjjCitiesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JsonObject body) {
            // The dialog is hidden before the status check so that it closes on both outcomes.
            activity.hideLoadingDialog();
            // Only status 1 is parsed; any other status shows the generic error toast and leaves
            // the list as it was.
            if (HttpClient.status(body) == 1) {
                // Gson maps the whole reply body onto ProvinceData, and setProvinces then
                // refreshes the rows.
                activity.provinceAdapter.setProvinces(HttpClient.GSON.fromJson(body, ProvinceData.class));
                // Replays the bottom-in layout animation over the newly bound rows.
                activity.cityList.startLayoutAnimation();
            } else {
                activity.showToast(activity.getString(R.string.gjj_friendly_error_toast));
            }
        }
    }

    static class LoadCitiesCallback implements HttpCallback {
        private final GjjCitiesActivity activity;

        LoadCitiesCallback(GjjCitiesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JsonObject body) {
            // No dialog was shown for this request, so there is nothing to hide.
            if (HttpClient.status(body) == 1) {
                activity.cityAdapter.setCities(HttpClient.GSON.fromJson(body, CityData.class));
                // Attaching cityAdapter moves the screen to the city level; after a failed reply
                // the province list stays attached.
                activity.cityList.setAdapter(activity.cityAdapter);
                activity.cityList.startLayoutAnimation();
            } else {
                activity.showToast(activity.getString(R.string.gjj_friendly_error_toast));
            }
        }
    }

    /** Loads the cities of the tapped province. */
    class ProvinceClickListener implements View.OnClickListener {
        private final ProvinceAdapter adapter;
        private final int position;

        ProvinceClickListener(ProvinceAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Reads the province id at click time from the adapter's current data, using the
            // position captured at bind time.
            loadCities(adapter.provinces.getProvinces().get(position).getId());
        }
    }

    /** Saves the tapped city as the current city and returns it under "entity". */
    class CityClickListener implements View.OnClickListener {
        private final CityAdapter adapter;
        private final int position;

        CityClickListener(CityAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            CityData.City city = adapter.cities.getCities().get(position);
            // The CITY_ID key stores the city's code, the same value later passed to CityEntity.
            DimenUtil.putString(GjjCitiesActivity.this, "CITY_ID", city.getCode());
            DimenUtil.putString(GjjCitiesActivity.this, "CITY_NAME", city.getName());
            setResult(RESULT_OK, new Intent().putExtra("entity", new CityEntity(city.getCode(), city.getName())));
            // Closes the picker right after setting RESULT_OK, so the caller receives the city at
            // once.
            finish();
        }
    }
}
