package com.dalvavex.szt.struct;

/** One kept camera frame in NV21. */
public class NV21PhotoBufParam {
    public byte[] FeatureBuf;
    public int iWidth;
    public int iHeight;
}
