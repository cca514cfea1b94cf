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

import org.json.JSONObject;

/**
 Converts a BStatusString which contains a JSON encoded message into a BSmsMessage.
 The reverse of this converter is BSmsMessageToStatusString.
 */
@NiagaraType(
        agent = @AgentOn(
                types = "baja:ConversionLink"
        ),
        adapter = @Adapter(
                from = "baja:StatusString",
                to = "innonMilesight:SmsMessage"
        )
)
public final class BStatusStringToSmsMessage
        extends BConverter
        implements BIAgent
{

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BStatusStringToSmsMessage.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    @Override
    public BObject convert(BObject from, BObject to, Context cx) {
        BStatusString ss = (BStatusString) from;
        // The target must already be an SmsMessage. It is updated in place and returned, so linked
        // components keep the same instance. The status of the source is ignored.
        BSmsMessage sms = (BSmsMessage) to;

        // Malformed JSON makes this throw JSONException, which propagates out of convert.
        JSONObject json = new JSONObject(ss.getValue());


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
