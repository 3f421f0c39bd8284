/*
 * Turns image files into an H.264 MP4 video, either in one call or one frame per call.
 * startCombine opens one VideoWriter and feeds it each listed image through addFrame. It then adds
 * the WAV track, if one is given, and finishes the writer in a finally block, so frames already
 * added are still written when a later step throws. The recording calls share mRecorder and
 * mRecordImagePath: startRecordFrame finishes any earlier recording and then opens a new one,
 * updateFrame appends to it, and stopRecord finishes and clears it. Inside VideoWriter the first
 * frame fixes the picture size and creates the video track, and finish writes the MP4 structure
 * only once that track exists.
 */
package lansavan.cd.sdk.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.wav.WavHeader;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;
import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.Tools;

/**
 * Makes H.264 MP4 videos from image files. startCombine: the JSON file holds an array of image
 * paths (relative ones are taken from the JSON file's folder), one frame each, written to
 * strPathFile with the WAV file, when given, as the sound track. startRecordFrame, updateFrame and
 * stopRecord: the image at imgPath, read again at each call, is the next frame of a video written
 * beside it, with the extension ".mp4" in place of the image's.
 */
public class VideoCenter {
    /**
     * The open recording; null before the first startRecordFrame and after stopRecord, and
     * updateFrame returns at once while it is null.
     */
    private VideoWriter mRecorder;
    /**
     * The image re-read by updateFrame whenever it is given an empty or null path.
     */
    private String mRecordImagePath;

    public void startCombine(String strJsonFile, String strPathFile, int frameRate, String strWavFile) {
        VideoWriter writer = null;
        try {
            File jsonFile = new File(strJsonFile);
            JSONArray frames = new JSONArray(Tools.readFile(strJsonFile));
            writer = new VideoWriter(new File(strPathFile), frameRate);
            for (int i = 0; i < frames.length(); i++) {
                File frame = new File(frames.getString(i));
                // Relative entries resolve against the JSON file's folder: with
                // "/sd/frames/list.json", the entry "a.png" becomes /sd/frames/a.png, while
                // "/sd/b.png" is used as it is. A bad frame throws, which skips the remaining
                // frames and the WAV.
                writer.addFrame(frame.isAbsolute() ? frame : new File(jsonFile.getParentFile(), frames.getString(i)));
            }
            // The sound is added after all frames; a null or empty path adds no audio track.
            if (!TextUtils.isEmpty(strWavFile)) {
                writer.addWav(new File(strWavFile));
            }
        } catch (Exception e) {
            LogCenter.e("combine video failed: " + e);
        } finally {
            // If the constructor threw, writer is still null here and finish returns without doing
            // anything.
            finish(writer);
        }
    }

    public void startRecordFrame(String imgPath, int frameRate) {
        // Starting again without stopRecord first ends and writes the earlier recording, so its
        // file stays complete.
        finish(mRecorder);
        mRecordImagePath = imgPath;
        try {
            // The regex drops the last extension after the final slash: "/sd/shot.png" gives
            // "/sd/shot.mp4", "/sd/a.tar.gz" gives "/sd/a.tar.mp4", and "/sd/dir.v/shot" has none,
            // so it becomes "/sd/dir.v/shot.mp4".
            mRecorder = new VideoWriter(new File(imgPath.replaceFirst("\\.[^./]*$", "") + ".mp4"), frameRate);
            // The starting image is itself the first frame, so its size fixes the video's size.
            mRecorder.addFrame(new File(imgPath));
        } catch (Exception e) {
            LogCenter.e("record frame failed: " + e);
        }
    }

    public void updateFrame(String imgPath) {
        if (mRecorder == null) {
            return;
        }
        try {
            // Re-reading the same file each time records whatever its content is at this call.
            mRecorder.addFrame(new File(TextUtils.isEmpty(imgPath) ? mRecordImagePath : imgPath));
        } catch (Exception e) {
            LogCenter.e("record frame failed: " + e);
        }
    }

    public void stopRecord() {
        finish(mRecorder);
        // Clearing the field makes later updateFrame calls no-ops and keeps the next
        // startRecordFrame from finishing this writer a second time.
        mRecorder = null;
    }

    /**
     * Errors are logged rather than thrown, so the public calls carry on.
     */
    private static void finish(VideoWriter writer) {
        if (writer == null) {
            return;
        }
        try {
            writer.finish();
        } catch (IOException e) {
            LogCenter.e("finish video failed: " + e);
        }
    }

    /** An MP4 file of H.264 frames of the first frame's size, and at most one PCM sound track. */
    private static class VideoWriter {
        /**
         * The output file; it is closed only in finish.
         */
        private final FileChannelWrapper mChannel;
        private final MP4Muxer mMuxer;
        private final H264Encoder mEncoder = H264Encoder.createH264Encoder();
        /**
         * Converts RGB into the full-range YUV 4:2:0 layout that the encoder takes.
         */
        private final Transform mTransform = ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J);
        private final int mFrameRate;
        private MuxerTrack mVideoTrack;
        private int mWidth;
        private int mHeight;
        /**
         * Frame counter, used as both the timestamp and the frame number in units of 1/mFrameRate
         * seconds.
         */
        private long mFrameNo;

        VideoWriter(File out, int frameRate) throws IOException {
            // A zero or negative rate becomes 1, so the timescale is never zero.
            mFrameRate = Math.max(1, frameRate);
            mChannel = NIOUtils.writableChannel(out);
            mMuxer = MP4Muxer.createMP4MuxerToChannel(mChannel);
        }

        void addFrame(File image) throws IOException {
            // decodeFile returns null for a missing or undecodable file, which is reported as an
            // IOException.
            Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
            if (bitmap == null) {
                throw new IOException("not an image: " + image);
            }
            if (mVideoTrack == null) {
                // H.264 4:2:0 wants even sizes
                mWidth = bitmap.getWidth() & ~1;
                mHeight = bitmap.getHeight() & ~1;
                // Created only for the first frame; every later image is scaled to this size,
                // whatever its own size. A source 1 pixel wide or high gives 0 here, and
                // createScaledBitmap throws.
                mVideoTrack = mMuxer.addVideoTrack(Codec.H264,
                        VideoCodecMeta.createSimpleVideoCodecMeta(new Size(mWidth, mHeight), ColorSpace.YUV420J));
            }
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
            int[] pixels = new int[mWidth * mHeight];
            // getPixels yields packed ARGB ints with a row stride of mWidth, so pixel (x, y) is at
            // y * mWidth + x.
            scaled.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
            Picture rgb = Picture.create(mWidth, mHeight, ColorSpace.RGB);
            byte[] data = rgb.getPlaneData(0);
            for (int i = 0; i < pixels.length; i++) {
                // JCodec's RGB plane stores each channel as a signed byte offset by 128: red 255
                // is stored as 127 and red 0 as -128. Alpha is dropped.
                data[i * 3] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
                data[i * 3 + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
                data[i * 3 + 2] = (byte) ((pixels[i] & 0xff) - 128);
            }
            Picture yuv = Picture.create(mWidth, mHeight, ColorSpace.YUV420J);
            mTransform.transform(rgb, yuv);
            // The buffer is sized from the encoder's estimate for this picture; a new one is
            // allocated for every frame.
            ByteBuffer buffer = ByteBuffer.allocate(mEncoder.estimateBufferSize(yuv));
            VideoEncoder.EncodedFrame frame = mEncoder.encodeFrame(yuv, buffer);
            // Each packet lasts 1 tick at timescale mFrameRate: at 25 fps the fifth frame
            // (mFrameNo 4) starts at 4/25 = 0.16 s. The encoder's key-frame flag becomes the
            // packet type.
            mVideoTrack.addFrame(Packet.createPacket(frame.getData(), mFrameNo, mFrameRate, 1, mFrameNo,
                    frame.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            mFrameNo++;
        }

        void addWav(File wav) throws IOException {
            try (FileChannel in = FileChannel.open(wav.toPath(), StandardOpenOption.READ)) {
                WavHeader header = WavHeader.readChannel(in);
                in.position(header.dataOffset);
                // The smaller of the declared data size and the bytes actually left, so a
                // truncated file reads only what is there.
                ByteBuffer pcm = ByteBuffer.allocate((int) Math.min(header.dataSize, in.size() - header.dataOffset));
                // read returns -1 at end of file, which ends the loop even if the buffer is not
                // full.
                while (pcm.hasRemaining() && in.read(pcm) > 0) {
                    // read the whole sound data
                }
                pcm.flip();
                // Byte count over frame size: 1,764,000 bytes of 16-bit stereo (4 bytes per frame)
                // gives 441,000 frames, which is 10 s at 44,100 Hz.
                int frames = pcm.remaining() / header.getFormat().getFrameSize();
                int rate = header.getFormat().getSampleRate();
                // All of the sound goes into one packet at time 0, with the sample rate as
                // timescale and the frame count as duration.
                mMuxer.addPCMAudioTrack(header.getFormat())
                        .addFrame(Packet.createPacket(pcm, 0, rate, frames, 0, Packet.FrameType.KEY, null));
            }
        }

        void finish() throws IOException {
            try {
                // With no video frame the muxer is not finished, so only the channel is closed and
                // no MP4 structure is written, even after addWav.
                if (mVideoTrack != null) {
                    mMuxer.finish();
                }
            } finally {
                // The channel closes even when the muxer's finish throws.
                mChannel.close();
            }
        }
    }
}
