/*
 * Gson target for the numeric code and msg text of a response.
 */
package com.belrimex.www.zww;

import com.google.gson.annotations.SerializedName;

public class CodeData {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String message;

}
