/*
 * Records speech in either of two chosen languages, translates the recognized text into the other
 * language, and shows each pair in a history list. Each pair is also stored in a database and
 * spoken aloud. A microphone tap goes through startVoiceRecognition to the recognizer activity.
 * Its result (request 12) goes to translateSpeech and translateText, whose callback appends a
 * VoiceItem, stores it after a trim, and calls speakText. Speech uses the on-device TextToSpeech
 * engine, created only after the data check returns (request 14), and streams audio through a
 * MediaPlayer when the language lacks voice data. Swapping languages or picking them (request 11)
 * saves the positions, reloads history for the new pair, and advances counters that load and show
 * interstitial ads.
 */
package app.translate.text;

import app.ui.rows.VoiceAdapter;
import app.util.AppPreferences;
import app.util.NetworkUtils;
import app.util.TranslationFetcher;

import all.languages.image.text.translator.R;
import all.languages.image.text.translator.activities.ActivitySelection;
import all.languages.image.text.translator.room.AppDatabaseHolder;
import all.languages.image.text.translator.room.VoiceItem;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Serves as the click listener for the five controls and as the TextToSpeech init listener, since
 * the engine is built with this instance and reports readiness to onInit.
 */
public class VoiceFragment extends KeyboardFragment implements View.OnClickListener,
        TextToSpeech.OnInitListener {

    // ── Views ──────────────────────────────────────────────────────────────────
    private View              rootView;
    private TextView          tvInputLang, tvOutputLang;
    private RelativeLayout    progressLayout;
    private AppCompatImageView imgInput, imgOutput, btnSwap;
    private RecyclerView      recyclerView;

    // ── Data ───────────────────────────────────────────────────────────────────
    private Context           context;
    private TextToSpeech      tts;
    private MediaPlayer       mediaPlayer;
    /**
     * Parallel lists from STT_KEY and STT_Value, where one position picks the same entry in both:
     * the key drives recognition, locale and flags, and the value is the label shown.
     */
    private List<String>      langKeys, langValues;
    /**
     * Holds the rows for the current inputLang and outputLang pair; it is replaced by each
     * database load and grows by one item per finished translation.
     */
    private List<VoiceItem>   history;
    private VoiceAdapter      adapter;

    // ── API keys ───────────────────────────────────────────────────────────────
    private String apiKey1, apiKey2, apiKey3;

    // ── Language state ─────────────────────────────────────────────────────────
    private String  inputLang, outputLang;
    /**
     * Indexes into langKeys and langValues; they default to 12 and 13 and must stay valid for both
     * lists, or get throws.
     */
    private int     inputPosition, outputPosition;
    /**
     * Set by whichever microphone was tapped and read later when the recognizer result arrives;
     * true means speech is in inputLang and is translated into outputLang.
     */
    private boolean inputIsSource = true;

    // ── Ads ────────────────────────────────────────────────────────────────────
    private int                   swapCount;
    /**
     * swapCount counts swaps and finished remote playbacks; adCounter goes up by one on each
     * failed ad load and down by swapCount on each successful load; adLocked is true after a load
     * succeeds and false after one fails.
     */
    private int                   adCounter = 0;
    private boolean               adLocked  = false;
    private InterstitialAd interstitialAd;

    // ── Counter helpers ────────────────────────────────────────────────────────
    private void updateAdCounter(int increment, boolean locked) {
        // Moves adCounter by a signed step and overwrites the lock flag in one call, so both load
        // callbacks update the two fields together.
        adCounter += increment;
        adLocked   = locked;
    }

    // ── Adapter callback ───────────────────────────────────────────────────────
    VoiceAdapter.VoiceCallback itemListener = new VoiceAdapter.VoiceCallback() {
        // The overlay is shown first and hidden later by speakText or finishPlayback; position is
        // read from history, the same list the adapter displays.
        @Override public void onSpeak(int position) {
            progressLayout.setVisibility(View.VISIBLE);
            speakText(history.get(position).getTextOutput(),
                      history.get(position).getLangOutput());
        }
        @Override public void onShare(int position) {
            shareText(history.get(position).getTextOutput());
        }
        @Override public void onCopy(int position) {
            copyToClipboard(history.get(position).getTextOutput());
        }
    };

    // ══════════════════════════════════════════════════════════════════════════
    // LIFECYCLE
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once and used by every later method; it is null until the fragment is attached.
        context = getContext();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_voice, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle b) {
        super.onViewCreated(view, b);
        // bindViews must run before initData, which sets the label text, and initData fills
        // langKeys before onInit can read them.
        bindViews();
        initData();
        // Only starts the voice-data check; tts stays null until request 14 returns a pass, and
        // before that speakText just hides the overlay.
        checkTtsData();
        setListeners();
        loadInterstitialAd();
        attachKeyboardDismiss(view.findViewById(R.id.parentVoice), context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mediaPlayer may still reference a player that finishPlayback already released, and
        // calling it then can throw IllegalStateException; that exception is caught so stopSpeech
        // still runs.
        try {
            // A player still playing is stopped, and one still preparing is released too.
            // Finished or failed playback is released in finishPlayback.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            } else if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (IllegalStateException e) { e.printStackTrace(); }
        stopSpeech();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // INIT
    // ══════════════════════════════════════════════════════════════════════════

    private void bindViews() {
        // The drop-down arrow goes at the end of the input label and at the start of the output
        // label, which mirrors the two sides.
        tvInputLang = rootView.findViewById(R.id.tvVoiceLangInp);
        tvInputLang.setCompoundDrawablesWithIntrinsicBounds(null, null,
                AppCompatResources.getDrawable(context, R.drawable.ic_drop_down_voice), null);

        tvOutputLang = rootView.findViewById(R.id.tvVoiceLangOut);
        tvOutputLang.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(context, R.drawable.ic_drop_down_voice), null, null, null);

        progressLayout = rootView.findViewById(R.id.rlProgress);
        imgInput       = rootView.findViewById(R.id.imgVoiceInp);
        imgOutput      = rootView.findViewById(R.id.imgVoiceOut);
        btnSwap        = rootView.findViewById(R.id.btnVoiceSwap);
        recyclerView   = rootView.findViewById(R.id.rvVoice);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
    }

    private void setListeners() {
        tvInputLang .setOnClickListener(this);
        tvOutputLang.setOnClickListener(this);
        imgInput    .setOnClickListener(this);
        imgOutput   .setOnClickListener(this);
        btnSwap     .setOnClickListener(this);
    }

    private void initData() {
        // The first key is built by joining three string resources; all three keys are passed
        // unchanged to TranslationFetcher.
        apiKey1 = context.getResources().getString(R.string.txt_api1)
                + context.getResources().getString(R.string.txt_api2)
                + context.getResources().getString(R.string.txt_api3);
        apiKey2 = context.getResources().getString(R.string.txt_api4);
        apiKey3 = context.getResources().getString(R.string.txt_api5);

        langKeys   = Arrays.asList(context.getResources().getStringArray(R.array.STT_KEY));
        langValues = Arrays.asList(context.getResources().getStringArray(R.array.STT_Value));

        // Restores the last saved pair; the fallbacks 12 and 13 apply only when nothing was stored
        // under these preference names.
        inputPosition  = AppPreferences.getInstance().getInt(context, "POSITION2_INPUT",  12);
        outputPosition = AppPreferences.getInstance().getInt(context, "POSITION2_OUTPUT", 13);

        tvInputLang .setText(langValues.get(inputPosition));
        tvOutputLang.setText(langValues.get(outputPosition));

        inputLang  = langKeys.get(inputPosition);
        outputLang = langKeys.get(outputPosition);

        // Starts as an empty list so that clearHistory and scrollToLatest work before the
        // asynchronous load completes.
        history = new ArrayList<>();
        loadHistory();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // CLICK
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvVoiceLangInp:
                openLanguageSelection(getString(R.string.txt_selection_input), inputPosition);
                break;
            case R.id.tvVoiceLangOut:
                openLanguageSelection(getString(R.string.txt_selection_output), outputPosition);
                break;
            case R.id.imgVoiceInp:
                // Which side spoke is recorded before the recognizer starts, because the result
                // returns later through onActivityResult.
                inputIsSource = true;
                startVoiceRecognition(inputLang);
                break;
            case R.id.imgVoiceOut:
                inputIsSource = false;
                startVoiceRecognition(outputLang);
                break;
            case R.id.btnVoiceSwap:
                swapLanguages();
                break;
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // TTS
    // ══════════════════════════════════════════════════════════════════════════

    private void checkTtsData() {
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // The check runs only when some activity can answer it; otherwise no request-14 result
        // ever arrives and tts stays null.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() != 0) {
            startActivityForResult(intent, 14);
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.ERROR) {
            showToast(context, R.string.txt_tts_failed);
        } else if (status == TextToSpeech.SUCCESS) {
            // Sets a starting locale from the full output key; speakText sets the locale again on
            // every call anyway.
            tts.setLanguage(new Locale(langKeys.get(outputPosition)));
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // SPEAK
    // ══════════════════════════════════════════════════════════════════════════

    private void speakText(String text, String lang) {
        try {
            if (tts != null) {
                // The locale uses only the part of lang before its first '-', so lang must contain
                // a '-' or substring throws; a key of the form xx-YY gives xx.
                int result = tts.setLanguage(new Locale(lang.substring(0, lang.indexOf("-"))));
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    // fall back to the online speech service
                    if (text.length() > 100) text = text.substring(0, 99);
                    // Text longer than 100 characters is cut to its first 99 (150 characters
                    // become 99) before it goes into the request URL with the full language key.
                    playRemoteSpeech(text, lang);
                } else {
                    // The local engine gives no callback here, so the overlay is hidden before
                    // speaking starts.
                    progressLayout.setVisibility(View.GONE);
                    warnIfMuted();
                    // QUEUE_FLUSH drops anything the engine is still saying, so a new tap replaces
                    // the current speech.
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                }
            } else {
                progressLayout.setVisibility(View.GONE);
            }
        } catch (ActivityNotFoundException e) {
            progressLayout.setVisibility(View.GONE);
            showToast(context, R.string.txt_tts_not_supported);
        }
    }

    private void playRemoteSpeech(String text, String lang) {
        // The URL is a base string resource followed by the encoded text and the full language key
        // as query values; Uri.encode escapes spaces and reserved characters.
        String url = context.getResources().getString(R.string.txt_api_speak)
                + Uri.encode(text) + "&tl=" + lang + "&client=tw-ob";
        // A player still preparing or playing for an earlier tap is released first.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            // Preparation runs asynchronously, so playback starts only in the prepared listener
            // below, and the overlay stays visible until then.
            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(false);
            // On a playback error, finishPlayback hides the overlay, shows the failure toast and
            // releases the player.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                finishPlayback(mp, "Error");
                return false;
            });
            mediaPlayer.setOnPreparedListener(mp -> {
                progressLayout.setVisibility(View.GONE);
                warnIfMuted();
                mp.start();
                // The completion listener is attached only after playback starts; a finished clip
                // counts toward the ad logic and then releases the player silently.
                mp.setOnCompletionListener(mp2 -> {
                    countAndMaybeAd();
                    finishPlayback(mp, "Completed");
                });
            });
        } catch (Exception e) {
            // A failure in setDataSource or any later setup step lands here and is handled the
            // same way as a playback error.
            e.printStackTrace();
            finishPlayback(mediaPlayer, "Error");
        }
    }

    private void warnIfMuted() {
        AudioManager am =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A music volume of zero only triggers a warning toast, and playback still goes ahead.
        if (am != null && am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            showToast(context, R.string.txt_volume);
        }
    }

    private void finishPlayback(MediaPlayer mp, String reason) {
        progressLayout.setVisibility(View.GONE);
        // Only the reason "Error" shows the failure toast; "Completed" hides the overlay and
        // releases the player without a message.
        if (reason.equals("Error")) showToast(context, R.string.text_global_tts_failed);
        if (mp != null) mp.release();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // DATABASE
    // ══════════════════════════════════════════════════════════════════════════

    private void loadHistory() {
        // The query runs in doInBackground, off the main thread, and the results are applied to
        // the views in onPostExecute on the main thread.
        class LoadHistoryTask extends AsyncTask<Void, Void, List<VoiceItem>> {
            @Override
            protected List<VoiceItem> doInBackground(Void... voids) {
                // Reads inputLang and outputLang when the task runs, so it loads the pair that is
                // current at that moment.
                return AppDatabaseHolder.getInstance(context).getDatabase()
                        .getVoiceDao().findByLanguages(inputLang, outputLang);
            }
            @Override
            protected void onPostExecute(List<VoiceItem> items) {
                super.onPostExecute(items);
                // The returned list becomes history itself, so later translations append to the
                // list the adapter holds.
                history = items;
                // The adapter is created once and reused through setItems for later loads. It is
                // handed to the list each time, since a recreated view has a new list.
                if (adapter == null) {
                    adapter = new VoiceAdapter(context, itemListener, history, langKeys.get(inputPosition));
                    scrollToLatest();
                } else {
                    adapter.setItems(history);
                }
                recyclerView.setAdapter(adapter);
                scrollToLatest();
                adapter.setCurrentLanguage(langKeys.get(inputPosition));
                // Flags come from the last two characters of each key, lowercased in
                // getFlagDrawable; a key ending in YY looks up the drawable yy.
                adapter.setDrawables(
                        getFlagDrawable(context, inputLang.substring(inputLang.length() - 2)),
                        getFlagDrawable(context, outputLang.substring(outputLang.length() - 2)));
            }
        }
        new LoadHistoryTask().execute();
    }

    private void insertHistory(VoiceItem item) {
        class InsertHistoryTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... voids) {
                AppDatabaseHolder.getInstance(context).getDatabase().getVoiceDao().insert(item);
                return null;
            }
            @Override
            protected void onPostExecute(Void v) { super.onPostExecute(v); }
        }
        new InsertHistoryTask().execute();
    }

    private boolean clearHistory() {
        // Reports whether anything was removed, though its callers ignore the result; the adapter
        // is notified only if one is attached.
        if (!history.isEmpty()) {
            history.clear();
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            return true;
        }
        return false;
    }

    // trims the stored history to the newest rows first, then stores the new item
    private void persistHistoryItem(VoiceItem item) {
        class TrimHistoryTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... voids) {
                // Trimming runs first, and the insert is started only from onPostExecute, so the
                // two database writes never overlap.
                AppDatabaseHolder.getInstance(context).getDatabase().getVoiceDao().trim();
                return null;
            }
            @Override
            protected void onPostExecute(Void v) { super.onPostExecute(v); insertHistory(item); }
        }
        new TrimHistoryTask().execute();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // ACTIONS
    // ══════════════════════════════════════════════════════════════════════════

    private void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("Text", text);
        if (cm != null) {
            cm.setPrimaryClip(data);
            showToast(context, R.string.txt_copied);
        }
    }

    private void openLanguageSelection(String title, int position) {
        // Request 11 expects a result carrying WHERE and CURRENT_POSITION, which onActivityResult
        // reads; IS_TEXT is false for this voice screen.
        startActivityForResult(
                new Intent(context, ActivitySelection.class)
                        .putExtra("TITLE", title)
                        .putExtra("INDEX", position)
                        .putExtra("IS_TEXT", false),
                11);
    }

    private void shareText(String text) {
        // Shares plain text through the system chooser, with a subject line taken from resources.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txt_share_subject));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.txt_share_chooser)));
    }

    private void swapLanguages() {
        // The swap is counted toward the ad logic before the positions change.
        countAndMaybeAd();
        // swap the two positions without a temporary variable
        inputPosition  += outputPosition;
        // Worked example: input 12 and output 13 give input 25, then output 25 − 13 = 12, then
        // input 25 − 12 = 13.
        outputPosition  = inputPosition - outputPosition;
        inputPosition   = inputPosition - outputPosition;

        tvInputLang .setText(langValues.get(inputPosition));
        tvOutputLang.setText(langValues.get(outputPosition));
        inputLang  = langKeys.get(inputPosition);
        outputLang = langKeys.get(outputPosition);

        if (adapter != null) adapter.setCurrentLanguage(langKeys.get(inputPosition));
        // The swapped positions are saved under the same keys initData reads, so the swap survives
        // a restart.
        AppPreferences.getInstance().putInt(context, "POSITION2_INPUT",  inputPosition);
        AppPreferences.getInstance().putInt(context, "POSITION2_OUTPUT", outputPosition);

        // The list is cleared and reloaded for the new pair, which also sets its flags.
        clearHistory();
        loadHistory();
    }

    private void scrollToLatest() {
        // Scrolls only when there are more than two rows; with 5 rows it scrolls to index 4.
        if (history.size() > 2) recyclerView.smoothScrollToPosition(history.size() - 1);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // TRANSLATION
    // ══════════════════════════════════════════════════════════════════════════

    private void startVoiceRecognition(String lang) {
        // Network is checked before launching the recognizer because the translation step needs
        // it.
        if (!NetworkUtils.isOnline(context)) {
            showToast(context, R.string.txt_data_not_connected);
            return;
        }
        Intent s2t = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // When no activity handles speech recognition, a toast is shown instead of throwing.
        if (context.getPackageManager().queryIntentActivities(s2t, 0).size() == 0) {
            showToast(context, R.string.txt_translate_lib_not_found);
            return;
        }
        s2t.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        s2t.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.txt_translate_search_your_word));
        // Up to five candidates are requested, but onActivityResult uses only the first.
        s2t.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        s2t.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
        try {
            startActivityForResult(s2t, 12);
        } catch (ActivityNotFoundException a) {
            progressLayout.setVisibility(View.GONE);
            showToast(context, R.string.speech_not_supported);
        }
    }

    private void translateSpeech(String text) {
        // With inputIsSource false, the spoken text is treated as outputLang and translated into
        // inputLang.
        String src = inputIsSource ? inputLang  : outputLang;
        String dst = inputIsSource ? outputLang : inputLang;
        translateText(text, src, dst);
    }

    private void translateText(String text, String src, String dst) {
        // Only the part before the last '-' goes to the fetcher, while the VoiceItem keeps the
        // full keys used for speech and flags.
        String s = src.substring(0, src.lastIndexOf('-'));
        String d = dst.substring(0, dst.lastIndexOf('-'));
        new TranslationFetcher(s, d, text, apiKey1, apiKey2, apiKey3, context)
                .setCallback(new TranslationFetcher.TranslationCallback() {
                    @Override public void onResult(String translation) {
                        // On success, the item is added to the list shown on screen, stored in the
                        // background, and spoken; the overlay stays visible until speakText hides
                        // it.
                        VoiceItem item = new VoiceItem(text, translation, src, dst);
                        history.add(item);
                        adapter.setItems(history);
                        scrollToLatest();
                        persistHistoryItem(item);
                        speakText(translation, dst);
                    }
                    @Override public void onError(String err) {
                        // A failed translation hides the overlay and shows a fixed retry message.
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(context, "Please try again later", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // ══════════════════════════════════════════════════════════════════════════
    // ADS
    // ══════════════════════════════════════════════════════════════════════════

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from a string resource, and the callbacks below adjust the counter
        // and lock that decide whether to reload.
        InterstitialAd.load(context, context.getResources().getString(R.string.interstitial_voice), adRequest,
                new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // A failure adds one to adCounter and retries while it is below 3; from 0, three
                // failures in a row raise it to 3 and the retries stop.
                interstitialAd = null;
                updateAdCounter(1, false);
                showAdIfNeeded(3);
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
                // A success subtracts the current swapCount and sets the lock, which stops
                // showAdIfDue from starting more loads.
                updateAdCounter(-swapCount, true);
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Once the ad is dismissed, the next one is loaded.
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The reference is cleared as soon as the ad is shown, so showInterstitial
                        // cannot show the same ad twice.
                        interstitialAd = null;
                    }
                });
            }
        });
    }

    private void showAdIfNeeded(int threshold) {
        if (adCounter < threshold) loadInterstitialAd();
    }

    private void showAdIfDue(int threshold) {
        // Unlike showAdIfNeeded, this one also respects the lock set by a successful load.
        if (!adLocked && adCounter < threshold) loadInterstitialAd();
    }

    private void showInterstitial() {
        // Does nothing when no loaded ad is held.
        if (interstitialAd != null) interstitialAd.show(getActivity());
    }

    private void countAndMaybeAd() {
        swapCount++;
        showAdIfDue(5);
        // An ad is shown on the 4th count and on every multiple of 13, that is at 4, 13, 26 and so
        // on.
        if (swapCount == 4 || swapCount % 13 == 0) showInterstitial();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // HELPERS
    // ══════════════════════════════════════════════════════════════════════════

    private void stopSpeech() {
        // The engine is stopped and then shut down.
        if (tts != null) { tts.stop(); tts.shutdown(); }
    }

    private Drawable getFlagDrawable(Context ctx, String code) {
        // getIdentifier returns 0 when no drawable matches the code, and getDrawable(0) throws
        // NotFoundException, which selects the earth fallback.
        try {
            return ctx.getResources().getDrawable(
                    ctx.getResources().getIdentifier(code.toLowerCase(), "drawable", ctx.getPackageName()));
        } catch (Resources.NotFoundException e) {
            return AppCompatResources.getDrawable(context, R.drawable.earth);
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // ACTIVITY RESULT
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The codes 11, 12 and 14 match the ones passed by openLanguageSelection,
        // startVoiceRecognition and checkTtsData.
        switch (requestCode) {
            case 12: // speech recognition
                if (resultCode != Activity.RESULT_OK) break;
                if (data != null) {
                    ArrayList<String> results = data.getStringArrayListExtra(
                            RecognizerIntent.EXTRA_RESULTS);
                    if (results != null) {
                        progressLayout.setVisibility(View.VISIBLE);
                        // The first candidate is translated, and the overlay stays up until the
                        // translate or speak path hides it.
                        translateSpeech(results.get(0));
                    } else {
                        progressLayout.setVisibility(View.GONE);
                    }
                } else {
                    progressLayout.setVisibility(View.GONE);
                    showToast(context, R.string.txt_translate_language_not_recognized);
                }
                break;

            case 14: // text-to-speech data check
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    // This is the only place tts is created, with this fragment receiving onInit.
                    tts = new TextToSpeech(context, this);
                } else {
                    // When the voice-data check fails, the user is sent to install voice data, and
                    // tts stays null.
                    Intent i = new Intent();
                    i.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(i);
                }
                break;

            case 11: // language selection
                if (resultCode != Activity.RESULT_OK || data == null) break;
                // An interstitial is shown for every accepted selection result, before checking
                // whether anything changed.
                showInterstitial();
                if (data.getStringExtra("WHERE") == null) break;
                if (Objects.equals(data.getStringExtra("WHERE"), "INPUT")) {
                    // Picking the same position again returns at once, so nothing is saved or
                    // reloaded.
                    if (inputPosition == data.getIntExtra("CURRENT_POSITION", 12)) return;
                    inputPosition = data.getIntExtra("CURRENT_POSITION", 12);
                    AppPreferences.getInstance().putInt(context, "POSITION2_INPUT", inputPosition);
                } else {
                    if (outputPosition == data.getIntExtra("CURRENT_POSITION", 13)) return;
                    outputPosition = data.getIntExtra("CURRENT_POSITION", 13);
                    AppPreferences.getInstance().putInt(context, "POSITION2_OUTPUT", outputPosition);
                }
                // The list is cleared in place and then replaced by loadHistory for the new pair.
                if (!history.isEmpty()) history.clear();
                inputLang  = langKeys.get(inputPosition);
                outputLang = langKeys.get(outputPosition);
                tvInputLang .setText(langValues.get(inputPosition));
                tvOutputLang.setText(langValues.get(outputPosition));
                loadHistory();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
