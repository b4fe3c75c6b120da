/*
 * Runs a text translation screen. The user types or dictates text, picks source and target
 * languages through a selection activity, and gets a translation from TranslationFetcher. Either
 * side can then be spoken, copied, shared, enlarged or saved as a favorite. Language choices are
 * indexes into the parallel translateKeys and translateValues arrays and are kept in
 * AppPreferences, with -1 meaning automatic detection. Interstitial ads are mixed into user
 * actions: onUserAction counts clicks, and zoom or share requests wait in pendingAction until they
 * run directly or after an ad is dismissed. Favorites and history are written through the database
 * DAOs on background AsyncTasks.
 */
package app.translate.text;

import all.languages.image.text.translator.R;
import all.languages.image.text.translator.activities.ActivitySelection;
import all.languages.image.text.translator.room.AppDatabaseHolder;
import all.languages.image.text.translator.room.FavoriteItem;
import all.languages.image.text.translator.room.RecentItem;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import app.util.AppPreferences;
import app.util.NetworkUtils;
import app.util.TranslationFetcher;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.VideoOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Handles clicks for every button itself through onClick, which dispatches on the view id.
 */
public class TranslateTextFragment extends KeyboardFragment implements View.OnClickListener {

    private Context context;

    private View rootView;

    /**
     * Counts user actions. onUserAction shows an interstitial on the 4th action and on every
     * multiple of 13, and the voice button also advances it.
     */
    private int actionCount;
    /**
     * Load bookkeeping. A failed load adds 1, and a successful load subtracts the current
     * actionCount, so the value can go below zero.
     */
    private int adCounter;

    /**
     * True once an interstitial has loaded. While it is true, showAdIfNotLoading starts no new
     * load.
     */
    private boolean adPending = false;
    /**
     * Deferred action code: "0" zooms the input, "1" shares the input, "2" zooms the output, "3"
     * shares the output, and "-1" means nothing is queued.
     */
    private String pendingAction = "-1";

    private void dispatchPendingAction() {
        // Each case resets the code to "-1" before acting, so a later dispatch from another path
        // cannot repeat the same zoom or share. Blank text is skipped silently.
        switch (pendingAction) {
            case "0":
                pendingAction = "-1";
                if (!etInput.getText().toString().trim().isEmpty())
                    showOutputDialog(etInput.getText().toString().trim());
                break;
            case "1":
                pendingAction = "-1";
                if (!etInput.getText().toString().trim().isEmpty())
                    shareText(etInput.getText().toString().trim());
                break;
            case "2":
                pendingAction = "-1";
                if (!tvOutput.getText().toString().trim().isEmpty())
                    showOutputDialog(tvOutput.getText().toString().trim());
                break;
            case "3":
                pendingAction = "-1";
                if (!tvOutput.getText().toString().trim().isEmpty())
                    shareText(tvOutput.getText().toString().trim());
                break;
        }
    }

    /**
     * Called only from the interstitial load callbacks. The increment is +1 on failure and
     * -actionCount on success.
     */
    private void updateAdState(int increment, boolean pending) {
        adCounter = adCounter + increment;
        adPending = pending;
    }

    private TextToSpeech tts;
    /**
     * Indexes into translateKeys and translateValues. inputPosition may be -1 for automatic
     * detection, but outputPosition must always be a real index.
     */
    private int inputPosition;
    private int outputPosition;
    private String apiKey;
    private String apiUrl;
    private String apiToken;

    /**
     * Parallel arrays loaded from resources: a display name and a language code share the same
     * index.
     */
    private List<String> translateValues;
    private List<String> translateKeys;
    /**
     * sttKeys entries are matched by the part before their first '-', and ttsKeys entries are
     * matched against translateKeys codes.
     */
    private List<String> sttKeys;
    private List<String> ttsKeys;
    private String selectedSttLanguage;
    /**
     * Together, lastInput and lastQuery let translate skip a request when neither the text nor the
     * language pair has changed. Clearing the input resets lastInput to "".
     */
    private String lastInput = "";//input of the last translation
    private String lastQuery = "";//language pair of the last translation
    /**
     * The input and pair last saved as a favorite. Pressing the favorite again on the same pair
     * only re-activates the icon.
     */
    private String savedInput = "";
    private String savedQuery = "";

    private InterstitialAd interstitialAd;

    private TextView tvInputLang, tvOutputLang, tvInputTitle, tvOutputTitle, tvOutput;
    private AppCompatImageView btnSwap, btnInputRatio, btnInputClear, btnInputSpeak, btnVoice,
            btnTranslate, btnInputCopy, btnInputShare, btnOutputSpeak, ivOutputRatio,
            ivFavorite, ivOutputCopy, ivOutputShare;
    private EditText etInput;
    private CardView cvOutput;
    private RelativeLayout rlProgress;

    /**
     * trim() runs on a background thread before insert is started in onPostExecute. Chaining
     * the two tasks guarantees the order. The icon is activated only after the insert finishes.
     */
    private void insertFavorite(final FavoriteItem o) {
        class InsertFavoriteTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                AppDatabaseHolder.getInstance(context).getDatabase().getFavoriteDao().trim();
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                markFavorite(o);
            }
        }
        new InsertFavoriteTask().execute();
    }

    /**
     * Second step of the favorite chain. The insert runs off the main thread, and the icon is set
     * activated back on the main thread.
     */
    private void markFavorite(final FavoriteItem o) {
        class MarkFavoriteTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                AppDatabaseHolder.getInstance(context).getDatabase().getFavoriteDao().insert(o);
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                ivFavorite.setActivated(true);
            }
        }
        new MarkFavoriteTask().execute();
    }

    /**
     * Receives the language picked in ActivitySelection. A missing CURRENT_POSITION extra falls
     * back to 20 for input and 24 for output, matching the preference defaults.
     */
    ActivityResultLauncher<Intent> selectionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            // Runs before the language check, so picking a language also counts as
                            // a chance to show a loaded interstitial.
                            showAdOrDispatchPending();
                            // showAdOrDispatchPending has already run by this point, so a pending zoom
                            // or share still happens even when no language changed.
                            if (intent.getStringExtra("WHERE") != null) {
                                if (Objects.equals(intent.getStringExtra("WHERE"), "INPUT")) {
                                    // Picking the language already selected returns early, so the
                                    // current translation stays on screen.
                                    if (inputPosition == intent.getIntExtra("CURRENT_POSITION", 20)) {
                                        return;
                                    }
                                    inputPosition = intent.getIntExtra("CURRENT_POSITION", 20);
                                    AppPreferences.getInstance().putInt(context, "POSITION_INPUT", inputPosition);
                                } else {
                                    if (outputPosition == intent.getIntExtra("CURRENT_POSITION", 24)) {
                                        return;
                                    }
                                    outputPosition = intent.getIntExtra("CURRENT_POSITION", 24);
                                    AppPreferences.getInstance().putInt(context, "POSITION_OUTPUT", outputPosition);
                                }
                                // A language change hides and clears the output. restoreLanguages
                                // then reads the positions back from preferences and refreshes
                                // both labels, the voice button and the speak button.
                                setOutputVisibility(View.GONE, false, 0.6F);
                                restoreLanguages();
                            }
                        }
                    }
                }
            });

    /**
     * Same chaining as insertFavorite: getRecentDao().trim() completes before the insert task is
     * started.
     */
    private void insertHistory(RecentItem o) {
        class InsertHistoryTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                AppDatabaseHolder.getInstance(context).getDatabase().getRecentDao().trim();
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                saveHistory(o);
            }
        }
        new InsertHistoryTask().execute();
    }

    private void saveHistory(RecentItem o) {
        class SaveHistoryTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                // Runs after the DAO trim has finished, because saveHistory is only started from
                // the trim task's onPostExecute.
                AppDatabaseHolder.getInstance(context).getDatabase().getRecentDao().insert(o);
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
            }
        }
        new SaveHistoryTask().execute();
    }

    /**
     * The voice button is enabled opposite to the others and takes alpha, while the copy, share,
     * speak, ratio and clear buttons take vAlpha. With text present the call is (0.6, true, 1.0),
     * so voice is dimmed and the rest are fully shown.
     */
    private void setInputButtonsEnabled(float alpha,
                                        boolean isEnabled,
                                        float vAlpha) {
        btnVoice.setEnabled(!isEnabled);
        btnVoice.setAlpha(alpha);
        btnInputRatio.setEnabled(isEnabled);
        btnInputRatio.setAlpha(vAlpha);
        btnInputClear.setEnabled(isEnabled);
        btnInputClear.setAlpha(vAlpha);
        btnInputSpeak.setEnabled(isEnabled);
        btnInputSpeak.setAlpha(vAlpha);
        btnInputCopy.setEnabled(isEnabled);
        btnInputCopy.setAlpha(vAlpha);
        btnInputShare.setEnabled(isEnabled);
        btnInputShare.setAlpha(vAlpha);
    }

    private static StateListDrawable createFavoriteIcon(Drawable enable, Drawable disable) {
        // StateListDrawable uses the first matching state set. The empty set matches any state, so
        // it must be added last, or the filled icon would never appear.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, enable);
        stateListDrawable.addState(new int[]{android.R.attr.state_activated}, enable);
        stateListDrawable.addState(new int[]{}, disable);
        return stateListDrawable;
    }

    private void setOutputVisibility(int visibility, boolean enabled, float alpha) {
        // Hiding with enabled false also empties tvOutput. swapLanguages and the dispatched zoom
        // and share depend on an empty output meaning there is no translation.
        if (!enabled) {
            tvOutput.setText("");
        }

        cvOutput.setVisibility(visibility);
        btnOutputSpeak.setEnabled(enabled);
        btnOutputSpeak.setAlpha(alpha);
    }

    private void restoreLanguages() {
        // The defaults 20 and 24 are indexes into translateValues, used until the user saves a
        // choice.
        inputPosition = AppPreferences.getInstance().getInt(context, "POSITION_INPUT", 20);
        outputPosition = AppPreferences.getInstance().getInt(context, "POSITION_OUTPUT", 24);

        // -1 cannot index the arrays, so it is mapped to the label "Auto" and the code "auto".
        tvInputLang.setText(inputPosition == -1 ? "Auto" : translateValues.get(inputPosition));
        tvOutputLang.setText(translateValues.get(outputPosition));

        tvInputTitle.setText(tvInputLang.getText().toString());
        tvOutputTitle.setText(tvOutputLang.getText().toString());

        selectSttLanguage(inputPosition == -1 ? "auto" : translateKeys.get(inputPosition));
        updateSpeakButton(outputPosition, btnOutputSpeak);

    }

    private String sharedText = null;

    @Override
    public void onResume() {
        super.onResume();
        // A "SHARED" text is consumed once: it is removed from preferences here, so a later resume
        // does not load it again.
        if (AppPreferences.getInstance().getString(context, "SHARED", null) != null) {
            sharedText = AppPreferences.getInstance().getString(context, "SHARED", null);
            AppPreferences.getInstance().remove(context, "SHARED");
            resetInput();
        }
    }

    private void resetInput() {
        // Clearing first fires the text watcher, which hides the old output and resets lastInput
        // before the shared text is put in. The source language is then switched to automatic
        // detection.
        etInput.setText("");
        inputPosition = -1;
        AppPreferences.getInstance().putInt(context, "POSITION_INPUT", inputPosition);
        tvInputLang.setText("Auto");
        tvInputTitle.setText("Auto");
        selectSttLanguage("auto");
        etInput.setText(sharedText);
        etInput.setSelection(etInput.length());
    }

    private void bindViews() {

        tvInputLang = rootView.findViewById(R.id.tvTranslationLangInput);
        // The drop-down arrow sits at the end of the input label and at the start of the output
        // label.
        tvInputLang.setCompoundDrawablesWithIntrinsicBounds(null, null,
                AppCompatResources.getDrawable(context, R.drawable.ic_drop_down), null);

        btnSwap = rootView.findViewById(R.id.btnMainSwap);

        tvOutputLang = rootView.findViewById(R.id.tvMainLangOutput);
        tvOutputLang.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(context, R.drawable.ic_drop_down), null, null, null);

        tvInputTitle = rootView.findViewById(R.id.tvMainTitleInput);

        etInput = rootView.findViewById(R.id.etMainInput);
        // Focus goes to the input field as soon as the views are bound.
        etInput.requestFocus();

        btnInputRatio = rootView.findViewById(R.id.btnMainInputRatio);
        btnInputClear = rootView.findViewById(R.id.btnMainClear);
        btnInputSpeak = rootView.findViewById(R.id.btnMainInputSpeak);
        btnVoice = rootView.findViewById(R.id.btnMainVoice);
        btnTranslate = rootView.findViewById(R.id.btnMainTranslate);
        btnInputCopy = rootView.findViewById(R.id.btnMainInputCopy);
        btnInputShare = rootView.findViewById(R.id.btnMainInputShare);

        tvOutputTitle = rootView.findViewById(R.id.tvMainTitleOutput);

        cvOutput = rootView.findViewById(R.id.cvMainOutput);
        tvOutput = rootView.findViewById(R.id.tvMainOutput);
        btnOutputSpeak = rootView.findViewById(R.id.btnMainOutputSpeak);

        ivOutputRatio = rootView.findViewById(R.id.btnMainOutputRatio);

        ivFavorite = rootView.findViewById(R.id.btnMainFav);
        ivFavorite.setImageDrawable(createFavoriteIcon(
                AppCompatResources.getDrawable(context, R.drawable.ic_fav1),
                AppCompatResources.getDrawable(context, R.drawable.ic_fav0)));

        ivOutputCopy = rootView.findViewById(R.id.btnMainOutputCopy);
        ivOutputShare = rootView.findViewById(R.id.btnMainOutputShare);
        rlProgress = rootView.findViewById(R.id.rlProgress);

    }

    private void setListeners() {
        tvInputLang.setOnClickListener(this);
        btnSwap.setOnClickListener(this);
        tvOutputLang.setOnClickListener(this);

        btnInputRatio.setOnClickListener(this);
        btnInputClear.setOnClickListener(this);
        btnInputSpeak.setOnClickListener(this);
        btnVoice.setOnClickListener(this);
        btnTranslate.setOnClickListener(this);
        btnInputCopy.setOnClickListener(this);
        btnInputShare.setOnClickListener(this);

        btnOutputSpeak.setOnClickListener(this);
        ivOutputRatio.setOnClickListener(this);
        ivFavorite.setOnClickListener(this);
        ivOutputCopy.setOnClickListener(this);
        ivOutputShare.setOnClickListener(this);

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text made only of whitespace counts as empty. It disables the input buttons,
                // hides the output and clears the favorite state so a stale translation cannot be
                // saved.
                if (etInput.getText() != null && !etInput.getText().toString().trim().isEmpty()) {
                    setInputButtonsEnabled(0.6F, true, 1.0F);
                } else {
                    setInputButtonsEnabled(1.0F, false, 0.6F);
                    setOutputVisibility(View.GONE, false, 0.6F);
                    lastInput = "";
                    ivFavorite.setActivated(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void loadStrings() {
        // Reads the resource values that translate later passes to TranslationFetcher.
        apiKey = context.getResources().getString(R.string.txt_api1) +
                context.getResources().getString(R.string.txt_api2) +
                context.getResources().getString(R.string.txt_api3);
        apiUrl = context.getResources().getString(R.string.txt_api4);
        apiToken = context.getResources().getString(R.string.txt_api5);
        ttsKeys = Arrays.asList(context.getResources().getStringArray(R.array.TTS_KEY));
        sttKeys = Arrays.asList(context.getResources().getStringArray(R.array.STT_KEY));
        translateValues = Arrays.asList(context.getResources().getStringArray(R.array.Translate_Value));
        translateKeys = Arrays.asList(context.getResources().getStringArray(R.array.Translate_Key));

        // Must run after bindViews, because restoreLanguages writes to the language labels and
        // buttons.
        restoreLanguages();
    }

    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Each load replaces the callbacks. On success the ad is kept for showAdOrDispatchPending,
        // which shows it.
        InterstitialAd.load(context, context.getResources().getString(R.string.interstitial_text), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // On failure adCounter grows by 1, and showAdAfter(3) retries while it is
                        // below 3. Starting from 0, three failures in a row take it to 3 and stop
                        // the retries.
                        interstitialAd = null;
                        updateAdState(1, false);
                        showAdAfter(3);
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // The ad is shown later, not here. adPending blocks further loads from
                        // onUserAction until the ad is used.
                        updateAdState(-actionCount, true);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // load the next ad and run the deferred action
                                loadInterstitialAd();
                                dispatchPendingAction();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Once the ad is on screen the reference is dropped, so until the
                                // next load showAdOrDispatchPending runs the queued action
                                // directly.
                                interstitialAd = null;
                            }
                        });
                    }
                });
    }

    private void showAdAfter(int total) {
        if (adCounter < total)
            loadInterstitialAd();
    }

    private void showAdIfNotLoading(int total) {
        if (!adPending && adCounter < total) {
            loadInterstitialAd();
        }
    }

    /**
     * Either path ends with the pending action running: directly when no ad is held, or from the
     * dismiss callback after the ad.
     */
    private void showAdOrDispatchPending() {
        if (interstitialAd != null) {
            interstitialAd.show(requireActivity());
        } else {
            dispatchPendingAction();
        }
    }

    private void populateNativeAd(LinearLayout linearLayout, final NativeAd nativeAd) {
        // Returns without inflating when the fragment has no context.
        if (context != null) {
            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ratio, null);
            bindNativeAdView(nativeAd, adView);
            // Removes any earlier ad so the container holds a single ad view.
            linearLayout.removeAllViews();
            linearLayout.addView(adView);
        }
    }

    private void bindNativeAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        // The asset views must be registered on the NativeAdView before setNativeAd at the end,
        // which binds the ad to them.
        nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.adMedia));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.adHeadline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.adBody));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.adCallToAction));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.adAppIcon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.adRating));

        // When getIcon() is null, the first entry of getImages() fills the icon view if there is one. Otherwise
        // the icon view stays empty.
        if (nativeAd.getIcon() == null) {
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                ((ImageView) nativeAdView.getIconView()).setImageDrawable(images.get(0).getDrawable());
            }
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps the layout space when an asset is missing, so the other views do not
            // move.
            nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            nativeAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        nativeAdView.setNativeAd(nativeAd);
    }

    private void loadNativeAd(LinearLayout linearLayout) {

        // Any exception while building or loading is printed and ignored, and the dialog still
        // opens without an ad.
        try {
            AdLoader.Builder adLoader = new AdLoader.Builder(context,
                    context.getResources().getString(R.string.native_ratio));

            // The loaded ad is inserted into the container passed in, which is the dialog's native
            // ad slot.
            adLoader.forNativeAd(nativeAd -> populateNativeAd(linearLayout, nativeAd));
            VideoOptions videoOptions = new VideoOptions.Builder().build();
            NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder();
            adOptions.setVideoOptions(videoOptions);
            adLoader.withNativeAdOptions(adOptions.build());
            adLoader.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // load failures are ignored
                }
            });

            NativeAdOptions.Builder op = new NativeAdOptions.Builder();
            op.setRequestMultipleImages(true);
            op.setMediaAspectRatio(1);
            adLoader.withNativeAdOptions(op.build());
            adLoader.build().loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: on the 4th action, with an ad held, the ad shows and a queued zoom waits for its
     * dismissal. On the 5th action the queue runs at once. Ads show again at 13, 26 and so on.
     */
    private void onUserAction() {
        actionCount++;
        // Counts the action first, then may start a load if no ad is pending and adCounter is
        // below 5.
        showAdIfNotLoading(5);
        if (actionCount == 4 || actionCount % 13 == 0) {
            showAdOrDispatchPending();
        } else {
            dispatchPendingAction();
        }
    }

    @Override
    public void onClick(View v) {
        String data;
        switch (v.getId()) {
            case R.id.btnMainClear:
                onUserAction();
                etInput.setText("");
                break;
            case R.id.btnMainFav:
                // Compares the last translation, not the current field text, so a pair saved once
                // is not inserted twice in a row.
                if (lastInput.equals(savedInput) && lastQuery.equals(savedQuery)) {
                    ivFavorite.setActivated(true);
                    return;
                }
                savedInput = lastInput;
                savedQuery = lastQuery;
                // The item uses the current input and output text with the language codes, where
                // -1 is stored as "auto".
                insertFavorite(new FavoriteItem(etInput.getText().toString().trim(),
                        tvOutput.getText().toString().trim(),
                        inputPosition == -1 ? "auto" : translateKeys.get(inputPosition),
                        translateKeys.get(outputPosition)));
                break;
            case R.id.btnMainInputCopy:
                // The action is counted even when the field is empty and nothing is copied.
                onUserAction();
                if (etInput.getText().toString().trim().isEmpty()) return;
                data = etInput.getText().toString();
                copyToClipboard(data.trim());
                break;
            case R.id.btnMainInputRatio:
                // The code is set before onUserAction, which dispatches it at once or after the
                // interstitial.
                pendingAction = "0";
                onUserAction();
                break;
            case R.id.btnMainInputShare:
                pendingAction = "1";
                onUserAction();
                break;
            case R.id.btnMainInputSpeak:
                data = etInput.getText().toString().trim();
                // Speaking does not count as a user action, so it never triggers an interstitial.
                speak(data, inputPosition);
                break;
            case R.id.btnMainOutputCopy:
                onUserAction();
                if (tvOutput.getText().toString().trim().isEmpty()) return;
                data = tvOutput.getText().toString();
                copyToClipboard(data.trim());
                break;
            case R.id.btnMainOutputRatio:
                pendingAction = "2";
                onUserAction();
                break;
            case R.id.btnMainOutputShare:
                pendingAction = "3";
                onUserAction();
                break;
            case R.id.btnMainOutputSpeak:
                data = tvOutput.getText().toString().trim();
                speak(data, outputPosition);
                break;
            case R.id.btnMainSwap:
                onUserAction();
                swapLanguages();
                break;
            case R.id.btnMainTranslate:
                onUserAction();
                translate();
                break;
            case R.id.btnMainVoice:
                // Advances the counter without the ad check, which moves when the 4th and 13th
                // actions fall.
                actionCount++;
                startVoiceSearch();
                break;
            case R.id.tvTranslationLangInput:
                // The current index is passed as INDEX, and selectionLauncher handles the result.
                openSelection(getString(R.string.txt_selection_input), inputPosition);
                break;
            case R.id.tvMainLangOutput:
                openSelection(getString(R.string.txt_selection_output), outputPosition);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the speech engine when the fragment is destroyed. onPause only stops speech in
        // progress.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_text, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: views are bound before listeners and strings, and initTts comes after
        // loadStrings because onTtsInit reads translateKeys and outputPosition.
        bindViews();
        setListeners();
        loadStrings();

        loadInterstitialAd();

        initTts();

        // Hands the screen's parent view to the KeyboardFragment helper.
        attachKeyboardDismiss(view.findViewById(R.id.parentText), context);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (tts != null) tts.stop();
    }

    /**
     * Receives dictated text. Up to 5 results are requested, and only the first is put into the
     * input, with the cursor moved to its end.
     */
    ActivityResultLauncher<Intent> speechLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),

            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent res = result.getData();
                        if (res != null) {
                            ArrayList<String> data = res.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                            if (data != null) {
                                // Counts the dictation as a user action, which may show an ad
                                // before any queued action runs.
                                onUserAction();
                                etInput.setText(data.get(0));
                                etInput.setSelection(etInput.getText().length());
                            }
                        } else {
                            // RESULT_OK with no data Intent is reported as unrecognized speech.
                            showToast(context, R.string.txt_translate_language_not_recognized);
                        }
                    }
                }
            });

    private void startVoiceSearch() {
        PackageManager pm = context.getPackageManager();
        // Checks that some activity can handle speech recognition before launching, and shows a
        // toast when none can.
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
            // Uses the STT code chosen by selectSttLanguage. The voice button is enabled only
            // after such a code is found.
            startSpeechRecognition(selectedSttLanguage);
        } else {
            showToast(context, R.string.txt_translate_lib_not_found);
        }
    }

    private void startSpeechRecognition(String languageCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.txt_translate_search_your_word));
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageCode);
        try {
            speechLauncher.launch(intent);
        } catch (ActivityNotFoundException ex) {
            showToast(context, R.string.speech_not_supported);
        }
    }

    private void shareText(String text) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        // Plain-text ACTION_SEND is shown through a chooser, so the user picks the receiving app
        // each time.
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txt_share_subject));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.txt_share_chooser)));
    }

    private void updateSpeakButton(int position, AppCompatImageView imageView) {
        // Only languages listed in TTS_KEY can be spoken. Others are disabled and dimmed to 0.3.
        if (ttsKeys.contains(translateKeys.get(position))) {
            imageView.setEnabled(true);
            imageView.setAlpha(1.0F);
        } else {
            imageView.setEnabled(false);
            imageView.setAlpha(0.3F);
        }
    }

    private void selectSttLanguage(String s) {

        // Automatic detection has no dictation language, so the voice button is dimmed and
        // disabled.
        if (s.equalsIgnoreCase("auto")) {

            btnVoice.setAlpha(0.6F);
            btnVoice.setEnabled(false);
            return;
        }
        for (int i = 0; i < sttKeys.size(); i++) {
            // Each STT_KEY entry must contain '-'. The part before the first '-' is compared with
            // the translate code, and the first match wins. For example, an entry "xx-YY" matches
            // the code "xx".
            String language = sttKeys.get(i).substring(0, sttKeys.get(i).indexOf('-'));
            if (s.equals(language)) {
                selectedSttLanguage = sttKeys.get(i);
                btnVoice.setAlpha(1.0F);
                btnVoice.setEnabled(true);
                return;
            }
        }
        // No matching STT code leaves the voice button disabled at 0.6 alpha.
        btnVoice.setAlpha(0.6F);
        btnVoice.setEnabled(false);
    }

    private void initTts() {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                onTtsInit(status);
            }
        });
    }

    private void onTtsInit(int status) {
        // On SUCCESS the engine is set to the output language. Other statuses besides ERROR are
        // ignored.
        switch (status) {
            case TextToSpeech.ERROR:
                showToast(context, R.string.txt_tts_failed);
                break;
            case TextToSpeech.SUCCESS:
                tts.setLanguage(new Locale(translateKeys.get(outputPosition)));
                break;
        }
    }

    private void speak(String text, int position) {
        try {
            if (tts != null && !text.isEmpty()) {
                // Automatic detection has no locale to speak in, so -1 only shows an error toast.
                if (position != -1) {
                    int result = tts.setLanguage(new Locale(translateKeys.get(position)));
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        showToast(context, R.string.txt_lang_not_supported);
                    } else {
                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        // A silent media stream only triggers a warning, and speech still starts.
                        if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                            showToast(context, R.string.txt_volume);
                        }
                        // QUEUE_FLUSH drops any speech in progress and speaks the new text at
                        // once.
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                    }
                } else {
                    showToast(context, R.string.txt_auto_speech_error);
                }
            }
        } catch (android.content.ActivityNotFoundException anfe) {
            showToast(context, R.string.txt_tts_not_supported);
        }
    }

    private void swapLanguages() {
        // Returns early when both sides are the same language or the input is automatic detection,
        // because -1 cannot be an output.
        if (inputPosition == outputPosition) return;
        if (inputPosition < 0) {//detect language cannot be output
            return;
        }
        // Swaps by sum and difference. Example: input 3 and output 7 give input = 10, then output
        // = 10 - 7 = 3, then input = 10 - 3 = 7.
        inputPosition += outputPosition;
        outputPosition = inputPosition - outputPosition;
        inputPosition = inputPosition - outputPosition;

        tvInputLang.setText(translateValues.get(inputPosition));
        tvInputTitle.setText(translateValues.get(inputPosition));

        tvOutputLang.setText(translateValues.get(outputPosition));
        tvOutputTitle.setText(translateValues.get(outputPosition));

        // A shown translation becomes the new input, and the output is hidden until the next
        // translate.
        if (!tvOutput.getText().toString().isEmpty()) {
            etInput.setText(tvOutput.getText().toString());
            etInput.setSelection(etInput.getText().length());
            setOutputVisibility(View.GONE, false, 0.6F);
        }

        // Both positions are saved so restoreLanguages brings back the swapped pair.
        AppPreferences.getInstance().putInt(context, "POSITION_INPUT", inputPosition);
        AppPreferences.getInstance().putInt(context, "POSITION_OUTPUT", outputPosition);

        selectSttLanguage(inputPosition == -1 ? "auto" : translateKeys.get(inputPosition));
        updateSpeakButton(outputPosition, btnOutputSpeak);
    }

    private void translate() {
        // Returns with a toast when offline, before any other check.
        if (!NetworkUtils.isOnline(context)) {
            showToast(context, R.string.txt_data_not_connected);
            return;
        }
        if (etInput.getText().toString().trim().isEmpty()) return;

        // With the same language on both sides, the input is echoed as the output with no request.
        // lastQuery becomes the code written twice.
        if (inputPosition == outputPosition) {
            String inputLang = inputPosition == -1 ? "auto" : translateKeys.get(inputPosition);
            lastQuery = inputLang + inputLang;
            lastInput = etInput.getText().toString().trim();
            tvOutput.setText(lastInput);

            etInput.clearFocus();
            setOutputVisibility(View.VISIBLE, true, 1.0F);
        } else {
            String inputLang = inputPosition == -1 ? "auto" : translateKeys.get(inputPosition);
            String outputLang = translateKeys.get(outputPosition);
            String update = inputLang + outputLang;

            // Comparison ignores case. Text that differs from the last translated input only in
            // case, with the same pair, does not start a new fetcher.
            if (!lastQuery.equalsIgnoreCase(update) || !lastInput.equalsIgnoreCase(etInput.getText().toString().trim())) {
                rlProgress.setVisibility(View.VISIBLE);
                // The codes passed here are read again in the callback, so the history item uses
                // the positions current when the result arrives.
                TranslationFetcher fetcher = new TranslationFetcher(
                        inputPosition == -1 ? "auto" : translateKeys.get(inputPosition),
                        translateKeys.get(outputPosition),
                        etInput.getText().toString().trim(),
                        apiKey,
                        apiUrl,
                        apiToken,
                        context);
                fetcher.setCallback(new TranslationFetcher.TranslationCallback() {
                    @Override
                    public void onResult(String translated) {
                        ivFavorite.setActivated(false);
                        // The RECENT_UPDATE flag is set in preferences on each successful result.
                        AppPreferences.getInstance().putBoolean(context, "RECENT_UPDATE", true);
                        // Both lastInput and the history item are read from etInput when the
                        // result arrives, not when the request was built.
                        lastInput = etInput.getText().toString().trim();
                        lastQuery = update;
                        tvOutput.setText(translated);
                        etInput.clearFocus();
                        rlProgress.setVisibility(View.GONE);
                        setOutputVisibility(View.VISIBLE, true, 1.0F);
                        RecentItem historyItem = new RecentItem(
                                etInput.getText().toString().trim(),
                                translated,
                                inputPosition == -1 ? "auto" : translateKeys.get(inputPosition),
                                translateKeys.get(outputPosition)
                        );
                        insertHistory(historyItem);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        rlProgress.setVisibility(View.GONE);
                        // Only hides the progress view and shows the message. lastInput and
                        // lastQuery keep their old values, so the same request can be tried again.
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Text", text);
        // The "copied" toast appears only when a clipboard service was returned.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            showToast(context, R.string.txt_copied);
        }
    }

    private void openSelection(String title, int position) {
        selectionLauncher.launch(new Intent(context, ActivitySelection.class)
                .putExtra("TITLE", title)
                .putExtra("INDEX", position).putExtra("IS_TEXT", true));
    }

    /**
     * The dialog shows data in large text with a native ad. It is opened by dispatchPendingAction
     * for the "0" and "2" zoom codes.
     */
    private void showOutputDialog(String data) {
        final Dialog dialog = new Dialog(context);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.dialog_ratio, null);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // The minimum height is in pixels and shrinks as scaledDensity grows. For example,
        // scaledDensity 2.0 gives 2500 pixels.
        scrollView.setMinimumHeight((int) (5000.0F / metrics.scaledDensity));

        TextView outputDialogContent = scrollView.findViewById(R.id.textZoom);
        LinearLayout adLayout = scrollView.findViewById(R.id.llNativeRatio);

        AppCompatImageView closeButton = scrollView.findViewById(R.id.close_zoom);

        // Starts the ad load before the dialog shows. populateNativeAd fills adLayout whenever the
        // ad arrives.
        loadNativeAd(adLayout);

        closeButton.setOnClickListener(v -> {
            dialog.dismiss();
        });

        int length = data.length();
        // Size falls as the length grows. For example, 3 characters give 62sp, 120 give 43sp, 520
        // give 35sp, and anything over 550 gives 34sp.
        int textSize = (length <= 550) ?
                (length > 500 && length <= 550) ? 35 :
                        (length > 450 && length <= 500) ? 36 :
                                (length > 400 && length <= 450) ? 37 :
                                        (length > 350 && length <= 400) ? 38 :
                                                (length > 300 && length <= 350) ? 39 :
                                                        (length > 250 && length <= 300) ? 40 :
                                                                (length > 200 && length <= 250) ? 41 :
                                                                        (length > 150 && length <= 200) ? 42 :
                                                                                (length > 100 && length <= 150) ? 43 :
                                                                                        (length > 90 && length <= 100) ? 44 :
                                                                                                (length > 80 && length <= 90) ? 46 :
                                                                                                        (length > 70 && length <= 80) ? 48 :
                                                                                                                (length > 60 && length <= 70) ? 50 :
                                                                                                                        (length > 50 && length <= 60) ? 52 :
                                                                                                                                (length > 40 && length <= 50) ? 54 :
                                                                                                                                        (length > 30 && length <= 40) ? 56 :
                                                                                                                                                (length > 20 && length <= 30) ? 58 :
                                                                                                                                                        (length > 10 && length <= 20) ? 60 :
                                                                                                                                                                (length > 5 && length <= 10) ? 61 :
                                                                                                                                                                        (length <= 5) ? 62 : 64 : 34;

        outputDialogContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        outputDialogContent.setText(data);
        dialog.setContentView(scrollView);
        dialog.show();
    }
}
