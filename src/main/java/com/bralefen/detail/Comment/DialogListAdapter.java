/*
 * Adapter for the receiver list. It holds the same ArrayList that DialogComment edits, so those
 * edits appear after notifyDataSetChanged. Each row is one of three kinds: a first row with the
 * summary title, a user row with avatar, name and amount, or an end row. getView builds or reuses
 * a row view through GetItemView, fills it with SetItemView, and keeps a DialogItemView holder in
 * the view's tag.
 */
package com.bralefen.detail.Comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.plugin.R;
import com.bralefen.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DialogListAdapter  extends BaseAdapter{
	 private ArrayList<DialogItemData> mListData;

	 private Context mContext;

	 private LayoutInflater mInflater;
	 
	 /**
	  * Summary text for the first row, set by SetHeadText.
	  */
	 String mFirstText;
	 
	 
	 public static final int DIALOG_LIST_TYPE_NORMAL = 1;
	 public static final int DIALOG_LIST_TYPE_END = 2;
	 public static final int DIALOG_LIST_TYPE_FIRSTS = 3;
	 
	 public DialogListAdapter( ArrayList<DialogItemData> list,Context context){
		 this.mListData = list;
		 this.mContext = context;
		 mInflater = LayoutInflater.from(mContext);
	 }
	 
	 public void SetHeadText(String text){
		 mFirstText = text;
	 }
	 
	 @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		  DialogItemData ItemData = getItem(position);
		  DialogItemView ItemView=null;
		  // A recycled view may have been built for another row kind. Its holder's type is
		  // compared, and on a mismatch a fresh view is built.
		  if ( convertView != null )
		  {
			  ItemView=(DialogItemView) convertView.getTag();
			  if(ItemView.mType!=ItemData.mType){
				  ItemView = null;
				  convertView = null;
			  }
		  }
		  if ( convertView==null )
		  {
			  ItemView=new DialogItemView();
			  ItemView.mType =ItemData.mType;
			  // Records the position only when the view is created. It is not updated when the
			  // view is reused.
			  ItemView.mIndex =position;
			  convertView=GetItemView(ItemView,ItemView.mType);
		  }
		  SetItemView(ItemView,ItemView.mType,ItemData);

		  convertView.setTag(ItemView);
		  return convertView;
	}
	 @Override
		public int getItemViewType(int position) {
			return getItem(position).mType;
		}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public DialogItemData getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public int getCount() {
		return mListData.size();
	}
	
	/**
	 * Inflates the layout for the given kind and stores its child views in the holder; the first
	 * row keeps its title in mTvNum. Returns null for a null holder or an unknown kind.
	 */
	public View GetItemView(DialogItemView ItemView,int type){
		View result=null;
		if (ItemView == null ) return result;
		switch(type){
		case DIALOG_LIST_TYPE_NORMAL:
			result=mInflater.inflate(R.layout.dialog_list_item_normal, null);
			ItemView.mImgHead = (ImageView) result.findViewById(R.id.user_head);
			
			ItemView.mTvNum =(TextView) result.findViewById(R.id.tv_num);
			ItemView.mTvUserName =(TextView) result.findViewById(R.id.tv_username);
			break;
		case DIALOG_LIST_TYPE_END:
			result=mInflater.inflate(R.layout.dialog_list_item_end, null);
			break;
		case DIALOG_LIST_TYPE_FIRSTS:
			result=mInflater.inflate(R.layout.dialog_list_item_first, null);
			ItemView.mTvNum =(TextView) result.findViewById(R.id.head_title);
			break;
		}
		return result;
	}
	
	public void SetItemView(DialogItemView ItemView , int type,DialogItemData  ItemData){
		// User rows need mUser set, since its icon, amount and nickname are read.
		if(ItemView == null ||ItemData== null) return;
		switch(type){
		case DIALOG_LIST_TYPE_FIRSTS:
			ItemView.mTvNum.setText(mFirstText);
			break;
		case DIALOG_LIST_TYPE_NORMAL:
			ImageLoader.getInstance().displayImage(ItemData.mUser.icon, ItemView.mImgHead, BitmapUtils.getHeaderImageOptions());
			// For example, amount 20 shows "20花椒豆".
			ItemView.mTvNum.setText(String.valueOf(ItemData.mUser.amount)+"花椒豆");
			ItemView.mTvUserName.setText(ItemData.mUser.nickname);
			break;
		case DIALOG_LIST_TYPE_END:break;
		}
	}
	
}
