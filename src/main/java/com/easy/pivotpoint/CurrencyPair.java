/*
 * Pairs a catalogue instrument's display name with the symbol its headlines are looked up by;
 * callers read both fields directly.
 */
package com.easy.pivotpoint;

/**
 * Catalogue entry: the instrument's display name and its news feed symbol.
 */
public class CurrencyPair {
    String name;
    String headline;

    public CurrencyPair(String name, String headline) {
        this.name = name;
        this.headline = headline;
    }
}
