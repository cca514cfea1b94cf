package com.obbelix.milesight;

import com.obbelix.milesight.auth.BAuth;
import com.obbelix.milesight.auth.BAuthentication;
import com.obbelix.milesight.auth.BBasicAuth;
import com.obbelix.milesight.exceptions.HttpResponseException;
import com.obbelix.milesight.exceptions.RouterResponseException;
import com.obbelix.milesight.info.BCellularInfo;
import com.obbelix.milesight.info.BSmsBox;
import com.obbelix.milesight.info.BSmsInbox;
import com.obbelix.milesight.info.BSmsOutbox;
import com.obbelix.milesight.info.BSystemInfo;
import com.obbelix.milesight.sms.BSmsCache;
import com.obbelix.milesight.sms.BSmsMessage;
import com.obbelix.milesight.utils.LoggingSupport;
import com.obbelix.milesight.utils.RouterRequestHandler;
import com.obbelix.milesight.utils.SmsSender;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.license.Feature;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.security.ClientTlsParameters;
import javax.baja.security.crypto.CertManagerFactory;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.net.ssl.SSLSocketFactory;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.DefaultHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service to communicate with a Milesight router, in particular to send and receive SMS
 */
@NiagaraType
@NiagaraProperties
({
        @NiagaraProperty
                (
                        name = "addressBase",
                        type = "String",
                        defaultValue = ""
                ),
        @NiagaraProperty
                (
                        name = "pollInterval",
                        type = "BRelTime",
                        defaultValue = "BRelTime.makeSeconds(30)"
                ),
        @NiagaraProperty
                (
                        name = "sendSmsIntermessageDelay",
                        type = "BRelTime",
                        defaultValue = "BRelTime.makeSeconds(2)"
                ),
        @NiagaraProperty
                (
                        name = "requestTimeout",
                        type = "BRelTime",
                        defaultValue = "BRelTime.makeSeconds(10)"
                ),
        @NiagaraProperty
                (
                        name = "maxSmsQueueSize",
                        type = "int",
                        defaultValue = "100",
                        facets = {@Facet(name = "BFacets.MIN", value = "0"),
                                @Facet(name = "BFacets.MAX", value = "1000")}
                ),
        @NiagaraProperty
                (
                        name = "queuedSms",
                        type = "int",
                        defaultValue = "0",
                        flags = 67
                ),
        @NiagaraProperty
                (
                        name = "lastSmsSentToRouterTime",
                        type = "BAbsTime",
                        defaultValue = "BAbsTime.DEFAULT",
                        flags = 65
                ),
        @NiagaraProperty
                (
                        name = "smsCache",
                        type = "BSmsCache",
                        defaultValue = "new BSmsCache()",
                        flags = 69
                ),
        @NiagaraProperty
                (
                        name = "lastSmsSent",
                        type = "BSmsMessage",
                        defaultValue = "new BSmsMessage()",
                        flags = 65
                ),
        @NiagaraProperty
                (
                        name = "lastSmsReceived",
                        type = "BSmsMessage",
                        defaultValue = "new BSmsMessage()",
                        flags = 65
                ),
        @NiagaraProperty
                (
                        name = "lastPollTime",
                        type = "BAbsTime",
                        defaultValue = "BAbsTime.DEFAULT",
                        flags = 65
                ),
        @NiagaraProperty
                (
                        name = "authentication",
                        type = "BAuthentication",
                        defaultValue = "new BAuthentication()"
                ),
        @NiagaraProperty
                (
                        name = "system",
                        type = "BSystemInfo",
                        defaultValue = "new BSystemInfo()",
                        flags = 65
                ),
        @NiagaraProperty
                (
                        name = "cellular",
                        type = "BCellularInfo",
                        defaultValue = "new BCellularInfo()",
                        flags = 65
                ),
        @NiagaraProperty
                (
                        name = "smsInbox",
                        type = "BSmsInbox",
                        defaultValue = "new BSmsInbox()",
                        flags = 65
                ),
        @NiagaraProperty
                (
                        name = "smsOutbox",
                        type = "BSmsOutbox",
                        defaultValue = "new BSmsOutbox()",
                        flags = 65
                )
})
@NiagaraActions
({
        @NiagaraAction
                (
                        name = "poll"
                ),
        @NiagaraAction
                (
                        name = "sendSms",
                        parameterType = "BSmsMessage",
                        defaultValue = "new BSmsMessage()"
                ),
        @NiagaraAction
                (
                        name = "reboot"
                ),
        @NiagaraAction
                (
                        name = "reset",
                        flags = 128
                ),
        @NiagaraAction
                (
                        name = "clearSmsQueue",
                        flags = 128
                )
})
public class BMilesightRouterService 
    extends BAbstractService 
    implements SmsSender.EventListener
{

//region Properties

////////////////////////////////////////////////////////////////
// Property "AddressBase"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code addressBase} property.
     * -- base address for all HTTP requests for this router<br><i>Example:</i> "http://192.168.1.1/"
     * @see com.obbelix.milesight.BMilesightRouterService#getAddressBase
     * @see com.obbelix.milesight.BMilesightRouterService#setAddressBase
     */
    public static final Property addressBase = newProperty(0, "", null);
    
    /**
     * Get the {@code addressBase} property.
     * -- base address for all HTTP requests for this router<br><i>Example:</i> "http://192.168.1.1/"
     * @see com.obbelix.milesight.BMilesightRouterService#addressBase
     */
    public String getAddressBase() { return getString(addressBase); }
    
    /**
     * Set the {@code addressBase} property.
     * -- base address for all HTTP requests for this router<br><i>Example:</i> "http://192.168.1.1/"
     * @see com.obbelix.milesight.BMilesightRouterService#addressBase
     */
    public void setAddressBase(String v){ setString(addressBase, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "PollInterval"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code pollInterval} property.
     * -- time to wait between polling the router
     * @see com.obbelix.milesight.BMilesightRouterService#getPollInterval
     * @see com.obbelix.milesight.BMilesightRouterService#setPollInterval
     */
    public static final Property pollInterval = newProperty(0, BRelTime.makeSeconds(30), null);
    
    /**
     * Get the {@code pollInterval} property.
     * -- time to wait between polling the router
     * @see com.obbelix.milesight.BMilesightRouterService#pollInterval
     */
    public BRelTime getPollInterval() { return (BRelTime)get(pollInterval); }
    
    /**
     * Set the {@code pollInterval} property.
     * -- time to wait between polling the router
     * @see com.obbelix.milesight.BMilesightRouterService#pollInterval
     */
    public void setPollInterval(BRelTime v){ set(pollInterval, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "SendSmsIntermessageDelay"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code sendSmsIntermessageDelay} property.
     * -- time to wait inbetween sending messages to the router
     * @see com.obbelix.milesight.BMilesightRouterService#getSendSmsIntermessageDelay
     * @see com.obbelix.milesight.BMilesightRouterService#setSendSmsIntermessageDelay
     */
    public static final Property sendSmsIntermessageDelay = newProperty(0, BRelTime.makeSeconds(2), null);
    
    /**
     * Get the {@code sendSmsIntermessageDelay} property.
     * -- time to wait inbetween sending messages to the router
     * @see com.obbelix.milesight.BMilesightRouterService#sendSmsIntermessageDelay
     */
    public BRelTime getSendSmsIntermessageDelay() { return (BRelTime)get(sendSmsIntermessageDelay); }
    
    /**
     * Set the {@code sendSmsIntermessageDelay} property.
     * -- time to wait inbetween sending messages to the router
     * @see com.obbelix.milesight.BMilesightRouterService#sendSmsIntermessageDelay
     */
    public void setSendSmsIntermessageDelay(BRelTime v){ set(sendSmsIntermessageDelay, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "RequestTimeout"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code requestTimeout} property.
     * -- time to wait for a response from the Router
     * @see com.obbelix.milesight.BMilesightRouterService#getRequestTimeout
     * @see com.obbelix.milesight.BMilesightRouterService#setRequestTimeout
     */
    public static final Property requestTimeout = newProperty(0, BRelTime.makeSeconds(10), null);
    
    /**
     * Get the {@code requestTimeout} property.
     * -- time to wait for a response from the Router
     * @see com.obbelix.milesight.BMilesightRouterService#requestTimeout
     */
    public BRelTime getRequestTimeout() { return (BRelTime)get(requestTimeout); }
    
    /**
     * Set the {@code requestTimeout} property.
     * -- time to wait for a response from the Router
     * @see com.obbelix.milesight.BMilesightRouterService#requestTimeout
     */
    public void setRequestTimeout(BRelTime v){ set(requestTimeout, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "MaxSmsQueueSize"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code maxSmsQueueSize} property.
     * -- maximum allowed SMS in the queue before older messages are deleted
     * @see com.obbelix.milesight.BMilesightRouterService#getMaxSmsQueueSize
     * @see com.obbelix.milesight.BMilesightRouterService#setMaxSmsQueueSize
     */
    public static final Property maxSmsQueueSize = newProperty(0, 100, BFacets.make(BFacets.make("min", 0), BFacets.make("max", 1000)));
    
    /**
     * Get the {@code maxSmsQueueSize} property.
     * -- maximum allowed SMS in the queue before older messages are deleted
     * @see com.obbelix.milesight.BMilesightRouterService#maxSmsQueueSize
     */
    public int getMaxSmsQueueSize() { return getInt(maxSmsQueueSize); }
    
    /**
     * Set the {@code maxSmsQueueSize} property.
     * -- maximum allowed SMS in the queue before older messages are deleted
     * @see com.obbelix.milesight.BMilesightRouterService#maxSmsQueueSize
     */
    public void setMaxSmsQueueSize(int v){ setInt(maxSmsQueueSize, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "QueuedSms"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code queuedSms} property.
     * -- number of SMS waiting to be sent
     * @see com.obbelix.milesight.BMilesightRouterService#getQueuedSms
     * @see com.obbelix.milesight.BMilesightRouterService#setQueuedSms
     */
    public static final Property queuedSms = newProperty(67, 0, null);
    
    /**
     * Get the {@code queuedSms} property.
     * -- number of SMS waiting to be sent
     * @see com.obbelix.milesight.BMilesightRouterService#queuedSms
     */
    public int getQueuedSms() { return getInt(queuedSms); }
    
    /**
     * Set the {@code queuedSms} property.
     * -- number of SMS waiting to be sent
     * @see com.obbelix.milesight.BMilesightRouterService#queuedSms
     */
    public void setQueuedSms(int v){ setInt(queuedSms, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "LastSmsSentToRouterTime"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code lastSmsSentToRouterTime} property.
     * -- time the last SMS was sent to the router
     * @see com.obbelix.milesight.BMilesightRouterService#getLastSmsSentToRouterTime
     * @see com.obbelix.milesight.BMilesightRouterService#setLastSmsSentToRouterTime
     */
    public static final Property lastSmsSentToRouterTime = newProperty(65, BAbsTime.DEFAULT, null);
    
    /**
     * Get the {@code lastSmsSentToRouterTime} property.
     * -- time the last SMS was sent to the router
     * @see com.obbelix.milesight.BMilesightRouterService#lastSmsSentToRouterTime
     */
    public BAbsTime getLastSmsSentToRouterTime() { return (BAbsTime)get(lastSmsSentToRouterTime); }
    
    /**
     * Set the {@code lastSmsSentToRouterTime} property.
     * -- time the last SMS was sent to the router
     * @see com.obbelix.milesight.BMilesightRouterService#lastSmsSentToRouterTime
     */
    public void setLastSmsSentToRouterTime(BAbsTime v){ set(lastSmsSentToRouterTime, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "SmsCache"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code smsCache} property.
     * -- local cache of queued SMS used for persistence when the station
     * restarts
     * @see com.obbelix.milesight.BMilesightRouterService#getSmsCache
     * @see com.obbelix.milesight.BMilesightRouterService#setSmsCache
     */
    public static final Property smsCache = newProperty(69, new BSmsCache(), null);
    
    /**
     * Get the {@code smsCache} property.
     * -- local cache of queued SMS used for persistence when the station
     * restarts
     * @see com.obbelix.milesight.BMilesightRouterService#smsCache
     */
    public BSmsCache getSmsCache() { return (BSmsCache)get(smsCache); }
    
    /**
     * Set the {@code smsCache} property.
     * -- local cache of queued SMS used for persistence when the station
     * restarts
     * @see com.obbelix.milesight.BMilesightRouterService#smsCache
     */
    public void setSmsCache(BSmsCache v){ set(smsCache, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "LastSmsSent"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code lastSmsSent} property.
     * -- copy of last outbound SMS message sent
     * @see com.obbelix.milesight.BMilesightRouterService#getLastSmsSent
     * @see com.obbelix.milesight.BMilesightRouterService#setLastSmsSent
     */
    public static final Property lastSmsSent = newProperty(65, new BSmsMessage(), null);
    
    /**
     * Get the {@code lastSmsSent} property.
     * -- copy of last outbound SMS message sent
     * @see com.obbelix.milesight.BMilesightRouterService#lastSmsSent
     */
    public BSmsMessage getLastSmsSent() { return (BSmsMessage)get(lastSmsSent); }
    
    /**
     * Set the {@code lastSmsSent} property.
     * -- copy of last outbound SMS message sent
     * @see com.obbelix.milesight.BMilesightRouterService#lastSmsSent
     */
    public void setLastSmsSent(BSmsMessage v){ set(lastSmsSent, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "LastSmsReceived"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code lastSmsReceived} property.
     * -- copy of last inbound SMS message downloaded
     * @see com.obbelix.milesight.BMilesightRouterService#getLastSmsReceived
     * @see com.obbelix.milesight.BMilesightRouterService#setLastSmsReceived
     */
    public static final Property lastSmsReceived = newProperty(65, new BSmsMessage(), null);
    
    /**
     * Get the {@code lastSmsReceived} property.
     * -- copy of last inbound SMS message downloaded
     * @see com.obbelix.milesight.BMilesightRouterService#lastSmsReceived
     */
    public BSmsMessage getLastSmsReceived() { return (BSmsMessage)get(lastSmsReceived); }
    
    /**
     * Set the {@code lastSmsReceived} property.
     * -- copy of last inbound SMS message downloaded
     * @see com.obbelix.milesight.BMilesightRouterService#lastSmsReceived
     */
    public void setLastSmsReceived(BSmsMessage v){ set(lastSmsReceived, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "LastPollTime"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code lastPollTime} property.
     * -- time of last poll
     * @see com.obbelix.milesight.BMilesightRouterService#getLastPollTime
     * @see com.obbelix.milesight.BMilesightRouterService#setLastPollTime
     */
    public static final Property lastPollTime = newProperty(65, BAbsTime.DEFAULT, null);
    
    /**
     * Get the {@code lastPollTime} property.
     * -- time of last poll
     * @see com.obbelix.milesight.BMilesightRouterService#lastPollTime
     */
    public BAbsTime getLastPollTime() { return (BAbsTime)get(lastPollTime); }
    
    /**
     * Set the {@code lastPollTime} property.
     * -- time of last poll
     * @see com.obbelix.milesight.BMilesightRouterService#lastPollTime
     */
    public void setLastPollTime(BAbsTime v){ set(lastPollTime, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "Authentication"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code authentication} property.
     * -- authentication settings for the client to access the router.
     * @see com.obbelix.milesight.BMilesightRouterService#getAuthentication
     * @see com.obbelix.milesight.BMilesightRouterService#setAuthentication
     */
    public static final Property authentication = newProperty(0, new BAuthentication(), null);
    
    /**
     * Get the {@code authentication} property.
     * -- authentication settings for the client to access the router.
     * @see com.obbelix.milesight.BMilesightRouterService#authentication
     */
    public BAuthentication getAuthentication() { return (BAuthentication)get(authentication); }
    
    /**
     * Set the {@code authentication} property.
     * -- authentication settings for the client to access the router.
     * @see com.obbelix.milesight.BMilesightRouterService#authentication
     */
    public void setAuthentication(BAuthentication v){ set(authentication, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "System"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code system} property.
     * -- hardware information about the router itself
     * @see com.obbelix.milesight.BMilesightRouterService#getSystem
     * @see com.obbelix.milesight.BMilesightRouterService#setSystem
     */
    public static final Property system = newProperty(65, new BSystemInfo(), null);
    
    /**
     * Get the {@code system} property.
     * -- hardware information about the router itself
     * @see com.obbelix.milesight.BMilesightRouterService#system
     */
    public BSystemInfo getSystem() { return (BSystemInfo)get(system); }
    
    /**
     * Set the {@code system} property.
     * -- hardware information about the router itself
     * @see com.obbelix.milesight.BMilesightRouterService#system
     */
    public void setSystem(BSystemInfo v){ set(system, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "Cellular"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code cellular} property.
     * -- status on the routers cellular connection
     * @see com.obbelix.milesight.BMilesightRouterService#getCellular
     * @see com.obbelix.milesight.BMilesightRouterService#setCellular
     */
    public static final Property cellular = newProperty(65, new BCellularInfo(), null);
    
    /**
     * Get the {@code cellular} property.
     * -- status on the routers cellular connection
     * @see com.obbelix.milesight.BMilesightRouterService#cellular
     */
    public BCellularInfo getCellular() { return (BCellularInfo)get(cellular); }
    
    /**
     * Set the {@code cellular} property.
     * -- status on the routers cellular connection
     * @see com.obbelix.milesight.BMilesightRouterService#cellular
     */
    public void setCellular(BCellularInfo v){ set(cellular, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "SmsInbox"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code smsInbox} property.
     * -- SMS Inbox
     * @see com.obbelix.milesight.BMilesightRouterService#getSmsInbox
     * @see com.obbelix.milesight.BMilesightRouterService#setSmsInbox
     */
    public static final Property smsInbox = newProperty(65, new BSmsInbox(), null);
    
    /**
     * Get the {@code smsInbox} property.
     * -- SMS Inbox
     * @see com.obbelix.milesight.BMilesightRouterService#smsInbox
     */
    public BSmsInbox getSmsInbox() { return (BSmsInbox)get(smsInbox); }
    
    /**
     * Set the {@code smsInbox} property.
     * -- SMS Inbox
     * @see com.obbelix.milesight.BMilesightRouterService#smsInbox
     */
    public void setSmsInbox(BSmsInbox v){ set(smsInbox, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "SmsOutbox"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code smsOutbox} property.
     * -- SMS Outbox
     * @see com.obbelix.milesight.BMilesightRouterService#getSmsOutbox
     * @see com.obbelix.milesight.BMilesightRouterService#setSmsOutbox
     */
    public static final Property smsOutbox = newProperty(65, new BSmsOutbox(), null);
    
    /**
     * Get the {@code smsOutbox} property.
     * -- SMS Outbox
     * @see com.obbelix.milesight.BMilesightRouterService#smsOutbox
     */
    public BSmsOutbox getSmsOutbox() { return (BSmsOutbox)get(smsOutbox); }
    
    /**
     * Set the {@code smsOutbox} property.
     * -- SMS Outbox
     * @see com.obbelix.milesight.BMilesightRouterService#smsOutbox
     */
    public void setSmsOutbox(BSmsOutbox v){ set(smsOutbox, v, null); }
    
//endregion Properties

//region Actions

////////////////////////////////////////////////////////////////
// Action "poll"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code poll} action.
     * @see com.obbelix.milesight.BMilesightRouterService#poll()
     */
    public static final Action poll = newAction(0, null);
    
    /**
     * Invoke the {@code poll} action.
     * @see com.obbelix.milesight.BMilesightRouterService#poll
     */
    public void poll() { invoke(poll, null, null); }
    
////////////////////////////////////////////////////////////////
// Action "sendSms"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code sendSms} action.
     * @see com.obbelix.milesight.BMilesightRouterService#sendSms(BSmsMessage parameter)
     */
    public static final Action sendSms = newAction(0, new BSmsMessage(), null);
    
    /**
     * Invoke the {@code sendSms} action.
     * @see com.obbelix.milesight.BMilesightRouterService#sendSms
     */
    public void sendSms(BSmsMessage parameter) { invoke(sendSms, parameter, null); }
    
////////////////////////////////////////////////////////////////
// Action "reboot"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code reboot} action.
     * @see com.obbelix.milesight.BMilesightRouterService#reboot()
     */
    public static final Action reboot = newAction(0, null);
    
    /**
     * Invoke the {@code reboot} action.
     * @see com.obbelix.milesight.BMilesightRouterService#reboot
     */
    public void reboot() { invoke(reboot, null, null); }
    
////////////////////////////////////////////////////////////////
// Action "reset"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code reset} action.
     * @see com.obbelix.milesight.BMilesightRouterService#reset()
     */
    public static final Action reset = newAction(128, null);
    
    /**
     * Invoke the {@code reset} action.
     * @see com.obbelix.milesight.BMilesightRouterService#reset
     */
    public void reset() { invoke(reset, null, null); }
    
////////////////////////////////////////////////////////////////
// Action "clearSmsQueue"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code clearSmsQueue} action.
     * @see com.obbelix.milesight.BMilesightRouterService#clearSmsQueue()
     */
    public static final Action clearSmsQueue = newAction(128, null);
    
    /**
     * Invoke the {@code clearSmsQueue} action.
     * @see com.obbelix.milesight.BMilesightRouterService#clearSmsQueue
     */
    public void clearSmsQueue() { invoke(clearSmsQueue, null, null); }
    
//endregion Actions

//region Type

    @Override
    public Type getType() { return TYPE; }
    
    /**
     * Singleton {@link Type} of this service type.
     */
    public static final Type TYPE = Sys.loadType( BMilesightRouterService.class );
    
    /**
     * {@inheritDoc}
     * The result will always be an array with one type, which is the same as the {@link #getType()}.
     */
    @Override
    public Type[] getServiceTypes() { return new Type[] { TYPE }; }
    
//endregion Type

//region Lifecycle
    
    @Override
    public void serviceStarted()
        throws Exception
    {
        super.serviceStarted();
    }
    
    @Override
    public void serviceStopped()
        throws Exception
    {
        super.serviceStopped();
    }
    
    @Override
    public void started()
        throws Exception
    {
        // The HTTP client, worker and SMS sender are created in this order before steady state.
        // Any exception marks the service config fatal, which blocks later sends.
        super.started();
        try
        {
            initHttpClient();
            initWorker();
            initSmsSender();
        }
        catch(Exception e)
        {
            configFatal( ls.log(Level.WARNING, "Startup error", e) );
        }
    }
    
    @Override
    public void atSteadyState()
        throws Exception
    {
        super.atSteadyState();
        // The sender and the poll schedule start only if the service is enabled at steady state.
        // Later enable and disable changes reach the schedule through enabled() and disabled(), and
        // enabled() also starts a sender that was not started here.
        if( getEnabled() )
        {
            startSmsSender();
            schedulePoll();
        }
    }
    
    @Override
    public void stopped()
        throws Exception
    {
        super.stopped();
        
        // The schedule is cancelled first so that no new poll is queued while the sender, HTTP
        // client and worker are being torn down. The sender shuts down before the client is closed
        // because sendSmsSync uses that client.
        cancelPollSchedule();
        shutdownSmsSender();
        closeHttpClient();
        shutdownWorker();
    }

//endregion Lifecycle

//region Event Handling
    
    @Override
    public void changed( Property p, Context cx )
    {
        super.changed( p, cx );
        
        // Don't do anything in here if we're not running
        if( !isRunning() || cx == Context.decoding ) { return; }
        
        if( p == pollInterval && getEnabled() ) { schedulePoll(); }
        // A new maximum queue size is applied straight away, not on the next message.
        if( p == maxSmsQueueSize      ) { smsSender.checkSize(); }
    }
    
//endregion Event Handling

//region Actions

    /**
     * @see #sendSmsAsync(BSmsMessage)
     */
    public void doSendSms( BSmsMessage message )
    {
        // An SMS whose time is still BAbsTime.DEFAULT is treated as unset and stamped with the
        // current time before it is queued.
        if(message.getTime().equals(BAbsTime.DEFAULT))
        {
            message.setTime(Clock.time());
        }

        sendSmsAsync(message);
    }
    
    public void doPoll()
    {
        pollAsync();
    }
    
    public void doReboot()
    {
        rebootAsync();
    }
    
    // Clears all polled data: non-frozen children, which include every stored SMS, are removed
    // from the info and box components. The last-message and last-time values go back to their
    // defaults. The queue of unsent SMS in smsCache is not touched.
    public void doReset()
    {
        reset( getSystem() );
        reset( getCellular() );
        reset( getSmsInbox() );
        reset( getSmsOutbox() );
        setLastSmsSent( new BSmsMessage() );
        setLastSmsReceived( new BSmsMessage() );
        setLastSmsSentToRouterTime( BAbsTime.DEFAULT );
        setLastPollTime( BAbsTime.DEFAULT );
        
        // Clears any earlier failure status. A fatal fault from startup is not cleared by this.
        configOk();
    }
    
    public void doClearSmsQueue()
    {
        // The pending SMS are discarded, which ends the sender thread, then a new one is started.
        smsSender.clearCache();
        smsSender.init();
        smsSender.start();
    }
    
    @Override
    public BValue getActionParameterDefault( Action action )
    {
        if( action == sendSms )
        {
            BSmsMessage message = new BSmsMessage();
            // time gets flag value 4 in the action's default argument, because doSendSms fills it
            // in when it is left at the default. statusMsg gets the same flag value.
            message.setFlags( BSmsMessage.time, 4 );
            message.setFlags( BSmsMessage.statusMsg, 4 );
            return message;
        }
        return super.getActionParameterDefault( action );
    }
    
//endregion Actions

//region Port Stuff

    public void enabled()
    {
        startSmsSender();
        schedulePoll();
    }
    
    public void disabled()
    {
        cancelPollSchedule();
    }

//endregion Port Stuff

    /**
     * Resets the component.  Frozen String properties whose default value is empty
     * are set back to that default, and all properties that are not frozen are removed.
     *
     * @param component The component to reset
     */
    private void reset( BComponent component )
    {
        // getPropertiesArray returns an array, so removing properties inside the loop does not
        // disturb the iteration.
        for( Property p : component.getPropertiesArray() )
        {
            if( p.isFrozen() )
            {
                if( p.getType().is( BString.TYPE ) )
                {
                    // Frozen String properties with an empty default are cleared out
                    BString s = p.getDefaultValue().as(BString.class);
                    // Frozen String properties with a non-empty default, and frozen properties of
                    // other types, keep their current values.
                    if( s.toString().equals( "" ) )
                    {
                        log.finest( "Property: " + p + ": Setting to default" );
                        component.set( p, p.getDefaultValue() );
                    }
                }
            }
            else
            {
                // Remove all non-frozen properties
                log.finest( "Property: " + p + ": Removing" );
                component.remove( p );
            }
        }
    }
    
    /**
     * Runs sendSms operation asynchronously.
     * 
     * @param message SMS message to send.
     */
    private void sendSmsAsync(BSmsMessage message)
    {
        // While disabled or in fatal fault, messages are dropped without being queued and without
        // any error. A fatal fault is set when started() fails.
        if( isDisabled() || isFatalFault() ) { return; }
        
        log.finer( "Queuing SMS to send" );
        
        try
        {
            smsSender.queueSms( message );
        }
        catch( Exception e )
        {
            configFail( ls.log( Level.WARNING, "Error adding SMS to queue", e ) );
        }
    }

    /**
     * Sends one SMS message.
     */
    private void sendSmsSync(BSmsMessage message)
    {
        log.fine( "Sending SMS" );

        // Throttles sends so that consecutive attempts are at least sendSmsIntermessageDelay
        // apart. For example, with a 2 s delay and the previous attempt 500 ms ago, the wait is
        // 2000 - 500 = 1500 ms. A negative delay counts as 0. The field is null until the first
        // attempt after the service starts, so the first message is never delayed.
        if( lastSmsSendAttemptTicks != null )
        {
            long sinceLastSms = Clock.ticks() - lastSmsSendAttemptTicks;
            long waitTime = Math.max( getSendSmsIntermessageDelay().getMillis(), 0 ) - sinceLastSms;
            if( waitTime > 0 )
            {
                log.finest( "Delaying sending message for " + BRelTime.make( waitTime ) );
                try
                {
                    TimeUnit.MILLISECONDS.sleep( waitTime );
                }
                catch( InterruptedException e )
                {
                    // A stop or clear interrupted the wait: keep the interrupt that ends the sender,
                    // and skip this send so that the message stays queued.
                    Thread.currentThread().interrupt();
                    throw new RuntimeException( "Interrupted while delaying SMS", e );
                }
            }
        }

        try
        {
            // The timestamp is taken before the request, so the next delay is measured from the
            // start of this attempt, whether or not the attempt succeeds.
            this.lastSmsSendAttemptTicks = Clock.ticks();
            sendRequestLoginTryAgain( () -> requestHandler.requestToSendSms( message ) );
            setLastSmsSentToRouterTime( Clock.time() );
            configOk();
        }
        catch( Exception e )
        {
            ls.log(Level.WARNING, "Error sending SMS", e);
            // Any failure is rethrown unchecked, so the SmsSender that invoked this callback sees
            // the send as failed rather than completed.
            if(e instanceof RuntimeException)
            {
                throw (RuntimeException)e;
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Called by the SmsSender when an SMS message is queued successfully.
     */
    @Override
    public void onSmsQueued(BSmsMessage sms)
    {
        // queuedSms mirrors the sender's unsent count after each queue change, so the property
        // sheet stays current.
        setQueuedSms( this.smsSender.getUnsentCount() );
    }
    
    /**
     * Called by the SmsSender when an SMS message is dequeued successfully.
     */
    @Override
    public void onSmsDequeued(BSmsMessage sms)
    {
        // update the number of cached SMS in the property sheet
        setQueuedSms( this.smsSender.getUnsentCount() );
    }
    
    /**
     * Called by the SmsSender when an SMS message finishes being sent.
     */
    @Override
    public void onSmsSendingFinished( BSmsMessage sms, Throwable error )
    {
        // update the number of cached SMS in the property sheet
        setQueuedSms( this.smsSender.getUnsentCount() );
    }

    /**
     * Runs asynchronously.
     */
    private void pollAsync()
    {
        try
        {
            // Polling runs on the worker so that HTTP calls with timeouts do not block the action
            // thread. configOk here only records that the poll was queued, not its outcome.
            worker.submit( this::pollSync );
            configOk();
        }
        catch( Exception e )
        {
            // A RejectedExecutionException after shutdown ends up here and is only logged.
            ls.log(Level.WARNING, "Error adding poll to queue", e);
        }
    }
    
    /**
     * Sends a poll request to the router.
     */
    private void pollSync()
    {
        try
        {
            sendRequestLoginTryAgain( this::pollRouter );
            configOk();
            log.fine( "Poll finished" );
        }
        catch( Exception e )
        {
            // Only runtime failures mark the service as failed. These include the wrapped login
            // failure, JSONException from a missing field, and the IllegalStateException from
            // getCredentials. A checked router or HTTP error is logged, and the status is left as
            // it was.
            String msg = ls.log(Level.WARNING, "Error polling router", e);
            if(e instanceof RuntimeException)
            {
                configFail(msg);
            }
        }
    }
    
    /**
     * Runs asynchronously.
     */
    private void rebootAsync()
    {
        try
        {
            // As with polling, configOk only records that the reboot was queued.
            worker.submit(this::rebootSync);
            configOk();
        }
        catch(Exception e)
        {
            ls.log(Level.WARNING, "Error adding reboot to queue", e);
        }
    }

    /**
     * Reboots the router.
     */
    private void rebootSync()
    {
        try
        {
            sendRequestLoginTryAgain(requestHandler::requestReboot);
            configOk();
        }
        catch( Exception e )
        {
            String msg = ls.log(Level.WARNING, "Error rebooting router", e);
            if(e instanceof RuntimeException)
            {
                configFail(msg);
            }
        }
    }

    /**
     * A request to the router that can be retried after logging in.
     */
    @FunctionalInterface
    private interface Request
    {
        /**
         * Only the checked router and HTTP exceptions are declared. Runtime exceptions pass
         * straight through sendRequestLoginTryAgain without a retry.
         */
        void sendRequest() throws RouterResponseException, HttpResponseException;
    }

    /**
     * Wraps a {@code void requestXXXX()} call in a try-catch to log in and try again.
     *
     * @throws RouterResponseException Router Response Exception
     * @throws HttpResponseException HTTP Response Exception
     */
    private void sendRequestLoginTryAgain(Request request)
        throws RouterResponseException, HttpResponseException
    {
        // A RouterResponseException from the first attempt is treated as a possible expired
        // session: the handler logs in once and repeats the same request once. An
        // HttpResponseException is not retried. If the login itself fails, the error is wrapped in
        // a RuntimeException. A second RouterResponseException is passed on to the caller
        // unchanged.
        try
        {
            request.sendRequest();
        }
        catch( RouterResponseException e )
        {
            // Possible login error
            log.fine( "Possible authentication error, attempting to login and try again..." );
            try
            {
                requestHandler.sendLoginRequest();
            }
            catch(Exception e2)
            {
                // Wrapping the login failure as a RuntimeException puts it on the path where
                // pollSync and rebootSync call configFail, not the path where the error is only
                // logged.
                throw new RuntimeException( "Failed to login", e2 );
            }
            request.sendRequest();
        }
    }

    /**
     * Polls the Router for status and inbox/outbox messages.
     */
    private void pollRouter()
        throws RouterResponseException, HttpResponseException
    {
        log.fine( "Polling router" );
        // The steps run in order, and the first exception stops the remaining ones. lastPollTime
        // is only updated when all four steps succeed.
        pollSystem();
        pollCellular();
        pollSmsInbox();
        pollSmsOutbox();

        setLastPollTime( Clock.time() );
    }
    
    /**
     * Polls the router for system info.
     */
    private void pollSystem()
        throws RouterResponseException, HttpResponseException
    {
        log.fine( "Polling System Info" );
        
        JSONObject jsonObject = requestHandler.requestSummaryStatus();
        
        // getJSONObject and getString throw JSONException (unchecked) when a key is missing or has
        // the wrong type, which ends the poll.
        JSONObject fw = jsonObject.getJSONObject( "firmware" );
        getSystem().setModel(           fw.getString( "model" ) );
        getSystem().setSerialNo(        fw.getString( "sn" ) );
        getSystem().setFirmwareVersion( fw.getString( "firmware_ver" ) );
        getSystem().setHardwareVersion( fw.getString( "hardware_ver" ) );

        JSONObject sys = jsonObject.getJSONObject( "system" );
        getSystem().setSystemTime( sys.getString( "local_time" ) );
        // The router reports uptime as whole seconds. It is stored as the text form of a BRelTime.
        getSystem().setUptime( BRelTime.makeSeconds( sys.getInt( "uptime" ) ).toString( null ) );
    }

    /**
     * Polls the router for cellular info.
     *
     * @throws RouterResponseException Router Response Exception
     * @throws HttpResponseException HTTP Response Exception
     */
    private void pollCellular()
        throws RouterResponseException, HttpResponseException
    {
        log.fine( "Polling Cellular Info" );
        
        JSONObject jsonObject = requestHandler.requestCellularStatus();
        
        JSONObject modem = jsonObject.getJSONObject( "modem" );
        getCellular().setModemStatus(  modem.getString( "modem_status" ) );
    	getCellular().setSignalLevel(  modem.getString( "signal" ) );
        
        JSONObject nw = jsonObject.getJSONObject( "network" );
        getCellular().setNetworkStatus( nw.getString( "status" ) );
    }

    /**
     * Polls the router for SMS inbox messages.
     *
     * @throws RouterResponseException Router Response Exception
     * @throws HttpResponseException HTTP Response Exception
     */
    private void pollSmsInbox()
        throws RouterResponseException, HttpResponseException
    {
        pollSmsBox( "inbox", getSmsInbox(), false );

        List<BSmsMessage> messages = getSmsInbox().getMessages();
        if( !messages.isEmpty() )
        {
            // A copy is stored because a Niagara component can have only one parent, and the
            // original stays in the inbox. Nothing is updated while the box is empty.
            setLastSmsReceived( (BSmsMessage)messages.get( messages.size() - 1 ).newCopy(true) );
        }
    }

    /**
     * Polls the router for SMS outbox messages.
     *
     * @throws RouterResponseException Router Response Exception
     * @throws HttpResponseException HTTP Response Exception
     */
    private void pollSmsOutbox()
        throws RouterResponseException, HttpResponseException
    {
        pollSmsBox( "outbox", getSmsOutbox(), true );

        List<BSmsMessage> messages = getSmsOutbox().getMessages();
        if( !messages.isEmpty() )
        {
            // The same copy rule applies as for the inbox. The value is the last entry the outbox
            // list returns.
            setLastSmsSent( (BSmsMessage)messages.get( messages.size() - 1 ).newCopy(true) );
        }
    }

    /**
     * Polls the given smsBox for new messages, adding them to the BSmsBox if not already there.
     *
     * @param boxName name of the smsBox as presented in API, ex: "inbox"
     * @param box message box to add new messages to
     * @param showStatus if true then show the statusMsg in the SMS message Outbox, otherwise hide it
     * @throws RouterResponseException Router Response Exception
     * @throws HttpResponseException HTTP Response Exception
     */
    private void pollSmsBox(String boxName, BSmsBox box, boolean showStatus)
        throws RouterResponseException, HttpResponseException
    {
        // Capitalises the box name for the log, so "inbox" is logged as "Inbox". An empty name
        // would make substring throw.
        log.fine( "Polling SMS " + (boxName.substring( 0, 1 ).toUpperCase() + boxName.substring( 1 )) );
        final Instant startDate = null; // null gets all messages stored in the router
    
        // Fetch existing
        List<BSmsMessage> existingMsgs = box.getMessages();
        
        // Fetch new
        List<BSmsMessage> newMessages =
            jsonToSmsList(
                    requestHandler.requestSmsBox( boxName, startDate, null, null, 0, box.getPollLimit() )
            );

        for( BSmsMessage newMessage : newMessages )
        {
            log.finest( "Finding existing message matching: " + newMessage );
            // Each router message is matched against the messages already in the box using
            // equivalent(). A matched message is dropped from the candidate list, so it can
            // satisfy only one router message. If the router reports two equivalent messages while
            // the box holds one, the second is added as new. Messages already in the box are never
            // removed here.
            BSmsMessage match = existingMsgs.stream()
            .filter(existing -> existing.equivalent(newMessage))
            .findFirst().orElse( null );
    
            if( match != null )
            {
                // Existing message was found, remove it from the list of candidates
                log.finest( "Found match: " + match );
                existingMsgs.remove( match );
            }
            else
            {
                // New message, add to the box
                log.finest( "Creating new message" );
                // A name ending in "?" makes Niagara add a unique numeric suffix, so repeated adds
                // do not clash on the name "sms". These children are dynamic (not frozen)
                // properties, which is why reset() removes them.
                box.add( "sms?", newMessage );
                // Limit which fields are displayed in property sheet to make the UI cleaner
                Arrays.stream( newMessage.getPropertiesArray() )
                .forEach(p -> newMessage
                        .setFlags( p, p == BSmsMessage.statusMsg && !showStatus ? 5 : 1 ));
            }
        }
    
        log.fine( "Finished polling " + boxName );
    }

    /**
     * Converts the JSON to a list of SMS in the box (inbox, outbox), sorted by time.
     *
     * @param jsonObject SMS box response from the router, may be null
     */
    private List<BSmsMessage> jsonToSmsList( JSONObject jsonObject )
    {
        // A null response yields an empty list, so pollSmsBox adds nothing and leaves the box as
        // it was.
        if( jsonObject == null ) { return Collections.emptyList(); }
        
        // Example: "2148727,2479,SMS Outbox,available,\\t\\t\\t\\t,2020-01-11 07:01:39 America/Indiana/Indianapolis"
        String timezone = jsonObject.getString( "timezone" );
        // Takes everything from the last space onward, strips backslashes and trims, then looks
        // the result up as a zone ID. A value with no space makes lastIndexOf return -1, and
        // substring then throws StringIndexOutOfBoundsException.
        BTimeZone tz = BTimeZone.getTimeZone( 
                timezone.substring( timezone.lastIndexOf(" ") )
                        .replaceAll("\\\\", "")
                        .trim()
        );
        log.finer( "Parsed timezone " + timezone + " as " + tz );
        
        JSONArray msgs = jsonObject.getJSONArray( "get" );
        List<BSmsMessage> messages = new ArrayList<>();
        for( int i = 0; i < msgs.length(); i++ )
        {
            JSONObject msg = msgs.getJSONObject( i );
            messages.add( BSmsMessage.fromJson( msg.getJSONObject( "value" ), tz ) );
        }
        // Messages are sorted oldest first, so new messages are added to the box in chronological
        // order.
        messages.sort( Comparator.comparing(BSmsMessage::getTime) );
        return messages;
    }

    /**
     * Coerces the authentication method and returns the credentials.
     * 
     * @return Credentials, an interface to allow the Requests to get the username and password
     */
    private RouterRequestHandler.Credentials getCredentials()
    {
        BAuth auth = getAuthentication().getAuth();
        // Only BBasicAuth is accepted. Any other auth type throws IllegalStateException, so every
        // request fails at the credential step.
        if(!auth.getType().equals( BBasicAuth.TYPE ))
        {
            throw new IllegalStateException( "Unexpected authentication method, only 'Basic' supported" );
        }

        final BBasicAuth basicAuth = (BBasicAuth)auth;
        
        // The getters read basicAuth each time they are called, so an edit to that same BBasicAuth
        // instance is seen. Replacing the auth object is only seen on the next getCredentials
        // call.
        return new RouterRequestHandler.Credentials()
        {
            @Override
            public String getUsername()
            {
                return basicAuth.getUsername();
            }
    
            @Override
            public String getPassword()
            {
                return basicAuth.getPassword().getValue();
            }
        };
    }
    
    private void schedulePoll()
    {
        // Any existing ticket is cancelled first, so that changing the interval replaces the
        // schedule instead of adding a second one.
        cancelPollSchedule();
        BRelTime interval = getPollInterval();
        // A negative interval falls back to the 30 s default. An interval of exactly zero
        // schedules nothing, which disables automatic polling while manual polls still work.
        if( interval.getMillis() < 0 )
        {
            log.warning( "Poll Interval must be greater than or equal to zero, defaulting to " + pollInterval.getDefaultValue() );
            interval = (BRelTime)pollInterval.getDefaultValue();
        }
        if( interval.getMillis() > 0 )
        {
            // The schedule fires the poll action, which queues pollSync on the worker instead of
            // running it on the clock thread.
            pollScheduleTicket = Clock.schedulePeriodically( this, interval, poll, null );
        }
    }
    
    /**
     * Cancels any outstanding schedule ticket.
     */
    private void cancelPollSchedule()
    {
        if( pollScheduleTicket != null )
        {
            pollScheduleTicket.cancel();
        }
    }

    /**
     * Task for sending one SMS message.
     */
    private class SendSmsTask
        implements Runnable
    {
        private final BSmsMessage sms;

        public SendSmsTask( BSmsMessage sms )
        {
            // A null message is rejected when the task is built, not when it runs.
            this.sms = Objects.requireNonNull( sms );
        }

        @Override
        public void run()
        {
            sendSmsSync( this.sms );
        }

        public BSmsMessage getSms() { return sms; }
    }

    private CloseableHttpClient getHttpClient() { return httpClient; }

    private void initHttpClient()
    {
        SSLSocketFactory sslSocketFactory = null;
        try
        {
            // TLS connections use the station's certificate manager together with standard
            // hostname verification.
            sslSocketFactory = (SSLSocketFactory) CertManagerFactory
                    .getInstance()
                    .getClientSocketFactory( ClientTlsParameters.DEFAULT );
        }
        catch( Exception e )
        {
            // If the factory cannot be resolved, the failure is logged at FINE only, and a default
            // client using the JVM's TLS settings is used instead.
            ls.log( Level.FINE, "Failed to resolve ClientSocketFactory, using default HTTP Client", e );
        }

        if( sslSocketFactory != null )
        {
            SSLConnectionSocketFactory sslConnectionSocketFactory =
                    new SSLConnectionSocketFactory( sslSocketFactory, new DefaultHostnameVerifier() );
            PoolingHttpClientConnectionManager cm = PoolingHttpClientConnectionManagerBuilder.create()
                    .setSSLSocketFactory( sslConnectionSocketFactory )
                    .build();
            httpClient = HttpClients.custom().setConnectionManager( cm ).build();
        }
        else
        {
            httpClient = HttpClients.createDefault();
        }
    }

    private static class ThreadFactory
        implements java.util.concurrent.ThreadFactory
    {
        private final AtomicInteger index = new AtomicInteger( 1 );

        @Override
        public Thread newThread( Runnable r )
        {
            // The counter starts at 1, and each new worker thread takes the next number in its
            // name.
            return new Thread( r, "innonMilesight-Worker-" + index.getAndIncrement() );
        }
    }
    
    private void initWorker()
    {
        // 1 core, 2 max pool size, 30 second keep alive time
        worker = new ThreadPoolExecutor( 1, 2, 30, TimeUnit.SECONDS, 
            new LinkedBlockingQueue<>(), new ThreadFactory(), new ThreadPoolExecutor.AbortPolicy() );
    }
    
    private void initSmsSender()
    {
        this.smsSender.init();
    }

    private void startSmsSender()
    {
        this.smsSender.start();
    }

    private void shutdownWorker()
    {
        // shutdownNow interrupts a running task and discards any queued polls or reboots.
        worker.shutdownNow();
    }
    
    private void shutdownSmsSender()
    {
        this.smsSender.shutdown();
    }
    
    private void closeHttpClient()
        throws IOException
    {
        // The null check makes repeat calls, and calls after a failed init, a no-op. getHttpClient
        // returns null after this.
        if( httpClient != null )
        {
            httpClient.close();
            httpClient = null;
        }
    }

    public final Feature getLicenseFeature()
    {
        return Sys.getLicenseManager().getFeature( "InnonEnergy", "innonMilesight" );
    }

    private static final Logger log = Logger.getLogger("innon.milesight");
    private static final LoggingSupport ls = new LoggingSupport( log, Level.FINEST );
    
    // Address, client, credentials and timeout are passed as method references rather than values,
    // so each use can read the current settings.
    private final RouterRequestHandler requestHandler =
            new RouterRequestHandler( this::getAddressBase,
                                      this::getHttpClient,
                                      this::getCredentials,
                                      () -> getRequestTimeout().getMillis() );
    // The sender sends through sendSmsSync, reads the queue limit and persistent cache from this
    // service's properties, and reports queue changes back to this service as its listener.
    private final SmsSender smsSender = new SmsSender( this::sendSmsSync, this::getMaxSmsQueueSize, this::getSmsCache, () -> this );
    
    private CloseableHttpClient httpClient;
    private ThreadPoolExecutor worker;
    private Clock.Ticket pollScheduleTicket;
    // The value is boxed so that null can mean no send has been attempted since start.
    private Long lastSmsSendAttemptTicks;
}
