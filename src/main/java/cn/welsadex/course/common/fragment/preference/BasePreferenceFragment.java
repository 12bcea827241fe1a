package cn.welsadex.course.common.fragment.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Shows a framework preference screen (android.preference) inside a support-library fragment,
 * which the framework's own PreferenceFragment cannot be. The PreferenceManager constructor and
 * its XML inflation are not in the public SDK, so they are reached by reflection, as the support
 * ports of PreferenceFragment do.
 */
public abstract class BasePreferenceFragment extends Fragment {

    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;
    private ListView listView;

    /**
     * Call from onCreate. Values are read from and written to the default shared preferences.
     */
    protected void loadPreferences(int xmlResId) {
        try {
            if (preferenceManager == null) {
                Constructor<PreferenceManager> constructor =
                        PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
                constructor.setAccessible(true);
                preferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
            }
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
                    Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            preferenceScreen = (PreferenceScreen) inflate.invoke(preferenceManager, getActivity(),
                    xmlResId, preferenceScreen);
        } catch (Exception e) {
            throw new IllegalStateException("cannot load preferences", e);
        }
        bindScreen();
    }

    /**
     * Null when no preference has that key or nothing is loaded yet.
     */
    protected Preference findPreferenceByKey(String key) {
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        bindScreen();
        return listView;
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    private void bindScreen() {
        if (listView != null && preferenceScreen != null) {
            preferenceScreen.bind(listView);
        }
    }
}
