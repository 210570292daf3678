/*
 * Maps a user id to its default password; implementations choose the rule.
 */
package com.elsarex.qie.engine.licensing;

public interface PasswordModule {
    String getDefaultPassword(final String userId);
}
