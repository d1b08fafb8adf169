package com.heart.base.EventBean;

/**
 * EventBus event: the push service gave this install a (new) token.
 */
public class PushBean {

    /**
     * Final; a null token is accepted and passed on unchanged.
     */
    private final String token;

    public PushBean(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
