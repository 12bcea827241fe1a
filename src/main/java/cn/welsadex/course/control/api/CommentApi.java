/*
 * Builds and sends the comment requests for a course through VolleyHelper: listing hot or paged
 * comments, posting a comment, and liking or unliking one. Each public method assembles a
 * parameter map from its arguments, skipping empty optional values, then hands a listener pair to
 * VolleyHelper. Results and failures reach the caller through the ApiCallback together with the
 * caller's tag. The two list methods share a parse path that turns the response's comments array
 * into CommentEntity objects and passes deleted and total in an extra map. Only postComment signs
 * its parameters, with the secret from ApiConfig2.
 */
package cn.welsadex.course.control.api;

import android.net.Uri;
import android.text.TextUtils;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.domain.entity.comment.CommentEntity;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentApi extends BaseApi {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static CommentApi instance;

    /**
     * The outer null check skips locking once the instance exists; the inner one stops two threads
     * that both saw null from each creating an instance.
     */
    public static CommentApi getInstance() {
        if (instance == null) {
            synchronized (CommentApi.class) {
                if (instance == null) {
                    instance = new CommentApi();
                }
            }
        }
        return instance;
    }

    /**
     * GETs the comment base URL plus a hot segment, with parameters in the query string. courseId
     * and accountId are sent only when non-empty, and accountId goes under the userId key.
     */
    public void getHotComments(String courseId, String accountId,
                               final ApiCallback<List<CommentEntity>> apiCallback, final Object tag) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.commentUrl()).buildUpon();
        uriBuilder.appendEncodedPath("hot");

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(courseId))
            params.put("courseId", courseId);
        if (!TextUtils.isEmpty(accountId))
            params.put("userId", accountId);

        params.put("platform", "1");
        params.put("version", "2");

        // The uuid is added only when AppUtils returns one, so a device without it still sends the
        // request, just without that key.
        if (AppUtils.getUuid(MainApplication.getAppContext()) != null) {
            params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        }


        // Kept as a local so a parse failure in the success listener reaches the caller's onError
        // wrapped in a VolleyError; request failures go through AccountErrorListener instead.
        final com.android.volley.Response.ErrorListener errorListener =
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        apiCallback.onError(error, tag);
                    }
                };
        com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (apiCallback != null) {
                    try {
                        // getJSONArray throws if comments is missing or is not an array, and the
                        // catch below then reports an error rather than an empty list.
                        List<CommentEntity> comments = cn.welsadex.course.domain.dao.comment.CommentJsonParser.parseCommentList
                                (response.getJSONArray("comments"));
                        // Extra data beside the list: the caller's tag, deleted defaulting to
                        // false, and total defaulting to 0 when absent.
                        Map<String, Object> extra = new HashMap<>();
                        extra.put("tag", tag);
                        extra.put("deleted", response.optBoolean("deleted", false));
                        extra.put("total", response.optInt("total"));
                        apiCallback.onSuccess(comments, extra);
                    } catch (Exception e) {
                        errorListener.onErrorResponse(new com.android.volley.VolleyError(e));
                    }
                }
            }
        };

        // buildUrl from BaseApi joins the path and the params into the final GET URL; no JSON body
        // is passed.
        String url = CommentApi.this.buildUrl(uriBuilder.toString(), params);
        VolleyHelper.getRequest(url,
                (JSONObject) null, responseListener, new AccountErrorListener(apiCallback, tag), tag);
    }


    /**
     * Fetches a page of comments for one course, whose id is the path segment after the comment
     * base URL. start and end are always sent, and lastCommentId goes as commentId only when
     * non-empty; for example start 0, end 20 and no last id send start=0 and end=20 plus the fixed
     * platform and version keys.
     */
    public void getComments(String courseId,
                            String lastCommentId,
                            String accountId,
                            int start,
                            int end,
                            final ApiCallback<List<CommentEntity>> apiCallback,
                            final Object tag) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.commentUrl()).buildUpon();
        uriBuilder.appendEncodedPath(courseId);

        Map<String, String> params = new HashMap<>();
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(end));
        if (!TextUtils.isEmpty(accountId))
            params.put("userId", accountId);
        if (!TextUtils.isEmpty(lastCommentId))
            params.put("commentId", lastCommentId);

        params.put("platform", "1");
        params.put("version", "2");

        if (AppUtils.getUuid(MainApplication.getAppContext()) != null) {
            params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        }


        final com.android.volley.Response.ErrorListener errorListener =
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        apiCallback.onError(error, tag);
                    }
                };
        // Same parsing as getHotComments: the comments array becomes entities, with tag, deleted
        // and total in the extra map.
        com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (apiCallback != null) {
                    try {
                        List<CommentEntity> comments = cn.welsadex.course.domain.dao.comment.CommentJsonParser.parseCommentList
                                (response.getJSONArray("comments"));
                        Map<String, Object> extra = new HashMap<>();
                        extra.put("tag", tag);
                        extra.put("deleted", response.optBoolean("deleted", false));
                        extra.put("total", response.optInt("total"));
                        apiCallback.onSuccess(comments, extra);
                    } catch (Exception e) {
                        errorListener.onErrorResponse(new com.android.volley.VolleyError(e));
                    }
                }
            }
        };

        String url = CommentApi.this.buildUrl(uriBuilder.toString(), params);
        VolleyHelper.getRequest(
                url,
                (JSONObject) null, responseListener, new AccountErrorListener(apiCallback, tag), tag);
    }

    /**
     * POSTs sessionId and userId as form parameters to the comment's like path; the raw response
     * string goes to onSuccess without parsing.
     */
    public void likeComment(String sessionId, String accountId,
                            String commentId, final ApiCallback<String> apiCallback, final Object tag) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.commentUrl()).buildUpon();
        uriBuilder.appendEncodedPath(commentId);
        uriBuilder.appendEncodedPath("like");
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", sessionId);
        params.put("userId", accountId);
        com.android.volley.Response.Listener<String> responseListener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                apiCallback.onSuccess(response, tag);
            }
        };
        VolleyHelper.postRequest(uriBuilder.toString(), params, responseListener,
                new AccountErrorListener(apiCallback, tag), tag);
    }

    /**
     * Posts a new comment, or a reply when repliedCommentId is given. content, imgObjects,
     * repliedCommentId and courseIds are dropped when empty, while sessionId, userId and courseId
     * are always put. The request is a signed form POST to the bare comment base URL, and on
     * success the caller receives the new comment's _id.
     */
    public void postComment(String sessionId,
                            String accountId,
                            String content,
                            String imgObjects,
                            String courseId,
                            String repliedCommentId,
                            String courseIds,
                            String opSourceJson,
                            final ApiCallback<String> apiCallback,
                            final Object tag) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.commentUrl()).buildUpon();
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", sessionId);
        params.put("userId", accountId);
        if (!TextUtils.isEmpty(content))
            params.put("content", content);
        if (!TextUtils.isEmpty(imgObjects))
            params.put("imgObjects", imgObjects);
        params.put("courseId", courseId);
        if (!TextUtils.isEmpty(repliedCommentId))
            params.put("repliedCommentId", repliedCommentId);
        if (!TextUtils.isEmpty(courseIds))
            params.put("courseIds", courseIds);
        // The app's version name is sent under the welsadexVersion key.
        params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));

        if (AppUtils.getUuid(MainApplication.getAppContext()) != null) {
            params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        }


        // Optional source-tracking JSON. Each field is copied only when present, with null or -1
        // as the absent marker, so a field whose value really is -1 is treated as absent.
        if (!TextUtils.isEmpty(opSourceJson)) {
            try {
                JSONObject op = new JSONObject(opSourceJson);
                String opSourceProviderId = op.optString("op_source_user_id", null);
                int opSource = op.optInt("op_source", -1);
                int opSourcePos = op.optInt("op_source_pos", -1);

                String opSourceCategoryId = op.optString("op_source_category_id", null);
                int opSourceCategoryPos = op.optInt("op_source_category_pos", -1);

                if (opSourceProviderId != null) {
                    params.put("opSourceProviderId", opSourceProviderId);
                }

                if (opSource != -1) {
                    params.put("opSource", Integer.toString(opSource));
                }

                if (opSourcePos != -1) {
                    params.put("opSourcePos", Integer.toString(opSourcePos));
                }

                if (opSourceCategoryId != null) {
                    params.put("opSourceCategoryId", opSourceCategoryId);
                }

                if (opSourceCategoryPos != -1) {
                    params.put("opSourceCategoryPos", Integer.toString(opSourceCategoryPos));
                }
            } catch (JSONException e) {
                // Malformed tracking JSON only drops those fields; the comment is still posted.
                e.printStackTrace();
            }
        }

        params.put("platform", "1");

        // sign receives the map as it stands here, without its own key, so every parameter to be
        // covered must be added before this line.
        params.put("sign", sign(params, ApiConfig2.getInstance().getSignSecret()));

        com.android.volley.Response.Listener<String> successListener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response must be JSON carrying an _id string; anything else, including a
                // missing _id, is reported through onError rather than through
                // AccountErrorListener.
                try {
                    JSONObject json = new JSONObject(response);
                    apiCallback.onSuccess(json.getString("_id"), tag);
                } catch (Exception e) {
                    apiCallback.onError(e, tag);
                }
            }
        };
        VolleyHelper.postRequest(uriBuilder.toString(), params, successListener,
                new AccountErrorListener(apiCallback, tag), tag);
    }

    /**
     * Sends a DELETE to the comment's like path, with sessionId and userId placed in the query
     * string by buildUrl.
     */
    public void likeCommentSigned(String sessionId, String accountId,
                                  String commentId, final ApiCallback<String> apiCallback, final Object tag) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.commentUrl()).buildUpon();
        uriBuilder.appendEncodedPath(commentId);
        uriBuilder.appendEncodedPath("like");
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", sessionId);
        params.put("userId", accountId);
        com.android.volley.Response.Listener<String> responseListener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                apiCallback.onSuccess(response, tag);
            }
        };
        VolleyHelper.deleteRequest(buildUrl(uriBuilder.toString(), params), responseListener,
                new AccountErrorListener(apiCallback, tag), tag);
    }

    /**
     * Checks connectivity first through NetworkUtil, which may also show a toast. When offline, no
     * request is made and onError receives a plain exception with the message network fail. When
     * online, a DELETE goes to the comment's own path with sessionId and userId in the query.
     */
    public void likeCommentIfOnline(final String sessionId, String accountId,
                                    String commentId, final ApiCallback<String> apiCallback, final Object tag) {

        Uri.Builder uriBuilder = Uri.parse(ApiUrls.commentUrl()).buildUpon();
        uriBuilder.appendEncodedPath(commentId);
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", sessionId);
        params.put("userId", accountId);


        if (NetworkUtil.checkNetworkAndShowToast(MainApplication.getAppContext())) {
            com.android.volley.Response.Listener<String> responseListener = new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    apiCallback.onSuccess(response, tag);
                }
            };
            VolleyHelper.deleteRequest(buildUrl(uriBuilder.toString(), params), responseListener,
                    new AccountErrorListener(apiCallback, tag), tag);
        } else {
            apiCallback.onError(new Exception("network fail"), tag);
        }

    }
}
