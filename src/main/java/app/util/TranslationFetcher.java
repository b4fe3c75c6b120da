/*
 * Fetches a translation over HTTP as soon as it is constructed and reports it to a
 * TranslationCallback. The background step builds the URL, reads the whole response into the
 * result field and returns nothing, and onPostExecute then parses result on the main thread and
 * calls onResult or onError. Because the task starts in the constructor, setCallback has to be
 * called before the task finishes, as onPostExecute calls the callback without a null check.
 */
package app.util;

import all.languages.image.text.translator.R;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

public class TranslationFetcher {

    private String sourceLang = null;
    private String targetLang = null;
    private String sourceText = null;
    private String endpoint = null;
    private String clientParam = null;
    private String formatParam = null;
    private String result = null;
    private String requestUrl = null;
    private Context context;

    private TranslationCallback callback;

    /**
     * The request URL is endpoint + inputLang + clientParam + outputLang + formatParam + encoded
     * text with no separators added, so the string parameters must supply any that the service
     * needs.
     */
    public TranslationFetcher(String inputLang, String outputLang, String inputText, String endpoint, String clientParam, String formatParam, Context context) {

        this.sourceLang = inputLang;
        this.targetLang = outputLang;
        this.sourceText = inputText;
        this.endpoint = endpoint;
        this.clientParam = clientParam;
        this.formatParam = formatParam;
        this.context = context;
        new TranslateTask().execute();

    }

    public void setCallback(TranslationCallback callback) {
        this.callback = callback;
    }

    class TranslateTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection connection = null;
            try {
                //Http Handler
                requestUrl = endpoint + sourceLang + clientParam + targetLang + formatParam + URLEncoder.encode(sourceText, "UTF-8");

                URL url = new URL(requestUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");

                // Lines are joined without separators, which drops line breaks but leaves the JSON
                // parseable.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = reader.readLine()) != null) {
                    response.append(inputLine);
                }

                reader.close();
                result = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
            }

            return null;
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

        @Override
        protected void onPostExecute(String s) {
            if (result == null) {
                callback.onError(context.getString(R.string.txt_network_error));
            } else {
                try {
                    // The first element of the top-level array is an array of segments, and the
                    // first element of each segment is a piece of translated text; pieces are
                    // joined in order. E.g. [[["Hola ", ...], ["mundo", ...]]] yields "Hola
                    // mundo".
                    JSONArray mainArray = (JSONArray) new JSONArray(result).get(0);
                    String fullOutput = "";
                    for (int i = 0; i < mainArray.length(); i++) {
                        JSONArray childArray = (JSONArray) mainArray.get(i);
                        fullOutput += childArray.get(0).toString();
                    }

                    // Empty output is reported as invalid input.
                    if (fullOutput.length() > 0) {
                        callback.onResult(fullOutput);
                    } else {
                        callback.onError(context.getString(R.string.txt_invalid_input));
                    }
                } catch (Exception e) {
                    // A response of unexpected shape, such as a non-array where an array is cast,
                    // ends here, and the exception's message goes to onError.
                    callback.onError(e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
            super.onPostExecute(s);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * onResult receives the joined text, onError either a string resource message or an exception
     * message; both are called on the main thread from onPostExecute.
     */
    public interface TranslationCallback {
        void onResult(String translatedText);

        void onError(String error);
    }
}
