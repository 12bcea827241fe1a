/*
 * Performs one search-history database operation through the search-history DAO, chosen by the
 * Operation passed in. runInBackground does the database work; onSuccess then hands QUERY results
 * to the callback, and the other operations report nothing. Each constructor argument serves one
 * operation: keyword for ADD and DELETE, callback for QUERY, keywords for DELETE_SUB. The others
 * may be null.
 */
package cn.welsadex.course.control.search;

import android.content.Context;

import cn.welsadex.course.control.eventbus.BaseTask;
import cn.welsadex.course.domain.CourseDatabaseManager;

import java.util.ArrayList;

public class SearchHistoryTask extends BaseTask{
	public interface QueryCallback{
		public void onResult(ArrayList<String> keywords);
	}
	
	public enum Operation{
		QUERY,
		ADD,
		DELETE,
		DELETE_ALL,
		DELETE_SUB
	}
	
	private Context context;
	
	private Operation operation;
	
	/**
	 * Filled only by QUERY in runInBackground and read in onSuccess.
	 */
	private ArrayList<String> queryResult;
	
	private String keyword;
	
	private QueryCallback callback = null;
	
	private ArrayList<String> keywords;
	
	public SearchHistoryTask(Context context, 
			Operation operation,
			String keyword,
			QueryCallback callback,
			ArrayList<String> keywords){
		this.context = context;
		this.operation = operation;
		this.keyword = keyword;
		this.callback = callback;
		this.keywords = keywords;
	}

	@Override
	public void runInBackground() {
		if(Operation.QUERY == operation){
			queryResult = CourseDatabaseManager.getInstance(context).getDaoSession().getSearchHistoryDao().getRecentSearches();
		}else if(Operation.ADD == operation){
			CourseDatabaseManager.getInstance(context).getDaoSession().getSearchHistoryDao().saveSearch(keyword, System.currentTimeMillis());
		}else if(Operation.DELETE == operation){
			CourseDatabaseManager.getInstance(context).getDaoSession().getSearchHistoryDao().deleteByKey(keyword);
		}else if(Operation.DELETE_ALL == operation){
			CourseDatabaseManager.getInstance(context).getDaoSession().getSearchHistoryDao().deleteAll();
		}else if(Operation.DELETE_SUB == operation){
			// Deletes each listed keyword one at a time; the adapter uses this for entries trimmed
			// beyond the tenth.
			for(String s : keywords){
				CourseDatabaseManager.getInstance(context).getDaoSession().getSearchHistoryDao().deleteByKey(s);
			}
		}
	}

	@Override
	public void onError(Exception e) {
		
	}

	@Override
	public void onSuccess() {
		if(Operation.QUERY == operation){
			if(null != callback){
				callback.onResult(queryResult);
			}
		}
	}

}
