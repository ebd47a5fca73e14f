/*
 * Pager adapter with two tabs: position 0 builds the sent stats fragment and position 1 the
 * received one, and each tab's title comes from app string resources.
 */
package stats;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;

public class StatsPagerAdapter extends FragmentPagerAdapter {

    public StatsPagerAdapter(FragmentManager fm) {
        // Flag 1 is FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
        // visible page is resumed.
        super(fm, 1);
    }

    @Override
    public Fragment getItem(int i) {
        // Positions other than 0 and 1 return null; getCount keeps the pager to those two.
        Fragment f = null;
        if (i == 0) {
            f =SentStatsFragment.newInstance(null, null);
        }
        else if (i == 1) {
            f =ReceivedStatsFragment.newInstance(null, null);
        }
        return f;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence res = null;
        // Titles use the application instance, since the adapter holds no context of its own.
        ALApp app = ALApp.getInstance();
        switch (position) {
            case 0:
                res = app.getString(R.string.title_sending);
                break;
            case 1:
                res = app.getString(R.string.title_receiving);
                break;
            default:
                break;
        }
        return res;
    }
}
