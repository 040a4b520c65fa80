/*
 * Hosts the navigation drawer and swaps page fragments into R.id.drawer_content_layout. Each
 * drawer menu id maps to a fragment in a static table; onNavigationItemSelected passes the chosen
 * id to showFragment, which replaces the content and records checkedMenuId. The search page acts
 * as home: it is shown on start, and a back press from any other page returns to it before a
 * double press exits.
 */
package shawn.xiafei.iwust.main;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import shawn.xiafei.core.activity.BaseActivity;
import shawn.xiafei.core.fragment.BaseFragment;
import shawn.xiafei.core.log.Logger;
import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.about.AboutFragment;
import shawn.xiafei.iwust.jwc.GradesFragment;
import shawn.xiafei.iwust.jwc.TimetableFragment;
import shawn.xiafei.iwust.lib.BlankFragment;
import shawn.xiafei.iwust.lib.BulletListFragment;
import shawn.xiafei.iwust.lib.ExceedFragment;
import shawn.xiafei.iwust.lib.KeywordSearchFragment;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Filled once when the class loads and shared by every MainActivity instance, so the same
     * fragment objects are reused when the activity is recreated; 3 is only the starting capacity
     * for the seven entries.
     */
    private static final SparseArray<BaseFragment> menuFragments = new SparseArray<>(3);


    static {
        menuFragments.put(R.id.nav_menu_lib_search, new KeywordSearchFragment());
        menuFragments.put(R.id.nav_menu_lib_exceed, new ExceedFragment());
        menuFragments.put(R.id.nav_menu_lib_bullet, new BulletListFragment());
        menuFragments.put(R.id.nav_menu_lib_faq, new BlankFragment());
        menuFragments.put(R.id.nav_menu_jwc_xscj, new GradesFragment());
        menuFragments.put(R.id.nav_menu_jwc_xskb, new TimetableFragment());
        menuFragments.put(R.id.nav_menu_about, new AboutFragment());
    }

    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    /**
     * Starts at the search page id to match showDefaultPage; onBackPressed compares against it to
     * choose between returning home and exiting.
     */
    private int checkedMenuId = R.id.nav_menu_lib_search;

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press on
     * the home page always shows the hint.
     */
    private long lastBackPressedTime;

    @Override
    protected int getLayoutId() {
        return R.layout.ad;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        navigationView = findView(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to the drawer's current state.
        toggle.syncState();

        showDefaultPage();
    }

    private void showDefaultPage() {
        // The drawer's checked item is set here because showFragment changes only the content and
        // the title.
        navigationView.setCheckedItem(R.id.nav_menu_lib_search);
        showFragment(R.id.nav_menu_lib_search, "图书馆 > 图书查询");
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }

        if (R.id.nav_menu_lib_search != checkedMenuId) {
            showDefaultPage();
            return;
        }

        long time = System.currentTimeMillis();
        // Two presses exit only within 500 ms: a press at 10,000 ms shows the hint, one at 10,300
        // ms exits, and one at 10,600 ms shows the hint again and restarts the window.
        if (time - lastBackPressedTime > 500) {
            lastBackPressedTime = time;
            Snackbar.make(drawerLayout, "连按两次退出", Snackbar.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Logger.logByClass(getClass(), "groupId = " + item.getGroupId() + ", itemId = " + item.getItemId());
        int menuId = item.getItemId();
        if (item.getGroupId() != 0) {// group 为 0 时不切换内容
            showFragment(menuId, item.getTitleCondensed());
        }

        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    private void showFragment(int menuId, CharSequence title) {
        BaseFragment fragment = menuFragments.get(menuId);
        if (fragment != null) {
            checkedMenuId = menuId;
            getSupportFragmentManager().beginTransaction().replace(R.id.drawer_content_layout, fragment).commit();
        }
        // The title is set even when menuId has no fragment; in that case the content and
        // checkedMenuId stay as they were.
        setTitle(title);
    }
}
