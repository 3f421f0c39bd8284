// Stand-in for the Share2 library (not served here): builds and starts the system share intent.
package gdut.bsx.share2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Shares one file through the system chooser (ACTION_SEND with the file's URI as EXTRA_STREAM). */
public class Share2 {
    private final Builder mBuilder;

    private Share2(Builder builder) {
        mBuilder = builder;
    }

    public void shareBySystem() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mBuilder.mContentType);
        send.putExtra(Intent.EXTRA_STREAM, mBuilder.mUri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, mBuilder.mTitle);
        if (mBuilder.mRequestCode != -1) {
            mBuilder.mActivity.startActivityForResult(chooser, mBuilder.mRequestCode);
        } else {
            mBuilder.mActivity.startActivity(chooser);
        }
    }

    public static class Builder {
        private final Activity mActivity;
        private String mContentType = "*/*";
        private String mTitle;
        private Uri mUri;
        private int mRequestCode = -1;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setContentType(String contentType) {
            mContentType = contentType;
            return this;
        }

        public Builder setOnActivityResult(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public Builder setShareFileUri(Uri uri) {
            mUri = uri;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
