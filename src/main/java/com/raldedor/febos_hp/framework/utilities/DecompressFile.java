/*
 * Extracts zip archives into a folder: unzip uses the source and destination given to the
 * constructor, while the static decompress and unpackZip take them as arguments. Each one refuses
 * an entry whose canonical path falls outside the destination, then creates directory entries and
 * copies file entries. Output paths are joined by plain string concatenation, so the destination
 * should end with a separator. decompress throws on failure; the other two print and return.
 */
package com.raldedor.febos_hp.framework.utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class DecompressFile
{ 
    private final String sourceFile;//Nombre del fichero que contiene los datos comprimidos
    private final String destinationFolder;//Nombre del directorio donde se extraen los datos

    /**
     * Creates the destination folder at once, since checkDirectory with an empty name targets
     * destinationFolder itself.
     */
    public DecompressFile(String sourceFile, String destinationFolder)
    { 
    	 this.sourceFile = sourceFile;
    	 this.destinationFolder = destinationFolder;
    	 checkDirectory("");
    } 
    
    /**
     * Throws IOException on a read or write failure and ZipException on an entry that escapes
     * destinationPath; files already extracted stay in place.
     */
    public static void decompress(File file, String destinationPath) throws IOException {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		ZipInputStream zipInputStream = null;
		try {
			inputStream = new FileInputStream(file);
			zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
			ZipEntry ze;
			byte[] buffer = new byte[5 * 1024];
			int count;

			while ((ze = zipInputStream.getNextEntry()) != null) {
				String filename = ze.getName();

				File destDir = new File(destinationPath);
				// Canonical paths resolve ".." and links, so an entry "../x" under "/data/out"
				// becomes "/data/x" and fails this prefix test; the trailing separator also stops
				// a sibling such as "/data/out2" from passing.
				if (!new File(destDir, filename).getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
					throw new ZipException("Illegal name: " + filename);
				}

				File outFile = new File(destinationPath + filename);
				if (ze.isDirectory()) {
					outFile.mkdirs();
					continue;
				}
				// Parents are made here, so a file entry works even when the archive lists no
				// entry for its folder.
				if (outFile.getParentFile() != null) {
					outFile.getParentFile().mkdirs();
				}
				outputStream = new FileOutputStream(outFile);

				while ((count = zipInputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, count);
				}
				outputStream.close();
				zipInputStream.closeEntry();
			}
			zipInputStream.close();
			inputStream.close();
		} finally {
			try {
				if(inputStream != null) {
					inputStream.close();
				}
				if(zipInputStream != null) {
					zipInputStream.close();
				}
				if(outputStream != null) {
					outputStream.close();
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

    /**
     * Copies each file one byte at a time. Parent folders are created only for directory entries,
     * so a file entry needs its folder made by an earlier entry or must sit at the archive root.
     * Errors are printed and extraction stops at the failing entry.
     */
    public void unzip() 
    { 
    	FileInputStream fileInputStream = null;
    	ZipInputStream zipInputStream = null;
    	FileOutputStream salida = null;
    	try  { 
	    	//Abrimos el fichero
	    	fileInputStream = new FileInputStream(sourceFile);
		    
	    	zipInputStream = new ZipInputStream(fileInputStream); 
	    		    	   	    	
	    	//Obtenemos las entradas en el paquete zip
	    	ZipEntry entrada; 
	    	while ((entrada = zipInputStream.getNextEntry()) != null)  {
	    		
				File file = new File(destinationFolder);
	    		File newFile = new File(file, entrada.getName());
				String destFilePath = newFile.getCanonicalPath();
				String destDirPath = file.getCanonicalPath();

				if (!destFilePath.startsWith(destDirPath + File.separator)) {
					throw new ZipException("Illegal name: " + entrada.getName());
				}
				
		    	if(entrada.isDirectory()) {
		    		//Si nos encontramos con algun directorio lo creamos y buscamos documentos en su interior
		    		checkDirectory(entrada.getName());
		    		continue;
		    	}
		    	
	    		//Obtenemos el nombre de la entrada
		    	String nombre = entrada.getName(); 
	    		salida = new FileOutputStream(destinationFolder + nombre); 
	    		
		    	//Extraemos cada uno de los bytes del fichero .ZIP
		    	int b;
		    	while ((b = zipInputStream.read()) != -1)
		    	{ 
	    			salida.write(b); 
		    	}
	    		
	    		zipInputStream.closeEntry();
		    	
	    		//Cerramos el fichero de salida
	    		salida.close();
	    	}
	    	
	    	zipInputStream.close();
    	
        } catch (Exception e) {    
        	e.printStackTrace();
        } finally {
        	try {
        		if (salida != null) salida.close();
        		if (zipInputStream != null) zipInputStream.close();
        		if (fileInputStream != null) fileInputStream.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }

    }

	/**
	 * Takes the target folder first and the archive path second. It works like decompress with a
	 * 1024-byte buffer, but a refused entry or other IOException only prints a trace and ends
	 * extraction.
	 */
	public static void unpackZip(String targetLocation, String zipName)
	{
		InputStream is = null;
		ZipInputStream zis = null;
		FileOutputStream fileOutputStream = null;
		try
		{
			String filename;
			is = new FileInputStream(zipName);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;

			while ((ze = zis.getNextEntry()) != null)
			{
				filename = ze.getName();

				filename = ze.getName();

				File file = new File(targetLocation);
				File newFile = new File(file, filename);
				String destFilePath = newFile.getCanonicalPath();
				String destDirPath = file.getCanonicalPath();

				if (!destFilePath.startsWith(destDirPath + File.separator)) {
					throw new ZipException("Illegal name: " + filename);
				}

				if (ze.isDirectory()) {
					newFile.mkdirs();
					continue;
				}
				// getParentFile cannot be null here, because the check above proves newFile lies
				// inside targetLocation.
				newFile.getParentFile().mkdirs();
				fileOutputStream = new FileOutputStream(targetLocation + filename);

				while ((count = zis.read(buffer)) != -1)
				{
					fileOutputStream.write(buffer, 0, count);
				}

				fileOutputStream.close();
				zis.closeEntry();
			}

			zis.close();
		} catch (IOException e)
		{
			e.printStackTrace();

		} finally
		{
			try
			{
				if (fileOutputStream != null) fileOutputStream.close();
				if (zis != null) zis.close();
				if (is != null) is.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	

    /**
     * Appends the name to destinationFolder as a string and calls mkdirs only when no directory
     * exists there yet; mkdirs also creates missing parents.
     */
    private void checkDirectory(String directory)
    {
    	File ficheroDestino = new File(destinationFolder + directory);
		
		if(!ficheroDestino.isDirectory())
			ficheroDestino.mkdirs();		
    }
}
