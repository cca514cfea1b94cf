package com.obbelix.milesight.auth;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 Use this as a slot object to store some kind of authentication which will
 then be used for HTTP calls. The user has the option of selecting from
 the available types.
 */
@NiagaraType
@NiagaraProperties({
        // The targetType facet limits the selectable types to innonMilesight:Auth and its
        // subtypes.
        @NiagaraProperty(
                name = "authType",
                type = "BTypeSpec",
                defaultValue = "BTypeSpec.make(\"innonMilesight:BasicAuth\")",
                flags = 4,
                facets = @Facet(name = "\"targetType\"", value = "\"innonMilesight:Auth\"")
        ),
        @NiagaraProperty(
                name = "auth",
                type = "BAuth",
                defaultValue = "new BBasicAuth()"
        ),
})
public class BAuthentication
        extends BVector
{
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "authType"

    /**
     * Slot for the {@code authType} property.
     * @see #getAuthType
     * @see #setAuthType
     */
    public static final Property authType = newProperty(4, BTypeSpec.make("innonMilesight:BasicAuth"), BFacets.make("targetType", "innonMilesight:Auth"));

    /**
     * Get the {@code authType} property.
     * @see #authType
     */
    public BTypeSpec getAuthType() { return (BTypeSpec)get(authType); }

    /**
     * Set the {@code authType} property.
     * @see #authType
     */
    public void setAuthType(BTypeSpec v) { set(authType, v, null); }

    //endregion Property "authType"

    //region Property "auth"

    /**
     * Slot for the {@code auth} property.
     * @see #getAuth
     * @see #setAuth
     */
    public static final Property auth = newProperty(0, new BBasicAuth(), null);

    /**
     * Get the {@code auth} property.
     * @see #auth
     */
    public BAuth getAuth() { return (BAuth)get(auth); }

    /**
     * Set the {@code auth} property.
     * @see #auth
     */
    public void setAuth(BAuth v) { set(auth, v, null); }

    //endregion Property "auth"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BAuthentication.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    @Override
    public void started() throws Exception {
        super.started();
        // Brings the auth instance in line with authType once the component is running, since
        // changed() ignores edits made before then.
        updateAuthType();
    }

    @Override
    public void changed(Property p, Context cx) {
        super.changed(p, cx);
        // Changes while stopped or while decoding are skipped. started() performs the sync after
        // load.
        if (!isRunning()) return;
        if (cx == Context.decoding) return;

        if (p == authType) {
            updateAuthType();
        }
    }

    private void updateAuthType() {
        Type authType = getAuthType().getResolvedType();
        // From changed(), this exception reaches whoever set authType. The new authType value has
        // already been stored at that point.
        if (!authType.is(BAuth.TYPE)) {
            throw new IllegalStateException("AuthType must be a innonMilesight:Auth Type, somehow it is a '" + authType + "'");
        }


        // Do not change if it is already the same type
        if (getAuth().getType().equals(authType)) return;

        // Replaces the auth object with a fresh default instance of the chosen type, so
        // credentials entered on the old one are lost.
        setAuth((BAuth) getAuthType().getInstance());
    }

}
