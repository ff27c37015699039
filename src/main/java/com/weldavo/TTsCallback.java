/*
 * Callback interface that reports an integer position count.
 */
package com.weldavo;

interface TTsCallback {

    void TTsCurrentPosition(int count);

}
