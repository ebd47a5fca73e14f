/*
 * Feeds a ViewPager one PhotoFragment per photo in list order; the list is kept by reference, so
 * getCount reflects its current size.
 */
package app.photos.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import app.files.AppPaths;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<AppPaths> photos;

    public PhotoPagerAdapter(FragmentManager fm, ArrayList<AppPaths> photos) {
        super(fm);
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on every call.
        return PhotoFragment.newInstance(photos.get(position));
    }
}
