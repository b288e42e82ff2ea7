/*
 * Lists the gallery titles, read from string resources in onCreate, and on a tap starts the
 * gallery activity at the same index through Navigator. The other overrides answer the base
 * activity's hooks: the layout, the analytics title and type, and that this top screen has no
 * parents, no Up target and a toolbar.
 */
package landator.bathroom.decor.ideas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start screen: lists the galleries by title and opens the one that is tapped.
 */
public class MainActivity extends AndromoActivity implements AdapterView.OnItemClickListener {
    /**
     * Parallel to GALLERY_TITLES: row i shows the title at i and opens the class at i, so both
     * arrays must keep the same length and order.
     */
    private static final Class<?>[] GALLERIES = {
            Gallery84037.class, Gallery84038.class, Gallery84039.class,
            Gallery84040.class, Gallery84041.class, Gallery84042.class
    };
    private static final int[] GALLERY_TITLES = {
            R.string.Gallery84037_activity_title, R.string.Gallery84038_activity_title, R.string.Gallery84039_activity_title,
            R.string.Gallery84040_activity_title, R.string.Gallery84041_activity_title, R.string.Gallery84042_activity_title
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = new String[GALLERY_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(GALLERY_TITLES[i]);
        }
        // Looked up right after super.onCreate, so the layout from setContentView() must already
        // be in place by then.
        ListView list = (ListView) findViewById(R.id.gallery_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the row index, used directly as the index into GALLERIES.
        Navigator.navigate(this, new Intent(this, GALLERIES[position]));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Main";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
