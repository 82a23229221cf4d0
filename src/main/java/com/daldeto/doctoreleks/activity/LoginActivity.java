/*
 * Drives the username/password login screen and the extra menu buttons shown under it. start picks
 * this class or its fingerprint subclass LoginMActivity. onCreate reads the "clear_form" extra and
 * then loads a stored anonymous-details response. That response supplies the menu items and the
 * agreement URL, and prepareControls builds the form and buttons from it. A login click is
 * validated, then LoginUserTask calls the server off the main thread and saves the user info.
 * processLogin then routes to MainActivity or AgreementActivity. UserInfoHolder's shared user info
 * carries the login, password and remember-me flag between these steps.
 */
package com.daldeto.doctoreleks.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.data.UserInfoHolder;
import com.daldeto.doctoreleks.data.UsersProvider;
import com.daldeto.doctoreleks.firebase.Notificator;
import com.daldeto.doctoreleks.manager.ActionManager;
import com.daldeto.doctoreleks.model.LoginResult;
import com.daldeto.doctoreleks.model.MenuItem;
import com.daldeto.doctoreleks.server.WebServerMethods;
import com.daldeto.doctoreleks.utils.DialogUtils;
import com.daldeto.doctoreleks.utils.NetworkStateHelper;
import com.daldeto.doctoreleks.utils.Prefs;
import com.daldeto.doctoreleks.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private final static String TAG = LoginActivity.class.getSimpleName();

	private EditText mUserNameEditBox;
	private EditText mUserPasswordEditBox;
	private ImageView mRememberMeCheckBox;

	private boolean mClearForm;

	private MenuItem[] mMenuItems;
	private LinearLayout mLtButtons;
	private Dialog mProgressDialog;
	
	private static final String KEY_NAME = "my_key";
	
	public static void start(Context callingActivity, boolean clearForm) {
		Intent intent;
		// The subclass is chosen only on API 23 or later and only for one particular app_name
		// string. That matches the guard LoginMActivity.onCreate uses before injecting its
		// fingerprint members.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && callingActivity.getString(R.string.app_name).equals("Dobrobut")) {
			intent = new Intent(callingActivity, LoginMActivity.class);
		} else {
			intent = new Intent(callingActivity, LoginActivity.class);
		}
		intent.putExtra("clear_form", clearForm);
		callingActivity.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		// Must run before the mClearForm check, since the field is only set here.
		getExtras();

		if (mClearForm) {
			UserInfoHolder.setUserInfo(null);
		}
		mLtButtons = (LinearLayout)findViewById(R.id.lt_buttons);
		reloadDataFromFile();
	}

	private void reloadDataFromFile() {
		try {
			String menuResponse = Utils.getFileSources(this, "spzIBWAnonymousApplicationDetails", null);
			if(menuResponse != null){
				// Gson reads the "menu" array, and org.json separately reads the first
				// "agreementUrl" entry.
				JsonObject jsonObject = new JsonParser().parse(menuResponse).getAsJsonObject();
				JsonArray menuArray = jsonObject.getAsJsonArray("menu");
				// mMenuItems is assigned before the agreement URL is read. If that later lookup
				// throws, the menu buttons still appear, but Notificator.agreementUrl keeps
				// whatever value it had before.
				mMenuItems = Utils.createGsonBuilder().fromJson(menuArray, MenuItem[].class);
	            final JSONObject devStaging = new JSONObject(menuResponse);
	            final JSONArray devUrlsArr = devStaging.getJSONArray("agreementUrl");
	            final JSONObject devUrl = devUrlsArr.getJSONObject(0);
	            Notificator.agreementUrl = devUrl.getString("url");
			}
		} catch (Exception ex) {
		} 
		// Runs even when no response is stored or parsing failed. In that case mMenuItems stays
		// null and only the login form is built.
		prepareControls();
	}

	private void getExtras() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			mClearForm = getIntent().getExtras().getBoolean("clear_form", false);
		}
	}

	private void prepareControls() {

		mUserNameEditBox = (EditText) findViewById(R.id.userName);
		if (!TextUtils.isEmpty(UserInfoHolder.getUserInfo().userLogin)) {
			mUserNameEditBox.setText(UserInfoHolder.getUserInfo().userLogin);
		}

		mUserPasswordEditBox = (EditText) findViewById(R.id.userPassword);
		// The password is prefilled only when remember-me is on, mirroring LoginUserTask, which
		// saves it only in that case.
		if (UserInfoHolder.getUserInfo().isRememberMe && !TextUtils.isEmpty(UserInfoHolder.getUserInfo().userPassword)) {
			mUserPasswordEditBox.setText(UserInfoHolder.getUserInfo().userPassword);
		}

		Button loginButton = (Button) findViewById(R.id.loginButton);
		// getIdentifier returns 0 when this build has no such color resource, so the stroke
		// background is applied only in builds that define "login_button_border_color".
		int loginBorderColorId = this.getResources().getIdentifier("login_button_border_color", "color", this.getPackageName());
		if (loginBorderColorId != 0) {
			int resourceID = this.getResources().getIdentifier("button_bg_stroke", "drawable", this.getPackageName());
			loginButton.setBackgroundResource(resourceID);
		}
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String userLogin = mUserNameEditBox.getText().toString();
				final String userPassword = mUserPasswordEditBox.getText().toString();

				// The && short-circuits: with both fields empty, only the username toast appears,
				// because the password check never runs.
				if(isCorrectUserName(userLogin) && isCorrectUserPassword(userPassword)){

					final NetworkStateHelper helper = new NetworkStateHelper(LoginActivity.this);
					if (helper.isConnectionAvailable()) {
						new LoginUserTask().execute(userLogin, userPassword);
					} else {
						Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.network_error), Toast.LENGTH_LONG).show();
					}

				}

			}
		});
		final Button touchIdButton = (Button) findViewById(R.id.btn_touch_id);
		View.OnClickListener touchIdBtnClick = new View.OnClickListener() {
	        @Override
			public void onClick(View v) {
	        	doLoginWithTouchId();
	        }
		};
		touchIdButton.setOnClickListener(touchIdBtnClick);
		
		mRememberMeCheckBox = (ImageView) findViewById(R.id.rememberMeCheckBox);
		setRememberMeCheckBoxImage();
		findViewById(R.id.rememberMeContainer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoHolder.getUserInfo().isRememberMe = !UserInfoHolder.getUserInfo().isRememberMe;
				setRememberMeCheckBoxImage();
			}
		});
		if(mMenuItems != null){
			final LayoutInflater inflater = getLayoutInflater();
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the auth flag before a menu action runs, so these actions proceed as
					// not logged in.
					Prefs.setBooleanProperty(R.id.is_auth, false);
					final ActionManager actionManager = new ActionManager(LoginActivity.this);
					// The button's tag holds its array index, so the click maps back to the
					// matching MenuItem.
					actionManager.processMenuItem(mMenuItems[(Integer) v.getTag()]);
				}
			};
			Button b;
			for(int index = 0; index < mMenuItems.length; index++){
				MenuItem item = mMenuItems[index];
				// Inflating against mLtButtons without attaching gives the button the parent's
				// layout params; addView below attaches it.
				b = (Button)inflater.inflate(R.layout.layout_outh_button, mLtButtons, false);
				int bottomBorderColorId = this.getResources().getIdentifier("login_bottom_buttons_border_color", "color", this.getPackageName());
				if (bottomBorderColorId != 0) {
					int resourceID = this.getResources().getIdentifier("bottom_buttons_bg_stroke", "drawable", this.getPackageName());
					b.setBackgroundResource(resourceID);
				}
				b.setText(item.caption);
				int textColorId = this.getResources().getIdentifier("login_edit_text_color", "color", this.getPackageName());
				if (textColorId != 0) {
					b.setTextColor(getResources().getColor(R.color.login_edit_text_color));
				}
				// Stores the position so the shared listener can find the item; one listener
				// serves every button.
				b.setTag(index);
				b.setOnClickListener(onClickListener);
				mLtButtons.addView(b);
			}
		}
	}
	
	/**
	 * Intentionally empty here; LoginMActivity overrides it to start fingerprint authentication.
	 */
	protected void doLoginWithTouchId() {
		
	}

	private void setRememberMeCheckBoxImage() {
		if (UserInfoHolder.getUserInfo().isRememberMe) {
			mRememberMeCheckBox.setImageResource(R.drawable.checked);
		} else {
			mRememberMeCheckBox.setImageResource(R.drawable.unchecked);
		}
	}

	/**
	 * Returns false and shows a toast when the name is null or empty; any other text passes.
	 */
	protected boolean isCorrectUserName(String userName) {

		boolean isCorrect = true;

		if (TextUtils.isEmpty(userName)) {
			isCorrect = false;
			Toast.makeText(LoginActivity.this, getString(R.string.incorrect_phone_number), Toast.LENGTH_LONG).show();
		}

		return isCorrect;
	}

	protected boolean isCorrectUserPassword(String userPassword) {

		boolean isCorrect = true;

		if (TextUtils.isEmpty(userPassword)) {
			isCorrect = false;
			Toast.makeText(LoginActivity.this, getString(R.string.incorrect_user_password), Toast.LENGTH_LONG).show();
		}

		return isCorrect;
	}
	
	private void ShowAgreementAlert(){

		new AlertDialog.Builder(this)
		  .setTitle("Your Alert")
		  .setMessage("Are you sure?")
		  .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		      // Return to application and do nothing
		    	dialog.cancel();
		    }
		  })
		  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	final SharedPreferences preferences = getApplicationContext().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = preferences.edit();
				// Writes the same "is_first_login" flag that processLogin reads as "agreement
				// accepted", so later logins skip the agreement step.
				editor.putBoolean("is_first_login", true);
				editor.commit();
				Prefs.setBooleanProperty(R.id.is_auth, true);
				MainActivity.start(LoginActivity.this);
				LoginActivity.this.finish();
		    }
		  })
		  .create()
		  .show();
	}

	protected class LoginUserTask extends AsyncTask<String, Void, LoginResult> {

		@Override
		protected LoginResult doInBackground(String... params) {

			final String userName = params[0];
			final String userPassword = params[1];

			final LoginResult loginResult = WebServerMethods.tryToLogin(userName, userPassword);

			// User info is saved only on a non-empty access token. A failed login leaves the
			// holder and storage unchanged.
			if (loginResult != null && !TextUtils.isEmpty(loginResult.accessToken)) {

				UserInfoHolder.getUserInfo().userLogin = userName;

				if (UserInfoHolder.getUserInfo().isRememberMe) {
					UserInfoHolder.getUserInfo().userPassword = userPassword;
				} else {
					// When remember-me is off, the saved password is cleared, so an earlier
					// remembered one is not kept.
					UserInfoHolder.getUserInfo().userPassword = null;
				}

				UsersProvider userProvider = new UsersProvider(LoginActivity.this);
				userProvider.storeUserInfo(UserInfoHolder.getUserInfo());

			}

			return loginResult;
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute already runs on the main thread, so the runOnUiThread inside executes
			// immediately.
			showProgressDialog(getString(R.string.try_to_login_message));
		};

		@Override
		protected void onPostExecute(LoginResult loginResult) {
			dismissProgressDialog();
			// The dialog is hidden before routing, so it does not linger over MainActivity or
			// AgreementActivity.
			processLogin(loginResult);
		}
	}
	
	private void dismissProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtils.hideDialog(mProgressDialog);
			}
		});
	}

	private void showProgressDialog(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialog = DialogUtils.createIndeterminateDialog(LoginActivity.this, message);
				// DialogUtils may return null, so show is guarded.
				if (mProgressDialog != null) {
					mProgressDialog.show();
				}
			}
		});
	}
	
	private void processLogin(LoginResult loginResult) {
		if (loginResult != null) {
			if (!TextUtils.isEmpty(loginResult.accessToken)) {
				final SharedPreferences preferences = getApplicationContext().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
				Boolean isAgreementAccepted = preferences.getBoolean("is_first_login", false);
				// MainActivity is reached if the agreement was already accepted or no agreement
				// URL was loaded. Otherwise AgreementActivity opens and this screen stays in
				// place, with is_auth not yet set.
				if(isAgreementAccepted || TextUtils.isEmpty(Notificator.agreementUrl)){
					Prefs.setBooleanProperty(R.id.is_auth, true);
					MainActivity.start(LoginActivity.this);
					LoginActivity.this.finish();
				}else{
					AgreementActivity.start(LoginActivity.this);
				}
			} else {
				Toast.makeText(LoginActivity.this, loginResult.errorDescription, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(LoginActivity.this, getString(R.string.unexpected_server_error), Toast.LENGTH_LONG).show();
		}
	}

}
