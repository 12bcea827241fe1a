/*
 * Holds three video URL strings, named high, standard and super. Each stays null until set, and
 * DownloadUrlsParser sets all three from a JSON response.
 */
package cn.welsadex.course.control.download;

public class DownloadUrls {
    private String high;
    private String standard;
    private String superUrl;

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getSuperUrl() {
        return superUrl;
    }

    public void setSuperUrl(String superUrl) {
        this.superUrl = superUrl;
    }
}
