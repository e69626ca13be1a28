/*
 * Handles Flutter calls on the flutter_calendar_alarm channel that add or remove events in the
 * device calendar provider. registerWith binds a new instance to an engine's channel, and
 * onMethodCall routes by method name to saveCalendarAlarm or deleteCalendarAlarm. Each handler
 * answers through the Result with success(true) or an error built from CalendarAlarmError. Saving
 * first finds or creates the plugin's own local calendar through checkAndAddCalendarAccount, then
 * inserts an event and a reminder row tied to that event's id. All provider access goes through
 * the static MyApplication.appContext, so the application's onCreate must have run first.
 */
package com.fc.mis;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

public class FlutterCalendarAlarmPlugin implements FlutterPlugin, MethodCallHandler {

    /**
     * Must equal the channel name the Dart side opens, or calls never reach onMethodCall.
     */
    private static final String CHANNEL="flutter_calendar_alarm";
    private static final String TAG="FlutterCalendarAlarm";
    /**
     * The three URIs target the system calendar provider's calendars, events and reminders tables.
     */
    private static final String CALENDAR_URL = "content://com.android.calendar/calendars";
    private static final String CALENDAR_EVENT_URL = "content://com.android.calendar/events";
    private static final String CALENDAR_REMINDER_URL = "content://com.android.calendar/reminders";

    /**
     * These values both create the calendar and find it again; checkCalendarAccount matches on
     * account name and type, so changing either makes existing installs get a second calendar.
     */
    private static final String CALENDAR_NAME = "fc";
    private static final String CALENDAR_ACCOUNT_TYPE = "com.android.fc";
    private static final String CALENDAR_DISPLAY_NAME = "zjymis";
    private static final String CALENDAR_ACCOUNT_NAME = "alarm@calendar.example";

    /**
     * The binding callbacks below are empty, so this static call is the only place the handler is
     * installed; MainActivity calls it once per engine.
     */
    public static void registerWith(FlutterEngine flutterEngine) {
        final MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(new FlutterCalendarAlarmPlugin());
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {

    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        if ("saveCalendarAlarm".equals(call.method)) {
            saveCalendarAlarm(call,result);
        }else if ("deleteCalendarAlarm".equals(call.method)) {
            deleteCalendarAlarm(call,result);
        }else {
            result.notImplemented();
        }

    }




    // 添加日历提醒
    private void saveCalendarAlarm(@NonNull MethodCall call, @NonNull Result result) {

        // android.icu.util.TimeZone, used below and in addCalendarAccount, needs API 24 (N), so
        // older devices are rejected before any provider access.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            result.error(CalendarAlarmError.LOW_VERSION.getCode(), CalendarAlarmError.LOW_VERSION.getMessage(), null);
            return;
        }

        // A negative id means the calendar could not be found or created.
        int calendarId = checkAndAddCalendarAccount();

        if (calendarId < 0) {
            result.error(CalendarAlarmError.ACCOUNT_NOT_FOUND.getCode(),CalendarAlarmError.ACCOUNT_NOT_FOUND.getMessage(),null);
            return;
        }

        String title = call.argument("title");
        // Epoch milliseconds exceed 32 bits, so the standard codec delivers them as Long.
        Long startTime = call.argument("startTime");
        Long endTime = call.argument("endTime");
        String id = call.argument("id");
        Integer startBeforeMilliseconds = call.argument("startBeforeMilliseconds");

        Log.d(TAG,"FlutterCalendarAlarmPlugin-标题-title:"+title+",startTime:"+startTime+",endTime:"+endTime+",startBeforeMilliseconds:"+startBeforeMilliseconds);
        if(startTime!=null&&endTime!=null) {
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, "考情提醒");
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);

            event.put(CalendarContract.Events.DTSTART, startTime);
            event.put(CalendarContract.Events.DTEND, endTime);
            event.put(CalendarContract.Events.HAS_ALARM, 1); // 设置有闹钟提醒
            // The provider requires EVENT_TIMEZONE on event inserts; the device's current zone id
            // is stored.
            TimeZone timeZone = TimeZone.getDefault();
            event.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID()); // 时区

            //添加事件
            Uri newEvent = MyApplication.appContext.getContentResolver().insert(Uri.parse(CALENDAR_EVENT_URL), event);
            if (newEvent == null) { // 添加日历事件失败直接返回
                result.error(CalendarAlarmError.ADD_CALENDAR_FAILED.getCode(), CalendarAlarmError.ADD_CALENDAR_FAILED.getMessage(), null);
                return;
            }
            //事件提醒的设定
            long eventId = ContentUris.parseId(newEvent);
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, eventId);
            // Integer division truncates to whole minutes: 900000 ms gives 15, while 90000 ms
            // gives 1 rather than 1.5.
            values.put(CalendarContract.Reminders.MINUTES, startBeforeMilliseconds / 1000 / 60);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri newReminder = MyApplication.appContext.getContentResolver().insert(Uri.parse(CALENDAR_REMINDER_URL), values);
            // Returning here leaves the event inserted above in the calendar, without a reminder.
            if (newReminder == null) { // 添加提醒事件失败直接返回
                result.error(CalendarAlarmError.ADD_ALARM_FAILED.getCode(), CalendarAlarmError.ADD_ALARM_FAILED.getMessage(), null);
                return;
            }
            Log.d(TAG,newReminder.toString());
            result.success(true);
        }
    }

    // 删除日历提醒
    private void deleteCalendarAlarm(@NonNull MethodCall call, @NonNull Result result) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            result.error(CalendarAlarmError.LOW_VERSION.getCode(), CalendarAlarmError.LOW_VERSION.getMessage(), null);
            return;
        }

        // Selection is null, so every event from every calendar on the device is read, not only
        // this plugin's calendar; try-with-resources closes the cursor on each exit path,
        // including the early error return.
        try (Cursor cursor = MyApplication.appContext.getContentResolver().query(Uri.parse(CALENDAR_EVENT_URL), null, null, null, null)) {
            String title_prefix = call.argument("titlePrefix");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    // A null or empty prefix matches nothing, so nothing is deleted and
                    // success(true) is still sent; with prefix "Shift", a title "Shift A" is
                    // deleted and "Night Shift" is not.
                    if (title_prefix != null && !TextUtils.isEmpty(title_prefix) && title != null && title.startsWith(title_prefix)) {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDAR_EVENT_URL), id);
                        // Each match is deleted through its own URI; on the first failure an error
                        // is sent and rows already deleted stay deleted.
                        int rows = MyApplication.appContext.getContentResolver().delete(deleteUri, null, null);
                        if (rows <= 0) {
                            result.error(CalendarAlarmError.DELETE_ALARM_FAILED.getCode(), CalendarAlarmError.DELETE_ALARM_FAILED.getMessage(), null);
                            return;
                        }
                    }
                    cursor.moveToNext();
                }
            }
            result.success(true);
        }catch (Exception e) {
            // Any provider exception, such as a SecurityException when calendar permission is
            // missing, is sent as error code 404 with its message.
            result.error("404",e.getMessage(),e);
        }
    }

    /**
     * 检查是否存在指定的账户，不存在则添加
     */
    private static int checkAndAddCalendarAccount() {
        // checkCalendarAccount returns this plugin's own calendar, so it is added only when the
        // device has none of that account.
        int oldId = checkCalendarAccount();
        if(oldId>0){
            return  oldId;
        }
        long addId = addCalendarAccount();
        if (addId >= 0) {
            // The id is re-read by query instead of using addId.
            return checkCalendarAccount();
        } else {
            return -1;
        }
    }

    /**
     * 检查是否存在指定的账户
     */
    private static int checkCalendarAccount() {
        // Only the account that addCalendarAccount creates is selected, never another account's calendar.
        Cursor cursor = MyApplication.appContext.getContentResolver().query(Uri.parse(CALENDAR_URL), null,
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                new String[]{CALENDAR_ACCOUNT_NAME, CALENDAR_ACCOUNT_TYPE}, null);
        try {
            if(cursor==null){
                return -1;
            }
            int count = cursor.getCount();
            // 存在账户，取第一个账户的id返回
            if (count > 0) {
                cursor.moveToFirst();
                // When several calendars share this account, the first row's _ID is taken.
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }


    /**
     * 添加日历账户，账户创建了才能创建日历事件
     */
    private static long addCalendarAccount() {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDAR_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME);
        // VISIBLE makes its events show in calendar apps; owner access level permits inserting and
        // deleting events in it.
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(CALENDAR_URL);
        // The provider accepts inserts into the calendars table only from a sync adapter, so the
        // URI flags the caller as one and names the account the calendar belongs to.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDAR_ACCOUNT_TYPE)
                .build();

        Uri result = MyApplication.appContext.getContentResolver().insert(calendarUri, value);
        // -1 signals failure to checkAndAddCalendarAccount; otherwise the id is parsed from the
        // returned URI.
        return result == null ? -1 : ContentUris.parseId(result);
    }
}
