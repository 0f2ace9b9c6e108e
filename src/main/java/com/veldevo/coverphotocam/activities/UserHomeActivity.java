/*
 * Hosts one of four home pages (classic frames, custom frames, gallery and drafts), each chosen by
 * its list position in selectItem. When the show_drawer resource is true, pages are picked from a
 * navigation drawer. A tap only records the position and closes the drawer, and onDrawerClosed
 * then swaps the fragment. When show_drawer is false, an embedded ExplicitDrawerMenuFragment
 * reports taps through onExplicitDrawerMenuFragmentItemSelected instead. The current position is
 * saved and restored across recreation. On screens of extra-high density or above, each create
 * shows the collage-flow dialog, and the options menu also offers rating the app.
 */
package com.veldevo.coverphotocam.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.veldevo.coverphotocam.R;
import com.veldevo.coverphotocam.fragments.DraftsFragment;
import com.veldevo.coverphotocam.fragments.DrawerMenuAdapter;
import com.veldevo.coverphotocam.fragments.ExplicitDrawerMenuFragment;
import com.veldevo.coverphotocam.fragments.FBClassicFramesFragment;
import com.veldevo.coverphotocam.fragments.FBCustomFramesFragment;
import com.veldevo.coverphotocam.fragments.GalleryFragment;
import com.veldevo.coverphotocam.fragments.HelpOverlayManager;
import com.veldevo.coverphotocam.fragments.MoveToCollageFlowDialog;
import com.veldevo.coverphotocam.fragments.UserHomeBaseFragment;
import com.veldevo.coverphotocam.model.FBFrames;

import java.lang.reflect.Field;

public class UserHomeActivity extends SherlockFragmentActivity implements ExplicitDrawerMenuFragment.Callbacks
{

    private static final String TAG = "UserHomeActivity";

    private DrawerLayout mDrawerLayout;

    private ListView mDrawerList;

    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mTitle;

    private CharSequence mSubTitleText;

    private View content = null;

    private String[] mDrawerMenuItems = null;

    private DrawerMenuAdapter mDrawerAdapter;

    /**
     * Read from a resource in onCreate. The drawer fields (layout, list, toggle, adapter) are
     * assigned only when it is true, and explicitDrawerFragment only when it is false, so every
     * use of them is guarded by this flag.
     */
    private boolean shouldShowDrawer = true;

    /**
     * Fragment currently placed in the content view. It is told the drawer state whenever the
     * options menu is prepared.
     */
    UserHomeBaseFragment contentFragment = null;

    ExplicitDrawerMenuFragment explicitDrawerFragment = null;

    private static final String CURRENTLY_SHOWING_FRAGMENT_POS = "UserHomeActivity.CURRENTLY_SHOWING_FRAGMENT_POS";

    /**
     * -1 means no page chosen yet. It drives the saved state, the drawer row highlight and the
     * help layout choice.
     */
    private int currentShowingFragmentPos = -1;
    
    private Handler handler = new Handler();
    
    /**
     * Position that onDrawerClosed applies. It is set by drawer taps and by state restore, and it
     * starts at 0.
     */
    private int selectedItemPosition = 0;
    HelpOverlayManager overlayManager = null;

    
    private static final String MOVE_TO_COLLAGE_FLOW_TAG = "UserHomeActivity.moveToCollageFlow";


    @Override
    protected void onCreate(Bundle savedInstantState)
    {
        super.onCreate(savedInstantState);

        // Runs before any content fragment is created in this method.
        FBFrames.bootstrap(getContentResolver());
        overlayManager = new HelpOverlayManager(this);

        setContentView(R.layout.activity_user_home);

        shouldShowDrawer = getResources().getBoolean(R.bool.show_drawer);

        content = findViewById(R.id.activity_user_home_content);

        if (savedInstantState != null)
        {
            // Restores the page that was showing, so recreation (for example rotation) reopens the
            // same fragment, and closing the drawer without a tap keeps it.
            currentShowingFragmentPos = savedInstantState.getInt(CURRENTLY_SHOWING_FRAGMENT_POS);
            selectedItemPosition = currentShowingFragmentPos;
        }

        if (shouldShowDrawer)
        {
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.left_drawer);

            mDrawerMenuItems = getResources().getStringArray(R.array.drawer_menu_items);

            mDrawerAdapter = new DrawerMenuAdapter(this);

            mDrawerList.setAdapter(mDrawerAdapter);
            mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

            // Kept so onDrawerClosed can restore the page's title after the drawer shows its own.
            mTitle = getSupportActionBar().getTitle();
            mSubTitleText = getSupportActionBar().getSubtitle();
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                    R.drawable.ic_drawer, R.string.drawer_open,
                    R.string.drawer_close)
            {
                // Every close reselects selectedItemPosition, even if nothing was tapped.
                // selectItem then finds the existing fragment by its tag and replaces it with
                // itself.
                public void onDrawerClosed(View view)
                {
                    invalidateOptionsMenu();
                    getSupportActionBar().setTitle(mTitle);
                    getSupportActionBar().setSubtitle(mSubTitleText);
                    if(selectedItemPosition != -1){
                        selectItem(selectedItemPosition);
                    }
                }

                public void onDrawerOpened(View drawerView)
                {
                    if (mDrawerAdapter != null)
                    {
                        mDrawerAdapter.notifyDataSetChanged();
                    }
                    // Saves the page's title and subtitle before the drawer shows the app name and
                    // options, so closing puts them back.
                    mTitle = getSupportActionBar().getTitle();
                    mSubTitleText = getSupportActionBar().getSubtitle();
                    getSupportActionBar().setTitle(R.string.app_name);
                    getSupportActionBar().setSubtitle(R.string.options);
                    invalidateOptionsMenu();
                    // getChildAt indexes the list's currently laid-out rows, so this relies on the
                    // row for the current page being among them. Activation is posted 100 ms later
                    // on the main-thread handler.
                    if(!mDrawerList.getChildAt(currentShowingFragmentPos).isActivated()){
                        handler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                mDrawerList.getChildAt(currentShowingFragmentPos).setActivated(true);
                            }
                        }, 100);
                    }
                }

            };
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            // Fresh start with no saved state opens page 0.
            if (currentShowingFragmentPos == -1)
            {
                currentShowingFragmentPos = 0;
            }
            // Only drawer mode selects an initial page here.
            selectItem(currentShowingFragmentPos);
        }
        else
        {
            explicitDrawerFragment = (ExplicitDrawerMenuFragment) getSupportFragmentManager().findFragmentById(
                    R.id.activity_user_home_root_menu_fragment);
        }

        // Checked on every onCreate, so recreation such as rotation shows the dialog again, under
        // MOVE_TO_COLLAGE_FLOW_TAG.
        if(deviceSupportsCollageFlow()){
            showMoveToCollageFlowDialog();
        }
    }


    private boolean deviceSupportsCollageFlow() {
        // For example, a 320 dpi (xhdpi) or 480 dpi screen passes, while a 240 dpi (hdpi) screen
        // fails.
        return this.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }


    private void showMoveToCollageFlowDialog() {
        MoveToCollageFlowDialog dialog = new MoveToCollageFlowDialog();
        dialog.show(getSupportFragmentManager(), MOVE_TO_COLLAGE_FLOW_TAG);   
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.menu_user_home, menu);
        // Uses the same density test as the dialog, so the menu entry is hidden wherever the
        // dialog would not appear.
        if(!deviceSupportsCollageFlow()){
            menu.findItem(R.id.menu_check_out_collage_flow).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (shouldShowDrawer)
        {
            // invalidateOptionsMenu in the drawer callbacks triggers this, letting the content
            // fragment adjust the menu for the open or closed drawer.
            boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
            if (contentFragment != null)
            {
                contentFragment.onDrawerState(drawerOpen, menu);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (shouldShowDrawer)
        {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (shouldShowDrawer)
        {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Looks up the page's tag from whichever menu adapter is active and reuses a fragment already
     * registered under that tag, else creates a new one. For example, position 2 with no fragment
     * tagged yet creates a GalleryFragment. A position outside 0–3 leaves contentFragment as it
     * was, and that fragment is re-added under the new tag.
     */
    private void selectItem(int position)
    {
        String tag = null;
        if (shouldShowDrawer)
        {
            tag = mDrawerAdapter.getItem(position);
        }
        else
        {
            tag = explicitDrawerFragment.getAdapter().getItem(position);
        }
        // Recorded before the swap so saved state and the drawer highlight follow the newly chosen
        // page.
        currentShowingFragmentPos = position;
        if (position == 0)
        {
            Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
            if (frag == null)
            {
                contentFragment = new FBClassicFramesFragment();
            }
            else
            {
                contentFragment = (UserHomeBaseFragment) frag;
            }
        }
        else if (position == 1)
        {
            Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
            if (frag == null)
            {
                contentFragment = new FBCustomFramesFragment();
            }
            else
            {
                contentFragment = (UserHomeBaseFragment) frag;
            }
        }
        else if (position == 2)
        {
            Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
            if (frag == null)
            {
                contentFragment = new GalleryFragment();
            }
            else
            {
                contentFragment = (UserHomeBaseFragment) frag;
            }
        }
        else if (position == 3)
        {
            Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
            if (frag == null)
            {
                contentFragment = new DraftsFragment();
            }
            else
            {
                contentFragment = (UserHomeBaseFragment) frag;
            }
        }

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        // The same tag names the fragment and, in drawer mode, the title. That lets
        // findFragmentByTag find this instance on the next selection of the position. The
        // transaction is committed asynchronously.
        trans.replace(content.getId(), contentFragment, tag).commit();
        if (shouldShowDrawer)
        {
            getSupportActionBar().setTitle(tag);
        }

    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            // The fragment is switched once the drawer has closed.
            mDrawerLayout.closeDrawers();
            // closeDrawers only starts the close. onDrawerClosed runs afterwards and reads this
            // value to switch the page.
            selectedItemPosition = position;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        if (shouldShowDrawer)
        {
            // Assumes every item delivered in drawer mode is ActionBarSherlock's MenuItemWrapper.
            MenuItemWrapper wrapper = (MenuItemWrapper) item;
            Field f;
            try
            {
                // The drawer toggle needs the native menu item wrapped by ActionBarSherlock.
                f = wrapper.getClass().getDeclaredField("mNativeItem");
                f.setAccessible(true);
                // Reads the private field reflectively. On any of the three caught exceptions the
                // stack trace is printed and handling falls through to the item-id checks below.
                android.view.MenuItem menuItem = (android.view.MenuItem) f.get(item);
                if (mDrawerToggle.onOptionsItemSelected(menuItem))
                {
                    // The toggle consumes the home button tap, so the item is not passed on.
                    return handled;
                }
            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }

        // The rate item returns true without reaching the superclass.
        if (item.getItemId() == R.id.menu_rate_this_app)
        {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Couldn't launch the market",
                        Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // The collage item shows the dialog and is still passed to the superclass, whose
            // result is returned.
            if(item.getItemId() == R.id.menu_check_out_collage_flow){
                showMoveToCollageFlowDialog();
            }
            handled = super.onOptionsItemSelected(item);
        }

        return handled;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Read back in onCreate to restore both the shown page and selectedItemPosition.
        outState.putInt(CURRENTLY_SHOWING_FRAGMENT_POS, currentShowingFragmentPos);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onExplicitDrawerMenuFragmentItemSelected(int position)
    {
        // In embedded-menu mode, selectItem takes the tag from explicitDrawerFragment's adapter.
        selectItem(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The overlay is hidden before the activity leaves the foreground.
        overlayManager.hideOverlay();
        super.onPause();
    }
    private int getHelpOverlayLayout() {
        // Position 1 gets the custom-frames help. Position 0, and every other position, gets the
        // classic help.
        if(currentShowingFragmentPos == 0){
            return R.layout.help_fragment_facebook_classics;
        }else if(currentShowingFragmentPos == 1){
            return R.layout.help_fragment_facebook_custom;
        }
        return R.layout.help_fragment_facebook_classics;
    }
    
    public void goToCollageFlow()
    {
        // Store link for another app's package, with referral query parameters appended.
        Uri uri = Uri.parse("market://details?id=com.collageflow.android&utm_medium=referral&utm_source=cpc_app&utm_campaign=apps");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Couldn't launch the market",
                    Toast.LENGTH_LONG).show();
        }   
     
    }
    
    public void dismissCollageFlowDialog(){
        
    }
}
