/*
 * Opens an asset that may be stored as numbered parts and reads them back as one continuous
 * stream. openAllParts opens part 1, 2, 3 and so on until one is missing, using the unsplit asset
 * when the first part is missing. It then hands the open streams to SequenceInputStream in order.
 */
package com.ralsalor.crypto;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Locale;
import java.util.Vector;

import strings.StringTable;

public class AssetSequenceStream extends SequenceInputStream {

    public AssetSequenceStream( String source, AssetManager assets ) throws IOException {
        super( openAllParts( source, assets ).elements() );
    }

    private static InputStream openAsset( String assetName, AssetManager assets ) {
        try {
            return assets.open( assetName );
        }
        catch( IOException e ) {
        }
        // Any open error becomes null, which openAllParts treats as the end of the parts.
        return null;
    }

    private static Vector<InputStream> openAllParts( String name, AssetManager assets ) throws IOException {
        Vector<InputStream> streams = new Vector<InputStream> ();
        boolean stop = false;
        for( int i = 1; !stop; i++ ) {
            InputStream in = openAsset( partName( name, i ), assets );
            // Without a first part, fall back to the unsplit asset
            if( i == 1 && in == null ) {
                in = openAsset( name, assets );
            }
            if( in != null ) {
                streams.add( in );
            }
            else {
                stop = true;
            }
        }
        // Neither part 1 nor the unsplit asset could be opened.
        if( streams.size() == 0 ) {
            throw new IOException( StringTable.get( 714) );
        }
        return streams;
    }

    private static String partName( String source, int part ) {
        // Locale.US keeps the part number in ASCII digits whatever the device locale.
        return source + StringTable.get( 712 ) + String.format( Locale.US, StringTable.get( 713 ), part );
    }

}
