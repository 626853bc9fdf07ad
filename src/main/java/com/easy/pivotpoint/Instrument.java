/*
 * Holds one instrument's display name, id, headline, price, percentage change and pivot levels:
 * three supports, the pivot point and three resistances.
 */
package com.easy.pivotpoint;

public class Instrument {
    String name;
    String id;
    String headline;
    Double price;
    Double percentchange;
    Double s3, s2, s1, pp, r1, r2, r3;

    /**
     * After pp the parameters run r3, r2, r1, the reverse of the field order, so callers must pass
     * the highest resistance first.
     */
    public Instrument(String name, String id, String headline, Double price, Double percentchange, Double s3, Double s2, Double s1, Double pp, Double r3, Double r2, Double r1) {
        this.name = name;
        this.id = id;
        this.headline = headline;
        this.price = price;
        this.percentchange = percentchange;
        this.s3 = s3;
        this.s2 = s2;
        this.s1 = s1;
        this.pp = pp;
        this.r3 = r3;
        this.r2 = r2;
        this.r1 = r1;
    }
}
