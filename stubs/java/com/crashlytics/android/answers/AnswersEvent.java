// Stand-in for Answers (not served by Maven Central): AnswersEvent, keeping an event's attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    public final Map<String, String> attributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    T put(String key, String value) {
        attributes.put(key, value);
        return (T) this;
    }
}
