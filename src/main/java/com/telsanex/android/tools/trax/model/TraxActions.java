/*
 * Wrapper that serializes a list of Trax records under the JSON key user_actions.
 */
package com.telsanex.android.tools.trax.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TraxActions {

    @SerializedName("user_actions") public List<Trax> traxList = new ArrayList<Trax>();
}
