/*
 * Builds the search screen's list from two string lists, recent searches and hot keywords,
 * flattened into typed ListItem rows. Every change to either list or to showAll goes through
 * rebuildItems, and the caller must then call notifyDataSetChanged. The type numbers 0 to 3 also
 * index layoutIds: a history entry, a bottom tip that expands or clears history, the hot-keyword
 * header, and a row of up to two ranked keywords. ViewHolder handles clicks, reports keywords to
 * OnKeywordClickListener and queues SearchHistoryTask jobs so that stored history follows local
 * deletions and trims.
 */
package cn.welsadex.course.control.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.control.eventbus.JobManagerHolder;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter{
	/**
	 * One flattened row: type selects the layout, text is set only for history rows, and keywords
	 * only for hot-keyword rows.
	 */
	private class ListItem{
		int type;
		String text;
		KeywordEntry[] keywords;
		public ListItem(int type, String text, KeywordEntry[] keywords){
			this.type = type;
			this.text = text;
			this.keywords = keywords;
		}
	}
	
	private class KeywordEntry{
		int rank;
		String text;
		public KeywordEntry(int rank, String text){
			this.rank = rank;
			this.text = text;
		}
	}
	
	
	/**
	 * Caches the subviews of one recycled row. Its position is reassigned on every getView, so
	 * bindData and onClick read the row currently shown.
	 */
	private class ViewHolder implements View.OnClickListener{
		int position;
		View clickableView;
		TextView historyText;
		ImageView deleteIcon;
		TextView bottomTipText;
		View leftHotkeyLayout;
		TextView leftRankText;
		TextView leftKeyText;
		View rightHotkeyLayout;
		TextView rightRankText;
		TextView rightKeyText;
		
		private void bindViews(View view, int position){
			this.position = position;
			int viewType = getItemViewType(position);
			// Only the views of this row's type are looked up; the rest stay null, which
			// setListeners relies on.
			switch(viewType){
			case 0:
				clickableView = view.findViewById(R.id.clickable_view);
				historyText = (TextView)view.findViewById(R.id.history_text);
				deleteIcon = (ImageView)view.findViewById(R.id.history_delete_image);
				break;
			case 1:
				clickableView = view.findViewById(R.id.clickable_view);
				bottomTipText = (TextView)view.findViewById(R.id.history_bottom_tips_text);
				break;
			case 2:
				break;
			case 3:
				leftHotkeyLayout = view.findViewById(R.id.left_hotkey_layout);
				rightHotkeyLayout = view.findViewById(R.id.right_hotkey_layout);
				leftRankText = (TextView)view.findViewById(R.id.left_rank_text);
				rightRankText = (TextView)view.findViewById(R.id.right_rank_text);
				leftKeyText = (TextView)view.findViewById(R.id.left_key_text);
				rightKeyText = (TextView)view.findViewById(R.id.right_key_text);
				break;
			}
		}
		
		/**
		 * Ranks 1 to 3 each have their own background color; every other rank shares the fourth.
		 */
		private void setRankColor(TextView labelView, int rank){
			if(1 == rank){
				labelView.setBackgroundColor(context.getResources().getColor(R.color.search_hotkey_rank_1_color));
			}else if(2 == rank){
				labelView.setBackgroundColor(context.getResources().getColor(R.color.search_hotkey_rank_2_color));
			}else if(3 == rank){
				labelView.setBackgroundColor(context.getResources().getColor(R.color.search_hotkey_rank_3_color));
			}else{
				labelView.setBackgroundColor(context.getResources().getColor(R.color.search_hotkey_rank_4_color));
			}
		}
		
		private void bindData(){
			ListItem item = items.get(position);
			switch(item.type){
			case 0:
				historyText.setText(item.text);
				break;
			case 1:
				// The text and arrow match what onClick will do. While history is collapsed and
				// longer than 3, the tip offers more entries with a down arrow; otherwise it
				// offers clearing.
				if(showAll || history.size() <= 3){
					bottomTipText.setText(context.getString(R.string.search_tips_clear));
					bottomTipText.setTextColor(context.getResources().getColor(R.color.search_item_claer_text_color));
					bottomTipText.setCompoundDrawables(null, null, null, null);
				}else{
					bottomTipText.setText(context.getString(R.string.search_tips_more));
					bottomTipText.setTextColor(context.getResources().getColor(R.color.search_item_text_color));
					bottomTipText.setCompoundDrawables(null, null, arrowDrawable, null);
				}
				break;
			case 2:
				break;
			case 3:
				// The last row holds one keyword when the count is odd, so the right half is
				// hidden and disabled rather than left with stale text from a recycled view.
				if(item.keywords.length > 0){
					leftHotkeyLayout.setVisibility(View.VISIBLE);
					leftHotkeyLayout.setEnabled(true);
					leftRankText.setText(""+item.keywords[0].rank);
					setRankColor(leftRankText, item.keywords[0].rank);
					leftKeyText.setText(item.keywords[0].text);
				}else{
					leftHotkeyLayout.setVisibility(View.INVISIBLE);
					leftHotkeyLayout.setEnabled(false);
				}
				if(item.keywords.length > 1){
					rightHotkeyLayout.setVisibility(View.VISIBLE);
					rightHotkeyLayout.setEnabled(true);
					rightRankText.setText(""+item.keywords[1].rank);
					setRankColor(rightRankText, item.keywords[1].rank);
					rightKeyText.setText(item.keywords[1].text);
				}else{
					rightHotkeyLayout.setVisibility(View.INVISIBLE);
					rightHotkeyLayout.setEnabled(false);
				}
				
				break;
			}
		}
		
		/**
		 * Runs on every bind; fields that bindViews left null for this type are skipped.
		 */
		private void setListeners(){
			if(null != clickableView){
				clickableView.setOnClickListener(this);
			}
			if(null != deleteIcon){
				deleteIcon.setOnClickListener(this);
			}
			if(null != leftHotkeyLayout){
				leftHotkeyLayout.setOnClickListener(this);
			}
			if(null != rightHotkeyLayout){
				rightHotkeyLayout.setOnClickListener(this);
			}
		}
		
		@Override
		public void onClick(View view) {
			ListItem item = items.get(position);
			switch(item.type){
			case 0:
				// The event is logged both for tapping the entry and for tapping its delete icon.
				AnalyticsHelper.onEvent(context, "eventID_click_searchhistory");
				if(view == clickableView){
					if(null != listener){
						listener.onKeywordClick(item.text, "history");
					}
				}else if(view == deleteIcon){

					//send delete history task
					SearchHistoryTask task = new SearchHistoryTask(context, 
							SearchHistoryTask.Operation.DELETE, 
							item.text, 
							null, 
							null);
					// Stored history is deleted by a queued job, while the in-memory list is
					// updated right after.
					JobManagerHolder.getInstance().addJob(task);
					removeHistory(item.text);
					notifyDataSetChanged();
				}
				break;
			case 1:
				// Uses the same test as bindData, so a tap does what the tip text offered.
				if(!showAll && history.size() > 3){
					showAll = true;
					rebuildItems();
					notifyDataSetChanged();
				}else{
					//send delete all history task
					SearchHistoryTask task = new SearchHistoryTask(context, 
							SearchHistoryTask.Operation.DELETE_ALL, 
							null, 
							null,
							null);
					JobManagerHolder.getInstance().addJob(task);
					clearHistory();
					notifyDataSetChanged();
				}
				break;
			case 2:
				break;
			case 3:
				AnalyticsHelper.onEvent(context, "eventID_click_searchhotwords");
				if(view == leftHotkeyLayout){
					if(null != listener){
						listener.onKeywordClick(item.keywords[0].text, "hot");
					}
				}else if(view == rightHotkeyLayout){
					if(null != listener){
						listener.onKeywordClick(item.keywords[1].text, "hot");
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	
	private LayoutInflater inflater;
	private Context context;
	private Drawable arrowDrawable;
	/**
	 * Indexed by view type, so the order must match the type numbers 0 to 3 used in rebuildItems.
	 */
	private static final int[] layoutIds = {R.layout.view_item_history,
		R.layout.view_item_history_bottom,
		R.layout.view_item_hotkey_top,
		R.layout.view_item_hotkey};
	public interface OnKeywordClickListener{
		public void onKeywordClick(String keyword, String source);
	}
	private OnKeywordClickListener listener = null;
	
	/**
	 * Whether more than the first 3 history entries are listed; rebuildItems resets it once
	 * history drops to 3 or fewer.
	 */
	private boolean showAll = false;
	
	private ArrayList<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Newest first; addHistory and setHistory hold it to at most 10 entries.
	 */
	private ArrayList<String> history = new ArrayList<String>();
	private ArrayList<String> hotKeywords = new ArrayList<String>();
	
	public SearchHistoryAdapter(Context context, OnKeywordClickListener listener){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
		// Bounds are set because setCompoundDrawables draws nothing for a drawable without them.
		arrowDrawable = context.getResources().getDrawable(R.drawable.search_down);
		arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(),
				arrowDrawable.getMinimumHeight());
		rebuildItems();
	}
	
	private void rebuildItems(){
		
		items.clear();
		
		//insert history data
		int dataCount = 0;
		int historySize = history.size();
		int hotKeywordsSize = hotKeywords.size();
		
		if(historySize > 0){
			// With 5 entries collapsed, the rows are 3 history items plus the tip; after
			// expanding, all 5 plus the tip.
			if(historySize > 3){
				dataCount = showAll ? historySize : 3;						
				for(int i = 0; i < dataCount; i++){
					items.add(new ListItem(0, history.get(i), null));
				}
				items.add(new ListItem(1, null, null));
			}else{
				showAll = false;
				dataCount = historySize;
				for(int i = 0; i < dataCount; i++){
					items.add(new ListItem(0, history.get(i), null));
				}
				items.add(new ListItem(1, null, null));
			}
		}
		
		//insert hot keywords data
		if(hotKeywordsSize > 0){
			dataCount = hotKeywordsSize;
			items.add(new ListItem(2, null, null));
			// Keywords are split into two columns of count = (n + 1) / 2 rows, the left holding
			// keywords 0 to count-1 and the right the rest. With n = 5, count = 3, giving ranks
			// (1,4), (2,5) and a last row with rank 3 alone.
			int count = (dataCount + 1)/ 2;
			for(int i = 0; i < count; i++){
				if(i + count >= dataCount){
					KeywordEntry leftEntry = new KeywordEntry(i + 1, hotKeywords.get(i));
					items.add(new ListItem(3, null, new KeywordEntry[]{leftEntry}));
				}else{
					KeywordEntry leftEntry = new KeywordEntry(i + 1, hotKeywords.get(i));
					KeywordEntry rightEntry = new KeywordEntry(i + 1 + count, hotKeywords.get(i + count));
					items.add(new ListItem(3, null, new KeywordEntry[]{leftEntry, rightEntry}));	
				}
			}
		}		
	}
	
	private void clearHistory(){
		history.clear();
		rebuildItems();
	}
	
	private void removeHistory(String keyword){
		for(String s : history){
			if(s.equals(keyword)){
				// The loop breaks right after removing, since continuing a for-each over a
				// modified list would throw ConcurrentModificationException. Only the first match
				// is removed.
				history.remove(s);
				break;
			}
		}
		//rebuild items
		rebuildItems();
	}
	
	public void addHistory(String keyword){
		// An existing keyword moves to the front; the size is unchanged, so no trimming is needed.
		for(int i = 0; i < history.size(); i++){
			if(history.get(i).equals(keyword)){
				history.remove(i);
				history.add(0, keyword);
				rebuildItems();
				return;
			}
		}
		
		history.add(0, keyword);
		// One entry is added per call, so at most one entry is dropped. With 11 entries, index 10
		// is collected, queued for deletion from storage, then cut from the list.
		if(history.size() > 10){
			ArrayList<String> backupList = new ArrayList<String>();
			for(int i = history.size() - 1; i >= 10; i--){
				backupList.add(history.get(i));
			}
			//send delete sub history task
			SearchHistoryTask task = new SearchHistoryTask(context, 
					SearchHistoryTask.Operation.DELETE_SUB, 
					null, 
					null,
					backupList);
			JobManagerHolder.getInstance().addJob(task);
			history.subList(10, history.size()).clear();
		}
		rebuildItems();
	}
	
	public void setHistory(ArrayList<String> history){
		// The given list is stored, not copied, so trimming it to 10 also changes the caller's
		// list.
		this.history = history;
		if(this.history.size() > 10){
			this.history.subList(10, this.history.size()).clear();
		}
		rebuildItems();
	}
	
	public void setHotKeywords(ArrayList<String> keywords){
		this.hotKeywords = keywords;
		rebuildItems();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; rows are not exposed as items.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position){
		return items.get(position).type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int viewType = getItemViewType(position);
		// Each recycled view is inflated and has its subviews looked up once. getItemViewType and
		// getViewTypeCount ensure a recycled view always has the layout of its type.
		if(null == convertView){
			convertView = inflater.inflate(layoutIds[viewType], parent, false);
			holder = new ViewHolder();
			holder.bindViews(convertView, position);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.position = position;
		holder.bindData();
		holder.setListeners();
		return convertView;
	}
		
	@Override
	public int getViewTypeCount(){
		return layoutIds.length;
	}

}
