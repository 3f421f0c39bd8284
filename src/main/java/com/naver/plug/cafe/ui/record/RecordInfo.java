/*
 * Describes one screen-recording setup (target height, frame rate, bitrate, audio flag and output
 * file path) and can be passed between Android components as a Parcelable. The public constructor
 * falls back to a 480 setup when the size or bitrate is not one of the constants, and it scales
 * the requested bitrate by height. getVideoSize derives the encoder frame from the chosen height
 * and a display size. getFilePath lazily picks a timestamped file in the public Movies directory.
 */
package com.naver.plug.cafe.ui.record;

import android.graphics.Point;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.naver.glink.android.sdk.c;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordInfo implements Parcelable {

  public static final int SIZE_360 = 360;
  public static final int SIZE_480 = 480;
  public static final int SIZE_720 = 720;

  public static final int BITRATE_LOW = 900 * 1000;
  public static final int BITRATE_MEDIUM = 2200 * 1000;
  public static final int BITRATE_HIGH = 4000 * 1000;

  /**
   * Shared by all instances and copied into frameRate at construction, so changing it later does
   * not affect existing objects.
   */
  private static int defaultFrameRate = 30;

  /**
   * height holds one of the SIZE_ constants, while bitrate has already been scaled by
   * computeBitrate, so it can differ from the BITRATE_ constant that was passed in.
   */
  private int height, frameRate, bitrate;
  private String filePath;
  private boolean withAudio;

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one order without the
   * other assigns values to the wrong fields.
   */
  protected RecordInfo(Parcel in) {
    height = in.readInt();
    frameRate = in.readInt();
    bitrate = in.readInt();
    filePath = in.readString();
    withAudio = in.readByte() != 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(height);
    dest.writeInt(frameRate);
    dest.writeInt(bitrate);
    dest.writeString(filePath);
    dest.writeByte((byte) (withAudio ? 1 : 0));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<RecordInfo> CREATOR = new Creator<RecordInfo>() {
    @Override
    public RecordInfo createFromParcel(Parcel in) {
      return new RecordInfo(in);
    }

    @Override
    public RecordInfo[] newArray(int size) {
      return new RecordInfo[size];
    }
  };

  /**
   * Gives height 480, 70% of BITRATE_MEDIUM as bitrate, and no audio.
   */
  public static RecordInfo createDefault() {
    return new RecordInfo(SIZE_480, BITRATE_MEDIUM, false);
  }

  public RecordInfo(int size, int bitrate, boolean withAudio) {
    this.height = size;
    this.withAudio = withAudio;
    this.frameRate = defaultFrameRate;
    // Bitrate is scaled before the checks below; if either check fails, resetToDefault overwrites
    // height, frame rate and bitrate but keeps withAudio.
    computeBitrate(size, bitrate);
    // validate parameters
    if (size != SIZE_480 && size != SIZE_720 && size != SIZE_360) {
      resetToDefault();
      return;
    }
    if (bitrate != BITRATE_LOW && bitrate != BITRATE_MEDIUM && bitrate != BITRATE_HIGH) {
      resetToDefault();
      return;
    }
  }

  private void resetToDefault() {
    height = SIZE_480;
    frameRate = defaultFrameRate;
    computeBitrate(SIZE_480, BITRATE_MEDIUM);
  }

  /**
   * Scales the requested bitrate by height: full rate at 720, 70% at 480, 50% at 360, and 70% for
   * any other height. For example, 360 with BITRATE_LOW gives 900000 * 0.5 = 450000.
   */
  private void computeBitrate(int size, int bitrate) {
    if (size == RecordInfo.SIZE_720) {
      this.bitrate = bitrate;
    } else if (size == RecordInfo.SIZE_480) {
      this.bitrate = (int) (bitrate * 0.7f);
    } else if (size == RecordInfo.SIZE_360) {
      this.bitrate = (int) (bitrate * 0.5f);
    } else {
      // not supported size
      this.bitrate = (int) (bitrate * 0.7f);
    }
  }

  public int getFrameRate() {
    return frameRate;
  }

  public int getBitrate() {
    return bitrate;
  }

  /**
   * Returns null when c.p().b() yields no size. The c.i() flag picks the branch: when true, height
   * is the frame height and width keeps the size's x:y ratio; otherwise height becomes the width.
   * With size 1920x1080 and height 480, true gives 853x480, which rounds to 864x480, and false
   * gives 480x270, which rounds to 480x272.
   */
  public Point getVideoSize() {
    Point point = new Point();
    final boolean isSupportPortrait = c.i();
    Point size = c.p().b();
    if (size == null) return null;
    if (isSupportPortrait) {
      double x = (double) this.height / (double) size.y * (double) size.x;
      double y = this.height;
      point.x = (int) x;
      point.y = (int) y;
    } else {
      double x = height;
      double y = (double) size.y * ((double) height / (double) size.x);
      point.x = (int) x;
      point.y = (int) y;
    }
    // round x & y up to a multiple of 16
    if (point.x % 16 != 0) {
      point.x = point.x / 16 + 1;
      point.x *= 16;
    }
    if (point.y % 16 != 0) {
      point.y = point.y / 16 + 1;
      point.y *= 16;
    }
    return point;
  }

  public boolean getWithAudio() {
    return withAudio;
  }

  /**
   * The path is built once and cached, so later calls return the same name even as time passes. A
   * parcelled copy carries the cached path, or null if none was built yet. The result has the form
   * of the Movies directory followed by /NCR_yyyyMMdd_HHmmss.mp4.
   */
  public String getFilePath() {
    if (filePath == null) {
      File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
      if (!file.exists()) {
        file.mkdir();
      }
      filePath = file + createFileName();
    }
    return filePath;
  }

  private String createFileName() {
    return "/NCR_" + formatTimestamp(System.currentTimeMillis()) + ".mp4";
  }

  private String formatTimestamp(final long millis) {
    Date date = new Date(millis);
    return new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
  }

}
