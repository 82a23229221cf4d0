/*
 * Shows the main screen: a list fragment for the selected menu item, a left drawer menu and a
 * toolbar search. onCreate clears the cached menu, requests the menu and settings through
 * UpdateEntitiesService, and loads the saved or first menu item before it builds the drawer. After
 * that, events arriving at onMessageEvent drive the screen: menu clicks swap the list, and a
 * finished menu sync reloads the menu, the user name and the drawer. A finished list sync reloads
 * the matching list. The selection, the search text and the shown list are shared by these paths.
 * The static Notificator.defaultAction and defaultActionParams are read once by loadMenuItem and
 * then cleared.
 */
package com.daldeto.doctoreleks.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.data.MenuProvider;
import com.daldeto.doctoreleks.data.SyncState;
import com.daldeto.doctoreleks.data.UserInfoHolder;
import com.daldeto.doctoreleks.data.UsersProvider;
import com.daldeto.doctoreleks.firebase.Notificator;
import com.daldeto.doctoreleks.firebase.RegistrationIntentService;
import com.daldeto.doctoreleks.fragment.DrawerFragment;
import com.daldeto.doctoreleks.fragment.ListDataFragment;
import com.daldeto.doctoreleks.manager.ActionManager;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.EventType;
import com.daldeto.doctoreleks.model.MenuItem;
import com.daldeto.doctoreleks.model.RequestParameter;
import com.daldeto.doctoreleks.model.ServiceTask;
import com.daldeto.doctoreleks.model.UserInfo;
import com.daldeto.doctoreleks.service.UpdateEntitiesService;
import com.daldeto.doctoreleks.utils.Constants;
import com.daldeto.doctoreleks.utils.Prefs;
import com.daldeto.doctoreleks.utils.Utils;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getName();
    /**
     * The menu item whose list is shown. It is saved under "selected_item", and it is compared
     * with equals so that a click on the same item is ignored.
     */
    private MenuItem mSelectedMenuItem;
    /**
     * The list in the main placeholder, or null before any list is loaded; processMenuWasSynced
     * loads a list only while this is null.
     */
    private ListDataFragment mListDataFragment;
    private DrawerLayout mDrawerLayout;
    private DrawerFragment mLeftDrawerFragment;
    private View mLeftDrawerLayout;

    /**
     * The search text, kept as null rather than an empty string; it is given to each new list and
     * saved when the activity is recreated.
     */
    private String mSearchString;
    private SearchView mSearchView;
    /**
     * Holds the menu item name from the "selecmenuitem" extra while onRestart looks for it; it
     * stays set when no item matches.
     */
    private String mMoveToMenuItem;
    private ActionBarDrawerToggle mDrawerToggle;

    private TextView mUserNameTextView;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    public static void startNew(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of ManageUsersActivity: the current user was deleted
        if (requestCode == Constants.REQUEST_FOR_RESULT) {
            // REQUEST_FOR_RESULT and LOGOUT must stay equal to the request and result codes used by
            // ManageUsersActivity, or a deleted current user is not logged out here.
            if (resultCode == Constants.LOGOUT) {
                doLogout();
            }
        }
    }

    /**
     * Turns a wizard's menu item name into a CLICK_ON_MENU_ITEM event, so the item opens the same
     * way as a drawer click; an empty or unknown name does nothing.
     */
    private void processWizardResult(String menuItemToOpen) {
        if (!TextUtils.isEmpty(menuItemToOpen)) {
            MenuProvider provider = MenuProvider.GetInstance(this);
            MenuItem item = provider.getMenuItemByName(menuItemToOpen);

            if (item != null) {
                EventBus.getDefault().post(new Event(MainActivity.TAG, EventType.CLICK_ON_MENU_ITEM, item));
            }
        }
    }

    /**
     * Clears the current user and marks the menu unsynced so the next main screen requests it
     * again, then returns to the splash screen and closes this one.
     */
    private void doLogout() {
        UserInfoHolder.setUserInfo(null);
        SyncState.getDefault().isMenuSynchronized = false;
        SplashActivity.start(this, true);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opening the main screen removes the launcher badge count.
        ShortcutBadger.removeCount(this);

        // Android requires requestFeature before any content is set, so it runs before
        // super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }

        // Any failure to start the registration service is only shown as a toast, and creation
        // goes on.
        try {
            Intent i = new Intent(this, RegistrationIntentService.class);
            startService(i);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        super.onCreate(savedInstanceState);
        // Clearing the menu and the flag makes processMenuSyncData request GET_USER_MENU on every
        // creation.
        MenuProvider.clearMenu();
        SyncState.getDefault().isMenuSynchronized = false;
        setContentView(R.layout.activity_main);
        processMenuSyncData();
        processSettingsSyncData();
        // The saved selection and search are read here, before the first list is loaded;
        // onRestoreInstanceState runs only after onCreate.
        if (savedInstanceState != null) {
            mSelectedMenuItem = (MenuItem) savedInstanceState.getSerializable("selected_item");
            mSearchString = savedInstanceState.getString("search_string");
        }

        // With no saved selection the first menu item is used; if the provider returns no items,
        // nothing loads until processMenuWasSynced picks one.
        if (mSelectedMenuItem == null) {
            MenuProvider provider = MenuProvider.GetInstance(this);
            MenuItem[] items = provider.getMenuItems();

            if (items != null && items.length > 0) {
                mSelectedMenuItem = items[0];
            }
        }

        if (mSelectedMenuItem != null) {
            loadMenuItem(mSelectedMenuItem);
        }
        // The toolbar must be the action bar before addLeftDrawer, which calls
        // getSupportActionBar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        addLeftDrawer(this);
        prepareUserInfo();
        // syncState matches the toggle icon to the drawer's current open or closed state.
        mDrawerToggle.syncState();

        if (MenuProvider.GetInstance(this).ShowMenuOnStartup)
        {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Shows the user name only when at least two users are stored: with one user the container is
     * hidden and mUserNameTextView stays null, so processMenuWasSynced skips setting the name. It
     * requires a current user in UserInfoHolder.
     */
    protected void prepareUserInfo()
    {
        View userInfoContainer = findViewById(R.id.userInfoContainer);
        UsersProvider usersProvider = new UsersProvider(this);
        UserInfo[] users = usersProvider.getUsers();

        if (users == null || users.length <= 1)
        {
            userInfoContainer.setVisibility(View.GONE);
            return;
        }

        userInfoContainer.setVisibility(View.VISIBLE);
        mUserNameTextView = (TextView)findViewById(R.id.userName);

        if (!TextUtils.isEmpty(UserInfoHolder.getUserInfo().userName))
        {
            mUserNameTextView.setText(UserInfoHolder.getUserInfo().userName);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mSelectedMenuItem = (MenuItem) savedInstanceState.getSerializable("selected_item");
        mSearchString = savedInstanceState.getString("search_string");
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // setIntent makes onRestart read the extras of the newest intent instead of the first one.
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * When the intent carries "selecmenuitem", the extra is removed so it acts only once, and the
     * menu item with that exact name becomes the selection and is loaded.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        Intent intent = getIntent();
        mMoveToMenuItem = intent.getStringExtra("selecmenuitem");

        if (mMoveToMenuItem != null)
        {
            getIntent().removeExtra("selecmenuitem");
            MenuItem[] items = MenuProvider.GetInstance(this).getMenuItems();

            for (MenuItem item : items)
            {
                if (item.name.equals(mMoveToMenuItem))
                {
                    mMoveToMenuItem = null;
                    mListDataFragment = null;
                    mSelectedMenuItem = item;
                    loadMenuItem(mSelectedMenuItem);
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending notification action is opened with no menu item, so the notification decides
        // which list is shown.
        if (Notificator.defaultAction != null) loadMenuItem(null);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is closed.
        if (mDrawerLayout.isDrawerOpen(mLeftDrawerLayout)) {
            mDrawerLayout.closeDrawer(mLeftDrawerLayout);
        } else {
            super.onBackPressed();
        }
    }

    private void processMenuSyncData() {
        // The menu is requested only while it is unsynced; processMenuWasSynced sets the flag to
        // true.
        if (!SyncState.getDefault().isMenuSynchronized) {
            UpdateEntitiesService.doServiceTask(this, ServiceTask.GET_USER_MENU);
        }
    }

    private void processSettingsSyncData() {
        // Settings are requested on every creation, with no sync flag.
        UpdateEntitiesService.doServiceTask(this, ServiceTask.GET_SETTINGS);
    }

    /**
     * Requests list data for every selectable menu item. An item gets one RequestParameter only
     * when both actionIdName and actionId are non-empty.
     */
    private void processSyncData() {
        MenuProvider provider = MenuProvider.GetInstance(this);
        MenuItem[] items = provider.getMenuItems();

        for (MenuItem item : items) {
            if (item.getIsSelectable()) {
                RequestParameter[] requestParameters = null;

                if (!TextUtils.isEmpty(item.actionId) && !TextUtils.isEmpty(item.actionIdName)) {
                    RequestParameter parameter = new RequestParameter(item.actionIdName, item.actionId);
                    requestParameters = new RequestParameter[]{parameter};
                }

                UpdateEntitiesService.doServiceTask(this, ServiceTask.GET_LIST_DATA, item.action, requestParameters);
            }
        }

        // also receive calendars data
        UpdateEntitiesService.doServiceTask(this, ServiceTask.GET_LIST_DATA, "spzIBWApplicationCalendarDetails", null);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) throws Exception {
        // The base class handles the event first; isEventProcessed, checked for menu clicks, comes
        // from it.
        super.onMessageEvent(event);

        switch (event.getEventType()) {
            case CLICK_ON_SETTINGS_BUTTON: {
                ChildListDataActivity.startActivityForResult(this, "spzIBWApplicationSettingDetails ", null);
                break;
            }
            case CLICK_ON_MENU_ITEM: {
                // Any menu click closes the drawer, even one that is then ignored.
                mDrawerLayout.closeDrawer(mLeftDrawerLayout);
                if (event.getData() == null || isEventProcessed) {
                    return;
                }

                MenuItem item = (MenuItem)event.getData();

                if (item.equals(mSelectedMenuItem)) {
                    return;
                }

                // A selectable item replaces the list. Any other item goes to ActionManager, and
                // the current selection stays.
                if (!item.equals(mSelectedMenuItem) && item.getIsSelectable()) {
                    mSelectedMenuItem = item;
                    loadMenuItem(mSelectedMenuItem);
                } else if (!item.getIsSelectable()) {
                    ActionManager actionManager = new ActionManager(this);
                    actionManager.processMenuItem(item);
                }
                break;
            }
            case LIST_DATA_WAS_SYNCED: {
                if (event.getData() != null) {
                    // Actions are compared case-insensitively: a sync of "Orders" reloads a shown
                    // list whose action is "orders", and no other list.
                    String action = event.getData().toString().toLowerCase();

                    if (action.equals(mListDataFragment.action.toLowerCase())) {
                        mListDataFragment.reload();
                    }
                }
                break;
            }
            case USER_MENU_WAS_SYNCED: {
                processMenuWasSynced();
                break;
            }
            case WIZARD_FINISHED: {
                if (event.getData() != null) {
                    String menuItemToOpen = event.getData().toString();
                    processWizardResult(menuItemToOpen);
                }
                break;

            }
            default:
                break;
        }
    }

    /**
     * Runs when the menu sync finishes. It marks the menu synced, reloads the provider and copies
     * the user name from it, then stores the user in the background. If needed it picks and loads
     * a first item, and it refreshes the drawer last so the drawer shows the reloaded menu.
     */
    private void processMenuWasSynced() {
        SyncState.getDefault().isMenuSynchronized = true;
        MenuProvider provider = MenuProvider.GetInstance(this);
        provider.reload();
        UserInfoHolder.getUserInfo().userName = provider.getUserName();

        if (!TextUtils.isEmpty(UserInfoHolder.getUserInfo().userName) && mUserNameTextView != null)
        {
            mUserNameTextView.setText(UserInfoHolder.getUserInfo().userName);
        }

        new UserUpdateTask().execute();

        if (mSelectedMenuItem == null) {
            MenuItem[] items = provider.getMenuItems();

            if (items != null && items.length > 0) {
                mSelectedMenuItem = items[0];
            }
        }

        // A list is loaded only if none is shown, so a late sync does not replace a list the user
        // already opened.
        if (mListDataFragment == null && mSelectedMenuItem != null) {
            loadMenuItem(mSelectedMenuItem);
        }

        mLeftDrawerFragment.setSelectedItem(mSelectedMenuItem);
        mLeftDrawerFragment.updateMenuListAdapter();
        mLeftDrawerFragment.updateUserName();
    }

    /**
     * Chooses which list to show: by default the item's action, with one RequestParameter built
     * from actionIdName and actionId when both are set. A pending notification action overrides
     * this. The chosen list is put in the main placeholder with the current search text.
     */
    private void loadMenuItem(MenuItem item) {
        FragmentManager manager = getSupportFragmentManager();

        RequestParameter[] requestParameters = null;

        if (item != null && !TextUtils.isEmpty(item.actionId) && !TextUtils.isEmpty(item.actionIdName)) {
            RequestParameter parameter = new RequestParameter(item.actionIdName, item.actionId);
            requestParameters = new RequestParameter[]{parameter};
        }

        // a pending notification action takes precedence over the menu item
        String menuItemToOpen = Notificator.defaultAction;
        RequestParameter[] defActionParams = Notificator.defaultActionParams;
        if (TextUtils.isEmpty(menuItemToOpen)) menuItemToOpen = item.action;
        // For a "url" notification the link opens in a web view, and the list falls back to the
        // item's own action; with no item yet (onResume before the menu sync) no list is loaded.
        // Any other notified action opens with the notification's own parameters.
        if ((defActionParams != null) && (menuItemToOpen.equals("url"))) {
            WebViewActivity.startNew(getApplicationContext(), defActionParams[0].value);
            menuItemToOpen = item != null ? item.action : null;
        } else if (defActionParams != null) {
            requestParameters = defActionParams;
        }
        // Both statics are cleared so a notification is handled once; otherwise onResume would
        // open it again.
        Notificator.defaultAction = null;
        Notificator.defaultActionParams = null;
        if (menuItemToOpen == null) return;

        mListDataFragment = ListDataFragment.getInstance(menuItemToOpen, requestParameters, mSearchString);
        // commitAllowingStateLoss avoids the exception a plain commit throws when the state has
        // already been saved, since this also runs from onRestart, onResume and events.
        manager.beginTransaction().replace(R.id.mainFragmentPlaceholder, mListDataFragment, ListDataFragment.TAG).commitAllowingStateLoss();
    }

    /**
     * A bottom bar item puts a new list in the placeholder; it becomes the list on screen.
     */
    public void setListDataFragment(ListDataFragment fragment) {
        mListDataFragment = fragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is left false when the activity is destroyed, so the next main screen requests
        // the menu again.
        SyncState.getDefault().isMenuSynchronized = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the selection and search text so that onCreate can restore them.
        outState.putSerializable("selected_item", mSelectedMenuItem);
        outState.putString("search_string", mSearchString);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets up the drawer and its toggle. After recreation it reuses the drawer fragment found by
     * tag; otherwise it adds a new one. Either way it passes the current selection. Opening or
     * closing the drawer invalidates the options menu, which runs prepareSearchOption again so
     * search is hidden while the drawer is open.
     */
    private void addLeftDrawer(final Context context) {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
                // The soft keyboard is closed when the drawer opens.
                if (Utils.isKeyboardVisible(context)) {
                    Utils.closeSoftKeyboard(context);
                }
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        mLeftDrawerFragment = (DrawerFragment) fragmentManager.findFragmentByTag(DrawerFragment.TAG);
        mLeftDrawerLayout = findViewById(R.id.leftDrawer);

        if (mLeftDrawerFragment == null) {
            mLeftDrawerFragment = new DrawerFragment();
            mLeftDrawerFragment.setSelectedItem(mSelectedMenuItem);
            fragmentManager.beginTransaction().replace(R.id.leftDrawer, mLeftDrawerFragment, DrawerFragment.TAG).commit();
        } else {
            mLeftDrawerFragment.setSelectedItem(mSelectedMenuItem);
        }
    }

    private boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mLeftDrawerLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        prepareSearchOption(menu);
        return true;
    }

    /**
     * Runs each time the options menu is rebuilt. A saved search text opens the search view with
     * that text while the drawer is closed, and a leftover query is cleared when no search is
     * stored.
     */
    private void prepareSearchOption(Menu menu) {
        android.view.MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(!isDrawerOpen());
        mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setQueryHint(getString(R.string.action_search));

        // From JELLY_BEAN on, the flags are added to the existing IME options; older versions
        // replace the options.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mSearchView.setImeOptions(mSearchView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        } else {
            mSearchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        }


        if (mSearchString != null && !isDrawerOpen()) {
            mSearchView.setIconified(false);
            mSearchView.setQuery(mSearchString, false);
        }

        if (mSearchString == null && !TextUtils.isEmpty(mSearchView.getQuery())) {
            mSearchView.setQuery(null, false);
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only drops focus, because filtering already happened as each change
                // was typed.
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each change goes straight to the shown list, with an empty string turned into
                // null so that "no search" has only one value.
                mSearchString = s;

                if (s.equals("")) {
                    mSearchString = null;
                }

                if (mListDataFragment != null) {
                    mListDataFragment.setSearchString(mSearchString);
                }
                return true;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the SearchView close in its usual way.
                mSearchString = null;
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The drawer toggle handles the home button first; other items go to the base class.
        return (mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item));
    }

    /**
     * Stores the current user through UsersProvider in the background, and only when Prefs reports
     * an authenticated session.
     */
    private class UserUpdateTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params) {
            if (Prefs.isAuthenticated())
            {
                UsersProvider usersProvider = new UsersProvider(MainActivity.this);
                usersProvider.storeUserInfo(UserInfoHolder.getUserInfo());
            }

            return null;
        }
    }
}
