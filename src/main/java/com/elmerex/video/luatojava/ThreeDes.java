/*
 * Declares an empty public class that has only the implicit default constructor.
 */
package com.elmerex.video.luatojava;

public class ThreeDes {




}
