package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;

public class Firmware {

    /**
     * Ottiene l'elenco dei file di aggiornamento relativi ad un modello di dispositivo specifico.
     * In linea teorica verrà ritornato un elemento per ad ogni modulo (es. TOP e BOTTOM) che
     * possiede un firmware updatabile.
     * @param context L'application context deve essere passato per avere accesso alla risorsa assets.
     * @param mark Mark del dispositivo
     * @param hwModules Array contenete i nomi dei moduli del dispositivo (es. TOP, BOTTOM, ecc.)
     * @return I file firmware indicizzati per nome del modulo, oppure null se il mark non è noto.
     * @throws FirmwareUpdateException
     */
    public static HashMap<String, FirmwareFile> getFirmwareUpdateAssetFiles(Context context, String deviceFamily, String mark, String[] hwModules) throws FirmwareUpdateException {

        // get hardware relations
        String assetFileName = "firmware/e4u/relations.dat";
        HashMap<String, String[]> relations = Firmware.getRelations(context, assetFileName);

        // The four fields after the mark form (file name, version) pairs, one pair per module.
        String[] keys = relations.get(mark);

        if (keys == null)
            return null;

        // ottiene dalle risorse installate nellapk il firmware del vettore in esame
        HashMap<String, FirmwareFile> firmwareFiles = new HashMap<String, FirmwareFile>();

        int iModule = 0;
        // keys[i] is a file name under firmware/e4u/ and keys[i + 1] its version. Pair k goes to
        // hwModules[k % hwModules.length].
        for (int i = 0; i < keys.length; i = i + 2) {

            FirmwareFile firmwareFile = new FirmwareFile(
                    keys[i + 1].trim(),
                    "firmware/e4u/" + keys[i].trim(),
                    hwModules[iModule]);
            firmwareFiles.put(hwModules[iModule], firmwareFile);

            iModule++;
            // With more pairs than module names, the index wraps and later pairs overwrite earlier
            // entries.
            if (iModule >= hwModules.length) {
                iModule = 0;
            }
        }

        return firmwareFiles;

    }

    /**
     * Ritorna il nome del file di aggiornamento relativo ad un modello di dispositivo specifico.
     *
     * @param context        L'application context deve essere passato per avere accesso alla
     *                       risorsa assets.
     * @param assetsFileName percorso del file descrittore all'interno degli assets
     * @return Elementi del file descrittore
     */
    public static HashMap<String, String[]> getRelations(Context context, String assetsFileName)
            throws FirmwareUpdateException {

        HashMap<String, String[]> hwRelations;

        // fetch firmware relations
        try {

            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(assetsFileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {

            hwRelations = new HashMap<>();

            String currentLine;
            String[] tokens;
            while ((currentLine = reader.readLine()) != null) {

                String cleanline = currentLine.replaceAll("//.*|(\"(?:\\\\[^\"]|\\\\\"|.)*?\")|(?s)/\\*.*?\\*/", "");
                cleanline = cleanline.trim();
                tokens = cleanline.split(",");
                // Only rows with exactly five comma fields (mark plus four) are kept, so blank
                // lines drop out. The mark is used untrimmed, and a repeated mark keeps its last
                // row.
                if (tokens.length == 5) {
                    hwRelations.put(tokens[0], Arrays.copyOfRange(tokens, 1, tokens.length));
                }
            }
            } finally {
                reader.close();
            }

        } catch (IOException e) {
            // A missing or unreadable file surfaces as FirmwareUpdateException, which
            // getCompatibility turns into UNKNOWN_HARDWARE.
            throw new FirmwareUpdateException();
        }

        return hwRelations;
    }
}
