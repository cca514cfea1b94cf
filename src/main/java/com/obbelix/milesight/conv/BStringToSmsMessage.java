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

import org.json.JSONObject;

/**
 Converts a BString which contains a JSON encoded message into a BSmsMessage.
 The reverse of this converter is BSmsMessageToString.
 */
@NiagaraType(
        agent = @AgentOn(
                types = "baja:ConversionLink"
        ),
        adapter = @Adapter(
                from = "baja:String",
                to = "innonMilesight:SmsMessage"
        )
)
public final class BStringToSmsMessage
        extends BConverter
        implements BIAgent
{

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BStringToSmsMessage.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    @Override
    public BObject convert(BObject from, BObject to, Context cx) {
        BString s = (BString) from;
        // The target must already be an SmsMessage. It is updated in place and returned, so linked
        // components keep the same instance.
        BSmsMessage sms = (BSmsMessage) to;

        // Malformed JSON makes this throw JSONException, which propagates out of convert.
        JSONObject json = new JSONObject(s.getString());


        // Parse into a separate message, then copy its values onto the target
        BSmsMessage converted = BSmsMessage.fromJson(json, null);

        // Only number, time, content and statusMsg are copied onto the target.
        sms.setNumber(converted.getNumber());
        sms.setTime(converted.getTime());
        sms.setContent(converted.getContent());
        sms.setStatusMsg(converted.getStatusMsg());


        return sms;
    }

}
