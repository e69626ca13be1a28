/*
 * Uses the app's method and event channels the way its Dart code does, then checks the replies,
 * the intents started and the rows written. launch must come first in each test because it sets
 * controller and dart, which call and every later step use. Calling launch again replaces both
 * with a fresh activity. Calendar tests register the CalendarProvider stub before launching, and
 * column then reads its tables back through the app context's content resolver.
 */
package com.fc.mis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.android.calendar.CalendarProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Each job of the app, driven as the Dart side drives it, through MainActivity launched from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A fixed start in epoch milliseconds; save puts the end one hour (3,600,000 ms) later.
     */
    private static final long START = 1_800_000_000_000L;

    private ActivityController<MainActivity> controller;
    private BinaryMessenger dart;

    private void launch(Uri data, String extra) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.setData(data);
        // The extra is put only when given, so a null extra means the intent has none rather than
        // holding a null value.
        if (extra != null) {
            intent.putExtra("JMessageExtra", extra);
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        dart = controller.get().getFlutterEngine().getDartExecutor();
    }

    private void launchWithCalendar() {
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        launch(null, null);
    }

    /** The reply as Dart sees it: "success VALUE", "error CODE", "notImplemented", or null when none comes. */
    private String call(String channel, String method, Object... keysAndValues) {
        // Arguments come as alternating keys and values, so save's ten items become five entries;
        // an odd count throws at i + 1.
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // A one-element array lets the callback store the reply. It is read as soon as
        // invokeMethod returns, so only a reply given during the call is seen, and any other case
        // leaves null.
        String[] reply = new String[1];
        dart.invokeMethod(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = "success " + result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error " + errorCode;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        return reply[0];
    }

    /**
     * startTime is a Long so a test can pass null; 900,000 ms before the start is the 15 minutes
     * the reminder checks expect.
     */
    private String save(String title, Long startTime) {
        return call("flutter_calendar_alarm", "saveCalendarAlarm", "title", title, "startTime", startTime,
                "endTime", START + 3_600_000L, "id", "1", "startBeforeMilliseconds", 900_000);
    }

    private List<String> column(String table, String column) {
        List<String> values = new ArrayList<>();
        // Rows come sorted by _id, so the lists compare in insertion order; the try closes the
        // cursor.
        try (Cursor cursor = MyApplication.appContext.getContentResolver()
                .query(Uri.parse("content://com.android.calendar/" + table), null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    @Test
    public void appStartsFromTheManifest() {
        launch(null, null);
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.appContext);
        assertEquals(MyApplication.class, MyApplication.appContext.getClass());
    }

    @Test
    public void launchDataIsTheUriElseTheExtraElseNull() {
        // The URI wins over the extra, the extra is used when there is no URI, and with neither
        // the reply is a null value.
        launch(Uri.parse("fcmis://notice?id=7"), "{\"n\":1}");
        assertEquals("success fcmis://notice?id=7", call("yanchijiazai", "JpushMessage"));
        launch(null, "{\"n\":1}");
        assertEquals("success {\"n\":1}", call("yanchijiazai", "JpushMessage"));
        launch(null, null);
        assertEquals("success null", call("yanchijiazai", "JpushMessage"));
    }

    @Test
    public void resumeSendsTrueWhileListenedTo() {
        launch(null, null);
        List<Object> events = new ArrayList<>();
        dart.listen("android_lifecycle", null, events::add);
        controller.pause().resume();
        assertEquals(List.of(true), events);
        dart.cancel("android_lifecycle", null);
        // After cancel, a further resume adds nothing, so the list still holds the single true.
        controller.pause().resume();
        assertEquals(List.of(true), events);
    }

    @Test
    public void mapInitAnswersTrueAndOtherMethodsAreNotImplemented() {
        launch(null, null);
        assertEquals("success true", call("yanchijiazai", "BaiduMapInit"));
        assertEquals("notImplemented", call("yanchijiazai", "unknown"));
    }

    @Test
    public void openFileStartsAViewerAndAMissingFileIsAnError() throws Exception {
        launch(null, null);
        // The test calls this method on the "yanchijiazai" channel, which answers true, before any
        // openFile.
        assertEquals("success true", call("yanchijiazai", "FlutterFilePreviewPlugin"));
        // The upper-case ".PDF" checks that the type still comes out as "application/pdf"; one
        // written byte makes it a real file.
        File file = new File(Files.createTempDirectory("preview").toFile(), "report.PDF");
        Files.write(file.toPath(), new byte[] {1});

        assertEquals("success true", call("flutter_file_preview", "openFile", "path", file.getPath()));
        Intent viewer = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(file), viewer.getData());
        assertEquals("application/pdf", viewer.getType());

        assertEquals("error 404", call("flutter_file_preview", "openFile", "path", file.getPath() + ".gone"));
        // A failed open must not start an activity.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void saveMakesItsOwnCalendarAndAnEventWithItsReminder() {
        launchWithCalendar();
        // A calendar already on the device (id 1) is not used: both saves go to one calendar made
        // by the app, id 2, and the second save reuses it instead of adding a third.
        ContentValues synced = new ContentValues();
        synced.put("account_name", "someone@example.com");
        MyApplication.appContext.getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), synced);
        assertEquals("success true", save("duty early", START));
        assertEquals("success true", save("duty late", START));
        assertEquals(List.of("1", "2"), column("calendars", "_id"));
        assertEquals(List.of("2", "2"), column("events", "calendar_id"));
        assertEquals(List.of(START + "", START + ""), column("events", "dtstart"));
        assertEquals(column("events", "_id"), column("reminders", "event_id"));
        assertEquals(List.of("15", "15"), column("reminders", "minutes"));
    }

    @Test
    public void saveWithoutATimeAnswersNothingAndAddsNoEvent() {
        launchWithCalendar();
        // With no start time no reply comes at all, so call returns null, and no event is written.
        assertNull(save("duty", null));
        assertEquals(List.of(), column("events", "_id"));
    }

    @Test
    public void calendarMethodsAnswer100BelowAndroidN() {
        launchWithCalendar();
        int sdk = Build.VERSION.SDK_INT;
        // Forces the SDK level to M, below N; the finally restores it even when an assertion
        // fails, so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            assertEquals("error 100", save("duty", START));
            assertEquals("error 100", call("flutter_calendar_alarm", "deleteCalendarAlarm", "titlePrefix", "duty"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Refused calls also leave no calendar behind.
        assertEquals(List.of(), column("calendars", "_id"));
    }

    @Test
    public void deleteRemovesOnlyEventsWithThePrefixAnd404OnAnException() {
        launchWithCalendar();
        save("duty early", START);
        save("meeting", START);
        save("duty late", START);
        // An empty prefix answers true yet deletes nothing, and a non-string prefix answers 404;
        // all three events are still there afterwards.
        assertEquals("success true", call("flutter_calendar_alarm", "deleteCalendarAlarm", "titlePrefix", ""));
        assertEquals("error 404", call("flutter_calendar_alarm", "deleteCalendarAlarm", "titlePrefix", 5));
        assertEquals(3, column("events", "_id").size());
        assertEquals("success true", call("flutter_calendar_alarm", "deleteCalendarAlarm", "titlePrefix", "duty"));
        assertEquals(List.of("meeting"), column("events", "title"));
    }

    @Test
    public void unknownCalendarMethodIsNotImplemented() {
        launchWithCalendar();
        assertEquals("notImplemented", call("flutter_calendar_alarm", "updateCalendarAlarm"));
    }
}
