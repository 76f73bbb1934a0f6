/*
 * Marks whether a hit comes from a background task. TASK makes buildUrl append "bg=task".
 */
package com.evtelin;

public enum TaskMode {

    NONE,
    TASK

}
