/*
 * Six public fields, all set by one constructor in parameter order, carry step one's result to
 * whoever receives the event.
 */
package com.bravano.vvportal.login.event;

/**
 * Posted when the first register step succeeded; carries what step two needs.
 */
public class RegisterOneSuccessEvent {
    public boolean hasNextStep;
    public int type;
    public String loginName;
    public boolean bindPhone;
    public String password;
    public String accountId;

    /**
     * The two booleans and the three strings are easy to swap at a call site, since swapped
     * arguments still compile.
     */
    public RegisterOneSuccessEvent(boolean hasNextStep, int type, String loginName, boolean bindPhone, String password, String accountId) {
        this.hasNextStep = hasNextStep;
        this.type = type;
        this.loginName = loginName;
        this.bindPhone = bindPhone;
        this.password = password;
        this.accountId = accountId;
    }
}
