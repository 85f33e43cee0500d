/*
 * Enumerates two constants, PAGE_ADD_FRAG_SIDE and PAGE_BUNGLE, for page filtering.
 */
package com.belrimex.www.actpage;

public enum PageFilterType{
    PAGE_ADD_FRAG_SIDE,
    PAGE_BUNGLE
}
