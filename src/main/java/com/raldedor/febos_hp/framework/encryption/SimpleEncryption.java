/*
 * Shifts the first bufferLength bytes in place by a key derived from a string, with encrypt adding
 * the key and decrypt subtracting it modulo 127. Both return the array they were given, so
 * decrypting needs the same key string used to encrypt.
 */
package com.raldedor.febos_hp.framework.encryption;

public class SimpleEncryption {

  public static byte[] decrypt (byte[] buffer, int bufferLength, String algCodiceAlg )
  {
    int       i;
    int       alg= 0;

    int       algLen = algCodiceAlg.length ();
    byte[]    algVect = algCodiceAlg.getBytes ();

    // The key is the byte sum kept to 0..255, then reduced below 127. For example, "AB" gives
    // 65+66=131, which becomes 4.
    for( i= 0; i< algLen; ++i ) alg = (alg + algVect[ i ]) & 0xFF;
    alg= alg % 127;

    byte calculatedCod= (byte)(alg & 0xFF);

    for( i= 0; i< bufferLength; ++i )
    {
      // Adding 127 first keeps the remainder non-negative. With key 4, an encrypted 14 gives back
      // 10.
      if( buffer[ i ]> calculatedCod )
        buffer[ i ]= (byte) ((buffer[i] - calculatedCod) % 127 & 0xFF);
      else
        buffer[ i ]= (byte) ((buffer[i] + 127 - calculatedCod) % 127 & 0xFF);
    }

    return( buffer );
  }
  
  public static byte[] encrypt (byte[] buffer, int bufferLength, String algCodiceAlg )
  {
    int       i;
    int       alg= 0;

    int       algLen = algCodiceAlg.length ();
    byte[]    algVect = algCodiceAlg.getBytes ();

    for( i= 0; i< algLen; ++i ) alg = (alg + algVect[ i ]) & 0xFF;
    alg= alg % 127;

    byte calculatedCod= (byte)(alg & 0xFF);

    for( i= 0; i< bufferLength; ++i )
    {
      buffer[ i ] = (byte)(((buffer[ i ] + calculatedCod) % 127) % 255);
    }

    return( buffer );
  }
}
