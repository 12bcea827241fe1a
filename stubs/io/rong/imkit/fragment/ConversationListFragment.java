// Stand-in for the RongCloud IM kit's ConversationListFragment: the list of conversations. No IM
// server here, so the list is empty.
package io.rong.imkit.fragment;

import android.support.v4.app.Fragment;

public class ConversationListFragment extends Fragment {
}
