/*
 * Demonstrates a pinned-header refresh list of 100 sections with five text rows each, alternating
 * two header styles by section parity. onCreate builds the list, adds a clickable header row and
 * attaches ListAdapterPinned. It then enables pinning and both refresh directions, wires section
 * and item clicks to toasts, fills the activity's list and notifies the adapter. ListAdapterPinned
 * reads that list for counts and text, and it uses view types plus holder tags to recycle header
 * and row views. Both refresh callbacks end the refresh at once without changing data.
 */
package com.bralefen.views.listview.test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.pinned.PinnedHeaderFrameAdapter;
import com.bralefen.views.listview.pinned.PinnedHeaderRefreshListView;
import com.bralefen.views.listview.pinned.PinnedHeaderRefreshListView.OnPinnedItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for pinned header example.
 */
public class PinnedActivityExample extends Activity implements RefreshAbsListView.OnRefreshListener {

	private PinnedHeaderRefreshListView listView = null;
	/**
	 * Header types are 0 and 1, and item types are 2 and 3. TYPE_COUNT reports these four to the
	 * adapter through getViewTypeCount.
	 */
	private static final int TYPE_HEADER1 = 0;
	private static final int TYPE_HEADER2 = 1;
	private static final int TYPE_ITEM1 = 2;
	private static final int TYPE_ITEM2 = 3;
	private static final int TYPE_COUNT = 4;
	private PinnedHeaderFrameAdapter mTestAdapter = null;
	/**
	 * Indexed by section number; it is filled in onCreate after the adapter is set.
	 */
	private List<ItemData> list = new ArrayList<PinnedActivityExample.ItemData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		listView = new PinnedHeaderRefreshListView(this);
		// The list background is transparent; visible colours come from the header and row views.
		listView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		listView.setSelector(android.R.color.transparent);
		listView.setDividerHeight(0);
		listView.setHeaderIsTranslucent(true);
		setContentView(listView);

		TextView header = getChildTextView();
		header.setText("header");
		// Clicks on this top header row show their own toast, apart from the section and item
		// click listener below.
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "header", Toast.LENGTH_LONG).show();
			}
		});
		listView.addHeaderView(header);
		listView.setHeaderIsTranslucent(true);
		mTestAdapter = new ListAdapterPinned();
		listView.setAdapter(mTestAdapter);
		listView.setOnRefreshListener(this);
		// Pinning and both refresh gestures are switched on here; the refresh callbacks go to this
		// activity, registered just above.
		listView.setPinned(true);
		listView.setHeaderRefreshEnable(true);
		listView.setFooterRefreshEnable(true);

		listView.setOnPinnedItemClickListener(new OnPinnedItemClickListener() {
			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
				// A section click shows that section's title; section 2 shows list.get(2).title.
				Toast.makeText(getApplicationContext(), mTestAdapter.getSectionItem(section).toString(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
				// An item click shows the row text for that section and position from the
				// activity's list.
				Toast.makeText(getApplicationContext(), mTestAdapter.getChildItem(section, position).toString(), Toast.LENGTH_LONG).show();
			}
		});

		// 100 sections of 5 rows each gives 500 child rows.
		for (int i = 0; i < 100; i++) {
			ItemData data = new ItemData();
			data.title = "分组" + i;
			data.data = new ArrayList<String>();
			for (int j = 0; j < 5; j++) {
				data.data.add("分组" + i + "子项" + j);
			}
			list.add(data);
		}

		// This call is needed because the data arrives after setAdapter.
		mTestAdapter.notifyDataSetChanged();
	}

	@Override
	public void headerRefresh() {
		// Ends the refresh immediately, with no data reload.
		listView.setHeaderRefreshFinish(true);
	}

	@Override
	public void footerRefresh() {
		listView.setFooterRefreshFinish();
	}

	/**
	 * Header style for odd sections (TYPE_HEADER1): white text on the parsed background colour.
	 */
	private TextView getHeaderTextView() {
		TextView header = new TextView(this);
		LayoutParams hp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(hp);
		header.setBackgroundColor(Color.parseColor("#aa000000"));
		header.setPadding(30, 30, 30, 30);
		header.setTextColor(getResources().getColor(android.R.color.white));
		return header;
	}

	/**
	 * Header style for even sections (TYPE_HEADER2): white text on darker grey.
	 */
	private TextView getHeaderTextView1() {
		TextView header = new TextView(this);
		LayoutParams hp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(hp);
		header.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
		header.setPadding(30, 30, 30, 30);
		header.setTextColor(getResources().getColor(android.R.color.white));
		return header;
	}

	/**
	 * Row style for TYPE_ITEM1 and for the top header row: black text on white.
	 */
	private TextView getChildTextView() {
		TextView header = new TextView(this);
		LayoutParams hp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(hp);
		header.setBackgroundColor(getResources().getColor(android.R.color.white));
		header.setPadding(30, 30, 30, 30);
		header.setTextColor(getResources().getColor(android.R.color.black));
		return header;
	}

	/**
	 * Row style matched to TYPE_ITEM2: black text on darker grey.
	 */
	private TextView getChildTextView1() {
		TextView header = new TextView(this);
		LayoutParams hp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(hp);
		header.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
		header.setPadding(30, 30, 30, 30);
		header.setTextColor(getResources().getColor(android.R.color.black));
		return header;
	}

	/**
	 * 实现Adapter的相关方法
	 */
	public class SimpleListAdapterPinned extends PinnedHeaderFrameAdapter {
		@Override
		public boolean isSectionChildVisible(int section) {
			return !(section == 5); // children of section 5 are hidden
		}

		@Override
		public int getSectionCount() {
			return 100;
		}

		@Override
		public int getItemCountInSection(int section) {
			return 5;
		}

		@Override
		public View getSectionView(int section, View convertView, ViewGroup parent) {
			TextView header = null;
			if (convertView == null) {
				header = getHeaderTextView();
				convertView = header;
			} else {
				header = (TextView) convertView;
			}
			header.setText(getSectionItem(section));
			return convertView;
		}

		@Override
		public View getItemView(int section, int position, View convertView, ViewGroup parent) {
			TextView child = null;
			if (convertView == null) {
				child = getChildTextView();
				convertView = child;
			} else {
				child = (TextView) convertView;
			}
			child.setText(getChildItem(section, position));
			return convertView;
		}

		@Override
		public String getSectionItem(int position) {
			return "分组" + position;
		}

		@Override
		public String getChildItem(int section, int position) {
			return "分组" + section + "子项" + position;
		}
	}

	/**
	 * Holders are stored as view tags, so recycled header and row views hand back their TextView
	 * through getTag.
	 */
	private class HeaderHolder {
		TextView text;
	}

	private class ItemHolder {
		TextView text;
	}

	/**
	 * 实现Adapter的相关方法
	 */
	public class ListAdapterPinned extends PinnedHeaderFrameAdapter {

		@Override
		public int getSectionCount() {
			return list.size();
		}

		@Override
		public int getItemCountInSection(int section) {
			return list.get(section).data.size();
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public int getSectionViewType(int section) {
			// Even sections get TYPE_HEADER2 and odd ones get TYPE_HEADER1. Section 4 gets the
			// darker-grey header, and section 3 gets the getHeaderTextView style.
			return section % 2 == 0 ? TYPE_HEADER2 : TYPE_HEADER1;
		}

		@Override
		public int getSectionChildViewType(int section, int position) {
			// Every row, in every section, uses the one item type.
			return TYPE_ITEM1;
		}

		@Override
		public View getSectionView(int section, View convertView, ViewGroup parent) {
			int type = getSectionViewType(section);
			HeaderHolder holder = null;
			// Only a new view gets a style chosen by type; a recycled view keeps the style it was
			// built with. Correct styling therefore relies on recycled views matching this
			// section's type.
			if (convertView == null) {
				holder = new HeaderHolder();
				if (type == TYPE_HEADER1) {
					holder.text = getHeaderTextView();
				} else if (type == TYPE_HEADER2) {
					holder.text = getHeaderTextView1();
				}
				convertView = holder.text;
				convertView.setTag(holder);
			} else {
				// The holder was tagged when the view was created.
				holder = (HeaderHolder) convertView.getTag();
			}
			holder.text.setText(getSectionItem(section));
			return convertView;
		}

		@Override
		public View getItemView(int section, int position, View convertView, ViewGroup parent) {
			int type = getSectionChildViewType(section, position);
			ItemHolder holder = null;
			if (convertView == null) {
				holder = new ItemHolder();
				if (type == TYPE_ITEM1) {
					// TYPE_ITEM1 is the type returned for every row, so rows are built by
					// getChildTextView.
					holder.text = getChildTextView();
				} else if (type == TYPE_ITEM2) {
					holder.text = getChildTextView1();
				}
				convertView = holder.text;
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.text.setText(getChildItem(section, position));
			return convertView;
		}

		@Override
		public String getSectionItem(int position) {
			// The parameter named position is the section index here.
			return list.get(position).title;
		}

		@Override
		public String getChildItem(int section, int position) {
			return list.get(section).data.get(position);
		}

		@Override
		public boolean isSectionChildVisible(int section) {
			// Every section shows its children.
			return true;
		}

	}

	/**
	 * Holds one section: its title and the text of each row.
	 */
	public static class ItemData {
		public String title;
		public ArrayList<String> data;
	}
}
