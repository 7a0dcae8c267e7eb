/*
 * Checks that SipUri splits a SIP contact string into display name, user name and domain, and that
 * getPhoneNumber returns the user name only when it passes isPhoneNumber.
 */
package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// a plain application: these classes need none of the app's start
@Config(application = Application.class)
public class SipUriTest {

    @Test
    public void parsesNameAddressAndFindsThePhoneNumber() {
        SipUri.ParsedSipContactInfos infos =
                SipUri.parseSipContact("\"Jane Doe\" <sip:+15551234@pbx.example.com;transport=tls>");
        assertEquals("Jane Doe", infos.displayName);
        assertEquals("+15551234", infos.userName);
        assertEquals("pbx.example.com", infos.domain);
        // The contact address drops the quoted name and angle brackets but keeps the
        // ;transport=tls parameter.
        assertEquals("sip:+15551234@pbx.example.com;transport=tls", infos.getContactAddress());
        assertEquals("+15551234", SipUri.getPhoneNumber(infos));
    }

    @Test
    public void aUserNameIsNoPhoneNumber() {
        SipUri.ParsedSipContactInfos infos = SipUri.parseSipContact("sip:alice@example.com");
        assertEquals("alice", infos.userName);
        assertFalse(SipUri.isPhoneNumber(infos.userName));
        // A user name that is not a number gives an empty string, not null; a plain digit string
        // such as 1001 counts as a number.
        assertEquals("", SipUri.getPhoneNumber(infos));
        assertTrue(SipUri.isPhoneNumber("1001"));
    }
}
