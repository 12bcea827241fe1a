/*
 * Declares the moment-discussion endpoints of the course API as Retrofit service methods, each
 * returning an RxJava Observable. Reads (the comment list and the discussion detail) send their
 * arguments as query parameters, and Gson decodes the replies into entity types. Like, unlike and
 * vote send a form-encoded PUT body, while deletes send query parameters. Write calls return the
 * raw ResponseBody, so callers parse any payload themselves; a failure can be passed to
 * RetrofitErrorHelper.getErrorCode. Paths are relative and resolve against the base URL that
 * RetrofitClient configured.
 */
package cn.welsadex.course.control.api.retrofit;

import cn.welsadex.course.domain.entity.moment.discuss.MomentComments;
import cn.welsadex.course.domain.entity.moment.discuss.MomentDiscussDetail;

import com.squareup.okhttp.ResponseBody;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import rx.Observable;

public interface RetrofitMomentApi {

    /**
     * The discussion id replaces {discussionId} in the path, and the other arguments become query
     * parameters, e.g. .../discussion/42/comment?userId=7&start=0&end=20&showAll=1.
     */
    @GET("api/v2/moment/discussion/{discussionId}/comment")
    Observable<MomentComments> getMomentDiscussCommentList(@Path("discussionId") String discussionId,
                                                           @Query("userId") String userId,
                                                           @Query("start") int start,
                                                           @Query("end") int end,
                                                           @Query("showAll") int showAll);

    /**
     * The op-source arguments are boxed Integers, so callers may pass null. Retrofit leaves a null
     * query parameter out of the URL, while the int showAll is always sent.
     */
    @GET("api/v2/moment/discussion/{discussionId}")
    Observable<MomentDiscussDetail> getMomentDiscussDetail(@Path("discussionId") String discussionId,
                                                           @Query("userId") String userId,
                                                           @Query("showAll") int showAll,
                                                           @Query("opSource") Integer opSource,
                                                           @Query("opSourceTabType") Integer opSourceTabType,
                                                           @Query("opSourcePos") Integer opSourcePos,
                                                           @Query("uuid") String momentUuid);


    @FormUrlEncoded
    @PUT("api/v2/moment/discussion/{discussionId}/like")
    Observable<ResponseBody> likeMomentDiscussion(@Path("discussionId") String discussionId,
                                                  @Field("userId") String userId,
                                                  @Field("sessionId") String sessionId,
                                                  @Field("showAll") int showAll);

    @FormUrlEncoded
    @PUT("api/v2/moment/discussion/{discussionId}/unlike")
    Observable<ResponseBody> unLikeMomentDiscussion(@Path("discussionId") String discussionId,
                                                    @Field("userId") String userId,
                                                    @Field("sessionId") String sessionId,
                                                    @Field("showAll") int showAll);

    /**
     * Same form-encoded PUT shape as like and unlike, with the extra integer number sent as one
     * more body field.
     */
    @FormUrlEncoded
    @PUT("api/v2/moment/discussion/{discussionId}/vote")
    Observable<ResponseBody> vote(@Path("discussionId") String discussionId,
                                  @Field("userId") String userId,
                                  @Field("sessionId") String sessionId,
                                  @Field("number") int number,
                                  @Field("showAll") int showAll);

    /**
     * This DELETE has no body, so the user and session ids travel as query parameters instead of
     * form fields.
     */
    @DELETE("api/v2/moment/discussion/{discussionId}")
    Observable<ResponseBody> deleteMomentDiscussion(@Path("discussionId") String discussionId,
                                                    @Query("userId") String userId,
                                                    @Query("sessionId") String sessionId);

    /**
     * A comment is addressed by its own id under discussion/comment, without its parent discussion
     * id.
     */
    @DELETE("api/v2/moment/discussion/comment/{commentId}")
    Observable<ResponseBody> deleteComment(@Path("commentId") String commentId,
                                           @Query("userId") String userId,
                                           @Query("sessionId") String sessionId);
}
