package com.elravo.sdk.business.engine;

import android.content.Context;

import com.elravo.api.DownloadPluginRequest;
import com.elravo.api.SdkLoadPluginInput;
import com.elravo.api.delegate.IHttpConnectDelegate;
import com.elravo.baseutil.StringUtils;
import com.elravo.logger.util.RunLog;
import com.elravo.remote.ISdkClassLoader;
import com.elravo.sdk.common.net.request.HttpClient;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.RequestError;
import com.elravo.sdk.common.net.request.ResponseCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * The SDK's plugin loader. A plugin is installed as {@code <filesDir>/noah_plugins/<pluginName>}
 * once its md5 checks. Dex code can't be loaded on this host, so classes come from the app's own
 * class loader.
 */
class SdkPluginLoader implements ISdkClassLoader {

    /**
     * Status codes passed to onStatDownload with each result.
     */
    static final int CODE_SUCCESS = 0;
    static final int CODE_DOWNLOAD_ERROR = 1;
    static final int CODE_MD5_ERROR = 2;
    static final int CODE_INSTALL_ERROR = 3;

    private static File pluginDir(Context context) {
        return new File(context.getFilesDir(), "noah_plugins");
    }

    @Override
    public Class<?> loadClass(String className) throws ClassNotFoundException {
        // Every class comes from the app's loader, so a plugin file never supplies code.
        return AdEngine.getApplicationContext().getClassLoader().loadClass(className);
    }

    @Override
    public void loadPlugin(final SdkLoadPluginInput input) {
        Runnable load = new Runnable() {
            @Override
            public void run() {
                // Reports only whether the installed file exists; nothing is loaded from it.
                input.pluginLoadNotify.onLoadFinish(new File(pluginDir(AdEngine.getApplicationContext()), input.pluginName).isFile());
            }
        };
        // Runs on the caller's thread when sync was asked or no executor was given.
        if (input.async && input.executer != null) {
            input.executer.execute(load);
        } else {
            load.run();
        }
    }

    @Override
    public boolean supportDynamic() {
        return true;
    }

    @Override
    public void onClose(Context context, boolean closed) {
        // Only a real close removes the plugin directory and all it holds.
        if (closed) {
            delete(pluginDir(context));
        }
    }

    @Override
    public void downloadInstallPlugin(final Context context, final DownloadPluginRequest request) {
        // A caller-built request or connector takes precedence; the default request uses 30-second
        // timeouts.
        HttpRequest httpRequest = request.delegateRequest != null ? request.delegateRequest
                : HttpRequest.newBuilder().get().setUrl(request.downloadUrl).connectTimeout(30000L).readTimeout(30000L).build();
        IHttpConnectDelegate connector = request.delegateConnect != null ? request.delegateConnect : new IHttpConnectDelegate() {
            @Override
            public void connect(HttpRequest req, ResponseCallback callback) {
                new HttpClient().newCall(req).enqueue(callback);
            }
        };
        connector.connect(httpRequest, new ResponseCallback() {
            @Override
            public void onFailure(HttpRequest req, RequestError error) {
                request.sdkCallBack.onStatDownload(false, CODE_DOWNLOAD_ERROR, String.valueOf(error));
            }

            @Override
            public void onResponse(HttpResponse response) {
                // Any status but 200, redirects included, counts as a download error.
                if (response.code() != 200) {
                    request.sdkCallBack.onStatDownload(false, CODE_DOWNLOAD_ERROR, "http " + response.code());
                    return;
                }
                install(context, request, response.body().byteStream());
            }
        });
    }

    private void install(Context context, DownloadPluginRequest request, InputStream in) {
        File dir = pluginDir(context);
        // Written to a temp file first, so a partial or mismatched download never replaces the
        // installed plugin.
        File temp = new File(dir, request.pluginName + ".tmp");
        String md5;
        try {
            // The mkdirs result isn't checked; a missing directory shows up as FileOutputStream
            // failing.
            dir.mkdirs();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The digest is taken while copying, so the bytes hashed are exactly those written;
            // both streams close even on failure.
            try (InputStream input = new DigestInputStream(in, digest); OutputStream out = new FileOutputStream(temp)) {
                input.transferTo(out);
            }
            // Zero-padded to 32 hex digits, so a digest starting with zero bytes still compares;
            // BigInteger(1, ...) keeps it positive.
            md5 = String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            temp.delete();
            request.sdkCallBack.onStatDownload(false, CODE_INSTALL_ERROR, String.valueOf(e));
            return;
        }
        // Case-insensitive, so an upper-case pluginMd5 matches too; a null pluginMd5 fails as a
        // mismatch.
        if (!md5.equalsIgnoreCase(request.pluginMd5)) {
            temp.delete();
            request.sdkCallBack.onStatDownload(false, CODE_MD5_ERROR, "md5 mismatch: " + md5);
            return;
        }
        File plugin = new File(dir, request.pluginName);
        // Removed first so the rename doesn't rely on overwriting; if the rename then fails, no
        // plugin is left installed.
        plugin.delete();
        if (!temp.renameTo(plugin)) {
            temp.delete();
            request.sdkCallBack.onStatDownload(false, CODE_INSTALL_ERROR, "install failed");
            return;
        }
        // Paths relative to filesDir, removed only after a successful install; blank entries are
        // skipped.
        for (String path : StringUtils.split(request.cleanPaths, ",")) {
            if (StringUtils.isNotEmpty(path.trim())) {
                delete(new File(context.getFilesDir(), path.trim()));
            }
        }
        RunLog.i("Noah-Plugin", "installed plugin " + request.pluginName);
        request.sdkCallBack.onStatDownload(true, CODE_SUCCESS, "success");
    }

    /**
     * Depth first, since a directory can't be deleted while it holds files; failed deletes are
     * ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
