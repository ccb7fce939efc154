/*
 * Plain holder for one state's ID, name and code, each filled through its setter.
 */
package com.weltavan.Profile_MYPCP;

public class ProfileState {
    private String stateID,state,stateCode;


    public void setState(String state) {
        this.state = state;
    }

    public void setStateID(String stateID) {
        this.stateID = stateID;
    }

    public String getStateID() {
        return stateID;
    }

    public String getState() {
        return state;
    }

    /**
     * Returns only the name, so any adapter listing these objects displays the state name; it
     * returns null if setState was never called.
     */
    @Override
    public String toString() {
        return state;
    }
    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }
    public String getStateCode() {
        return stateCode;
    }
}
