/*
 * Carries a single fragment tag string that is fixed at construction, since no setter exists, and
 * toString shows it quoted.
 */
package com.belrimex.www.data.modelBean;

public class ReturnedData {
    private String fragmentTag;

    public ReturnedData(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    @Override
    public String toString() {
        return "ReturnedData{" +
                "fragmentTag='" + fragmentTag + '\'' +
                '}';
    }
}
