/*
 * Callback contract through which the SDK hands each authentication outcome back to the caller.
 */
package com.garlator.dyrz;

public  interface DYRZResult {
    void dyrzResultCallBack(DYRZResultBean resultBean);
}
