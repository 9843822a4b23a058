/*
 * A header block showing the sender's name and comment, the viewer's own amount and a lucky icon.
 * Every constructor inflates dialog_list_header into this layout through Init. A caller may first
 * call SetMode(false) to hide all the texts, then SetData to fill them from the chat bean and the
 * detail bean.
 */
package com.bralefen.detail.Comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.bean.wallet.RedBean;
import com.bralefen.plugin.R;
import com.bralefen.push.bean.ChatBean;

public class DialogHeadView extends RelativeLayout {

	 private  Context mContext;

	 private LayoutInflater inflater;
 
	 private TextView mTvUserName;
	 
	 private TextView mTvDesc;
	 
	 private TextView mTvNum;
	 
	 private TextView mTvHuajiaodou;
	 
	 private TextView mTvLuckyIcon;
	 
	 private ChatBean  mData;
	 
	 private DialogPackageInfoBean   mPackageInfo;
	 
	 /**
	  * Cleared by SetMode(false). After that, AdjustData keeps the lucky icon hidden.
	  */
	 private boolean mbShow=true;
	 public DialogHeadView(Context context) {
		  super(context);
		  Init(context);
		  }
		  
		 public DialogHeadView(Context context, AttributeSet set) {
		  super(context, set);
		  Init(context);
		 }
		 
		 public DialogHeadView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        Init(context);
		 }
		 
		 public void SetData(ChatBean data,DialogPackageInfoBean packageinfo){
			 mData = data;
			 mPackageInfo = packageinfo;
			 AdjustData();
		 }
		 
		 private void Init(Context context){
			 this.mContext = context;
			 inflater = LayoutInflater.from(mContext);
			 inflater.inflate(R.layout.dialog_list_header, this);
			 mTvUserName = (TextView) findViewById(R.id.head_tv_username);
			 mTvDesc = (TextView) findViewById(R.id.head_tv_desc);
			 mTvNum = (TextView) findViewById(R.id.head_num);
			 mTvHuajiaodou = (TextView) findViewById(R.id.head_huajiaodou);
			 mTvLuckyIcon = (TextView) findViewById(R.id.tv_luck_icon);
		 }
		 
		 public void SetMode(boolean bShow){
			 // Only hiding is supported. SetMode(true) leaves the views and mbShow unchanged.
			 if(!bShow){
				 mTvUserName.setVisibility(View.INVISIBLE);
				 mTvDesc.setVisibility(View.INVISIBLE);
				 mTvNum.setVisibility(View.INVISIBLE);
				 mTvHuajiaodou.setVisibility(View.INVISIBLE);
				 mTvLuckyIcon.setVisibility(View.INVISIBLE);
				 mbShow = false;
			 }
		 }
		 
		 public void AdjustData(){
			 // Does nothing until both beans have been set.
			 if(mPackageInfo!=null&&mData!=null){
				// An own amount of zero or less removes the amount views with GONE. This method
				// never makes them visible again.
				if(mPackageInfo.mamountself<=0){
					 mTvHuajiaodou.setVisibility(View.GONE);
					 mTvNum.setVisibility(View.GONE);
				}
				mTvUserName.setText(mData.sender.nickname);
				mTvDesc.setText(mData.redBean.comment);
				mTvNum.setText(String.valueOf(mPackageInfo.mamountself));
				// The lucky icon appears only for the random type and only in show mode.
				if(mData.redBean.type==RedBean.TYPE_RANDOM&&mbShow){
					mTvLuckyIcon.setVisibility(View.VISIBLE);
				}else{
					mTvLuckyIcon.setVisibility(View.INVISIBLE);
				}
			 }
		 }
		 

}
