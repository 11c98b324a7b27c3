/*
 * Gathers helpers that the screens share, and the constructor used decides which helpers work. The
 * no-argument constructor leaves context and tts null, so only TimeFormer runs. The two-argument
 * one adds preferences, sounds and fades. The one-argument one also starts text-to-speech, whose
 * language is set once its engine reports success.
 */
package drarivex.sjogging.classes;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Small helpers shared by the screens: speech, the app's default preferences, reading a server
 * reply, fading views, sounds and time formatting.
 */
public class Toolbox {

    Activity activity;
    Context context;
    TextToSpeech tts;

    // Only TimeFormer works without a context
    public Toolbox() {
    }

    // The workout screen also speaks
    public Toolbox(Activity activity) {
        // The activity serves as both the activity and the context.
        this(activity, activity);
        tts = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.getDefault());
                }
            }
        });
    }

    public Toolbox(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void Speak(String text) {
        // QUEUE_ADD plays the text after any speech already in progress, and the text also serves
        // as the utterance id.
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, text);
    }

    public void TTS_Shutdown() {
        tts.shutdown();
    }

    // null when nothing is stored under the key
    public String getDefaults(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public void setDefaults(String key, String value) {
        // commit writes synchronously, so a getDefaults call right afterwards sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public String readInputStreamToString(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        // The whole reply body is read at once and decoded as UTF-8. An HTTP error status makes
        // getInputStream throw IOException.
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    public void AnimationFadeIn(View view) {
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(1000);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fade);
    }

    public void AnimationFadeOut(View view) {
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(1000);
        view.startAnimation(fade);
        view.setVisibility(View.GONE);
    }

    public void PlaySound(int rawId) {
        MediaPlayer player = MediaPlayer.create(context, rawId);
        // Each player releases itself when its sound ends, so callers never keep a handle to it.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    // seconds as text to HH:MM:SS, for example "3725" gives 01:02:05
    public String TimeFormer(String seconds) {
        long s = Long.parseLong(seconds);
        // Hours do not wrap at 24, so 90000 seconds gives 25:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
    }
}
