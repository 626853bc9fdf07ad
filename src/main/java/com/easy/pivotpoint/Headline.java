/*
 * Holds one news item's publication date, title text and link as plain strings, filled in by the
 * feed parser in Headlines.
 */
package com.easy.pivotpoint;

public class Headline {
    String headline_date;
    String headline_text;
    String headline_url;

    public Headline(String headline_date, String headline_text, String headline_url) {
        this.headline_date = headline_date;
        this.headline_text = headline_text;
        this.headline_url = headline_url;
    }
}
