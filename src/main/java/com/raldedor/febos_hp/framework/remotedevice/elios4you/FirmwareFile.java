/*
 * Describes one firmware image bundled in the application assets by its parsed version, its asset
 * path and the module it targets. getContent reads the image bytes from that path.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import android.content.Context;
import android.content.res.AssetManager;

import com.raldedor.febos_hp.framework.versioning.VersionSignature;

import java.io.IOException;
import java.io.InputStream;

/**
 * Incapsula un file firmware negli assets: versione, nome del file e modulo di destinazione.
 */
public class FirmwareFile {
	
	private VersionSignature versionSignature;
	public VersionSignature getVersionSignature() { return this.versionSignature; };
	
	private String fileName;
	public String getFileName() { return this.fileName; };
	
	private String moduleName;
	public String getModuleName() { return this.moduleName; };

	public FirmwareFile(String version, String fileName, String moduleName) {
		// The separator argument is a regex, so the escaped dot splits a version such as "1.2.3"
		// on literal dots.
		this.versionSignature = new VersionSignature(version, "\\.");
		this.fileName = fileName;
		this.moduleName = moduleName;
	}
	
	public byte[] getContent(Context context) throws IOException {
		AssetManager assetManager = context.getAssets();
		InputStream inputStream = assetManager.open(fileName);
		// The buffer is sized from available() right after the asset is opened and filled by a
		// single read call.
		byte[] bytes = new byte[inputStream.available()];
		inputStream.read(bytes);
		inputStream.close();
		
		return bytes;
	}
	
	@Override
	public String toString() {
		// Produces text such as "TOP - <version> - <asset path>". Any exception while building it
		// yields the fixed text "FirmwareFile".
		try {
			return this.moduleName + " - " + this.versionSignature.toString() + " - " + this.fileName;
		} catch (Exception e) {
			return "FirmwareFile";
		}
	}
}
