/*
 * Pairs a base URL with HTML text; both are fixed at construction and only read back.
 */
package com.belrimex.www.data.modelBean;

/**
 * 交给 WebView.loadDataWithBaseURL 的页面：基础路径与 HTML 内容
 */
public class HtmlDataBean {
    private final String baseUrl;
    private final String data;

    public HtmlDataBean(String baseUrl, String data) {
        this.baseUrl = baseUrl;
        this.data = data;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getData() {
        return data;
    }
}
