/*
 * Holds one row of the game list, either a playable game or a letter header, with type telling the
 * adapter which. Game fields come from the package's config JSON; subtitle is used only by
 * headers.
 */
package com.melsavio.nes.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class GameItem implements MultiItemEntity {
    /**
     * These are the values getItemType returns; CZAllAdapter maps them to layouts.
     */
    public static final int TYPE_SUBTITLE = 1;
    public static final int TYPE_NORMAL = 2;
    public int type;
    public String name_en;
    public String name_zh;
    public String bin;
    public String pic;
    public long size;

    public String subtitle;

    /**
     * Taken from config.json on load and toggled by the star button. It is left out of toString.
     */
    public boolean featured;

    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public String toString() {
        return "GameItem{" +
                "type=" + type +
                ", name_en='" + name_en + '\'' +
                ", name_zh='" + name_zh + '\'' +
                ", bin='" + bin + '\'' +
                ", pic='" + pic + '\'' +
                ", size=" + size +
                ", subtitle='" + subtitle + '\'' +
                '}';
    }
}
