/*
 * Reads the path list and the start position from the intent's bundle. A ViewPager creates one
 * ImageView per page, and a label follows the current page as "n / total". PhotoAdapter builds
 * pages on demand: it turns each entry into a Uri, has ImageLoaderUtils load it at screen size,
 * and removes the view when the pager drops the page.
 */
package com.raltenia.rxdrone;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldanex.utils.ImageLoaderUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen photo viewer, started with "key_fragment_tag" 7 and the "key_data" bundle:
 * "path_list" (file paths, or content uris when "uri_state" is true) and the "position" shown
 * first. Swiping pages through the list.
 */
public class GenericActivity extends AppCompatActivity {
    private ArrayList<String> pathList;
    private boolean isUri;
    private TextView indexText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic);
        // The bundle must be present, or the next line throws.
        Bundle data = getIntent().getBundleExtra("key_data");
        pathList = data.getStringArrayList("path_list");
        isUri = data.getBoolean("uri_state");
        indexText = (TextView) findViewById(R.id.generic_index);
        ViewPager pager = (ViewPager) findViewById(R.id.generic_pager);
        pager.setAdapter(new PhotoAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // ViewPager clamps an out-of-range position into the list. The label is then set directly
        // from the page actually chosen.
        pager.setCurrentItem(data.getInt("position"));
        showIndex(pager.getCurrentItem());
    }

    private void showIndex(int position) {
        // Example: five paths on page index 2 show "3 / 5".
        indexText.setText((position + 1) + " / " + pathList.size());
    }

    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pathList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so comparing identity
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView photo = new ImageView(GenericActivity.this);
            String path = pathList.get(position);
            // A plain path becomes a file Uri; an entry that is already a content uri is parsed as
            // it is.
            Uri uri = isUri ? Uri.parse(path) : Uri.fromFile(new File(path));
            DisplayMetrics screen = getResources().getDisplayMetrics();
            // The photo is loaded at the full screen width and height.
            ImageLoaderUtils.displayLoactionPicS(GenericActivity.this, uri, photo,
                    screen.widthPixels, screen.heightPixels);
            container.addView(photo);
            return photo;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view lets it be collected once the page leaves the range the pager
            // keeps.
            container.removeView((View) object);
        }
    }
}
