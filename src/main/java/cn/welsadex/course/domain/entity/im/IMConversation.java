/*
 * Carries one conversation record: target id, category id, title, draft text, a top flag with its
 * top time, a last time and six extra columns. All fields are boxed, so every value can be null.
 * They are set either all at once by the full constructor or one by one through setters. Nothing
 * validates or relates the fields, and each getter returns what was last stored.
 */
package cn.welsadex.course.domain.entity.im;

@SuppressWarnings("unused")
public class IMConversation{

    private String target_id;
    private Integer category_id;
    private String conversation_title;
    private String draft_message;
    private Boolean is_top;
    private Long last_time;
    private Long top_time;
    private Integer extra_column1;
    private Integer extra_column2;
    private Integer extra_column3;
    private String extra_column4;
    private String extra_column5;
    private String extra_column6;

    /**
     * Leaves every field null, not zero or false.
     */
    public IMConversation() {
    }

    /**
     * Arguments are positional and several share a type, such as last_time and top_time (both
     * Long) or the three Integer and three String extra columns. Swapping two of them still
     * compiles and silently stores values in the wrong fields.
     */
    public IMConversation(String target_id, Integer category_id, String conversation_title, String draft_message, Boolean is_top, Long last_time, Long top_time, Integer extra_column1, Integer extra_column2, Integer extra_column3, String extra_column4, String extra_column5, String extra_column6) {
        this.target_id = target_id;
        this.category_id = category_id;
        this.conversation_title = conversation_title;
        this.draft_message = draft_message;
        this.is_top = is_top;
        this.last_time = last_time;
        this.top_time = top_time;
        this.extra_column1 = extra_column1;
        this.extra_column2 = extra_column2;
        this.extra_column3 = extra_column3;
        this.extra_column4 = extra_column4;
        this.extra_column5 = extra_column5;
        this.extra_column6 = extra_column6;
    }

    public Integer getCategory_id() {
        return category_id;
    }

    public String getConversation_title() {
        return conversation_title;
    }

    public String getDraft_message() {
        return draft_message;
    }

    /**
     * The extra columns keep their declared types: the first three hold Integers and the last
     * three hold Strings.
     */
    public Integer getExtra_column1() {
        return extra_column1;
    }

    public Integer getExtra_column2() {
        return extra_column2;
    }

    public Integer getExtra_column3() {
        return extra_column3;
    }

    public String getExtra_column4() {
        return extra_column4;
    }

    public String getExtra_column5() {
        return extra_column5;
    }

    public String getExtra_column6() {
        return extra_column6;
    }

    /**
     * Returns a Boolean that may be null; unboxing it into a boolean, as in an if test, throws
     * NullPointerException when it is unset.
     */
    public Boolean getIs_top() {
        return is_top;
    }

    /**
     * Like the other boxed getters, this can return null, so assigning it to a long needs a null
     * check first.
     */
    public Long getLast_time() {
        return last_time;
    }

    public String getTarget_id() {
        return target_id;
    }

    public Long getTop_time() {
        return top_time;
    }

    public void setCategory_id(Integer category_id) {
        this.category_id = category_id;
    }

    public void setConversation_title(String conversation_title) {
        this.conversation_title = conversation_title;
    }

    public void setDraft_message(String draft_message) {
        this.draft_message = draft_message;
    }

    public void setExtra_column1(Integer extra_column1) {
        this.extra_column1 = extra_column1;
    }

    public void setExtra_column2(Integer extra_column2) {
        this.extra_column2 = extra_column2;
    }

    public void setExtra_column3(Integer extra_column3) {
        this.extra_column3 = extra_column3;
    }

    public void setExtra_column4(String extra_column4) {
        this.extra_column4 = extra_column4;
    }

    public void setExtra_column5(String extra_column5) {
        this.extra_column5 = extra_column5;
    }

    public void setExtra_column6(String extra_column6) {
        this.extra_column6 = extra_column6;
    }

    public void setIs_top(Boolean is_top) {
        this.is_top = is_top;
    }

    public void setLast_time(Long last_time) {
        this.last_time = last_time;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public void setTop_time(Long top_time) {
        this.top_time = top_time;
    }
}
