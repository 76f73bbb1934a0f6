// Stand-in for Answers (not served by Maven Central): CustomEvent, an event with a name of its own.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    public final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }
}
