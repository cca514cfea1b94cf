package com.obbelix.milesight.utils;

import com.obbelix.milesight.sms.BSmsCache;
import com.obbelix.milesight.sms.BSmsMessage;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Class for sending SMS messages.
 *
 * <p>This class contains functionality for managing a queue of SMS
 * to be sent asynchronously.
 */
public class SmsSender {
    private static final Logger log = Logger.getLogger("innon.milesight.sms.sender");

    private final Consumer<BSmsMessage> synchronousSendHandler;

    private final Supplier<Integer> maxQueueSizeSupplier;
    private final Supplier<EventListener> eventListenerSupplier;
    private final Supplier<BSmsCache> cacheSupplier;

    private Thread mainThread;

    private final Object queueLock = new Object();
    private final Object cacheLock = new Object();

    /**
     * @param synchronousSendHandler the handler for sending SMS synchronously
     * @param maxQueueSizeSupplier used to determine the maximum size of the queue; if the queue
     *                             exceeds this size, elements will be dequeued
     * @param smsCacheSupplier the cache to be used for storing messages
     * @param eventListenerSupplier supplies the listener for events, may be null
     */
    public SmsSender(Consumer<BSmsMessage> synchronousSendHandler,
                     Supplier<Integer> maxQueueSizeSupplier,
                     Supplier<BSmsCache> smsCacheSupplier,
                     Supplier<EventListener> eventListenerSupplier) {

        this.synchronousSendHandler = Objects.requireNonNull(synchronousSendHandler);
        this.maxQueueSizeSupplier = Objects.requireNonNull(maxQueueSizeSupplier);
        this.cacheSupplier = Objects.requireNonNull(smsCacheSupplier);
        // This may be null. Each raise method checks both this supplier and the listener it
        // returns.
        this.eventListenerSupplier = eventListenerSupplier;
    }

    /**
     * Initialises this instance; adding any messages in the cache to the queue.
     *
     * <p>If an {@link EventListener} is provided at {@link #SmsSender(Consumer, Supplier, Supplier, Supplier)}
     * the {@link EventListener#onSmsQueued(BSmsMessage)} event will be raised for each message in the
     * cache, and {@link EventListener#onSmsDequeued(BSmsMessage)} for each message removed
     * because the queue is too large.
     */
    public void init(){

        // The thread is only created here. start() must be called to run it, and init must come
        // before start, clearCache or shutdown, which all use mainThread.
        this.mainThread = new Thread(new Main());

        //Add all SMS in the cache to the queue
        //without adding them to the cache again
        this.cacheSupplier.get().getMessages()
                .forEach(sms -> this.queueSms(sms, false));
    }

    /**
     * Starts the SMS sending process.
     *
     * <p>This process will continue until shutdown via {@link #shutdown()}.
     */
    public void start(){
        log.fine("Starting SMS Sender");
        // A thread that was already started is left as it is, so that a service enabled again
        // after its sender started does not start it twice.
        if (this.mainThread.getState() == Thread.State.NEW){
            this.mainThread.start();
        }
    }

    /**
     * @return the number of unsent messages in the queue
     */
    public int getUnsentCount(){
        synchronized (this.cacheLock){
            // Messages leave the cache only once sent or dequeued, so the cache size is the unsent
            // count.
            return this.cacheSupplier.get().size();
        }
    }

    /**
     * Puts a new message to the back of the queue for sending.
     *
     * @param sms the SMS to be sent
     */
    public void queueSms(BSmsMessage sms){
        this.queueSms(sms, true);
    }

    /**
     * Puts a new message to the back of the queue for sending.
     *
     * @param sms the SMS to be sent
     * @param addToCache if true, the SMS will be added to the cache
     */
    private void queueSms(BSmsMessage sms, boolean addToCache){
        log.fine("Queuing message: "+sms);
        synchronized (this.cacheLock){
            final BSmsCache cache = this.cacheSupplier.get();

            if (addToCache){
                cache.add(sms);
            }

            // checkSize takes cacheLock again. This is allowed because Java monitors are
            // reentrant. The message just added may itself be trimmed if it is among the oldest.
            this.checkSize();
        }

        synchronized (this.queueLock) {
            // Wakes the main thread if it is waiting in next() for a message.
            this.queueLock.notifyAll();
        }

        // This runs even if checkSize has just dropped this message. In that case the dequeued
        // event is raised before the queued event.
        this.raiseSmsQueuedEvent(sms);
    }

    /**
     * Checks the current queue size for overflow.
     *
     * <p>If necessary, the oldest SMS will be dequeued until the queue
     * size matches the maximum queue size as retrieved from {@link #maxQueueSizeSupplier}.
     *
     * <p>If an {@link EventListener} is provided at {@link #SmsSender(Consumer, Supplier, Supplier, Supplier)}
     * the {@link EventListener#onSmsDequeued(BSmsMessage)} event will be raised for each message
     * that is dequeued; all other callbacks will be ignored.
     */
    public void checkSize(){
        synchronized (this.cacheLock){
            final BSmsCache cache = this.cacheSupplier.get();
            // The limit is read on every call, so a changed maximum applies on the next queue or
            // check.
            final int maxSize = this.maxQueueSizeSupplier.get();
            final int currentSize = cache.size();

            if (currentSize > maxSize){
                log.fine("Resizing "+currentSize+" to "+maxSize);

                //This list is sorted from newest to oldest - we must dequeue the oldest,
                //so we skip the first elements up to the max permitted size
                //and then reject the rest
                final List<BSmsMessage> messages =
                        cache.getMessagesTimeDesc().collect(Collectors.toList());

                // The list is newest first, so indices from maxSize upward are the oldest. For
                // example, with maxSize 3 and currentSize 5, indices 3 and 4 are removed, leaving
                // the three newest.
                for (int i = maxSize; i < currentSize; i++){
                    final BSmsMessage message = messages.get(i);
                    cache.remove(message);
                    this.raiseSmsDequeuedEvent(message);
                }
            }
        }
    }

    /**
     * Removes all unsent SMS from the queue and the cache, and interrupts the main thread.
     *
     * <p>If an {@link EventListener} is provided at {@link #SmsSender(Consumer, Supplier, Supplier, Supplier)}
     * the {@link EventListener#onSmsDequeued(BSmsMessage)} event will be raised for each message
     * that is dequeued; all other callbacks will be ignored.
     */
    public void clearCache(){
        synchronized (this.cacheLock) {
            final BSmsCache cache = this.cacheSupplier.get();

            cache.getMessages().forEach(message -> {
                cache.remove(message);
                this.raiseSmsDequeuedEvent(message);
            });
        }

        // Interrupting ends the run loop and drops the message being retried; init and start make
        // a new sender thread.
        this.mainThread.interrupt();
    }

    /** The run loop of the SMS Sender. */
    private class Main implements Runnable {

        @Override
        public void run() {

            log.fine("SMS Sender running");

            loop:
            while (!Thread.currentThread().isInterrupted()) {

                final BSmsMessage message;
                try{
                    message = next();
                }catch (InterruptedException e){
                    // Catching InterruptedException clears the interrupt flag. Setting it again is
                    // what makes the outer loop condition end the run.
                    Thread.currentThread().interrupt();
                    continue loop;
                }

                log.finer("Attempting to send message");

                Throwable error = null;
                try {

                    raiseSmsSendingStartedEvent(message);

                    //Retry until the message is sent, leaves the cache or the thread is interrupted
                    attempt:
                    while (!Thread.currentThread().isInterrupted()) {
                        try{
                            synchronousSendHandler.accept(message);
                            // Removal happens only after the handler returns normally. A failing
                            // message therefore stays at the front, and one still in flight at
                            // shutdown remains cached.
                            cacheSupplier.get().remove(message);
                            break attempt;
                        }catch (Exception e){
                            error = e;
                            // A message trimmed or cleared from the cache meanwhile is not retried.
                            if (cacheSupplier.get().getMessages().noneMatch(m -> m == message)){
                                break attempt;
                            }
                        }
                    }
                }finally {
                    log.fine("Finished sending message");

                    // Raised in finally, so it follows every started event, whether the send
                    // succeeded, was interrupted, or failed.
                    raiseSmsSendingFinishedEvent(message, error);
                }
            }

            log.fine("SMS Sender stopped");
        }

        /**
         * Blocks until a message can be sent.
         *
         * @return the next message to be sent
         * @throws InterruptedException if the current thread is interrupted while waiting for
         * a message to be sent.
         */
        private BSmsMessage next() throws InterruptedException {

            BSmsMessage message = null;

            while (message == null){
                synchronized (cacheLock) {
                    // The cache doubles as the queue. The head message is only read here, not
                    // removed, so it stays cached, and counted as unsent, until a send succeeds.
                    message = cacheSupplier.get().getMessages().findFirst().orElse(null);
                }

                if (message == null) {
                    synchronized (queueLock) {
                        log.finest("Waiting for available message...");
                        // There is no timeout. This wakes on the notifyAll in queueSms, or throws
                        // InterruptedException when shutdown or clearCache interrupts this thread.
                        // The cache is looked at again under queueLock, where queueSms notifies,
                        // so a message queued since the look above is not waited past.
                        if (getUnsentCount() == 0) {
                            queueLock.wait();
                        }
                    }
                }
            }

            return message;
        }

    }

    //Events

    /**
     * Defines a set of handlers used for emitting events from an {@link SmsSender}.
     *
     * <p>Several default methods are provided, all of which have no implementation unless
     * overridden by the listener.
     *
     */
    public interface EventListener {

        /**
         * @param sms the SMS that has been queued
         */
        default void onSmsQueued(BSmsMessage sms){}

        /**
         * @param sms the SMS that was dequeued
         */
        default void onSmsDequeued(BSmsMessage sms){}

        /**
         * Called when a message starts to be sent.
         *
         * @param sms the sms that is to be sent
         */
        default void onSmsSendingStarted(BSmsMessage sms){}

        /**
         * Called when the sending of a message finishes.
         *
         * @param sms the SMS that was sent
         * @param error the last error that was encountered when sending, or null if
         * no error occurred
         */
        default void onSmsSendingFinished(BSmsMessage sms, Throwable error){}

    }

    /**
     * Shuts down this instance by interrupting the main thread, so that no more messages
     * will be sent.
     *
     * <p>If there are any unsent messages in the queue, they will be retained in the cache.
     */
    public synchronized void shutdown(){
        log.fine("Shutting down SMS Sender");
        // The cache is left untouched, so unsent messages, including one mid-send, remain in it.
        this.mainThread.interrupt();
    }

    /**
     * Calls {@link EventListener#onSmsQueued(BSmsMessage)} for the current instance.
     *
     * @param sms the SMS that has been queued
     */
    private void raiseSmsQueuedEvent(BSmsMessage sms){
        if (eventListenerSupplier != null){
            final EventListener listener = eventListenerSupplier.get();
            if (listener != null){
                // Listener exceptions are swallowed so they cannot break queueing or the send
                // loop. Errors are not caught.
                try {
                    listener.onSmsQueued(sms);
                }catch (Exception userError){
                    //Ignore user error
                }
            }
        }
    }

    /**
     * Calls {@link EventListener#onSmsDequeued(BSmsMessage)} for the current instance.
     *
     * @param sms the SMS that was dequeued
     */
    private void raiseSmsDequeuedEvent(BSmsMessage sms){
        if (eventListenerSupplier != null){
            final EventListener listener = eventListenerSupplier.get();
            if (listener != null){
                try {
                    listener.onSmsDequeued(sms);
                }catch (Exception userError){
                    //Ignore user error
                }
            }
        }
    }

    /**
     * Calls {@link EventListener#onSmsSendingStarted(BSmsMessage)} for the current instance.
     *
     * @param sms the SMS that is to be sent
     */
    private void raiseSmsSendingStartedEvent(BSmsMessage sms){
        if (eventListenerSupplier != null){
            final EventListener listener = eventListenerSupplier.get();
            if (listener != null){
                try {
                    listener.onSmsSendingStarted(sms);
                }catch (Exception userError){
                    //Ignore user error
                }
            }
        }
    }

    /**
     * Calls {@link EventListener#onSmsSendingFinished(BSmsMessage, Throwable)} for the
     * current instance.
     *
     * @param sms the SMS that was sent
     * @param error an error that was encountered when sending, or null if there was no error
     */
    private void raiseSmsSendingFinishedEvent(BSmsMessage sms, Throwable error){
        if (eventListenerSupplier != null){
            final EventListener listener = eventListenerSupplier.get();
            if (listener != null){
                try {
                    listener.onSmsSendingFinished(sms, error);
                }catch (Exception userError){
                    //Ignore user error
                }
            }
        }
    }

    public interface SendPackage {
        BSmsMessage getSms();

        Throwable getSendError();
    }

    public interface SendTask {
        BSmsMessage getSms();

        Throwable getSendError();
    }
}
