/*
 * Maps a version reply onto plain fields that Gson fills by reflection, so field names must match
 * the JSON keys code, data, app, skin, url, version, module and id. The classes offer getters
 * only, and toString() on the nested beans prints each list with every bean's fields.
 */
package com.belrimex.www.data.modelBean;

import java.util.List;

/**
 * version/getAppVersionByWebsiteId 的返回：各模块（app）与皮肤（skin）资源包的地址和版本
 */
public class AppSourceDataModel {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Either list stays null when the reply lacks that key.
         */
        private List<AppBean> app;
        private List<SkinBean> skin;

        public List<AppBean> getApp() {
            return app;
        }

        public List<SkinBean> getSkin() {
            return skin;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "app=" + app +
                    ", skin=" + skin +
                    '}';
        }

        public static class AppBean {
            private String url;
            /**
             * Versions are kept as strings exactly as sent; nothing here compares them.
             */
            private String version;
            private String module;

            public String getUrl() {
                return url;
            }

            public String getVersion() {
                return version;
            }

            public String getModule() {
                return module;
            }

            @Override
            public String toString() {
                return "AppBean{" +
                        "url='" + url + '\'' +
                        ", version='" + version + '\'' +
                        ", module='" + module + '\'' +
                        '}';
            }
        }

        public static class SkinBean {
            /**
             * Skins carry an id where app entries carry a module name.
             */
            private String id;
            private String url;
            private String version;

            public String getId() {
                return id;
            }

            public String getUrl() {
                return url;
            }

            public String getVersion() {
                return version;
            }

            @Override
            public String toString() {
                return "SkinBean{" +
                        "id='" + id + '\'' +
                        ", url='" + url + '\'' +
                        ", version='" + version + '\'' +
                        '}';
            }
        }
    }
}
