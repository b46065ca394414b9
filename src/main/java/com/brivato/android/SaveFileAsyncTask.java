package com.brivato.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.brivato.ApplicationStone;

/**
 * Saves the open drawing through the engine, in the format of the version setting, then sends
 * 200 (saved) or 201 (failed) to the handler. With showDialog a progress dialog with the message
 * is shown meanwhile, as the screen's mSaveDialog, which the handler dismisses.
 */
public class SaveFileAsyncTask extends AsyncTask<String, Void, Boolean> {
    private final Context mContext;
    private final String mMessage;
    private final Handler mHandler;
    private final boolean mShowDialog;

    public SaveFileAsyncTask(Context context, String message, Handler handler, boolean showDialog) {
        mContext = context;
        mMessage = message;
        mHandler = handler;
        mShowDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
        if (mShowDialog && mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).mSaveDialog = ProgressDialog.show(mContext, null, mMessage, true, false);
        }
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        ApplicationStone app = ApplicationStone.getInstance();
        return app.getJNIMethodCall().JavaSaveDocument(paths[0], app.getVersions()) == 0;
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        mHandler.sendEmptyMessage(saved ? 200 : 201);
    }
}
