// Stand-in for the KProgressHUD library, which no registry serves: a modal spinner dialog with a label.
package com.kaopiz.kprogresshud;

import android.app.ProgressDialog;
import android.content.Context;

public class KProgressHUD {

    /**
     * Only the spinner style exists in this stub, unlike KProgressHUD, which also offers
     * determinate pie, annular and bar styles.
     */
    public enum Style { SPIN_INDETERMINATE }

    private final ProgressDialog dialog;

    private KProgressHUD(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        dialog.setIndeterminate(style == Style.SPIN_INDETERMINATE);
        return this;
    }

    public KProgressHUD setLabel(String label) {
        dialog.setMessage(label);
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        dialog.setMax(maxProgress);
        return this;
    }

    public void setProgress(int progress) {
        dialog.setProgress(progress);
    }

    public KProgressHUD show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
