/*
 * Background worker that fills in missing tile layer images for one slice of a shared tile list,
 * from start (inclusive) to end (exclusive). Every half second it scans the slice, builds a URL
 * for each layer whose image is still null, downloads the image with request headers chosen from
 * the layer's name or link, and stores it in the tile, which repaints that layer. When caching is
 * on, the image of each tile's first layer is also written to disk as a PNG. The loop runs until
 * stopThread sets the volatile flag, which is checked between tiles, between layers and right
 * after each download.
 */
package DorraTro.map;

import TormeTra.Settings;

import DorraTro.tools.Coordinates;
import DorraTro.tools.Tools;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class DownloadThread extends Thread {

    private int posZ = 0;
    private Layer mapData = null;
    /**
     * Created on the first WMS tile and reused after that; its zoom is set again before each
     * conversion.
     */
    private Tools tools = null;
    
    /**
     * Shared list that can be replaced through setTiles; only indices start to end - 1 are read
     * here.
     */
    private ArrayList<MapTile> tiles = null;
    private int start = 0;
    private int end = 0;
    private volatile boolean stopThread = false;

    private int cacheSize = 0;

    /**
     * Default screen configuration, used by convertImage to create compatible images.
     */
    private GraphicsConfiguration config;

    private ImageCache imageCache;
    
    /**
     * tiles must not be empty, because the layer that decides the request headers in downloadImg
     * is taken from the first tile and is used until setMapData replaces it.
     */
    public DownloadThread(ArrayList<MapTile> tiles, int start, int end, ImageCache cache) {
        this.setName("Tile downloader");
        this.start = start;
        this.end = end;
        this.tiles = tiles;
        setMapData(tiles.get(0).getMap());
        this.imageCache = cache;
        
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice device = env.getDefaultScreenDevice();
        this.config = device.getDefaultConfiguration();
        
    }
    
    public void setTiles(ArrayList<MapTile> tiles){
        this.tiles = tiles;
    }

    @Override
    public void run() {
        while (!stopThread) {
            try {
                // The pause comes before each scan, so the first downloads begin about 500 ms
                // after start(); an interrupt is logged and the loop goes on.
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                Logger.getLogger(DownloadThread.class.getName()).log(Level.SEVERE, null, ex);
            }
            for (int i = start; i < end; i++) {
                if(stopThread){break;}
                // The layer list is read again on every pass, so layers added to a tile later are
                // also fetched.
                ArrayList<LayerImage> layers = tiles.get(i).getLayers();
                for (int j = 0; (j < layers.size() && !stopThread); j++) {
                    LayerImage layer = layers.get(j);
                    
                    // Only layers that still have no image are fetched, so layers already filled
                    // are skipped on later passes.
                    if (layer.getImage() == null) {
                        
                        MapTile tile = tiles.get(i);
                        Layer mapLayer = tile.getMap();
                        
                        int mapX = tile.getMapX();
                        int mapY = tile.getMapY();
                        int mapZ = tile.getLevel();
                        
                        String imageUrl = generateUrl(mapX, mapY, mapZ, layer.getLayer());

                        // skip the tile if it was moved in the meantime
                        if (mapX != tiles.get(i).getMapX() || mapY != tiles.get(i).getMapY()) {
                            continue;
                        }
                       
                        // An I/O failure gives a blank 256x256 image, which fills the layer so it
                        // is not tried again; null, when ImageIO finds no decoder for the data,
                        // leaves the layer empty and it is retried on the next pass.
                        BufferedImage img = downloadImg(imageUrl);
                        if(stopThread){break;}
                        if (img != null) {
                            layer.setImage(img, mapX, mapY, mapZ);
                            // Repaints this layer into the tile and resets its sub images; the old
                            // map X and Y then record which position the stored image belongs to.
                            tiles.get(i).paintLayer(j);
                            tiles.get(i).resetSubImages();
                            
                            tiles.get(i).setOldMapX(tiles.get(i).getMapX());
                            tiles.get(i).setOldMapY(tiles.get(i).getMapY());
                            if (Settings.getInstance().isCaching()) {
                                
                                // Only layer index 0 is written to disk, stored under the tile's
                                // own layer rather than the constructor's layer.
                                if(j == 0){
                                    cacheImage(img, mapX, mapY, mapZ, mapLayer);
                                }
                            }
                        }
                    }
                }
            }
            
        }
    }

    /**
     * Adds a browser User-Agent and, when the constructor's layer name or link contains certain
     * server substrings, extra Referer, Origin and fetch headers; the tile's own layer plays no
     * part in this choice.
     */
    private BufferedImage downloadImg(String imgUrl) {
        
        try {
            URL url = new URL(imgUrl);
            URLConnection connection = url.openConnection();
            connection.setRequestProperty("User-Agent",
            "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");
            if(mapData.getName().contains("MapyCZ")){
                connection.setRequestProperty("Referer", "https://mapy.cz/");
            }
            
            if(mapData.getName().contains("nlcsk") || mapData.getLink().contains("nlcsk")){
                connection.setRequestProperty("Referer", "https://gis.nlcsk.org/");
                connection.setRequestProperty("Referrer-Policy", "strict-origin-when-cross-origin");
                connection.setRequestProperty("sec-fetch-mode", "cors");
                connection.setRequestProperty("sec-fetch-site", "same-site");
                                
            }
            
            if(mapData.getLink().contains("arcanum")){
                connection.setRequestProperty("Referer", "https://maps.arcanum.com/en/map/europe-19century-secondsurvey/?layers=osm%2C158%2C164&bbox=2096043.415808343%2C6286613.145734873%2C2154211.994333362%2C6307327.580400156");
                connection.setRequestProperty("Origin", "https://maps.arcanum.com");
                connection.setRequestProperty("sec-ch-ua-mobile", "?0");
                connection.setRequestProperty("sec-Fetch-Mode", "cors");
                connection.setRequestProperty("sec-fetch-site", "same-site");
                connection.setRequestProperty("sec-fetch-dest", "image");
                connection.setRequestProperty("mode", "cors");
            }
            
            BufferedImage img;
            // try-with-resources closes the stream even when decoding throws.
            try (InputStream is = connection.getInputStream()) {
                img = ImageIO.read(is);
            }
            
            url = null;
            return img;

        } catch (IOException e) {

            System.out.println("errr " + imgUrl);
            System.out.println(e);
            // A transparent 256x256 image instead of null, so the caller stores a blank tile.
            return new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        }
    }
    
    /**
     * For WMS layers the link is a prefix and a bounding box is appended: c1 is the result for (x,
     * y), c2 for (x+1, y+1), the default order is c2.lat,c1.lon,c1.lat,c2.lon, and links
     * containing "3A4326" use c1.lon,c2.lat,c2.lon,c1.lat instead.
     */
    public String generateUrl(int x, int y, int z, Layer l){
        String url = "";
        
        if(l.getMapType().equals("WMS")){
            if(tools == null){tools = new Tools();}
            tools.setZoom(z);
            
            Coordinates c1 = tools.XYToLatLon(x,y);
            Coordinates c2 = tools.XYToLatLon(x+1,y+1);
            
            url = l.getLink()+c2.getLat()+","+c1.getLon()+","+c1.getLat()+","+c2.getLon();
            if(l.getLink().contains("3A4326")){
                url = l.getLink()+c1.getLon()+","+c2.getLat()+","+c2.getLon()+","+c1.getLat();
            }
        }else{
            // Template links have their placeholders replaced: ".../${z}/${x}/${y}.png" with z 10,
            // x 560 and y 355 becomes ".../10/560/355.png".
            url = l.getLink().replace("${z}", String.valueOf(z));
            url = url.replace("${x}", String.valueOf(x));
            url = url.replace("${y}", String.valueOf(y));
        }
        return url;
    }
    
    /**
     * Draws the image into a 256x256 translucent image; anything beyond 256 pixels in either
     * direction is cut off.
     */
    private BufferedImage convertImage(BufferedImage bf) {
        BufferedImage buffy = config.createCompatibleImage(256, 256, Transparency.TRANSLUCENT);

        Graphics g = buffy.getGraphics();
        g.drawImage(bf, 0, 0, null);
        g.dispose();
        return buffy;
    }
    
    /**
     * Writes to cacheUrl/layerName/z-x-y.png with ':' and '/' removed from the name; mkdir creates
     * only the last folder, an existing file is never overwritten, and write errors are swallowed.
     */
    public void cacheImage(BufferedImage img, int x, int y, int z, Layer layer) {
        String dirUrl = Settings.getInstance().getCacheUrl() + "/" + layer.getName().replace(":", "").replace("/", "") + "/";
        File directory = new File(dirUrl);
        if (!directory.exists()) {
            directory.mkdir();
        }
        
        double folderSizeInMB = 0;
        
        File f = new File(dirUrl + z + "-" + x + "-" + y + ".png");
        if ((!f.exists() || f.isDirectory()) && (folderSizeInMB < Settings.getInstance().getCacheSize() || !Settings.getInstance().isLimitCache())) {
            try {
                f.createNewFile();
                ImageIO.write(imgToRGB(img), "png", f);
            } catch (IOException ex) {
            }
        }
    }
    
    
    /**
     * Drawing onto a TYPE_INT_RGB image drops alpha, so transparent pixels come out black in the
     * saved PNG.
     */
    public static BufferedImage imgToRGB(BufferedImage sourceBufferedImage) {
        BufferedImage rgbImage = new BufferedImage(sourceBufferedImage.getWidth(), sourceBufferedImage.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgbImage.getGraphics().drawImage(sourceBufferedImage, 0, 0, null);
        return rgbImage;
    }

    
    /**
     * Only sets the flag: a download already under way runs to the end, and its result is dropped
     * by the check that follows downloadImg.
     */
    public void stopThread(){
        System.out.println("stopping thread");
        this.stopThread = true;
    }

    public Layer getMapData() {
        return mapData;
    }

    public void setMapData(Layer mapData) {
        this.mapData = mapData;
    }
}
