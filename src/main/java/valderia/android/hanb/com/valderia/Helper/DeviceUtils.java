/*
 * Reports whether the device is a tablet by running getprop for ro.build.characteristics and
 * looking for "tablet" in its output, lowercased.
 */
package valderia.android.hanb.com.valderia.Helper;

import java.io.InputStream;

public class DeviceUtils {


    public static boolean isTablet(){
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop ro.build.characteristics");

            InputStream inputStream = process.getInputStream();
            byte[] buffer = new byte[1024];
            // A single read of up to 1024 bytes; anything this read does not return is ignored,
            // and the unused zero bytes do not affect the contains check.
            inputStream.read(buffer);
            inputStream.close();

            String data = new String(buffer);
            data = data.toLowerCase();

            return data.contains("tablet");
        }catch (Throwable t){
            t.printStackTrace();
            // Any failure, including a command that cannot start, yields false.
            return false;
        } finally {
            // ends the child and closes its streams
            if (process != null) process.destroy();
        }
    }
}
