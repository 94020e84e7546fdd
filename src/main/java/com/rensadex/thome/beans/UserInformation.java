/*
 * Plain holder for a parsed user response. Callers read error, then the data block carrying the
 * login token, the profile fields and the phone_checked flag.
 */
package com.rensadex.thome.beans;

/**
 * 用户信息 (users/phone_check 和 users/mine 的返回):
 * {"error":null,"data":{"token","name","address","phone_checked","url_head_pic"}}
 */
public class UserInformation {

    private String error;
    private DataBean data;

    public String getError() {
        return error;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;
        /**
         * name, address and url_head_pic are typed Object, so a JSON null or any value type is
         * accepted, and callers must check and cast before use.
         */
        private Object name;
        private Object address;
        private boolean phone_checked;
        private Object url_head_pic;

        public String getToken() {
            return token;
        }

        public Object getName() {
            return name;
        }

        public Object getAddress() {
            return address;
        }

        public boolean isPhone_checked() {
            return phone_checked;
        }

        public Object getUrl_head_pic() {
            return url_head_pic;
        }
    }
}
