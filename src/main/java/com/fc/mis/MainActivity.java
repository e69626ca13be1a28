/*
 * Hosts the Flutter UI and wires the app's own channels: it registers the calendar plugin, answers
 * calls on the yanchijiazai method channel, and sends true on the android_lifecycle event stream
 * each time the activity resumes while Dart listens. onCreate records a launch payload from the
 * intent's data URI or, failing that, from the JMessageExtra extra, and the JpushMessage call
 * returns it to Dart.
 */
package com.fc.mis;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fc.mis.flutter_file_preview.FlutterFilePreviewPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {

    String messageData = null;
    String CHANNEL = "yanchijiazai";
    MethodChannel methodChannel;  // 接收Flutter方法调用

    EventChannel eventChannel;
    EventChannel.EventSink mEvents;
    String EVENT_CHANNEL_ANDROID_LIFECYCLE = "android_lifecycle";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Intent data takes priority; the extra is read only when no data was set, and messageData
     * stays null when neither exists.
     */
    void init() {
        if (getIntent().getData() != null) {
            messageData = getIntent().getData().toString();
        }

        // 获取极光推送所传输的消息属性等
        if (TextUtils.isEmpty(messageData) && getIntent().getExtras() != null) {
            String extra = getIntent().getExtras().getString("JMessageExtra");
            Log.e("aaaaaaaaaaaa", "msg content is " + extra);
            if (extra != null) {
                messageData = extra;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mEvents is set only between onListen and onCancel, so resumes before Dart subscribes
        // send nothing.
        if (mEvents != null) {
            mEvents.success(true);
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        FlutterCalendarAlarmPlugin.registerWith(flutterEngine);

        //用法和原生使用Channel的方法一致
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        eventChannel = new EventChannel(flutterEngine.getDartExecutor(), EVENT_CHANNEL_ANDROID_LIFECYCLE);


        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventChannel.EventSink eventSink) {
                mEvents = eventSink;
            }

            @Override
            public void onCancel(Object o) {
                mEvents = null;
            }
        });

        methodChannel.setMethodCallHandler((methodCall, result) -> {
            if (methodCall.method.equals("FlutterFilePreviewPlugin")) {
                // The file preview plugin is registered only when Dart asks for it, and again on
                // every such call.
                FlutterFilePreviewPlugin.registerWith(flutterEngine.getDartExecutor().getBinaryMessenger(), this);
                result.success(true);
            } else if (methodCall.method.equals("JpushMessage")) {
                // Reads messageData at call time, so it returns whatever init stored from the
                // launching intent.
                result.success(messageData);
            } else if (methodCall.method.equals("BaiduMapInit")) {
                result.success(true);
            } else {
                result.notImplemented();
            }
        });
    }
}
