/*
 * Immutable holder for the prompt's texts and two visibility flags.
 * SettingsJsonParser.parsePromptSettings fills it and supplies a default for each value the JSON
 * lacks.
 */
package io.fabric.sdk.android.services.settings;

/**
 * Report prompt: title, message, button labels, and whether the cancel and always-send buttons show.
 */
public class PromptSettings {
    public final String title;
    public final String message;
    public final String sendButtonTitle;
    public final boolean showCancelButton;
    public final String alwaysSendButtonTitle;
    public final boolean showAlwaysSendButton;
    public final String cancelButtonTitle;

    /**
     * Strings and booleans are interleaved in the parameter list, and neighbouring String
     * parameters are not checked against swaps, so callers must match this exact order.
     */
    public PromptSettings(String title, String message, String sendButtonTitle, boolean showCancelButton, String alwaysSendButtonTitle, boolean showAlwaysSendButton, String cancelButtonTitle) {
        this.title = title;
        this.message = message;
        this.sendButtonTitle = sendButtonTitle;
        this.showCancelButton = showCancelButton;
        this.alwaysSendButtonTitle = alwaysSendButtonTitle;
        this.showAlwaysSendButton = showAlwaysSendButton;
        this.cancelButtonTitle = cancelButtonTitle;
    }
}
