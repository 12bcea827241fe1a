/*
 * Loads topic data from the subject endpoint: a page of topics, a page of one topic's commodities,
 * and one topic's detail. Each method builds a query map from the signed-in user's id when there
 * is one, paging or source fields, and device fields. buildUrl turns that map into a GET URL. The
 * JSON reply is parsed with SubjectParser or CommodityParser, and the result goes to the
 * ApiCallback with the caller's tag. Any exception caught while parsing is passed to onError
 * rather than thrown back into Volley.
 */
package cn.welsadex.course.control.api;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.domain.dao.commodity.CommodityParser;
import cn.welsadex.course.domain.dao.commodity.SubjectParser;
import cn.welsadex.course.domain.entity.commodity.Commodity;
import cn.welsadex.course.domain.entity.commodity.Subject;
import cn.welsadex.course.domain.entity.commodity.SubjectDetail;
import cn.welsadex.course.utils.AppUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 专题相关接口
 * 
 */
public class SubjectApi extends BaseApi {

    private static SubjectApi instance = null;
    
    /**
     * Built lazily under the class lock and shared by all callers afterwards.
     */
    public static SubjectApi getInstance() {
        if (instance == null) {
            synchronized (SubjectApi.class) {
                if (instance == null) {
                    instance = new SubjectApi();
                }
            }
        }
        return instance;
    }
    
    /**
     * 获取专题列表
     * @param start    - 起始位置
     * @param end      - 结束位置
     * @param callback
     * @param tag
     */
    public void loadSubjects(int start,
                             int end, 
                             final ApiCallback<List<Subject>> callback, 
                             final Object tag) {
        String savedCoursesUrl = ApiUrls.subjectUrl();
        Map<String, String> params = new HashMap<String, String>();
        // start and end form the page window and are sent as decimal strings, for example start 0
        // and end 20.
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(end));
        params.put("platform", "1");
        params.put("version", Integer.toString(1));
        if (AccountManager.getInstance().isLoggedIn()) {
            params.put("userId", AccountManager.getInstance().getUserId());
        }
        params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
        params.put("platform", "1");
        params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        String url = buildUrl(savedCoursesUrl, params);
        
        // Kept final so the success listener can reuse it. A parse failure is wrapped in a
        // VolleyError and sent down this same path, so the callback sees network and parse errors
        // alike through onError.
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error, tag);
            }
        };

        VolleyHelper.getRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<Subject> subjects = SubjectParser.parseSubjects(response);
                    callback.onSuccess(subjects, tag);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorListener.onErrorResponse(new VolleyError(e));
                }
            }
        }, errorListener, tag);
    }
    
    /**
     * 获取专题课程列表
     * @param subjectId - 专题id
     * @param start     - 起始位置
     * @param end       - 结束位置
     * @param callback
     * @param tag
     */
    public void loadSubjectCommodities(String subjectId, 
                                       int start,
                                       int end, 
                                       final ApiCallback<List<Commodity>> callback, 
                                       final Object tag) {
        // The subject id is inserted as given as a path segment; for example, id 12 gives the
        // subject URL plus "/12/moreCommodity".
        String commoditiesUrl = ApiUrls.subjectUrl() + "/" + subjectId + "/moreCommodity";
        Map<String, String> params = new HashMap<String, String>();
        if (AccountManager.getInstance().isLoggedIn()) {
            params.put("userId", AccountManager.getInstance().getUserId());
        }
        params.put("start", Integer.toString(start));
        params.put("end", Integer.toString(end));
        
        String url = buildUrl(commoditiesUrl, params);
        // Transport failures go to an ErrorListener built from this callback and tag.
        VolleyHelper.getRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // With a null callback the reply is dropped without being parsed.
                if (callback != null) {
                    try {
                        List<Commodity> commodities = CommodityParser.parseCommodities(response);
                        callback.onSuccess(commodities, tag);
                    } catch (Exception e) {
                        callback.onError(e, tag);
                    }
                }
            }
        }, new ErrorListener(callback, tag), tag);
    }
    
    /**
     * 获取专题信息
     * @param subjectId
     * @param opSource
     * @param opSourceSubjectId
     * @param opSourcePos
     * @param callback
     * @param tag
     */
    public void loadSubjectDetail(String subjectId, 
                                  int opSource, 
                                  String opSourceSubjectId, 
                                  int opSourcePos,
                                  final ApiCallback<SubjectDetail> callback, 
                                  final Object tag) {
        // Uses the same subject URL with the id appended, for example "/12", but without the
        // moreCommodity suffix.
        String commoditiesUrl = ApiUrls.subjectUrl() + "/" + subjectId;
        Map<String, String> params = new HashMap<String, String>();
        if (AccountManager.getInstance().isLoggedIn()) {
            params.put("userId", AccountManager.getInstance().getUserId());
        }
        // -1 for opSource or opSourcePos, and null for opSourceSubjectId, each leave that field
        // out of the query.
        if (opSource != -1) {
            params.put("opSource", Integer.toString(opSource));
        }
        if (opSourceSubjectId != null) {
            params.put("opSourceSubjectId", opSourceSubjectId);
        }
        if (opSourcePos != -1) {
            params.put("opSourcePos", Integer.toString(opSourcePos));
        }
        params.put("platform", "1");
        params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
        // uuid is included only when the device uuid lookup returns non-null; the lookup runs
        // twice, once to test the value and once to store it.
        if (AppUtils.getUuid(MainApplication.getAppContext()) != null) {
            params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        }
        
        String url = buildUrl(commoditiesUrl, params);
        VolleyHelper.getRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    try {
                        // Any exception from parseSubjectDetail, not only a JSONException, goes to
                        // onError.
                        SubjectDetail detail = SubjectParser.parseSubjectDetail(response);
                        callback.onSuccess(detail, tag);
                    } catch (Exception e) {
                        callback.onError(e, tag);
                    }
                }
            }
        }, new ErrorListener(callback, tag), tag);
    }

}
