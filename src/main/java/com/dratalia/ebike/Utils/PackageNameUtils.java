package com.dratalia.ebike.Utils;

public class PackageNameUtils {

  private PackageNameUtils() {
  }

  /** The package name with its parts joined by the given separator. */
  public static String format(String packageName, String separator) {
    return packageName.replace(".", separator);
  }
}
