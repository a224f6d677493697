package app.update;

import app.util.Md5;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/**
 * The resource files of the data folder and their MD5s. An entry is "name:md5", the name relative
 * to the folder with '/' between parts; the server's resource list uses the same form.
 */
public class ResourceDir
{
    private final File dir;

    public ResourceDir( File dir )
    {
        this.dir = dir;
    }

    /**
     * The manifest: one entry per file, sorted by name, joined by '\n'.
     */
    public String listEntries()
    {
        StringBuilder sb = new StringBuilder();
        for ( Map.Entry<String, String> e : scan().entrySet() ) {
            if ( sb.length() > 0 ) sb.append( '\n' );
            sb.append( e.getKey() ).append( ':' ).append( e.getValue() );
        }
        return sb.toString();
    }

    /**
     * Keeps the names of the list whose file is missing or differs, and deletes each file that
     * differs so the download can write it again. A name ending in ".gzip" stands for the file
     * it unpacks to.
     */
    public String[] pruneFiles( String[] list )
    {
        Map<String, String> local = scan();
        java.util.List<String> missing = new java.util.ArrayList<>();
        for ( String entry : list ) {
            int colon = entry.lastIndexOf( ':' );
            String name = entry.substring( 0, colon );
            String target = name.endsWith( ".gzip" ) || name.endsWith( ".GZIP" ) ? name.substring( 0, name.length() - 5 ) : name;
            String md5 = local.get( target );
            if ( md5 != null && md5.equalsIgnoreCase( entry.substring( colon + 1 ) ) ) continue;
            if ( md5 != null ) new File( dir, target ).delete();
            missing.add( name );
        }
        return missing.toArray( new String[0] );
    }

    private Map<String, String> scan()
    {
        Map<String, String> files = new TreeMap<>();
        scan( dir, "", files );
        return files;
    }

    private static void scan( File folder, String prefix, Map<String, String> files )
    {
        File[] children = folder.listFiles();
        if ( children == null ) return;
        for ( File f : children ) {
            if ( f.isDirectory() ) {
                scan( f, prefix + f.getName() + '/', files );
            } else {
                try {
                    files.put( prefix + f.getName(), Md5.hashToHex( Files.readAllBytes( f.toPath() ) ) );
                } catch ( IOException e ) {
                    // An unreadable file is left out of the list.
                }
            }
        }
    }
}
