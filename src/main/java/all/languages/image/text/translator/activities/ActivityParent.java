package all.languages.image.text.translator.activities;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;

/**
 * Base activity: a short toast by string id and the adaptive banner size for the screen width.
 */
public class ActivityParent extends AppCompatActivity {

    protected void showToast(Context context, int textID) {
        Toast.makeText(context, textID, Toast.LENGTH_SHORT).show();
    }

    protected AdSize computeAdSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int adWidth = (int) (metrics.widthPixels / metrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(context, adWidth);
    }
}
