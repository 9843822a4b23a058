/*
 * A RecyclerView adapter that shows up to 40 user avatars from a list the caller passes in and
 * keeps. onCreateViewHolder inflates each row and attaches a click listener. That listener finds
 * the clicked bean by the row's position and hands it to the registered head-click listener, but
 * only when the bean's uid is non-empty and under 20 characters; other uids get a toast instead.
 * onBindViewHolder cancels any pending image load on the reused view, sets the verified badge,
 * then loads either the network avatar or a locally read bitmap.
 */
package com.bralefen.views.userview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.GlobalFunctions;
import com.bralefen.bean.AuchorBean;
import com.bralefen.plugin.R;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ListAdapterUserHorizonl extends RecyclerView.Adapter<ListAdapterUserHorizonl.ViewHolder>{

	/**
	 * Holds the caller's list reference, so later changes to that list appear after a notify. It
	 * may be null; getItemCount and onBindViewHolder return early for null or empty.
	 */
	private List<AuchorBean> mListUserAll;
	private Context mContext;
	
	public ListAdapterUserHorizonl(Context context, List<AuchorBean> listdata) {
		mContext = context;
		mListUserAll = listdata;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView userIV;  

        public ViewHolder(View v) {
            super(v);
        }
	}
	
	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent,	int viewType) {
		final Context mContext = parent.getContext();
		View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_item_layout, parent, false);  
		//设置点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the clicked row's position inside the parent RecyclerView. A value of -1
                // means the view is not tied to a position, and the click is ignored.
                int adapterPosition = ((RecyclerView)parent).getChildPosition(v);

                if (adapterPosition == -1) {
                } else {
                	// Guards against the list having shrunk between layout and the click.
                	if(adapterPosition >= mListUserAll.size())
                		return;
                	AuchorBean bean = mListUserAll.get(adapterPosition);
                	if (null != bean && null != mItemHeadClickListener) {
						// A uid such as "12345678" (8 characters) is forwarded to the listener; a
						// uid that is empty or 20 or more characters long shows the toast.
						if(!TextUtils.isEmpty(bean.uid) && bean.uid.length() < 20){
							//过滤游客
							mItemHeadClickListener.onHeadClick(bean);
						}else {
							ToastUtils.showToast(mContext, "这是游客");
						}
					}
                }

            }
        });
        // VH 对象
        ViewHolder vh = new ViewHolder(view); 
        vh.userIV = (RoundedImageView)view.findViewById(R.id.user_iv);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		if(mListUserAll == null || mListUserAll.isEmpty())
			return;
		setAnimation(viewHolder.itemView, position);
		final AuchorBean item = mListUserAll.get(position);
		if (item != null) {	
			// Cancels the load for the row's previous bean so a late result cannot overwrite this
			// bean's avatar on a recycled view.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.userIV);
			viewHolder.userIV.setVerified(item.getVerifiedType());
			if (!item.isYouke) {
				ImageLoader.getInstance().displayImage(item.avatar, viewHolder.userIV, BitmapUtils.getHeaderImageOptions());
			} else {
				// Items with isYouke set get a bitmap read for their uid instead of a network
				// image.
				viewHolder.userIV.setImageBitmap(GlobalFunctions.readTouristHeadBitMap(mContext, item.uid));
			}
		}
	}

	
	@Override
	public void onViewDetachedFromWindow(ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		// Stops any running animation so a view recycled after scrolling off screen does not bring
		// it back.
		holder.itemView.clearAnimation();
	}

	@Override
	public int getItemCount() {
		int msize = 0;
		
		if(null == mListUserAll || mListUserAll.isEmpty())
		{
			return msize;
		}else{
			// The list is capped at 40 rows: 55 users give 40 rows, 12 users give 12.
			if(mListUserAll.size() > 40){
				msize = 40;
			}
			else
				msize = mListUserAll.size();
		}
		return msize;
	}
    
    private void setAnimation(View viewToAnimate, int position) {
    }

	/**
	 * Stays null until SetItemClickListener is called; until then, clicks do nothing.
	 */
	private onItemHeadClickListener mItemHeadClickListener;
    public void SetItemClickListener(onItemHeadClickListener listener){
    	mItemHeadClickListener = listener;
    }
    public interface onItemHeadClickListener{
    	public void onHeadClick(AuchorBean bean);
    }
}
