/*
 * Plain holder for the temporary storage credentials parsed from the sts response, read through
 * getters.
 */
package com.rensadex.thome.beans;

/**
 * 临时STS凭证 (users/sts 的返回):
 * {"Credentials":{"AccessKeyId","AccessKeySecret","SecurityToken","Expiration"}}
 */
public class OSSAccess {

    /**
     * Field names keep the JSON keys' capital letters so name-based parsing fills them; Expiration
     * has no field here and is not kept.
     */
    private CredentialsBean Credentials;

    public CredentialsBean getCredentials() {
        return Credentials;
    }

    public static class CredentialsBean {
        private String AccessKeyId;
        private String AccessKeySecret;
        private String SecurityToken;

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }
    }
}
