/*
 * Holds a third-party SDK settings response: an integer code and error message around a DataBean
 * of switches and strings. DataBean carries int flags such as isShare, isSocial and isPush, push
 * key strings, a nested WxpayAppBean with four string fields, and five prefixed groups of a share
 * flag, a social flag, an app id, an AppScret string and a url. Field names mirror the JSON keys
 * quoted in the comments, so a name-based mapper can fill them. Nothing here validates values or
 * checks code before data is read.
 */
package com.belrimex.www.data.modelBean;

public class ThirdSdkModel {


    /**
     * code : 0
     * errorMessage : success
     * data : {"wxpayApp":{"APPID":"<WX_APP_ID>","APPSECRET":"<WX_APP_SECRET>","MCHID":"<MCH_ID>","KEY":"<PAY_KEY>"},"isShare":0,"isSocial":0,"isPush":1,"pushAppKey":"<PUSH_APP_KEY>","pushAppSecret":"<PUSH_APP_SECRET>"}
     */

    private int code;
    /**
     * Text beside code; the sample pairs code 0 with success, but nothing here enforces that
     * pairing.
     */
    private String errorMessage;
    /**
     * Null until setData runs, so chaining getData() into a DataBean getter throws
     * NullPointerException before then.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    /**
     * Accepts any int; the sample shows 0 with the message success.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Delegates to DataBean.toString for the nested part; a null data appears as the text null.
     */
    @Override
    public String toString() {
        return "ThirdSdkModel{" +
                "code=" + code +
                ", errorMessage='" + errorMessage + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Switches are ints rather than booleans; the sample uses 0 and 1, but any int is accepted and
     * callers decide what nonzero means.
     */
    public static class DataBean {
        /**
         * wxpayApp : {"APPID":"<WX_APP_ID>","APPSECRET":"<WX_APP_SECRET>","MCHID":"<MCH_ID>","KEY":"<PAY_KEY>"}
         * isShare : 0
         * isSocial : 0
         * isPush : 1
         * pushAppKey : <PUSH_APP_KEY>
         * pushAppSecret : <PUSH_APP_SECRET>
         * pushMsgSecret : <PUSH_MSG_SECRET>
         */

        private WxpayAppBean wxpayApp;
        /**
         * isShare and isSocial are general switches alongside the per-prefix ones below; no code
         * here combines them.
         */
        private int isShare;
        private int isSocial;
        /**
         * isPush is 1 in the sample, beside the push key and secret strings that follow.
         */
        private int isPush;
        private String pushAppKey;
        private String pushAppSecret;
        /**
         * Listed in the doc comment above but absent from the sample data string, so a response
         * may omit it and leave it null.
         */
        private String pushMsgSecret;

        /**
         * From here on no sample value exists; unset ints stay 0 and unset strings stay null,
         * Java's field defaults, so a missing key reads the same as a flag set to 0.
         */
        private int isWxShare;
        private int isWxSocial;
        private int isQqShare;
        private int isQqSocial;
        private int isWbShare;
        private int isWbSocial;
        private int isFbShare;
        private int isFbSocial;
        private int isTtShare;
        private int isTtSocial;
        /**
         * Each prefix gets an AppId, AppScret and Url triple; the Scret spelling is part of the
         * accessor and key names, so renaming it would change what a name-based mapper reads.
         */
        private String wxAppId;
        private String wxAppScret;
        private String wxUrl;
        private String qqAppId;
        private String qqAppScret;
        private String qqUrl;
        private String wbAppId;
        private String wbAppScret;
        private String wbUrl;
        private String fbAppId;
        private String fbAppScret;
        private String fbUrl;
        private String ttAppId;
        private String ttAppScret;
        private String ttUrl;

        /**
         * Appends every DataBean field in declaration order, delegating wxpayApp to
         * WxpayAppBean.toString; null fields print as null.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "wxpayApp=" + wxpayApp +
                    ", isShare=" + isShare +
                    ", isSocial=" + isSocial +
                    ", isPush=" + isPush +
                    ", pushAppKey='" + pushAppKey + '\'' +
                    ", pushAppSecret='" + pushAppSecret + '\'' +
                    ", pushMsgSecret='" + pushMsgSecret + '\'' +
                    ", isWxShare=" + isWxShare +
                    ", isWxSocial=" + isWxSocial +
                    ", isQqShare=" + isQqShare +
                    ", isQqSocial=" + isQqSocial +
                    ", isWbShare=" + isWbShare +
                    ", isWbSocial=" + isWbSocial +
                    ", isFbShare=" + isFbShare +
                    ", isFbSocial=" + isFbSocial +
                    ", isTtShare=" + isTtShare +
                    ", isTtSocial=" + isTtSocial +
                    ", wxAppId='" + wxAppId + '\'' +
                    ", wxAppScret='" + wxAppScret + '\'' +
                    ", wxUrl='" + wxUrl + '\'' +
                    ", qqAppId='" + qqAppId + '\'' +
                    ", qqAppScret='" + qqAppScret + '\'' +
                    ", qqUrl='" + qqUrl + '\'' +
                    ", wbAppId='" + wbAppId + '\'' +
                    ", wbAppScret='" + wbAppScret + '\'' +
                    ", wbUrl='" + wbUrl + '\'' +
                    ", fbAppId='" + fbAppId + '\'' +
                    ", fbAppScret='" + fbAppScret + '\'' +
                    ", fbUrl='" + fbUrl + '\'' +
                    ", ttAppId='" + ttAppId + '\'' +
                    ", ttAppScret='" + ttAppScret + '\'' +
                    ", ttUrl='" + ttUrl + '\'' +
                    '}';
        }

        /**
         * Returns the nested object itself, so edits through it change this DataBean; null when
         * the response had no wxpayApp.
         */
        public WxpayAppBean getWxpayApp() {
            return wxpayApp;
        }

        /**
         * Stores the reference given, replacing any earlier object; null is accepted.
         */
        public void setWxpayApp(WxpayAppBean wxpayApp) {
            this.wxpayApp = wxpayApp;
        }

        /**
         * Returns the raw int with no mapping to boolean, so a stored 0 comes back as 0.
         */
        public int getIsShare() {
            return isShare;
        }

        public void setIsShare(int isShare) {
            this.isShare = isShare;
        }

        public int getIsSocial() {
            return isSocial;
        }

        public void setIsSocial(int isSocial) {
            this.isSocial = isSocial;
        }

        /**
         * Same raw-int rule; the sample value 1 comes back as 1.
         */
        public int getIsPush() {
            return isPush;
        }

        public void setIsPush(int isPush) {
            this.isPush = isPush;
        }

        /**
         * Returns the stored string unchanged; null if never set.
         */
        public String getPushAppKey() {
            return pushAppKey;
        }

        public void setPushAppKey(String pushAppKey) {
            this.pushAppKey = pushAppKey;
        }

        public String getPushAppSecret() {
            return pushAppSecret;
        }

        public void setPushAppSecret(String pushAppSecret) {
            this.pushAppSecret = pushAppSecret;
        }

        public String getPushMsgSecret() {
            return pushMsgSecret;
        }

        /**
         * Set separately from pushAppKey and pushAppSecret; nothing requires all three together.
         */
        public void setPushMsgSecret(String pushMsgSecret) {
            this.pushMsgSecret = pushMsgSecret;
        }

        /**
         * The five Share and Social pairs that follow share one pattern of plain int get and set,
         * each independent of isShare and isSocial.
         */
        public int getIsWxShare() {
            return isWxShare;
        }

        /**
         * Any int is stored, so a flag of 2 or -1 is kept as given.
         */
        public void setIsWxShare(int isWxShare) {
            this.isWxShare = isWxShare;
        }

        public int getIsWxSocial() {
            return isWxSocial;
        }

        public void setIsWxSocial(int isWxSocial) {
            this.isWxSocial = isWxSocial;
        }

        public int getIsQqShare() {
            return isQqShare;
        }

        public void setIsQqShare(int isQqShare) {
            this.isQqShare = isQqShare;
        }

        public int getIsQqSocial() {
            return isQqSocial;
        }

        public void setIsQqSocial(int isQqSocial) {
            this.isQqSocial = isQqSocial;
        }

        public int getIsWbShare() {
            return isWbShare;
        }

        public void setIsWbShare(int isWbShare) {
            this.isWbShare = isWbShare;
        }

        public int getIsWbSocial() {
            return isWbSocial;
        }

        public void setIsWbSocial(int isWbSocial) {
            this.isWbSocial = isWbSocial;
        }

        public int getIsFbShare() {
            return isFbShare;
        }

        public void setIsFbShare(int isFbShare) {
            this.isFbShare = isFbShare;
        }

        public int getIsFbSocial() {
            return isFbSocial;
        }

        public void setIsFbSocial(int isFbSocial) {
            this.isFbSocial = isFbSocial;
        }

        public int getIsTtShare() {
            return isTtShare;
        }

        public void setIsTtShare(int isTtShare) {
            this.isTtShare = isTtShare;
        }

        public int getIsTtSocial() {
            return isTtSocial;
        }

        public void setIsTtSocial(int isTtSocial) {
            this.isTtSocial = isTtSocial;
        }

        /**
         * The string triples below likewise return stored values untouched, null when never set.
         */
        public String getWxAppId() {
            return wxAppId;
        }

        public void setWxAppId(String wxAppId) {
            this.wxAppId = wxAppId;
        }

        public String getWxAppScret() {
            return wxAppScret;
        }

        public void setWxAppScret(String wxAppScret) {
            this.wxAppScret = wxAppScret;
        }

        public String getWxUrl() {
            return wxUrl;
        }

        public void setWxUrl(String wxUrl) {
            this.wxUrl = wxUrl;
        }

        public String getQqAppId() {
            return qqAppId;
        }

        public void setQqAppId(String qqAppId) {
            this.qqAppId = qqAppId;
        }

        public String getQqAppScret() {
            return qqAppScret;
        }

        public void setQqAppScret(String qqAppScret) {
            this.qqAppScret = qqAppScret;
        }

        public String getQqUrl() {
            return qqUrl;
        }

        public void setQqUrl(String qqUrl) {
            this.qqUrl = qqUrl;
        }

        public String getWbAppId() {
            return wbAppId;
        }

        public void setWbAppId(String wbAppId) {
            this.wbAppId = wbAppId;
        }

        public String getWbAppScret() {
            return wbAppScret;
        }

        public void setWbAppScret(String wbAppScret) {
            this.wbAppScret = wbAppScret;
        }

        public String getWbUrl() {
            return wbUrl;
        }

        public void setWbUrl(String wbUrl) {
            this.wbUrl = wbUrl;
        }

        public String getFbAppId() {
            return fbAppId;
        }

        public void setFbAppId(String fbAppId) {
            this.fbAppId = fbAppId;
        }

        public String getFbAppScret() {
            return fbAppScret;
        }

        public void setFbAppScret(String fbAppScret) {
            this.fbAppScret = fbAppScret;
        }

        public String getFbUrl() {
            return fbUrl;
        }

        public void setFbUrl(String fbUrl) {
            this.fbUrl = fbUrl;
        }

        public String getTtAppId() {
            return ttAppId;
        }

        public void setTtAppId(String ttAppId) {
            this.ttAppId = ttAppId;
        }

        public String getTtAppScret() {
            return ttAppScret;
        }

        public void setTtAppScret(String ttAppScret) {
            this.ttAppScret = ttAppScret;
        }

        /**
         * Last of the triples; like the others it has no link to isTtShare or isTtSocial in this
         * class.
         */
        public String getTtUrl() {
            return ttUrl;
        }

        public void setTtUrl(String ttUrl) {
            this.ttUrl = ttUrl;
        }

        /**
         * Field names are uppercase to match the keys APPID, APPSECRET, MCHID and KEY in the
         * sample, so accessor names such as getAPPID follow that case.
         */
        public static class WxpayAppBean {
            /**
             * APPID : <WX_APP_ID>
             * APPSECRET : <WX_APP_SECRET>
             * MCHID : <MCH_ID>
             * KEY : <PAY_KEY>
             */

            private String APPID;
            private String APPSECRET;
            private String MCHID;
            private String KEY;

            /**
             * All four accessors store and return strings without trimming or checks.
             */
            public String getAPPID() {
                return APPID;
            }

            public void setAPPID(String APPID) {
                this.APPID = APPID;
            }

            public String getAPPSECRET() {
                return APPSECRET;
            }

            public void setAPPSECRET(String APPSECRET) {
                this.APPSECRET = APPSECRET;
            }

            public String getMCHID() {
                return MCHID;
            }

            public void setMCHID(String MCHID) {
                this.MCHID = MCHID;
            }

            public String getKEY() {
                return KEY;
            }

            public void setKEY(String KEY) {
                this.KEY = KEY;
            }

            /**
             * Prints all four fields inside quotes; a null field shows as null between the quotes.
             */
            @Override
            public String toString() {
                return "WxpayAppBean{" +
                        "APPID='" + APPID + '\'' +
                        ", APPSECRET='" + APPSECRET + '\'' +
                        ", MCHID='" + MCHID + '\'' +
                        ", KEY='" + KEY + '\'' +
                        '}';
            }
        }
    }
}
