package com.ralsalor.crypto;

import strings.StringTable;

/**
 *
 * Version is a comparable object for software version strings
 */
public class Version implements Comparable {
	
	/**
	 * Parsed once when the class loads.
	 */
	public static final Version DEFAULT = new Version( StringTable.get( 758 ) );
	
	private String original;
	private Object[] parts;
	
    /**
     * A non-Version argument throws ClassCastException.
     */
    @Override
    public int compareTo (Object otherVersion)
    {
        return compareVersion((Version) otherVersion);
    }
    
	/**
	 * Builds a padded copy. original is rebuilt by joining the parts with the table separator, so
	 * it may differ from the text the parts came from.
	 */
	private Version( Object[] parts) {
		this.parts = parts;
		this.original = StringTable.get( 761 );
		for (int i = 0; i < this.parts.length; i++) {
			this.original += this.parts[i];
			if (i < (this.parts.length - 1))
				this.original += StringTable.get( 762 );
		}
	}

	/**
	 * Creates a new version from a string. The first "-" in the string is
	 * treated as "." before the string is split into parts. A null or empty
	 * string gives a version without parts.
	 */
	public Version( String version ) {
		if( version == null || version.length() == 0 ) {
			original = StringTable.get( 760 );
			parts = new Object[0];
		}
		else {
			// Only the first '-' becomes a separator; any later '-' stays inside its part.
			int pos = version.indexOf('-');

			String dotSeparatedVersion;
			if (pos != -1){
				char[] chars = version.toCharArray();
				chars[pos] = '.';
				dotSeparatedVersion = new String(chars);
			}
			else {
				dotSeparatedVersion = version;
			}

			this.original = version;
			String[] partsAsStrings = dotSeparatedVersion.split( StringTable.get( 759 ) );
			parts = new Object[partsAsStrings.length];
			for( int i = 0; i < partsAsStrings.length; i++ ) {
				try {
					// Parts that parse as long compare numerically, so 10 orders after 9. Other
					// parts stay strings and compare lexically.
					parts[i] = Long.valueOf( partsAsStrings[i] );
				}
				catch( NumberFormatException e ) {
					parts[i] = partsAsStrings[i];
				}
			}
		}
	}
	
	/**
	 * Return true if the current version is less than <code>otherVersion</code>
	 * 
	 * @return true/false
	 */
	public boolean isLessThan(Version otherVersion) {
		return (compareVersion(otherVersion) < 0);
	}
	
	/**
	 * Compares this Version with the specified Version for order. Returns a
	 * negative integer, zero, or a positive integer as this Version is less than, equal
	 * to, or greater than the specified Version.
	 * 
	 * @return a negative integer, zero, or a positive integer
	 */
	public int compareVersion(Version other) {
		// Cannot compare with a null object
		if( other == null ) { return 1; }

		// Padding with zero parts makes 1.2 and 1.2.0 compare as equal, while equals() compares
		// the original text and calls them different.
		Version thisVersion;
		Version otherVersion;
		// Pad the shorter version with zero parts
		if( this.parts.length < other.parts.length ) {
			thisVersion = padVersion( this, other.parts.length - this.parts.length );
			otherVersion = other;
		}
		else if( other.parts.length < this.parts.length ) {
			thisVersion = this;
			otherVersion = padVersion( other, this.parts.length - other.parts.length );
		}
		else {
			thisVersion = this;
			otherVersion = other;
		}
		// Now each version has the same number of parts
		for( int i = 0; i < thisVersion.parts.length; i++ ) {
			if( thisVersion.parts[i] instanceof Long ) {
				if( !( otherVersion.parts[i] instanceof Long ) ) {
					// A number part orders before a String part
					return -1;
				}
				else {
					// Both parts are numbers
					int compareValue = ( (Long) thisVersion.parts[i] ).compareTo( (Long) otherVersion.parts[i] );
					if( compareValue != 0 ) { return compareValue; }
				}
			}
			else {
				if( otherVersion.parts[i] instanceof Long ) {
					// A String part orders after a number part
					return 1;
				}
				else {
					// Both parts are strings
					int compareValue = ( (String) thisVersion.parts[i] ).compareTo( (String) otherVersion.parts[i] );
					if( compareValue != 0 ) { return compareValue; }
				}
			}
		}
		// All parts were equal
		if( other.parts.length > thisVersion.parts.length ) {
			return -1;
		}
		else {
			return 0;
		}
	}

	private Version padVersion( Version version, int padSize ) {
		Object[] newParts = new Object[version.parts.length + padSize];
		for( int i = 0; i < newParts.length; i++ ) {
			if( i < version.parts.length ) {
				newParts[i] = version.parts[i];
			}
			else {
				// Pad it with zero
				newParts[i] = Long.valueOf( 0L );
			}
		}
		return new Version( newParts );
	}
	
	@Override
	public boolean equals(Object obj) {
		// equals and hashCode both use the original text, so they agree with each other but not
		// with compareVersion.
		if (obj != null && obj instanceof Version) {
			return ((Version)obj).original.equals(original);
		}
		else {
			return super.equals(obj);
		}
	}
	
	@Override
	public int hashCode() {
		return this.original.hashCode();
	}
	
	@Override
	public String toString() {
		return original;
	}
}
