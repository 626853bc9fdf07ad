/*
 * Holds an instrument choice as id, display name and headline; the headline is an empty string
 * when it is not given.
 */
package com.easy.pivotpoint;

public class InstrumentAdd {
    String id;
    String name;
    String headline;

    public InstrumentAdd(String id, String name) {
        this.id = id;
        this.name = name;
        this.headline = "";
    }

    public InstrumentAdd(String id, String name, String headline) {
        this.id = id;
        this.name = name;
        this.headline = headline;
    }
}
