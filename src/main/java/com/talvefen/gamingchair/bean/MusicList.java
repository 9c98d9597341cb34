/*
 * Immutable list row holding only the display name passed in.
 */
package com.talvefen.gamingchair.bean;

/**
 * 本地音乐列表的一项
 */
public class MusicList {
    private String name;

    public MusicList(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
