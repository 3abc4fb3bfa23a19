/*
 * Builds an alert that cannot be cancelled, asking whether to send a crash report, and lets a
 * caller block until a button is pressed. create assembles the dialog from the prompt settings and
 * app metadata, wiring each button to one shared ChoiceHolder. The caller then calls show,
 * waitForChoice and getChoice in that order. The holder's latch opens on the first button press,
 * so getChoice reports the pressed button once waitForChoice returns.
 */
package com.crashlytics.android.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

class CrashPromptDialog {

    private final ChoiceHolder choiceHolder;
    private final AlertDialog.Builder builder;

    interface ChoiceListener {
        void onChoice(boolean sendCrashReport);
    }

    public static CrashPromptDialog create(final Activity context, final io.fabric.sdk.android.services.settings.PromptSettings settings,
                                           final ChoiceListener listener) {
        final ChoiceHolder choiceHolder = new ChoiceHolder();
        final AppMetadata appMetadata = new AppMetadata(context, settings);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final ScrollView scrollView = buildMessageView(context,
                appMetadata.getMessage());

        final DialogInterface.OnClickListener sendClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                choiceHolder.set(true);
                dialog.dismiss();
            }
        };
        // setCancelable(false) stops back presses and outside touches from closing the dialog, so
        // only a button can release the latch. The send button is always present.
        builder.setView(scrollView)
                .setTitle(appMetadata.getTitle())
                .setCancelable(false)
                .setNeutralButton(appMetadata.getSendButtonTitle(), sendClickListener);

        // The negative button is added only when settings.showCancelButton is set, and records
        // false.
        if (settings.showCancelButton) {
            final DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    choiceHolder.set(false);
                    dialog.dismiss();
                }
            };
            builder.setNegativeButton(appMetadata.getCancelButtonTitle(), cancelClickListener);
        }

        // When enabled, the always-send button is the only path that calls the listener. It calls
        // the listener before recording true, so the listener runs before any waiting thread is
        // released.
        if (settings.showAlwaysSendButton) {
            final DialogInterface.OnClickListener alwaysSendClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    listener.onChoice(true);
                    choiceHolder.set(true);
                    dialog.dismiss();
                }
            };
            builder.setPositiveButton(appMetadata.getAlwaysSendButtonTitle(), alwaysSendClickListener);
        }

        return new CrashPromptDialog(builder, choiceHolder);
    }

    /**
     * Converts dp to pixels by multiplying by the display density and truncating; for example,
     * density 1.5 and 5 dp give 7 pixels.
     */
    private static int scaleDp(final float scale, final int dp) {
        return (int) (scale * dp);
    }

    /**
     * Wraps the message in a scrolling view so long text still fits. Links in the text are made
     * clickable, and the text itself does not take focus.
     */
    private static ScrollView buildMessageView(final Activity context,
                                               final String message) {
        final float scale = context.getResources().getDisplayMetrics().density;

        final TextView text = new TextView(context);
        text.setAutoLinkMask(Linkify.ALL);
        text.setText(message);
        text.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        final int padding = scaleDp(scale, 5);
        text.setPadding(padding, padding, padding, padding);
        text.setFocusable(false);

        final ScrollView scrollView = new ScrollView(context);
        scrollView.setPadding(scaleDp(scale, 14), scaleDp(scale, 2), scaleDp(scale, 10),
                scaleDp(scale, 12));
        scrollView.addView(text);
        return scrollView;
    }

    private CrashPromptDialog(final AlertDialog.Builder builder, final ChoiceHolder choiceHolder) {
        this.choiceHolder = choiceHolder;
        this.builder = builder;
    }

    public void show() {
        builder.show();
    }

    /**
     * Blocks the calling thread until a button records a choice. Dialog clicks are delivered on
     * the main thread, so waiting on that thread would block the very click that ends the wait.
     */
    public void waitForChoice() {
        choiceHolder.await();
    }

    public boolean getChoice() {
        return choiceHolder.get();
    }

    /**
     * choice is a plain field, but it is written before countDown and read after await.
     * CountDownLatch guarantees that this order makes the written value visible to the reader.
     */
    private static class ChoiceHolder {

        private boolean choice = false;
        private final CountDownLatch latch = new CountDownLatch(1);

        void set(final boolean choice) {
            this.choice = choice;
            latch.countDown();
        }

        boolean get() {
            return choice;
        }

        /**
         * An interrupt ends the wait early and stays set on the thread; get() then returns the
         * default false.
         */
        void await() {
            try {
                latch.await();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
