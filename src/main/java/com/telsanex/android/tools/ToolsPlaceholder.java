package com.telsanex.android.tools;

/**
 * Common tools not bound to their use/function into the app
 */
public final class ToolsPlaceholder {
}
