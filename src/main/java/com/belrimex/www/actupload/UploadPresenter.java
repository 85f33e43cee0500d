/*
 * Links the upload screen to its model. The constructor has the view bind its widgets, builds the
 * model from the intent, and then hands the model's list to the view's adapter.
 * removeUploadListItem edits that same list. addFile shows loading and starts the upload; on a
 * true result it deletes the cropped source file when needed and closes the screen.
 */
package com.belrimex.www.actupload;

import android.content.Context;
import android.content.Intent;

import com.belrimex.www.utils.CommonUtils;
import com.belrimex.www.utils.FileUtil;
import com.belrimex.www.zww.KtKt;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;
import java.util.Map;

public class UploadPresenter implements UploadContract.Presenter {
    private UploadContract.View xzView;
    private UploadModel xzModel;
    private Context xzAppContext;
    private List<UploadBeen> uploadBeenList;


    /**
     * The order matters: initView must run before subscribe calls initRecyclerAdapter, and the
     * model must exist before its list is read.
     */
    public UploadPresenter(UploadContract.View view, Intent intent) {
        xzView = view;
        xzView.initView();
        xzModel = new UploadModel(this, intent);
        xzAppContext = CommonUtils.getContext();
        subscribe();
    }

    @Override
    public void subscribe() {
        setRecyclerAdapter();
    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void setRecyclerAdapter() {
        uploadBeenList = xzModel.backUploadBeenList();
        xzView.initRecyclerAdapter(uploadBeenList);
    }

    @Override
    public void removeUploadListItem(int index){
        // Removes the row from the shared list the adapter shows; the caller then refreshes the
        // adapter.
        uploadBeenList.remove(index);
    }

    /**
     *  文件上传
     * @param uploadMap
     */
    @Override
    public void addFile(Map<String, Map> uploadMap) {
        xzView.setLoading(true);
        Observer<Boolean> mObserver = new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                KtKt.log("AndroidSchedulers");
            }

            @Override
            public void onNext(Boolean aBoolean) {
                // Loading is hidden for every result. On false the screen stays open so the user
                // can submit again.
                xzView.setLoading(false);
                if(aBoolean){
                    // In the crop flow the first listed path is the cropped image. It is deleted
                    // and then rescanned so the media store drops it.
                    if(xzModel.backIsCropActivity()){
                        String cropImageUrl = xzModel.backUploadBeenList().get(0).getPath();
                        FileUtil.delete(new File(cropImageUrl));
                        FileUtil.scanFileAsync(xzAppContext,cropImageUrl);
                    }
                    xzView.finishActivityUpload();
                }
            }

            @Override
            public void onError(Throwable e) {
                // An error only hides loading; the screen stays open.
                xzView.setLoading(false);
            }

            @Override
            public void onComplete() {

            }
        };
        xzModel.uploadFileToXZ(mObserver, uploadMap);
    }

    @Override
    public void deleteClipImage() {

    }
}
