package com.telsanex.android.tools.trax.model;

import com.google.a.a.c_2;

import java.util.ArrayList;
import java.util.List;

public class TraxActions {

    @c_2(a = "user_actions") public List<Trax> traxList = new ArrayList<Trax>();
}
