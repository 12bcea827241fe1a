package cn.welsadex.course.control.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.domain.entity.user.User;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * A picture picked for the avatar on ModifyPersonalInfoActivity is cropped and handed back as a PNG file.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void cropsThePickedPictureAndReturnsItsPath() throws Exception {
        AccountTests.signIn("u1", "s1");
        ModifyPersonalInfoActivity info = Robolectric.buildActivity(ModifyPersonalInfoActivity.class).setup().get();
        Uri picked = Uri.fromFile(new File("src/test/resources/account/photo.png").getAbsoluteFile());
        shadowOf(info).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));

        Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), intent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().visible().get();
        crop.findViewById(R.id.button_use).performClick();
        for (int i = 0; i < 200 && !crop.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String path = shadowOf(crop).getResultIntent().getStringExtra("return_path");
        assertEquals("cacheAvatar.png", new File(path).getName());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        assertEquals("image/png", bounds.outMimeType);
        assertTrue(bounds.outWidth > 0 && bounds.outWidth == bounds.outHeight);
    }
}
