/*
 * Holds no data: the UserInfo passed to the constructor is not stored.
 */
package com.bravano.vvportal.login.event;

import com.bravano.vvportal.model.UserInfo;

public class ConfigRequest {

    public ConfigRequest(UserInfo user) {

    }
}
