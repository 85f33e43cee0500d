/*
 * Holds a status code and an error message that are filled from outside, with getters and no
 * setters.
 */
package com.belrimex.www.data.modelBean;

/**
 * getStoreModelBeanData 的返回：状态码与错误信息
 */
public class StoreModelBean {
    private int code;
    private String errorMessage;

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
