/*
 * Holds one community post's data as a plain mutable bean. Every field except the category list is
 * a String and stays null until its setter runs. No setter validates or converts its input, so
 * callers parse counts, flags and timestamps themselves.
 */
package com.weltavan.Community_Share;

import java.util.ArrayList;

public class Model_Class {
    private String name;
    private String message;
    private String like;
    private String comment;
    private String photoUrl;
    private String vehicleType;
    private String XP;
    private String dateTime;
    private String isLike;
    private String postID;

    /**
     * The setter stores the caller's list reference and the getter returns that same list, so a
     * change made through either side shows up in this object.
     */
    private ArrayList<CommunityNested> categories;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setCategories(ArrayList<CommunityNested> categories) {
        this.categories = categories;
    }

    public String getName() {
        return this.name;
    }

    public String getPhotoUrl() {
        return this.photoUrl;
    }

    public ArrayList<CommunityNested> getCategories() {
        return this.categories;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setXP(String xp) {
        this.XP = xp;
    }

    /**
     * The flag is kept as text, so callers compare strings rather than booleans, and any value,
     * including null, is accepted.
     */
    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getIsLike() {
        return this.isLike;
    }

    public String getMessage() {
        return this.message;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return this.dateTime;
    }

    public String getLike() {
        return this.like;
    }

    public String getComment() {
        return comment;
    }

    public String getXP() {
        return XP;
    }

    public String getVehicleType() {
        return this.vehicleType;
    }

    /**
     * The identifier is stored as given, and nothing here checks that it is present or unique.
     */
    public void setPostID(String id) {
        postID = id;
    }
    public String getPostID() {
        return postID;
    }
}
