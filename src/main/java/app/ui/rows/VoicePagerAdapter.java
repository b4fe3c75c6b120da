/*
 * Supplies the pages of a tabbed pager: recent entries at position 0, text translation at 1, and
 * voice at 2. Each fragment is created on first request and kept in a field, so later calls return
 * the same instance.
 */
package app.ui.rows;

import app.translate.text.RecentFragment;
import app.translate.text.TranslateTextFragment;
import app.translate.text.VoiceFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class VoicePagerAdapter extends FragmentPagerAdapter {

    private TranslateTextFragment textFragment;
    private VoiceFragment voiceFragment;
    private RecentFragment recentFragment;
    private int count;

    public VoicePagerAdapter(FragmentManager fm, int tabCount) {
        // resume only the current fragment
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = tabCount;
    }

    @Override
    public int getCount() {
        // The count is the tab count passed to the constructor, not derived from the fragments.
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        switch(position) {
            case 0:
                if(recentFragment==null) {
                    recentFragment = new RecentFragment();
                }
                return recentFragment;
            case 1:
                if(textFragment==null)
                textFragment = new TranslateTextFragment();
                return textFragment;
            case 2:
                if(voiceFragment == null) {
                    voiceFragment =new VoiceFragment();
                }
                return voiceFragment;
        }
        // Positions other than 0, 1 and 2 yield null.
        return null;
    }
}
