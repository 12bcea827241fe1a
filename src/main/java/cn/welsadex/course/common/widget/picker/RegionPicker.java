package cn.welsadex.course.common.widget.picker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.dialog.BottomSheetDialog;
import cn.welsadex.course.common.widget.dialog.DialogViewHolder;
import cn.welsadex.course.common.widget.wheelscroller.ArrayWheelAdapter;
import cn.welsadex.course.common.widget.wheelscroller.WheelListeners;
import cn.welsadex.course.common.widget.wheelscroller.WheelView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a bottom-sheet province and city picker built from a JSON string resource. loadRegions
 * turns that JSON into two lists. provinces holds "id-name" labels. cities is indexed by province
 * id, and each slot holds that province's "code-name" entries. Countries other than id 0 go into
 * slot 200, with a matching "200-…" province label. Each wheel change calls updateCities to
 * refresh the city list and write "province、city" into select_region. Submit stores the ids as
 * "country-province-city" in targetRegion and the readable text in sourceRegion. getRegionText
 * turns such a triple back into text.
 */
public class RegionPicker {

    private Activity activity;
    private View contentView;
    private TextView regionText;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private Button submitButton;
    private Button cancelButton;
    private BottomSheetDialog dialog;

    private int defaultCountryId = 0;
    /**
     * Used as the province id when targetRegion holds no triple; slot 100 exists because
     * loadRegions pads cities up to 200.
     */
    private int defaultProvinceId = 100;
    private int defaultCityId = 0;
    /**
     * "id-name" strings in JSON order, with the overseas entry last; a wheel position indexes this
     * list.
     */
    private ArrayList<Object> provinces;
    /**
     * Indexed by province id, not by wheel position; gaps are filled with empty lists.
     */
    private ArrayList<Object> cities;
    private ArrayWheelAdapter provinceAdapter;
    private ArrayWheelAdapter cityAdapter;

    public RegionPicker(Activity activity, final TextView sourceRegion, final TextView targetRegion) {
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.view_region_picker, null);
        contentView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        regionText = (TextView) contentView.findViewById(R.id.select_region);
        provinceWheel = (WheelView) contentView.findViewById(R.id.province);
        cityWheel = (WheelView) contentView.findViewById(R.id.city);
        submitButton = (Button) contentView.findViewById(R.id.submit);
        cancelButton = (Button) contentView.findViewById(R.id.cancel);
        dialog = new BottomSheetDialog.DialogPlusBuilder(activity)
                .setContentHolder(new DialogViewHolder(contentView))
                .build();
        //Add listeners
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String region = regionText.getText().toString();
                // If the text is unchanged, nothing is written and the sheet just closes.
                if (!region.equals(sourceRegion.getText().toString())) {
                    int countryId = 0;
                    int proId = 0;
                    int ciId = 0;
                    // The wheel position selects a label, and the id prefix of that label then
                    // selects the cities slot.
                    String provinceStr = provinces.get(provinceWheel.getCurrentItem()).toString(); //省份代码
                    if (provinceStr != null && provinceStr.contains("-")) {
                        proId = Integer.parseInt(provinceStr.split("-")[0]);
                    }
                    ArrayList<Object> cityList = ((ArrayList<Object>) cities.get(proId)); //城市代码
                    String cityStr = "";
                    if (cityList != null && !cityList.isEmpty()) {
                        cityStr = cityList.get(cityWheel.getCurrentItem()).toString(); //城市代码
                    }
                    if (cityStr != null && cityStr.contains("-")) {
                        ciId = Integer.parseInt(cityStr.split("-")[0]);
                    }
                    // In the overseas slot the city wheel lists countries, so the city id is a
                    // country id. For example, country 5 is written as "5-0-0".
                    if (proId == 200) {
                        countryId = ciId;
                        proId = 0;
                        ciId = 0;
                    }
                    targetRegion.setText(countryId + "-" + proId + "-" + ciId);
                    sourceRegion.setText(region);
                    sourceRegion.setTextColor(RegionPicker.this.activity.getResources().getColor(R.color.personal_item_edit));
                }
                hide();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        provinces = new ArrayList<>();
        cities = new ArrayList<>();
        loadRegions(activity, provinces, cities);
        provinceAdapter = new ArrayWheelAdapter(activity, 0, provinces.size() - 1, provinces);
        cityAdapter = new ArrayWheelAdapter(activity, 0, cities.size() - 1, (ArrayList<Object>) cities.get(0));
        final WheelListeners.ValueChangedListener listener = new WheelListeners.ValueChangedListener() {
            @Override
            public void onValueChanged(WheelView wheel, int oldValue, int newValue) {
                updateCities(provinceWheel, cityWheel);
            }
        };
        String old = targetRegion.getText().toString();
        // "0-11-3" restores province 11 and city 3. "5-0-0" becomes province 200 and city 5, so a
        // country is found again by its id in the overseas slot.
        if (old.contains("-")) {
            String[] areas = old.split("-");
            defaultCountryId = Integer.parseInt(areas[0]);
            defaultProvinceId = Integer.parseInt(areas[1]);
            defaultCityId = Integer.parseInt(areas[2]);
            if (defaultCountryId != 0) {
                defaultProvinceId = 200;
                defaultCityId = defaultCountryId;
            }
        }
        provinceWheel.setViewAdapter(provinceAdapter);
        // defaultProvinceId must be a valid index into cities, otherwise get throws.
        cityAdapter.setItems((ArrayList<Object>) cities.get(defaultProvinceId));
        cityWheel.setViewAdapter(cityAdapter);
        provinceWheel.addChangedListener(listener);
        cityWheel.addChangedListener(listener);
        // Runs after the adapters are set, because it positions the wheels by matching ids against
        // the loaded lists.
        restoreSelection();
    }

    /**
     * Reparses the JSON resource on every call. It returns an empty string when no province
     * matches, and otherwise the province name, with "、" and the city name added when the city id
     * also matches.
     */
    public static String getRegionText(Context context, int countryId, int provinceId, int cityId) {
        ArrayList<Object> provinces = new ArrayList<>();
        ArrayList<Object> cities = new ArrayList<>();
        String old = "";
        loadRegions(context, provinces, cities);
        int cid;
        int pid;
        // A non-zero country is looked up as a city in the overseas slot 200, matching how submit
        // encodes it.
        if (countryId != 0) {
            cid = countryId;
            pid = 200;
        } else {
            cid = cityId;
            pid = provinceId;
        }
        for (int i = 0; i < provinces.size(); i++) {
            String province = provinces.get(i).toString();
            if (province != null && province.contains("-")) {
                int id = Integer.parseInt(province.split("-")[0]);
                if (id == pid) {
                    old += province.split("-")[1];
                }
            }
        }
        // Guards the slot lookup for province ids beyond the padded list.
        if (pid < cities.size()) {
            ArrayList<Object> cityList = ((ArrayList<Object>) cities.get(pid)); //城市代码
            for (int i = 0; i < cityList.size(); i++) {
                String city = cityList.get(i).toString();
                if (city != null && city.contains("-")) {
                    int id = Integer.parseInt(city.split("-")[0]);
                    if (id == cid) {
                        old += "、" + city.split("-")[1];
                    }
                }
            }
        }
        return old;
    }

    private static void loadRegions(Context context, ArrayList<Object> provinces, ArrayList<Object> cities) {
        if (provinces == null) {
            provinces = new ArrayList<>();
            cities = new ArrayList<>();
        } else {
            // Clearing first means a repeated load does not append a second copy of the data.
            provinces.clear();
            cities.clear();
        }
        try {
            String str = context.getResources().getString(R.string.province);
            JSONObject jsonObject = new JSONObject(str);
            JSONArray array = jsonObject.optJSONArray("countries");
            ArrayList<Object> overseasCities = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                int countryId = jo.optInt("id");
                // Country id 0 holds the domestic provinces; every other country becomes one
                // overseas entry.
                if (countryId == 0) {
                    JSONArray prArray = jo.optJSONArray("provinces");
                    for (int j = 0; j < prArray.length(); j++) {
                        JSONObject subJo = prArray.getJSONObject(j);
                        int id = subJo.optInt("id");
                        String name = subJo.optString("name");
                        String label = id + "-" + name;
                        provinces.add(label); //先把省编码存到provinces中
                        JSONArray ciArray = subJo.optJSONArray("cities");
                        ArrayList<Object> tmp = new ArrayList<>();
                        for (int k = 0; k < ciArray.length(); k++) {
                            JSONObject subCiJo = ciArray.optJSONObject(k);
                            @SuppressWarnings("unchecked")
                            Iterator<String> keys = subCiJo.keys();
                            String key = keys.next();
                            String value = subCiJo.optString(key);
                            String str2 = key + "-" + value; //城市代码-城市名
                            tmp.add(str2); //再把城市编码-城市存到tmp中
                        }
                        // Pads with empty lists so that add(id, tmp) lands at index id. With size
                        // 3 and id 5, slots 3 and 4 are padded. Province ids must be distinct and
                        // increasing, because an id below the current size inserts and shifts the
                        // later slots.
                        for (int l = cities.size(); l < id; l++) {
                            cities.add(l, new ArrayList<Object>());
                        }
                        cities.add(id, tmp);
                    }
                } else {
                    String name = jo.optString("name");
                    String label = countryId + "-" + name;
                    overseasCities.add(label); //把国家编码存到overseasCities中
                }
            }
            // Pads up to 200 so that the overseas list sits at index 200, which matches the
            // "200-…" label added last.
            for (int l = cities.size(); l < 200; l++) {
                cities.add(l, new ArrayList<Object>());
            }
            cities.add(200, overseasCities);
            provinces.add(200 + "-" + "海外");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates cities
     */
    private void updateCities(WheelView provinces, WheelView cities) {

        provinces.setViewAdapter(provinceAdapter);
        String provinceStr = this.provinces.get(provinces.getCurrentItem()).toString(); //省份
        // 100 is the fallback when the label has no "-"; in that case provinceStr keeps the whole
        // label.
        int proId = 100;
        if (provinceStr != null && provinceStr.contains("-")) {
            proId = Integer.parseInt(provinceStr.split("-")[0]);
            provinceStr = provinceStr.split("-")[1];
        }
        ArrayList<Object> cityList = ((ArrayList<Object>) this.cities.get(proId)); //城市
        // Resets the city position before switching lists, so a position from a longer list never
        // points past the new one. For example, index 12 against a 5-entry list becomes 0.
        if (cities.getCurrentItem() >= cityList.size()) {
            cities.setCurrentItem(0);
        }
        cityAdapter.setItems(cityList);
        cities.setViewAdapter(cityAdapter);
        String cityStr = "";
        // A padding slot has an empty list, so the text is only the province name.
        if (!cityList.isEmpty() && cities.getCurrentItem() < cityList.size()) {
            cityStr = cityList.get(cities.getCurrentItem()).toString(); //城市
            if (cityStr != null && cityStr.contains("-")) {
                cityStr = "、" + cityStr.split("-")[1];
            }
        }
        // Province "A" with city "B" gives "A、B".
        String region = provinceStr + cityStr;
        regionText.setText(region);
    }

    /**
     * Selects the default province and city on the wheels
     */
    private void restoreSelection() {
        // Scans every label; the last match wins, and with no match the wheel position is left
        // unchanged.
        for (int i = 0; i < provinces.size(); i++) {
            String province = provinces.get(i).toString();
            if (province != null && province.contains("-")) {
                int id = Integer.parseInt(province.split("-")[0]);
                if (id == defaultProvinceId) {
                    provinceWheel.setCurrentItem(i);
                }
            }
        }
        // Looks up the city list by province id rather than by the wheel position chosen above.
        ArrayList<Object> cityList = ((ArrayList<Object>) cities.get(defaultProvinceId)); //城市代码
        for (int i = 0; i < cityList.size(); i++) {
            String city = cityList.get(i).toString();
            if (city != null && city.contains("-")) {
                int id = Integer.parseInt(city.split("-")[0]);
                if (id == defaultCityId) {
                    cityWheel.setCurrentItem(i);
                }
            }
        }
    }

    public void show() {
        if ((dialog != null) && (!dialog.isShowing())) {
            dialog.show();
        }
    }

    public void hide() {
        if ((dialog != null) && (dialog.isShowing())) {
            dialog.dismiss();
        }
    }
}
