/*
 * Gets a usable copy of the secure payment module onto the device and reports the outcome through
 * an IabCallbacks.OnUpgradeFinishedListener. start() either reports success at once or shows an
 * UpgradeUi, after first trying to seed the app-private apk file from the bundled asset. The UI
 * then drives downloadApk(), retryDownload(), cancel() and install(). The apk path is resolved
 * once and cached in apkFile, and every later step reads and writes that same file. start() must
 * run before the download and install methods, because it stores resultCallback and creates
 * uiCallback, which those paths call without null checks.
 */
package cn.m4399.iab.billing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * Download, copy, install the secure module. Supports asset apk or download apk.
 * 
 */
public class ApkDownloader {
    private Context mContext;
    /**
     * Minimum versionCode an installed or archived module must reach; the comparison is >=, so an
     * equal version counts as usable.
     */
    private final int requiredVersionCode;
    private final String downloadUrl;
    /**
     * Computed once in the constructor, so an install done later in this object's life is not
     * reflected by isVersionMatched().
     */
    private final boolean versionMatched;
    /**
     * Set by start(); after a successful asset copy it is not copied again, while a failed copy
     * leaves it false so the next start() tries again.
     */
    private boolean copied;
    private File apkFile;
    private UpgradeUi uiCallback;
    private IabCallbacks.OnUpgradeFinishedListener resultCallback;
    private AsyncHttpClient httpClient;
    private final String apkName = "m4399SecurityIab.apk";
    private final String wechatPackage = "com.tencent.mm";
    private final int bufferSize = 1024;

    public ApkDownloader(Context context, int versionCode, String url) {
        mContext = context;
        requiredVersionCode = versionCode;
        downloadUrl = url;

        httpClient = new AsyncHttpClient();
        PackageInfo localIab = getPackageInfo("cn.m4399.securepayment");
        // A missing package gives false: with required version 6, an installed versionCode 5 gives
        // false and 6 gives true.
        versionMatched = localIab == null ? false : localIab.versionCode >= requiredVersionCode;
    }

    /**
     * Check the installed and the downloaded module, report success directly
     * when the installed one is usable, otherwise show the upgrade UI.
     * 
     * @param callback to handle download successful or failure event.
     */
    public void start(IabCallbacks.OnUpgradeFinishedListener callback) {
        resultCallback = callback;

        boolean isSecurePayInstalled = isSecurePayInstalled();
        boolean versionMatched = isVersionMatched();
        boolean isDownloadValid = isDownloadedApkUsable();
        // The bundled asset is copied only when no valid archive is on disk, and the result is
        // re-checked because the asset itself may be older than requiredVersionCode.
        if (!isDownloadValid && !copied) {
            copied = copyAssetApk();
            isDownloadValid = isDownloadedApkUsable();
        }

        // Installed and current reports OK and returns. Installed but stale gives FILE_OK if the
        // archive is usable, else NOT_VALID. Not installed gives FILE_OK or FILE_MISS. Every path
        // except the first ends in the upgrade UI with that code.
        int error = -1;
        if (isSecurePayInstalled) {
            if (versionMatched) {
                resultCallback.onUpgradeFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, ""));
                return;
            }
            error = isDownloadValid ? IabResult.IAB_DOWNLOADED_FILE_OK
                    : IabResult.IAB_DOWNLOADED_NOT_VALID;
        } else {
            error = isDownloadValid ? IabResult.IAB_DOWNLOADED_FILE_OK
                    : IabResult.IAB_DOWNLOADED_FILE_MISS;
        }

        // The UI gets this downloader so its actions can call downloadApk(), cancel() and
        // install().
        uiCallback = new UpgradeUi(mContext, this);
        uiCallback.show(new IabResult(error, ""));
    }

    /**
     * Download the secure payment module from remote url, report the result
     * statue to callbacks.
     */
    public void downloadApk() {
        // Each failure path reports to both sides: the listener gets IAB_UPGRADE_ERROR and the UI
        // shows the same formatted message.
        File apk = getApkFile();
        if (apk == null) {
            String errorMsg = getErrorMessage("m4399_rec_iab_storage_error");
            resultCallback.onUpgradeFinished(new IabResult(IabResult.IAB_UPGRADE_ERROR, errorMsg));
            uiCallback.onError(errorMsg);
            return;
        }

        // The file is emptied before each download, so a retry does not build on a partial or
        // asset-copied file.
        if (!recreateApkFile()) {
            String errorMsg = getErrorMessage("m4399_rec_iab_recreate_error");
            resultCallback.onUpgradeFinished(new IabResult(IabResult.IAB_UPGRADE_ERROR, errorMsg));
            uiCallback.onError(errorMsg);
            return;
        }

        httpClient.clearBasicAuth();
        // On success the handler only tells the UI the file is ready; the listener hears nothing
        // until install() runs or an error occurs.
        httpClient.get(mContext, downloadUrl, new RangeFileAsyncHttpResponseHandler(apk) {
            @Override
            public void onStart() {
                uiCallback.onDownloadStart();
            }

            @Override
            public void onProgress(int cur, int total) {
                uiCallback.onDownloadProgress(cur, total);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                String errorMsg = getErrorMessage("m4399_rec_iab_network_error");
                resultCallback.onUpgradeFinished(new IabResult(IabResult.IAB_UPGRADE_ERROR, errorMsg));
                uiCallback.onError(errorMsg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // 200, 206 and 416 all count as a finished download; any other status is reported
                // as a network error.
                if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT
                        || statusCode == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
                    uiCallback.onDownloadFinished();
                } else {
                    String errorMsg = getErrorMessage("m4399_rec_iab_network_error");
                    resultCallback.onUpgradeFinished(new IabResult(IabResult.IAB_UPGRADE_ERROR, errorMsg));
                    uiCallback.onError(errorMsg);
                }
            }
        });
    }

    public void cancel() {
        httpClient.cancelRequests(mContext, true);
    }

    public void retryDownload() {
        downloadApk();
    }

    public boolean isWechatInstalled() {
        return getPackageInfo(wechatPackage) != null;
    }

    /**
     * Makes the file readable by other apps so the package installer can open it, then launches it
     * with ACTION_VIEW. NEW_TASK is required when mContext is not an Activity. Success is reported
     * once the installer is launched, not when installation completes.
     */
    public void install() {
        getApkFile().setReadable(true, false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(getApkFile()), "application/vnd.android.package-archive");
        mContext.startActivity(intent);

        resultCallback.onUpgradeFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, ""));
    }

    private boolean isSecurePayInstalled() {
        return getPackageInfo("cn.m4399.securepayment") != null;
    }

    public boolean isVersionMatched() {
        return versionMatched;
    }

    /**
     * Usable means the package manager can parse the archive and its versionCode is at least
     * requiredVersionCode; an empty or truncated file gives false.
     */
    private boolean isDownloadedApkUsable() {
        boolean validated = false;
        File apk = getApkFile();
        if (apk != null) {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo localInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                    PackageManager.GET_ACTIVITIES);
            if (localInfo != null) {
                validated = localInfo.versionCode >= requiredVersionCode;
            }
        }

        return validated;
    }

    /**
     * Returns null instead of throwing when the package is absent, which callers read as not
     * installed.
     */
    private PackageInfo getPackageInfo(String pkg) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(pkg, 0);
            if (info != null) {
                return info;
            }
        } catch (PackageManager.NameNotFoundException e) {
            FtnnLog.d("", "The package " + pkg + " inquired not exist");
        }

        return null;
    }

    /**
     * Streams the bundled asset into the cached apk file; a missing asset or a write error is only
     * logged and returns false.
     */
    private boolean copyAssetApk() {
        boolean copied = false;

        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = mContext.getAssets().open(apkName);
            File apk = getApkFile();
            os = new FileOutputStream(apk);

            byte[] buffer = new byte[bufferSize];
            int count = 0;
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
            copied = true;
        } catch (IOException e) {
            FtnnLog.v("", "Copy Iab module from assets failed: " + e.getMessage());
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // A copy that could not be closed is not trusted.
                copied = false;
            }
        }
        FtnnLog.v("", "Copy Iab apk form assets " + copied);
        return copied;
    }

    /**
     * On first call, creates the file if it is absent, so later steps work on an existing path;
     * returns null when creation fails or throws on that call.
     */
    private File getApkFile() {
        File apk = null;

        if (apkFile != null) {
            apk = apkFile;
        } else {
            apkFile = new File(getDownloadDir(), apkName);
            if (!apkFile.exists()) {
                try {
                    if (!apkFile.createNewFile()) {
                        return apk;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return apk;
                }
            }
            apk = apkFile;
        }
        return apk;
    }

    private File getDownloadDir() {
        // The app's own storage: on shared storage another app could swap the package before it is installed.
        File sdDir = mContext.getFilesDir();

        File m4399Dir = null;
        if (sdDir != null) {
            m4399Dir = new File(sdDir.getAbsoluteFile(), "m4399SDK");
            if (m4399Dir == null || (!m4399Dir.exists() && !m4399Dir.mkdirs())) {
                return null;
            }
            // The installer, another app, may pass through to read the package (not write it).
            m4399Dir.setExecutable(true, false);
        }
        return m4399Dir;
    }

    /**
     * Delete then create gives an empty file; createNewFile() returning false counts as failure.
     */
    private boolean recreateApkFile() {
        boolean succeed = false;
        File apk = getApkFile();
        apk.delete();
        try {
            succeed = apk.createNewFile();
        } catch (IOException e) {
            FtnnLog.v("Recreate file failed: " + e.getMessage());
        }

        return succeed;
    }

    /**
     * The localized upgrade-error text is a format string into which the specific reason string is
     * inserted.
     */
    private String getErrorMessage(String errorType) {
        return String.format(Locale.getDefault(),
                FtnnRes.RStringStr("m4399_rec_iab_upgrade_error"), FtnnRes.RStringStr(errorType));
    }
}
