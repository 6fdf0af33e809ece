package ru.fenvavo.utils.network.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.IOException;
import java.net.ConnectException;
import java.security.cert.CertificateException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.client.methods.HttpUriRequest;

import ru.fenvavo.utils.network.Mappable;
import ru.fenvavo.utils.network.NetworkRequestCallbackReceiver;
import ru.fenvavo.utils.network.conf.HttpClientConfiguration;
import ru.fenvavo.utils.network.deserialization.DeserializationException;
import ru.fenvavo.utils.network.deserialization.Deserializer;
import ru.fenvavo.utils.network.log.CustomLog;
import ru.fenvavo.utils.network.response.HttpResponseHolder;
import ru.fenvavo.utils.network.response.ResponseProcessingStrategy;
import ru.fenvavo.utils.network.util.ExceptionMapper;
import ru.fenvavo.utils.network.util.MappedException;

/**
 * Runs one request with retries. A scheduler fires SendHttpRequestTask every timeout/attempts
 * seconds, and each attempt reports back through sendMessage. Outcomes are posted to a main-looper
 * Handler for the callback receiver. All fields are overwritten by handleRequest, so an instance
 * serves one request at a time.
 */
public class HttpRequestHandler implements RequestHandler {

    public static final int RESPONSE_OK = 0;         // Нет ошибок, резльтат получен
    public static final int RESPONSE_ERROR = 1;      // Ошибки в бизнес-логике
    public static final int RESPONSE_EXCEPTION = 2;  // Исключение при выполнении или разборе запроса
    public static final int RESPONSE_REPEAT = 3;     // Идёт повторный запрос

    private ResponseProcessingStrategy responseProcessingStrategy;
    private Class<? extends Mappable> responseClass;
    private Deserializer deserializer;
    private NetworkRequestCallbackReceiver callbackReceiver;

    private ScheduledThreadPoolExecutor requestTaskExecutor;

    private Thread workingThread;
    private final ThreadFactory networkThreadFactory =
            new ThreadFactoryBuilder().setNameFormat("Requests-%d").setDaemon(true).build();

    private AtomicInteger attemptsLast;
    private AtomicInteger count;

    private Handler eventHandler;

    @SuppressWarnings("unchecked")
    @Override
    public void handleRequest(HttpUriRequest request, Class<? extends Mappable> responseClass, Deserializer deserializer,
                              NetworkRequestCallbackReceiver callbackReceiver, HttpClientConfiguration clientConfiguration,
                              ResponseProcessingStrategy responseProcessingStrategy) {
        this.deserializer = deserializer;
        this.responseClass = responseClass;
        this.callbackReceiver = callbackReceiver;
        this.responseProcessingStrategy = responseProcessingStrategy;
        // count keeps the configured total while attemptsLast counts down. nextAttempt derives the
        // number of repeats from their difference.
        this.count = new AtomicInteger(clientConfiguration.getNumberOfAttempts());

        // The Handler must exist before the worker starts, since attempts can call sendMessage as
        // soon as they are scheduled.
        this.eventHandler = createHandler();
        this.workingThread = createWorkingThread(request, clientConfiguration);

        /** Start handler! */
        workingThread.start();
    }

    /** Create handler which handles all actions with Activity*/
    private Handler createHandler() {
        // Bound to the main looper, so callbacks run on the UI thread whichever thread posted the
        // message.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case RESPONSE_OK:
                        callbackReceiver.onSuccess((Mappable) msg.obj);
                        break;

                    case RESPONSE_ERROR:
                        callbackReceiver.onError((Mappable) msg.obj);
                        break;

                    case RESPONSE_EXCEPTION:
                        callbackReceiver.onException((MappedException) msg.obj);
                        break;

                    case RESPONSE_REPEAT:
                        callbackReceiver.onRepeat((Integer) msg.obj);
                        break;
                }
            }
        };
    }

    private Thread createWorkingThread(final HttpUriRequest request, final HttpClientConfiguration clientConfiguration) {
        return new Thread() {

            @Override
            public void run() {
                int numberOfAttempts = Math.max(1, clientConfiguration.getNumberOfAttempts());
                // attemptsLast is created here, before the executor schedules any task that reads
                // it through canTaskBeStarted or sendMessage.
                attemptsLast = new AtomicInteger(numberOfAttempts);
                final HttpResponseHolder responseHolder = new HttpResponseHolder(HttpRequestHandler.this);
                try {
                    // Delay example: a timeout of 30 with 3 attempts starts attempts at 0, 10 and
                    // 20 seconds. Zero attempts are made as one. The period is computed in
                    // milliseconds and is at least 1, so a timeout shorter than the attempt count
                    // still gives a period that scheduleAtFixedRate accepts.
                    requestTaskExecutor =
                            (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(
                                    calculatePoolSize(numberOfAttempts), networkThreadFactory);

                    /** Calculate period, when http request will be sent. Broke <timeout> seconds off to make several retries */
                    long delay = Math.max(1L, TimeUnit.SECONDS.toMillis(clientConfiguration.getTimeout())
                            / numberOfAttempts);

                    /** Send Request */
                    requestTaskExecutor.scheduleAtFixedRate(
                            new SendHttpRequestTask(request, clientConfiguration, HttpRequestHandler.this, responseHolder),
                            0, delay, TimeUnit.MILLISECONDS);


                    // Loops until every attempt slot has been claimed.
                    // interruptExecutionAndCleanUp interrupts this thread, and the
                    // InterruptedException from getValue ends the loop early.
                    while (attemptsLast.get() > 0) {
                        responseHolder.getValue();
                    }
                } catch (InterruptedException e) {
                    interruptExecutionAndCleanUp();
                }
            }
        };
    }

    /**
     * The thread count is min(CPUs, attempts); for example, 8 CPUs and 3 attempts give 3 threads.
     */
    private int calculatePoolSize(int numberOfAttempts) {
        int numberOfCPUs = Runtime.getRuntime().availableProcessors();
        return (numberOfCPUs < numberOfAttempts) ? numberOfCPUs : numberOfAttempts;
    }

    public boolean canTaskBeStarted() {
        // Claims an attempt slot and returns true while slots remain. Later ticks keep
        // decrementing below zero, so attemptsLast <= 0 means no attempt is left.
        return attemptsLast.getAndDecrement() > 0;
    }

    public void nextAttempt() {
        int countOfAttemptsHasDone;
        synchronized (this) {
            // Called right after canTaskBeStarted has decremented. With count 3 the calls give
            // 3-2-1=0, then 3-1-1=1, then 3-0-1=2.
            countOfAttemptsHasDone = count.get() - attemptsLast.get() - 1;
        }

        // Only retries are reported; the first attempt gives 0 and posts nothing.
        if (countOfAttemptsHasDone > 0) {
            Message message = new Message();
            message.what = RESPONSE_REPEAT;
            message.obj = countOfAttemptsHasDone;
            eventHandler.sendMessage(message);
        }
    }

    /**
     * Sends message into pipeline and interrupts thread pool
     * @param obj - response value (or may be exception)
     */
    public void sendMessage(Object obj) {
        Message message = new Message();

        /** Propagate already mapped exception */
        if (obj instanceof MappedException) {
            message.what = RESPONSE_EXCEPTION;
            message.obj = obj;
            eventHandler.sendMessage(message);
        }
        /** Map IOException to MappedException */
        else if (obj instanceof IOException) {

            // A certificate failure is final. It is reported and the pool is stopped at once,
            // without waiting for the remaining attempts.
            if (obj instanceof SSLHandshakeException &&
                    ((SSLHandshakeException) obj).getCause() instanceof CertificateException) {

                /** SSL (Certificate) Exception */
                message.what = RESPONSE_EXCEPTION;
                message.obj = ExceptionMapper.mapException((CertificateException) ((SSLHandshakeException) obj).getCause());
                sendMessageAndCleanUp(eventHandler, message);
                return;
            }

            /** If it is last attempt then send message */
            if (attemptsLast.get() <= 0) {
                // Any other I/O error is reported only when no attempt is left. Earlier failures
                // are dropped, and the next scheduled attempt retries.
                message.what = RESPONSE_EXCEPTION;
                message.obj = ExceptionMapper.mapException((IOException) obj);
                sendMessageAndCleanUp(eventHandler, message);
            }
        }
        /**
         * At least one request has received response, so if_
         * 1) response is correct make response value properly
         * 2) response is incorrect propagate error message
         */
        else {
            // Anything that is neither a MappedException nor an IOException is expected to be the
            // response body as a String.
            try {
                /** Process response entity and translate it into java-object (according to directly type holder class)*/
                Mappable response = deserializer.deserialize(responseClass, (String) obj);

                /** Work with business logic and decide what to do further */
                if (responseProcessingStrategy.shouldBeRepeated(response)) { /** Если ответ требует перездержать запрос */
                    /** If it is last attempt then send message */
                    if (attemptsLast.get() <= 0) {
                        // A response still asking for a repeat on the last attempt is reported as
                        // a connection timeout. Before that it is ignored, and the schedule
                        // retries.
                        message.what = RESPONSE_EXCEPTION;
                        message.obj = new MappedException(new ConnectException(), "Connection timeout");
                        sendMessageAndCleanUp(eventHandler, message);
                    }
                } else { /** If business logic ended normally */
                    /** If response is okay, propagate it properly, else return error */
                    message.what = responseProcessingStrategy.isSuccessful(response) ? RESPONSE_OK : RESPONSE_ERROR;
                    // A final answer ends the request with either success or a business error, and
                    // the pool is stopped.
                    message.obj = response;
                    sendMessageAndCleanUp(eventHandler, message);
                }
            } catch (DeserializationException e) {
                /** In case of exception return and throw error */
                message.what = RESPONSE_EXCEPTION;
                // An unparsable response ends the request immediately, without retrying.
                message.obj = ExceptionMapper.mapException(e);
                sendMessageAndCleanUp(eventHandler, message);
            }
        }
    }

    private void sendMessageAndCleanUp(Handler target, Message message) {
        // The message is queued before cleanup, so the outcome reaches the main thread even if
        // cleanup interrupts the current thread.
        target.sendMessage(message);
        interruptExecutionAndCleanUp();
    }

    /**
     * shutdownNow cancels the pending scheduled attempts and interrupts running pool threads.
     * Interrupting the worker ends its wait loop.
     */
    private synchronized void interruptExecutionAndCleanUp() {
        if (requestTaskExecutor != null && !requestTaskExecutor.isTerminated()) {
            CustomLog.w("m4bank.network", "Thread Pool is being shutdowned");
            requestTaskExecutor.shutdownNow();
        }
        if (!workingThread.isInterrupted()) {
            workingThread.interrupt();
        }
    }

}
