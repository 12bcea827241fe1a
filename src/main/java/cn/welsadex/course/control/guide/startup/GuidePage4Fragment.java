/*
 * Sets up the fourth startup guide page. Before delegating view creation to the base guide
 * fragment, it sets the page's image and title drawables, with margins read from integer
 * resources, and marks the page as the last one.
 */
package cn.welsadex.course.control.guide.startup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.welsadex.course.R;

public class GuidePage4Fragment extends GuideBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setGuideImage(R.drawable.guide_image4, getResources().getInteger(R.integer.guide_image_margin4));
        setGuideTitle(R.drawable.guide_title4, getResources().getInteger(R.integer.guide_title_margin4));
        setLastPage(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
