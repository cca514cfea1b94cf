package com.obbelix.milesight.alarm;

import com.obbelix.milesight.BMilesightRouterService;
import com.obbelix.milesight.sms.BSmsMessage;
import com.obbelix.milesight.utils.JavaUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.baja.alarm.BAlarmRecipient;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/**
 * Alarm recipient that turns each alarm record into one SMS per number listed in recipients, one
 * number per line, and queues them on the router service.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "recipients",
                type = "String",
                defaultValue = "",
                facets = @Facet(name = "BFacets.MULTI_LINE", value = "true")
        ),
        @NiagaraProperty(
                name = "smsFormat",
                type = "BFormat",
                defaultValue = "makeDefaultSmsFormat()",
                facets = @Facet(name = "BFacets.MULTI_LINE", value = "true")
        ),
})
public class BSmsRecipient extends BAlarmRecipient {

    private static final Logger log = Logger.getLogger("innon.milesight.alarm");

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "recipients"

    /**
     * Slot for the {@code recipients} property.
     * @see #getRecipients
     * @see #setRecipients
     */
    public static final Property recipients = newProperty(0, "", BFacets.make(BFacets.MULTI_LINE, true));

    /**
     * Get the {@code recipients} property.
     * @see #recipients
     */
    public String getRecipients() { return getString(recipients); }

    /**
     * Set the {@code recipients} property.
     * @see #recipients
     */
    public void setRecipients(String v) { setString(recipients, v, null); }

    //endregion Property "recipients"

    //region Property "smsFormat"

    /**
     * Slot for the {@code smsFormat} property.
     * @see #getSmsFormat
     * @see #setSmsFormat
     */
    public static final Property smsFormat = newProperty(0, makeDefaultSmsFormat(), BFacets.make(BFacets.MULTI_LINE, true));

    /**
     * Get the {@code smsFormat} property.
     * @see #smsFormat
     */
    public BFormat getSmsFormat() { return (BFormat)get(smsFormat); }

    /**
     * Set the {@code smsFormat} property.
     * @see #smsFormat
     */
    public void setSmsFormat(BFormat v) { set(smsFormat, v, null); }

    //endregion Property "smsFormat"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BSmsRecipient.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    private List<BSmsMessage> alarmRecordToSmsMessages(BAlarmRecord record) {
        List<BSmsMessage> messages = new ArrayList<>();

        // Formatted once per record, so every recipient gets the same text.
        String content = getSmsFormat().format(record);

        parseRecipients().forEach((r) -> {
            BSmsMessage msg = new BSmsMessage();
            msg.setNumber(r);
            msg.setContent(content);
            messages.add(msg);
        });

        return messages;
    }

    private List<String> parseRecipients() {
        // Splits on CRLF, CR or LF. Blank lines, and so an empty property, give no recipient.
        return Arrays.stream(getRecipients().split("\\r\\n|\\r|\\n"))
                .filter(r -> !r.trim().isEmpty())
                .collect(Collectors.toList());
    }

    private BMilesightRouterService getRouterService() throws ServiceNotFoundException {
        // Throws ServiceNotFoundException when no router service is installed in the station.
        return (BMilesightRouterService) Sys.getService(BMilesightRouterService.TYPE);
    }


    // Default template. BFormat resolves each %...% placeholder against the alarm record being
    // formatted.
    private static BFormat makeDefaultSmsFormat() {
        String text = "Timestamp: %timestamp%\n" +
                "Source:    %alarmData.sourceName%\n" +
                "State:     %alarmData.toState%\n" +
                "Message:   %alarmData.msgText%";

        return BFormat.make(text);
    }

    @Override
    public void handleAlarm(BAlarmRecord record) {
        // Any failure, including a missing service, is logged and not rethrown. Messages queued
        // before a failure stay queued and the remaining ones are skipped.
        try {
            BMilesightRouterService service = getRouterService();
            alarmRecordToSmsMessages(record).forEach(service::sendSms);
        } catch (Exception e) {
            JavaUtil.logException(log, "Error queuing alarm sms messages to send", e);
        }
    }

}
