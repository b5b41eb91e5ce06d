/*
 * Holds one workout's values as private fields read through getters, and a WorkoutListData groups
 * several of them. Only some fields have setters. Within this class, the others are written only
 * by copy, which overwrites every field of this object with the values of another WorkoutData. The
 * class is Serializable, so a whole workout can be stored or passed as one object.
 */
package com.google.gson.avo.module;

import java.io.Serializable;

/**
 * A workout as the lists and cards show it: name, texts, pictures, length and level.
 */
public class WorkoutData implements Serializable {

    private long id;
    private String name;
    private String content;
    private String shortContent;
    /**
     * This field, like iconbgColor, modImage, thumbnail, tag, levelString and times, has no
     * setter, and within this class only copy writes it.
     */
    private String icon;
    private int[] iconbgColor;
    private String coverImage;
    private String modImage;
    private String thumbnail;
    private String tag;
    /**
     * This is kept apart from levelType: setLevelType leaves this text as it is, so the two can
     * disagree after a change.
     */
    private String levelString;
    private int levelType;
    // length in seconds
    private int times;
    // day of a plan, from 0
    private int day;
    private int videoLockType;
    private String fromPageInfo;

    /** Takes every value of other. */
    public void copy(WorkoutData other) {
        // Every field is taken straight from other, so other must not be null; afterwards each
        // field of this object holds the same value as other's.
        this.id = other.id;
        this.name = other.name;
        this.content = other.content;
        this.shortContent = other.shortContent;
        this.icon = other.icon;
        // Only the reference is taken, so both workouts then share one colour array.
        this.iconbgColor = other.iconbgColor;
        this.coverImage = other.coverImage;
        this.modImage = other.modImage;
        this.thumbnail = other.thumbnail;
        this.tag = other.tag;
        this.levelString = other.levelString;
        this.levelType = other.levelType;
        this.times = other.times;
        this.day = other.day;
        this.videoLockType = other.videoLockType;
        this.fromPageInfo = other.fromPageInfo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShortContent() {
        return shortContent;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * This hands out the array itself, not a copy, so writing its elements changes this workout's
     * colours.
     */
    public int[] getIconbgColor() {
        return iconbgColor;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getModImage() {
        return modImage;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTag() {
        return tag;
    }

    public String getLevelString() {
        return levelString;
    }

    public int getLevelType() {
        return levelType;
    }

    public void setLevelType(int levelType) {
        this.levelType = levelType;
    }

    public int getTimes() {
        return times;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getVideoLockType() {
        return videoLockType;
    }

    public void setVideoLockType(int videoLockType) {
        this.videoLockType = videoLockType;
    }

    public String getFromPageInfo() {
        return fromPageInfo;
    }

    public void setFromPageInfo(String fromPageInfo) {
        this.fromPageInfo = fromPageInfo;
    }
}
