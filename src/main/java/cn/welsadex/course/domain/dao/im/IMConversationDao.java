package cn.welsadex.course.domain.dao.im;

import de.greenrobot.dao.Property;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.welsadex.course.domain.entity.im.IMConversation;

/** 
 * DAO for table "rct_conversation".
*/
public class IMConversationDao {

    /**
     * Column descriptors for rct_conversation. The queries below build their WHERE clause from
     * targetId and categoryId.
     */
    public static class Properties{
       public final static Property targetId=new Property(0, String.class, "target_id", false, "TARGET_ID");//目标ID
       public final static Property categoryId=new Property(1, Integer.class, "category_id", false, "CATEGORY_ID");//目标类型
       public final static Property conversationTitle=new Property(2, String.class, "conversation_title", false, "CONVERSATION_TITLE");//会话名称
       public final static Property draftMessage=new Property(3, String.class, "draft_message", false, "DRAFT_MESSAGE");//草稿信息
       public final static Property isTop=new Property(4, Boolean.class, "is_top", false, "IS_TOP");//是否置顶
       public final static Property lastTime=new Property(5, Long.class, "last_time", false, "LAST_TIME");//最后收到消息的时间
       public final static Property topTime=new Property(6, Long.class, "top_time", false, "TOP_TIME");//置顶时间
       public final static Property extraColumn1=new Property(7, Integer.class, "extra_column1", false, "EXTRA_COLUMN1");//扩展字段1
       public final static Property extraColumn2=new Property(8, Integer.class, "extra_column2", false, "EXTRA_COLUMN2");//扩展字段2
       public final static Property extraColumn3=new Property(9, Integer.class, "extra_column3", false, "EXTRA_COLUMN3");//扩展字段3
       public final static Property extraColumn4=new Property(10, String.class, "extra_column4", false, "EXTRA_COLUMN4");//扩展字段4
       public final static Property extraColumn5=new Property(11, String.class, "extra_column5", false, "EXTRA_COLUMN5");//扩展字段5
       public final static Property extraColumn6=new Property(12, String.class, "extra_column6", false, "EXTRA_COLUMN6");//扩展字段6
    }
    public SQLiteDatabase database;


    public IMConversationDao(SQLiteDatabase database) {
        this.database = database;
    }
     
    /**
     * A conversation is identified by its target_id and category_id pair, and a null item does
     * nothing. An unknown pair is inserted; a known one is updated only when the incoming time is
     * not earlier than the stored one.
     */
    public void saveConversation(IMConversation item) {

        // 如果会话不为空
        if (item != null) {
            //查看conversation是否在数据库中
        	Cursor cursor = database.query("rct_conversation", null,
	    			IMConversationDao.Properties.targetId.columnName + "=?" + " and " + IMConversationDao.Properties.categoryId.columnName + "=?", 
	    			new String[]{item.getTarget_id(), Integer.toString(item.getCategory_id())}, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
            	ContentValues cV = new ContentValues();
                // Only non-null fields are written, so missing values keep the table defaults.
                // Draft, top and extra columns are never set here.
                if(item.getTarget_id() != null)
        		   cV.put(IMConversationDao.Properties.targetId.columnName, item.getTarget_id());
                if(item.getCategory_id() != null)
        		   cV.put(IMConversationDao.Properties.categoryId.columnName, item.getCategory_id());
                if(item.getConversation_title() != null)
        		   cV.put(IMConversationDao.Properties.conversationTitle.columnName, item.getConversation_title());
                if(item.getLast_time() != null)
        		   cV.put(IMConversationDao.Properties.lastTime.columnName, item.getLast_time());
        		database.insert("rct_conversation", null, cV);
            }else{
            	//在数据库中存在，则在时间不早于已存时间时更新这个conversation
            	cursor.moveToFirst();
            	
            	long lastTime = cursor.getLong(IMConversationDao.Properties.lastTime.ordinal);
            	// Skipping older times keeps an out-of-order event from moving last_time back. For
            	// example, with a stored 1000, an incoming 900 leaves the row unchanged, while an
            	// incoming 1000 still updates it.
            	if(item.getLast_time() != null && item.getLast_time() >= lastTime){
            		ContentValues cV = new ContentValues();
            		// A null title keeps the stored one instead of clearing it.
            		if(item.getConversation_title() != null)
            			cV.put(IMConversationDao.Properties.conversationTitle.columnName, item.getConversation_title());
            		cV.put(IMConversationDao.Properties.lastTime.columnName, item.getLast_time());
            		database.update("rct_conversation", cV, IMConversationDao.Properties.targetId.columnName + "=?" + " and " + IMConversationDao.Properties.categoryId.columnName + "=?", 
	    	    			new String[]{item.getTarget_id(), Integer.toString(item.getCategory_id())});
            	}
            }

            // Closed on both the insert and the update path.
            if(cursor != null)
            	cursor.close();
        }
    }

}
