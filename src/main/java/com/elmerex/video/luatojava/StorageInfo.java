/*
 * Declares an empty package-private class with no members.
 */
package com.elmerex.video.luatojava;

class StorageInfo {

}
