/*
 * Declares an empty final class with no members or behavior.
 */
package com.telsanex.android.ids;

public final class EmptyIds {
}
