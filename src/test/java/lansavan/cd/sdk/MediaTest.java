/*
 * Tests the SDK's media features on a Robolectric activity: picking a file from the gallery
 * result, sharing, saving to the album behind the storage permission, setting a wallpaper, and
 * building MP4 videos from frames. Helpers write solid-color 64x48 PNGs into the cache folder and
 * answer the activity's last permission request by hand. The pick helper calls SelectGallery and
 * then onActivityResult, then waits for the next OnImagePickerMessage. Each test checks what the
 * SDK sent to the game as messages, parsed as JSON for picks, or checks the files it wrote,
 * reading videos back with jcodec's MP4 demuxer.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsalix.art.coloring.by.number.Start;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class MediaTest extends GameTestBase {
    /**
     * Granted or denied straight on the shadow application, so a test can start with storage
     * already allowed, or withdraw it again later to force a new request.
     */
    private static final String kStorage = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Answers a 64x48 PNG filled with one color. The first video frame's width and height are
     * checked against these numbers, and every pixel has the same color, so any pixel can be
     * compared with the color given.
     */
    private File image(String name, int color) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Plays the system's part for the most recent permission request. On a grant it first grants
     * the permissions on the shadow app, so later permission checks agree with the result, then
     * delivers code 0 or -1. Only one result code is passed, so this fits a request for a single
     * permission, and a test calls it only after the SDK has asked.
     */
    private void answerPermission(boolean grant) throws Exception {
        // Android clears the pending request when it delivers the answer
        java.lang.reflect.Field pending = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
        pending.setAccessible(true);
        pending.set(controller.get(), false);
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant ? 0 : -1});
    }

    /**
     * Counts the pick messages first so it can wait for, and return, exactly the message this pick
     * adds. The result carries a content URI made of the start.files authority followed by the
     * file's absolute path, so whatever serves that URI in the test supplies the bytes.
     */
    private JSONObject pick(File file) throws Exception {
        int before = messages("OnImagePickerMessage").size();
        sdk().SelectGallery(100, 100, new File(app.getCacheDir(), "picked").getPath() + "/");
        sdk().onActivityResult(0x25E5, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://start.files" + file.getPath())));
        // The message is not read as soon as onActivityResult returns; this loops until the count
        // grows past the one taken before the pick.
        waitFor(() -> messages("OnImagePickerMessage").size() > before);
        return JSON.parseObject(messages("OnImagePickerMessage").get(before));
    }

    @Test
    public void aPickedImageOrVideoIsCopiedWithItsThumbnailAndType() throws Exception {
        // The provider is registered before any pick, so the URIs built in pick resolve to the
        // files they name.
        Robolectric.setupContentProvider(Start.PickedFiles.class, "start.files");
        launch();
        File png = image("pic.png", Color.RED);
        JSONObject result = pick(png);
        assertEquals(0, result.getIntValue("ErrorCode"));
        // A PNG pick reports ResType 1 and ErrorCode 0. FileSize must equal the source length, and
        // the copy at ResPath must match it byte for byte.
        assertEquals(1, result.getIntValue("ResType"));
        assertEquals(png.length(), result.getLongValue("FileSize"));
        assertTrue(new File(result.getString("ResThumbnailPath")).length() > 0);
        assertTrue(Arrays.equals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(result.getString("ResPath")).toPath())));

        File tiny = new File(app.getCacheDir(), "tiny.png");
        Files.write(tiny.toPath(), new byte[]{1, 2, 3});
        // Three bytes are no decodable picture, so this pick answers ErrorCode 2.
        assertEquals(2, pick(tiny).getIntValue("ErrorCode"));

        // a provider whose stream tells no size ahead, as a pipe does
        File piped = image("piped.png", Color.GREEN);
        byte[] bytes = Files.readAllBytes(piped.toPath());
        // This supplier serves this exact URI. Its stream's available() answers 0 while read still
        // yields every byte, so the FileSize assert below proves the size is not taken from
        // available().
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse("content://start.files" + piped.getPath()),
                () -> new java.io.ByteArrayInputStream(bytes) {
                    @Override
                    public synchronized int available() {
                        return 0;
                    }
                });
        result = pick(piped);
        assertEquals(0, result.getIntValue("ErrorCode"));
        assertEquals(piped.length(), result.getLongValue("FileSize"));

        // A cancelled result comes with no Intent and answers ErrorCode 1. It is the fourth pick
        // message, after the three picks above, hence index 3; idle() runs the queued work before
        // the read.
        sdk().SelectGallery(100, 100, "");
        sdk().onActivityResult(0x25E5, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, JSON.parseObject(messages("OnImagePickerMessage").get(3)).getIntValue("ErrorCode"));
    }

    @Test
    public void aSharedImageOrVideoStartsTheShareSheetWithTheFile() throws Exception {
        launch();
        // The grant is given up front, so shareImage starts the share at once instead of asking.
        shadowOf(app).grantPermissions(kStorage);
        sdk().shareImage(image("share.png", Color.BLUE).getPath());
        // The started activity is a chooser, and the ACTION_SEND intent sits inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The stream URI must open through the content resolver, so the shared file is reachable
        // by the receiving app and not only as a path.
        assertNotNull(app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        sdk().shareVideo(image("clip.png", Color.GREEN).getPath());
        send = shadowOf(controller.get()).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
    }

    @Test
    public void savingAsksForStorageAndReplaysTheParkedPictureOnGrant() throws Exception {
        launch();
        byte[] picture = Files.readAllBytes(image("save.png", Color.YELLOW).toPath());
        sdk().SavePicture(picture);
        // Denying the first request answers "-1" to the game.
        answerPermission(false);
        assertEquals("-1", messages("OnSaveToPhotoAlbumResultMessage").get(0));
        // A save after the denial answers nothing yet (the count stays 1); it waits on the new
        // request, and the grant below replays it and answers "0".
        sdk().SavePicture(picture);
        assertEquals(1, messages("OnSaveToPhotoAlbumResultMessage").size());
        answerPermission(true);
        assertEquals("0", messages("OnSaveToPhotoAlbumResultMessage").get(1));
        // In this test setup the album lives under the cache folder; exactly one picture file must
        // be there.
        File album = new File(app.getCacheDir(), "album/Pictures/Tap Color");
        assertEquals(1, album.listFiles().length);

        // With storage now granted, a video save answers an empty string and leaves one file in
        // the Movies album folder.
        sdk().SaveVideo(image("video.png", Color.BLACK).getPath());
        assertEquals("", messages("OnSaveVideoToAlbumResultMessage").get(0));
        assertEquals(1, new File(app.getCacheDir(), "album/Movies/Tap Color").listFiles().length);

        // bytes that are no picture fail, and leave no empty file
        sdk().SavePicture(new byte[]{1, 2, 3});
        assertEquals("1", messages("OnSaveToPhotoAlbumResultMessage").get(2));
        // The count stays at 1 after the failed save.
        assertEquals(1, album.listFiles().length);

        // a grant that a share asked for, after the saves, starts the share and no save
        shadowOf(app).denyPermissions(kStorage);
        sdk().shareImage(image("after.png", Color.RED).getPath());
        answerPermission(true);
        Intent send = shadowOf(controller.get()).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The save counts stay at 3 and 1, proving that this grant replayed no save of either
        // kind.
        assertEquals(3, messages("OnSaveToPhotoAlbumResultMessage").size());
        assertEquals(1, messages("OnSaveVideoToAlbumResultMessage").size());
    }

    @Test
    public void aPictureParkedForPermissionIsSavedOnResumeOnceGrantedInSettings() throws Exception {
        launch();
        // No permission and no answer: the picture is parked and nothing is sent yet.
        sdk().SavePicture(Files.readAllBytes(image("later.png", Color.GRAY).toPath()));
        assertTrue(messages("OnSaveToPhotoAlbumResultMessage").isEmpty());
        // Granting on the shadow app stands for the user allowing it in settings; no request
        // result is ever delivered.
        shadowOf(app).grantPermissions(kStorage);
        // Only the pause and resume lead to the save, which answers "0".
        controller.pause().resume();
        assertEquals("0", messages("OnSaveToPhotoAlbumResultMessage").get(0));
    }

    @Test
    public void aWallpaperIsSetFromAnImageFile() throws Exception {
        launch();
        assertTrue(sdk().SetWallPaper(image("wall.png", Color.CYAN).getPath()));
        // Every pixel of the image is cyan, so pixel (5, 5) of the system wallpaper must be cyan
        // too.
        assertEquals(Color.CYAN, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));
        // A missing file and an empty path both answer false instead of throwing.
        assertFalse(sdk().SetWallPaper(new File(app.getCacheDir(), "missing.png").getPath()));
        assertFalse(sdk().SetWallPaper(""));
    }

    @Test
    public void framesAndASoundTrackMakeAVideo() throws Exception {
        launch();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < colors.length; i++) {
            // The list holds bare names such as "f0.png" with no folder; the frames are written in
            // the same cache folder as the list file.
            json.append(i == 0 ? "" : ",").append("\"f").append(i).append(".png\"");
            image("f" + i + ".png", colors[i]);
        }
        File list = new File(app.getCacheDir(), "frames.json");
        Files.write(list.toPath(), json.append("]").toString().getBytes());
        File wav = new File(app.getCacheDir(), "tone.wav");
        // 8000 samples at 8000 Hz make exactly 1.0 s of sound, the audio duration checked below.
        writeWav(wav, 8000, 8000);
        File out = new File(app.getCacheDir(), "out.mp4");
        // With four frames and the argument 2, the video track must hold 4 frames over 2.0 s,
        // while the 1.0 s audio keeps its own length.
        sdk().GenerateVideoUnity(list.getPath(), out.getPath(), 2, wav.getPath());

        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(out));
        DemuxerTrack video = demuxer.getVideoTrack();
        assertEquals(4, video.getMeta().getTotalFrames());
        assertEquals(2.0, video.getMeta().getTotalDuration(), 0.01);
        assertEquals(1, demuxer.getAudioTracks().size());
        assertEquals(1.0, demuxer.getAudioTracks().get(0).getMeta().getTotalDuration(), 0.01);
        Picture first = FrameGrab.createFrameGrab(NIOUtils.readableChannel(out)).getNativeFrame();
        // The first decoded frame is 64x48 like the PNGs, so frames are not rescaled.
        assertEquals(64, first.getWidth());
        assertEquals(48, first.getHeight());
    }

    @Test
    public void recordedFramesOfOneImageMakeAVideoBesideIt() throws Exception {
        launch();
        File frame = image("frame.png", Color.MAGENTA);
        // The video is written beside the image as frame.mp4. Starting records one frame and each
        // update one more, 1 + 2 = 3 frames; at 10 frames per second, 3 × 0.1 = 0.3 s.
        sdk().startRecordFrame(frame.getPath(), 10);
        sdk().updateFrame(frame.getPath());
        sdk().updateFrame(frame.getPath());
        sdk().stopRecord();
        File out = new File(app.getCacheDir(), "frame.mp4");
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(out));
        assertEquals(3, demuxer.getVideoTrack().getMeta().getTotalFrames());
        assertEquals(0.3, demuxer.getVideoTrack().getMeta().getTotalDuration(), 0.01);
    }

    /**
     * Writes a mono 16-bit PCM WAV: a 44-byte RIFF header, then two bytes per sample. The RIFF
     * size is 36 plus the data size, the byte rate is rate × 2 and the block align is 2; 8000
     * samples give a 16044-byte file.
     */
    private static void writeWav(File file, int rate, int samples) throws Exception {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // A 440 Hz sine at amplitude 8000 stays well inside the 16-bit range of ±32767.
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        Files.write(file.toPath(), b.array());
    }
}
