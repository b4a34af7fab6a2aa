/*
 * Hosts the main tabs. Home, Messages, Calls and More are separate activities, while Contacts is a
 * ListView in this layout backed by UserManager's contact list. onCreate adds the tabs, gets data
 * access through openHandler and builds the contacts adapter. onResume fetches the unread counts
 * in the background and writes them into the Messages and Calls labels. Tab positions follow the
 * order of the addTab calls, and the index constants depend on that order.
 */
package com.ixvero.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvero.control.ContactsAdapter;
import com.ixvero.entity.DaoMaster;
import com.ixvero.entity.DaoSession;
import com.ixvero.entity.User;
import com.ixvero.entity.UserDao;
import com.ixvero.entity.UserManager;
import com.ixvero.handler.UserHandler;
import com.ixvero.handler.UserHandlerProxy;

import global.IxveRo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in screen: Home, Messages, Calls, Contacts and More tabs. The Messages and Calls
 * labels carry the login user's unread counts.
 */
public class TabBarActivity extends TabActivity {

	/**
	 * Positions follow addTab order: home 0, messages 1, calls 2; reordering the tabs means moving
	 * these too.
	 */
	private static final int MESSAGES_TAB = 1;
	private static final int CALLS_TAB = 2;

	private UserHandler userHandler;
	private UserDao userDao;
	private ContactsAdapter contactsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_bar);

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator(getText(R.string.tab_home))
				.setContent(new Intent(this, Menu.class)));
		tabHost.addTab(tabHost.newTabSpec("messages").setIndicator(getText(R.string.tab_messages))
				.setContent(new Intent(this, ViewMessages.class)));
		tabHost.addTab(tabHost.newTabSpec("calls").setIndicator(getText(R.string.tab_calls))
				.setContent(new Intent(this, CallHistory.class)));
		// The content is a view id from tab_bar rather than an intent, so this tab is drawn inside
		// this activity.
		tabHost.addTab(tabHost.newTabSpec("contacts").setIndicator(getText(R.string.tab_contacts))
				.setContent(R.id.contactsList));
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator(getText(R.string.tab_more))
				.setContent(new Intent(this, MoreActivity.class)));

		openHandler();

		List<User> contacts = UserManager.getInstance().getContacts();
		// With no contacts loaded yet, an empty list is used, and the adapter then holds that list
		// instead of UserManager's.
		if (contacts == null) {
			contacts = new ArrayList<User>();
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		contactsAdapter = new ContactsAdapter(this, R.layout.contacts_item, contacts, userHandler,
				metrics.widthPixels, metrics.heightPixels, userDao);
		ListView contactsList = (ListView) findViewById(R.id.contactsList);
		contactsList.setAdapter(contactsAdapter);

		// A contact removed on a profile leaves UserManager's list, which the adapter holds, so
		// the rows are redrawn whenever the tab is shown.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if ("contacts".equals(tabId)) {
					contactsAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * A TabActivity cannot be a BaseActivity, so it takes the DAOs of BaseActivity's shared
	 * session (readable within this package; the Home tab's Menu has opened it by now), or opens
	 * the database the same way when no screen has.
	 */
	private void openHandler() {
		// When a session already exists it is reused, so this screen and the others share one
		// session.
		DaoSession daoSession = BaseActivity.daoSession;
		if (daoSession == null) {
			// Same helper and database name as the fallback; a session opened here is kept only by
			// this activity.
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "ixvero", null);
			daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
		}
		userDao = daoSession.getUserDao();
		userHandler = new UserHandlerProxy(userDao, daoSession.getUserContactDao(),
				daoSession.getStoredFlickDao(), daoSession.getStoredCallDao(),
				daoSession.getUserLinkDao(), daoSession.getUserPhoneNumberDao(),
				daoSession.getPostHubDao());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Done in onResume so the counts are fetched again whenever the tab bar comes back to the
		// front, not only when it is created.
		loadUnread();
	}

	/**
	 * getUnread answers [unread messages, unread calls].
	 */
	private void loadUnread() {
		User loginUser = UserManager.getInstance().getUser();
		// Before sign-in there is no id to count for, so the labels keep their plain text.
		if (loginUser == null)
			return;

		new AsyncTask<Long, Void, int[]>() {
			@Override
			protected int[] doInBackground(Long... ids) {
				return userHandler.getUnread(ids[0]);
			}

			@Override
			protected void onPostExecute(int[] unread) {
				// A null answer leaves the labels as they were.
				if (unread != null) {
					setTabLabel(MESSAGES_TAB, getText(R.string.tab_messages), unread[0]);
					setTabLabel(CALLS_TAB, getText(R.string.tab_calls), unread[1]);
				}
			}
		}.execute(loginUser.getId());
	}

	/**
	 * "Messages (2)" while there are unread items, the plain label otherwise.
	 */
	private void setTabLabel(int index, CharSequence label, int count) {
		View indicator = getTabHost().getTabWidget().getChildTabViewAt(index);
		// null when index is past the last tab.
		if (indicator == null)
			return;
		// android.R.id.title is the text view of the platform's default tab indicator; an
		// indicator without it is left alone.
		TextView title = (TextView) indicator.findViewById(android.R.id.title);
		if (title != null) {
			// A count of 0 or less shows the label alone, so "Calls (3)" goes back to "Calls" once
			// the calls are read.
			title.setText(count > 0 ? label + " (" + count + ")" : label);
		}
	}
}
