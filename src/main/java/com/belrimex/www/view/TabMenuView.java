/*
 * A LinearLayout tab item that inflates tab_menu and holds an icon, a label and a badge, and
 * switches between an unselected and a selected look. It offers two styles: drawable ids given to
 * setImgResources and toggled by setSelect and setUnSelect, or image URLs loaded with Glide by
 * setMenuTabDefault and setMenuTabActive together with a background colour. Colours are kept as
 * hex strings and parsed only when applied. The tab also carries an index and a link URL that
 * callers set and read back.
 */
package com.belrimex.www.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.www.R;
import com.belrimex.www.data.XzConfig;
import com.belrimex.www.utils.ViewUtil;
import com.zhihu.matisse.GlideApp;

public class TabMenuView extends LinearLayout {
    private int index = 0;
    /**
     * These strings go to Color.parseColor when applied; textColorActive is the label colour that
     * setSelect uses.
     */
    private String textColor = "#666666", textColorActive = "#EF1200";
    /**
     * An empty active background makes setMenuTabActive leave the current background alone,
     * because setMenuTabBackgroundColor skips empty strings.
     */
    private String backgroundColor = "#FFFFFF", backgroundColorActive = "";
    private ImageView xzImgTab;
    private TextView xzNameTab, badge;
    private String xzTabUrl, imageUrl, imageUrlActive;
    private Context mContext;
    private LinearGradient mLinearGradient= new LinearGradient(0, 0, 0, ViewUtil.dp2px(12.0F), Color.parseColor("#000000"), Color.parseColor("#333333"), Shader.TileMode.CLAMP);

    public TabMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflaterXMLData(context);
    }

    public TabMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflaterXMLData(context);
    }

    public TabMenuView(Context context) {
        super(context);
        inflaterXMLData(context);
    }

    /**
     * The colour fields are assigned after inflation, which works because they are read only
     * later, by the select and style methods.
     */
    public TabMenuView(Context context, String textColor, String textColorActive, String backgroundColor, String backgroundColorActive) {
        super(context);
        inflaterXMLData(context);
        this.textColor = textColor;
        this.textColorActive = textColorActive;
        this.backgroundColor = backgroundColor;
        this.backgroundColorActive = backgroundColorActive;
    }

    /**
     * Every constructor runs this, so the child views are found before any setter uses them;
     * inflating with this as root attaches tab_menu under this view, which is why findViewById
     * finds them here.
     */
    private void inflaterXMLData(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.tab_menu, this);
        xzImgTab = findViewById(R.id.image_tabMenu);
        xzNameTab = findViewById(R.id.text_tabMenu);

        badge = findViewById(R.id.badge_tabMenu);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageUrlActive(String imageUrlActive) {
        this.imageUrlActive = imageUrlActive;
    }

    /**
     * Only the exact string "0" hides the label and any other value shows it; statue must not be
     * null because equals is called on it.
     */
    public void setTextStatue(String statue){
        if (statue.equals("0")){
            xzNameTab.setVisibility(GONE);
        }else {
            xzNameTab.setVisibility(VISIBLE);
        }
    }

    public void setImageV(){
        xzNameTab.setVisibility(GONE);
    }

    /**
     * Null or empty colours are skipped; a string Color.parseColor rejects is logged and the
     * previous background stays.
     */
    private void setMenuTabBackgroundColor(String color) {
        if (!TextUtils.isEmpty(color))
            try {
                setBackgroundColor(Color.parseColor(color));
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setMenuTabName(String name) {
        xzNameTab.setText(name);
    }

    public String getTextColor() {
        return textColor;
    }

    public void setImageResource(int resId) {
        xzImgTab.setImageResource(resId);
    }

    /**
     * A null or empty URL leaves the current image in place; otherwise Glide decodes the image as
     * a bitmap and fits it centred into the icon view.
     */
    private void displayImageByUrl(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            GlideApp.with(mContext)
                    .asBitmap()
                    .fitCenter()
                    .load(imgUrl)
                    .into(xzImgTab);
        }
    }

    public void setMenuTabIndex(int index) {
        this.index = index;
    }

    public int getMenuTabIndex() {
        return index;
    }

    /**
     * A relative href gets XzConfig.baseUrl put in front, so "/goods" becomes baseUrl + "/goods",
     * while anything starting with "http" (including https) is kept as is; href must not be null.
     */
    public void setMenuTabUrl(String href) {
        xzTabUrl = href;
        if (!xzTabUrl.startsWith("http"))
            this.xzTabUrl = XzConfig.baseUrl + xzTabUrl;
    }

    public String getMenuTabUrl() {
        return xzTabUrl;
    }

    private int imgResource,imgActResource;
    /**
     *
     * @param imgResource  未选中的状态图片
     * @param imgActResource  选中的状态图片
     */
    public void setImgResources(int imgResource,int imgActResource){
        this.imgResource = imgResource;
        this.imgActResource = imgActResource;
        // Unlike setMenuTabBackgroundColor, this parse has no try/catch, so a malformed
        // backgroundColor throws here.
        setBackgroundColor(Color.parseColor(backgroundColor));
    }

    /**
     * 默认状态
     */
    public void setUnSelect(){
        // imgResource stays 0 until setImgResources has been called.
        xzImgTab.setImageResource(imgResource);
        xzNameTab.setTextColor(Color.parseColor("#666666"));
    }

    /**
     * 点击选中状态
     */
    public void setSelect(){
        xzImgTab.setImageResource(imgActResource);
        xzNameTab.setTextColor(Color.parseColor(textColorActive));
    }

    public void setMenuTabDefault() {
        setMenuTabNameColor(textColor);
        setMenuTabBackgroundColor(backgroundColor);
        displayImageByUrl(imageUrl);
    }

    private void setMenuTabNameColor(String color) {
    }

    public void setMenuTabActive() {
        setMenuTabNameColor(textColorActive);
        setMenuTabBackgroundColor(backgroundColorActive);
        displayImageByUrl(imageUrlActive);
    }

    /**
     * isShow goes straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE; for
     * example setBadge(VISIBLE, 3) shows the text "3".
     */
    public void setBadge(int isShow, int mBadgeCount) {
        badge.setVisibility(isShow);
        badge.setText(String.valueOf(mBadgeCount));
    }
}
