/*
 * Reports a finished share choice to a statistics endpoint. onShareClick turns a ShareInfo into a
 * ShareStatisticInfo, converts its set fields into query pairs and sends a GET. On success it
 * hands the response to TaskManager. If the conversion fails it returns null and nothing is sent.
 * Any exception while building or sending is only logged.
 */
package com.bralefen.share;

import android.text.TextUtils;

import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.bralefen.manager.TaskManager;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareStatisticHelper {
    /**
     * Values sent as the "type" parameter; getType maps ShareInfo source codes onto them.
     */
    public static final int LIVE_SHARE=1;
    public static final int REPLAY_SHARE=2;
    public static final int IMAGE_SHARE=3;
    public static final int VIDEO_SHARE=4;
    public static final int H5_SHARE=5;
    /**
     * 分享到第三方统计  包括 用户 h5 直播 回播 图片 视频
     * @param shareInfo
     */
    public static void onShareClick(ShareInfo shareInfo){
        // Only a non-null ShareInfo whose page is non-empty, or equals one of the two page
        // constants, is reported.
        if(shareInfo!=null && (ShareInfo.LIVING_SHARE_PAGE.equals(shareInfo.page)||ShareInfo.REPLAY_SHARE_PAGE.equals(shareInfo.page)||!TextUtils.isEmpty(shareInfo.page))){
            try {
                ShareStatisticInfo shareStatisticInfo=ShareStatisticInfo.fromShareInfo(shareInfo);
                if(shareStatisticInfo!=null){
                    LivingLog.d("share-stat","onShareClick: "+shareStatisticInfo.toString());
                    List<HttpPair> params=shareStatisticInfo.toHttpPair();
                    Http mHttp = new Http();
                    mHttp.get(HttpConstant.SHARE.ShareStatistic, params, new HttpCallBack<BaseBean>(BaseBean.class) {
                        @Override
                        public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                            // The parsed result goes to TaskManager under task id 11; failures are
                            // ignored.
                            TaskManager.getInstance().execTask(11,responseInfo.result);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg, int errno) {

                        }
                    });
                }
            }catch (Exception e){
                LivingLog.d("share-stat","onShareClick: failure "+e.getMessage());
            }
        }


    }
    /**
     * Flat carrier of the statistic fields. Each field becomes one query parameter of the same
     * name.
     */
    public static class ShareStatisticInfo {
        public int type;
        public String relateid;
        public String author;
        public String uid;
        public String to;
        public String page;

        @Override
        public String toString() {
            return "ShareStatisticInfo{" +
                    "type=" + type +
                    ", relateid='" + relateid + '\'' +
                    ", author='" + author + '\'' +
                    ", uid='" + uid + '\'' +
                    ", to='" + to + '\'' +
                    ", page='" + page + '\'' +
                    '}';
        }

        /**
         * Adds pairs in a fixed order and skips unset fields. type goes in only when positive, so
         * the -1 of an unmapped source is dropped. Strings go in when non-null, even if empty.
         * Example: type 5, author null and the rest set gives type, relateid, uid, to, page.
         */
        public List<HttpPair> toHttpPair(){
            List<HttpPair> httpPairs=new ArrayList<>();
            HttpPair httpPair;
            if(type>0){
                httpPair=new HttpPair("type",String.valueOf(type));
                httpPairs.add(httpPair);
            }
            if(relateid!=null){
                httpPair=new HttpPair("relateid",relateid);
                httpPairs.add(httpPair);
            }
            if(author!=null){
                httpPair=new HttpPair("author",author);
                httpPairs.add(httpPair);
            }
            if(uid!=null){
                httpPair=new HttpPair("uid",uid);
                httpPairs.add(httpPair);
            }
            if(to!=null){
                httpPair=new HttpPair("to",to);
                httpPairs.add(httpPair);
            }
            if(page!=null){
                httpPair=new HttpPair("page",page);
                httpPairs.add(httpPair);
            }
            return httpPairs;
        }
        /**
         * uid is the current user's id, not the author's. If mShareInfo or its channel is null,
         * the resulting exception is caught, the partly filled object is logged, and null is
         * returned, which makes onShareClick skip the request.
         */
        public static ShareStatisticInfo fromShareInfo(ShareInfo mShareInfo){
            ShareStatisticInfo targetInfo = new ShareStatisticInfo();
            try {
                targetInfo.type=getType(mShareInfo.from);
                targetInfo.relateid=mShareInfo.releateId;
                targetInfo.author=mShareInfo.author;
                targetInfo.uid=UserUtils.getUserId();
                targetInfo.to=mShareInfo.channel.getChannel();
                targetInfo.page=mShareInfo.page;
                LivingLog.d("share-stat","setStatisticInfo: "+targetInfo);
            }catch (Exception e){
                LivingLog.d("share-stat","setStatisticInfo: "+targetInfo.toString());
                targetInfo=null;
            }

            return targetInfo;
        }

        /**
         * Fills the caller's object with the same mapping as fromShareInfo. On failure it only
         * logs, so fields set before the exception stay in place and the caller gets no signal.
         */
        public static void setStatisticInfo(ShareInfo mShareInfo,ShareStatisticInfo targetInfo) {
            try {
                targetInfo.type=getType(mShareInfo.from);
                targetInfo.relateid=mShareInfo.releateId;
                targetInfo.author=mShareInfo.author;
                targetInfo.uid=UserUtils.getUserId();
                targetInfo.to=mShareInfo.channel.getChannel();
                targetInfo.page=mShareInfo.page;
                LivingLog.d("share-stat","setStatisticInfo: "+targetInfo);
            }catch (Exception e){
                LivingLog.d("share-stat","setStatisticInfo: "+targetInfo.toString());
            }
        }

        // maps the share source code to the statistic type
        private static int getType(int from){
            // Stays -1 for any source not listed, for example 0.
            int type=-1;
            switch (from){

                case ShareInfo.FROM_H5:
                    type=H5_SHARE;
                    break;
                case ShareInfo.FROM_LIVE:
                    type=LIVE_SHARE;
                    break;
                case ShareInfo.FROM_REPLAY:
                    type=REPLAY_SHARE;
                    break;
                case ShareInfo.FROM_VIDEO:
                    type=VIDEO_SHARE;
                    break;
                case ShareInfo.FROM_IMAGE:
                    type=IMAGE_SHARE;
                    break;
                default:
                    break;
            }

            return type;
        }
    }
}
