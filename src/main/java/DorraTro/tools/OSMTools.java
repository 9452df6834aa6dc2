package DorraTro.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Pomocné metody pro práci s OSM daty
 *
 */
public class OSMTools {

    ///  <node lat=...mapa nodu
    public static HashMap<Long, Coordinates> OSM_coords;

    public static boolean OSM_loaded = false;
    public static boolean OSM_LOADING_FILE = false;

    /** Nazery testovacích tras */
    public static ArrayList<ArrayList<Long>> TEST_ROUTES;

    /** Načte testovací trasy ze souborů .nodes ve složce testNodes */
    public static void loadTestNodes() {
        TEST_ROUTES = new ArrayList<>();
        File folder = new File("testNodes/");
        // listFiles() gives null when the folder is missing or is not a directory; TEST_ROUTES
        // then stays an empty list, not null.
        if (folder.listFiles() == null) { return; }
        for (File fileEntry : folder.listFiles()) {
            if (fileEntry.isDirectory()) {
                continue;
            }
            if (!fileEntry.getAbsolutePath().endsWith(".nodes")) { continue; }
            ArrayList<Long> nodes = new ArrayList<>();
            try (Scanner myReader = new Scanner(fileEntry)) {
                while (myReader.hasNextLine()) {
                    String data = myReader.nextLine();
                    // Spaces are stripped so padded IDs still parse, and blank lines are skipped.
                    // Each remaining line must hold one node ID.
                    data = data.replace(" ", "");
                    if (data.isEmpty()) { continue; }
                    nodes.add(Long.parseLong(data));
                }
            } catch (FileNotFoundException ex) {
                Logger.getLogger(OSMTools.class.getName()).log(Level.SEVERE, null, ex);
            }
            // A file that fails to open still adds an empty route.
            TEST_ROUTES.add(nodes);
        }
    }

    /** Vrátí náhodnou cestu z TEST_ROUTES */
    public static ArrayList<Long> getRandomRoad() {
        // Returns null, not an empty list, when no routes are loaded.
        if (TEST_ROUTES == null || TEST_ROUTES.isEmpty()) { return null; }
        // A fresh list, so the caller can change it without touching TEST_ROUTES.
        ArrayList<Long> generatedRoad = new ArrayList<>();
        int random = ThreadLocalRandom.current().nextInt(0, TEST_ROUTES.size());
        ArrayList<Long> road = TEST_ROUTES.get(random);
        boolean reverse = ThreadLocalRandom.current().nextBoolean();
        if (reverse) {
            for (int i = road.size()-1; i >= 0; i--) {
                generatedRoad.add(road.get(i));
            }
        } else {
            for (int i = 0; i < road.size(); i++) {
                generatedRoad.add(road.get(i));
            }
        }
        return generatedRoad;
    }

    /**
     * Using a File object, creates a hash of the file as String
     * @param osmFile the File to create a hash from
     * @return the hashed String of File data
     * @throws Exception if there is an issue parsing the file with the digest
     */
    public static String getFileHash(File osmFile) throws Exception {
        byte[] buffer = new byte[8192];
        int count;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(osmFile));
            // read() returns -1 at end of file, which ends the loop after the whole file is
            // digested. SHA-256 gives 32 bytes, so 64 hex characters.
            while ((count = bis.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
        bis.close();
        byte[] hash = digest.digest();
        return bytesToHex(hash);
    }

    public static String bytesToHex(byte[] bytes) {
        char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Mask to 0..255 because bytes are signed: byte 0xAF is -81 and becomes 175, which
            // gives 'A' then 'F'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    private static String lastOSMfile = "";

    /**
     * Naparsuje XML strom na HashMapu nodů, jejich ID a souřdnic
     * @param osmFile  Soubor .OSM k parsování
     */
    public static void processOsmFile(File osmFile) {
        // The path is stored before parsing and cleared if the parse fails, so the same path is
        // not parsed twice in a row after a success, even if the file has changed.
        if (lastOSMfile.equals(osmFile.getAbsolutePath())) { OSM_LOADING_FILE = false; return; }
        lastOSMfile = osmFile.getAbsolutePath();
        
        long time = System.currentTimeMillis();
        OSMTools.OSM_LOADING_FILE = true;
        OSMTools.loadTestNodes();
        try (BufferedReader br = new BufferedReader(new FileReader(osmFile))) {
            // Presized for large extracts, so the map avoids repeated rehashing.
            OSM_coords = new HashMap<>(500000);
            String line = null;
            while((line = br.readLine()) != null) {
                if (!line.contains("<node")) {continue;}
                // Splitting on quotes puts each attribute value right after its name. For example,
                // <node id="12" lat="49.1" lon="18.7"> gives [<node id=, 12,  lat=, 49.1,  lon=,
                // 18.7, >]. The ID must be the first attribute.
                String[] parts = line.split("\"");
                long id = -1;
                // If the ID does not parse, it stays -1 and the node is stored under key -1.
                try { id = Long.parseLong(parts[1]); }
                catch (Exception e) { System.out.println("parse err "+parts[1]); }

                double lat=-1, lon=-1;
                for (int i = 1; i < parts.length; i++) {
                    try {
                    if (parts[i].contains(" lat")) {
                        lat = Double.parseDouble(parts[i+1]); }
                    if (parts[i].contains(" lon")) {
                        lon = Double.parseDouble(parts[i+1]); }
                    } catch (NumberFormatException e) {
                        System.out.println("filter OSM err: "+ line); }
                }
                // -1 means not found, so a coordinate of exactly -1 also drops the node.
                if (lat == -1 || lon == -1) { continue; }
                
                OSM_coords.put(id, new Coordinates(lat, lon, id));
            }

            long dif = System.currentTimeMillis() - time;
            Tools.log("FILE LOADED: " + osmFile.getAbsolutePath(), dif);
        } catch (Exception e) {
            OSM_LOADING_FILE = false;
            OSM_loaded = false;
            OSM_coords = null;
            lastOSMfile = "";
            e.printStackTrace();
            return;
        }
        OSM_LOADING_FILE = false;
        OSM_loaded = true;
    }

    /**
     * Nahraje HashMapu nodů z cache ze souboru
     * @param hash Hash souboru, z kterého je HashMapa vytvořena
     */
    public static void openBinFile(String hash) {
        OSM_LOADING_FILE = true;
        File input = new File("osm/cache/" + hash + ".osmDat");

        if (input.exists()) {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(input)))) {
                int count = in.readInt();
                OSM_coords = new HashMap<>(500000);
                for (int i = 0; i < count; i++) {
                    long id = in.readLong();
                    OSM_coords.put(id, new Coordinates(in.readDouble(), in.readDouble(), id));
                }
                loadTestNodes();
                OSM_LOADING_FILE = false;
                OSM_loaded = true;
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //Nepovedl se ztahnout z cache, vybere soubor osmfile pres dialog
        FileNameExtensionFilter filter = new FileNameExtensionFilter("OSM", "osm", "txt");
        File[] files = ChooseFile.getFilesFromChooser(null,
            JFileChooser.FILES_ONLY, filter, "MAPY_OPEN_OSM");

        //Nebyl vybran soubor -> chyba
        if (files == null || files.length == 0) { OSM_LOADING_FILE = false; return; }
        input = files[0];
        processOsmFile(input);
    }

    /**
     * Pokusí se uložit HashMapu nodů do cache. Neuloží, pokud soubor
     * už existuje.
     * @param hash hash ze souboru, ze kterého se HashMapa načetla
     * @param osmFile soubor .osm, nebo .txt
     */
    public static void saveOsmFileToCache(String hash, File osmFile) {
        File saveFile = new File("osm/cache/" + hash + ".osmDat");
        //Existuje uz tento soub?
        if (saveFile.exists()) { return; }

        //Paralelni vlakno
        Thread thread = new Thread() {
            @Override
            public void run() {

                //Zajisti, ze adresar existuje
                saveFile.getParentFile().mkdirs();

                //Pocet nodu, potom id, lat a lon kazdeho nodu
                try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(saveFile)))) {
                    out.writeInt(OSM_coords.size());
                    for (Map.Entry<Long, Coordinates> node : OSM_coords.entrySet()) {
                        out.writeLong(node.getKey());
                        out.writeDouble(node.getValue().getLat());
                        out.writeDouble(node.getValue().getLon());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();

    }


}
