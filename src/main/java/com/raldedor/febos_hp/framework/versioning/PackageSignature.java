/*
 * Turns a dotted version string, which may start with an application name, into three integer
 * parts, then compares or prints them. Each instance is set once by the constructor. IsEqual and
 * IsGreaterThan read the other instance's package-private fields directly. toString(boolean) can
 * put the name back in front.
 */
package com.raldedor.febos_hp.framework.versioning;

public class PackageSignature {

	String applicationName = null;
	int major;
	int minor;
	int build;

	/**
	 * The split uses an escaped dot because a bare "." regex matches every character. For example,
	 * "App.1.2.3" gives name "App" and 1, 2, 3, while "1.2" throws. A non-numeric part throws
	 * NumberFormatException.
	 */
	public PackageSignature(String packageSignature) throws Exception {

		String[] signatures = packageSignature.split("\\.");
		switch (signatures.length) {
		case 3:
			// Standard signature
			major = Integer.parseInt(signatures[0]);
			minor = Integer.parseInt(signatures[1]);
			build = Integer.parseInt(signatures[2]);
			break;
		case 4:
			// Signature prefixed by the application name
			applicationName = signatures[0];
			
			major = Integer.parseInt(signatures[1]);
			minor = Integer.parseInt(signatures[2]);
			build = Integer.parseInt(signatures[3]);
			break;
		default:
			throw new Exception("Invalid signature");
		}
	}

	/**
	 * Only the numbers are compared and applicationName is ignored, so "App.1.2.3" equals "1.2.3".
	 */
	public boolean IsEqual(PackageSignature otherPackage) {

		if (otherPackage.minor != minor)
			return false;

		if (otherPackage.major != major)
			return false;

		if (otherPackage.build != build)
			return false;

		return true;
	}

	/**
	 * True if this signature is newer than the given one
	 */
	public boolean IsGreaterThan(PackageSignature otherPackage) {

		// Compares major first, then minor, then build. For example, 1.10.0 against 1.9.5 ties on
		// major, and 10 > 9 gives true. Equal versions give false.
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

	@Override
	public String toString() {
		return major + "." + minor + "." + build;
	}

	public String toString(boolean includeApplicationName) {

		if (!includeApplicationName)
			return this.toString();

		// After a three-part signature applicationName is still null, and string concatenation
		// writes it as "null".
		return applicationName + "." + major + "." + minor + "." + build;
	}
}
