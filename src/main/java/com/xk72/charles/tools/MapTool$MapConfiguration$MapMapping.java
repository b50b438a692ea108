package com.xk72.charles.tools;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.lib.Enableable;
import com.xk72.net.Location;
import com.xk72.net.LocationMatchable;

import java.io.Serializable;

@XStreamAlias("mapMapping")
public class MapTool$MapConfiguration$MapMapping implements Enableable, LocationMatchable, Serializable, Cloneable {

	private Location sourceLocation;
	private Location destLocation;
	private boolean enabled;

	public MapTool$MapConfiguration$MapMapping() {
		this.enabled = true;
	}

	public MapTool$MapConfiguration$MapMapping(Location sourceLocation, Location destLocation) {
		this();
		this.sourceLocation = sourceLocation;
		this.destLocation = destLocation;
	}

	/** @deprecated */
	public MapTool$MapConfiguration$MapMapping(String source, String dest) {
		this();
		this.sourceLocation = new Location(source);
		this.destLocation = Location.parse(dest);
	}

	/**
	 * Shallow copy: the clone shares its source and destination Location objects with the
	 * original.
	 */
	public MapTool$MapConfiguration$MapMapping clone() {
		try {
			return (MapTool$MapConfiguration$MapMapping)super.clone();
		} catch (CloneNotSupportedException ex) {
			// Cannot happen, since the class implements Cloneable.
			return null;
		}
	}

	public Location getDestLocation() {
		return destLocation;
	}

	public void setDestLocation(Location destLocation) {
		this.destLocation = destLocation;
	}

	public Location getSourceLocation() {
		return sourceLocation;
	}

	public void setSourceLocation(Location sourceLocation) {
		this.sourceLocation = sourceLocation;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Matching is always done against the source location.
	 */
	public Location getLocation() {
		return getSourceLocation();
	}

	//
	// Deprecated for serialisation compatibility:
	//

	/** @deprecated */
	public String getSource() {
		return null;
	}

	/** @deprecated */
	public void setSource(String source) {
		// A null value leaves the current location untouched.
		if (source != null) {
			this.sourceLocation = new Location(source);
		}
	}

	/** @deprecated */
	public String getDest() {
		return null;
	}

	/** @deprecated */
	public void setDest(String dest) {
		if (dest != null) {
			this.destLocation = Location.parse(dest);
		}
	}
}
