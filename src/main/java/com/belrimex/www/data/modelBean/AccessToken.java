/*
 * Holds one token response: an integer code, an error message and a nested DataEntity with the
 * access_token string and its expire value. Field names mirror the keys of the sample response
 * quoted in the comments, and each field is filled only through its setter or by whatever maps
 * that response onto these names. No check links code to data, so getData returns null until
 * setData runs, whatever code holds.
 */
package com.belrimex.www.data.modelBean;

public class AccessToken {

    /**
     * code : 0
     * errorMessage : success
     * data : {"access_token":"<ACCESS_TOKEN>","expire":7200}
     */

    private int code;
    private String errorMessage;
    private DataEntity data;

    /**
     * Nests DataEntity.toString for the data part; a null data prints as the text null.
     */
    @Override
    public String toString() {
        return "AccessToken{" +
                "code=" + code +
                ", errorMessage='" + errorMessage + '\'' +
                ", data=" + data +
                '}';
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * access_token : <ACCESS_TOKEN>
         * expire : 7200
         */

        private String access_token;
        private int expire;

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public void setExpire(int expire) {
            this.expire = expire;
        }

        public String getAccess_token() {
            return access_token;
        }

        public int getExpire() {
            return expire;
        }

        @Override
        public String toString() {
            return "DataEntity{" +
                    "access_token='" + access_token + '\'' +
                    ", expire=" + expire +
                    '}';
        }
    }
}
