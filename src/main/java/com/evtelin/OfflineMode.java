/*
 * Three offline-mode settings: never, required, and always.
 */
package com.evtelin;

public enum OfflineMode {
    OfflineModeNever,
    OfflineModeRequired,
    OfflineModeAlways;
}
