/*
 * Loads the TextureLoader native library, sets a static flag when loading succeeds, and logs
 * instead of throwing on failure.
 */
package lansavan.cd.sdk.nativeLoader;

import lansavan.cd.sdk.log.LogCenter;

public class NativeLoaderCenter {
	public static boolean LoaderTextureFlag = false;

	public static void loadTextureLoaderNative() {
		try {
			System.loadLibrary("TextureLoader");
			LoaderTextureFlag = true;
		} catch (Exception | UnsatisfiedLinkError e) {
			LogCenter.e("load native failed");
		}
	}
}
