/*
 * Tests question search by photo, with the camera round trip played through Robolectric shadows.
 * photo() draws text lines onto a white image and writes it as a PNG. takePhoto() answers the
 * app's capture intent with that file and then confirms the crop screen. The tests check the
 * result list, the kept picture and the search count, then how cancel and screen recreation are
 * handled, and finally a photo with no text. Native graphics mode lets the app decode real pixel
 * data.
 */
package com.norravo.yunxinet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravo.yunxinet.activity.ExercisSearchActivity;
import com.norravo.yunxinet.activity.PictureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static com.norravo.yunxinet.ExamTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSearchTest extends AppHarness {

    /** What the camera app saves: a photo of printed lines (or of a blank page). */
    static File photo(String... lines) throws Exception {
        // A 1000 by 320 canvas fits three lines, with baselines at 120, 200 and 280.
        BufferedImage image = new BufferedImage(1000, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 1000, 320);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 60, 120 + 80 * i);
        }
        // Each call writes a new temp file, which is then served for the capture URI.
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Takes a photo with the camera button, the camera app answering the capture intent, and keeps it in PictureActivity. */
    static void takePhoto(ExercisSearchActivity search, String... lines) throws Exception {
        shadowOf(search.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        search.findViewById(R.id.iv_take_pic_first).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The app chooses where the camera must save, and the shadow resolver is told to serve the
        // drawn photo at that URI.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(search.getContentResolver()).registerInputStream(output, new FileInputStream(photo(lines)));
        shadowOf(search).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());

        ShadowActivity.IntentForResult crop = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(PictureActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen is built from the exact intent the app sent, so it gets the same extras.
        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, crop.intent).setup().get();
        picture.findViewById(R.id.tv_confirm).performClick();
        // 777 is the result code the crop screen sets on confirm; it is handed back to the search
        // screen together with the crop's result intent.
        assertEquals(777, shadowOf(picture).getResultCode());
        shadowOf(search).receiveResult(crop.intent, 777, shadowOf(picture).getResultIntent());
    }

    @Test
    public void aPhotoOfAPrintedQuestionListsThatQuestionFirstAndShowsThePicture() throws Exception {
        loggedIn();
        final ExercisSearchActivity search = Robolectric.buildActivity(ExercisSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_exerSe_first)).setText("面向连接");
        search.findViewById(R.id.tv_search_first).performClick();
        // The text search uses up one search, so the photo search is expected to bring the count
        // from 4 down to 3.
        waitForText(search, R.id.tv, "今天剩余的搜索次数：4");
        takePhoto(search, "1. TCP 是面向连接的传输层协议。", "A. 对        B. 错");
        final ViewGroup results = (ViewGroup) search.findViewById(R.id.ll_search_exer_container);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(search, R.id.tv).equals("今天剩余的搜索次数：3") && ((ImageView) search.findViewById(R.id.iv_croped)).getDrawable() != null;
            }
        }, 30000);
        ImageView picture = (ImageView) search.findViewById(R.id.iv_croped);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // The cropped picture must be shown at least half as wide as the screen; on a 480-pixel
        // screen, for example, its intrinsic width must be 240 or more.
        assertTrue(picture.getDrawable().getIntrinsicWidth() * 2 >= search.getResources().getDisplayMetrics().widthPixels);
        assertEquals("1、(判断)TCP 是面向连接的传输层协议。", text(results.getChildAt(0), R.id.tvtitle).trim());
        Spanned title = (Spanned) ((TextView) results.getChildAt(0).findViewById(R.id.tvtitle)).getText();
        // Photo results carry no colour highlighting in the title.
        assertEquals(0, title.getSpans(0, title.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void aPhotoIsTakenAgainAfterTheCameraIsLeftOrTheScreenRecreated() throws Exception {
        ActivityController<ExercisSearchActivity> controller = Robolectric.buildActivity(ExercisSearchActivity.class).setup();
        ExercisSearchActivity search = controller.get();
        shadowOf(search.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        search.findViewById(R.id.iv_take_pic_first).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(search).getNextStartedActivityForResult();
        shadowOf(search).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        // Cancelling the camera must delete the file the app had reserved for the photo.
        assertEquals(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(search.getContentResolver()).getDeletedUris().get(0));

        search.findViewById(R.id.iv_take_pic_first).performClick();
        capture = shadowOf(search).getNextStartedActivityForResult();
        // The screen is recreated while the camera is out, and the result goes to the new
        // instance, which must still know the output URI and pass it on to the crop screen.
        search = controller.recreate().get();
        shadowOf(search).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(), crop.intent.getStringExtra("uri"));
    }

    @Test
    public void aPhotoWithNoTextCannotBeRead() throws Exception {
        loggedIn();
        ExercisSearchActivity search = Robolectric.buildActivity(ExercisSearchActivity.class).setup().get();
        takePhoto(search);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A blank page gives no text to search, and the app must report that with a toast.
                return "图片无法识别，请重试".equals(toast());
            }
        }, 30000);
    }
}
