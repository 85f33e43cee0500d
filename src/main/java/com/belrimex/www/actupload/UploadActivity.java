/*
 * Screen that lists the chosen files, tracks which ones have finished uploading, and submits them.
 * onCreate builds an UploadPresenter, which calls back initView and then initRecyclerAdapter, so
 * the views are bound before the list appears. The adapter reports to mCallHandler. A what 0
 * message records one file's result in uploadMap under its row position, and a what 1 message asks
 * to delete a row. Submitting hands uploadMap to the presenter, which drives setLoading and
 * finally finishActivityUpload.
 */
package com.belrimex.www.actupload;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrimex.www.BaseActivity;
import com.belrimex.www.R;
import com.belrimex.www.alertdialog.MyAlertDialog;
import com.belrimex.www.data.Constant;
import com.belrimex.www.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadActivity extends BaseActivity implements UploadContract.View {

    public ProgressDialog progressDialog;
    public List resultList;
    private RecyclerView mRecyclerView;
    private UploadRecyclerAdapter mAdapter;
    private UploadPresenter mPresenter;
    /**
     * Holds the results of finished uploads, keyed by row position as a string, so "0" holds the
     * first row's file. The keys must keep following the list order after deletions.
     */
    public Map<String, Map> uploadMap = new HashMap<>();
    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and can touch uploadMap and the adapter without locking.
     */
    Handler mCallHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 保存已上传图片的信息
                case 0:
                    // msg.obj must be a Map with a "postion" entry, or toString throws. Only the
                    // listed fields are copied into a fresh map, so the later upload request reads
                    // a fixed set of keys.
                    Map result = (Map) msg.obj;
                    Map map = new HashMap();
                    map.put("size", result.get("size"));
                    map.put("file", "" + result.get("file"));
                    map.put("name", result.get("name"));
                    map.put("thumb", result.get("thumb"));
                    map.put("src", result.get("src"));
                    map.put("extensions", result.get("extensions"));
                    String key = result.get("postion").toString();
                    uploadMap.put(key, map);
                    break;
                case 1:
                    // msg.obj is the adapter row position, boxed as an Integer.
                    final int index = (int) msg.obj;
                    MyAlertDialog dialog = new MyAlertDialog(UploadActivity.this);
                    dialog.setTitle("该图片文件将会被删除");
                    dialog.setDialogCallback(new MyAlertDialog.DialogCallBack() {
                        @Override
                        public void dialogDo() {
                            // The result is dropped and the row removed before the keys shift, so
                            // getItemCount below already returns the new size.
                            uploadMap.remove(String.valueOf(index));
                            mPresenter.removeUploadListItem(index);
                            // the rows below move up one, so do their uploaded files' keys
                            for (int i = index + 1; i <= mAdapter.getItemCount(); i++) {
                                Map moved = uploadMap.remove(String.valueOf(i));
                                if (moved != null) uploadMap.put(String.valueOf(i - 1), moved);
                            }
                            // A full refresh rebinds every row, so each click listener captures
                            // its new position.
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        // Pads the top by the status bar height so the content starts below it.
        findViewById(R.id.base_uploadAct).setPadding(0, CommonUtils.getStatusBarHeight(CommonUtils.getContext()), 0, 0);
        findViewById(R.id.base_uploadAct).setBackgroundColor(Color.parseColor(Constant.topBarColor));

        // This must come after setContentView, because the presenter constructor calls initView
        // and initRecyclerAdapter, which look up views.
        mPresenter = new UploadPresenter(this, getIntent());
    }

    /**
     * Left empty; mPresenter is assigned directly in onCreate.
     */
    @Override
    public void setPresenter(UploadContract.Presenter presenter) {

    }

    @Override
    public void initView() {
        resultList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.recyclerView_uploadAct);
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialogTips();
            }
        });
        findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no finished uploads there is nothing to send, so the screen just closes.
                if (uploadMap.size() > 0) {
                    mPresenter.addFile(uploadMap);
                } else {
                    finishActivityUpload();
                }

            }
        });
    }

    /**
     * The system back key goes through the same confirmation as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        showDeleteDialogTips();
    }

    @Override
    public void setLoading(Boolean isShowLoading) {
        // One dialog is reused across calls; it is created on the first show.
        if (isShowLoading) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, "", "修改中...", true);
            } else {
                progressDialog.show();
            }
        } else {
            // The dismiss is skipped while the activity is finishing.
            if (!isFinishing()) {
                if (progressDialog != null) progressDialog.dismiss();
            }
        }
    }

    @Override
    public void initRecyclerAdapter(List<UploadBeen> list) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter keeps the same list object that the presenter removes items from, so
        // removals appear after notifyDataSetChanged.
        mAdapter = new UploadRecyclerAdapter(list, mCallHandler);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void finishActivityUpload() {
        finish();
        // Plays the slide-out animation after finishing.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * The screen closes only when the dialog's callback fires, so cancelling the dialog keeps it
     * open.
     */
    private void showDeleteDialogTips() {
        MyAlertDialog dialog = new MyAlertDialog(this);
        dialog.setTitle("关闭后上传的文件将会被删除");
        dialog.setDialogCallback(new MyAlertDialog.DialogCallBack() {
            @Override
            public void dialogDo() {
                finishActivityUpload();
            }
        });
        dialog.show();
    }
}
