/*
 * A mutable holder that DataBaseHelper.queryPosts fills from one posts row. Flags are kept as 0/1
 * ints. Post does not override equals, so the list removal and == checks in TestActivity and
 * RingtonesActivity compare objects by identity.
 */
package com.selvilia.faw2020.models;

/**
 * A row of the posts table. categeryId is the top-level category; childCategeryId is the
 * sub-category, equal to categeryId when the post has none.
 */
public class Post {
    /** Intent-extra key of the post id. */
    public static final String ID = "com.selvilia.faw2020.models.POST_ID";
    /** What the favourites and search screen lists. */
    public static final int TYPE_FAVORITE = 1;
    /**
     * Passed under SearchActivity.TYPE to show the search box instead of favourites.
     */
    public static final int TYPE_SEARCH = 2;

    private int id;
    private String title;
    /**
     * May hold HTML; SearchActivity and TestActivity strip it with Html.fromHtml before showing
     * it.
     */
    private String content;
    private String note;
    private String thumbnail;
    private String image;
    /**
     * A file name under assets/post_audio; RingtonesActivity lists only posts where it is non-null
     * and non-empty.
     */
    private String audio;
    private String youtube;
    private int ishtml;
    /**
     * The read, favourite, bookmark and autoplay flags are toggled in the database by
     * DataBaseHelper, and this object keeps the value it was read with.
     */
    private int isread;
    private int isfavorite;
    private int bookmark;
    private int autoplay;
    /**
     * Matched against a top-level category's id in queries and in count_all.
     */
    private int categeryId;
    /**
     * Matched against a sub-category's id, which is used whenever the category's parent is not 0.
     */
    private int childCategeryId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public int getIshtml() {
        return ishtml;
    }

    public void setIshtml(int ishtml) {
        this.ishtml = ishtml;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getIsfavorite() {
        return isfavorite;
    }

    public void setIsfavorite(int isfavorite) {
        this.isfavorite = isfavorite;
    }

    public int getBookmark() {
        return bookmark;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    public int getAutoplay() {
        return autoplay;
    }

    public void setAutoplay(int autoplay) {
        this.autoplay = autoplay;
    }

    public int getCategeryId() {
        return categeryId;
    }

    public void setCategeryId(int categeryId) {
        this.categeryId = categeryId;
    }

    public int getChildCategeryId() {
        return childCategeryId;
    }

    public void setChildCategeryId(int childCategeryId) {
        this.childCategeryId = childCategeryId;
    }
}
