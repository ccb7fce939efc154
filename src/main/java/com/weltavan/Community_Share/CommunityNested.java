/*
 * Holds one community item as ten String fields, each with a setter that stores the reference
 * unchanged and a getter that returns it. Counts and flags such as like, comment, XP and isLike
 * are kept as text, so any arithmetic or true/false test on them needs parsing by the caller.
 */
package com.weltavan.Community_Share;

public class CommunityNested {
    private String name;
    private String message;
    /**
     * No setter checks its input, so a null or non-numeric like or comment count reaches callers
     * as it was set.
     */
    private String like;
    private String comment;
    private String photoUrl;
    private String vehicleType;
    private String XP;
    private String dateTime;
    /**
     * isLike is text rather than a boolean, so a test against it compares strings.
     */
    private String isLike;
    private String postID;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getLike() {
        return like;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setXP(String xp) {
        this.XP = xp;
    }

    public String getXP() {
        return XP;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setPostID(String postID) {
        this.postID = postID;
    }

    public String getPostID() {
        return postID;
    }
}
