/*
 * Wraps one tag string in a public field that any caller can reassign.
 */
package com.belrimex.www.data.modelBean;

public class CurrentPageBean {
    public String tag;

    public CurrentPageBean(String tag){
        this.tag = tag;
    }
}
