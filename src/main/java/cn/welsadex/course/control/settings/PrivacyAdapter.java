/*
 * Feeds an ExpandableListView with two fixed privacy groups, each holding the same three
 * access-level rows, and shows which level the held Privacy object has chosen. Group rows show
 * only a title. Child rows show a title and a toggle that bindData checks when the child index
 * equals the stored value for that group, so the three toggles act as one choice. Views are
 * recycled through holders kept in each view's tag. A caller changes the selection by setting a
 * new or changed Privacy and calling notifyDataSetChanged.
 */
package cn.welsadex.course.control.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.welsadex.course.R;
import cn.welsadex.course.domain.entity.Privacy;

public class PrivacyAdapter extends BaseExpandableListAdapter {
	private Context context;

	/**
	 * Group position doubles as the config kind read in bindData: index 0 maps to getProfileConfig
	 * and index 1 to getFeedConfig.
	 */
	private static final int[] groupTitles = new int[] {
            R.string.privacy_my_personal_data,
            R.string.privacy_my_trends
	};

	private static final int[] groupTips = new int[] {
            R.string.privacy_my_enroll_tips,
            R.string.privacy_my_trends_tips
    };

	/**
	 * Child position doubles as the config value, so a row is checked when its index equals the
	 * stored config number.
	 */
	private static final int[] childTitles = new int[] {
            R.string.privacy_all_people_can_access,
            R.string.privacy_my_attention_can_access,
            R.string.privacy_only_myself_can_access
	};

	/**
	 * Read on every child bind, so it must be non-null before the list first draws children.
	 */
	private Privacy privacy;

	public Privacy getPrivacy() {
		return privacy;
	}

	public void setPrivacy(Privacy privacy) {
		this.privacy = privacy;
	}

	public PrivacyAdapter(Context context, Privacy privacy) {
		this.context = context;
		this.privacy = privacy;
	}

	@Override
	public Object getChild(int groupPos, int childPos) {
		// Returns the boxed string resource id, not the text, and every group shares the same
		// three rows.
		return childTitles[childPos];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Computed as the group count times the group plus the child; for example, group 1 and
		// child 2 give 2 * 1 + 2 = 4.
		return groupTitles.length * groupPosition + childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		PrivacyChildHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_item_privacy_child, parent, false);

			holder = new PrivacyChildHolder();
			holder.initViews(convertView);

			convertView.setTag(holder);
		} else {
			// A recycled view already carries its holder, so the view lookups in initViews run
			// once per inflated row.
			holder = (PrivacyChildHolder) convertView.getTag();
		}


		// Position must be set before bindData, because the holder may still hold a previous row's
		// type and index.
		holder.setPosition(groupPosition, childPosition);
		holder.bindData();

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childTitles.length;
	}

	@Override
	public Object getGroup(int groupPos) {
		return groupTitles[groupPos];
	}

	@Override
	public int getGroupCount() {
		return groupTitles.length;
	}

	@Override
	public long getGroupId(int groupPos) {
		return groupPos;
	}

	@Override
	public View getGroupView(int groupPos, boolean isExpand,
							 View convertView, ViewGroup parent) {
		PrivacyGroupHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_item_privacy_group, parent, false);
			holder = new PrivacyGroupHolder();
			holder.initViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PrivacyGroupHolder) convertView.getTag();
		}

		holder.titleText.setText(groupTitles[groupPos]);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class PrivacyGroupHolder {
		private TextView titleText;

		private void initViews(View rootView) {
			titleText = (TextView) rootView.findViewById(R.id.group_title);
		}
	}

	private class PrivacyChildHolder {
		private TextView titleText;
		private ToggleButton toggle;

		private int type;
		private int index;

		private void bindData() {

			// An index past the end of childTitles falls back to the first title instead of
			// throwing.
			titleText.setText(childTitles[index >= childTitles.length ? 0 : index]);

			// A group other than 0 or 1 leaves the toggle in whatever state the recycled view had.
			if (type == 0) {
				toggle.setChecked(privacy.getProfileConfig() == index ? true : false);
			} else if (type == 1) {
				toggle.setChecked(privacy.getFeedConfig() == index ? true : false);
			}
		}

		private void setPosition(int type, int pos) {
			this.type = type;
			this.index = pos;
		}

		private void initViews(View rootView) {
			titleText = (TextView) rootView.findViewById(R.id.tips_title_text);
			toggle = (ToggleButton) rootView.findViewById(R.id.privacy_child_toggle);
		}
	}
}
