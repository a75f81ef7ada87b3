/*
 * Declares an empty public class with no fields or methods.
 */
package com.elmerex.video.monitor;

public class MonitorCommon {
}
