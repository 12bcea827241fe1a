/*
 * Carries one message record: sender and target ids, category, content and extra content, a class
 * name, send and read status, direction, send and receive times, and six extra columns. All are
 * boxed fields that stay null until set. Only the id has its own handling: it is stored as an
 * Integer, taken in as an int and handed back as a long.
 */
package cn.welsadex.course.domain.entity.im;

@SuppressWarnings("unused")
public class IMMessage{

    private Integer id;
    private Integer extra_column1;
    private Integer extra_column2;
    private Integer extra_column3;
    private String extra_column4;
    private String extra_column5;
    private String extra_column6;
    private String sender_id;
    private String target_id;
    private Integer category_id;
    private Integer send_status;
    private String clazz_name;
    private String content;
    private String extra_content;
    private Long send_time;
    private Integer read_status;
    private Integer message_direction;
    private Long receive_time;

    /**
     * Leaves id null as well, so getId cannot be called on such a message until setId runs.
     */
    public IMMessage() {
    }

    /**
     * The int argument is autoboxed into the Integer field.
     */
    public IMMessage(int id) {
        this.id = id;
    }

    public Integer getCategory_id() {
        return category_id;
    }

    public String getClazz_name() {
        return clazz_name;
    }

    public String getContent() {
        return content;
    }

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

    public String getExtra_content() {
        return extra_content;
    }

    /**
     * Unboxes id and widens it to long, so an id of 42 comes back as 42L. If id is still null, the
     * unboxing throws NullPointerException.
     */
    public long getId() {
        return id;
    }

    public Integer getMessage_direction() {
        return message_direction;
    }

    /**
     * Status and direction values are stored without any range check, and null stays possible.
     */
    public Integer getRead_status() {
        return read_status;
    }

    public Long getReceive_time() {
        return receive_time;
    }

    public Integer getSend_status() {
        return send_status;
    }

    /**
     * Send and receive times are separate Long fields; nothing here orders them or fills one from
     * the other.
     */
    public Long getSend_time() {
        return send_time;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setCategory_id(Integer category_id) {
        this.category_id = category_id;
    }

    public void setClazz_name(String clazz_name) {
        this.clazz_name = clazz_name;
    }

    public void setContent(String content) {
        this.content = content;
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

    public void setExtra_content(String extra_content) {
        this.extra_content = extra_content;
    }

    /**
     * Takes an int, so this setter can set an id but never clear it back to null.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setMessage_direction(Integer message_direction) {
        this.message_direction = message_direction;
    }

    public void setRead_status(Integer read_status) {
        this.read_status = read_status;
    }

    public void setReceive_time(Long receive_time) {
        this.receive_time = receive_time;
    }

    public void setSend_status(Integer send_status) {
        this.send_status = send_status;
    }

    public void setSend_time(Long send_time) {
        this.send_time = send_time;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }
}
