// Stand-in for Urban Airship 7.1 (not served by Maven Central): PushMessage, a push payload bundle.
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public Bundle getPushBundle() {
        return new Bundle(pushBundle);
    }

    public String getAlert() {
        return pushBundle.getString("com.urbanairship.push.ALERT");
    }
}
