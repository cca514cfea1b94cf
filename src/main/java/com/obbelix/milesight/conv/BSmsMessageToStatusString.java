package com.obbelix.milesight.conv;

import com.obbelix.milesight.sms.BSmsMessage;

import javax.baja.agent.BIAgent;
import javax.baja.nre.annotations.Adapter;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusString;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BConverter;

/**
 Converts a BSmsMessage into a BStatusString holding the message as JSON.
 The reverse of this converter is BStatusStringToSmsMessage.
 */
@NiagaraType(
        agent = @AgentOn(
                types = "baja:ConversionLink"
        ),
        adapter = @Adapter(
                from = "innonMilesight:SmsMessage",
                to = "baja:StatusString"
        )
)
public final class BSmsMessageToStatusString
        extends BConverter
        implements BIAgent
{

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BSmsMessageToStatusString.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    @Override
    public BObject convert(BObject from, BObject to, Context cx) {
        // The adapter declaration restricts the source to SmsMessage. Any other object would fail
        // this cast with ClassCastException.
        BSmsMessage sms = (BSmsMessage) from;

        // A new status string is returned and the to argument is ignored. Its value is the JSON
        // that BStatusStringToSmsMessage parses back.
        return new BStatusString(sms.toJson().toString());
    }

}
