/*
 * Checks that DefaultPasswordModule returns the given user id unchanged as the default password.
 */
package com.elsarex.qie.engine.licensing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DefaultPasswordModuleTest {

    @Test
    public void theDefaultPasswordIsTheUserIdItself() {
        PasswordModule module = new DefaultPasswordModule();

        assertEquals("jdoe", module.getDefaultPassword("jdoe"));
    }
}
