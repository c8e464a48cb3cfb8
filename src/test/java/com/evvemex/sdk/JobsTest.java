package com.evvemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.evvemex.sdk.exception.EmlApiException;

import org.junit.Test;

/** One test a job of the SDK, as an app calls it. */
public class JobsTest extends SdkTest {

    @Test
    public void buildsTheSdk() {
        EmlSdk sdk = builder().build();
        assertEquals("2.1.4", sdk.getVersion());
        assertEquals("com.evvemex.sdk", sdk.getIdentifier());
        assertEquals(2, sdk.getApiVersion());
        assertTrue(sdk instanceof EmlSdkClient);
        assertThrows(IllegalArgumentException.class, () -> new EmlSdk.Builder(app).build());
    }

    @Test
    public void signsInAndOut() {
        EmlSdk sdk = builder().build();
        assertEquals(2, get(sdk.login("alice", "password1", true)).getCards().size());
        assertTrue(sdk.isLoggedIn());
        assertEquals("alice", sdk.getCurrentUsername());
        assertEquals(1, server.devices.size());

        EmlSdk again = builder().build();
        assertTrue(again.isLoggedIn());
        assertEquals(sdk.getCurrentCards(), again.getCurrentCards());

        complete(again.logout());
        assertFalse(again.isLoggedIn());
        assertTrue(server.devices.isEmpty());
        EmlApiException wrong = (EmlApiException) error(again.login("alice", "wrong", true));
        assertEquals(401, wrong.getStatusCode());
        assertEquals("invalid_credentials", wrong.getErrorCode());
    }
}
