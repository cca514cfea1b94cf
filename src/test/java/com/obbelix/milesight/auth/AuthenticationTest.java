/*
 * Checks that BAuthentication keeps its BBasicAuth across setAuthType calls, that the Basic header
 * carries the credentials, and that a type which is not an auth is refused without changing the
 * current auth.
 */
package com.obbelix.milesight.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import javax.baja.security.BPassword;
import javax.baja.util.BTypeSpec;

import org.junit.jupiter.api.Test;

class AuthenticationTest
{
  @Test
  void authTypePicksBasicAuthAndRefusesTypesThatAreNotAuth() throws Exception
  {
    BAuthentication authentication = new BAuthentication();
    authentication.start();
    BBasicAuth basic = (BBasicAuth)authentication.getAuth();
    basic.setUsername("user");
    basic.setPassword(BPassword.make("pass"));

    // Setting the type already in use keeps the same instance, so the credentials remain.
    authentication.setAuthType(BTypeSpec.make("innonMilesight:BasicAuth"));
    assertSame(basic, authentication.getAuth(), "the same type keeps the credentials");
    // Exactly one header is produced, an Authorization header with the Basic scheme.
    assertEquals(Map.of("Authorization", "Basic dXNlcjpwYXNz"), basic.getHeaders());

    // An SmsMessage type is not an auth, so setAuthType throws and leaves the auth in place.
    assertThrows(IllegalStateException.class,
        () -> authentication.setAuthType(BTypeSpec.make("innonMilesight:SmsMessage")));
    assertSame(basic, authentication.getAuth());
  }
}
