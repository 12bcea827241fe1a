/*
 * Persists that the user has been invited, both as a boolean in a private SharedPreferences file
 * and as a hidden marker file under the app's base storage path. All callers share one lazily
 * created instance.
 */
package cn.welsadex.course.control.invite;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsadex.course.utils.StoragePathUtil;

import java.io.File;

public class InviteStore
{
    
    private static InviteStore sInstance = null;
    
    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static InviteStore getInstance()
    {
        if (sInstance == null)
        {
            synchronized (InviteStore.class)
            {
                if (sInstance == null)
                {
                    sInstance = new InviteStore();
                }
            }
        }
        return sInstance;
    }
    
    private void createCheckFile(Context context)
    {
        File dirFile = new File(StoragePathUtil.getBasePath(context));
        if (!dirFile.exists())
        {
            dirFile.mkdirs();
        }
        // The marker is only ever created here, never removed; a failure to create it is logged
        // and ignored.
        File invitedFile = new File(dirFile, ".checkFile");
        if (!invitedFile.exists())
        {
            try
            {
                invitedFile.createNewFile();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
        }
    }
    
    public void setInvited(Context context, boolean invited)
    {
        if (context != null)
        {
            SharedPreferences sp = context.getSharedPreferences("invitesaver", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("is_invited", invited);
            // commit() writes synchronously. The marker file is created whatever value was stored,
            // and a null context skips both steps.
            editor.commit();
            createCheckFile(context);
        }
    }
}
