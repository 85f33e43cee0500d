/*
 * Shows one row per UploadBeen with its name, thumbnail, percent and progress bar. The first time
 * a bean is bound, it starts an UploadTask with the row's views and the activity's handler. The
 * bean is then marked, so rebinding after a scroll or refresh never starts a second task. The
 * cancel text decides what a click does: when it reads "删除", the row position goes to the handler
 * as a what 1 message. Otherwise, and only on the binding that started the task, the click tells
 * that task to stop.
 */
package com.belrimex.www.actupload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrimex.www.R;

import java.util.List;

public class UploadRecyclerAdapter extends RecyclerView.Adapter<UploadRecyclerAdapter.ViewHolder> {

    private List<UploadBeen> uploadBeenList;
    private Handler mCallHandler;
    /**
     * Set in onCreateViewHolder, which runs before a holder is bound, and then used for the Glide
     * loads.
     */
    private Context adapterContext;

    UploadRecyclerAdapter(List<UploadBeen> list, Handler mHandler) {
        uploadBeenList = list;
        mCallHandler = mHandler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        adapterContext = parent.getContext();
        View v = LayoutInflater.from(adapterContext).inflate(R.layout.item_upload, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final UploadBeen bean = uploadBeenList.get(position);
        holder.nameTv.setText(bean.getName());
        holder.percentTv.setText(bean.getProgress() + "%");
        // At 100 the bar is left unchanged and only the percent text updates.
        if (bean.getProgress() != 100) {
            holder.progressbar.setProgress(bean.getProgress());
        }
        Glide.with(adapterContext)
                .asBitmap()
                .load("file://"+bean.getPath())
                .into(holder.image);
        // The flag is set before execute, so a bean bound again never starts another task.
        if (!bean.getUpload()) {
            final UploadTask task = new UploadTask(bean, position, holder.progressbar, holder.cancelTv, holder.percentTv, mCallHandler);
            bean.setUpload(true);
            task.execute();
            holder.cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text shows whether the row can be deleted; otherwise the click cancels
                    // the running task.
                    if (holder.cancelTv.getText().equals("删除")) {
                        Message m = Message.obtain();
                        m.what = 1;
                        m.obj = position;
                        mCallHandler.sendMessage(m);
                    } else {
                        task.setIsCancelled(true);
                    }
                }
            });

        }else {
            // Rows already started have no task reference here, so only deletion is offered.
            holder.cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.cancelTv.getText().equals("删除")) {
                        Message m = Message.obtain();
                        m.what = 1;
                        m.obj = position;
                        mCallHandler.sendMessage(m);
                    }
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty screen.
        return uploadBeenList != null ? uploadBeenList.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView cancelTv;
        TextView percentTv;
        ImageView image;
        ProgressBar progressbar;

        ViewHolder(View view) {
            super(view);
            nameTv = view.findViewById(R.id.item_upload_name);
            cancelTv = view.findViewById(R.id.item_upload_cancle);
            percentTv = view.findViewById(R.id.item_upload_percent);
            image = view.findViewById(R.id.item_upload_img);
            progressbar = view.findViewById(R.id.item_upload_progress);
        }
    }
}
