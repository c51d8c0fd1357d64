package com.ElbeLor.Dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import com.ElbeLor.R;

public class DialogUtils {
    /**
     * Builds a spinner dialog with no title that the user cannot cancel; the caller must show and
     * dismiss it.
     */
    public static ProgressDialog progressDialog(Context mcontext, String message)
    {
        ProgressDialog progDailog = new ProgressDialog(mcontext,R.style.MyTheme);
        progDailog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progDailog.setMessage(message);
        progDailog.setIndeterminate(true);
        progDailog.setIndeterminateDrawable(mcontext.getResources().getDrawable(R.drawable.custome_progress_dialog));
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progDailog.setCancelable(false);
        return progDailog;
    }
}
