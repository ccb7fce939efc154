/*
 * Pairs a vehicle model name with its ID. toString yields only the name, while getModelID supplies
 * the ID.
 */
package com.weltavan.ResellContract;

public class PlanVehcileModel {

    private String model;
    private String modelID;

    public void setModel(String model) {
        this.model = model;
    }

    public void setModelID(String modelID) {
        this.modelID = modelID;
    }

    @Override
    public String toString() {
        return model;
    }

    public String getModelID() {
        return modelID;
    }

    public String getModel() {

        return model;
    }
}
