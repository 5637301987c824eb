/*
 * Static pass-throughs that ask a package manager for a package's info and invoke a reflected
 * method, returning each callee's result and letting its checked exceptions through.
 */
package com;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Indirect calls to the package manager and to reflected methods.
 */
public final class Morthis {

	public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
			throws PackageManager.NameNotFoundException {
		return pm.getPackageInfo(packageName, flags);
	}

	public static Object invokeHook(Method method, Object target, Object[] args)
			throws IllegalAccessException, InvocationTargetException {
		return method.invoke(target, args);
	}
}
