package com.mellador.oppo.util;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.mellador.oppo.R;

public class LoadingDialog {

    /**
     * A holder class gives lazy, thread-safe creation of the singleton.
     */
    private static final class Holder {private static final LoadingDialog INSTANCE = new LoadingDialog();}

    public static LoadingDialog getInstance() { return Holder.INSTANCE; }

    private AlertDialog dialog;

    private LoadingDialog() {
    }

    public void show() {
        showWithCancelable(true);
    }

    public void showWithCancelable(boolean cancelable) {
        // Nothing is shown without a current activity, and a dialog that is already showing over
        // it is not shown twice.
        if (GameHelper.getCurrentActivity() == null) return;
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == GameHelper.getCurrentActivity()) return;
        // The dialog is built once per activity and reused there, so the cancelable value from
        // the first call in that activity remains in force.
        if (dialog == null || dialog.getOwnerActivity() != GameHelper.getCurrentActivity()) {
            View loadingView = LayoutInflater.from(GameHelper.getCurrentActivity()).inflate(R.layout
                    .loading, null);
            dialog = new AlertDialog.Builder(GameHelper.getCurrentActivity()).setView
                    (loadingView).setCancelable(cancelable).create();
            dialog.setOwnerActivity(GameHelper.getCurrentActivity());
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

}
