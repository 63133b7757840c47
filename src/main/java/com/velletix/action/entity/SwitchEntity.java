package com.velletix.action.entity;

/**
 * The service's switch answer, read by Gson: {"success":true,"result":{"configValue":"true"}}.
 */
public class SwitchEntity {
    private boolean success;
    private DataBean result;

    public boolean isSuccess() {
        return success;
    }

    public DataBean getResult() {
        return result;
    }

    public static class DataBean {
        private String configValue;

        public String getConfigValue() {
            return configValue;
        }
    }
}
