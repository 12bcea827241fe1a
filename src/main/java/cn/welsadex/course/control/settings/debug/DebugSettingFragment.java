/*
 * Preference screen for pointing the app at different backend hosts and for toggling the
 * hide-course flag. onCreate fills each list, shows the current hosts from RootUrlConfig and
 * installs change listeners. Choosing an environment in the top list runs one of three helpers,
 * which write the course, IM, web, message and pay hosts into RootUrlConfig and refresh each list
 * from it. Every host change ends with RetrofitClient rebuilt. The checkbox stores its value
 * through CourseVisibilitySetting.
 */
package cn.welsadex.course.control.settings.debug;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.preference.BasePreferenceFragment;
import cn.welsadex.course.control.api.config.RootUrlConfig;
import cn.welsadex.course.control.api.config.ServerConfig;
import cn.welsadex.course.control.api.retrofit.RetrofitClient;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.update.UpdatePreferences;

public class DebugSettingFragment extends BasePreferenceFragment {
    /**
     * serverPref picks a whole environment; the five lists below it set one service host each.
     */
    private ListPreference serverPref;
    private ListPreference courseServerPref;
    private ListPreference imServerPref;
    private ListPreference webServerPref;
    private ListPreference msgServerPref;
    private ListPreference payServerPref;
    private CheckBoxPreference hideCoursePref;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPreferences(R.xml.debug_settings);
        // Each key must exist in debug_settings with the preference type cast to here, or the cast
        // fails.
        serverPref = (ListPreference) findPreferenceByKey("xml_settings_select_server");
        courseServerPref = (ListPreference) findPreferenceByKey("xml_settings_select_course_server");
        hideCoursePref = (CheckBoxPreference) findPreferenceByKey("xml_settings_hide_course");
        imServerPref = (ListPreference) findPreferenceByKey("xml_settings_select_im_server");
        webServerPref = (ListPreference) findPreferenceByKey("xml_settings_select_web_server");
        msgServerPref = (ListPreference) findPreferenceByKey("xml_settings_select_msg_server");
        payServerPref = (ListPreference) findPreferenceByKey("xml_settings_select_pay_server");
        // Entries and entry values are the same array, so each list's value is exactly the label
        // shown, which is what the listeners compare against.
        serverPref.setEntries(getResources().getStringArray(R.array.select_server_array));
        serverPref.setEntryValues(getResources().getStringArray(R.array.select_server_array));

        // The per-service lists offer the host arrays kept by RootUrlConfig.
        courseServerPref.setEntries(RootUrlConfig.courseHosts);
        courseServerPref.setEntryValues(RootUrlConfig.courseHosts);
        imServerPref.setEntries(RootUrlConfig.imHosts);
        imServerPref.setEntryValues(RootUrlConfig.imHosts);
        webServerPref.setEntries(RootUrlConfig.webHosts);
        webServerPref.setEntryValues(RootUrlConfig.webHosts);
        msgServerPref.setEntries(RootUrlConfig.msgHosts);
        msgServerPref.setEntryValues(RootUrlConfig.msgHosts);
        payServerPref.setEntries(RootUrlConfig.amountHosts);
        payServerPref.setEntryValues(RootUrlConfig.amountHosts);

        // The environment shown is worked out from the course host alone. If it matches none of
        // the three literals, serverPref keeps whatever value and summary it already had.
        if (RootUrlConfig.getInstance().getCourseHost().equals("course.prod.example")) {
            serverPref.setValue(getString(R.string.release_server));
            serverPref.setSummary(getString(R.string.release_server));
        } else if (RootUrlConfig.getInstance().getCourseHost().equals("course.dev.example")) {
            serverPref.setValue(getString(R.string.dev_server));
            serverPref.setSummary(getString(R.string.dev_server));
        } else if (RootUrlConfig.getInstance().getCourseHost().equals("course.pre.example")) {
            serverPref.setValue(getString(R.string.pre_server));
            serverPref.setSummary(getString(R.string.pre_server));
        }

        // Each per-service list shows the live host from RootUrlConfig rather than any previously
        // stored preference value.
        courseServerPref.setValue(RootUrlConfig.getInstance().getCourseHost());
        courseServerPref.setSummary(RootUrlConfig.getInstance().getCourseHost());

        imServerPref.setValue(RootUrlConfig.getInstance().getImHost());
        imServerPref.setSummary(RootUrlConfig.getInstance().getImHost());

        webServerPref.setValue(RootUrlConfig.getInstance().getWebHost());
        webServerPref.setSummary(RootUrlConfig.getInstance().getWebHost());

        msgServerPref.setValue(RootUrlConfig.getInstance().getMsgHost());
        msgServerPref.setSummary(RootUrlConfig.getInstance().getMsgHost());

        payServerPref.setValue(RootUrlConfig.getInstance().getAmountHost());
        payServerPref.setSummary(RootUrlConfig.getInstance().getAmountHost());

        serverPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Compared with the localized labels. A value matching none of them changes no
                // hosts, but the steps below still run.
                if (getString(R.string.release_server).equals(o)) {
                    useReleaseServer();
                } else if (getString(R.string.dev_server).equals(o)) {
                    useDevServer();
                } else if (getString(R.string.pre_server).equals(o)) {
                    usePreServer();
                }

                // The listener returns false, so these calls, not the framework, update the list's
                // value and summary.
                serverPref.setValue((String) o);
                serverPref.setSummary((CharSequence) o);
                // Runs only after a helper has written every host. The order is: post
                // UserChangeEvent with null, clear update preferences, then rebuild the client
                // last.
                EventBus.getDefault().post(new UserChangeEvent(null));
                UpdatePreferences.getInstance().clearPrefs(getActivity());
                RetrofitClient.getInstance().rebuild();
                // value and summary are already set above
                return false;
            }
        });
        courseServerPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Passes the choice to RootUrlConfig, then reads the host back, so the list shows
                // what RootUrlConfig holds after the call. Returning true also lets the framework
                // store o.
                RootUrlConfig.getInstance().setCourseRootUrl(getActivity(), (String) o);
                courseServerPref.setValue(RootUrlConfig.getInstance().getCourseHost());
                courseServerPref.setSummary(RootUrlConfig.getInstance().getCourseHost());
                // Of the per-service lists, only a course host change clears update preferences;
                // the environment switch does too.
                UpdatePreferences.getInstance().clearPrefs(getActivity());
                RetrofitClient.getInstance().rebuild();
                return true;
            }
        });
        imServerPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Same pattern as the course listener, without clearing update preferences. The
                // web and message listeners below follow it as well.
                RootUrlConfig.getInstance().setImRootUrl(getActivity(), (String) o);
                imServerPref.setValue(RootUrlConfig.getInstance().getImHost());
                imServerPref.setSummary(RootUrlConfig.getInstance().getImHost());
                RetrofitClient.getInstance().rebuild();
                return true;
            }
        });
        webServerPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                RootUrlConfig.getInstance().setWebRootUrl(getActivity(), (String) o);
                webServerPref.setValue(RootUrlConfig.getInstance().getWebHost());
                webServerPref.setSummary(RootUrlConfig.getInstance().getWebHost());
                RetrofitClient.getInstance().rebuild();
                return true;
            }
        });
        msgServerPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                RootUrlConfig.getInstance().setMsgRootUrl(getActivity(), (String) o);
                msgServerPref.setValue(RootUrlConfig.getInstance().getMsgHost());
                msgServerPref.setSummary(RootUrlConfig.getInstance().getMsgHost());
                RetrofitClient.getInstance().rebuild();
                return true;
            }
        });
        payServerPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Only these two literals select a pay environment, with flags 0 and 1, and the
                // second includes a port. Any other choice leaves the flag and amount environment
                // unchanged, yet still shows o and rebuilds the client.
                if ("amount.prod.example".equals(o)) {
                    ServerConfig.saveServerPayFlag(getActivity(), 0);
                    RootUrlConfig.getInstance().selectAmountEnvironment(getActivity(), 0);
                } else if ("course.dev.example:4000".equals(o)) {
                    ServerConfig.saveServerPayFlag(getActivity(), 1);
                    RootUrlConfig.getInstance().selectAmountEnvironment(getActivity(), 1);
                }
                payServerPref.setValue((String) o);
                payServerPref.setSummary((CharSequence) o);
                RetrofitClient.getInstance().rebuild();
                return false;
            }
        });

        // Starts from the in-memory flag, which getInstance loads from storage on first use.
        hideCoursePref.setChecked(CourseVisibilitySetting.getInstance().isHideCourse());
        hideCoursePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A CheckBoxPreference delivers a Boolean. The value is saved, a ResumeEvent is
                // posted, and returning true lets the checkbox show the new state.
                Boolean value = (Boolean) newValue;
                CourseVisibilitySetting.getInstance().setHideCourse(getActivity(), value);
                EventBus.getDefault().post(new Events.ResumeEvent());
                return true;
            }
        });
    }

    /**
     * Each host write is followed by refreshing that list from RootUrlConfig. The message host
     * receives the same literal as the course host, and pay uses flag 0.
     */
    private void useReleaseServer() {
        RootUrlConfig.getInstance().setCourseRootUrl(getActivity(), "course.prod.example");
        courseServerPref.setValue(RootUrlConfig.getInstance().getCourseHost());
        courseServerPref.setSummary(RootUrlConfig.getInstance().getCourseHost());

        RootUrlConfig.getInstance().setImRootUrl(getActivity(), "im.prod.example");
        imServerPref.setValue(RootUrlConfig.getInstance().getImHost());
        imServerPref.setSummary(RootUrlConfig.getInstance().getImHost());

        RootUrlConfig.getInstance().setWebRootUrl(getActivity(), "app.prod.example");
        webServerPref.setValue(RootUrlConfig.getInstance().getWebHost());
        webServerPref.setSummary(RootUrlConfig.getInstance().getWebHost());

        RootUrlConfig.getInstance().setMsgRootUrl(getActivity(), "course.prod.example");
        msgServerPref.setValue(RootUrlConfig.getInstance().getMsgHost());
        msgServerPref.setSummary(RootUrlConfig.getInstance().getMsgHost());

        ServerConfig.saveServerPayFlag(getActivity(), 0);
        RootUrlConfig.getInstance().selectAmountEnvironment(getActivity(), 0);
        payServerPref.setValue(RootUrlConfig.getInstance().getAmountHost());
        payServerPref.setSummary(RootUrlConfig.getInstance().getAmountHost());
    }

    /**
     * Pay uses flag 1 here, with selectAmountEnvironment called before saveServerPayFlag, the
     * reverse of the order in the other two helpers.
     */
    private void useDevServer() {
        RootUrlConfig.getInstance().setCourseRootUrl(getActivity(), "course.dev.example");
        courseServerPref.setValue(RootUrlConfig.getInstance().getCourseHost());
        courseServerPref.setSummary(RootUrlConfig.getInstance().getCourseHost());

        RootUrlConfig.getInstance().setImRootUrl(getActivity(), "im.dev.example");
        imServerPref.setValue(RootUrlConfig.getInstance().getImHost());
        imServerPref.setSummary(RootUrlConfig.getInstance().getImHost());

        RootUrlConfig.getInstance().setWebRootUrl(getActivity(), "app.dev.example");
        webServerPref.setValue(RootUrlConfig.getInstance().getWebHost());
        webServerPref.setSummary(RootUrlConfig.getInstance().getWebHost());

        RootUrlConfig.getInstance().setMsgRootUrl(getActivity(), "course.dev.example");
        msgServerPref.setValue(RootUrlConfig.getInstance().getMsgHost());
        msgServerPref.setSummary(RootUrlConfig.getInstance().getMsgHost());

        RootUrlConfig.getInstance().selectAmountEnvironment(getActivity(), 1);
        ServerConfig.saveServerPayFlag(getActivity(), 1);
        payServerPref.setValue(RootUrlConfig.getInstance().getAmountHost());
        payServerPref.setSummary(RootUrlConfig.getInstance().getAmountHost());
    }

    /**
     * Pay uses flag 2, a value the pay list's own listener never writes, since its two literals
     * map only to 0 and 1.
     */
    private void usePreServer() {
        RootUrlConfig.getInstance().setCourseRootUrl(getActivity(), "course.pre.example");
        courseServerPref.setValue(RootUrlConfig.getInstance().getCourseHost());
        courseServerPref.setSummary(RootUrlConfig.getInstance().getCourseHost());

        RootUrlConfig.getInstance().setImRootUrl(getActivity(), "im.pre.example");
        imServerPref.setValue(RootUrlConfig.getInstance().getImHost());
        imServerPref.setSummary(RootUrlConfig.getInstance().getImHost());

        RootUrlConfig.getInstance().setWebRootUrl(getActivity(), "app.pre.example");
        webServerPref.setValue(RootUrlConfig.getInstance().getWebHost());
        webServerPref.setSummary(RootUrlConfig.getInstance().getWebHost());

        RootUrlConfig.getInstance().setMsgRootUrl(getActivity(), "course.pre.example");
        msgServerPref.setValue(RootUrlConfig.getInstance().getMsgHost());
        msgServerPref.setSummary(RootUrlConfig.getInstance().getMsgHost());

        ServerConfig.saveServerPayFlag(getActivity(), 2);
        RootUrlConfig.getInstance().selectAmountEnvironment(getActivity(), 2);
        payServerPref.setValue(RootUrlConfig.getInstance().getAmountHost());
        payServerPref.setSummary(RootUrlConfig.getInstance().getAmountHost());
    }
}
