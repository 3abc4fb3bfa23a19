/*
 * Owns the current event strategy and swaps it between NoOpEventsStrategy and
 * EnabledEventsStrategy. Every strategy call runs as a task on the shared executor. The enqueue
 * methods differ only in whether the caller waits and whether rollFileOver follows the event. This
 * class is also the roll-over listener of the file manager it creates, so each roll-over leads to
 * a flush of the current strategy. Until enableEvents succeeds, events go to the no-op strategy
 * and are dropped.
 */
package com.crashlytics.android.answers;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

import strings.StringTable;

class EventsHandler implements io.fabric.sdk.android.services.events.RollOverListener {
    private final io.fabric.sdk.android.Kit kit;
    private final Context context;
    private final AnswersEventHandler transformer;
    private final FilesManagerProvider filesManagerProvider;
    private final SessionMetadataCollector metadataCollector;
    private final io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory;
    final ScheduledExecutorService executor;
    /**
     * Read and replaced only inside executor tasks, so its value depends on task order: an event
     * enqueued before enableEvents's task runs reaches the no-op strategy.
     */
    AnswersEventsHandler eventsStrategy = new NoOpEventsStrategy();

    public EventsHandler(io.fabric.sdk.android.Kit kit, Context context, FilesManagerProvider filesManagerProvider, SessionMetadataCollector metadataCollector, io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory, ScheduledExecutorService executor, AnswersEventHandler transformer) {
        this.kit = kit;
        this.context = context;
        this.filesManagerProvider = filesManagerProvider;
        this.metadataCollector = metadataCollector;
        this.requestFactory = requestFactory;
        this.executor = executor;
        this.transformer = transformer;
    }

    public void enqueueEvent(final SessionEvent.Builder builder) {
        this.addEvent(builder, false, false);
    }

    /**
     * Writes the event and then calls rollFileOver() on the strategy within the same task.
     */
    public void enqueueEventAndFlush(final SessionEvent.Builder builder)
    {
    	this.addEvent(builder, false, true);
    }

    /**
     * Blocks the caller until the event task finishes; errors and interruption are logged, not
     * thrown.
     */
    public void enqueueEventSync(final SessionEvent.Builder builder) {
        this.addEvent(builder, true, false);
    }

    /**
     * Has effect only once enableEvents has installed the enabled strategy, because the no-op
     * strategy ignores settings.
     */
    public void updateSettings(final io.fabric.sdk.android.services.settings.AnalyticsSettings settings, final String protocolAndHostOverride) {
        this.executeAsync(new Runnable() {
            public void run() {
                try {
                    EventsHandler.this.eventsStrategy.onSettingsLoaded(settings, protocolAndHostOverride);
                } catch (Exception ex) {
                    io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(7748), StringTable.get(7749), ex);
                }

            }
        });
    }

    public void disableEvents() {
        this.executeAsync(new Runnable() {
            public void run() {
                try {
                    // The field is switched to the no-op strategy first; start() on the old
                    // strategy then deletes stored event files when that strategy was the enabled
                    // one.
                    AnswersEventsHandler previousStrategy = EventsHandler.this.eventsStrategy;
                    EventsHandler.this.eventsStrategy = new NoOpEventsStrategy();
                    previousStrategy.start();
                } catch (Exception ex) {
                    io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(7428), StringTable.get(7429), ex);
                }
            }
        });
    }

    @Override
    public void onRollOver(String sessionId) {
        this.executeAsync(new Runnable() {
            public void run() {
                try {
                    EventsHandler.this.eventsStrategy.flush();
                } catch (Exception ex) {
                    io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(7535), StringTable.get(7536), ex);
                }
            }
        });
    }

    /**
     * Runs on the executor because createFileManager throws on the main thread. On failure the
     * previous strategy stays in place.
     */
    public void enableEvents() {
        this.executeAsync(new Runnable() {
            public void run() {
                try {
                    SessionMetadata sessionMetadata = EventsHandler.this.metadataCollector.build();
                    SessionEventFileManager filesManager = EventsHandler.this.filesManagerProvider.createFileManager();
                    // Roll-overs of this manager flush whichever strategy is current at the time
                    // they happen.
                    filesManager.registerRollOverListener(EventsHandler.this);
                    EventsHandler.this.eventsStrategy = new EnabledEventsStrategy(EventsHandler.this.kit, EventsHandler.this.context, EventsHandler.this.executor, filesManager, EventsHandler.this.requestFactory, sessionMetadata, EventsHandler.this.transformer);
                } catch (Exception ex) {
                    io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(7632), StringTable.get(7633), ex);
                }

            }
        });
    }

    public void sendEvents() {
        this.executeAsync(new Runnable() {
            public void run() {
                try {
                    EventsHandler.this.eventsStrategy.rollFileOver();
                } catch (Exception ex) {
                    io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(7687), StringTable.get(7688), ex);
                }

            }
        });
    }

    /**
     * immediate selects between waiting and fire-and-forget. With flush set, rollFileOver runs
     * right after onEvent within the same task.
     */
    void addEvent(final SessionEvent.Builder builder, boolean immediate, final boolean flush) {
        Runnable command = new Runnable() {
            public void run() {
                try {
                    EventsHandler.this.eventsStrategy.onEvent(builder);
                    if(flush) {
                        EventsHandler.this.eventsStrategy.rollFileOver();
                    }
                } catch (Exception ex) {
                    io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(7304), StringTable.get(7305), ex);
                }

            }
        };
        if(immediate) {
            this.executeSync(command);
        } else {
            this.executeAsync(command);
        }

    }

    private void executeSync(Runnable runnable) {
        try {
            // The task catches its own errors, so this catch mostly sees a rejected submission or
            // an interrupted wait.
            this.executor.submit(runnable).get();
        } catch (Exception ex) {
            io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(233), StringTable.get(234), ex);
        }

    }

    private void executeAsync(Runnable runnable) {
        try {
            // A rejected submission, such as one made after executor shutdown, is logged and the
            // task is lost.
            this.executor.submit(runnable);
        } catch (Exception ex) {
            io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(235), StringTable.get(236), ex);
        }

    }
}
