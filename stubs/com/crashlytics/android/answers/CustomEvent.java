// Stand-in for Crashlytics Answers: a named event.
package com.crashlytics.android.answers;

public class CustomEvent {

    /**
     * Only a name is held, whereas the real CustomEvent also carries custom attributes.
     */
    final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
