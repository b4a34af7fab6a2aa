/*
 * Shows a top-anchored, untitled, transparent-backed dialog listing user links, sized by scaling
 * the given width against a 480-unit reference. The constructor binds an adapter over the supplied
 * list and opens a tapped row's address through an intent action with a "url" extra. The render
 * method later refills that adapter, dropping five named link kinds.
 */
package com.ixvero.control;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvero.entity.UserLink;

import global.IxveRo.R;

import java.util.List;

public class UserLinkDialog extends Dialog {
	
	private ArrayAdapter<UserLink> adapter;
	
	public UserLinkDialog(final Context context,
			double width, double height,
			List<UserLink> userLinkList) {
		super(context);

		WindowManager.LayoutParams lwmp = new WindowManager.LayoutParams();
		// Each size is scaled from a 480 reference, so a width of 720 gives 720 / 480 * 440 = 660
		// pixels here.
		lwmp.width = (int) (width / 480 * 440);
		Window dialogWindow = getWindow();

		dialogWindow.setAttributes(lwmp);
		// Must run before setContentView at the end of the constructor, because the window rejects
		// feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCanceledOnTouchOutside(true);
		getWindow().setGravity(Gravity.TOP);

		this.setCanceledOnTouchOutside(true);

		LayoutInflater inflater = getLayoutInflater();

		View layout = inflater.inflate(R.layout.profile_more_link, null);
		layout.setPadding((int) (width / 480 * 10), 5, (int) (width / 480 * 10), 5);
		
		ListView linkList = (ListView) layout.findViewById(R.id.profileMoreLinkList);

		// With a width of 720 the list becomes 360 tall and 600 wide.
		linkList.getLayoutParams().height = (int) (width / 480 * 240);
		linkList.getLayoutParams().width = (int) (width / 480 * 400);
		
		adapter = new LinkListAdapter(context, userLinkList);
		linkList.setAdapter(adapter);
		linkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The address is read from the row's displayed text, so it is whatever getView
				// bound for that position; empty text and the literal "null" start nothing.
				String address = ((TextView) view.findViewById(R.id.profileLinkAddress)).getText().toString();
				if (address != null && !"".equals(address) && !"null".equals(address)) {
					Intent intent = new Intent("com.ixvero.activity.WebViewActivity");
					intent.putExtra("url", address);
					context.startActivity(intent);
				}
			}
		});
		
		setContentView(layout);
	}

	public void render(List<UserLink> UserLinkList) {
		adapter.clear();
		for (UserLink userLink : UserLinkList) {
			// Links named twitter, facebook, youtube, linkedin or mysite are skipped, and every
			// other link is re-added in its original order.
			if ("twitter".equals(userLink.getLinkname())
					|| "facebook".equals(userLink.getLinkname())
					|| "youtube".equals(userLink.getLinkname())
					|| "linkedin".equals(userLink.getLinkname())
					|| "mysite".equals(userLink.getLinkname())) {
				continue;
			} else {
				adapter.add(userLink);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private class LinkListAdapter extends ArrayAdapter<UserLink> {
		private final Context context;
		/**
		 * This is the same list the adapter was built on, so adds and clears made through the
		 * adapter show up here.
		 */
		private final List<UserLink> values;

		public LinkListAdapter(Context context, List<UserLink> values) {
			super(context, R.layout.profile_more_link_item, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, and convertView is not reused.
			View rowView = inflater.inflate(R.layout.profile_more_link_item, parent, false);
			TextView labelTextView = (TextView) rowView.findViewById(R.id.profileLinkLabel);
			TextView addressTextView = (TextView) rowView.findViewById(R.id.profileLinkAddress);
			
			labelTextView.setText(values.get(position).getLinkname());
			addressTextView.setText(values.get(position).getLink_url());
			return rowView;
		}
	}

}
