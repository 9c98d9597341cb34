/*
 * Immutable record of one sitting: start hour and minute, end hour and minute, and a duration, all
 * fixed by the constructor.
 */
package com.talvefen.gamingchair.bean;

/**
 * 一次久坐：开始、结束时间与时长（分钟）
 */
public class SitTime {
    private int hour;
    private int minute;
    private int end_hour;
    private int end_minute;
    /**
     * Stored as given; nothing here checks it against the start and end times.
     */
    private int sit_time;

    public SitTime(int hour, int minute, int end_hour, int end_minute, int sit_time) {
        this.hour = hour;
        this.minute = minute;
        this.end_hour = end_hour;
        this.end_minute = end_minute;
        this.sit_time = sit_time;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getEnd_hour() {
        return end_hour;
    }

    public int getEnd_minute() {
        return end_minute;
    }

    public int getSit_time() {
        return sit_time;
    }
}
