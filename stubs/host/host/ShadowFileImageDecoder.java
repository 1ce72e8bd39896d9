// Part of the host's phone: Robolectric's image decoder lacks SDK 35's way of opening an image file, which
// an ImageView takes for a file or content URI; this opens the file as a stream instead.
package host;

import android.graphics.ImageDecoder;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

@Implements(ImageDecoder.class)
public class ShadowFileImageDecoder extends ShadowImageDecoder {
  @Implementation
  protected static ImageDecoder nCreate(
      FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
    return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], source);
  }
}
