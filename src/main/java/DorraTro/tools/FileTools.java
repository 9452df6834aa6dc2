package DorraTro.tools;

import TormeTra.Settings;

import DorraTro.map.Layer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Class implementing functions for loading and saving files
 */
public class FileTools {
    /**
     * Set by loadMainLayers and loadSecondaryLayers, and true when the file gave at least one
     * layer.
     */
    public static boolean LAYERS_LOADED = false;
    public static boolean S_LAYERS_LOADED = false;

    /**
     * Add a layer to the file
     * @param name name of layer
     * @param link link of the layer
     * @param type type of the layer
     */
    public static void addMap(String name, String link, String type) {

        try {
            FileWriter fw = new FileWriter(Settings.getInstance().getVrstvyLocation().getAbsolutePath().replaceAll("vrstvy.txt", "vrstvy2.txt"), true);
            BufferedWriter output = new BufferedWriter(fw);
            output.append(name + ";" + link + ";" + type + "; ; \n");
            output.close();
            output = null;
            fw.close();
            fw = null;

        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<Layer> loadMainLayers() {
        ArrayList<Layer> layers = loadMaps(Settings.getInstance().getVrstvyLocation().getAbsolutePath());
        LAYERS_LOADED = !layers.isEmpty();
        if(LAYERS_LOADED) Tools.log("FILE LOADED: " + Settings.getInstance().getVrstvyLocation().getAbsolutePath());
        return layers;
    }

    public static ArrayList<Layer> loadSecondaryLayers() {
        // The secondary file is found by renaming vrstvy.txt to vrstvy2.txt in the main path. If
        // the main path lacks that name, the main file is loaded again.
        ArrayList<Layer> layers = loadMaps(Settings.getInstance().getVrstvyLocation().getAbsolutePath().replaceAll("vrstvy.txt", "vrstvy2.txt"));
        S_LAYERS_LOADED = !layers.isEmpty();
        if(S_LAYERS_LOADED) Tools.log("FILE LOADED: " + Settings.getInstance().getVrstvyLocation().getAbsolutePath().replaceAll("vrstvy.txt", "vrstvy2.txt"));

        return layers;
    }



    /**
     * Load layers from a file
     * @param fileName name of the file to load
     * @return A list of parsed Layers
     */
    public static ArrayList<Layer> loadMaps(String fileName) {
        // Reads one layer per line as name;link;type;licence;licence link. Lines with fewer than
        // four fields are skipped, and a missing file gives an empty list.
        ArrayList<Layer> maps = new ArrayList<>();
        File myObj = null;

        try {
            myObj = new File(fileName);
            // Bytes are decoded as ISO-8859-1.
            Scanner myReader = new Scanner(myObj, "ISO-8859-1");
            while (myReader.hasNextLine()) {
                try{
                String line = myReader.nextLine();
                String[] data = line.split(";");
                if (data != null && data.length > 3) {
                    String nazov = data[0];
                    String link = data[1];
                    String typ = data[2];
                    String licence = data[3];
                    // A line with exactly four fields, whose empty licence link split drops, gets
                    // an empty one.
                    String licenceLink = data.length > 4 ? data[4] : "";
                    maps.add(new Layer(nazov, link, typ, licence, licenceLink));
                }
                }
                catch(Exception e){
                    break;
                }
            }
            myReader.close();
        } catch (FileNotFoundException e) {

        }

        return maps;
    }

    /**
     * Open a file as a Document
     * @param loc Path to file
     * @return Parsed document from file loaded
     */
    public static Document loadDoc(String loc){
        // Returns null after printing the stack trace if the file cannot be read or parsed.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // Do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new File(loc));
            return doc;
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Save an Document to a file
     * @param loc path to file
     * @param doc document to save
     */
    public static void saveDoc(String loc, Document doc){
        // Errors are printed rather than thrown, so the caller cannot tell whether the file was
        // written.
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            Result output = new StreamResult(new File(loc));
            Source input = new DOMSource(doc);

            transformer.transform(input, output);
        } catch (TransformerConfigurationException | TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the name element in a file header
     * @param loc path to the file
     * @param name new name for the file
     */
    public static void setNameTag(String loc, String name){
        // A document that does not load is left as it is, loadDoc has printed why. It must
        // contain a name element, and only the first one, at any depth, is changed.
        Document doc = loadDoc(loc);
        if (doc == null) return;
        doc.getElementsByTagName("name").item(0).setTextContent(name);
        saveDoc(loc, doc);
    }

    /**
     * Lists all files in a directory and its subdirectories
     * @param directoryName path to the directory to list
     * @param files will contain all files listed
     */
    public static void listCache(String directoryName, ArrayList<File> files) {
        // Appends regular files only, recursing into subdirectories. An unlistable directory or a
        // plain file adds nothing.
        File directory = new File(directoryName);

        // Get all files from a directory.
        File[] fList = directory.listFiles();
        if(fList != null)
            for (File file : fList) {
                if (file.isFile()) {
                    files.add(file);
                } else if (file.isDirectory()) {
                    listCache(file.getAbsolutePath(), files);
                }
            }
    }

    /**
     * Count combined directory and file size in bytes
     * @param directory path to the directory
     * @return length in bytes
     */
    public static long folderSize(File directory) {
        // Sums file lengths recursively, and directories add nothing themselves. A non-directory
        // or unlistable path gives 0.
        long length = 0;
        if(directory.listFiles() == null) return length;
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

    public static ArrayList<Coordinates> loadOsm(String url) {
        return null;
    }

    /**
     * Returns the first .osm or .OSM file with the fixed name. Otherwise it returns the last match
     * in listing order, which File.listFiles does not guarantee. Returns null if there is no match
     * or dir cannot be listed.
     */
    public static File findOsmFile(File dir) {
        File lastOsmFile = null;
        File[] directoryListing = dir.listFiles();
        if (directoryListing != null) {
            for (File child : directoryListing) {
                if(child.getName().endsWith(".osm") || child.getName().endsWith(".OSM")){
                    lastOsmFile = child;
                    if(lastOsmFile.getName().contains("slovakia_20190416.osm")) return lastOsmFile;
                }
            }
        }
        return lastOsmFile;
    }

    /**
     * Runs the same search for .xlsx files, matching the lowercase extension only.
     */
    public static File findUJFile(File dir) {
        File lastXlsFile = null;
        File[] directoryListing = dir.listFiles();
        if (directoryListing != null) {
            for (File child : directoryListing) {
                if(child.getName().endsWith(".xlsx")){
                    lastXlsFile = child;
                    if(lastXlsFile.getName().contains("Obce_20210701.xlsx")) return lastXlsFile;
                }
            }
        }
        return lastXlsFile;
    }
}
