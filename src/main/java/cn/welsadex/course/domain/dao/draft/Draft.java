/*
 * Represents one draft as a flat record of text fields and integer status counters that can be
 * passed between Android components through a Parcel and sorted by status and time. The Parcel
 * constructor and writeToParcel handle the same twelve fields in the same order, and CREATOR sends
 * unparcelling back through that constructor. compareTo puts drafts whose state is 0 last and
 * orders each group from newest to oldest time.
 */
package cn.welsadex.course.domain.dao.draft;

import android.os.Parcel;
import android.os.Parcelable;

public class Draft implements Parcelable, Comparable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing one side
     * without the other shifts every later value.
     */
    protected Draft(Parcel in) {
        id = in.readLong();
        // writeToParcel stores a null id as 0, so any non-positive id comes back as null; a draft
        // with id 0 or -5 loses its id after a round trip.
        if (id <= 0) {
            id = null;
        }
        categorys = in.readString();
        topics = in.readString();
        title = in.readString();
        editList = in.readString();
        progress = in.readInt();
        time = in.readLong();
        isPrior = in.readInt();
        state = in.readInt();
        step = in.readInt();
        mobileNet = in.readInt();
        courseId = in.readString();
    }

    /**
     * A negative result means this draft sorts first. For example, with both states at 2,
     * this.time 200 and another.time 100 give -1, so the newer draft comes first. If this has
     * state 0 and another has state 2, the result is 1 whatever the times are. All non-zero states
     * form one group.
     */
    public int compareByStateAndTime(Draft another) {
        // state为0的草稿排在其余草稿之后，同类之间按时间从新到旧排列
        if (this.state == 0) {
            if (another.state == 0) {
                return this.time < another.time ? 1 : (this.time == another.time) ? 0 : -1;
            }
            return 1;
        } else if (another.state == 0) {
            return -1;
        } else {
            return this.time < another.time ? 1 : (this.time == another.time) ? 0 : -1;
        }
    }

    private long time;
    /**
     * Boxed so that an unsaved draft can have no id; the DAO leaves a null id unbound on insert
     * and then writes the generated row id back.
     */
    private Long id;

    private String categorys;

    private String topics;

    /**
     * 课程标题
     */
    private String title;

    private String editList;
    //上传进度
    private int progress;
    /**
     * 是否优先处理
     */
    private int isPrior;
    private int state;
    //上传进行到哪一步
    private int step;
    //允许非wifi网络上传
    private int mobileNet;
    //课程ID保存
    private String courseId;

    /**
     * The argument order follows the table's column order, which is the order DraftDao.readDraft
     * supplies them in.
     */
    public Draft(Long id, String categorys, String topics, String title, String editList, int progress, long time, int isPrior, int state, int step, int mobileNet,
                 String courseId) {
        this.id = id;
        this.categorys = categorys;
        this.topics = topics;
        this.title = title;
        this.editList = editList;
        this.progress = progress;
        this.time = time;
        this.isPrior = isPrior;
        this.state = state;
        this.step = step;
        this.mobileNet = mobileNet;
        this.courseId = courseId;
    }

    /**
     * Leaves id null and every number at 0, so when sorted such a draft falls in the trailing
     * state-0 group.
     */
    public Draft() {

    }

    public Long getId() {
        return id;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCategorys(String categorys) {
        this.categorys = categorys;
    }

    public String getCategorys() {
        return categorys;
    }

    public void setIsPrior(int isPrior) {
        this.isPrior = isPrior;
    }

    public void setTopics(String topics) {
        this.topics = topics;
    }

    public String getTopics() {
        return topics;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setEditList(String editList) {
        this.editList = editList;
    }


    /**
     * Casts without checking, so comparing with a non-Draft throws ClassCastException, and a null
     * argument throws NullPointerException when its state is read.
     */
    @Override
    public int compareTo(Object another) {
        return compareByStateAndTime((Draft) another);
    }

    public String getEditList() {
        return editList;
    }

    public void setMobileNet(int mobileNet) {
        this.mobileNet = mobileNet;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getProgress() {
        return progress;
    }

    public long getTime() {
        return time;
    }

    public int getIsPrior() {
        return isPrior;
    }

    public int getState() {
        return state;
    }

    public int getStep() {
        return step;
    }

    public int getMobileNet() {
        return mobileNet;
    }

    public String getCourseId() {
        return courseId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 0 marks a missing id here, and the reading constructor turns it back into null.
        dest.writeLong(id != null ? id : 0);
        dest.writeString(categorys);
        dest.writeString(topics);
        dest.writeString(title);
        dest.writeString(editList);
        dest.writeInt(progress);
        dest.writeLong(time);
        dest.writeInt(isPrior);
        dest.writeInt(state);
        dest.writeInt(step);
        dest.writeInt(mobileNet);
        dest.writeString(courseId);
    }

    /**
     * Required by Parcelable; createFromParcel and newArray only delegate to the helpers above,
     * which call the Parcel constructor or allocate a typed array.
     */
    public static final Parcelable.Creator<Draft> CREATOR = new Parcelable.Creator<Draft>() {

        public Draft parseDraft(Parcel source) {
            return new Draft(source);
        }

        public Draft[] newDraftArray(int size) {
            return new Draft[size];
        }

        @Override
        public Draft createFromParcel(Parcel source) {
            return parseDraft(source);
        }

        @Override
        public Draft[] newArray(int size) {
            return newDraftArray(size);
        }
    };
}
