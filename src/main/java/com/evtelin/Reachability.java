/*
 * Network reachability states, each tagged with a private numeric code 0 to 2.
 */
package com.evtelin;

public enum Reachability {
    NotReachable(0),
    ReachableViaWiFi(1),
    ReachableViaWWAN(2);

    private int code;

    private Reachability(int _code) {
        this.code = _code;
    }

}
