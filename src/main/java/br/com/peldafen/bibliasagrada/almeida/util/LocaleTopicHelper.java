/*
 * Subscribes the device to a Firebase Cloud Messaging topic named after the device language. The
 * default locale's language maps to "pt", "es" or "en", and any other language, an empty value or
 * an error falls back to "en".
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;

public abstract class LocaleTopicHelper {

    @NonNull
    public static String getSupportedLanguage() {
        try {
            Locale current = Locale.getDefault();
            if (current == null) return "en";

            String lang = current.getLanguage();
            if (lang == null || lang.isEmpty()) return "en";

            // For example, a pt_BR locale gives the topic "pt", and fr_FR gives "en".
            switch (lang) {
                case "pt": return "pt";
                case "es": return "es";
                case "en": return "en";
                default:   return "en";
            }
        } catch (Exception e) {
            String message = e.getMessage();
            return "en";
        }
    }

    public static void subscribeToLocaleTopic(@NonNull Context context) {
        if (context == null) return;

        try {
            String locale = getSupportedLanguage();

            // Topics build up over time: if the device language changes later, the new topic is
            // added and the old one stays subscribed.
            FirebaseMessaging.getInstance()
                .subscribeToTopic(locale)
                .addOnSuccessListener(unused -> {

                })
                .addOnFailureListener(e -> {
                    String message = e.getMessage();

                });

        } catch (Exception e) {
            String message = e.getMessage();

        }
    }
}
