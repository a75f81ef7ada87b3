package com.dalvavex.szt.util;

import java.util.UUID;

/** Unique names for saved photos. */
public class GuidUtil {

    public static String CreateGuid() {
        return UUID.randomUUID().toString();
    }
}
