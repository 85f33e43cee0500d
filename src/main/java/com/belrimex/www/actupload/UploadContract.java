/*
 * Declares the three roles of the upload screen: the view shows the list and the loading state,
 * the presenter drives it, and the model reads the intent and sends the files.
 */
package com.belrimex.www.actupload;

import android.os.Bundle;

import com.belrimex.www.BasePresenter;
import com.belrimex.www.BaseView;

import io.reactivex.Observer;

import java.util.List;
import java.util.Map;

public interface UploadContract {
    interface View extends BaseView<Presenter> {

        void initView();

        /**
         * 初始化适配器
         */
        void initRecyclerAdapter(List<UploadBeen> list);

        /**
         *  设置加载动画
         * @param isShowLoading
         */
        void setLoading(Boolean isShowLoading);

        void finishActivityUpload();
    }

    interface Presenter extends BasePresenter {

        /**
         * 设置适配器
         */
        void setRecyclerAdapter();

        /**
         * position is the list index of the row to drop.
         */
        void removeUploadListItem(int position);

        /**
         * 文件上传
         */
        void addFile(Map<String, Map> uploadMap);


        void deleteClipImage();
    }

    interface Model {

        /**
         * 解析intent
         */
        void parsingIntentData();

        /**
         * Returns the "userId" extra of the launching intent.
         */
        String backUserId();

        /**
         * 返回列表数据
         */
        List<UploadBeen> backUploadBeenList();

        /**
         * 返回bundle
         */
        Bundle backUploadBeenBundle();

        /**
         * 判断是否为裁剪
         */
        Boolean backIsCropActivity();

        /**
         * 文件上传
         */
        void uploadFileToXZ(Observer<Boolean> mObserver, Map<String, Map> uploadMap);
    }
}
