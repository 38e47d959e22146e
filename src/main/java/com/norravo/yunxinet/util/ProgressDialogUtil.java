/*
 * Wraps one progress dialog built from the given context: setProgressDialog shows it with a
 * message, cancelDialog closes it, and setDialogNull drops the reference.
 */
package com.norravo.yunxinet.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 处理中提示框Util类
 */
public class ProgressDialogUtil {
    private ProgressDialog progressDialog;
    private Context context;
    public ProgressDialogUtil(Context context){
        progressDialog = new ProgressDialog(context);
        this.context=context;
    }
    public void setProgressDialog( String msg){
        progressDialog.setMessage(msg);
        // Touches outside the dialog don't dismiss it, so it stays until cancelDialog is called.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
    public void cancelDialog(){
        if (progressDialog!=null){
            progressDialog.cancel();
        }
    }
    /**
     * After this call, setProgressDialog can no longer be used on this instance because the dialog
     * field is null.
     */
    public void setDialogNull(){
        if (progressDialog!=null){
            progressDialog=null;
        }

    }

}
