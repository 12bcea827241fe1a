package cn.welsadex.course.control.guide.startup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.welsadex.course.R;
import cn.welsadex.course.SplashActivity;
import cn.welsadex.course.control.guide.GuidePreferences;

/**
 * One page of the startup guide: a picture and a title image, each with its top margin (dp). The last page
 * has the button that ends the guide: it marks this version as guided and goes on as the splash screen does.
 */
public class GuideBaseFragment extends Fragment {
    private int imageRes;
    private int imageMargin;
    private int titleRes;
    private int titleMargin;
    private boolean lastPage;

    public void setGuideImage(int resId, int marginDp) {
        imageRes = resId;
        imageMargin = marginDp;
    }

    public void setGuideTitle(int resId, int marginDp) {
        titleRes = resId;
        titleMargin = marginDp;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        place((ImageView) view.findViewById(R.id.guide_image), imageRes, imageMargin);
        place((ImageView) view.findViewById(R.id.guide_title), titleRes, titleMargin);
        View start = view.findViewById(R.id.guide_start);
        start.setVisibility(lastPage ? View.VISIBLE : View.GONE);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuidePreferences.markVersionGuided(getActivity());
                SplashActivity.startNextActivity(getActivity());
                getActivity().finish();
            }
        });
        return view;
    }

    private void place(ImageView view, int resId, int marginDp) {
        if (resId != 0) {
            view.setImageResource(resId);
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, getResources().getDisplayMetrics());
        view.setLayoutParams(params);
    }
}
