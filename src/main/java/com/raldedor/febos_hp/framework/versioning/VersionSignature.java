/*
 * Holds a three-part version in public fields. It can be built from ints, from a dotted string, or
 * from a string and a custom separator. parseString also reads a "V<code>build<n>" form that packs
 * major and minor into one number, and it returns null instead of throwing. The three comparison
 * methods all order major, then minor, then build.
 */
package com.raldedor.febos_hp.framework.versioning;

public class VersionSignature {

	public int major;
	public int minor;
	public int build;

	/**
	 * Unlike parseString, this throws: NumberFormatException for a non-numeric part, or
	 * ArrayIndexOutOfBoundsException for fewer than three parts. Any parts after the third are
	 * ignored.
	 */
	public VersionSignature(String signature) {
		String[] signatures = signature.split("\\.");
		major = Integer.valueOf(signatures[0]);
		minor = Integer.valueOf(signatures[1]);
		build = Integer.valueOf(signatures[2]);
	}
	
	/**
	 * The separator is a regular expression for String.split, so a literal dot must be passed as
	 * "\\.".
	 */
	public VersionSignature(String signature, String separator) {
		String[] signatures = signature.split(separator);
		major = Integer.valueOf(signatures[0]);
		minor = Integer.valueOf(signatures[1]);
		build = Integer.valueOf(signatures[2]);
	}

	public VersionSignature(int major, int minor, int build) {
		this.major = major;
		this.minor = minor;
		this.build = build;
	}

	@Override
	public String toString() {
		return String.valueOf(major) + "." + String.valueOf(minor) + "."
				+ String.valueOf(build);
	}

	public boolean IsEqual(VersionSignature otherPackage) {

		if (otherPackage.minor != minor)
			return false;

		if (otherPackage.major != major)
			return false;

		if (otherPackage.build != build)
			return false;

		return true;
	}

	/**
	 * True if this version is newer than the given one
	 */
	public boolean IsGreaterThan(VersionSignature otherPackage) {

		// For example, 2.0.0 against 1.9.9 returns true at once. With equal major and minor, only
		// a strictly larger build wins.
		if (major > otherPackage.major)
			return true;
		if (major < otherPackage.major)
			return false;

		if (minor > otherPackage.minor)
			return true;
		if (minor < otherPackage.minor)
			return false;

		if (build > otherPackage.build)
			return true;
		return false;
	}

	/**
	 * This mirrors IsGreaterThan. Equal versions give false from both, so when neither is true the
	 * versions are equal.
	 */
	public boolean IsLessThan(VersionSignature otherPackage) {

		if (major < otherPackage.major)
			return true;
		if (major > otherPackage.major)
			return false;

		if (minor < otherPackage.minor)
			return true;
		if (minor > otherPackage.minor)
			return false;

		if (build < otherPackage.build)
			return true;
		return false;
	}

	/**
	 * Returns null for null or empty input, and for any parse failure, because the catch swallows
	 * every exception.
	 */
	public static VersionSignature parseString(String unparsedVersion) {

		if (unparsedVersion == null || unparsedVersion == "")
			return null;
		try {
			String[] signatures = unparsedVersion.split("\\.");

			// Exactly three dot-separated parts means the plain form. Any other count falls
			// through to the "build" form.
			if (signatures.length == 3) {
				int major = Integer.parseInt(signatures[0]);
				int minor = Integer.parseInt(signatures[1]);
				int build = Integer.parseInt(signatures[2]);
				return new VersionSignature(major, minor, build);
			} else {
				// Format "V<major*256+minor>build<build>"
				signatures = unparsedVersion.split("build");

				int newMinor;
				int newMajor;
				// If the text has no "build", the split gives one element, index 1 throws, and the
				// method returns null.
				int newBuild = Integer.parseInt(signatures[1]);

				// Uppercasing first means a lowercase "v" is removed too, so "v258" becomes 258.
				int currentVersion = Integer.parseInt(signatures[0].toUpperCase()
						.replace("V", ""));

				// 258 / 256 gives major 1 and 258 % 256 gives minor 2, so the result is 1.2.17.
				// For a non-negative code, minor always falls in 0..255.
				newMajor = currentVersion / 256;
				newMinor = currentVersion % 256;

				return new VersionSignature(newMajor, newMinor, newBuild);
			}
		} catch (Exception e) {
			return null;
		}
	}
}
