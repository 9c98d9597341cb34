/*
 * Tracks open activities in a static list in the order they were added, and treats the last entry
 * as the foreground screen. Callers add an activity when it starts and remove it on destroy. Name
 * lists set from outside decide which classes finishOtherActity closes.
 */
package com.talvefen.gamingchair.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActivityTaskManager {
	/**
	 * Class names that finishOtherActity may close; setSingelList replaces the whole list.
	 */
	private static ArrayList<String> singelList=new ArrayList<String>();
	private static ArrayList<String> twicelList=new ArrayList<String>();
	private static List<Activity> mList = new LinkedList<Activity>();

	/**
	 * Null or empty input is ignored, so the old names are kept.
	 */
	public static void setSingelList(ArrayList<String> singelList) {
		if(singelList!=null&&singelList.size()>0){
			ActivityTaskManager.singelList.clear();
			ActivityTaskManager.singelList.addAll(singelList);
		}	
	}


	public static void setTwicelList(ArrayList<String> twicelList) {
		if(twicelList!=null&&twicelList.size()>0){
			ActivityTaskManager.twicelList.clear();
			ActivityTaskManager.twicelList.addAll(twicelList);
		}
	}

	/**
	 * <p>
	 * 添加Activity
	 * </p>
	 * 
	 * @param activity
	 */
	public static final void addActivity2Task(Activity activity) {
		mList.add(activity);
		Log.e("addActivity2Task", activity.getClass().getName());
	}

	/**
	 * <p>
	 * 移除Activity
	 * </p>
	 * 
	 * @param activity
	 */
	public static final void destoryActivity4Task(Activity activity) {
		// Removes the activity wherever it stands, so a destroyed lower screen is not left listed.
		if (mList.size() > 0
				&& mList.contains(activity)) {
			Log.e("destoryActivity4Task", activity.getClass().getName());
			mList.remove(activity);
		}
	}

	
	/**
	 * 结束正在打开的同名的Activity
	 * @param activity
	 */
	public static final void finishOtherActity(Activity activity){
		for(Activity mActivity:mList){
			if(mActivity!=null&&TextUtils.equals(activity.getClass().getName(),mActivity.getClass().getName())){
				if(singelList.contains(activity.getClass().getName())){
					Log.e(activity.getClass().getName(),"finish");
					mActivity.finish();
					// Returning straight after the removal leaves the for-each before its iterator
					// moves again, which would otherwise throw ConcurrentModificationException.
					mList.remove(mActivity);
					return;
				}
			}
		}
	}
	

	public static boolean isActivityForeground(Activity activity){
		if(mList!=null&&mList.size()>0&&activity!=null){
			// Compares class names rather than identity, so any instance of the same class as the
			// last entry counts as foreground.
			if(mList.get(mList.size() - 1).getClass().getName().equals(activity.getClass().getName())){
				return true;
			}
		}
		return false;
	}
	

	/**
	 * <p>
	 * 移除所有的Activity
	 * </p>
	 */
	public static final void removeAllActivity4Task() {
		for(Activity activity:mList){
			if(activity!=null){
				activity.finish();
			}
		}
		// The list is cleared only after the loop, because removing entries inside the for-each
		// would break the iteration.
		mList.clear();
	}
}
