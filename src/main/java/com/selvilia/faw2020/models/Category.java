/*
 * A mutable holder that DataBaseHelper fills from one categories row plus the computed count_all.
 * Flags are kept as the 0/1 ints that the table stores, and no setter validates its value.
 */
package com.selvilia.faw2020.models;

/**
 * A row of the categories table. A top-level category has parent 0; a main category (ismain 1)
 * holds sub-categories instead of posts.
 */
public class Category {
    /** Intent-extra keys: the category id, and its index on the home list. */
    public static final String ID = "com.selvilia.faw2020.models.CATEGORY_ID";
    public static final String POSITION = "com.selvilia.faw2020.models.CATEGORY_POSITION";

    private int id;
    private String title;
    private String content;
    private String thumbnail;
    private String image;
    /**
     * 0 for a top-level category; otherwise the id of the parent category. This decides whether
     * posts match by category_id or by child_category_id.
     */
    private int parent;
    /**
     * 1 makes SearchActivity open CategoriesActivity for this category instead of listing its
     * posts.
     */
    private int ismain;
    private int directgame;
    private int directringtones;
    private int test;
    /**
     * DataBaseHelper.updateScore writes the stored score but does not change this field.
     */
    private int score; // out of 10
    /**
     * Comes from the query's count_all column rather than from a table column, so setting it
     * stores nothing.
     */
    private int countAll; // posts in the category, those of its sub-categories included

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

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public int getIsmain() {
        return ismain;
    }

    public void setIsmain(int ismain) {
        this.ismain = ismain;
    }

    public int getDirectgame() {
        return directgame;
    }

    public void setDirectgame(int directgame) {
        this.directgame = directgame;
    }

    public int getDirectringtones() {
        return directringtones;
    }

    public void setDirectringtones(int directringtones) {
        this.directringtones = directringtones;
    }

    public int getTest() {
        return test;
    }

    public void setTest(int test) {
        this.test = test;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getCountAll() {
        return countAll;
    }

    public void setCountAll(int countAll) {
        this.countAll = countAll;
    }
}
