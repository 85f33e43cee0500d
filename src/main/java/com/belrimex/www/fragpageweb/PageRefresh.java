/*
 * Holds a single tag string, settable through the constructor or setTag and read back with getTag.
 */
package com.belrimex.www.fragpageweb;

public class PageRefresh {
    String tag;//从哪里刷新回来

    public PageRefresh(String tag){this.tag=tag;}

    public PageRefresh(){

    }

    public void setTag(String tag) {
        this.tag = tag;
    }
    public String getTag(){
        return tag;
    }
}
