package com.belrimex.www.zww;

/**
 * Result of CustomGsonResponseBodyConverter for a reply whose code is not 200: the code alone.
 */
public class RawResponseData {
    /**
     * This is a plain int, so it is 0 when never set.
     */
    public int code;
}
