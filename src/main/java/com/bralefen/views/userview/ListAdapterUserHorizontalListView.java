/*
 * A ListView-style adapter for a horizontal list that shows up to 40 user avatars. getView
 * inflates a row only when there is no recycled view. It keeps a ViewHolder in the row's tag and
 * stores the bound bean in it, so click handlers can read the bean back from the clicked view.
 * setData swaps in a new list reference and triggers a refresh. Avatars load from the network
 * unless the bean has isYouke set; those beans get a drawable chosen from their uid.
 */
package com.bralefen.views.userview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bralefen.GlobalFunctions;
import com.bralefen.bean.AuchorBean;
import com.bralefen.plugin.R;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ListAdapterUserHorizontalListView extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds the caller's list reference, which may be null; getCount returns 0 in that case.
	 */
	private List<AuchorBean> mListUserAll;

	public ListAdapterUserHorizontalListView(Context context, List<AuchorBean> listdata) {
		mContext = context;
		mListUserAll = listdata;
	}

	@Override
	public int getCount() {
		int msize = 0;
		
		if(null == mListUserAll || mListUserAll.isEmpty())
		{
			return msize;
		}else{
			// The same 40-row cap applies: 55 users give 40 rows, 12 give 12.
			if(mListUserAll.size() > 40)
				msize = 40;
			else
				msize = mListUserAll.size();
		}
		return msize;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the bean. Callers get the bean through the ViewHolder kept in the
		// row's tag.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A row is inflated only when none is recycled. The holder goes in the tag, so later calls
		// skip the findViewById lookup.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_item_layout, parent, false);
			holder = new ViewHolder(convertView);
			holder.userIV = (RoundedImageView)convertView.findViewById(R.id.user_iv);
			convertView.setTag(holder);
		}
		else 
			holder = (ViewHolder) convertView.getTag();
		
		// Checks the position against the live list. For a position past its end, the recycled
		// view is returned with its earlier content.
		if(position < mListUserAll.size()){
			
			AuchorBean item = null;
			try{
				item = mListUserAll.get(position);
			}catch (Exception e) {
				e.printStackTrace();
			}
			if (item != null && holder != null) {
				// Records the bean on the holder. The layout's item-click handler reads it back
				// through getTag.
				holder.setItemData(item);
				// Cancels the pending load for the row's previous bean before binding this one.
				ImageLoader.getInstance().cancelDisplayTask(holder.userIV);
				holder.userIV.setVerified(item.getVerifiedType());
				if (!item.isYouke) {
					ImageLoader.getInstance().displayImage(item.avatar, holder.userIV, BitmapUtils.getHeaderImageOptions());
				} else {
					// Beans with isYouke set show a drawable resource picked from their uid
					// instead of a network image.
					holder.userIV.setImageResource(GlobalFunctions.getTouristHeadIconByUserId(item.uid));
				}
			}
		}
		return convertView;
	}
	
	public void setData(List<AuchorBean> mUserList) {
		mListUserAll = mUserList;
		notifyDataSetChanged();
	}
	
	/**
	 * Carries the bound bean and the avatar view for one row and is stored as that row's tag.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder{
		public AuchorBean item;
        public RoundedImageView userIV;  

        public ViewHolder(View v) {
            super(v);
        }

		public void setItemData(AuchorBean item2) {
			this.item = item2;
		}
	}
	
	/**
	 * item点击监听
	 */
	private onItemHeadClickListener mItemHeadClickListener;
    public void SetItemClickListener(onItemHeadClickListener listener){
    	mItemHeadClickListener = listener;
    }
    public interface onItemHeadClickListener{
    	public void onHeadClick(AuchorBean bean);
    }
    
    /**
     * Reads the bean from the clicked view's tag holder. A non-empty uid under 20 characters goes
     * to the listener; any other uid shows a toast.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	ViewHolder vh = (ViewHolder)v.getTag();
        	AuchorBean bean = vh.item;
        	if (null != bean && null != mItemHeadClickListener) {
        		if(!TextUtils.isEmpty(bean.uid) && bean.uid.length() < 20){
        			mItemHeadClickListener.onHeadClick(bean);
        		}else {
					ToastUtils.showToast(mContext, "这是游客");
				}
				
			}
        }
    };
}
