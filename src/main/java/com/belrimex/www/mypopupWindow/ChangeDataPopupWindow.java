/*
 * Shows a full-screen popup that turns a JSON array of objects with name, codeId and selected
 * fields into DataNewBean entries and lists their names on a five-row WheelView. setChangeData
 * must run before the wheel has content: it parses the text, builds the list, picks the
 * preselected row and adds the wheel listeners that keep defaultSelect and selectedId in step with
 * the wheel. Tapping the confirm button passes the current name and id to the registered
 * OnDataChangeListener without closing the popup. Any other wired tap closes it.
 */
package com.belrimex.www.mypopupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrimex.www.R;
import com.belrimex.www.data.modelBean.DataNewBean;
import com.belrimex.www.mypopupWindow.wheelview.OnWheelChangedListener;
import com.belrimex.www.mypopupWindow.wheelview.OnWheelScrollListener;
import com.belrimex.www.mypopupWindow.wheelview.WheelView;
import com.belrimex.www.mypopupWindow.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDataPopupWindow extends PopupWindow implements View.OnClickListener {
    private View lyChangeData;
    private View lyChangeDataChild;
    private Context context;
    private TextView btnSure;
    private TextView btnCancel;
    private WheelView wvData;
    private DataViewTextAdapter dataViewAdapter;

    private JSONArray mJsonArray;
    private ArrayList<DataNewBean> mDataList;

    /**
     * Name of the entry currently chosen. An empty value means none, and the wheel then starts at
     * row 0.
     */
    private String defaultSelect = "";
    /**
     * Id paired with defaultSelect. It stays null until a selected entry is parsed or a scroll
     * finishes.
     */
    private String selectedId;
    /**
     * Passed unchanged to the AbstractWheelTextAdapter constructor together with minSize.
     */
    private int maxsize = 15;
    private int minSize = 12;

    private OnDataChangeListener onDataChangeListener;

    public ChangeDataPopupWindow(Context context) {
        super(context);
        this.context=context;


        // Width and height are set to MATCH_PARENT below, so the outer layer covers the whole
        // screen and acts as the tap-to-close backdrop.
        View view = View.inflate(context, R.layout.pop_edit_data_layout,null);
        wvData = view.findViewById(R.id.wv_data);
        lyChangeData =  view.findViewById(R.id.ly_changeData);
        lyChangeData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAnimationUpOut();
            }
        });
        lyChangeDataChild =  view.findViewById(R.id.ly_changeData_child);
        btnSure = view.findViewById(R.id.btn_data_sure);
        btnCancel = view.findViewById(R.id.btn_data_cancel);

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);// 设置view获取焦点，其以下的事件将被禁止（存在返回true,点击事件无效等）
        this.setAnimationStyle(R.style.ButtonPopupAnimation); // 设置动画
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // The inner panel is routed to onClick as well. Because it is not btnSure, tapping it also
        // dismisses the popup.
        lyChangeDataChild.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }


    /**
     * 设置首选项数据
     */
    public Boolean setChangeData(String data){
        // Returns true only when the text is non-empty and parses to a non-empty array. initData
        // clears mJsonArray after use, so text that fails to parse leaves it null and yields false
        // instead of reusing an earlier array.
        if(!TextUtils.isEmpty(data)){
            initJsonData(data);
            if(mJsonArray != null && mJsonArray.length() > 0) {
                // initData sets defaultSelect and selectedId from the last entry marked selected,
                // or clears them when none is, so it must run before indexOfName reads
                // defaultSelect.
                initData();
                // Example: [{"name":"A"},{"name":"B","selected":"true"}] gives defaultSelect "B"
                // and index 1, so both the adapter and the wheel start on B.
                dataViewAdapter = new DataViewTextAdapter(context, mDataList , indexOfName(defaultSelect),
                        maxsize, minSize);
                wvData.setVisibleItems(5);
                wvData.setViewAdapter(dataViewAdapter);
                wvData.setCurrentItem(indexOfName(defaultSelect));
                wvData.addChangingListener(new OnWheelChangedListener() {

                    // This updates only the name while the wheel moves. The matching id is set in
                    // onScrollingFinished, so selectedId can lag behind defaultSelect until
                    // scrolling stops.
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        // The name is read from the wheel's current item rather than from
                        // newValue.
                        String currentText = (String) dataViewAdapter.getItemText(wheel.getCurrentItem());
                        defaultSelect = currentText;
                        setTextViewSize(currentText, dataViewAdapter);
                    }
                });
                wvData.addScrollingListener(new OnWheelScrollListener() {

                    public void onScrollingStarted(WheelView wheel) {

                    }

                    public void onScrollingFinished(WheelView wheel) {

                        // The id is looked up by the wheel's final position in mDataList, which
                        // lines up with the adapter because both use the same list.
                        selectedId=mDataList.get(wheel.getCurrentItem()).getId();
                        String currentText = (String) dataViewAdapter.getItemText(wheel.getCurrentItem());
                        setTextViewSize(currentText, dataViewAdapter);
                    }
                });
                return true;
            }
        }
        return false;
    }

    public void setAnimationUpOut() {
        ChangeDataPopupWindow.this.dismiss();
    }


    /**
     * 当前选中项字体变大
     */
    public void setTextViewSize(String currentItemText,DataViewTextAdapter adapter){
        // Views are matched by their text, not their position. Every cached view whose text equals
        // the current name gets size 14, including duplicate names, and all the others get 12.
        ArrayList<View> arrayList =  adapter.getTextViews();
        int size = arrayList.size();
        String currentText;
        for(int i=0; i<size; i++){
            TextView textView = (TextView) arrayList.get(i);
            currentText = textView.getText().toString();
            if(currentItemText.equals(currentText)){
                textView.setTextSize(14);
            }else{
                textView.setTextSize(12);
            }
        }

    }


    public void setDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }

    @Override
    public void onClick(View v) {
        // Confirm reports defaultSelect and selectedId as they stand. If no entry was marked
        // selected and the wheel was never moved, this sends "" and null even though row 0 is
        // shown.
        if(v==btnSure){

            if (onDataChangeListener!=null){
                onDataChangeListener.onDataChange(defaultSelect,selectedId);
            }
        }else {
            setAnimationUpOut();

        }
    }


    /**
     * Builds each row from pop_item_text and puts the entry name into its tempValue view.
     */
    private class DataViewTextAdapter extends AbstractWheelTextAdapter {
        ArrayList<DataNewBean> list;

        protected DataViewTextAdapter(Context context, ArrayList<DataNewBean> list,
                                      int currentItem, int maxsize, int minsize) {
            super(context, R.layout.pop_item_text , 0, currentItem, maxsize, minsize);
            this.list = list;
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

    private void initJsonData ( String str) {
        try {
            // On a parse error the exception is only printed, and mJsonArray keeps whatever it
            // held before.
            mJsonArray = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Missing names become "null", and a missing codeId falls back to the entry's position, so a
     * third entry without one gets id "2". When several entries are marked selected, the last one
     * wins.
     */
    private void initData()  {
        try {
            mDataList = new ArrayList<>();
            defaultSelect = "";
            selectedId = null;
            JSONObject jsonObj;
            DataNewBean dataNewBean;
            int len =  mJsonArray.length();
            for( int i=0; i<len ; i++){
                jsonObj =  mJsonArray.getJSONObject(i);
                dataNewBean = new DataNewBean();
                if(jsonObj.has("name")){
                    dataNewBean.setName(jsonObj.getString("name"));
                }else{
                    dataNewBean.setName("null");
                }
                if(jsonObj.has("codeId")){
                    dataNewBean.setId(jsonObj.getString("codeId"));
                }else{
                    dataNewBean.setId(i+"");
                }

                if(jsonObj.has("selected")) {
                    // Only a selected value whose text is exactly "true" counts.
                    if(jsonObj.getString("selected").equals("true")){
                        dataNewBean.setSelect(true);
                        defaultSelect = dataNewBean.getName();
                        selectedId = dataNewBean.getId();
                    }
                }
                mDataList.add(dataNewBean);
            }
        } catch (JSONException e) {
            // A bad element stops the loop, leaving only the entries parsed before it in
            // mDataList.
            e.printStackTrace();
        }
        // The array is dropped once mDataList holds the entries.
        mJsonArray = null;
    }




    public interface OnDataChangeListener{
        public void onDataChange(String data, String dataKey);
    }

    /**
     * Returns the first position whose name equals item, or 0 for an empty item.
     */
    public int indexOfName(String item ) {
        if(TextUtils.isEmpty(item)) {
            return 0;
        }
        int len = mDataList.size();
        int n = 0;
        for(int i=0; i < len; i++) {
            if(item.equals(mDataList.get(i).getName())) {
                return n;
            }
            n++;
        }
        // When nothing matches, defaultSelect is reset so that it agrees with row 0 being shown.
        defaultSelect ="";
        return 0;
    }

}
