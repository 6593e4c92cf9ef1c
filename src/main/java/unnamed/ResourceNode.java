/*
 * Holds one node: a label, a kind, active and pending counts, a path, an ordered list of item
 * names with one NodeEntry per name, and a sublist of names whose entries carry the PENDING flag.
 * A node is filled from property records by loadFrom and load, or from a stream by readFrom.
 * writeTo writes the same header fields in the same order that readFrom reads them, then the
 * items.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ResourceNode
{
	public int kind;
	public String label;
	public int activeCount;
	public int pendingCount;
	public String path;

	public final Vector items;
	public final Vector links;
	/* key name; value NodeEntry */
	public final Hashtable entriesByName;
	public Hashtable properties;
	public Vector extras;
	public boolean dirty;
	public boolean enabled;
	
	/**
	 * properties and extras stay null here; only the int constructor creates them, and reset and
	 * getInt use them.
	 */
	public ResourceNode()
	{
		super();
		items = Buffers.newVector(); /* name */
		links = Buffers.newVector();
		entriesByName = new Hashtable();
		enabled = true;
	}
	
	public ResourceNode(final Object rs)
	{
		this();
		loadFrom(rs);
		enabled = true;
	}
	
	public final void writeTo(final DataWriter db)
	{
		db.writeString(label).writeIntLE(activeCount).writeIntLE(kind).writeIntLE(pendingCount).str(path);
		
		// Only the first 20 names are kept, in the node itself as well as in the output; the
		// entries of the dropped names remain in entriesByName.
		if (items.size() > 20) {
			items.setSize(20);
		}
		
		int numItems ;
		db.writeIntLE(numItems=items.size());
		for (int i=0; i<numItems; i++) {
			String name;
			db.str(name=MathUtil.elementAt(items, i)); /* key */
			
			final NodeEntry e = getEntry(name);
			
			db.writeLong(e.stamp);
			AppUtil.write(e.location, db);
			AppUtil.write(e.target, db);
			db.writeIntLE(e.flags)
				.writeIntLE(e.style)
				.writeString(MathUtil.serialize(e.tags))
			;
			
			/* write description and conditions if present */
			if (e.description != null && e.description.length() <= 1024*3)
			{
				// Layout: a 1 flag, the description, a second 1, then the number of condition
				// arrays (0 when there are none), with six strings written for each array. A
				// description over 3072 characters is left out together with its conditions, and
				// the branch below writes two zeros instead.
				db
					.writeIntLE(1)
					.writeString(e.description)
					.writeIntLE(1);
				final Object alertConditions[] = e.conditions;
				if (alertConditions != null) {
					db.writeIntLE(alertConditions.length);
					for (int j=0; j<alertConditions.length; j++) {
						final String s[] = (String[])alertConditions[j];
						for (int i1=0; i1<6; i1++) {
							db.writeString(s[i1]);
						}
					}
				}
				else {
					db.writeIntLE(0);
				}
			}
			else {
				db
					.writeIntLE(0) /* description */
					.writeIntLE(0) /* conditions */
				;
			}
			
			/* release entry data once written */
			e.location = null;
			// Afterwards each written entry keeps only its stamp, flags and style, so a later
			// writeTo of the same node no longer has the cleared fields to write.
			e.target = null;
			e.tags = null;
			e.description = null;
			e.conditions = null;
		}
	}

	public static final ResourceNode readFrom(final DataWriter db)
	{
		// readFrom builds on the no-arg constructor, so enabled is true and properties and extras
		// are null.
		final ResourceNode node = new ResourceNode();
		node.label=db.readString(null);
		node.activeCount=db.readIntLE();
		node.kind=db.readIntLE();
		node.pendingCount=db.readIntLE();
		node.path=db.readKey();
		final int itemCount=db.readIntLE();
		for (int i=0; i<itemCount; i++) {
			final String name;
			node.items.addElement
			(name = db.readKey());
			
			node.entriesByName.put(name, new NodeEntry(db, name));
		}
		return node;
	}
	
	public final void loadFrom(final Object rs)
	{
		label = PropertyReader.getText(rs, 263646);
		activeCount = PropertyReader.getInt(rs, 526494);
		kind = PropertyReader.getInt(rs, 132471);
		pendingCount = PropertyReader.getInt(rs, 395430);
		// The path is not read from the record; it is taken from the current global path, and
		// dirty marks the node as changed.
		path = Resources.currentPath;
		
		dirty = true;
	}
	
	/**
	 * The answer of a folder fetch (41): the folder record (it has a label), then its messages,
	 * newest first (a message already held comes with its id alone).
	 */
	public final void load(final Vector records)
	{
		// Only the two lists are cleared. Entries from earlier loads stay in the table and are
		// reused when the same id returns, so they are not rebuilt from the new record.
		items.removeAllElements();
		links.removeAllElements();
		for (int i = 0; i < MathUtil.count(records); i++) {
			final Object r = records.elementAt(i);
			String id;
			NodeEntry e;
			// A record with a label updates the header. Because getKind reads the label, the
			// folder record must come before the messages for new entries to get the right kind
			// flag.
			if (PropertyReader.getText(r, 263646) != null)
				loadFrom(r);
			else if ((id = PropertyReader.getText(r, 329431)) != null) {
				if ((e = getEntry(id)) == null)
					entriesByName.put(id, e = new NodeEntry(r, id, getKind() == 1));
				items.addElement(id);
				if (e.hasFlag(NodeEntry.PENDING))
					links.addElement(id);
			}
		}
	}
	
	/**
	 * @param typ Node kind
	 */
	public ResourceNode(final int typ)
	{
		super();
		
		kind = typ;
		
		items = Buffers.newVector(); /* name */
		links = Buffers.newVector();
		entriesByName = new Hashtable();
		properties = new Hashtable();
		extras = Buffers.newVector();
	}
	
	public final boolean hasLink(final String key) {
		return links.contains(key);
	}
	
	/**
	 * Find entry.
	 * @param key Key of entry in table
	 * @return Entry, or null
	 */
	public final NodeEntry getEntry(final String key)
	{
		if (key != null)
			return (NodeEntry)entriesByName.get(key);
		return null;
	}
	
	public final boolean hasItem(final String name)
	{
		return items.contains(name);
	}
	
	/**
	 * Remove link.
	 * @param key Link key
	 */
	public final void removeLink(final String key)
	{
		links.removeElement(key);
	}
	
	/**
	 * Get node's resource kind from its label.
	 * @return 1, 2 or 3
	 */
	public final int getKind()
	{
		final String n = label;
		if (AppUtil.matchesKey(853, n) || AppUtil.matchesKey(857, n)) {
			return 1;
		} else if (AppUtil.matchesKey(855, n) || AppUtil.matchesKey(856, n)) {
			return 2;
		}
		return 3;
	}
	
	public final void decrementPending()
	{
		// No bound is kept, so the counts can go below zero.
		pendingCount --;
	}
	
	public final void incrementPending()
	{
		pendingCount ++;
	}
	
	public final void decrementActive()
	{
		activeCount --;
	}
	
	public final void reset()
	{
		path = null;
		items.removeAllElements();
		links.removeAllElements();
		extras.removeAllElements();
		entriesByName.clear();
		properties.clear();
	}

	/**
	 * Read integer property.
	 * @param key Name of property
	 * @return Property value
	 */
	public final int getInt(final String key)
	{
		// Integer.parseInt throws NumberFormatException when the property is missing or is not a
		// number.
		return Integer.parseInt((String)properties.get(key));
	}
	
	public final void setEnabled(final boolean e)
	{
		enabled = e;
		// The node is marked dirty even when the value does not change.
		dirty = true;
	}
}
