/*
 * Immutable record for one day: a date string kept as given, a count and a total time. All three
 * are set once in the constructor and only read afterwards.
 */
package com.talvefen.gamingchair.bean;

/**
 * 某一天的久坐次数与总时长（分钟）
 */
public class HealthData {
    private String date;
    private int counts;
    private int total_time;

    public HealthData(String date, int counts, int total_time) {
        this.date = date;
        this.counts = counts;
        this.total_time = total_time;
    }

    public String getDate() {
        return date;
    }

    public int getCounts() {
        return counts;
    }

    public int getTotal_time() {
        return total_time;
    }
}
