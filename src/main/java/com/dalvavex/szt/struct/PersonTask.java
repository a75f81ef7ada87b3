package com.dalvavex.szt.struct;

import java.io.Serializable;

/** One person's liveness task: the actions asked and how they went. */
public class PersonTask implements Serializable {
    private static final long serialVersionUID = 1L;

    public int[] actions = new int[0];
    public int successCount;
    public int failCount;
}
