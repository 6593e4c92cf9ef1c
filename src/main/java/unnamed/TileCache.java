package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Entries are files in the folder named by text 233. Each has a 44-byte header, an index of 4-byte
 * block offsets, then appended blocks of 4-byte tile slots. A 0 in any slot means nothing is
 * stored there.
 */
public abstract class TileCache
{
	public static boolean cachePresent;
	public static boolean cacheVerified;
	public static boolean fastCacheReady;
	public static boolean fullCacheReady;
	private static int successCount; // =0
	private static int failureCount; // =0
	
	/**
	 * Maps an entry file name to Object[2]: [0] is the open CacheFile or null, [1] is the 44
	 * header bytes.
	 */
	private static final Hashtable getCache()
	{
		return (Hashtable)Resources.slots[1345];
	}
	
	public static final void initialize()
	{
		// Without a file system every readiness flag stays false.
		if (!Platform.isOnline())
			return;
		try
		{
			Keys.open();
			
			/* create cache */
			Resources.slots[1345] = new Hashtable();
			
			final boolean f = Resources.getFlag(256);
			final boolean c = Resources.getFlag(257);
			
			/* open tile cache folder if present */
			if (hasCacheFlags())
			{
				final String path = Resources.getString(233);
				// Parent folders are created only when flag 257 is set.
				if (path!=null && checkParents(path, c))
				{
					cachePresent = true;
					
					// Entries load only when the folder reports at least 4 MiB of capacity.
					// writeTile also needs this.
					if (isLargeEntry(path)) {
						cacheVerified = true;
						loadEntries(path);
					}
				}
			}
			// Any exception leaves the flags as far as they had been set.
			fastCacheReady = f && cachePresent;
			fullCacheReady = c && cachePresent && cacheVerified;
		}
		catch (final Throwable t)
		{
		}
		finally	{	Keys.close();	}
	}
	
	private static final void loadEntries(final String path)
	{
		final Hashtable cache = getCache();
		releaseAll();
		cache.clear();

		final String suffix = Buffers.string(1836215598L);

		/* list entries of the folder, keep only those with the suffix */
		final Vector files = new ListReader(path).list();
		// Walks backwards so a removal never shifts an element not yet visited.
		int i = files.size();
		while (--i >= 0)
			if (!((String)files.elementAt(i)).endsWith(suffix))
				files.removeElementAt(i);
		
		/* prime our hash with entries whose header has the expected magic */
		i = files.size();
		while (--i >= 0)
		{
			// entry[0] stays null until the file is first opened.
			final Object[] entry = new Object[2];
			final String s = (String)files.elementAt(i);
			final byte[] data = readEntry(AppUtil.concat(path, s));
			// Big-endian, matching writeIntBE in buildEntry. Unreadable files get magic 0 and are
			// skipped.
			final int magic = data!=null ? data[0]<<24 | (data[1]&0xff)<<16 | (data[2]&0xff)<<8 | (data[3]&0xff) : 0;
			if (data!=null && magic==1297239297)
			{
				entry[1] = data;
				cache.put(s, entry);
			}
		}
	}
	
	public static final boolean hasCacheFlags()
	{
		return Resources.getFlag(257) || Resources.getFlag(256);
	}

	public static final void tryRelease()
	{
		try
		{
			releaseAll();
		}
		catch (final Throwable t)
		{
		}
	}
	
	public static final Image loadImage(final Codes tile)
	{
		try
		{
			if (cachePresent)
			{
				final String filename = findEntry(tile);
				if (filename != null)
				{
					final Object[] entry = (Object[]) getCache().get(filename);
					CacheFile cf = (CacheFile)entry[0];
					if (cf == null)
					{
						// At most one entry file is held open at a time.
						releaseAll();
						cf = FileStore.open(AppUtil.buildKeyPrefixed(233, filename));
						entry[0] = cf;
					}
					
					final byte[] data = (byte[])entry[1];
					final int[] seeds = readOffsets(data);
					final int depth = data[24];
					cf.seekFrom(computeTileIndex(data, seeds, tile, depth), 0);
					int pixelOffset = cf.readInt();
					// A zero index slot means no block exists for this area yet.
					if (pixelOffset != 0)
					{
						pixelOffset = computeTileOffset(seeds, tile, depth, pixelOffset);
						// Turns the absolute offset into a move relative to the current position.
						cf.seekFrom(pixelOffset-cf.position, 1);
						final long length = cf.readInt();
						// A zero tile slot means this tile was never written.
						if (length != 0)
						{
							cf.seekFrom(length-cf.position, 1);
							return cf.readInto(new DataWriter(), cf.readSize()).toImage();
						}
					}
				}
			}
		}
		catch (final Throwable t)
		{
		}
		return null;
	}
	
	/**
	 * Returns the file offset of the stored image, or 0 when nothing was written. The header keeps
	 * a real offset from ever being 0.
	 */
	public static final int writeTile(final Codes location, final byte[] image, final int imageOff, final int imageLen)
	{
		try
		{
			if (!cachePresent || !cacheVerified)
				return 0;
			
			String path =
			findEntry(location);
			
			// New entries are made only for zoom 5 to 7 and 9 to 10 over the getSeeds bounds, and
			// for 11 to 16 over the TileBounds holding the point. Other zooms are not cached.
			if (path == null)
			{
				if (location.zoom>=5 && location.zoom<=7) {
				path =
				buildEntry(
					new DataWriter().appendLongCode(119165519096903L).appendLongCode(12336).appendLongCode(1836215598L).build(),
					location.layer,
					getSeeds(),
					5, 7, 
					null); } else
				if (location.zoom>=9 && location.zoom<=10) {
				path =
				buildEntry(
					new DataWriter().appendLongCode(120351046788429L).appendLongCode(12336).appendLongCode(1836215598L).build(),
					location.layer,
					getSeeds(),
					9, 10, 
					null); } else
				if (location.zoom>=11 && location.zoom<=16) {
					final TileBounds area = RemoteDataLoader.findMatch(
						(location.x<<7) * Device.zoomNumerator(location.zoom)/Device.zoomDenominator(location.zoom),
						(location.y<<7) * Device.zoomNumerator(location.zoom)/Device.zoomDenominator(location.zoom));
					if (area != null)
						path =
						buildEntry(
							new DataWriter().appendLongCode(26851621805843305L)
								.writeName(area.name)
							.appendLongCode(12336).appendLongCode(1836215598).build(),
							location.layer,
							new int[] {
								(int)area.west,
								(int)area.north,
								(int)area.east,
								(int)area.south
							}, 11, 16, 
							area.label
						);
				}
				
				if (path != null) {
					// Reloads the headers so the new file is in the table. If it is not, the
					// lookup below throws and counts as a failure.
					loadEntries(Resources.getString(233));
				}
			}
			
			/* now save pixel data to cache */
			if (path == null)
				return 0;
			
			final String filename = path;
			final Object[] entry = (Object[]) getCache().get(filename);
			CacheFile cf = (CacheFile)entry[0];
			if (cf == null)
			{
				releaseAll();
				cf = FileStore.open(AppUtil.buildKeyPrefixed(233, filename));
				entry[0] = cf;
			}
			
			final byte[] data = (byte[])entry[1];
			final int[] seeds = readOffsets(data);
			final int minLevel = data[24];
			final int maxLevel = data[25];
			
			final long ptr = computeTileIndex(data, seeds, location, minLevel);
			cf.seekFrom(ptr, 0);
			int pixelOffset = cf.readInt();
			// First tile in this block: the index slot is pointed at the file end, then the whole
			// block is zero-filled there.
			if (pixelOffset == 0)
			{
				/* append a new block at the end of the file and link it from the index */
				final long end = cf.length();
				cf.seek(ptr);
				cf.writeInt((int)end);
				cf.flush();
				pixelOffset = (int)end;
				cf.seek(end);

				/* compute length of block to be zeroed */
				int numBytes = 0;
				// For levels 5 to 7: 8×8 + 16×16 + 32×32 = 1344 slots, 5376 bytes.
				for (int i=minLevel; i<=maxLevel; i++) {
					final int count = blockSize(i, minLevel);
					numBytes += count * count << 2;
				}
				
				final byte[] zeros = Buffers.obtain(1024);
				for (int n; numBytes != 0; numBytes -= n)
				{
					cf.writeBytes(zeros, n=MathUtil.min(numBytes, zeros.length));
				}
				Buffers.release(zeros);
				cf.flush();
			}
			
			cf.seek((long)computeTileOffset(seeds, location, minLevel, pixelOffset));
			final long end = cf.length(); /* offset of pixel data */
			
			// Each write appends. A rewritten tile's older bytes stay in the file and only its
			// slot moves.
			cf.writeInt((int)end);
			cf.flush();
			cf.seek(end);
			cf.writeLength(imageLen);
			cf.writeBytes(image, imageOff, imageLen);
			cf.flush();
			successCount++;
			
			return (int)end;
		}
		catch (final Throwable t)
		{
			failureCount++;
		}
		return 0;
	}
	
	/**
	 * Read the four bound values stored at bytes 8 to 23 of an entry header.
	 * @return bound values
	 */
	private static final int[] readOffsets(final byte[] data) {
		return new int[] {
			(data[8+3]&0xff)<<24|(data[8+2]&0xff)<<16|(data[8+1]&0xff)<<8|(data[8]&0xff),
			(data[12+3]&0xff)<<24|(data[12+2]&0xff)<<16|(data[12+1]&0xff)<<8|(data[12]&0xff),
			(data[16+3]&0xff)<<24|(data[16+2]&0xff)<<16|(data[16+1]&0xff)<<8|(data[16]&0xff),
			(data[20+3]&0xff)<<24|(data[20+2]&0xff)<<16|(data[20+1]&0xff)<<8|(data[20]&0xff)
		};
	}
	
	/**
	 * Parses as 1 << ((level - depth) + 3). This is 8 at the entry's min level and doubles for
	 * each deeper level.
	 */
	private static final int blockSize(final int level, final int depth) {
		return 1 << (level - depth) + 3;
	}
	
	/**
	 * Get offset of the index slot of a tile within a cache entry.
	 * @param data entry header
	 * @param seeds bounds of the entry
	 * @param tile tile location
	 * @param depth min zoom level of the entry
	 * @return byte offset of the index slot
	 */
	private static final int computeTileIndex(final byte[] data, final int[] seeds, final Codes tile, final int depth)
	{
		final int bs = blockSize(tile.zoom, depth);
		final int iy = (int)(tile.x - toTileCoord(seeds[0], tile.zoom)) / bs;
		final int ix = (int)(tile.y - toTileCoord(seeds[3], tile.zoom)) / bs;
		// The header is 4 magic, 4 layer, 16 bounds, 2 levels, 16 zero and 2 title-length bytes,
		// 44 in all. The title follows at 2 bytes per character, sized from byte 42 alone. Index
		// slots run row by row over blocks, counted from the west and south bounds.
		return 44 /* header bytes */ + (data[42]<<1) /* skip title */ + ((ix*countTiles(seeds, depth, depth)+iy) << 2);
	}
	
	/**
	 * Get pixel data offset within a block of a cache entry.
	 * @param seeds bounds of the entry
	 * @param tile tile location
	 * @param depth minimum zoom level within the entry
	 * @param pixelOffset byte offset of the block
	 * @return pixel data offset
	 */
	private static final int computeTileOffset(final int[] seeds, final Codes tile, final int depth, final int pixelOffset)
	{
		final int cl = tile.zoom;
		final int bs = blockSize(cl, depth);
		// The remainders place the tile inside its block.
		final int iy = (int)(tile.x - toTileCoord(seeds[0], cl)) %bs;
		final int ix = (int)(tile.y - toTileCoord(seeds[3], cl)) %bs;

		int index = 0;
		index += iy * bs + ix;
		// For depth 5 and zoom 7, the 64 + 256 = 320 slots of the shallower levels come first.
		for (int i=depth; i<cl; i++) { /* add number of slots per level */
			final int n = blockSize(i, depth);
			index += n*n;
		}

		index <<= 2; /* 4 bytes per slot */
		return index + pixelOffset;
	}
	
	private static final long toTileCoord(final int c, final int l) {
		return Device.scale((long)c, l) / 128;
	}
	
	/** Number of index columns covering the bounds at a level. */
	private static final int countTiles(final int[] seeds, final int depth, final int level) {

		final int cw = blockSize(level, depth);
		int numCellsWest = (int)(toTileCoord(seeds[2], level) - toTileCoord(seeds[0], level));
		// Rounds up so a partial block at the east edge still gets a column.
		return numCellsWest/cw + (numCellsWest%cw>0?1:0);
	}

	/**
	 * Create the cache entry file with its header and a zeroed index,
	 * unless the file already exists.
	 * @param name Name of file, not including parent folders
	 * @param layer Layer stored in the header
	 * @param seeds Bounds stored in the header
	 * @param minLevel Minimum zoom level for records in this file
	 * @param maxLevel Maximum zoom level for records in this file
	 * @param title Title stored in the header, or null to use the name
	 * @return Name of file, or null
	 */
	private static final String buildEntry(String name, final int layer, final int[] seeds, final int minLevel, final int maxLevel, String title)
	{
		if (title == null)
			title = name;

		/* try to create file */
		CacheFile cf = null;
		try
		{
			cf = FileStore.open(AppUtil.buildKeyPrefixed(233, name));
			// An existing file is left untouched and its name returned.
			if (!cf.exists())
			{
				cf.create();
				
				/* title as 16-bit characters, low byte first */
				final int length = title.length();
				final byte[] chars = new byte[length << 1];
				for (int i=0, k=0; i<length; i++) {
					final char ch = title.charAt(i);
					chars[k++] = (byte)ch;
					chars[k++] = (byte)(ch >> 8);
				}
				
				final DataWriter header =
				new DataWriter()
					.writeIntBE(1297239297)
					.writeIntLE(1+(layer<<8))
					.writeIntLE(seeds[0])
					.writeIntLE(seeds[1])
					.writeIntLE(seeds[2])
					.writeIntLE(seeds[3])
					.writeShort((minLevel<<8)+maxLevel)
					.writeZeros(16)
					.writeShortLE(title.length())
					.writeBytes(chars);
				cf.writeBuffer(header);
	
				/* compute length of tile position data */
				final int cw = blockSize(maxLevel, minLevel);
				final int rows = (int)(toTileCoord(seeds[1], maxLevel) - toTileCoord(seeds[3], maxLevel));
				// The index is sized as columns × rows of blocks at 4 bytes each, with rows
				// rounded up like columns.
				int numBytes = countTiles(seeds, minLevel, maxLevel) * (rows/cw + (rows%cw>0?1:0)) << 2; /* 4 bytes per entry */
				
				for (int i1; numBytes > 0; numBytes -= i1)
				{
					cf.writeBuffer(header.writeZeros(i1=MathUtil.min(numBytes, 1024)));
				}
			}
		}
		catch (final Throwable t)
		{
			return null;
		}
		finally
		{
			FileStore.close(cf);
		}

		return name;
	}
	
	private static final boolean isEntryValid(final String path)
	{
		CacheFile cf = null;
		try { return (cf=FileStore.open(path)).exists(); }
		catch (final Throwable t) { return false; }
		finally { FileStore.close(cf); }
	}
	
	private static final boolean checkParents(final String path, final boolean create)
	{
		if (create) try
		{
			// Starts after the first '/', so the leading segment is never created. Every later
			// prefix ending in '/' is made if missing.
			int i = path.indexOf('/');
			while ((i=path.indexOf('/', i+1)) > 0)
			{
				CacheFile cf = null;
				try
				{
					if (!(cf=FileStore.open(AppUtil.prefixInterned(path, i+1))).exists())
						cf.mkdir();
				}
				finally
				{
					FileStore.close(cf);
				}
			}
		}
		catch (final Throwable t)
		{
		}
		// The result depends only on whether the path exists now. Creation errors are ignored.
		return isEntryValid(path);
	}
	
	private static final byte[] readEntry(final String path)
	{
		CacheFile cf = null;
		try
		{
			cf = FileStore.open(path);
			// Reads only the 44-byte fixed header.
			return cf.readInto(new DataWriter(), 44).toBytes();
		}
		catch (final Throwable t)
		{
		}
		finally
		{
			FileStore.close(cf);
		}
		return null;
	}
	
	private static final int[] getSeeds()
	{
		// Order is west, north, east, south, as with the TileBounds bounds in writeTile.
		return new int[] { -22263898, 26081001, 22263898, -26081001 };
	}
	
	private static final String findEntry(final Codes cl)
	{
		final Hashtable ht = getCache();
		// The first match wins. Hashtable order is unspecified, so overlapping entries give no
		// fixed choice.
		for (final Enumeration i = ht.keys(); i.hasMoreElements();)
		{
			final String s = (String)i.nextElement();
			final byte[] data = (byte[])((Object[])ht.get(s))[1];
			
			final int[] seeds = readOffsets(data);
			final int minLevel = data[24];
			final int maxLevel = data[25];
			
			/* same layer, level in range and location within bounds */
			if (cl.layer == data[5]
				&& cl.zoom >= minLevel && cl.zoom <= maxLevel
				&& cl.x >= toTileCoord(seeds[0], cl.zoom) && cl.x <= toTileCoord(seeds[2], cl.zoom)
				&& cl.y >= toTileCoord(seeds[3], cl.zoom) && cl.y <= toTileCoord(seeds[1], cl.zoom))
				return s;
		}
		return null;
	}
	
	private static final void releaseAll()
	{
		for (final Enumeration e = getCache().elements(); e.hasMoreElements();)
		{
			final Object[] entry = (Object[])e.nextElement();
			FileStore.close((CacheFile)entry[0]);
			// Cleared so the next use reopens the file.
			entry[0] = null;
		}
	}

	private static final boolean isLargeEntry(final String path)
	{
		CacheFile file = null;
		try
		{
			final long size = (file=FileStore.open(path)).capacity();
			// 4<<20 = 4194304 bytes.
			return size >= 4<<20;
		}
		catch (final Throwable t)
		{
			return false;
		}
		finally
		{
			FileStore.close(file);
		}
	}
}
