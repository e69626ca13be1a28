/*
 * Pairs each calendar-plugin failure with the code and message passed to Flutter's result.error;
 * ADD_CALENDAR_FAILED and ADD_ALARM_FAILED share code 300, so only the message tells them apart.
 */
package com.fc.mis;

enum CalendarAlarmError {

    LOW_VERSION("100","android版本过低，不能实现日历提醒功能"),
    ACCOUNT_NOT_FOUND("200","未获取到日历账户ID"),
    ADD_CALENDAR_FAILED("300","添加日历事件失败"),
    ADD_ALARM_FAILED("300","添加提醒事件失败"),
    DELETE_ALARM_FAILED("400","删除提醒失败"),
    ;

    private String message;
    private String code;

    CalendarAlarmError(String code,String message) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
