/*
 * Wraps the given UserInfo in a public field named config.
 */
package com.bravano.vvportal.login.event;

import com.bravano.vvportal.model.UserInfo;

public class ConfigHolder {

    public UserInfo config;

    public ConfigHolder(UserInfo user) {
        this.config = user;
    }
}
