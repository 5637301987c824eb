/*
 * Checks that the loader's loaded flag follows the CPU ABI and whether the named library exists,
 * by faking the ABI for each load.
 */
package jp.co.weltalin.android.ymarket.nativeloader;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import syronor.host.HostRunner;

@RunWith(HostRunner.class)
public class NativeLibraryLoaderTest {

	static final class Loader extends NativeLibraryLoader {
		private final String name;

		Loader(String name) {
			// Set before loadLibrary because getLibraryName reads it.
			this.name = name;
			loadLibrary();
		}

		@Override
		protected String getLibraryName() {
			return name;
		}
	}

	private static boolean loadedOn(String abi, String library) {
		String before = Build.CPU_ABI;
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
		try {
			return new Loader(library).loaded;
		} finally {
			// Restored in finally so later tests see the real ABI even if loading throws.
			ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", before);
		}
	}

	@Test
	public void loadsTheNamedLibraryOnArmeabiOnly() {
		assertEquals(true, loadedOn("armeabi-v7a", "mirageeclipse"));
		assertEquals(false, loadedOn("x86_64", "mirageeclipse"));
		// Even on armeabi a library that doesn't exist stays unloaded.
		assertEquals(false, loadedOn("armeabi", "nosuchlibrary"));
	}
}
