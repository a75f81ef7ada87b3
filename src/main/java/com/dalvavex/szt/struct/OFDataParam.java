package com.dalvavex.szt.struct;

/** The best photo as JPEG, the data the flow hands on. */
public class OFDataParam {
    public byte[] DataBuf;
}
