// Stand-in for the RongCloud IM client's RongIMClient: no IM server behind it; the user info type the
// app hands to the kit, and the outcome of a connect (which always fails here).
package io.rong.imlib;

public class RongIMClient {

    public enum ErrorCode {
        /** There is no IM server to reach. */
        SERVER_UNAVAILABLE
    }

    public abstract static class ConnectCallback {

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static class UserInfo {

        private final String userId;
        private final String name;
        private final String portraitUri;

        public UserInfo(String userId, String name, String portraitUri) {
            this.userId = userId;
            this.name = name;
            this.portraitUri = portraitUri;
        }

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getPortraitUri() {
            return portraitUri;
        }
    }
}
