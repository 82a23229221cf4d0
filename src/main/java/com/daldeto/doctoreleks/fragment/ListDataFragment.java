/*
 * Shows the cached data for one server action as a plain list, a tab pager, a popup actions dialog
 * or a message dialog, with optional header rows, a background image and a bottom navigation bar.
 * onCreate reads the factory arguments, and onCreateView binds the views and calls reload().
 * reload() reads the cached file, builds the DataModel and lets listOrTabs() pick the
 * presentation. onResume subscribes to EventBus and requests a refresh, and a
 * LIST_DATA_WAS_REFRESHED event naming the same action runs reload() again. onPause unsubscribes,
 * so register and unregister stay paired. Tab pages are nested instances of this class in the
 * child fragment manager.
 */
package com.daldeto.doctoreleks.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.activity.ChildListDataActivity;
import com.daldeto.doctoreleks.activity.MainActivity;
import com.daldeto.doctoreleks.adapter.ListDataArrayAdapter;
import com.daldeto.doctoreleks.data.DataModelBuilder;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.model.DataHeader;
import com.daldeto.doctoreleks.model.DataModel;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.RequestParameter;
import com.daldeto.doctoreleks.model.ServiceTask;
import com.daldeto.doctoreleks.server.WebServerMethods;
import com.daldeto.doctoreleks.service.UpdateEntitiesService;
import com.daldeto.doctoreleks.utils.DialogUtils;
import com.daldeto.doctoreleks.utils.FileProcessor;
import com.daldeto.doctoreleks.utils.IOHelper;
import com.daldeto.doctoreleks.utils.Utils;
import com.daldeto.doctoreleks.widgets.tabs.SlidingTabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListDataFragment extends Fragment {

	/**
	 * Substrings of the action that choose a dialog in listOrTabs(). The popup tag is tested
	 * first, so an action that contains both tags gets the actions dialog.
	 */
	private static final String TAG_MESSAGE = "message:";
	private static final String TAG_POPUP = "popup:";

	private View mView;
	private ListView mListView;

	private Context mContext;

	private ListDataArrayAdapter mListDataAdapter;

	private View mHeaderContainer;
	private View mHeader1Container;
	private View mHeader2Container;
	private View mHeader3Container;

	private TextView mHeader1 = null;
	private TextView mHeader2 = null;
	private TextView mHeader3 = null;

	private TextView mHeaderSub1 = null;
	private TextView mHeaderSub2 = null;
	private TextView mHeaderSub3 = null;

	private Dialog mDialogAction;

	private SwipeRefreshLayout mSwipeView;

	private ViewPager mPager;
	private TabsPagerAdapter mPagerAdapter;
	private SlidingTabLayout mTabs;
	private ArrayList<DataContent> mDataContents;
	/**
	 * Ids toggled by multiselect click events, each stored as "<idName>id</idName>". Toggling
	 * keeps at most one copy of each id.
	 */
	private ArrayList<String> mSelectedItems = new ArrayList<String>();

	private View mLtTabs;
	/**
	 * Stays null when the factory got no parameters. reloadDataFromFile() and
	 * changeBottomTabBarScreen() may replace it.
	 */
	private RequestParameter[] mParameters;
	public DataModel mDataModel;
	public String action;
	private String mSearchString;
	private ImageView mImgBackground;
	private BottomNavigationBar mbottomNavigationBar;
	/**
	 * CTBottomBarItem rows in the order their tabs were added to the bar, so a tab position
	 * indexes this list in changeBottomTabBarScreen().
	 */
	private ArrayList<DataContent> mBottomBarContentList;

	/**
	 * Static, so shared by every instance. Holds image1 and text1 of the last CTRightHeaderButton
	 * row where either is non-empty. It stays null until such a row is seen and is not reset by
	 * later data that lacks one.
	 */
	public static List<String> CT_RIGHT_HEADER_BUTTON_ITEMS = null;
	/**
	 * Leaves "change_title" unset, so onCreate defaults it to true and this instance sets the
	 * activity title.
	 */
	public static ListDataFragment getInstance(String action,RequestParameter[] requestParameters,
			String searchString) {
		ListDataFragment fragment = new ListDataFragment();
		Bundle bundle = new Bundle();
		bundle.putString("mAction", action);
		bundle.putString("search_string", searchString);
		if (requestParameters != null) {
			bundle.putParcelableArray("action_parameters", requestParameters);
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	private boolean mChangeTitle;
	private MenuItem mRightHeaderButton;

	/**
	 * Used for tab pages with changeTitle false. No search string is stored, so mSearchString
	 * starts null.
	 */
	public static ListDataFragment getInstance(String action,RequestParameter[] requestParameters, boolean changeTitle) {
		ListDataFragment fragment = new ListDataFragment();
		Bundle bundle = new Bundle();
		bundle.putString("mAction", action);
		bundle.putBoolean("change_title", changeTitle);
		if (requestParameters != null) {
			bundle.putParcelableArray("action_parameters", requestParameters);
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	public String getSearchString() {
		return mSearchString;
	}

	/**
	 * Needs mLtTabs, so it may only be called after onCreateView. In list mode it stores the
	 * search and rebuilds the rows. In tab mode it forwards the search to each page, found by the
	 * "android:switcher:<pagerId>:<position>" tag that FragmentPagerAdapter gives its fragments.
	 * Pages not created yet return null and are skipped. If mLtTabs is INVISIBLE, neither branch
	 * runs.
	 */
	public void setSearchString(String searchString) {
		if (mLtTabs.getVisibility() == View.GONE) {
			mSearchString = searchString;
			// An empty list has no adapter yet; updateListDataAdapter() builds it with the search.
			if (mListDataAdapter != null)
				mListDataAdapter.setSearchString(searchString);
			updateListDataAdapter();
		} else if (mLtTabs.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < mPagerAdapter.getCount(); i++) {
				Fragment fragment = getChildFragmentManager()
						.findFragmentByTag(
								"android:switcher:" + R.id.view_pager + ":" + i);
				if (fragment != null && fragment instanceof ListDataFragment) {
					((ListDataFragment) fragment).setSearchString(searchString);
				}
			}
		}
	}

	/**
	 * mIsTabs is true when the first content row of the cached model is CTTab. mIsUpdated is set
	 * once a refresh has been requested from reload() or for a missing cache file, so that request
	 * is made only once per instance.
	 */
	private boolean mIsTabs;
	private boolean mIsUpdated;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		// Missing keys fall back to null, null and true.
		action = getArguments().getString("mAction", null);
		mSearchString = getArguments().getString("search_string", null);
		mChangeTitle = getArguments().getBoolean("change_title", true);
		// "action_parameters" is absent when the factory got null, so mParameters stays null in
		// that case.
		// Restored arguments hold a Parcelable[], so the elements are copied into a typed array.
		Parcelable[] array = getArguments().getParcelableArray("action_parameters");
		if (array != null) {
			mParameters = new RequestParameter[array.length];
			System.arraycopy(array, 0, mParameters, 0, array.length);
		}

	}

	/**
	 * Acts only when mChangeTitle is set and the model has a header. An empty caption shows the
	 * app name. The subtitle is only set when non-empty, so an earlier subtitle remains otherwise.
	 */
	private void setActivityTitle() {
		if (mChangeTitle) {
			if (mDataModel != null && mDataModel.Headers != null && mDataModel.Headers.length > 0) {
				if (getActivity() instanceof AppCompatActivity) {
					if (!TextUtils.isEmpty(mDataModel.Headers[0].caption))
						((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mDataModel.Headers[0].caption);
					else
						((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name));
					if (!TextUtils.isEmpty(mDataModel.Headers[0].captionSub))
						((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(mDataModel.Headers[0].captionSub);
				}
			}
		}
	}

	/**
	 * Reads the cached content for the action and its parameters. When the content is null, it
	 * requests a refresh and leaves mDataModel as it was, so the previous model stays on screen.
	 * An IOException is only logged, and the state is left unchanged.
	 */
	private void reloadDataFromFile() {

		boolean empty = TextUtils.isEmpty(action);

		try {
			if (!empty) {
				String content = Utils.getFileSources(mContext, action,
						mParameters);

				// With no parameters of its own, this action borrows ChildListDataActivity's
				// static parameters and reads the cache again with them.
				if (action.equals("spzIBWAnonymousStaticContent") && mParameters == null) {

					mParameters = ChildListDataActivity.mActionParametersStatic;
					content = Utils.getFileSources(mContext, action,
							mParameters);
				}

				if (content == null) {
					mIsUpdated = true;
					refreshListData();
				} else {
					mDataModel = DataModelBuilder.getDataModel(content);
					DataContent[] dataContents = mDataModel != null ? mDataModel
							.getContent(getActivity(), null) : null;
					// Example: a first row with cellTemplate "CTTab" gives true. A null model,
					// empty content or any other first template gives false.
					mIsTabs = dataContents == null || dataContents.length <= 0
							|| !"CTTab"
									.equals(dataContents[0].cellTemplate) ? false : true;
				}
			}
		} catch (IOException e) {
			Utils.exception(TAG, e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view lookups in prepareControls() and initTabViews() must come before reload(),
		// because listOrTabs() uses mListView, mLtTabs and the header views.
		mView = inflater.inflate(R.layout.fragment_list_data, container, false);

		prepareControls();

		initTabViews(mView);

		reload();

		fillFormHeader();

		prepareSwipeView();

		return mView;
	}

	/**
	 * Does nothing when the model is null or has no content, so the previous list stays. The popup
	 * dialog takes its title from Headers[0].
	 */
	private void listOrTabs() {
		DataContent[] dataContents = mDataModel != null ? mDataModel
				.getContent(getActivity(), null) : null;
		if (dataContents != null && dataContents.length > 0) {
			if (action.contains(TAG_POPUP)) {
				mDialogAction = DialogUtils.customActionsDialog(getActivity(),
						mDataModel.Headers[0].caption, dataContents);
				if (mDialogAction != null)
					mDialogAction.show();
			} else if (action.contains(TAG_MESSAGE)) {
				mDialogAction = DialogUtils
						.simpleDialog(getActivity(), mDataModel);
				if (mDialogAction != null)
					mDialogAction.show();
			} else if ("CTTab".equals(dataContents[0].cellTemplate)) {
				prepareTabs(mDataModel);
			} else {
				updateListDataAdapter();
			}
		}
	}

	/**
	 * setOffscreenPageLimit(5) keeps up to five pages on each side of the current one alive
	 * instead of recreating them.
	 */
	private void initTabViews(View v) {

		mLtTabs = v.findViewById(R.id.lt_tabs);
		mPager = (ViewPager) v.findViewById(R.id.view_pager);
		mTabs = (SlidingTabLayout) v.findViewById(R.id.tabs);

		mTabs.setCustomTabView(R.layout.layout_custom_tab, R.id.tab_text);
		mTabs.setDistributeEvenly(false);
		mTabs.setBackgroundColor(getResources().getColor(R.color.primary_color));
		mTabs.setSelectedIndicatorColors(getResources().getColor(
				R.color.color_text_tab_indicator));
		mPager.setOffscreenPageLimit(5);
	}

	/**
	 * Swaps the list for the pager and builds a new adapter on the child fragment manager. It then
	 * selects the first row marked active. If none is active, the pager stays on page 0.
	 */
	private void prepareTabs(DataModel dataModel) {
		mDataContents = new ArrayList<DataContent>(Arrays.asList(dataModel
				.getContent(getContext(), null)));
		mListView.setVisibility(View.GONE);
		mLtTabs.setVisibility(View.VISIBLE);
		mPagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		mTabs.setViewPager(mPager);

		for (int i = 0; i < mDataContents.size(); i++) {
			if (mDataContents.get(i).isActive()) {
				mPager.setCurrentItem(i);
				break;
			}
		}
	}

	/**
	 * Pull-to-refresh works only inside MainActivity and is disabled elsewhere. The spinner is
	 * stopped by the LIST_DATA_WAS_REFRESHED handler.
	 */
	private void prepareSwipeView() {
		mSwipeView = (SwipeRefreshLayout) mView.findViewById(R.id.swipeLayout);
		if (getActivity() instanceof MainActivity) {
			mSwipeView.setColorSchemeResources(R.color.primary_color, R.color.primary_color, R.color.primary_color, R.color.primary_color);
			mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh() {
					refreshListData();
				}
			});
		} else {
			mSwipeView.setEnabled(false);
		}
	}

	/**
	 * Called from onResume, the swipe gesture, reload() and reloadDataFromFile(). Any result
	 * arrives later as a LIST_DATA_WAS_REFRESHED event carrying the action.
	 */
	public void refreshListData() {
		// In ChildListDataActivity refresh is requested only for tab pages (the fragments that do
		// not change the title), as their cached data may be another record's; the activity's own
		// list shows what the activity has just fetched, so an spi... action is not sent again.
		if (!(getActivity() instanceof ChildListDataActivity) || !mChangeTitle) {
			UpdateEntitiesService.doServiceTask(
					getActivity(),
					ServiceTask.REFRESH_LIST_DATA,
					action, mParameters);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		setActivityTitle();
		// Subscribing before the refresh request means the fragment is already registered when the
		// refreshed event is posted.
		EventBus.getDefault().register(this);
		refreshListData();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the current rows into the static cache shared by all instances. It stores null if
		// no adapter has been built yet.
		mItemsCachedDeleteMe = getListItems();
		EventBus.getDefault().unregister(this);
	}

	private void prepareControls() {

		mImgBackground = (ImageView) mView.findViewById(R.id.img_background);

		mListView = (ListView) mView.findViewById(R.id.listDataListView);

		// First Header
		mHeaderContainer = mView.findViewById(R.id.headerContainer);
		mHeader1Container = mView.findViewById(R.id.header1Container);
		mHeader1 = (TextView) mView.findViewById(R.id.header1);
		mHeaderSub1 = (TextView) mView.findViewById(R.id.headerSub1);

		// Second Header
		mHeader2Container = mView.findViewById(R.id.header2Container);
		mHeader2 = (TextView) mView.findViewById(R.id.header2);
		mHeaderSub2 = (TextView) mView.findViewById(R.id.headerSub2);

		// Third Header
		mHeader3Container = mView.findViewById(R.id.header3Container);
		mHeader3 = (TextView) mView.findViewById(R.id.header3);
		mHeaderSub3 = (TextView) mView.findViewById(R.id.headerSub3);
	}

	/**
	 * Each of the three header rows goes through setHeaderValues(), and the outer container is
	 * shown if any row is still VISIBLE. The flags start false, so each reduces to
	 * isControlVisible(). setHeaderValues() only ever hides views, so a row hidden once stays
	 * hidden on later reloads.
	 */
	private void fillFormHeader() {
		if (mDataModel != null && mDataModel.Headers != null
				&& mDataModel.Headers.length > 0) {
			DataHeader dataHeader = mDataModel.Headers[0];
			setHeaderValues(mHeader1Container, mHeader1, mHeaderSub1,
					dataHeader.header1, dataHeader.headerSub1);
			setHeaderValues(mHeader2Container, mHeader2, mHeaderSub2,
					dataHeader.header2, dataHeader.headerSub2);
			setHeaderValues(mHeader3Container, mHeader3, mHeaderSub3,
					dataHeader.header3, dataHeader.headerSub3);

			boolean isVisibleHeader1Container = false;
			if (isVisibleHeader1Container
					|| isControlVisible(mHeader1Container)) {
				isVisibleHeader1Container = true;
			}

			boolean isVisibleHeader2Container = false;
			if (isVisibleHeader2Container
					|| isControlVisible(mHeader2Container)) {
				isVisibleHeader2Container = true;
			}

			boolean isVisibleHeader3Container = false;
			if (isVisibleHeader3Container
					|| isControlVisible(mHeader3Container)) {
				isVisibleHeader3Container = true;
			}

			if (isVisibleHeader1Container || isVisibleHeader2Container
					|| isVisibleHeader3Container) {
				mHeaderContainer.setVisibility(View.VISIBLE);
			} else {
				mHeaderContainer.setVisibility(View.GONE);
			}

		} else {
			mHeaderContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(Event event) {

		if (event != null) {
			switch (event.getEventType()) {
			case CLICK_ON_MULTISELECT_LIST_ITEM:
				DataContent content = (DataContent) event.getData();
				// Example: idName "docId" and id "7" give "<docId>7</docId>". A second click on
				// the same item removes it again.
				String id = "<" + content.idName + ">" + content.id + "</"
						+ content.idName + ">";
				if (mSelectedItems.contains(id)) {
					mSelectedItems.remove(id);
				} else {
					mSelectedItems.add(id);
				}
				break;
			case LIST_DATA_WAS_REFRESHED:
				// Every subscribed instance stops its spinner, but only the instance whose action
				// equals the event data reloads.
				mSwipeView.setRefreshing(false);

				if (event.getData() != null
						&& String.valueOf(event.getData()).equals(action)) {
					reload();
				}
				break;
			}
		}
	}

	private boolean isControlVisible(View v) {
		return v.getVisibility() == View.VISIBLE ? true : false;
	}

	/**
	 * Example: header "A" with an empty sub-header hides the sub view, and because either view is
	 * GONE, the whole container is hidden too. A row therefore stays visible only when both texts
	 * are present.
	 */
	private void setHeaderValues(View containerLayout, TextView headerView,
			TextView headerSubView, String header, String headerSub) {
		if (TextUtils.isEmpty(header) && TextUtils.isEmpty(headerSub)) {
			containerLayout.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(header)) {
				headerView.setText(header);
			} else {
				headerView.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(headerSub)) {
				headerSubView.setText(headerSub);
			} else {
				headerSubView.setVisibility(View.GONE);
			}

			if (headerView.getVisibility() == View.GONE
					|| headerSubView.getVisibility() == View.GONE) {
				containerLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Static and shared: the last non-empty rows from setListAdapter(), or whatever onPause found,
	 * possibly null.
	 */
	public static DataContent[] mItemsCachedDeleteMe;

	/**
	 * Builds the first adapter. CTBackground, CTRightHeaderButton, CTContentHeader and
	 * CTBottomBarItem rows are consumed here and not listed. CTContentHeader overwrites
	 * Headers[0], so it assumes at least one header. A background not found locally is fetched by
	 * ProcessFileTask.
	 */
	private void setListAdapter() {
		if (mDataModel != null) {
			ArrayList<DataContent> content = new ArrayList<DataContent>();
			int position = 0;
			for (DataContent item : mDataModel.getContent(mContext,
					mSearchString)) {
				if ("CTBackground".equals(item.cellTemplate)) {
					Bitmap bitmap = IOHelper.getIconByName(mContext,
							item.image1, false);
					if (bitmap != null) {
						mImgBackground.setImageBitmap(bitmap);
						mImgBackground.setVisibility(View.VISIBLE);
					} else {
						new ProcessFileTask().execute(item.image1);
					}
				} else if ("CTRightHeaderButton"
						.equals(item.cellTemplate)) {
					if (!TextUtils.isEmpty(item.image1)
							|| !TextUtils.isEmpty(item.text1)) {
						CT_RIGHT_HEADER_BUTTON_ITEMS = Arrays.asList(item.image1, item.text1);
					}
				} else if ("CTContentHeader".equals(item.cellTemplate)) {
					if (item.text1 != null && !(item.text1.isEmpty())) {
						mDataModel.Headers[0].caption = item.text1;
					}
					if (item.text2 != null && !(item.text2.isEmpty())) {
						mDataModel.Headers[0].captionSub = item.text2;
					}
				} else if ("CTBottomBarItem".equals(item.cellTemplate)) {
					if (mBottomBarContentList == null) {
						mBottomBarContentList = new ArrayList<DataContent>();
					}
					mBottomBarContentList.add(item);
					AddBottomTabBar(item.text1, item.image1);
				} else {
					content.add(item);
				}

				// position counts every row, special ones included, and the bar count uses the
				// same getContent arguments. Example: with four rows, InitBottomTabBar() sees 1,
				// 2, 3 and then 4, and acts only on the fourth.
				position++;
				InitBottomTabBar(position);
			}
			mListDataAdapter = new ListDataArrayAdapter(mContext, content
					.toArray(new DataContent[content.size()]), mSearchString);
			// Only a non-empty result replaces the static cache, so an empty filter result keeps
			// the earlier rows.
			if(getListItems().length > 0)
				mItemsCachedDeleteMe = getListItems();

		} else {
			// A null model still gets an adapter, one with no items.
			mListDataAdapter = new ListDataArrayAdapter(mContext, null,
					mSearchString);
		}

		mListView.setAdapter(mListDataAdapter);
	}

	/**
	 * For tab content seen first in a cache read, it requests a refresh instead of drawing. The
	 * later refreshed event calls reload() with mIsUpdated set, and listOrTabs() then builds the
	 * tabs. fillFormHeader() runs here as well as in onCreateView.
	 */
	public void reload() {
		reloadDataFromFile();
		fillFormHeader();
		if (mIsTabs && !mIsUpdated) {
			mIsUpdated = true;
			refreshListData();
		} else {
			listOrTabs();
		}
		// After listOrTabs(), so a CTContentHeader row's caption and subtitle are shown.
		setActivityTitle();
	}

	/**
	 * Forces list mode. It reuses the existing adapter by replacing its items, which keeps the
	 * adapter's own search string, or builds one through setListAdapter() the first time.
	 */
	private void updateListDataAdapter() {
		mListView.setVisibility(View.VISIBLE);

		mLtTabs.setVisibility(View.GONE);

		if (mListDataAdapter != null) {

			if (mDataModel != null) {
				ArrayList<DataContent> content = new ArrayList<DataContent>();
				int position = 0;
				for (DataContent item : mDataModel.getContent(mContext,
						mSearchString)) {
					if ("CTBackground".equals(item.cellTemplate)) {
						Bitmap bitmap = IOHelper.getIconByName(mContext,
								item.image1, false);
						if (bitmap != null) {
							mImgBackground.setImageBitmap(bitmap);
							mImgBackground.setVisibility(View.VISIBLE);
						} else {
							new ProcessFileTask().execute(item.image1);
						}
					} else if ("CTContentHeader"
							.equals(item.cellTemplate)) {
						if (item.text1 != null && !(item.text1.isEmpty())) {
							mDataModel.Headers[0].caption = item.text1;
						}
						if (item.text2 != null && !(item.text2.isEmpty())) {
							mDataModel.Headers[0].captionSub = item.text2;
						}
					} else if ("CTRightHeaderButton".equals(item.cellTemplate)) {
						if (!TextUtils.isEmpty(item.image1)
								|| !TextUtils.isEmpty(item.text1)) {
							CT_RIGHT_HEADER_BUTTON_ITEMS = Arrays.asList(item.image1, item.text1);
						}
					} else if ("CTBottomBarItem".equals(item.cellTemplate)) {
						if (mBottomBarContentList == null) {
							mBottomBarContentList = new ArrayList<DataContent>();
						}
						mBottomBarContentList.add(item);
						AddBottomTabBar(item.text1, item.image1);
					} else {
						content.add(item);
					}

					// As in setListAdapter(), the position is raised before InitBottomTabBar().
					position++;
					InitBottomTabBar(position);
				}
				mListDataAdapter
						.setItems(content
								.toArray(new DataContent[content.size()]));
			} else {
				mListDataAdapter.setItems(null);
			}

			mListDataAdapter.notifyDataSetChanged();

			mListView.setAdapter(mListDataAdapter);
		} else {
			setListAdapter();
		}
	}

	/**
	 * Fetches a background image that is not available locally. On failure, or when the server
	 * call returns false, the image view is hidden.
	 */
	private class ProcessFileTask extends AsyncTask<String, Void, Intent> {
		private String mFileName;

		@Override
		protected Intent doInBackground(String... params) {
			Intent intent = null;
			mFileName = params[0];
			// The ".png" suffix is added only to the name given to FileProcessor, while the
			// download call receives the name as passed.
			mFileName += !IOHelper.isNameWithExtension(mFileName) ? ".png" : "";
			if (WebServerMethods.getImageFile(mContext, params[0])) {
				FileProcessor fileProcessor = new FileProcessor(mContext,
						mFileName);
				intent = fileProcessor.getIntent();
			}
			return intent;
		}

		@Override
		protected void onPostExecute(Intent intent) {
			if (intent != null) {
				// The file path comes back in the "selected_item" extra and is parsed as a URI.
				String filePath = intent.getStringExtra("selected_item");
				mImgBackground.setVisibility(View.VISIBLE);
				mImgBackground.setImageURI(Uri.parse(filePath));
			} else {
				mImgBackground.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns the fragment's own list rather than a copy, so callers see later toggles.
	 */
	public ArrayList<String> getSelectedItems() {
		return mSelectedItems;
	}

	/**
	 * Null until an adapter exists.
	 */
	public DataContent[] getListItems() {
		return mListDataAdapter != null ? mListDataAdapter.getItems() : null;
	}

	/**
	 * Each page is a nested instance built from the tab row's action and parameters with
	 * changeTitle false. Such a page leaves the title alone and still requests refreshes inside
	 * ChildListDataActivity. Page titles come from text1.
	 */
	private class TabsPagerAdapter extends FragmentPagerAdapter {

		private TabsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			DataContent item = mDataContents.get(index);
			return getInstance(item.action, item.getRequestParameters(), false);
		}

		@Override
		public int getCount() {
			return mDataContents == null ? 0 : mDataContents.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mDataContents.get(position).text1;
		}
	}

	private void AddBottomTabBar(String tabTitle, String imageName){
		// Looks up a drawable by name in the app package. getIdentifier returns 0 when no drawable
		// has that name.
		int resId = mContext.getApplicationContext().getResources().getIdentifier(imageName , "drawable", mContext.getApplicationContext().getPackageName());
		mbottomNavigationBar = (BottomNavigationBar)mView.findViewById(R.id.bottom_navigation_bar);
		// Each call appends one more tab to the bar.
		if(mbottomNavigationBar != null){
			mbottomNavigationBar.addItem(new BottomNavigationItem(resId,tabTitle)
					.setInActiveColorResource(R.color.users_list_background)
					.setActiveColorResource(R.color.users_list_background)
			);
		}


	}

	// Shows and initialises the bottom bar once every content item has been processed.
	private void InitBottomTabBar(int currentPosition){
		// The bar must still be INVISIBLE, so initialise() and the listener run only once until
		// changeBottomTabBarScreen() hides the bar again.
		int count = mDataModel.getContent(mContext, mSearchString).length;
		if(currentPosition == count && mbottomNavigationBar!= null
				&& !mBottomBarContentList.isEmpty()
				&& mbottomNavigationBar.getVisibility() == View.INVISIBLE) {
				mbottomNavigationBar.setVisibility(View.VISIBLE);
				mbottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
				mbottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
				mbottomNavigationBar.initialise();
				SetBottomBarListener( mbottomNavigationBar);
		}

	}

	/**
	 * Selecting and reselecting a tab both navigate, and unselecting does nothing.
	 */
	private void SetBottomBarListener(BottomNavigationBar bottomNavigationBar) {

		bottomNavigationBar
				.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
					@Override
					public void onTabSelected(int position) {
						changeBottomTabBarScreen(position);
					}

					@Override
					public void onTabUnselected(int position) {

					}

					@Override
					public void onTabReselected(int position) {
						changeBottomTabBarScreen(position);
					}
				});
	}

	/**
	 * position indexes mBottomBarContentList. A single request parameter is built only when both
	 * id and idName are non-empty.
	 */
	private void changeBottomTabBarScreen(int position){
		DataContent item = mBottomBarContentList.get(position);
		RequestParameter[] parameters = null;
		if (item != null && !TextUtils.isEmpty(item.id)
				&& !TextUtils.isEmpty(item.idName)) {
			RequestParameter parameter = new RequestParameter(
					item.idName, item.id);
			parameters = new RequestParameter[] { parameter };
		}
		// Hides and clears the bar state before this fragment is replaced.
		mbottomNavigationBar.setVisibility(View.INVISIBLE);
		mBottomBarContentList.clear();
		mImgBackground.setVisibility(View.GONE);

		action = item.action;
		mParameters = parameters;

		// The new instance keeps the current search string, and MainActivity is given it as its
		// list fragment.
		ListDataFragment listDataFragment = ListDataFragment.getInstance(action, parameters,
				mSearchString);
		if (getActivity() instanceof MainActivity)
			((MainActivity) getActivity()).setListDataFragment(listDataFragment);

		// commitAllowingStateLoss lets the replacement run even after the activity has saved its
		// state, at the cost of losing it if that state is restored.
		getFragmentManager().beginTransaction()
				.replace(R.id.mainFragmentPlaceholder, listDataFragment, TAG).commitAllowingStateLoss();

	}

	/**
	 * Used as the log tag and as the fragment tag when replacing.
	 */
	public static final String TAG = ListDataFragment.class.getName();

}
