/*
 * Callback that receives the GalleryResult once a gallery request ends.
 */
package lansavan.cd.sdk.gallery;

public interface IGalleryResult {
    void onGalleryResultListener(GalleryResult galleryResult);
}
