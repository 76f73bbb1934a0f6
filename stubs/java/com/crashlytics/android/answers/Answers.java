// Stand-in for Answers (not served by Maven Central): Answers, keeping every event it logs.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Answers {

    private static final Answers instance = new Answers();

    public final List<AnswersEvent<?>> events = Collections.synchronizedList(new ArrayList<AnswersEvent<?>>());

    public static Answers getInstance() {
        return instance;
    }

    public void logContentView(ContentViewEvent event) {
        events.add(event);
    }

    public void logShare(ShareEvent event) {
        events.add(event);
    }

    public void logCustom(CustomEvent event) {
        events.add(event);
    }
}
