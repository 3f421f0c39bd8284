package lansavan.cd.sdk.gallery;

/**
 * Sent to the game as JSON (OnImagePickerMessage); the field names are the JSON keys.
 */
public class GalleryResult {
    public int ErrorCode;
    public int ResType;
    public long FileSize;
    public String ResPath;
    public String ResThumbnailPath;

    public GalleryResult() {
    }
}
