package com.alnoren.main.entity.response;

/**
 * 运营配置项.
 */
public class AppConfigEntity {
    private String configValue;

    public String getConfigValue() {
        return configValue;
    }
}
