package com.obbelix.milesight.auth;

import java.util.Collections;
import java.util.Map;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BVector;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 This represents different authentication headers which can be attached to HTTP
 messages.
 */
@NiagaraType
public abstract class BAuth
        extends BVector
{
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BAuth.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    public Map<String, String> getHeaders() {
        // The base type adds no headers. Subclasses override this to supply theirs, and the
        // returned map cannot be modified.
        return Collections.emptyMap();
    }
}
