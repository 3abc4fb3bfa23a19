/*
 * Active event pipeline. onEvent builds each event with the session metadata and drops it by type
 * flag or filter; otherwise it writes the event to file storage, keeps a send timer running and
 * may forward it to AnswersEventHandler. onSettingsLoaded supplies the uploader, the flags, the
 * sampling filter and the interval, and starts the timer at once. Until then fileSender is null
 * and sendIntervalSeconds is -1, so flush only logs and rescheduleSendTimer does nothing. The
 * scheduled future is shared by scheduleSendTimer, rescheduleSendTimer and cancelTimedRollOver.
 */
package com.crashlytics.android.answers;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import strings.StringTable;

class EnabledEventsStrategy implements AnswersEventsHandler {
    private final io.fabric.sdk.android.Kit kit;
    private final Context context;
    private final AnswersEventHandler transformer;
    private final SessionEventFileManager eventsStorage;
    private final ScheduledExecutorService executorService;
    private final io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory;
    /**
     * Holds the single pending periodic task, or null; scheduleSendTimer installs a task only when
     * this is null.
     */
    private final AtomicReference<ScheduledFuture<?>> scheduledSendFuture;
    final SessionMetadata metadata;
    io.fabric.sdk.android.services.common.ApiKey apiKeyReader;
    io.fabric.sdk.android.services.events.FilesSender fileSender;
    /**
     * Starts as DefaultEventFilter and is replaced only when settings give a sampling rate above
     * 1.
     */
    EventFilter eventFilter;
    /**
     * -1 means no settings have arrived yet; rescheduleSendTimer checks for this value.
     */
    volatile int sendIntervalSeconds;
    /**
     * Both event-type flags start true, so nothing is dropped by type before settings arrive;
     * forwarding and detailed logging start false.
     */
    boolean predefinedEventsEnabled;
    boolean customEventsEnabled;
    boolean analyticsEnabled;
    boolean detailedLoggingEnabled;

    public EnabledEventsStrategy(io.fabric.sdk.android.Kit kit, Context context, ScheduledExecutorService executorService, SessionEventFileManager eventsStorage, io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory, SessionMetadata metadata, AnswersEventHandler transformer) {
        this.scheduledSendFuture = new AtomicReference();
        this.apiKeyReader = new io.fabric.sdk.android.services.common.ApiKey();
        this.eventFilter = new DefaultEventFilter();
        this.customEventsEnabled = true;
        this.predefinedEventsEnabled = true;
        this.sendIntervalSeconds = -1;
        this.analyticsEnabled = false;
        this.detailedLoggingEnabled = false;
        this.kit = kit;
        this.context = context;
        this.executorService = executorService;
        this.eventsStorage = eventsStorage;
        this.requestFactory = requestFactory;
        this.metadata = metadata;
        this.transformer = transformer;
    }

    @Override
    public void onSettingsLoaded(io.fabric.sdk.android.services.settings.AnalyticsSettings settingsData, String protocolAndHostOverride) {
        // A new uploader is built on each settings load from the manifest override, the events URL
        // and the API key, and is wrapped with retry limits.
        this.fileSender = RetryingFileSender.create(new SessionEventUploadRequest(this.kit, protocolAndHostOverride, settingsData.eventsUrl, this.requestFactory, this.apiKeyReader.getValue(this.context)));
        this.eventsStorage.setSettings(settingsData);
        this.analyticsEnabled = settingsData.analyticsEnabled;
        this.detailedLoggingEnabled = settingsData.detailedLoggingEnabled;
        io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(389), StringTable.get(390) + (this.analyticsEnabled?StringTable.get(391):StringTable.get(392)));
        io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(393), StringTable.get(394) + (this.detailedLoggingEnabled?StringTable.get(395):StringTable.get(396)));
        this.customEventsEnabled = settingsData.customEventsEnabled;
        io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(397), StringTable.get(398) + (this.customEventsEnabled?StringTable.get(399):StringTable.get(400)));
        this.predefinedEventsEnabled = settingsData.predefinedEventsEnabled;
        io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(401), StringTable.get(402) + (this.predefinedEventsEnabled?StringTable.get(403):StringTable.get(404)));
        // A rate of 0 or 1 leaves the current filter in place, whichever filter that is.
        if(settingsData.samplingRate > 1) {
            io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(405), StringTable.get(406));
            this.eventFilter = new SamplingEventFilter(settingsData.samplingRate);
        }

        this.sendIntervalSeconds = settingsData.sendIntervalSeconds;
        // A delay of 0 sends right away. If a timer is already pending, this call changes nothing,
        // so a new interval takes effect only after cancelTimedRollOver.
        this.scheduleSendTimer(0L, (long)this.sendIntervalSeconds);
    }

    @Override
    public void onEvent(SessionEvent.Builder eventBuilder) {
        // Metadata is attached at build time, so every stored event carries this strategy's
        // session data.
        SessionEvent sessionEvent = eventBuilder.build(this.metadata);
        // Checks run in order: custom flag, predefined flag, then the filter. The first check that
        // matches logs the event and drops it, so it is neither stored nor forwarded.
        if(!this.customEventsEnabled && SessionEvent.Type.CUSTOM.equals(sessionEvent.type)) {
            io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(378), StringTable.get(379) + sessionEvent);
        } else if(!this.predefinedEventsEnabled && SessionEvent.Type.PREDEFINED.equals(sessionEvent.type)) {
            io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(380), StringTable.get(381) + sessionEvent);
        } else if(this.eventFilter.shouldDropEvent(sessionEvent)) {
            io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(382), StringTable.get(383) + sessionEvent);
        } else {
            try {
                this.eventsStorage.writeEvent(sessionEvent);
            } catch (IOException e) {
                io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(384), StringTable.get(385) + sessionEvent, e);
            }

            this.rescheduleSendTimer();
            // Only CUSTOM and PREDEFINED events are forwarded, and only with analytics enabled. An
            // event whose predefinedName equals the fixed name checked here also needs
            // detailedLoggingEnabled.
            boolean userOrPredefinedEvent = SessionEvent.Type.CUSTOM.equals(sessionEvent.type) || SessionEvent.Type.PREDEFINED.equals(sessionEvent.type);
            boolean answersLifecycleEvent = StringTable.get(386).equals(sessionEvent.predefinedName);
            if(this.analyticsEnabled && userOrPredefinedEvent) {
                if(!answersLifecycleEvent || this.detailedLoggingEnabled) {
                    try {
                        this.transformer.sendEvent(sessionEvent);
                    } catch (Exception e) {
                        io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(387), StringTable.get(388) + sessionEvent, e);
                    }

                }
            }
        }
    }

    /**
     * Acts only when no timer is pending, for example after cancelTimedRollOver() cancelled it. The
     * first run then waits one full interval.
     */
    public void rescheduleSendTimer() {
        boolean intervalKnown = this.sendIntervalSeconds != -1;
        if(intervalKnown) {
            this.scheduleSendTimer((long)this.sendIntervalSeconds, (long)this.sendIntervalSeconds);
        }

    }

    @Override
    public void flush() {
        // fileSender stays null until onSettingsLoaded, so a flush before settings only logs and
        // leaves the files in storage.
        if(this.fileSender == null) {
            io.fabric.sdk.android.services.common.CommonUtils.logDebug(this.context, StringTable.get(371));
        } else {
            io.fabric.sdk.android.services.common.CommonUtils.logDebug(this.context, StringTable.get(372));
            List<File> batch = this.eventsStorage.getBatchOfFilesToSend();
            int filesSent = 0;

            try {
                // Example: if batches of 3 and then 2 files are both sent, filesSent is 5 and both
                // batches are deleted. If the second send fails, its 2 files stay stored and the
                // loop ends with filesSent at 3.
                while(batch.size() > 0) {
                    io.fabric.sdk.android.services.common.CommonUtils.logDebug(this.context, String.format(Locale.US, StringTable.get(373), new Object[]{Integer.valueOf(batch.size())}));
                    // The sender built in onSettingsLoaded may refuse during backoff without
                    // trying. That counts as a failure, which ends the loop and keeps the batch.
                    boolean sent = this.fileSender.send(batch);
                    if(sent) {
                        filesSent += batch.size();
                        this.eventsStorage.deleteSentFiles(batch);
                    }

                    if(!sent) {
                        break;
                    }

                    batch = this.eventsStorage.getBatchOfFilesToSend();
                }
            } catch (Exception e) {
                String errorMessage = StringTable.get(374) + e.getMessage();
                io.fabric.sdk.android.services.common.CommonUtils.logError(this.context, errorMessage, e);
            }

            // Runs trimWaitingFiles() whenever no batch was sent. That includes the case where
            // storage was empty from the start.
            if(filesSent == 0) {
                this.eventsStorage.trimWaitingFiles();
            }

        }
    }

    @Override
    public void cancelTimedRollOver() {
        // cancel(false) lets a run already in progress finish. Clearing the reference lets the
        // next scheduleSendTimer or rescheduleSendTimer call install a new timer.
        if(this.scheduledSendFuture.get() != null) {
            io.fabric.sdk.android.services.common.CommonUtils.logDebug(this.context, StringTable.get(408));
            this.scheduledSendFuture.get().cancel(false);
            this.scheduledSendFuture.set(null);
        }

    }

    @Override
    public void start() {
        // Deletes every stored event file; EventsHandler calls this on the outgoing strategy when
        // events are disabled.
        this.eventsStorage.deleteAllEventsFiles();
    }

    @Override
    public boolean rollFileOver() {
        try {
            // Used by EventsHandler for sendEvents and for enqueues that flush; the storage's
            // answer is returned unchanged, except that an IOException becomes false.
            return this.eventsStorage.rollFileOver();
        } catch (IOException e) {
            io.fabric.sdk.android.services.common.CommonUtils.logError(this.context, StringTable.get(407), e);
            return false;
        }
    }

    void scheduleSendTimer(long sendDelaySeconds, long sendIntervalSeconds) {
        // With delay 0 and interval 60, the task runs at once and then every 60 seconds.
        // rescheduleSendTimer passes the interval as the delay, so its first run comes 60 seconds
        // later.
        if(this.scheduledSendFuture.get() == null) {
            io.fabric.sdk.android.services.events.TimedRollOverRunnable task = new io.fabric.sdk.android.services.events.TimedRollOverRunnable(this.context, this);
            io.fabric.sdk.android.services.common.CommonUtils.logDebug(this.context, StringTable.get(375) + sendIntervalSeconds + StringTable.get(376));

            try {
                this.scheduledSendFuture.set(this.executorService.scheduleAtFixedRate(task, sendDelaySeconds, sendIntervalSeconds, TimeUnit.SECONDS));
            } catch (RejectedExecutionException e) {
                io.fabric.sdk.android.services.common.CommonUtils.logError(this.context, StringTable.get(377), e);
            }
        }

    }
}
