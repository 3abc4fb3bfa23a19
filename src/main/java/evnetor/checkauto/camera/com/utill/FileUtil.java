package evnetor.checkauto.camera.com.utill;

import java.io.File;

public class FileUtil {
    /** Deletes the temporary photo at path, once its contents have been handed on. */
    public static void cleanUp(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
