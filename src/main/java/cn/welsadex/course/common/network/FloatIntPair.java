package cn.welsadex.course.common.network;

/**
 * Holds a ratio and a count fixed at construction; nothing in this class changes them.
 */
public class FloatIntPair {
    private float ratio;
    private int count;

    public FloatIntPair(float ratio, int count) {
        this.ratio = ratio;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public float getRatio() {
        return ratio;
    }
}
