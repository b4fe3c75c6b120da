/*
 * Shows one source text and its translation with their language names, and offers speak, copy and
 * share actions for each side. Language codes arrive as intent extras and become display names
 * through two index-aligned string arrays, while a third array decides which sides may be spoken.
 * Speaking first tries the device TextToSpeech engine and, when the language is unsupported or
 * lacks data, falls back to streaming audio from a URL into a MediaPlayer, with a progress overlay
 * shown until playback starts or fails. The engine, the player and the banner ad are released in
 * onDestroy.
 */
package all.languages.image.text.translator.activities;

import all.languages.image.text.translator.R;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ActivityFull extends ActivityParent implements View.OnClickListener {

    /**
     * Display names index-aligned with translateKeys: the name for a code is
     * translateValues.get(translateKeys.indexOf(code)).
     */
    private List<String> translateValues;
    private List<String> translateKeys;
    /**
     * Language codes for which a speak button is enabled.
     */
    private List<String> ttsKeys;
    /**
     * Holds the fallback player; each speakViaGoogle call releases the previous one and replaces
     * it.
     */
    private MediaPlayer mediaPlayer;
    private TextView inputLangLabel;
    private TextView outputLangLabel;
    private TextView inputTitle;
    private TextView outputTitle;
    private AppCompatImageView btnBack;
    private AppCompatImageView btnSpeakInput;
    private AppCompatImageView btnShareInput;
    private AppCompatImageView btnCopyInput;
    private AppCompatImageView btnSpeakOutput;
    private AppCompatImageView btnCopyOutput;
    private AppCompatImageView btnShareOutput;
    private TextToSpeech tts;
    private RelativeLayout progressLayout;
    private Context context;
    private TextView inputText;
    private TextView outputText;
    FrameLayout bannerContainer;
    private AdView adView;
    /**
     * Set from the INPUT_LANG extra; also the language the TextToSpeech engine is switched to once
     * it initializes.
     */
    private String inputLang;
    private String outputLang;

    /**
     * After the default back handling, a player that is still playing is stopped, reset and
     * released; an IllegalStateException from a player in an unsuitable state is ignored.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        } catch (IllegalStateException ex) {
        }
    }

    /**
     * Enables the button at full opacity when the code is listed in ttsKeys, otherwise disables it
     * and dims it to 30% opacity.
     */
    private void updateSpeakButton(String outputLang, AppCompatImageView btnSpeakOutput) {
        if (ttsKeys.contains(outputLang)) {
            btnSpeakOutput.setEnabled(true);
            btnSpeakOutput.setAlpha(1.0f);
        } else {
            btnSpeakOutput.setEnabled(false);
            btnSpeakOutput.setAlpha(0.3f);
        }
    }

    private void destroyAd() {
        if (adView != null) adView.destroy();
    }

    /**
     * Builds the request URL from the txt_api_speak string, the URI-encoded text and the tl and
     * client query parameters, then prepares it asynchronously. Playback begins in startPlayback
     * once preparation finishes and errors go to onSpeechError; a failure while setting up is
     * logged and reported through releasePlayer with the error status.
     */
    private void speakViaGoogle(String text, String lang) {
        String url = context.getResources().getString(R.string.txt_api_speak) + Uri.encode(text) + "&tl=" + lang + "&client=tw-ob";

        // A player still preparing or playing for an earlier tap is released first.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnErrorListener((mp, what, extra) -> onSpeechError(mp, what, extra));
            mediaPlayer.setOnPreparedListener(mp -> startPlayback(mp));
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer(mediaPlayer, "Error");
        }
    }

    /**
     * Hides the overlay, shows the failure toast and releases the player; returning false tells
     * MediaPlayer the error was not handled.
     */
    private boolean onSpeechError(MediaPlayer mp, int what, int extra) {
        releasePlayer(mp, "Error");
        return false;
    }

    /**
     * Runs once preparation ends: the overlay is hidden and the volume checked before start, and
     * the completion listener is attached only now, so a player that never prepares never reaches
     * onPlaybackComplete.
     */
    private void startPlayback(MediaPlayer player) {
        progressLayout.setVisibility(View.GONE);
        checkVolume();
        player.start();
        player.setOnCompletionListener(mp -> onPlaybackComplete(player, mp));
    }

    private void onPlaybackComplete(MediaPlayer player, MediaPlayer mp) {
        releasePlayer(player, "Completed");
    }

    /**
     * Only a SUCCESS status switches the engine to inputLang; ERROR shows a toast, and any other
     * status changes nothing.
     */
    private void onTtsInit(int status) {
        if (status != TextToSpeech.ERROR) {
            if (status == TextToSpeech.SUCCESS) tts.setLanguage(new Locale(inputLang));
        } else {
            showToast(context, R.string.txt_tts_failed);
        }
    }

    private void setupAd() {
        adView.setAdUnitId(getResources().getString(R.string.banner_main));
        bannerContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = computeAdSize(context);
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Shows the overlay, then sets the engine to the requested language. If setLanguage reports it
     * unsupported or missing data, the text goes to the URL fallback, which keeps the overlay
     * until the player prepares or fails; otherwise the overlay is hidden and the engine speaks,
     * flushing anything still queued. With no engine the overlay is just hidden.
     */
    private void speak(String text, String lang) {
        progressLayout.setVisibility(View.VISIBLE);
        try {
            if (tts != null) {
                int result = tts.setLanguage(new Locale(lang));
                if (result == TextToSpeech.LANG_NOT_SUPPORTED || result == TextToSpeech.LANG_MISSING_DATA) {
                    // Text longer than 100 characters is cut before being put in the URL; e.g. a
                    // 150-character text sends only characters 0 to 98, that is 99 characters.
                    speakViaGoogle(text.length() > 100 ? text.substring(0, 99) : text, lang);
                } else {
                    progressLayout.setVisibility(View.GONE);
                    checkVolume();
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                }
            } else {
                progressLayout.setVisibility(View.GONE);
            }
        } catch (ActivityNotFoundException ex) {
            progressLayout.setVisibility(View.GONE);
            showToast(context, R.string.txt_tts_not_supported);
        }
    }

    /**
     * Copies the text under the label "Text"; the toast appears only when the clipboard service is
     * available.
     */
    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Text", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            showToast(context, R.string.txt_copied);
        }
    }

    /**
     * Opens the system chooser for a plain-text send with a fixed subject, so the user picks the
     * receiving app.
     */
    private void shareText(String textToShare) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txt_share_subject));
        share.putExtra(Intent.EXTRA_TEXT, textToShare);
        startActivity(Intent.createChooser(share, getString(R.string.txt_share_chooser)));
    }

    /**
     * Initialization is asynchronous and its status arrives in onTtsInit.
     */
    private void initTts() {
        tts = new TextToSpeech(context, status -> onTtsInit(status));
    }

    private void bindViews() {

        progressLayout = (RelativeLayout) findViewById(R.id.rlProgress);
        btnBack = (AppCompatImageView) findViewById(R.id.btnTranslationBack);
        btnSpeakInput = (AppCompatImageView) findViewById(R.id.btnTransSpeakInp);
        btnShareInput = (AppCompatImageView) findViewById(R.id.btnTransShareInp);
        btnCopyInput = (AppCompatImageView) findViewById(R.id.btnTransCopyInp);
        btnSpeakOutput = (AppCompatImageView) findViewById(R.id.btnTransSpeakOut);
        btnShareOutput = (AppCompatImageView) findViewById(R.id.btnTransShareOut);
        btnCopyOutput = (AppCompatImageView) findViewById(R.id.btnTransCopyOut);

        inputLangLabel = (TextView) findViewById(R.id.tvTranslationLangInput);
        outputLangLabel = (TextView) findViewById(R.id.tvTranslationLangOutput);
        inputTitle = (TextView) findViewById(R.id.tvTranslationTitleInp);
        outputTitle = (TextView) findViewById(R.id.tvTranslationTitleOut);
        inputText = (TextView) findViewById(R.id.tvTranslationInp);
        outputText = (TextView) findViewById(R.id.tvTranslationOut);
        bannerContainer = (FrameLayout) findViewById(R.id.flTranslationBanner);
        adView = new AdView(context);
    }

    private void setClickListeners() {
        btnBack.setOnClickListener(this);
        btnSpeakInput.setOnClickListener(this);
        btnCopyInput.setOnClickListener(this);
        btnShareInput.setOnClickListener(this);
        btnSpeakOutput.setOnClickListener(this);
        btnCopyOutput.setOnClickListener(this);
        btnShareOutput.setOnClickListener(this);
    }

    /**
     * Must run after bindViews, since it fills the bound views and buttons. The input code "auto"
     * shows as "Auto"; any other code is looked up in translateKeys, and a code absent from that
     * array gives index -1, which makes get throw. The output code has no "auto" case.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        translateValues = Arrays.asList(context.getResources().getStringArray(R.array.Translate_Value));
        translateKeys = Arrays.asList(context.getResources().getStringArray(R.array.Translate_Key));
        ttsKeys = Arrays.asList(context.getResources().getStringArray(R.array.TTS_KEY));

        inputLang = intent.getStringExtra("INPUT_LANG");
        outputLang = intent.getStringExtra("OUTPUT_LANG");
        inputLangLabel.setText(inputLang.equals("auto") ? "Auto" : translateValues.get(translateKeys.indexOf(inputLang)));
        outputLangLabel.setText(translateValues.get(translateKeys.indexOf(outputLang)));
        // The headers reuse the label text, so each side shows the same language name twice.
        inputTitle.setText(inputLangLabel.getText().toString());
        outputTitle.setText(outputLangLabel.getText().toString());
        inputText.setText(intent.getStringExtra("INPUT"));
        outputText.setText(intent.getStringExtra("OUTPUT"));

        updateSpeakButton(inputLang, btnSpeakInput);
        updateSpeakButton(outputLang, btnSpeakOutput);
    }

    /**
     * Common end point for every fallback outcome: hides the overlay, shows the failure toast only
     * for the "Error" status, and releases the given player when it is not null.
     */
    private void releasePlayer(MediaPlayer mp, String status) {
        progressLayout.setVisibility(View.GONE);
        if (status.equals("Error"))
            showToast(context, R.string.text_global_tts_failed);
        if (mp != null)
            mp.release();
    }

    /**
     * A music-stream volume of exactly 0 only produces a warning toast; speech still goes ahead.
     */
    private void checkVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null && (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0)) {
            showToast(context, R.string.txt_volume);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button maps to one action on its own side: input-side actions use inputText and
        // inputLang, output-side ones outputText and outputLang.
        switch (v.getId()) {
            case R.id.btnTranslationBack:
                finish();
                break;
            case R.id.btnTransSpeakInp:
                speak(inputText.getText().toString(), inputLang);
                break;
            case R.id.btnTransShareInp:
                shareText(inputText.getText().toString());
                break;
            case R.id.btnTransCopyInp:
                copyToClipboard(inputText.getText().toString());
                break;
            case R.id.btnTransSpeakOut:
                speak(outputText.getText().toString(), outputLang);
                break;
            case R.id.btnTransShareOut:
                shareText(outputText.getText().toString());
                break;
            case R.id.btnTransCopyOut:
                copyToClipboard(outputText.getText().toString());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full);
        this.context = this;

        if (getIntent() == null) finish();
        // Order matters: views are bound before listeners are set and before loadIntentData fills
        // them, initTts follows loadIntentData because onTtsInit reads inputLang, and setupAd
        // needs the adView made in bindViews.
        bindViews();
        setClickListeners();
        loadIntentData();
        initTts();
        setupAd();
    }

    @Override
    public void onDestroy() {
        // The engine is stopped and shut down, and the speech player released, before
        // super.onDestroy so neither outlives the activity.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (mediaPlayer != null) mediaPlayer.release();
        destroyAd();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The ad is paused before the parent's onPause, and resumed only after the parent's
        // onResume.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }
}
