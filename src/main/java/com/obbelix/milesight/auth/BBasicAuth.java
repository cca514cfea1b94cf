package com.obbelix.milesight.auth;

import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPassword;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Authentication that supplies an HTTP Basic Authorization header built from the username and
 * password.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "username",
                type = "String",
                defaultValue = ""
        ),
        @NiagaraProperty(
                name = "password",
                type = "BPassword",
                defaultValue = "BPassword.DEFAULT"
        ),
})
public class BBasicAuth
        extends BAuth
{
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "username"

    /**
     * Slot for the {@code username} property.
     * @see #getUsername
     * @see #setUsername
     */
    public static final Property username = newProperty(0, "", null);

    /**
     * Get the {@code username} property.
     * @see #username
     */
    public String getUsername() { return getString(username); }

    /**
     * Set the {@code username} property.
     * @see #username
     */
    public void setUsername(String v) { setString(username, v, null); }

    //endregion Property "username"

    //region Property "password"

    /**
     * Slot for the {@code password} property.
     * @see #getPassword
     * @see #setPassword
     */
    public static final Property password = newProperty(0, BPassword.DEFAULT, null);

    /**
     * Get the {@code password} property.
     * @see #password
     */
    public BPassword getPassword() { return (BPassword)get(password); }

    /**
     * Set the {@code password} property.
     * @see #password
     */
    public void setPassword(BPassword v) { set(password, v, null); }

    //endregion Property "password"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BBasicAuth.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    @Override
    public Map<String, String> getHeaders() {
        // The header value is "Basic " plus Base64 of "username:password". For example, user
        // "user" with password "pass" gives "Basic dXNlcjpwYXNz". getBytes() uses the platform
        // default charset, so non-ASCII credentials are encoded with that charset. The password is
        // used as plain text.
        return Collections.singletonMap(
                "Authorization",
                "Basic " + Base64.getEncoder().encodeToString((getUsername() + ":" + getPassword().getValue()).getBytes())
        );
    }
}
