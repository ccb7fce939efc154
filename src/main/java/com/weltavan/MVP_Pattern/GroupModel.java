package com.weltavan.MVP_Pattern;

import java.util.ArrayList;

public class GroupModel {

    private String miles;
    // generic, so that Gson gives ChildModel items back (Schedule_Services round-trips the list)
    private ArrayList<ChildModel> child;

    public void setMiles(String miles) {
        this.miles = miles;
    }

    public String getMiles() {
        return miles;
    }

    public void setChild(ArrayList<ChildModel> child) {
        this.child = child;
    }

    public ArrayList<ChildModel> getChild() {
        return child;
    }
}
