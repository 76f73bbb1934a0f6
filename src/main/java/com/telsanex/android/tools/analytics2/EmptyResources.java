/*
 * Declares an empty final class with no fields or methods.
 */
package com.telsanex.android.tools.analytics2;

public final class EmptyResources {
}
