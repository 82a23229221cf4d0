/*
 * Loads list data for an action and its request parameters, then shows it as swipeable tabs, a
 * single list, an actions popup or a message dialog. start or startActivityForResult put the
 * action, the parameters and the caller's class in the intent; onCreate reads them, and
 * GetListDataTask fetches the data off the main thread and picks the layout in onPostExecute.
 * List-item clicks arrive as EventBus events in onMessageEvent: a few named actions go to settings
 * or process helpers, and any other action replaces mAction and mActionParameters and runs the
 * task again. The search query in mSearchString is pushed into the visible list or every tab,
 * follows back-stack changes and survives recreation with the nested action state.
 */
package com.daldeto.doctoreleks.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.daldeto.doctoreleks.ProcessImplementation.ProcessMoveToMainMenu;
import com.daldeto.doctoreleks.ProcessImplementation.ProcessSyncCalendar;
import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.data.DataModelBuilder;
import com.daldeto.doctoreleks.data.SyncState;
import com.daldeto.doctoreleks.data.UserInfoHolder;
import com.daldeto.doctoreleks.fragment.ListDataFragment;
import com.daldeto.doctoreleks.manager.SettingsManager;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.model.DataModel;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.RequestParameter;
import com.daldeto.doctoreleks.server.WebServerMethods;
import com.daldeto.doctoreleks.utils.Constants;
import com.daldeto.doctoreleks.utils.DialogUtils;
import com.daldeto.doctoreleks.utils.Prefs;
import com.daldeto.doctoreleks.utils.Utils;
import com.daldeto.doctoreleks.widgets.tabs.SlidingTabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChildListDataActivity extends BaseActivity {
    private static final String TAG = ChildListDataActivity.class.getName();
    /**
     * Set in onPostExecute to the parameters of the last action this screen loaded; being static,
     * the value is shared by every instance of the activity.
     */
    public static RequestParameter[] mActionParametersStatic;
    private static final String TAG_POPUP = "popup:";
    private static final String TAG_MESSAGE = "message:";
    private static final String ACTION_LOGOUT = "logout";

    private ViewPager mPager;
    private TabsPagerAdapter mPagerAdapter;
    private SlidingTabLayout mTabs;
    /**
     * One entry per tab, taken from the loaded model when its first item uses the CTTab template;
     * TabsPagerAdapter reads its count, titles and fragments from here.
     */
    public ArrayList<DataContent> mDataContents;
    private String mAction;
    private String mTitleForTabs;
    /**
     * True until the first list or tab set is shown; the first list replaces the placeholder
     * without a back-stack entry, so Back from it leaves the activity.
     */
    private boolean isFirstFragment = true;
    /**
     * Suffix for fragment tags, raised after each transition so that every pushed list gets a
     * distinct tag and back-stack name.
     */
    private int mFragmentId = 0;
    private String mParentActivityClass;
    private String mSearchString;
    private ListDataFragment mListDataFragment;
    /**
     * mLtTabs and mLtFragment are toggled so that either the tab pager or the fragment placeholder
     * is visible.
     */
    private View mLtTabs;
    private View mLtFragment;
    private RequestParameter[] mActionParameters;
    private Dialog mDialogAction;
    private SettingsManager mSettingsManager;
    private SearchView mSearchView;
    /**
     * Records the action, its parameters and the caller's class name; getExtras reads these same
     * keys, and getParentActivityIntent uses the class name for Up navigation.
     */
    public static void start(Context context, String action, RequestParameter[] parameters) {
        Intent intent = new Intent(context, ChildListDataActivity.class);
        intent.putExtra("mAction", action);
        intent.putExtra("action_parameters", parameters);
        intent.putExtra("parent_activity", context.getClass().getName());
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity,  String action, RequestParameter[] parameters) {
        Intent intent = new Intent(activity, ChildListDataActivity.class);
        intent.putExtra("mAction", action);
        intent.putExtra("action_parameters", parameters);
        intent.putExtra("parent_activity", activity.getClass().getName());
        // REQUEST_FOR_RESULT is the request code the caller sees in onActivityResult.
        activity.startActivityForResult(intent, Constants.REQUEST_FOR_RESULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_list_data);
        Utils.initActionBar(this);
        initViews();
        getExtras();
        if (savedInstanceState != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // A nested list was open: the fragment manager has brought it back with its back
            // stack, so its action is restored instead of loading the intent's root action again.
            mAction = savedInstanceState.getString("mAction");
            Parcelable[] array = savedInstanceState.getParcelableArray("action_parameters");
            // Arrays.copyOf with a target class turns the Parcelable[] from the bundle into a
            // RequestParameter[]; a missing array stays null.
            mActionParameters = array != null ? Arrays.copyOf(array, array.length, RequestParameter[].class) : null;
            // Restoring the counter keeps new tags from colliding with those of the restored
            // back-stack entries.
            mFragmentId = savedInstanceState.getInt("fragment_id");
            isFirstFragment = false;
            // The restored top fragment becomes the target for search text and refreshes.
            mListDataFragment = getActiveFragment();
        } else {
            getDataAndFragment();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // After a pop this is the list now on top, so its own query replaces mSearchString
                // and the rebuilt menu shows that list's filter.
                ListDataFragment activeFragment = getActiveFragment();

                if (activeFragment != null) {
                    mListDataFragment = activeFragment;

                    mSearchString = mListDataFragment.getSearchString();

                } else {
                    mSearchString = null;
                }
                // Back at this activity's own tabs, which a pushed list hid, they are shown again.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0 && mPagerAdapter != null) {
                    mLtFragment.setVisibility(View.GONE);
                    mLtTabs.setVisibility(View.VISIBLE);
                }

                if (Utils.isKeyboardVisible(ChildListDataActivity.this)) {
                    Utils.closeSoftKeyboard(ChildListDataActivity.this);
                }

                // Forces onPrepareOptionsMenu, which copies mSearchString back into the
                // SearchView.
                invalidateOptionsMenu();
            }
        });
        mSettingsManager = new SettingsManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first; before any list is shown mListDataFragment is
        // null and nothing is refreshed.
        RefreshListData();
    }

    private ListDataFragment getActiveFragment() {
        ListDataFragment fragment;
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // With an empty back stack the first fragment the manager holds is taken as the active
            // one: the root list, or the first created tab page.
            fragment = getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0
                    ? (ListDataFragment) getSupportFragmentManager().getFragments().get(0) : null;
        } else {
            // Back-stack entries are named with the same tag their fragment was added under in
            // transitionToFragment, so the top entry's name finds the top list.
            String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            fragment = (ListDataFragment) getSupportFragmentManager().findFragmentByTag(tag);
        }

        return fragment;
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A null value means no query was active, and prepareSearchOption then leaves the
        // SearchView collapsed and empty.
        mSearchString = savedInstanceState.getString("search_string");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The query, and the current action for a nested list, survive recreation.
        // onRestoreInstanceState runs before the menu is prepared, so the SearchView is refilled.
        outState.putString("search_string", mSearchString);
        outState.putString("mAction", mAction);
        outState.putParcelableArray("action_parameters", mActionParameters);
        outState.putInt("fragment_id", mFragmentId);
        super.onSaveInstanceState(outState);
    }

    private void getDataAndFragment() {
        // The thread-pool executor lets this first load run without waiting behind other
        // AsyncTasks on the serial executor.
        new GetListDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) throws Exception {
        // Any event first closes a popup or message dialog this screen opened, so choosing an
        // entry in the actions popup also dismisses it.
        DialogUtils.hideDialog(mDialogAction);
        super.onMessageEvent(event);

        if (event != null) {

            switch (event.getEventType()) {
                case CLICK_ON_LIST_ITEM:
                    // Clicks are acted on only while isEventProcessed is false; the sync,
                    // main-menu and list-loading branches set it to true before starting work.
                    if (event.getData() != null && !isEventProcessed) {
                        DataContent dataContent = (DataContent) event.getData();

                        if (dataContent.action != null) {
                            // Matching is case-insensitive: the action is lowercased and every
                            // label, ACTION_LOGOUT included, is lowercase.
                            switch (dataContent.action.toLowerCase()) {
                                case "sync":
                                    isEventProcessed = true;
                                    new ProcessSyncCalendar().execute(this, dataContent.getRequestParameters());
                                    break;

                                case "manageaccount":
                                    mSettingsManager.doManageUsers();
                                    break;

                                case "assigntouchid":
                                    mSettingsManager.doSaveTouchIdData();
                                    break;

                                case ACTION_LOGOUT:
                                    mSettingsManager.doExit();
                                    break;
                                case "movetomainmenu":
                                    isEventProcessed = true;
                                    new ProcessMoveToMainMenu().execute(this, dataContent.getRequestParameters());
                                    break;
                                // Any other action becomes the screen's current action; clearing
                                // the query makes the next list start unfiltered, and execute()
                                // queues the task on AsyncTask's serial executor.
                                default:
                                    isEventProcessed = true;
                                    mAction = dataContent.action;
                                    mActionParameters = dataContent.getRequestParameters();
                                    mSearchString = null;
                                    new GetListDataTask().execute();
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void transitionToFragment(ListDataFragment fragment, boolean addToBackStack) {
        // A transition can be requested from onPostExecute after the activity has gone, so it is
        // dropped when the activity is destroyed (checked on API 17 and up) or finishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        if (isFinishing()) {
            return;
        }

        String fragmentTag;
        // Example: with mFragmentId 2 the tag is ListDataFragment.TAG followed by "2", used both
        // as the fragment tag and the back-stack name.
        fragmentTag = ListDataFragment.TAG + mFragmentId;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Only nested lists get animations and a back-stack entry; the first list simply replaces
        // the placeholder.
        if (addToBackStack) {
            fragmentTransaction.setCustomAnimations(R.anim.pull_in, R.anim.push_out);
            fragmentTransaction.addToBackStack(fragmentTag);
        }

        fragmentTransaction.replace(R.id.fragmentPlaceholder, fragment, fragmentTag);
        // Allowing state loss lets a late onPostExecute commit after onSaveInstanceState instead
        // of throwing.
        fragmentTransaction.commitAllowingStateLoss();

        mFragmentId++;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_data_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        prepareSearchOption(menu);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is routed through onBackPressed, so it acts like Back instead of going
                // straight to getParentActivityIntent.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private boolean processHomeButton() {
        return getSupportFragmentManager().popBackStackImmediate();
    }

    private void prepareSearchOption(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Refetched on every prepare because the menu is rebuilt on each invalidateOptionsMenu
        // call.
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        mSearchView.setIconifiedByDefault(true);
        //keep the soft keyboard out of fullscreen/extract mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mSearchView.setImeOptions(mSearchView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        } else {
            mSearchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        }
        // A stored query expands the view and refills it without submitting; with no stored query,
        // leftover text in the view is cleared.
        if (mSearchString != null) {
            mSearchView.setIconified(false);
            mSearchView.setQuery(mSearchString, false);
        }
        if (mSearchString == null && !TextUtils.isEmpty(mSearchView.getQuery())) {
            mSearchView.setQuery(null, false);
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering already happens on every change, so submit only drops focus and
                // reports the event handled.
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mSearchString = newText;
                // An empty query is stored as null, so null is the single "no filter" value used
                // everywhere else.
                if (newText.equals("")) {
                    mSearchString = null;
                }
                // While a nested list is shown the tabs are hidden and only that list is filtered;
                // while tabs are shown every tab gets the query.
                if (mListDataFragment != null && mLtTabs.getVisibility() == View.GONE) {
                    mListDataFragment.setSearchString(mSearchString);
                } else if (mLtTabs.getVisibility() == View.VISIBLE) {
                    for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                        // FragmentPagerAdapter tags its pages "android:switcher:" plus the pager
                        // id and position; pages not created yet return null and are skipped.
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
                        if (fragment != null && fragment instanceof ListDataFragment) {
                            ((ListDataFragment) fragment).setSearchString(mSearchString);
                        }
                    }
                }
                return true;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mSearchString = null;
                // Returning false lets SearchView do its default collapse after the stored query
                // is cleared.
                return false;
            }
        });
    }

    private void getExtras() {
        // getExtras() is expected to be non-null, which holds when the activity is started through
        // start or startActivityForResult.
        mParentActivityClass = getIntent().getExtras().getString("parent_activity", null);
        mAction = getIntent().getExtras().getString("mAction", null);
        Parcelable[] array = getIntent().getExtras().getParcelableArray("action_parameters");
        if (array != null) {
            mActionParameters = new RequestParameter[array.length];
            // The elements are copied one by one because the bundle returns a Parcelable[], which
            // cannot be cast to RequestParameter[].
            System.arraycopy(array, 0, mActionParameters, 0, array.length);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Intent getParentActivityIntent() {
        Intent parent = super.getParentActivityIntent();
        // The caller's class recorded at start takes precedence; if it is absent or cannot be
        // loaded, the parent from super is returned.
        if (mParentActivityClass != null) {
            try {
                parent = new Intent(this, Class.forName(mParentActivityClass));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return parent;
    }

    private void initViews() {
        mLtTabs = findViewById(R.id.lt_tabs);

        mPager = (ViewPager) findViewById(R.id.view_pager);
        mTabs = (SlidingTabLayout) findViewById(R.id.tabs);

        mTabs.setCustomTabView(R.layout.layout_custom_tab, R.id.tab_text);
        mTabs.setDistributeEvenly(false);

        mTabs.setBackgroundColor(getResources().getColor(R.color.primary_color));
        mTabs.setSelectedIndicatorColors(getResources().getColor(R.color.color_text_tab_indicator));

        // Keeping up to five pages on either side of the current one alive means most tabs exist
        // when the search loop looks them up by tag.
        mPager.setOffscreenPageLimit(5);
        mLtFragment = findViewById(R.id.fragmentPlaceholder);
    }

    private void prepareListDataFragment() {
        mLtTabs.setVisibility(View.GONE);
        mLtFragment.setVisibility(View.VISIBLE);

        // The fragment gets the current action and search string but no parameters; the fetched
        // data for mAction is taken to be what it shows.
        mListDataFragment = ListDataFragment.getInstance(mAction, null, mSearchString);
        // The first call replaces without back stack; later calls push with back stack, so Back
        // returns to the previous list.
        transitionToFragment(mListDataFragment, !isFirstFragment);
        isFirstFragment = false;
    }

    private void prepareTabs(DataModel dataModel) {
        // The first header's caption becomes the action bar title, and the app name is used when
        // it is empty.
        if (!TextUtils.isEmpty(dataModel.Headers[0].caption)) {
            mTitleForTabs = dataModel.Headers[0].caption;
        } else {
            mTitleForTabs = getString(R.string.app_name);
        }

        mDataContents = new ArrayList<>(Arrays.asList(dataModel.getContent(this, null)));
        mLtFragment.setVisibility(View.GONE);
        mLtTabs.setVisibility(View.VISIBLE);
        // Lists opened from a tab are then pushed onto the back stack, and popping the last one
        // makes the listener show the tabs again.
        isFirstFragment = false;
        mPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());

        mPager.setAdapter(mPagerAdapter);

        mTabs.setViewPager(mPager);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mTitleForTabs);
        }
    }

    private RequestParameter[] prepareActionsParameters(RequestParameter[] actionParameters, ArrayList<String> selectedItems) {
        // With no parameter to carry it, the selection is not sent.
        if (selectedItems != null && selectedItems.size() > 0 && actionParameters != null && actionParameters.length > 0) {
            int actionParametersLength = actionParameters.length;
            // The last parameter's value is the element name for the selection. Example: value
            // "Ids" and selected items "7" and "9" give "<Ids>79</Ids>".
            String paramNameForXml = actionParameters[actionParametersLength - 1].value;

            // Values are rewritten in the caller's array, so mActionParameters itself holds the
            // built XML and substituted ids after this runs.
            actionParameters[actionParametersLength - 1].value = getValueXml(paramNameForXml, selectedItems);
        }

        if (actionParameters != null) {
            // values like {{name}} are replaced by the id of the list item with that idName
            for (RequestParameter actionParameter : actionParameters) {
                // Ids come from the current list's items when it has them; otherwise
                // ListDataFragment.mItemsCachedDeleteMe is searched.
                if (actionParameter.value.startsWith("{{") && actionParameter.value.endsWith("}}") && mListDataFragment != null && mListDataFragment.getListItems()
                        != null) {
                    actionParameter.value = getParameterValue(actionParameter.value, mListDataFragment.getListItems());
                } else if (actionParameter.value.startsWith("{{") && actionParameter.value.endsWith("}}") && ListDataFragment.mItemsCachedDeleteMe != null) {
                    actionParameter.value = getParameterValue(actionParameter.value, ListDataFragment.mItemsCachedDeleteMe);
                }
            }
        }

        return actionParameters;
    }

    private String getParameterValue(String actionParameterValue, DataContent[] dataContents) {
        // Example: "{{patientId}}" becomes "patientId", and the id of the first item whose idName
        // is "patientId" is returned; with no match the result is null.
        String paramName = actionParameterValue.replace("{{", "").replace("}}", "");
        for (DataContent dataContent : dataContents) {
            if (paramName.equals(dataContent.idName)) {
                return dataContent.id;
            }
        }

        return null;
    }

    private String getValueXml(String paramNameForXml, ArrayList<String> selectedItems) {
        StringBuilder tag = new StringBuilder();

        // Selected items are concatenated with no separator between the opening and closing
        // element.
        tag.append("<").append(paramNameForXml).append(">");
        for (String selectedItem : selectedItems) {
            tag.append(selectedItem);
        }
        tag.append("</").append(paramNameForXml).append(">");

        return tag.toString();
    }

    public boolean isActionAndParamsEqualTo(String action, ArrayList<RequestParameter> paramList) {
        // Arrays.equals compares the arrays element by element with RequestParameter.equals, so
        // order and count must match as well as the action.
        return this.mAction.equals(action) && Arrays.equals(this.mActionParameters, paramList.toArray(new RequestParameter[paramList.size()]));
    }

    public void RefreshListData() {
        if (mListDataFragment != null) {
            mListDataFragment.refreshListData();
        }
    }

    /**
     * Builds one ListDataFragment per tab from mDataContents, each loading its own action and
     * parameters.
     */
    private class TabsPagerAdapter extends FragmentPagerAdapter {

        private TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            DataContent dataContent = mDataContents.get(position);
            return ListDataFragment.getInstance(dataContent.action, dataContent.getRequestParameters(), false);
        }

        @Override
        public int getCount() {
            // Zero before tabs are prepared, so an adapter attached early shows no pages.
            return mDataContents == null ? 0 : mDataContents.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab label is the item's text1.
            return mDataContents.get(position).text1;
        }
    }

    private class GetListDataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            ArrayList<String> selectedItems = null;
            if (mListDataFragment != null) {
                // The current list's selection is read before the parameters are prepared, so it
                // can be packed into the last parameter.
                selectedItems = mListDataFragment.getSelectedItems();
            }


            RequestParameter[] requestParameters = prepareActionsParameters(mActionParameters, selectedItems);
            // The returned flag only tells onPostExecute whether to build the screen or show the
            // error dialog.
            return WebServerMethods.getServerData(ChildListDataActivity.this, mAction, requestParameters);
        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showProgressDialog(mContext, getString(R.string.get_list_data_message));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            DataContent[] dataContents = null;
            DialogUtils.dismissProgressDialog(mContext);
            // A successful fetch with an empty action changes nothing on screen.
            if (result) {
                if (!TextUtils.isEmpty(mAction)) {
                    try {
                        String currentUser = null;
                        if (Prefs.isAuthenticated()) {
                            currentUser = UserInfoHolder.getUserInfo().userLogin;
                        }

                        // This reads mActionParameters after prepareActionsParameters rewrote it,
                        // so the substituted values are used here too.
                        String fileSources = Utils.getFileSources(ChildListDataActivity.this, mAction, mActionParameters);
                        mActionParametersStatic = mActionParameters;
                        // For logout the cached user and menu sync flag are cleared and the splash
                        // screen replaces this activity, so nothing from the response is shown.
                        if (mAction.equals(ACTION_LOGOUT)) {
                            UserInfoHolder.setUserInfo(null);
                            SyncState.getDefault().isMenuSynchronized = false;
                            SplashActivity.start(ChildListDataActivity.this, true);
                            ChildListDataActivity.this.finish();
                        } else {
                            DataModel dataModel = DataModelBuilder.getDataModel(fileSources);
                            if (dataModel != null) {
                                dataContents = dataModel.getContent(ChildListDataActivity.this, null);
                            }
                            if (dataContents != null && dataContents.length > 0) {
                                // A "popup:" action shows its items as a dialog and a "message:"
                                // action shows a message dialog; in both cases the current list
                                // stays on screen.
                                if (mAction.contains(TAG_POPUP)) {
                                    mDialogAction = DialogUtils.customActionsDialog(ChildListDataActivity.this, dataModel.Headers[0].caption, dataContents);
                                    if (mDialogAction != null) {
                                        mDialogAction.show();
                                    }
                                } else if (mAction.contains(TAG_MESSAGE)) {
                                    mDialogAction = DialogUtils.simpleDialog(ChildListDataActivity.this, dataModel);
                                    if (mDialogAction != null) {
                                        mDialogAction.show();
                                    }
                                } else {
                                    // Only the first item's template decides between a tab set and
                                    // a single list.
                                    if ("CTTab".equals(dataContents[0].cellTemplate)) {
                                        prepareTabs(dataModel);
                                    } else {
                                        prepareListDataFragment();
                                    }
                                }
                            } else {
                                // Empty or unparsable content still opens the list fragment for
                                // the action.
                                prepareListDataFragment();
                            }
                        }
                    } catch (IOException e) {
                        // A read failure is only logged, leaving the previous screen as it was.
                        Utils.exception(TAG, e);
                    }
                }
            } else {
                // simpleDialog builds the error dialog and shows it.
                DialogUtils.simpleDialog(ChildListDataActivity.this, null, getString(R.string.get_list_data_error));
            }
        }
    }
}
