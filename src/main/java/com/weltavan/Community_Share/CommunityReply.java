/*
 * Holds one reply as ten String fields, with setters that store each reference unchanged and
 * getters that return it. It has the same shape as the community item holder but names its text,
 * time and picture fields msg, date and imageURl, so a copy between them maps message to msg,
 * dateTime to date and photoUrl to imageURl.
 */
package com.weltavan.Community_Share;

public class CommunityReply {
    private String name;
    private String msg;
    private String date;
    private String like;
    private String comment;
    /**
     * The field and its accessors are spelled imageURl, with a lower-case final l, and callers
     * must use that spelling.
     */
    private String imageURl;
    private String XP;
    private String vehicleType;
    private String isLike;
    private String postID;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    /**
     * like, XP and isLike hold text, not numbers or booleans, so callers parse them before use.
     */
    public void setLike(String like) {
        this.like = like;
    }

    public String getLike() {
        return like;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setImageURl(String imageURl) {
        this.imageURl = imageURl;
    }

    public String getImageURl() {
        return imageURl;
    }

    public void setXP(String xp) {
        this.XP = xp;
    }

    public String getXP() {
        return XP;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVehicleType() {
        return vehicleType;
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
