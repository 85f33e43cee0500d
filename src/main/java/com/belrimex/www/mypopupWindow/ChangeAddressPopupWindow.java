/*
 * Shows a full-screen popup with three linked wheels that pick a province, a city and a district,
 * each with a name and a code. The constructor reads assets/city.json through the class loader and
 * builds the province list, a map of cities by province name and a map of districts by
 * "province-city". It then fills the wheels starting from the 北京市/东城区 defaults. A change on one
 * wheel rebuilds the wheels below it and resets them to their first entry, keeping the str* names
 * and id* codes in step. The confirm button reports the names and a dash-joined code to the
 * listener. Every other view wired to the click handler dismisses the popup.
 */
package com.belrimex.www.mypopupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrimex.www.R;
import com.belrimex.www.data.AreaModel;
import com.belrimex.www.mypopupWindow.wheelview.OnWheelChangedListener;
import com.belrimex.www.mypopupWindow.wheelview.OnWheelScrollListener;
import com.belrimex.www.mypopupWindow.wheelview.WheelView;
import com.belrimex.www.mypopupWindow.wheelview.adapter.AbstractWheelTextAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAddressPopupWindow extends PopupWindow implements View.OnClickListener {

    private WheelView wvProvince;
    private WheelView wvCity;
    private WheelView wvArea;
    private TextView btnSure;
    private TextView btnCancel;
    private LinearLayout lyChangeAddressChild;
    private LinearLayout lyChangeAddress;
    /**
     * Holds the parsed file only between initJsonData and initData; initData sets it to null
     * afterwards.
     */
    private JSONArray mJsonArray;
    /**
     * City lists are keyed by province name. District lists are keyed by province and city name
     * ("广东省-深圳市"), so cities with the same name in different provinces keep their own lists.
     */
    private Map<String, ArrayList<AreaModel>> mCitiesDataMap = new HashMap<String, ArrayList<AreaModel>>();
    private Map<String, ArrayList<AreaModel>> mAreaDataMap = new HashMap<String, ArrayList<AreaModel>>();
    /**
     * Provinces in file order. Province wheel index i is entry i, which is how the listeners map
     * an index to a code.
     */
    private ArrayList<AreaModel> mProvinceDataList;
    /**
     * The city and district wheels show these lists. initCity and initAreas assign the map's own
     * lists to them rather than copies.
     */
    private ArrayList<AreaModel> arrCity = new ArrayList<>();
    private ArrayList<AreaModel> arrAreas = new ArrayList<>();
    private String strProvince = "北京市";
    /**
     * Each code follows its wheel's current item, also when the item changes without a scroll.
     */
    private String idP = "2";

    private String strCity = "北京市";
    private String idC = "2";

    private String strArea = "东城区";
    /**
     * These default codes stay in effect until a wheel listener replaces them; they are not looked
     * up from the file.
     */
    private String idA = "3";
    private AddressTextAdapter provinceAdapter;
    private AddressTextAdapter cityAdapter;
    private AddressTextAdapter areaAdapter;
    /**
     * Passed to every adapter. setTextViewSize uses the literal sizes 14 and 12, which match these
     * values.
     */
    private int maxsize = 14;
    private int minSize = 12;
    private Context context;
    private OnAddressCListener onAddressCListener;//地址选择回调
    /**
     * When true, the district wheel is hidden and the confirm code leaves out the district part.
     */
    public boolean isTwoSelectCity = false;//判断是省市级联动还是省市区级联动

    public ChangeAddressPopupWindow(Context con) {
        super(con);
        context = con;
        View parent = View.inflate(con, R.layout.pop_edit_address_layout, null);
        wvProvince =  parent.findViewById(R.id.wv_address_province);
        wvCity = parent.findViewById(R.id.wv_address_city);
        wvArea = parent.findViewById(R.id.wv_address_area);

        lyChangeAddress = parent.findViewById(R.id.ly_changeAddress);
        lyChangeAddressChild = parent.findViewById(R.id.ly_changeAddress_child);
        btnSure = parent.findViewById(R.id.btn_address_sure);
        btnCancel = parent.findViewById(R.id.btn_address_cancel);
        // Tapping the outer layout closes the popup. The inner layout and the two buttons use this
        // class's onClick, where everything except the confirm button also dismisses.
        lyChangeAddress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setAnimationUpOut();
            }
        });

        // 设置弹出窗体的View
        this.setContentView(lyChangeAddress);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.ButtonPopupAnimation);
        // 设置弹出窗体的背景：一个透明的ColorDrawable
        this.setBackgroundDrawable(new ColorDrawable(0));

        //监听
        lyChangeAddressChild.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        //初始化数据
        initJsonData();
        // Must follow initJsonData, because it reads mJsonArray. The adapters below need the
        // mProvinceDataList that it builds.
        initData();
        // Order matters: the province adapter comes first, then initCity sets arrCity and strCity,
        // which getCityItem searches. The districts follow the same pattern.
        provinceAdapter = new AddressTextAdapter(context, mProvinceDataList, getProvinceItem(strProvince), maxsize, minSize);
        wvProvince.setVisibleItems(5);
        wvProvince.setViewAdapter(provinceAdapter);
        wvProvince.setCurrentItem(getProvinceItem(strProvince));

        // The city list is looked up by province name. If the name is missing from the map,
        // initCity takes an empty list.
        initCity(mCitiesDataMap.get(strProvince));
        cityAdapter = new AddressTextAdapter(context, arrCity, getCityItem(strCity), maxsize, minSize);
        wvCity.setVisibleItems(5);
        wvCity.setViewAdapter(cityAdapter);
        wvCity.setCurrentItem(getCityItem(strCity));

        // The district list is looked up by province and city name. A null result gives an empty
        // arrAreas.
        initAreas(mAreaDataMap.get(strProvince + "-" + strCity));
        areaAdapter = new AddressTextAdapter(context, arrAreas, getAreaItem(strArea), maxsize, minSize);
        wvArea.setVisibleItems(5);
        wvArea.setViewAdapter(areaAdapter);
        wvArea.setCurrentItem(getAreaItem(strArea));

        //添加联动监听
        wvProvince.addChangingListener(new OnWheelChangedListener() {
            // Rebuilds the city and district wheels for the new province and resets both to their
            // first entry, so a kept city or district can never belong to another province.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) provinceAdapter.getItemText(wheel.getCurrentItem());
                strProvince = currentText;
                // The index is valid for mProvinceDataList because the province adapter is built
                // on that same list.
                idP = mProvinceDataList.get(wheel.getCurrentItem()).getCode();
                setTextViewSize(currentText, provinceAdapter);

                ArrayList<AreaModel> cities = mCitiesDataMap.get(currentText);
                initCity(cities);
                // A province without cities has no city code.
                idC = arrCity.size() > 0 ? arrCity.get(0).getCode() : "";

                // A new adapter is needed because the data list was replaced. Passing "0" to
                // setTextViewSize sets every item whose text is not "0" to the small size, which
                // resets the highlighting.
                cityAdapter = new AddressTextAdapter(context, arrCity, 0, maxsize, minSize);
                wvCity.setVisibleItems(5);
                wvCity.setViewAdapter(cityAdapter);
                wvCity.setCurrentItem(0);
                setTextViewSize("0", cityAdapter);

                // initCity has set strCity to the first city ("" when there is none), matching the
                // city wheel reset to index 0.
                ArrayList<AreaModel> areas = mAreaDataMap.get(strProvince + "-" + strCity);
                initAreas(areas);

                // An empty district list has no district code and empties the district wheel.
                try {
                    idA = arrAreas.size() > 0 ? arrAreas.get(0).getCode() : "";
                    // Any exception while rebuilding the district wheel is printed and ignored, so
                    // the province and city updates above still stand.
                    areaAdapter = new AddressTextAdapter(context, arrAreas, 0, maxsize, minSize);
                    wvArea.setVisibleItems(5);
                    wvArea.setViewAdapter(areaAdapter);
                    wvArea.setCurrentItem(0);
                    setTextViewSize("0", areaAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        wvProvince.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {

            }

            // Re-reads the province code at the index where scrolling stopped and enlarges that
            // item's text.
            public void onScrollingFinished(WheelView wheel) {
                int pCurrent = wheel.getCurrentItem();
                idP = mProvinceDataList.get(pCurrent).getCode();
                String currentText = (String) provinceAdapter.getItemText(wheel
                        .getCurrentItem());
                setTextViewSize(currentText, provinceAdapter);
            }
        });

        wvCity.addChangingListener(new OnWheelChangedListener() {
            // Only the district wheel depends on the city, so only it is rebuilt. The lookup key
            // joins the current strProvince with the new city name, for example "北京市-北京市" for the
            // defaults.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) cityAdapter.getItemText(wheel.getCurrentItem());
                strCity = currentText;
                idC = arrCity.get(wheel.getCurrentItem()).getCode();
                setTextViewSize(currentText, cityAdapter);
                ArrayList<AreaModel> areas = mAreaDataMap.get(strProvince + "-" + currentText);

                initAreas(areas);

                // Same as in the province listener. An empty district list has no district code
                // and empties the district wheel.
                try {
                    idA = arrAreas.size() > 0 ? arrAreas.get(0).getCode() : "";
                    areaAdapter = new AddressTextAdapter(context, arrAreas, 0, maxsize, minSize);
                    wvArea.setVisibleItems(5);
                    wvArea.setViewAdapter(areaAdapter);
                    wvArea.setCurrentItem(0);
                    setTextViewSize("0", areaAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        wvCity.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            // Re-reads the city code at the index where scrolling stopped and enlarges that item's
            // text.
            public void onScrollingFinished(WheelView wheel) {
                int pCurrent = wheel.getCurrentItem();
                idC = arrCity.get(pCurrent).getCode();
                String currentText = (String) cityAdapter.getItemText(wheel
                        .getCurrentItem());
                setTextViewSize(currentText, cityAdapter);
            }
        });

        wvArea.addChangingListener(new OnWheelChangedListener() {
            // The district is the lowest level, so only its name, code and highlighting change.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) areaAdapter.getItemText(wheel.getCurrentItem());
                strArea = currentText;
                idA = arrAreas.get(wheel.getCurrentItem()).getCode();
                setTextViewSize(currentText, areaAdapter);
            }
        });
        wvArea.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {

            }

            // Re-reads the district code at the index where scrolling stopped and enlarges that
            // item's text.
            public void onScrollingFinished(WheelView wheel) {
                int pCurrent = wheel.getCurrentItem();
                idA = arrAreas.get(pCurrent).getCode();
                String currentText = (String) areaAdapter.getItemText(wheel.getCurrentItem());
                setTextViewSize(currentText, areaAdapter);
            }
        });
    }


    /**
     * 关闭弹窗
     */
    public void setAnimationUpOut() {
        dismiss();
    }

    /**
     * Changes only the flag and the wheel's visibility. District data and idA keep updating while
     * the wheel is hidden; onClick simply leaves idA out of the code.
     */
    public void setTwoSelectCity(boolean isTwoSelect) {
        if (isTwoSelect) {
            isTwoSelectCity = true;
            wvArea.setVisibility(View.GONE);
        } else {
            isTwoSelectCity = false;
            wvArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches by displayed text. Each view returned by getTextViews whose text equals
     * currentItemText gets size 14, and every other view gets 12. If a list contains the same name
     * twice, both entries are enlarged.
     */
    public void setTextViewSize(String currentItemText,
                                AddressTextAdapter unitAdapter) {
        ArrayList<View> arrayList = unitAdapter.getTextViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) arrayList.get(i);
            currentText = textView.getText().toString();
            if (currentItemText.equals(currentText)) {
                textView.setTextSize(14);
            } else {
                textView.setTextSize(12);
            }
        }
    }

    /**
     * 地区滚轮的文字适配器
     */
    private class AddressTextAdapter extends AbstractWheelTextAdapter {
        /**
         * The same list object as arrCity, arrAreas or mProvinceDataList, so the item count
         * follows that list.
         */
        ArrayList<AreaModel> list;

        protected AddressTextAdapter(Context context, ArrayList<AreaModel> list, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.pop_item_text, 0, currentItem, maxsize, minsize);
            this.list = list;
            // Items are inflated from pop_item_text, and their text is placed in the view
            // tempValue.
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Appending "" turns a null name into the text "null".
            return list.get(index).getName() + "";
        }
    }

    /**
     * areaId is idP-idC in two-level mode and idP-idC-idA otherwise. All three names are passed in
     * both modes, so strArea is still sent in two-level mode.
     */
    public interface OnAddressCListener {
        public void onClick(String province, String city, String area, String areaId);
    }

    public void setAddressChangeListener(OnAddressCListener onAddressCListener) {
        this.onAddressCListener = onAddressCListener;
    }


    /**
     * 点击事件
     */
    public void onClick(View v) {
        // Only the confirm button reports a choice, and it does not dismiss the popup. With the
        // defaults, the three-level code is "2-2-3".
        if (v == btnSure) {
            if (onAddressCListener != null) {
                if (isTwoSelectCity) {
                    onAddressCListener.onClick(strProvince, strCity, strArea,
                            idP + "-" + idC);
                } else {
                    onAddressCListener.onClick(strProvince, strCity, strArea,
                            idP + "-" + idC + "-" + idA);
                }
            }
        } else {
            setAnimationUpOut();
        }
    }

    //读取JSON文件
    private void initJsonData() {//解析数据
        try {
            StringBuffer sb = new StringBuffer();
            // Read through the class loader as "assets/city.json" rather than through
            // AssetManager. If the resource is absent, is is null and the reader throws a
            // NullPointerException, which neither catch handles.
            InputStream is = context.getClass().getClassLoader().getResourceAsStream("assets/" + "city.json");
            // Decoding is fixed to UTF-8 whatever the platform's default charset is.
            InputStreamReader reader = new InputStreamReader(is, "utf-8");
            int len = -1;
            char[] buf = new char[2048];
            while ((len = reader.read(buf)) != -1) {
                // The reader decodes UTF-8 across chunk boundaries, so no character is split.
                sb.append(buf, 0, len);
            }
            is.close();
            // The top level of the file must be a JSON array of province objects.
            mJsonArray = new JSONArray(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads three levels. Every province, city and district object needs name, code and firatchar,
     * and the "child" array below it is optional. A missing field throws a JSONException that the
     * outer catch handles, so parsing stops at that point and only the entries read so far are
     * kept.
     */
    private void initData() {

        try {
            mProvinceDataList = new ArrayList<>();

            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject object = mJsonArray.getJSONObject(i);
                AreaModel areaModel = new AreaModel();
                areaModel.setName(object.getString("name"));

                areaModel.setCode(object.getString("code"));
                areaModel.setFiratchar(object.getString("firatchar"));
                mProvinceDataList.add(areaModel);
                JSONArray cities_array = null;
                try {
                    // getJSONArray throws when "child" is missing or is not an array; both cases
                    // are treated as having no children.
                    cities_array = object.getJSONArray("child");
                } catch (Exception e) {
                    // Skips the mCitiesDataMap entry, so the province still shows on the wheel but
                    // has no cities.
                    continue;
                }
                ArrayList<AreaModel> city_child = new ArrayList<>();
                for (int x = 0; x < cities_array.length(); x++) {
                    JSONObject citys_object = cities_array.getJSONObject(x);
                    AreaModel areaCity = new AreaModel();
                    areaCity.setName(citys_object.getString("name"));
                    areaCity.setCode(citys_object.getString("code"));
                    areaCity.setFiratchar(citys_object.getString("firatchar"));
                    city_child.add(areaCity);
                    JSONArray area_array = null;
                    try {
                        area_array = citys_object.getJSONArray("child");
                    } catch (Exception e) {
                        // The city is already in city_child, so it is listed but has no district
                        // entry, and its district wheel comes up empty.
                        continue;
                    }
                    ArrayList<AreaModel> area_Child = new ArrayList<AreaModel>();
                    for (int y = 0; y < area_array.length(); y++) {
                        JSONObject areas_object = area_array.getJSONObject(y);
                        AreaModel district = new AreaModel();
                        district.setName(areas_object.getString("name"));
                        district.setCode(areas_object.getString("code"));
                        district.setFiratchar(areas_object.getString("firatchar"));
                        area_Child.add(district);
                    }
                    // This key must be built the same way as the lookups in the constructor and
                    // listeners: province name, "-", city name.
                    mAreaDataMap.put(areaModel.getName() + "-" + areaCity.getName(), area_Child);
                }
                // Added only after all of the province's cities are read, so an exception partway
                // through leaves the whole province out of the map.
                mCitiesDataMap.put(areaModel.getName(), city_child);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Released once parsing ends; the raw array is not read again.
        mJsonArray = null;
    }


    /**
     * A null list counts as empty. strCity becomes the first entry, or "" when the list is empty.
     */
    public void initCity(ArrayList<AreaModel> city){

        // The map's list is kept as it is, so arrCity and the map entry are the same object.
        arrCity = city!=null ? city : new ArrayList<AreaModel>();
        strCity = arrCity.size()>0 ? arrCity.get(0).getName() : "";
    }

    /**
     * Same rule as initCity: a null list counts as empty, and strArea becomes the first name, or
     * "" when there is none.
     */
    public void initAreas(ArrayList<AreaModel> area){
        arrAreas = area!=null ? area : new ArrayList<AreaModel>();
        strArea = arrAreas.size()>0 ? arrAreas.get(0).getName() : "";
    }

    /**
     * 设置地区
     * @param pro
     * @param city
     * @param area
     */
    public void setAddress(String pro,String city,String area){
        // A null or empty argument leaves that wheel unchanged. getCityItem searches the current
        // arrCity, so a city is found only if that province's cities are already loaded.
        if (!TextUtils.isEmpty(pro)) {
            wvProvince.setCurrentItem(getProvinceItem(pro));
        }
        if (!TextUtils.isEmpty(city)) {
            wvCity.setCurrentItem(getCityItem(city));
        }
        if (!TextUtils.isEmpty(area)) {
            wvArea.setCurrentItem(getAreaItem(area));
        }
    }

    /**
     * Linear search by exact name. When nothing matches, it returns 0 and resets strProvince to
     * 北京市.
     */
    public int getProvinceItem(String province){
        int size = mProvinceDataList.size();
        for (int x = 0; x < size; x++) {
            if (province.equals(mProvinceDataList.get(x).getName())) {
                return x;
            }
        }
        strProvince = "北京市" ;
        return 0;
    }

    /**
     * Searches only the current arrCity. When nothing matches, it returns 0 and resets strCity to
     * 北京市.
     */
    public int getCityItem(String city){
        int size = arrCity.size();
        for (int x = 0; x < size; x++) {
            if (city.equals(arrCity.get(x).getName())) {
                return x;
            }
        }
        strCity = "北京市" ;
        return 0;
    }

    /**
     * Searches the current arrAreas and prints each entry it checks to standard output. When
     * nothing matches, it returns 0 and resets strArea to 东城区.
     */
    public int getAreaItem(String area){
        int size = arrAreas.size();
        for (int x = 0; x < size; x++) {
            System.out.println(arrAreas.get(x));
            if (area.equals(arrAreas.get(x).getName())) {
                return x;
            }
        }
        strArea = "东城区";
        return 0;
    }
}
