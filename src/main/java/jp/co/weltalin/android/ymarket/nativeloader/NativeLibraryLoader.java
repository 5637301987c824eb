/*
 * Loads a native library named by the subclass, but only on ARM ABIs, and records the outcome in
 * the public loaded flag.
 */
package jp.co.weltalin.android.ymarket.nativeloader;

import android.os.Build;

public abstract class NativeLibraryLoader {
    protected abstract String getLibraryName();

    private String libraryName = null;
    private String libraryPath = null;
    public boolean loaded = false;

    protected final void loadLibrary() {
        // Any ABI string containing armeabi qualifies, such as armeabi-v7a; on any other ABI no
        // name is set and loaded ends false.
        if (Build.CPU_ABI.indexOf("armeabi") >= 0) {
            libraryName = getLibraryName();
            libraryPath = null;
        } else {
            libraryName = null;
            libraryPath = null;
        }

        try {
            if (libraryName != null) {
                if (libraryPath == null) {
                    System.loadLibrary(libraryName);
                } else {
                    String path = new StringBuilder().append(libraryPath).append("/lib").append(libraryName).append(".so").toString();
                    System.load(path);
                }
                loaded = true;
            } else {
                loaded = false;
            }
        } catch (Error e) {
            loaded = false;
        }
    }

}
