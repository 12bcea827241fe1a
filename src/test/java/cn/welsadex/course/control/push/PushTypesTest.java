package cn.welsadex.course.control.push;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Each message type the lists read belongs to exactly one group; every other type to none. */
public class PushTypesTest {

    private static final List<Integer> COMMENT = Arrays.asList(7, 23, 24, 26, 27);
    private static final List<Integer> SYSTEM = Arrays.asList(0, 8, 13);
    private static final List<Integer> LIKE = Arrays.asList(14, 15, 19, 20, 25);

    @Test
    public void typeGroups() {
        for (int type = -1; type <= 30; type++) {
            assertEquals("comment " + type, COMMENT.contains(type), PushTypes.isCommentType(type));
            assertEquals("system " + type, SYSTEM.contains(type), PushTypes.isLikeCollectionType(type));
            assertEquals("like " + type, LIKE.contains(type), PushTypes.isNotifyType(type));
        }
    }
}
