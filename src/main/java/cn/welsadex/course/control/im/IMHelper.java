package cn.welsadex.course.control.im;

import android.content.Context;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi2;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.Logger;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * Keeps the IM session of the logged-in user: asks the server for the IM token and the send
 * strategy, and connects the RongCloud client with that token.
 */
public class IMHelper {

    private static final String TAG = "IMHelper";

    private static IMHelper instance;

    private final Context context;
    private String imToken;
    /**
     * -1 until the server has answered.
     */
    private int sendStrategy = -1;
    private boolean connected = false;
    private boolean connecting = false;
    /**
     * Advanced on logout so that replies to earlier requests are ignored.
     */
    private int session = 0;

    private IMHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static IMHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (IMHelper.class) {
                if (instance == null) {
                    instance = new IMHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Connects the logged-in user. A connected session is kept unless refresh asks the server for
     * a new token.
     */
    public void connect(boolean refresh) {
        if (!AccountManager.getInstance().isLoggedIn() || connecting || (connected && !refresh)) {
            return;
        }
        connecting = true;
        final int connectSession = session;
        requestToken(refresh, new BaseApi.ApiCallback<Object[]>() {
            @Override
            public void onSuccess(Object[] data, Object tag) {
                if (connectSession != session) {
                    return;
                }
                if (imToken == null) {
                    connecting = false;
                    return;
                }
                RongIM.connect(imToken, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onSuccess(String userId) {
                        if (connectSession != session) {
                            return;
                        }
                        connecting = false;
                        connected = true;
                        Logger.info(TAG, "im connected " + userId);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (connectSession != session) {
                            return;
                        }
                        connecting = false;
                        connected = false;
                        Logger.error(TAG, "im connect failed " + errorCode);
                    }
                });
            }

            @Override
            public void onError(Exception e, Object tag) {
                if (connectSession != session) {
                    return;
                }
                connecting = false;
                Logger.error(TAG, "im token failed " + e);
            }
        });
    }

    /**
     * Fetches the token and send strategy again; the callback gets {token, sendStrategy}.
     */
    public void fetchSendStrategy(BaseApi.ApiCallback<Object[]> callback) {
        requestToken(false, callback);
    }

    public int getSendStrategy() {
        return sendStrategy;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Ends the session; receivePush keeps the server pushing messages to this device.
     */
    public void logout(boolean receivePush) {
        session++;
        connecting = false;
        connected = false;
        imToken = null;
        sendStrategy = -1;
        RongIM.getInstance().disconnect(receivePush);
    }

    private void requestToken(boolean refresh, final BaseApi.ApiCallback<Object[]> callback) {
        User user = AccountManager.getInstance().getCurrentUser();
        if (user == null) {
            callback.onError(new IllegalStateException("not logged in"), TAG);
            return;
        }
        final int requestSession = session;
        UserApi2.getInstance().registerUser(user.getId(), user.getToken(), user.getName(), user.getAvatar(),
                AppUtils.getUuid(context), refresh, new BaseApi.ApiCallback<Object[]>() {
                    @Override
                    public void onSuccess(Object[] data, Object tag) {
                        if (requestSession != session) {
                            callback.onError(new IllegalStateException("not logged in"), tag);
                            return;
                        }
                        imToken = (String) data[0];
                        sendStrategy = (Integer) data[1];
                        callback.onSuccess(data, tag);
                    }

                    @Override
                    public void onError(Exception e, Object tag) {
                        callback.onError(e, tag);
                    }
                }, TAG);
    }
}
