// Stand-in for the RongCloud IM client's RongIMClient: no IM server behind it; only the user info
// type the app hands to the kit.
package io.rong.imlib;

public class RongIMClient {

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
