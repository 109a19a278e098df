/*
 * Immutable three-part version number packed into one int, 8 bits per part, so ordering, equality
 * and hashing all use that single value.
 */
package app.version;

public final class Version implements Comparable<Version> {
  public Version(int major, int minor, int patch) {
    this.major=major;
    this.minor=minor;
    this.patch=patch;
    this.packed = packVersion(major,minor,patch);
  }

  private final int major;
  private final int minor;
  private final int patch;

  private final int packed;

  private int packVersion(int major, int minor, int patch) {
    boolean valid = (major >= 0 && major <= 0xFF) &&
            (minor >= 0 && minor <= 0xFF) &&
            (patch >= 0 && patch <= 0xFF);

    if (!valid) {
      throw new IllegalArgumentException("Version components are out of range: " + major + "." + minor + "." + patch);
    }

    // For example, 1.3.11 packs to 65536 + 768 + 11 = 66315. Because each part is at most 255, the
    // value stays below 2^24.
    return (major << 16) + (minor << 8) + patch;
  }

  @Override
  public int compareTo(Version other) {
    // Both values lie in 0..16777215, so the difference cannot overflow and its sign gives the
    // order.
    return packed - other.packed;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof Version)) return false;
    return packed == (((Version)obj).packed);
  }

  @Override
  public int hashCode() {
    return packed;
  }

  @Override
  public String toString() {
    return major + "." + minor + "." + patch;
  }

  public static final Version current;

  static {
    current = new Version(1, 3, 11);
  }
}
