package com.brivato;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivato.http.BaseAPI;
import com.brivato.http.BaseURL;
import com.brivato.sharedpreferences.AppSharedPreferences;
import com.debugTools.debugTool;
import com.gjsglk.gogj.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.stone.tools.DeviceUtils;

import java.io.File;

/**
 * Version update and error-log upload. getUpdateInfo asks the update server for the newest
 * version; a newer version code than the app's shows the update dialog, whose "update now" hands
 * the APK to DownloadManager and stores the download's id, which CompleteReceiver reads to open
 * the installer. check2UploadErrorLog sends the engine's log file to the server and deletes it
 * once the server has accepted it.
 */
public class AppUpdateManager {
    private static final String TAG = AppUpdateManager.class.getSimpleName();
    /** AppSharedPreferences key of the APK download's id; CompleteReceiver reads it. */
    public static final String KEY_DOWNLOAD_ID = "download_id";
    /** The engine's log file in its system folder (JNIMethodCall.GetSysPath). */
    public static final String ERROR_LOG_NAME = "error.log";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private final Context mContext;
    private final HttpUtils mHttpUtils = new HttpUtils();

    public AppUpdateManager(Context context) {
        mContext = context;
    }

    /**
     * Asks for the newest version and offers it when its version code is higher than the app's.
     * The automatic check (auto true) says nothing else; a manual check also tells that the app
     * is up to date or that the request failed.
     */
    public void getUpdateInfo(final boolean auto) {
        RequestParams params = BaseAPI.getRequestParams();
        params.addBodyParameter("c_version", DeviceUtils.getAppVersionName(mContext));
        params.addBodyParameter("c_version_code", String.valueOf(DeviceUtils.getAppVersionCode(mContext)));
        params.addBodyParameter("c_language", DeviceUtils.getLanguage());
        mHttpUtils.send(HttpMethod.POST, BaseAPI.getRequestURL(BaseURL.ACTION_APP_UPDATE), params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject newestVersion = null;
                        try {
                            newestVersion = JSON.parseObject(responseInfo.result);
                        } catch (Exception e) {
                            debugTool.e(TAG, "Data parsing errors");
                        }
                        if (newestVersion == null) {
                            tellFailure(auto);
                        } else if (newestVersion.getIntValue("version_code") > DeviceUtils.getAppVersionCode(mContext)) {
                            showUpdateDialog(newestVersion);
                        } else if (!auto) {
                            ApplicationStone.getInstance().showToastPublic(mContext.getString(R.string.UMAlreadyNewVersion));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        debugTool.e(TAG, msg);
                        tellFailure(auto);
                    }
                });
    }

    private void tellFailure(boolean auto) {
        if (!auto) {
            ApplicationStone.getInstance().showToastPublic(mContext.getString(R.string.toast_error));
        }
    }

    /** The update dialog: the new version's name and notes, "update now" and "not now". */
    private void showUpdateDialog(final JSONObject newestVersion) {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
        View layout = View.inflate(mContext, R.layout.dialog_base_layout, null);
        ((TextView) layout.findViewById(R.id.title)).setText(R.string.UMUpdateTitle);
        ((TextView) layout.findViewById(R.id.text_dialog_tipText)).setText(
                mContext.getString(R.string.UMNewVersion) + newestVersion.getString("version_name") + "\n\n"
                        + mContext.getString(R.string.UMUpdateContent) + "\n" + newestVersion.getString("update_log"));
        layout.findViewById(R.id.buttonDialogA).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startDownload(newestVersion.getString("apk_url"), newestVersion.getString("version_name"));
            }
        });
        layout.findViewById(R.id.buttonDialogB).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }

    /** Hands the APK to DownloadManager and keeps the download's id for CompleteReceiver. */
    private void startDownload(String apkUrl, String versionName) {
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setTitle(mContext.getString(R.string.app_name) + " " + versionName);
        request.setDescription(mContext.getString(R.string.UMUpdateDownload));
        request.setMimeType(APK_MIME_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long downloadId = downloadManager.enqueue(request);
        AppSharedPreferences.getInstance().setLongValue(KEY_DOWNLOAD_ID, downloadId);
        ApplicationStone.getInstance().showToastPublic(mContext.getString(R.string.UMUpdateDownload));
    }

    /** Uploads the engine's log file when there is one; the server's acceptance deletes it. */
    public void check2UploadErrorLog() {
        final File logFile = new File(ApplicationStone.getInstance().getJNIMethodCall().GetSysPath() + ERROR_LOG_NAME);
        if (!logFile.exists()) {
            return;
        }
        RequestParams params = BaseAPI.getRequestParams();
        params.addBodyParameter("c_version", DeviceUtils.getAppVersionName(mContext));
        params.addBodyParameter("file", logFile);
        mHttpUtils.send(HttpMethod.POST, BaseAPI.getRequestURL(BaseURL.ACTION_APP_ERRORLOG), params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        logFile.delete();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The file stays for the next start.
                        debugTool.e(TAG, msg);
                    }
                });
    }
}
