/*
 * Collects local file paths under one session id, which by default comes from the creation time.
 * send uploads each file through RawFileUploader and counts the successes; notifySessionUpload
 * then reports the session id. Callers add locations first, may override the id, call send, then
 * notify.
 */
package com.raldedor.febos_hp.framework.webservices.maintenance;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RawUploadSession {

	private List<String> fileLocations = null;
	private String sessionId = null;

	public RawUploadSession() {
		fileLocations = new ArrayList<String>();

		// The pattern is year-month-day-hour.minute.second. Locale.US keeps the digits ASCII on
		// any device. Since the time is only to the second, two sessions made in the same second
		// share an id.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss",
				Locale.US);
		Date date = new Date();

		this.sessionId = dateFormat.format(date);
	}

	public String[] getFileLocations() {
		// Returns a new array, so changing it does not affect the list.
		return fileLocations.toArray(new String[0]);
	}

	public void addFileLocation(String location) {
		fileLocations.add(location);
	}

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Must be called before send and notifySessionUpload for both to use the new id.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int send(Context context) {

		RawFileUploader uploader = new RawFileUploader(context);

		int updatedFiles = 0;

		try {
			// Each file has its own try, so one failure skips only that file and the loop
			// continues.
			for (String fileLocation : fileLocations) {

				try {

					int index;
					String fileName;

					// Keeps the text after the last "/", so "/sdcard/logs/a.txt" sends "a.txt". A
					// path with no slash is used whole.
					index = fileLocation.lastIndexOf("/");
					if (index >= 0)
						fileName = fileLocation.substring(index + 1);
					else
						fileName = fileLocation;

					// Upload file
					if (uploader.rawUpdate(sessionId,
							getFileContent(fileLocation), fileName))
						updatedFiles++;

				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
		}

		// The number of files the server answered "OK" for; an empty list gives 0.
		return updatedFiles;
	}

	/**
	 * Exceptions from the call reach the caller, and the boolean result is discarded.
	 */
	public void notifySessionUpload(Context context) throws Exception {
		new NotifySessionUpload(context).notifySession(sessionId);
	}

	/**
	 * Return the file content, or null if it cannot be read
	 */
	private static byte[] getFileContent(String filePath) {

		byte[] b;
		File file = new File(filePath);
		// A missing file has length 0, but opening it then throws FileNotFoundException, which
		// makes the method return null.
		int size = (int) file.length();
		b = new byte[size];

		BufferedInputStream buf = null;
		try {
			buf = new BufferedInputStream(
					new FileInputStream(file));
			// A single read call fills the array sized to the file length.
			buf.read(b, 0, b.length);
			buf.close();
		} catch (IOException e) {
			b = null;
		} finally {
			// The finally block closes the stream even when opening succeeded but the read threw.
			if (buf != null) {
				try {
					buf.close();
				} catch (IOException e) {
				}
			}
		}

		return b;
	}
}
