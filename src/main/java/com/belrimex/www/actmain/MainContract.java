package com.belrimex.www.actmain;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrimex.www.BasePresenter;
import com.belrimex.www.BaseView;
import com.belrimex.www.data.modelBean.AppInfoItemsModel;
import com.belrimex.www.view.TabMenuView;

import java.util.ArrayList;

/**
 * MVP contract for the main screen: Model holds the AppInfo configuration, View is MainActivity's
 * fragment and tab operations, Presenter connects them.
 */
public interface MainContract {

    /**
     * 封装对数据的操作
     */
    interface Model {

        /**
         * 获取AppInfo配置模型
         * @return
         */
        AppInfoItemsModel backAppInfoModel();

        /**
         * 设置主界面标签索引
         * @param menuIndex
         */
        void setMenuIndex(int menuIndex);

        /**
         * 页面刷新
         * @param fragment
         */
        void pageReFresh(Fragment fragment);

        /**
         * 格式化AppInfo配置信息
         */
        void appInfoFormat();

        /**
         * 封装菜单模型
         */
        ArrayList<TabMenuView> backMenuViewList();

        /**
         * 获取标签数目
         * @return
         */
        int backMenuTabSize();

        /**
         * 获取菜单背景色
         * @return
         */
        String backMenuBgColor();

        /**
         * 获取当前标签索引
         * @return
         */
        int backMenuIndex();

        /**
         * 获取七牛服务器地址URL
         * @return
         */
        String backQiNiuUrl();

        /**
         * 中间特殊按钮是否展示
         * @return
         */
        boolean backBulgeShowOrHidden();
    }

    /**
     * 中介者与View交互接口
     */
    interface View extends BaseView<MainContract.Presenter> {

        /**
         * 标签布局初始化
         */
        void initMenuTab(int menuSize, String bgColor);

        /**
         * 跳转请求——Activity——整体界面
         *
         * @param fragBundle
         */
        void xzIntentFragment(Bundle fragBundle);

        /**
         * 添加非首页Fragment请求
         *
         * @param pageUrl
         * @param fragTag
         */
        void addMenuFragment(String pageUrl, String fragTag);

        /**
         * 添加首页Fragment请求
         *
         * @param fragRid
         * @param fragTag
         */
        void addMenuFragment(int fragRid, String fragTag);

        /**
         * Adds the home page fragment under fragTag.
         */
        void addHomeFragment(int fragRid, String fragTag);

        /**
         * 显示指定的——Fragment——子页面
         *
         * @param fragment
         */
        void showMenuFragment(Fragment fragment);

        /**
         * 隐藏指定的——Fragment——子页面
         *
         * @param fragment
         */
        void hideMenuFragment(Fragment fragment);

        /**
         * 设置中间特殊按钮的图片
         * @param imageUrl
         */
        void setSpecialBulgeImage(String imageUrl);

        /**
         * 中间特殊按钮点击后打开对应页面
         * @param targetUrl
         */
        void executeBulgeClick(String targetUrl);

        /**
         * 通过Tag查找Fragment实例是否存在
         * @param fragTag
         */
        Fragment findFragmentByTag(String fragTag);

        /**
         * 检测版本更新
         */
        void checkUpdate();

    }

    /**
     * 中介者——与Model交互接口
     */
    interface Presenter extends BasePresenter {

        /**
         * 初始化APP全局配置信息
         */
        void initAppInfo();

        /**
         * 根据AppInfo配置信息，展示相关的UI页面（主界面标签初始化）
         */
        void initMenuTab();

        /**
         * 根据标签索引处理Fragment切换
         * @param index
         */
        void onMenuTabClickListener(int index);

        /**
         * 添加标签页Fragment
         * @param pageUrl
         * @param index
         */
        void addMenuFragment(String pageUrl, int index);

        /**
         * 显示指定的主界面标签页
         * @param parentIndex
         */
        void xzAction_showSpecifiedMainPage(int parentIndex);

        /**
         * 刷新标签页内容
         */
        void xzAction_refreshMenuFragment();

        /**
         * 设置当前页面
         * @param menuIndex
         */
        void xzAction_currentPage(int menuIndex);

        /**
         * 返回并刷新
         */
        void xzAction_backAndRefresh();

        /**
         * 未读消息获取
         */
        void xzAction_queryUnreadMsg();

        /**
         * 对中间特殊按钮标签设置图片
         * @param imageUrl
         */
        void setSpecialBulgeImage(String imageUrl, String targetUrl);

    }
}
