package com.obbelix.milesight.conv;

import com.obbelix.milesight.sms.BSmsMessage;

import javax.baja.nre.annotations.Adapter;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BConverter;

/*
 Converts a SmsMessage to a string.
 */
@NiagaraType(
        adapter = @Adapter(
                from = "innonMilesight:SmsMessage",
                to = "baja:String"
        )
)
public class BSmsMessageToStringConv
        extends BConverter
{
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Type

    @Override
    public Type getType() { return TYPE; }
    /**
     * Declares the same adapter pair as BSmsMessageToString but carries no ConversionLink agent.
     */
    public static final Type TYPE = Sys.loadType(BSmsMessageToStringConv.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    @Override
    public BObject convert(BObject from, BObject to, Context cx) {
        BSmsMessage sms = (BSmsMessage) from;

        // Uses the message's context-dependent display text, not JSON, so the result cannot be
        // read back by BStringToSmsMessage.
        return BString.make(sms.toString(cx));
    }
}
