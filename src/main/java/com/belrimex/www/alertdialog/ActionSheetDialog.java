/*
 * Bottom-anchored action sheet that lists string items in a RecyclerView above a cancel button.
 * Each constructor inflates the same layout through setDialogContent. Callers then supply the
 * items with initData and open the sheet with showActionSheet, which stretches the window across
 * the bottom edge.
 */
package com.belrimex.www.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belrimex.www.R;
import com.belrimex.www.alertdialog.adapter.ActionSheetAdapter;
import com.belrimex.www.alertdialog.decoration.DividerItemDecoration;

import java.util.List;

public class ActionSheetDialog extends Dialog {
    private RecyclerView recyclerView;

    private ActionSheetAdapter adapter;

    public ActionSheetDialog(Context context) {
        super(context);

        setDialogContent();
    }

    public ActionSheetDialog(Context context, int themeResId) {
        super(context, themeResId);

        setDialogContent();
    }

    protected ActionSheetDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        setDialogContent();
    }


    /**
     * Touching outside does not close the sheet; the cancel view dismisses it, and the isShowing
     * guard makes a repeated tap do nothing.
     */
    private void setDialogContent() {
        setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_action_sheet, null);
        recyclerView = view.findViewById(R.id.recyclerview_sheetDialog);

        view.findViewById(R.id.cancel_sheetDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        setContentView(view);
    }

    public void showActionSheet() {
        if (!isShowing()) {
            show();
        }

        // Window attributes are applied after show on every call, making the sheet full width, as
        // tall as its content and pinned to the bottom with no decor padding, so it spans edge to
        // edge.
        WindowManager.LayoutParams windowAttributes = getWindow().getAttributes();
        windowAttributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowAttributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowAttributes.gravity = Gravity.BOTTOM;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(windowAttributes);
    }


    public void initData(List<String> items) {
        // Each call builds a new adapter from the list and hands it this dialog, and it also adds
        // another divider decoration to the RecyclerView.
        adapter = new ActionSheetAdapter(items,ActionSheetDialog.this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL_LIST));
        recyclerView.setAdapter(adapter);

    }
}
