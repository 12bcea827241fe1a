package cn.welsadex.course.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A request URL that path segments and query parameters are added to. Segments and parameters
 * are percent-encoded as UTF-8; letters, digits and -_.~ stay as they are, and so do @ and : in
 * a path segment.
 */
public class Uri {

    private final String base;
    private final String query;
    private final String fragment;

    private Uri(String base, String query, String fragment) {
        this.base = base;
        this.query = query;
        this.fragment = fragment;
    }

    /**
     * Splits "base?query#fragment"; the query and fragment may be absent.
     */
    public static Uri parse(String url) {
        String rest = url;
        String fragment = null;
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            fragment = rest.substring(hash + 1);
            rest = rest.substring(0, hash);
        }
        String query = null;
        int mark = rest.indexOf('?');
        if (mark >= 0) {
            query = rest.substring(mark + 1);
            rest = rest.substring(0, mark);
        }
        return new Uri(rest, query, fragment);
    }

    public UriBuilder buildUpon() {
        return new UriBuilder(base, query, fragment);
    }

    @Override
    public String toString() {
        return join(base, query, fragment);
    }

    public static class UriBuilder {
        private final StringBuilder path;
        private final StringBuilder query;
        private final String fragment;

        UriBuilder(String base, String query, String fragment) {
            this.path = new StringBuilder(base);
            this.query = new StringBuilder(query == null ? "" : query);
            this.fragment = fragment;
        }

        /**
         * Adds one segment: "http://h/a" + "b c" gives "http://h/a/b%20c". A trailing "/" of the
         * path is not doubled.
         */
        public UriBuilder appendPath(String segment) {
            if (path.length() == 0 || path.charAt(path.length() - 1) != '/') {
                path.append('/');
            }
            path.append(encode(segment, "@:"));
            return this;
        }

        public UriBuilder appendQueryParameter(String key, String value) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(key, "")).append('=').append(encode(value, ""));
            return this;
        }

        @Override
        public String toString() {
            return join(path.toString(), query.length() == 0 ? null : query.toString(), fragment);
        }
    }

    private static String join(String base, String query, String fragment) {
        StringBuilder sb = new StringBuilder(base);
        if (query != null) {
            sb.append('?').append(query);
        }
        if (fragment != null) {
            sb.append('#').append(fragment);
        }
        return sb.toString();
    }

    /**
     * A null value is encoded as "null", as string concatenation would.
     */
    static String encode(String text, String keep) {
        String value = String.valueOf(text);
        StringBuilder out = new StringBuilder();
        int start = 0;
        for (int i = 0; i <= value.length(); i++) {
            boolean plain = i < value.length() && isPlain(value.charAt(i), keep);
            if (i == value.length() || plain) {
                if (start < i) {
                    try {
                        out.append(URLEncoder.encode(value.substring(start, i), "UTF-8").replace("+", "%20"));
                    } catch (UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
                if (plain) {
                    out.append(value.charAt(i));
                }
                start = i + 1;
            }
        }
        return out.toString();
    }

    private static boolean isPlain(char c, String keep) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || c == '-' || c == '_' || c == '.' || c == '~' || keep.indexOf(c) >= 0;
    }
}
