/*
 * Plain holder for one value per chair status field. Its setters store any int unchanged. Nothing
 * here reads raw bytes, so filling it from a packet is the caller's job.
 */
package com.talvefen.gamingchair.bean;

/**
 * 椅子状态包，字段与状态包第2到18字节一一对应
 */
public class Device {
    private int sit_stand;
    private int music_status;
    private int light_status;
    private int lightAtmosphereMode;
    /**
     * red, green and blue are stored separately. The class neither clamps them nor combines them
     * into one colour.
     */
    private int red;
    private int green;
    private int blue;
    /**
     * The sit-time pair is stored as two separate ints and no combined value is computed here. For
     * comparison, BaseService forms its sit time as byte 10 × 256 + byte 9, so 1 and 44 give 300.
     */
    private int sit_time_l;
    private int sit_time_h;
    /**
     * A single int; the class does not split it into separate light and music flags.
     */
    private int light_music_time_switch;
    /**
     * The music and light timer values are split into _l/_h ints, each with its own accessor, so
     * callers must recombine them themselves.
     */
    private int music_time_s_l;
    private int music_time_s_h;
    private int light_time_s_l;
    private int light_time_s_h;
    /**
     * time_off sits next to its own _l/_h pair, and the class sets no relation among the three.
     */
    private int time_off;
    private int time_off_l;
    private int time_off_h;

    public void setSit_stand(int sit_stand) {
        this.sit_stand = sit_stand;
    }

    public int getMusic_status() {
        return music_status;
    }

    public void setMusic_status(int music_status) {
        this.music_status = music_status;
    }

    public int getLight_status() {
        return light_status;
    }

    public void setLight_status(int light_status) {
        this.light_status = light_status;
    }

    public int getLightAtmosphereMode() {
        return lightAtmosphereMode;
    }

    public void setLightAtmosphereMode(int lightAtmosphereMode) {
        this.lightAtmosphereMode = lightAtmosphereMode;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public void setSit_time_l(int sit_time_l) {
        this.sit_time_l = sit_time_l;
    }

    public void setSit_time_h(int sit_time_h) {
        this.sit_time_h = sit_time_h;
    }

    public int getLight_music_time_switch() {
        return light_music_time_switch;
    }

    public void setLight_music_time_switch(int light_music_time_switch) {
        this.light_music_time_switch = light_music_time_switch;
    }

    public int getMusic_time_s_l() {
        return music_time_s_l;
    }

    public void setMusic_time_s_l(int music_time_s_l) {
        this.music_time_s_l = music_time_s_l;
    }

    public int getMusic_time_s_h() {
        return music_time_s_h;
    }

    public void setMusic_time_s_h(int music_time_s_h) {
        this.music_time_s_h = music_time_s_h;
    }

    public int getLight_time_s_l() {
        return light_time_s_l;
    }

    public void setLight_time_s_l(int light_time_s_l) {
        this.light_time_s_l = light_time_s_l;
    }

    public int getLight_time_s_h() {
        return light_time_s_h;
    }

    public void setLight_time_s_h(int light_time_s_h) {
        this.light_time_s_h = light_time_s_h;
    }

    public int getTime_off() {
        return time_off;
    }

    public void setTime_off(int time_off) {
        this.time_off = time_off;
    }

    public int getTime_off_l() {
        return time_off_l;
    }

    public void setTime_off_l(int time_off_l) {
        this.time_off_l = time_off_l;
    }

    public int getTime_off_h() {
        return time_off_h;
    }

    public void setTime_off_h(int time_off_h) {
        this.time_off_h = time_off_h;
    }
}
