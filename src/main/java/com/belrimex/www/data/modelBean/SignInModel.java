/*
 * Carries the sign-in payload: a nested DataBean holding one user id string, read only through
 * getters.
 */
package com.belrimex.www.data.modelBean;

/**
 * H5 登录（userSignIn）传来的数据：data.userid
 */
public class SignInModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String userid;

        public String getUserid() {
            return userid;
        }
    }
}
