package com.belrimex.www;

/**
 * Called once the permissions a web page asked for have been granted.
 */
public interface PermissionGrantListener {

    void onGrantHandle();
}
