/*
 * Starts the app once and replays a script of Dart calls against it. It registers the calendar
 * stub, launches MainActivity with the launch intent plus the optional data and extra, and
 * subscribes to "android_lifecycle". It then runs each line of the calls file in order, printing
 * every reply and every activity the call started. All lines go through one activity and one
 * messenger, so state written by one line, such as calendar rows, is seen by the next. After the
 * last line it prints the events and reminders tables.
 */
package com.fc.mis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.android.calendar.CalendarProvider;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a phone does, with Robolectric as the phone (README's start command):
 * mvn -q test -Dtest=RunApp -Dcalls=FILE [-Ddata=URI] [-Dextra=TEXT]
 * FILE holds the Dart side's calls, one a line: CHANNEL METHOD [JSON object of arguments], or resume.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("data") != null) {
            intent.setData(Uri.parse(System.getProperty("data")));
        }
        if (System.getProperty("extra") != null) {
            intent.putExtra("JMessageExtra", System.getProperty("extra"));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        BinaryMessenger dart = controller.get().getFlutterEngine().getDartExecutor();
        dart.listen("android_lifecycle", null, event -> System.out.println("android_lifecycle " + event));

        // The calls property is required; without it Paths.get gets null and throws before any
        // call runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so the file can hold notes.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("resume")) {
                controller.pause().resume();
                continue;
            }
            // Splitting into at most three parts keeps spaces inside the JSON: in
            // "flutter_file_preview openFile {"path": "a b.pdf"}" the whole object is parts[2]. A
            // line with one word throws at parts[1], and a line with two words passes null
            // arguments.
            String[] parts = line.split("\\s+", 3);
            dart.invokeMethod(parts[0], parts[1], parts.length > 2 ? arguments(new JSONObject(parts[2])) : null,
                    new MethodChannel.Result() {
                        @Override
                        public void success(Object result) {
                            System.out.println("success " + result);
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            System.out.println("error " + errorCode + " " + errorMessage);
                        }

                        @Override
                        public void notImplemented() {
                            System.out.println("notImplemented");
                        }
                    });
            // Drains every intent the call started, so each is printed once, under the line that
            // caused it.
            for (Intent started; (started = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
                System.out.println("started " + started.getAction() + " " + started.getData() + " " + started.getType());
            }
        }
        printRows("events");
        printRows("reminders");
    }

    private static Map<String, Object> arguments(JSONObject json) throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // A JSON null becomes a Java null instead of JSONObject.NULL, matching what a
            // codec-decoded map would hold.
            arguments.put(key, json.isNull(key) ? null : json.get(key));
        }
        return arguments;
    }

    private static void printRows(String table) {
        // Prints one line per row, ordered by _id, with every column as name=value.
        try (Cursor cursor = MyApplication.appContext.getContentResolver()
                .query(Uri.parse("content://com.android.calendar/" + table), null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder(table);
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(' ').append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
                }
                System.out.println(row);
            }
        }
    }
}
