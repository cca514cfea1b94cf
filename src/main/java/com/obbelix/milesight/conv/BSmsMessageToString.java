package com.obbelix.milesight.conv;

import com.obbelix.milesight.sms.BSmsMessage;

import javax.baja.agent.BIAgent;
import javax.baja.nre.annotations.Adapter;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BConverter;

/**
 Converts a BSmsMessage into a BString holding the message as JSON.
 The reverse of this converter is BStringToSmsMessage.
 */
@NiagaraType(
        agent = @AgentOn(
                types = "baja:ConversionLink"
        ),
        adapter = @Adapter(
                from = "innonMilesight:SmsMessage",
                to = "baja:String"
        )
)
public final class BSmsMessageToString
        extends BConverter
        implements BIAgent
{

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BSmsMessageToString.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    @Override
    public BObject convert(BObject from, BObject to, Context cx) {
        BSmsMessage sms = (BSmsMessage) from;

        // This JSON text is the format BStringToSmsMessage parses back.
        BString s = BString.make(sms.toJson().toString());
        // Prints every converted value to standard output on each conversion, not through a
        // logger.
        System.out.println("SmsToString: returning " + s);
        return s;
    }

}
