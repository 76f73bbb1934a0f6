/*
 * Abstract AppCompatActivity base with no members, adding no behaviour.
 */
package com.telsanex.android.tools.ui.activity;

import android.support.v7.app.AppCompatActivity;

public abstract class ToolkitActivity extends AppCompatActivity {
}
