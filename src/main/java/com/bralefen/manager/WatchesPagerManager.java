/*
 * Keeps an in-memory cache of FocusInfo lists keyed by a tag name and keeps only entries whose
 * type is 1. addMapByTag replaces a tag's list, appendMapByTag extends it in place, and
 * getCacheListByTag reads it back, all through the one instance from getInstance.
 */
package com.bralefen.manager;

import com.bralefen.bean.FocusInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchesPagerManager {

	private static WatchesPagerManager watchesPagerManager;

	public static synchronized WatchesPagerManager getInstance(){
		if(watchesPagerManager==null){
			watchesPagerManager = new WatchesPagerManager();
		}
		return watchesPagerManager;
	}

	/**
	 * Each value is a list owned by this cache; appends change it in place, so a list returned
	 * earlier by getCacheListByTag also shows later appends.
	 */
	private Map<String, List<FocusInfo>> cacheMap = new HashMap<String, List<FocusInfo>>();

	/**
	 * A null list leaves any existing entry untouched; otherwise the tag gets a fresh filtered
	 * copy, so items of types 1, 2, 1 store two items.
	 */
	public void addMapByTag(String tagname,List<FocusInfo> list){
		if (list!=null) {
			List <FocusInfo> templist = new ArrayList<FocusInfo>();
			for (FocusInfo feed : list) {
				if (feed!=null&&feed.type==1) {
					templist.add(feed);
				}
			}
			cacheMap.put(tagname, templist);
		}
	}

	/**
	 * Unlike addMapByTag, list must not be null here because it is iterated directly.
	 */
	public void appendMapByTag(String tagname,List<FocusInfo> list){
		List <FocusInfo> templist = cacheMap.get(tagname);
		if (templist==null) {
			List <FocusInfo> templist1 = new ArrayList<FocusInfo>();
			for (FocusInfo feed : list) {
				if (feed!=null&&feed.type==1) {
					templist1.add(feed);
				}
			}
			cacheMap.put(tagname, templist1);
		}else{
			for (FocusInfo feed : list) {
				if (feed!=null&&feed.type==1) {
					templist.add(feed);
				}
			}
		}
	}

	public void clearCache(){
		cacheMap.clear();
	}

	/**
	 * Returns null when the cache is empty or the tag is missing; the stored list itself is
	 * returned, not a copy.
	 */
	public List getCacheListByTag(String tagname){
		if (cacheMap.size()>0) {
			return cacheMap.get(tagname);
		}else {
			return null;
		}
	}

	private OnDataChangeListener listener;

	public void setOnDataChangeListener(OnDataChangeListener listener) {
		this.listener = listener;
	}

	public interface OnDataChangeListener {

		void notifyChangeData(int flag,boolean isLogin);

	}

}
