/*
 * Declares the update check: a GET to api/version/apk keyed by package name, whose JSON Gson maps
 * to UpdateInfoEntity.
 */
package cn.welsadex.course.control.api.retrofit;

import cn.welsadex.course.domain.entity.update.UpdateInfoEntity;

import retrofit.http.GET;
import retrofit.http.Query;
import rx.Observable;

public interface RetrofitUpdateApi {

    @GET("api/version/apk")
    Observable<UpdateInfoEntity> getUpdateInfo(@Query("packageName") String packageName);

}
