package com.elsarex.qie.engine.licensing;

/**
 * Uses the user id itself as the default password.
 */
public class DefaultPasswordModule implements PasswordModule {
    /**
     * The default password equals the user id, so null gives null.
     */
    @Override
   public String getDefaultPassword(final String userId) {
        return userId;
    }
}
