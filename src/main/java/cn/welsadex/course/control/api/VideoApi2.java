/*
 * Looks up, synchronously, the article URL of a lecture and the download URLs of a video. Each
 * method builds a URL under the course base URL, fetches JSON through the shared JsonFutureFetcher
 * and returns the parsed result. It returns null when the fetch, the wait or the parsing fails,
 * because errors are printed and never rethrown. Since fetchJson can throw InterruptedException,
 * both calls wait on the calling thread for the reply.
 */
package cn.welsadex.course.control.api;

import cn.welsadex.course.control.api.config.ApiUrls;
import android.net.Uri;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.download.DownloadUrls;
import cn.welsadex.course.control.download.DownloadUrlsParser;
import cn.welsadex.course.common.network.JsonFutureFetcher;
import cn.welsadex.course.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoApi2 extends BaseApi {
    private static VideoApi2 instance;
    public static VideoApi2 getInstance()
    {
        if(instance==null)
        {
            synchronized (VideoApi2.class)
            {
                if(instance==null)
                {
                    instance=new VideoApi2();
                }
            }
        }
        return instance;
    }

    /**
     * 获取lectrure的url信息
     */
    public String getArticleUrl(String lectureId)
    {
        String articleUrl=null;
        Uri.Builder builder=Uri.parse(ApiUrls.courseBaseUrl()).buildUpon();
        builder.appendEncodedPath("lecture");
        // lectureId is inserted unescaped by appendEncodedPath, so it must already be a valid path
        // segment. The URL ends in /lecture/<id>/articleUrl.
        builder.appendEncodedPath(lectureId);
        builder.appendEncodedPath("articleUrl");
        JsonFutureFetcher fetcher=JsonFutureFetcher.getInstance();
        try {
            JSONObject json=fetcher.fetchJson(builder.toString());
            // A reply without a url field throws JSONException, which leaves articleUrl null.
            articleUrl=json.getString("url");

        } catch (InterruptedException e) {
            // Restores the interrupt flag, so code further up still sees the interruption after
            // the null return.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return articleUrl;
    }

    /**
     * 获取视频url地址
     */
    public DownloadUrls getVideoUrl(String videoId)
    {
        DownloadUrls urls=null;
        Uri.Builder builder=Uri.parse(ApiUrls.courseBaseUrl()).buildUpon();
        builder.appendEncodedPath("video");
        builder.appendEncodedPath("url");
        Map<String ,String> params=new HashMap<String,String>();
        params.put("videoId",videoId);
        params.put("version",String.valueOf(1));
        // User id and token are read from AccountManager at call time and sent as query
        // parameters.
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("token",AccountManager.getInstance().getToken());
        JsonFutureFetcher fetcher=JsonFutureFetcher.getInstance();
        try
        {   JSONObject json=fetcher.fetchJson(buildUrl(builder.toString(),params));
            // DownloadUrlsParser turns the whole reply into a DownloadUrls object. The reply is
            // logged only after parsing succeeds.
            urls= DownloadUrlsParser.parse(json);
            Logger.debug("DownloadApi"," result is "+json.toString());
        }catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }catch (ExecutionException e)
        {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urls;
    }
}
