/*
 * Shows a list of strings as the rows of an action sheet, putting each string into the TextView
 * found in a row inflated from dialog_sheet_item. Tapping a row passes its zero-based index to
 * XzConfig.myJsCallBack as a JSON string, then dismisses the owning dialog if one was given.
 */
package com.belrimex.www.alertdialog.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.www.R;
import com.belrimex.www.alertdialog.ActionSheetDialog;
import com.belrimex.www.data.XzConfig;

import java.util.List;

public class ActionSheetAdapter extends RecyclerView.Adapter<ActionSheetAdapter.MyViewHolder> {
    private List<String> dataList;
    private ActionSheetDialog dialog;

    public ActionSheetAdapter(List<String> dataList, ActionSheetDialog dialog) {
        this.dataList = dataList;
        this.dialog = dialog;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_sheet_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.textView.setText(dataList.get(position));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row's adapter position becomes tapIndex, so tapping the third row
                // sends tapIndex 2. The callback fires before the dialog is dismissed.
                XzConfig.myJsCallBack("{\"data\": {\"tapIndex\":"+String.valueOf(position)+"},\"success\":true, \"errorMassage\":\"showActionSheet:ok\"}");
                if(dialog!=null){
                    dialog.dismiss();
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the sheet shows empty instead of failing.
        return dataList != null ? dataList.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.button_sheetDialogItem);
        }
    }
}
