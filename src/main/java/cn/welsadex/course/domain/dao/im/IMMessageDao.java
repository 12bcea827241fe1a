package cn.welsadex.course.domain.dao.im;

import de.greenrobot.dao.Property;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.welsadex.course.domain.entity.im.IMMessage;
import cn.welsadex.course.utils.Logger;

/** 
 * DAO for table "rct_message".
*/
public class IMMessageDao{

    /**
     * Column descriptors for rct_message; id is the only column flagged as primary key.
     */
    public static class Properties{
       public final static Property id=new Property(0, Integer.class, "id", true, "ID");//主键
       public final static Property targetId=new Property(1, String.class, "target_id", false, "TARGET_ID");//目标ID
       public final static Property categoryId=new Property(2, Integer.class, "category_id", false, "CATEGORY_ID");//目标类型
       public final static Property messageDirection=new Property(3, Integer.class, "message_direction", false, "MESSAGE_DIRECTION");//消息方向
       public final static Property readStatus=new Property(4, Integer.class, "read_status", false, "READ_STATUS");//阅读状态
       public final static Property receiveTime=new Property(5, Long.class, "receive_time", false, "RECEIVE_TIME");//接收时间
       public final static Property sendTime=new Property(6, Long.class, "send_time", false, "SEND_TIME");//发送时间
       public final static Property clazzName=new Property(7, String.class, "clazz_name", false, "CLAZZ_NAME");//消息类名
       public final static Property content=new Property(8, String.class, "content", false, "CONTENT");//消息内容
       public final static Property sendStatus=new Property(9, Integer.class, "send_status", false, "SEND_STATUS");//发送状态
       public final static Property senderId=new Property(10, String.class, "sender_id", false, "SENDER_ID");//发送者id
       public final static Property extraContent=new Property(11, String.class, "extra_content", false, "EXTRA_CONTENT");//额外信息
       public final static Property extraColumn1=new Property(12, Integer.class, "extra_column1", false, "EXTRA_COLUMN1");//扩展字段1
       public final static Property extraColumn2=new Property(13, Integer.class, "extra_column2", false, "EXTRA_COLUMN2");//扩展字段2
       public final static Property extraColumn3=new Property(14, Integer.class, "extra_column3", false, "EXTRA_COLUMN3");//扩展字段3
       public final static Property extraColumn4=new Property(15, String.class, "extra_column4", false, "EXTRA_COLUMN4");//扩展字段4
       public final static Property extraColumn5=new Property(16, String.class, "extra_column5", false, "EXTRA_COLUMN5");//扩展字段5
       public final static Property extraColumn6=new Property(17, String.class, "extra_column6", false, "EXTRA_COLUMN6");//扩展字段6
    }
    
    
    public SQLiteDatabase database;


    public IMMessageDao(SQLiteDatabase database) {
    	this.database = database;
    }


    /**
     * 存储message，返回新记录的id，未存储时返回-1
     * @param item
     */
    public int saveMessage(IMMessage item){
    	
    	// item must not be null. A message is identified by target_id, category_id, sender_id and
    	// send_time. The method returns -1 when target or sender is null, when a row with those
    	// four values already exists, or when the insert fails.
    	int msgId = -1;
        if(item.getTarget_id()==null || item.getSender_id()==null)
        	return msgId;
        
    	//检查此消息是否已在数据库里
        Cursor cursor = database.query("rct_message", null,
    			IMMessageDao.Properties.targetId.columnName + "=?" + " and " 
    			+ IMMessageDao.Properties.categoryId.columnName + "=?" + " and " 
    			+ IMMessageDao.Properties.senderId.columnName + "=?" + " and " 
    			+ IMMessageDao.Properties.sendTime.columnName + "=?", 
    			new String[]{item.getTarget_id(), Integer.toString(item.getCategory_id()), item.getSender_id(), Long.toString(item.getSend_time())}, null, null, null);

        if(cursor == null || cursor.getCount() == 0){
        	// extra_content and extra columns 2 to 6 are not written and keep the table defaults.
        	ContentValues cV = new ContentValues(); 
    		cV.put(IMMessageDao.Properties.targetId.columnName, item.getTarget_id());
    		cV.put(IMMessageDao.Properties.categoryId.columnName, item.getCategory_id());
    		cV.put(IMMessageDao.Properties.messageDirection.columnName, item.getMessage_direction());
    		cV.put(IMMessageDao.Properties.readStatus.columnName, item.getRead_status());
    		cV.put(IMMessageDao.Properties.receiveTime.columnName, item.getReceive_time());
    		cV.put(IMMessageDao.Properties.sendTime.columnName, item.getSend_time());
    		cV.put(IMMessageDao.Properties.clazzName.columnName, item.getClazz_name());
    		cV.put(IMMessageDao.Properties.content.columnName, item.getContent());
    		cV.put(IMMessageDao.Properties.sendStatus.columnName, item.getSend_status());
    		cV.put(IMMessageDao.Properties.senderId.columnName, item.getSender_id());
    		cV.put(IMMessageDao.Properties.extraColumn1.columnName, item.getExtra_column1());
    		long entity_id = database.insert("rct_message", null, cV);
    		if(entity_id != -1) {
    			// The new id is read back by querying the same four values. If several rows match,
    			// the first row the query returns is used, since no ordering is given.
    			Cursor cursor1 = database.query("rct_message", null,
    	    			IMMessageDao.Properties.targetId.columnName + "=?" + " and " 
    	    			+ IMMessageDao.Properties.categoryId.columnName + "=?" + " and " 
    	    			+ IMMessageDao.Properties.senderId.columnName + "=?" + " and " 
    	    			+ IMMessageDao.Properties.sendTime.columnName + "=?", 
    	    			new String[]{item.getTarget_id(), Integer.toString(item.getCategory_id()), item.getSender_id(), Long.toString(item.getSend_time())}, null, null, null);
    			if(cursor1 != null && cursor1.getCount() > 0){
    				cursor1.moveToFirst();
    				msgId = cursor1.getInt(IMMessageDao.Properties.id.ordinal);
    			}
    			if(cursor1 != null)
    				cursor1.close();
    		}
        }
        
        if(cursor != null)
        	cursor.close();
    	return msgId;
    }
    
    /**
     * The logged result is the number of rows changed, which is 0 when no row has this id.
     */
    public void updateMessage(int id, int readStatus, String action){
		ContentValues cV = new ContentValues(); 
		cV.put(IMMessageDao.Properties.readStatus.columnName, readStatus);
		cV.put(IMMessageDao.Properties.extraContent.columnName, action);
		int result = database.update("rct_message", cV, IMMessageDao.Properties.id.columnName + "=?", new String[]{String.valueOf(id)});
	    Logger.debug("update", "result: " + result);
    }
    
    
    
    /**
     * Returns false without querying when sender or targetId is empty. It returns true only when
     * two or more rows share all four key values, so a single stored copy does not count as a
     * duplicate.
     */
    public boolean hasDuplicateMessage(String sender, long time, final int categoryId, final String targetId) {
    	boolean hasDuplicate = false;
    	if (TextUtils.isEmpty(sender) || TextUtils.isEmpty(targetId)) {
    		return hasDuplicate;
    	}
    	
        Cursor cursor = database.query("rct_message", null,
    			IMMessageDao.Properties.targetId.columnName + "=?" + " and " 
    			+ IMMessageDao.Properties.categoryId.columnName + "=?" + " and " 
    			+ IMMessageDao.Properties.senderId.columnName + "=?" + " and " 
    			+ IMMessageDao.Properties.sendTime.columnName + "=?", 
    			new String[]{targetId, Integer.toString(categoryId), sender, Long.toString(time)}, null, null, null);
    	if (cursor != null && cursor.getCount() >= 2) {
    		hasDuplicate = true;
    	}
    	
    	if (cursor != null) {
    		cursor.close();
    	}
    	
        return hasDuplicate;
    }

}
