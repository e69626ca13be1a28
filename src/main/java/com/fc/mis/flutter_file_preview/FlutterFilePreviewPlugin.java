/*
 * Serves one method channel for viewing a file in another app: registerWith builds the channel on
 * the given messenger and sets a handler that keeps the activity. onMethodCall passes only
 * "openFile" on and answers notImplemented to anything else. openFile either answers an error or
 * starts an ACTION_VIEW intent from that activity and answers true.
 */
package com.fc.mis.flutter_file_preview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.Locale;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

/**
 * Serves the "flutter_file_preview" channel once registerWith is called: openFile shows the file
 * at "path" in a viewer app, started from the given activity.
 */
public class FlutterFilePreviewPlugin implements MethodCallHandler {

    private static final String CHANNEL = "flutter_file_preview";

    private final Activity activity;

    private FlutterFilePreviewPlugin(Activity activity) {
        this.activity = activity;
    }

    public static void registerWith(BinaryMessenger messenger, Activity activity) {
        final MethodChannel channel = new MethodChannel(messenger, CHANNEL);
        channel.setMethodCallHandler(new FlutterFilePreviewPlugin(activity));
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        if ("openFile".equals(call.method)) {
            openFile(call, result);
        } else {
            result.notImplemented();
        }
    }

    // 用其他应用打开文件
    private void openFile(@NonNull MethodCall call, @NonNull Result result) {
        String path = call.argument("path");
        // A null path, a directory or a missing file all answer error "404" with the path as
        // details, and nothing is started.
        if (path == null || !new File(path).isFile()) {
            result.error("404", "文件不存在", path);
            return;
        }
        Uri uri = Uri.fromFile(new File(path));
        // Lower-casing lets an upper-case extension find its type: "report.PDF" gives "pdf", which
        // maps to "application/pdf".
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase(Locale.ROOT);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        activity.startActivity(intent);
        result.success(true);
    }
}
