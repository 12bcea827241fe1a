/*
 * Lazily creates one shared instance and turns the stored int arrays into strings on demand: each
 * getter passes its array to decode, which rebuilds the text from the last code to the first, so
 * nothing is cached and every call builds a new string.
 */
package cn.welsadex.course.control.api;

public class ApiConfig2 {

    
    private static ApiConfig2 instance;

    /**
     * Double-checked creation: the inner null test stops two threads that both passed the outer
     * one from each building an instance.
     */
    public static ApiConfig2 getInstance() {
        if (instance == null) {
            synchronized (ApiConfig2.class) {
                if (instance == null) {
                    instance = new ApiConfig2();
                }
            }
        }
        return instance;
    }

    
    private static final int[] hostCodes = new int[] { 114, 101, 115, 117, 47, 105, 112, 97, 47, 101, 108, 112, 109, 97, 120, 101, 46, 101, 115, 114, 117, 111, 99, 47, 47, 58, 115, 112, 116, 116, 104 };
    private static final int[] secretCodes = new int[] { 84, 69, 82, 67, 69, 83, 95, 78, 71, 73, 83, 95, 82, 85, 79, 89 };
    private static final int[] saltCodes = new int[]{84, 76, 65, 83, 95, 82, 85, 79, 89};

    // character codes are stored in reverse order
    private String decode(int[] codes){
        if (codes == null) {
            return null;
        }
        StringBuilder hosts = new StringBuilder();
        for (int i = codes.length - 1; i >= 0; --i) {
            hosts.append((char) codes[i]);
        }
        return hosts.toString();
    }
    
    
    public String getSignSecret() {
        return decode(secretCodes);
    }
    
    public String getSalt() {
        return decode(saltCodes);
    }
}
