/*
 * Wraps one Android ProgressDialog that shows a horizontal bar for a task with a known maximum.
 * show builds a dialog only when none is visible and returns false otherwise. setProgress moves
 * the bar, finishProgress fills it and swaps in a completion message, and dismiss closes it; each
 * of these does nothing when no dialog is showing, because each checks isShowing first.
 */
package com.ralsalor.androidgap.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.ralsalor.util.AppUtils;

import yxoteagt.B;

public class LoadingDialog {

    private ProgressDialog dialog;
    /**
     * Completion text, read once in show and applied only by finishProgress.
     */
    private String message;

    public boolean show(Context context, final Runnable cancelAction, int maxProgress) {

        if (!isShowing()) {
            message = AppUtils.getResourceString(B.a(8648), context);
            // When the resource lookup yields this particular value, a built-in text is used
            // instead.
            if (message.equals(B.a(8649))) {
                message = B.a(8650);
            }
            dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(AppUtils.getResourceString(B.a(8651), context));
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(maxProgress);
            // The number format setter exists only from API level 11 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dialog.setProgressNumberFormat(AppUtils.getResourceString(B.a(8652), context));
            }
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling does not clear the dialog field, but isShowing then reports
                    // false, so a later show can build a new dialog.
                    dialog.dismiss();
                    cancelAction.run();
                }
            });
            // A display failure is only printed and show still returns true, although isShowing
            // will then report false.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public boolean setProgress(int progress) {
        if (isShowing()) {
            dialog.setProgress(progress);
            return true;
        }
        return false;
    }

    public boolean dismiss() {
        if (isShowing()) {
            dialog.dismiss();
            dialog = null;
            return true;
        }
        return false;
    }
    
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
    
    public void finishProgress() {
        if (isShowing()) {
            dialog.setProgress(dialog.getMax());
            dialog.setMessage(message);
        }
    }

}
