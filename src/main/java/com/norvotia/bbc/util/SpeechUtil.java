/*
 * Keeps one shared TextToSpeech engine, held in static fields and set to UK English; getInstance
 * creates it on first use, say() does nothing until onInit reports success, and onDestroy stops
 * and shuts the engine down.
 */
package com.norvotia.bbc.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class SpeechUtil implements TextToSpeech.OnInitListener {
    private static SpeechUtil helper;
    private static TextToSpeech textToSpeech;
    /**
     * Set by onInit on the engine's callback; until then every say() call is dropped.
     */
    private boolean status;
    private Context context;

    public SpeechUtil(Context context) {
        this.context = context;
        textToSpeech = new TextToSpeech(context, this);
    }

    public static SpeechUtil getInstance(Context context) {
        if (helper == null) {
            helper = new SpeechUtil(context);
        }
        return helper;
    }

    @Override
    public void onInit(int result) {
        if (result == TextToSpeech.SUCCESS) {
            try {
                status = true;
                textToSpeech.setLanguage(Locale.UK);
            } catch (Exception ignored) {
                status = false;
            }
        }
    }

    public void say(String text) {
        try {
            if (textToSpeech != null && status) {
                // Slashes become spaces, so and/or is spoken as and or, and QUEUE_FLUSH cuts off
                // anything still being spoken.
                textToSpeech.speak(text.replaceAll("/", " "), TextToSpeech.QUEUE_FLUSH,null);
            }
        } catch (Exception ignored) {
        }
    }

    public void onDestroy() {
        try {
            if (textToSpeech != null) {
                textToSpeech.stop();
                textToSpeech.shutdown();
                // The next getInstance builds a new engine, so speech works again after the
                // launcher is recreated (night mode).
                textToSpeech = null;
                helper = null;
            }
        } catch (Exception ignored) {
        }
    }
}
