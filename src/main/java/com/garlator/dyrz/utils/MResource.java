package com.garlator.dyrz.utils;

import android.content.Context;

/** Looks a resource up by its type and name in the host app's package. */
public class MResource {

    public static int getIdByName(Context context, String className, String name) {
        return com.alderel.um.dao.MResource.getIdByName(context, className, name);
    }
}
